/* Stand-in for the Tencent QQ Open SDK (not served by any registry): only the members the app
 * calls. QQ is never installed here, so SSO login is not supported and a login attempt is refused
 * through the listener's onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** False: the QQ client is not installed, so callers fall back to the web flow. */
    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }

    /** Refuses at once: reports "not installed" to the listener and returns a non-zero code. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ未安装", "QQ client is not installed"));
        }
        return -1;
    }
}
