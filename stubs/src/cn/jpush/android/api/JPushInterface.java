/* Stand-in for the JPush SDK (not served by any registry): only the members the app calls, plus
 * getters for the state they were given. It connects nowhere and delivers nothing by itself; a test
 * delivers a push by sending the app's receiver an Intent with ACTION_NOTIFICATION_RECEIVED and the
 * EXTRA_* keys below, as the SDK would. The action and extra names are the SDK's own strings.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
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

    private static boolean sDebugMode;
    private static boolean sInited;
    private static boolean sStopped;
    private static String sAlias;
    private static Set<String> sTags;
    private static CustomPushNotificationBuilder sDefaultBuilder;
    private static Set<Integer> sPushDays;
    private static int sPushStartHour = -1;
    private static int sPushEndHour = -1;
    private static int sResumed;

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static void init(Context context) {
        sInited = true;
    }

    /** As the SDK: a null alias or null tags leave the earlier value unchanged. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        if (alias != null) {
            sAlias = alias;
        }
        if (tags != null) {
            sTags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
        }
    }

    public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
        sDefaultBuilder = builder;
    }

    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour,
                                   int endHour) {
        sPushDays = weekDays == null ? null
                : Collections.unmodifiableSet(new LinkedHashSet<Integer>(weekDays));
        sPushStartHour = startHour;
        sPushEndHour = endHour;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void onResume(Context context) {
        sResumed++;
    }

    public static void onPause(Context context) {
        sResumed--;
    }

    // ---- state given to the stand-in, for tests ----

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static String getAlias() {
        return sAlias;
    }

    /** The tags last set, or null. */
    public static Set<String> getTags() {
        return sTags;
    }

    public static CustomPushNotificationBuilder getDefaultPushNotificationBuilder() {
        return sDefaultBuilder;
    }

    /** The week days last given to setPushTime (null as given), and the hours (-1 before). */
    public static Set<Integer> getPushDays() {
        return sPushDays;
    }

    public static int getPushStartHour() {
        return sPushStartHour;
    }

    public static int getPushEndHour() {
        return sPushEndHour;
    }

    /** onResume calls minus onPause calls. */
    public static int getResumedCount() {
        return sResumed;
    }
}
