/* Stand-in for the JPush SDK (not served by any registry): the notification style the app hands
 * to JPushInterface.setDefaultPushNotificationBuilder. It builds nothing; it has the public fields
 * the app sets.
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

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId,
                                         int titleViewId, int textViewId) {
    }
}
