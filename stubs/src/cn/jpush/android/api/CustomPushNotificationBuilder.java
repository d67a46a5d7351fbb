/* Stand-in for the JPush SDK (not served by any registry): the notification style the app hands
 * to JPushInterface.setDefaultPushNotificationBuilder. It builds nothing; it keeps the layout, view
 * ids and the public fields the app sets, readable by tests.
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

    /** Small icon in the status bar. */
    public int statusBarDrawable;
    /** Icon shown in the custom layout. */
    public int layoutIconDrawable;
    /** Notification.flags, e.g. FLAG_AUTO_CANCEL. */
    public int notificationFlags;
    /** Notification.defaults, e.g. DEFAULT_SOUND | DEFAULT_VIBRATE. */
    public int notificationDefaults;

    private final int layoutId;
    private final int iconViewId;
    private final int titleViewId;
    private final int textViewId;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId,
                                         int titleViewId, int textViewId) {
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getIconViewId() {
        return iconViewId;
    }

    public int getTitleViewId() {
        return titleViewId;
    }

    public int getTextViewId() {
        return textViewId;
    }
}
