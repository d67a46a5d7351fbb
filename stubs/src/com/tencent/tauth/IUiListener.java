/* Stand-in for the Tencent QQ Open SDK (not served by any registry): the listener of a QQ request,
 * with the three callbacks the app implements.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
