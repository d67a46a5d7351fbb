/* Stand-in for the Tencent WeChat Open SDK (not served by any registry): only the members the app
 * calls. WeChat is never installed here, so nothing is ever sent and the app shows its own message.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
