package com.lorsanex.cloudread.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.constant.AppAction;
import com.lorsanex.cloudread.constant.FileType;
import com.lorsanex.cloudread.db.DiskInforColumn;
import com.lorsanex.cloudread.db.QueueColumn;

import java.io.File;
import java.util.Locale;

/**
 * Helpers shared by the screens and the transfer service: network state, storage, broadcast
 * filters, file-type icons and the night-mode brightness.
 */
public class ActivityUtil {

	/** The action ExitReceiver finishes its activity on. */
	private static final String ACTION_EXIT = "com.lorsanex.xinhuanews.action.FINISH";

	/** Window brightness in night mode. */
	private static final float NIGHT_BRIGHTNESS = 0.2f;

	public static IntentFilter getExitIntentFilter() {
		return new IntentFilter(ACTION_EXIT);
	}

	/**
	 * The transfer service's progress broadcasts: download progress, complete and fail (the
	 * offline list) and upload progress (the cloud-disk transfer list).
	 */
	public static IntentFilter getDownloadProgressIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppAction.DOWNLOAD_PROGRESS);
		filter.addAction(AppAction.DOWNLOAD_COMPLETE);
		filter.addAction(AppAction.DOWNLOAD_FAIL);
		filter.addAction(AppAction.UPLOAD_PROGRESS);
		return filter;
	}

	/**
	 * Dims the activity's window when the setting "daynight" is "night", else follows the system
	 * brightness. Read from the app's default shared preferences.
	 */
	public static void setScreenBrightness(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		boolean night = "night".equals(PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("daynight", "day"));
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = night ? NIGHT_BRIGHTNESS
				: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(lp);
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** Connected through Wi-Fi. */
	public static boolean isWifiActive(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Same as isWifiActive: false means a mobile (2G/3G) connection or none. */
	public static boolean isWifiEnabled(Context context) {
		return isWifiActive(context);
	}

	/**
	 * 1 when an offline-news package is downloading, 2 when a cloud-disk transfer is running, 0
	 * when neither (status 1 in _queue_info or _disk_info).
	 */
	public static int checkIsRuning(Context context) {
		ContentResolver resolver = context.getContentResolver();
		if (hasRunning(resolver, QueueColumn.CONTENT_URI)) {
			return 1;
		}
		if (hasRunning(resolver, DiskInforColumn.CONTENT_URI)) {
			return 2;
		}
		return 0;
	}

	/** The external storage root, or null when it is not mounted. */
	public static File getExternalStorageDirectory() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	/** The icon of a file extension, the "unknown" icon for any other. */
	public static int loadFileType(String ext) {
		Integer res = ext == null ? null
				: FileType.FILETYPEMAP.get(ext.toLowerCase(Locale.US));
		return res != null ? res : R.drawable.ic_type_unknown;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static boolean hasRunning(ContentResolver resolver, Uri uri) {
		Cursor cursor = resolver.query(uri, null, "STATUS=?", new String[] { "1" }, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
