/* Stand-in for the JPush SDK (not served by any registry): only the members the app calls, plus
 * isPushStopped, which the settings test reads. It connects nowhere and delivers nothing by itself,
 * so the set-up calls change nothing; a test delivers a push by sending the app's receiver an Intent
 * with ACTION_NOTIFICATION_RECEIVED and the EXTRA_* keys below, as the SDK would. The action and
 * extra names are the SDK's own strings.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    /** Broadcast action: a notification was received and shown. */
    public static final String ACTION_NOTIFICATION_RECEIVED =
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** int extra: the id of the notification shown. */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** String extra: the notification text. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** String extra: the custom key/values as JSON text. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean sStopped;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
    }

    public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
    }

    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour,
                                   int endHour) {
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }
}
