/*
 * Lists recommended apps in a pull-to-refresh list and lets the user open, download or install
 * each one. LoadAppsTask fills the list on create and on a pull from the top. onResume marks which
 * apps are installed, so returning from an install updates the rows. Tapping an installed app
 * launches its activity. Tapping any other app checks its DownloadManager status: a finished
 * download is installed, an idle one asks for confirmation and then starts a download, and a
 * running one is ignored. A content observer, registered only while the activity is resumed, and a
 * completion receiver, registered until onDestroy, follow download changes; progress reaches the
 * UI as WHAT_REFRESH messages on the handler.
 */
package com.lorsanex.cloudread.module.setting;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.DownloadProgressHelper;
import com.lorsanex.cloudread.util.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RecommendActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnRefreshListener {

	private RelativeLayout backButton;
	private TextView titleView;
	PullToRefreshListView listView;
	View loadingView;
	private View networkErrorView;
	AppListAdapter adapter;
	ArrayList appList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_recommend);
		initViews();
	}

	private static final int WHAT_REFRESH = 0;

	/**
	 * Same value as DownloadManager.STATUS_SUCCESSFUL.
	 */
	private static final int STATUS_SUCCESSFUL = 8;

	private DownloadManager downloadManager;

	DownloadProgressHelper downloadHelper;

	Handler handler = new MessageHandler(this);

	private DownloadObserver downloadObserver;
	private DownloadCompleteReceiver completeReceiver;

	private void initViews() {
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		downloadHelper = new DownloadProgressHelper(downloadManager);
		downloadObserver = new DownloadObserver(this);
		completeReceiver = new DownloadCompleteReceiver(this);
		// This registration lasts for the activity's lifetime and is undone in onDestroy.
		registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		backButton = (RelativeLayout) findViewById(R.id.left_top_button);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.recommended_application);
		listView = (PullToRefreshListView) findViewById(R.id.listview_recommend);
		loadingView = findViewById(R.id.recommend_loading_view);

		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setMode(Mode.PULL_FROM_START);
		adapter = new AppListAdapter(RecommendActivity.this, appList);
		listView.setAdapter(adapter);

		new LoadAppsTask(this).execute(new String[0]);

	}

	private void launchActivity(String pkgName, String className) {
		Intent intent = new Intent();
		ComponentName cn = new ComponentName(pkgName, className);
		// When the login flag is set, the stored account is passed to the launched app under
		// "key_login".
		if (SharedPrefs.getBoolean("loginFlag",false)) {
			intent.putExtra("key_login",SharedPrefs.getString("account", ""));
		}
		intent.setComponent(cn);
		startActivity(intent);
	}

	/**
	 * Truncates toward zero: 1 of 3 gives "33%", 512 of 2048 gives "25%". A progress above the
	 * total is capped at "100%", and a zero or negative value on either side gives "0%".
	 */
	public static String percentOf(long progress, long total) {
		int i = 0;
		if (progress > 0 && total > 0) {
			if (progress > total) {
				i = 100;
			} else {
				i = (int) ((double) progress / (double) total * 100);
			}
		}
		return (new StringBuilder(16)).append(i).append("%").toString();
	}

	/**
	 * Updates each item in place and returns the same list; a null or empty list comes back
	 * unchanged.
	 */
	private ArrayList markInstalledApps(ArrayList list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				AppItem item = (AppItem) list.get(i);
				String pkgName = item.getPackageName();
				item.setInstalled(isPackageInstalled(RecommendActivity.this, pkgName));
			}
		}
		return list;
	}

	final void hideNetworkError() {
		if (networkErrorView != null) {
			networkErrorView.setVisibility(View.GONE);
		}
	}

	HashMap downloadIdMap = new HashMap();
	List downloadIds = new ArrayList();

	/**
	 * The APK is saved as "<appName>.apk" at the root of external storage, with a notification
	 * shown while running and on completion. The returned id is stored on the item at index in
	 * appList, which later tells onItemClick how that download is going.
	 */
	final void startDownload(String appName, String downloadUrl, int index) {
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(downloadUrl));
		request.setDestinationInExternalPublicDir("",
				new StringBuilder(String.valueOf(appName)).append(".apk")
						.toString());
		request.setTitle(appName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);
		long downloadId = downloadManager.enqueue(request);
		downloadIds.add(Long.valueOf(downloadId));
		AppItem appItem = (AppItem) appList.get(index);
		appItem.setDownloadId(downloadId);
		adapter.notifyDataSetChanged();
	}

	final void showNetworkError() {
		if (networkErrorView != null) {
			networkErrorView.setVisibility(View.VISIBLE);
		} else {
			// A ViewStub can be inflated only once, so the inflated view is cached and only its
			// visibility changes on later calls.
			networkErrorView = ((ViewStub) findViewById(R.id.network_error_view))
					.inflate();
			networkErrorView
					.setOnClickListener(new RetryClickListener(this));
		}
	}

	private boolean isPackageInstalled(Context context, String packageName) {
		boolean installed = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			// The match ignores case and scans every installed package, and markInstalledApps does
			// this once per listed app.
			if (pI.packageName.equalsIgnoreCase(packageName)) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	public void updateDownloadProgress(long downloadId) {
		// The first two entries from the helper become arg1 and arg2, and the download id goes in
		// obj, so the handler can find the matching row.
		int progressItem[] = downloadHelper.getProgress(downloadId);
		handler.sendMessage(handler.obtainMessage(WHAT_REFRESH,
				progressItem[0],progressItem[1], downloadId));		
	}

	public void updateDownloadProgressList(List idList) {
		if (idList != null) {
			Iterator idIterator = idList.iterator();
			// Loops over every id in order, sending one WHAT_REFRESH message per id; a null list
			// sends nothing.
			do {
				if (!idIterator.hasNext()) {
					break;
				}
				long downloadId = ((Long) idIterator.next()).longValue();
				int downloadProgress[] = downloadHelper
						.getProgress(downloadId);
				handler.sendMessage(handler.obtainMessage(WHAT_REFRESH,
						downloadProgress[0], downloadProgress[1], downloadId));
			} while (true);
		}
	}

	public void confirmDownload(final String appName, final String downloadUrl,
			final int index) {
		(new AlertDialog.Builder(this))
				.setTitle(getString(R.string.app_download))
				.setMessage(
						(new StringBuilder(String.valueOf(
								getString(R.string.app_download_confirm)))
								.append(appName)).append(
								getString(R.string.app_download_confirm_ending))
								.toString())
				.setPositiveButton(getString(R.string.exit_confirm),
						new InstallClickListener(this,
								appName, downloadUrl, index))
				.setNegativeButton(getString(R.string.cancel),
						new CancelClickListener(this)).create()
				.show();
	}

	public boolean installApk(Context context, String filename) {
		boolean anyInstalled = false;
		Intent intent = new Intent("android.intent.action.VIEW");
		File file = new File(filename);
		// The installer is started only for an existing, non-empty regular file; the return value
		// says whether it was started.
		if (file != null && file.length() > 0L && file.exists()
				&& file.isFile()) {
			intent.setDataAndType(Uri.parse((new StringBuilder("file://"))
					.append(filename).toString()),
					"application/vnd.android.package-archive");
			// NEW_TASK is set because the caller may pass a Context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			anyInstalled = true;
		}
		return anyInstalled;
	}

	/**
	 * True for pending, running or paused downloads, in which case a tap on the item does nothing.
	 */
	public boolean isUnfinishedStatus(int status) {
		if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED
				|| status == DownloadManager.STATUS_PENDING) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			// Exits with a slide-right animation and no enter animation, the same as
			// onBackPressed.
			overridePendingTransition(0, R.anim.slide_right_out);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header
		if (position > 0) {
			// onResume gives appList to the adapter, so this adjusted position indexes the same
			// item that startDownload later reads from appList.
			position -= 1;
			AppItem appItem = (AppItem) adapter.getAppList().get(position);

			if (appItem.isInstalled()) {
				String packageName = appItem.getPackageName();
				String className = appItem.getClassName();
				launchActivity(packageName, className);
			} else {
				long downloadId = appItem.getDownloadId();
				int status = downloadHelper.getStatus(downloadId);
				// Failed or never-started downloads fall through to the confirmation dialog, which
				// starts a fresh download.
				if (status == STATUS_SUCCESSFUL) {
					String localPath = downloadHelper.getLocalPath(downloadId);
					installApk(RecommendActivity.this, localPath);
				} else if (!isUnfinishedStatus(status)) {
					String appName = appItem.getName();
					String downloadUrl = appItem.getDownloadUrl();
					confirmDownload(appName, downloadUrl, position);
				}
			}

		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Only a pull from the top reloads the list, the only mode set in initViews.
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			new LoadAppsTask(this).execute(new String[0]);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_right_out);
	}

	@Override
	public void onResume() {
		// Installed flags are refreshed before the list is redrawn, so an app installed while the
		// activity was away now opens instead of downloading.
		appList = markInstalledApps(appList);
		adapter.setAppList(appList);
		adapter.notifyDataSetChanged();
		// Passing true also notifies for URIs below CONTENT_URI; onPause removes the observer, so
		// progress is tracked only while the screen is visible.
		getContentResolver().registerContentObserver(
				DownloadProgressHelper.CONTENT_URI, true, downloadObserver);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(downloadObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(completeReceiver);
	}

}
