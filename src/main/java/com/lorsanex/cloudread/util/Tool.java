package com.lorsanex.cloudread.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Device and app facts (for crash reports and request parameters) and the no-picture setting.
 */
public class Tool {

	public static int getVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAPPVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getMOBILE_MODEL() {
		return Build.MODEL;
	}

	public static String getSYSTEM() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/** The network operator's name, "" when unknown. */
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/**
	 * The device id; where the phone will not give it (no READ_PHONE_STATE, or Android 10 and
	 * later) the ANDROID_ID stands in, so the value is still stable per device.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (RuntimeException e) {
			// SecurityException without the permission.
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * Whether the app of packageName already has a screen open besides the calling one, so a
	 * screen opened from a push knows whether it must start the app's main screen on BACK.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks == null) {
			return false;
		}
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.baseActivity == null || !packageName.equals(task.baseActivity.getPackageName())) {
				continue;
			}
			if (task.numActivities > 1
					|| !task.baseActivity.getClassName().equals(context.getClass().getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * False in no-picture mode: the setting "noPicPic" holds "noPic" ("Pic", the default, shows
	 * pictures). Read from the app's default shared preferences.
	 */
	public static boolean showImg() {
		Context app = currentApplication();
		if (app == null) {
			return true;
		}
		return "Pic".equals(PreferenceManager.getDefaultSharedPreferences(app)
				.getString("noPicPic", "Pic"));
	}

	private static Context currentApplication() {
		try {
			Object app = Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return (Application) app;
		} catch (Exception e) {
			return null;
		}
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
