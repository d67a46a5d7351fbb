/* Stand-in for the Tencent WeChat Open SDK (not served by any registry): only the members the app
 * calls. WeChat is never installed here, so nothing is ever sent and the app shows its own message.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** Content of a message: a web page, an image, ... */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject object) {
        this.mediaObject = object;
    }
}
