/*
 * Recommended-apps screen. It fetches the app list with AppInfoTask, marks each entry installed or
 * not through the package manager, and shows the list in a pull-to-refresh list. A tap launches an
 * installed app, opens the installer for a finished download, or asks to download. Confirmed
 * downloads go to the system DownloadManager, and their ids are kept in mDownloadList and on the
 * AppInfo. While the activity is resumed, DownloadChangeObserver maps download changes to progress
 * messages on mHandler, which fill rateMap for the adapter. CompleteReceiver stays registered from
 * creation to destruction and starts installation when a download succeeds.
 */
package com.lorsanex.cloudread.module.discover;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.setting.AppInfo;
import com.lorsanex.cloudread.module.setting.AppInfoParser;
import com.lorsanex.cloudread.module.setting.AppInfos;
import com.lorsanex.cloudread.module.setting.AppRecommendAdapter;
import com.lorsanex.cloudread.module.setting.RecordRecommendAppParser;
import com.lorsanex.cloudread.util.DownloadManagerPro;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommendActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{

	static final String TAG = "RecommendActivity";

	private Toolbar mToolbar;
	private PullToRefreshListView mListView;
	private ArrayList<AppInfo> mAppInfoList = new ArrayList<AppInfo>();
	private AppRecommendAdapter mAdapter;
	
	private DownloadManagerPro downloadManagerPro;
	private DownloadManager downloadManager;
	private DownloadChangeObserver downloadObserver;
	private CompleteReceiver completeReceiver;
	/** 下载进度条百分比的集合 **/
	private HashMap<Long, String> rateMap = new HashMap<Long, String>();
	/**
	 * Ids of every download enqueued from this screen; the observer polls each of them on every
	 * change, and ids are never removed.
	 */
	private List<Long> mDownloadList = new ArrayList<Long>();
	
	private View networkErrorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_recommend);
		initView();
	}

	private void initView() {
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// The wrapper is used for every status, byte and file-name lookup by download id.
		downloadManagerPro = new DownloadManagerPro(downloadManager);
		
		// 设置下载监听
		downloadObserver = new DownloadChangeObserver();
		// 广播接受下载完成
		completeReceiver = new CompleteReceiver();
		// 注册广播
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.recommended_application);
		
		mListView = (PullToRefreshListView) findViewById(R.id.listview_recommend);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new AppRecommendAdapter(this, mAppInfoList);
		mListView.setAdapter(mAdapter);
	// First load of the list; later loads come from pull-to-refresh or from tapping the network
	// error view.
	AppInfoTask task = new AppInfoTask();
	task.execute();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0,R.anim.slide_right_out);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void showDialog(final String name, final String url,final String appId,final int position) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_download))
				.setMessage(
						getString(R.string.app_download_confirm) + name
								+ getString(R.string.app_download_confirm_ending))
				.setPositiveButton(getString(R.string.exit_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadApp(name,url,position);
								// The download starts locally first, then the url and app id are
								// reported as args[0] and args[1] of AppRecordTask.
								new AppRecordTask().execute(url,appId);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		dialog.show();
	}
	
	/**
	 * 检测应用是否已经安装，更新列表
	 */
	private ArrayList<AppInfo> checkAppList(ArrayList<AppInfo> list){
		if(null!=list&&list.size()>0){
			for(AppInfo info : list){
				// Installed state is recomputed for every entry, so apps added or removed outside
				// this screen are picked up on the next call.
				info.setInstalled(isAvilible(this, info.getPackageName()));
			}
		}
		return list;
	}
	
	/**
	 * 检查应用是否已经安装
	 */
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// The full installed-package list is fetched for each lookup and compared
		// case-insensitively, so checking n apps scans it n times.
		final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	private void startApp(String packageName,String startAct) {
		Intent intent = new Intent();
		ComponentName cn = new ComponentName(packageName, startAct);
		// 已登录时把账号传给被启动的应用
		if (SharedPreferencesUtil.readBoolean("loginFlag", false)) {
			String account = SharedPreferencesUtil.readString("account", "");
			// The extra is attached before setComponent, so the target activity receives it only
			// when the stored login flag is true.
			intent.putExtra("key_login", account);
		}
		intent.setComponent(cn);
		startActivity(intent);
	}
	

	private void downloadApp(String name,String url, int position) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The file is named after the app, e.g. name "Reader" gives "Reader.apk".
		request.setDestinationInExternalPublicDir("",name + ".apk");
		request.setTitle(name);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);
		long downloadid = downloadManager.enqueue(request);
		
		mDownloadList.add(downloadid);
		// position is an index into mAppInfoList, which the adapter also holds after setList. The
		// stored id lets a later tap look up the download status.
		mAppInfoList.get(position).setDownloadId(downloadid);
		mAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Message what 0 carries the download id in obj and two counts in arg1 and arg2, which become
	 * the progress and max of getNotiPercent. The adapter gets the whole rateMap and redraws.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				long id = (Long) msg.obj;
				String rate = getNotiPercent(msg.arg1, msg.arg2);
				rateMap.put(id, rate);
				mAdapter.setDownloadRate(rateMap);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	public void updateView(long downloadId) {
		int[] bytesAndStatus = downloadManagerPro
				.getBytesAndStatus(downloadId);
		// The two ints from getBytesAndStatus go in as progress and max, so the order of that
		// array decides the percentage.
		mHandler.sendMessage(mHandler.obtainMessage(0, bytesAndStatus[0],
				bytesAndStatus[1], downloadId));
	}
	
	public void updateView(List<Long> downloadList) {
		if(downloadList!=null){
			// Every tracked id is queried on each change, including downloads that have already
			// finished.
			for (long item : downloadList) {
				int[] bytesAndStatus = downloadManagerPro
						.getBytesAndStatus(item);
				mHandler.sendMessage(mHandler.obtainMessage(0,
						bytesAndStatus[0], bytesAndStatus[1], item));
			}
		}
	}
	
	public boolean install(Context context, String file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File installFile = new File(file);
		// The file must exist, be a regular file and be non-empty before the install intent
		// starts. Otherwise false is returned and nothing opens.
		if (installFile != null && installFile.length() > 0
				&& installFile.exists() && installFile.isFile()) {
			intent.setDataAndType(Uri.parse("file://" + file),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} else
			return false;
	}
	// 接受下载完成后的intent
	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The id defaults to -1 when the extra is missing.
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			updateView(completeDownloadId);
			// The progress view is updated for every completed id, but installation starts only
			// when the status is successful.
			int status = downloadManagerPro.getStatusById(completeDownloadId);
			if(status==DownloadManager.STATUS_SUCCESSFUL){
				String apkFilePath = downloadManagerPro.getFileName(completeDownloadId);
				install(context, apkFilePath);
			}
		}
	}
	
	// 监听下载状态
	class DownloadChangeObserver extends ContentObserver {
		public DownloadChangeObserver() {
			// Passing mHandler makes onChange run on the handler's thread, the same one that
			// updates the adapter.
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateView(mDownloadList);
		}
	}
	
	@Override
	public void onResume() {
		// Rechecking on resume refreshes installed flags after returning from the installer or a
		// launched app.
		mAppInfoList = checkAppList(mAppInfoList);
		mAdapter.setList(mAppInfoList);
		mAdapter.notifyDataSetChanged();
		// The observer is registered only while resumed and removed in onPause, so progress
		// updates stop in the background; CompleteReceiver keeps running until onDestroy.
		getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI,true, downloadObserver);
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		getContentResolver().unregisterContentObserver(downloadObserver);
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(completeReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0,R.anim.slide_right_out);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted by one: position 0 is ignored and position 1 maps to adapter item
		// 0.
		if(position > 0){
			int index = position - 1;
			ArrayList<AppInfo> infolist = mAdapter.getList();
			AppInfo info = infolist.get(index);
			// An entry is launched only if it is installed and has both a package name and a start
			// activity; otherwise the download path below is used.
			if (info.isInstalled() && !TextUtils.isEmpty(info.getStartAct())&&!TextUtils.isEmpty(info.getPackageName())) {
				startApp(info.getPackageName(),info.getStartAct()); // 启动app只显示引用的启动activity
			} else {
				long downloadId = info.getDownloadId();
				// An entry that was never downloaded keeps its default id, and whatever status
				// that gives decides between the dialog and doing nothing.
				int status = downloadManagerPro.getStatusById(downloadId);
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					// 下载成功时，点击进入安装引导
					String apkFilePath = downloadManagerPro.getFileName(downloadId);
					install(this, apkFilePath);
				} else if (!isDownloading(status)) {
					// 没有安装，没有下载,弹出提示
					showDialog(info.getName(), info.getAndUrl(),info.getId(),index);
				}
			}
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only a pull from the top reloads; the list is set to PULL_FROM_START, so this is the
		// only mode that occurs.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			AppInfoTask task = new AppInfoTask();
			task.execute();
		}
	}
	
	public boolean isDownloading(int downloadManagerStatus) {
		return downloadManagerStatus == DownloadManager.STATUS_RUNNING
				|| downloadManagerStatus == DownloadManager.STATUS_PAUSED
				|| downloadManagerStatus == DownloadManager.STATUS_PENDING;
	}
	
	/**
	 * 获取百分比,progress当前进度，max进度条最大值
	 * 
	 * @param progress
	 * @param max
	 * @return
	 */
	public static String getNotiPercent(long progress, long max) {
		int percent = 0;
		// Zero or negative values give "0%", and progress above max is capped at "100%". Otherwise
		// the value is cut down, not rounded: 512 of 2048 gives 25, and 999 of 1000 gives 99.
		if (progress > 0 && max > 0) {
			if (progress > max) {
				percent = 100;
			} else {
				percent = (int) (((double) progress / (double) max) * 100d);
			}
		}
		StringBuilder builder = new StringBuilder(16);
		builder.append(percent).append("%");
		return builder.toString();
	}

	class AppInfoTask extends AsyncTask<String, Void, AppInfos>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner shows only for an empty list; a refresh of a filled list relies on the
			// pull-to-refresh indicator. Any earlier error view is hidden first.
			if(mAdapter!=null&&mAdapter.getCount()==0){
				showProgress();
			}
			showNormal();
		}
		
		@Override
		protected AppInfos doInBackground(String... args) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			AppInfos infos=null;
			try{
				String url="http://api.example/cloudnews/client/appDown/appStore_2345.json";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("appFrom","1"));           
				// Exceptions are caught and printed, leaving infos null, which onPostExecute
				// treats as a failed load.
				infos =  (AppInfos) qm.doHttpRequest(url,nameValueParams, new AppInfoParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return infos;
		}
		
		@Override
		protected void onPostExecute(AppInfos result) {
			super.onPostExecute(result);
			dismissProgress();
			if(result!=null){
				// A successful load replaces the whole list, and each new entry's download id
				// starts over, so progress for earlier downloads is no longer tied to these
				// entries.
				mAppInfoList = checkAppList(result.getList());
				mAdapter.setList(mAppInfoList);
				mAdapter.notifyDataSetChanged();
			} else {
				// With nothing shown yet, the full-screen error view appears; with data already
				// shown, only a toast is shown, and the old list stays.
				if(mAdapter!=null&&mAdapter.getCount()==0){
					showNetError();
				} else {
					showToast(getString(R.string.load_failed));
				}
			}
			// The refresh indicator is closed on both success and failure.
			mListView.onRefreshComplete();
		}

	}
	
	class AppRecordTask extends AsyncTask<String, Void, ReturnMessage>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mAdapter!=null&&mAdapter.getCount()==0){
				showProgress();
			}
			showNormal();
		}


		@Override
		protected ReturnMessage doInBackground(String... args) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			ReturnMessage message=null;
			try{
				String url="http://api.example/cloudnews/cloudapi/mbfront/appush/calculate.htm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("androidUrl",args[0]));           
				nameValueParams.add(new BasicNameValuePair("appId",args[1]));           
				// The reply is only passed to dismissProgress in onPostExecute; its content is not
				// read.
				message = (ReturnMessage) qm.doHttpRequest(url, nameValueParams, new RecordRecommendAppParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return message;
		}
		
		@Override
		protected void onPostExecute(ReturnMessage result) {
			super.onPostExecute(result);
			dismissProgress();
		}

	}
	
	private void showNetError() {
		if (networkErrorView != null) {
			networkErrorView.setVisibility(View.VISIBLE);
		} else {
			ViewStub stub = (ViewStub) findViewById(R.id.network_error_view);
			// The stub is inflated once and the view is kept. Later errors only make it visible
			// again, and a tap on it retries AppInfoTask.
			networkErrorView = stub.inflate();
			networkErrorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AppInfoTask task = new AppInfoTask();
					task.execute();
				}
			});
		}
	}

	private void showNormal() {
		if (networkErrorView != null) {
			networkErrorView.setVisibility(View.GONE);
		}
	}
	
}
