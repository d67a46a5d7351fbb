/* Stand-in for the Tencent WeChat Open SDK (not served by any registry): only the members the app
 * calls. WeChat is never installed here, so nothing is ever sent and the app shows its own message.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public WXImageObject(Bitmap bitmap) {
        // Nothing is ever sent here, so the picture is not kept.
    }
}
