/*
 * Downloads an update file through DownloadThread, shows its progress in one system notification
 * and opens the package installer when it finishes. DownloadThread reports through the two
 * callback methods, which only post messages to mHandler. All notification and toast work
 * therefore runs on the thread whose Looper was current when this controller was built. The
 * constructor sets up the notification builder before it calls startUpdate, because the handler
 * uses mBuilder as soon as the first message arrives.
 */
package com.lorsanex.cloudread.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.connect.QuareManager;

import java.io.File;

public class UpdateController implements DownloadThread.DownloadThreadCallback {
	/**
	 * 进度条最大值
	 */
	private static final int MAX_PROGRESS = 100; 
	/**
	 * 更新文件的名称
	 */
	private static final String UPDATE_FILE_NAME = "XinhuaNews.apk"; 
	/**
	 * Notification的ID
	 */
	private static final int NOTIFICATION_ID = 10001;
	/**
	 * 下载更新
	 */
	private static final int DOWNLOAD_PROGRESS = 0;
	/**
	 * 下载完成
	 */
	private static final int DOWNLOAD_COMPLETE = 1;
	/**
	 * 下载错误
	 */
	private static final int DOWNLOAD_ERROR = 2;
	
	private Context mContext;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder = null;
	private DownloadThread mDownloadThread = null;
	private String mDownloadPath = "";
	
	/**
	 * Every case uses NOTIFICATION_ID, so each post replaces the same notification. arg1 carries
	 * progress from 0 to MAX_PROGRESS, and obj carries the error text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				mBuilder.setProgress(MAX_PROGRESS, msg.arg1, false);
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
				break;
			case DOWNLOAD_COMPLETE:
				setPendingIntent();
				mBuilder.setContentText("下载完成")
						.setProgress(0, 0, false);
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
				
				// intstall cancels NOTIFICATION_ID first, so the "download complete" notification
				// posted just above is removed as the installer opens.
				intstall();
				break;
			case DOWNLOAD_ERROR:
				mNotificationManager.cancel(NOTIFICATION_ID);
				
				String message = "下载出错，请稍候重试。";
				if (null != msg.obj && !TextUtils.isEmpty(msg.obj.toString())) {
					message = msg.obj.toString();
				}
				ToastUtil.showToast(message,Toast.LENGTH_LONG);
				break;
			default:
				
				break;
			}
		}
	};
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param qm QuareManager
	 * @param url 下载地址
	 */
	public UpdateController(Context context,QuareManager qm,String url) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(mContext);  
        mBuilder.setContentTitle(mContext.getResources().getString(R.string.cloudread_app_name))
        .setContentText("正在下载...")
        .setSmallIcon(R.drawable.cloudread_ico);
        startUpdate(qm,url);
	}
	/**
	 * 开始更新
	 * @param qm QuareManager
	 * @param url 下载地址
	 */
	public void startUpdate(QuareManager qm,String url) {
		// A running download is stopped and replaced, so a second call restarts the download
		// instead of running two threads. Without a network, only a toast is shown.
		if (isConnected()) {
			//取消更新
			if (null != mDownloadThread) {
				mDownloadThread.stop();
				mDownloadThread = null;
			}
			mDownloadThread = new DownloadThread(url, this,qm);
			mDownloadThread.start();
		} else {
			ToastUtil.showToast("请检查网络连接",Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		// Only the first value is read, and a value of 100 or more is sent as DOWNLOAD_COMPLETE,
		// so reporting 100 both ends the bar and starts installation. An empty argument list
		// throws ArrayIndexOutOfBoundsException.
		int p = progress[0];
		int what = DOWNLOAD_PROGRESS;
		if (p >= MAX_PROGRESS) {
			what = DOWNLOAD_COMPLETE;
		}
		Message msg =  mHandler.obtainMessage(what, "");
		msg.arg1 = p;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onError(String errorMsg) {
		// A null or empty errorMsg makes the handler show its default text instead.
		Message msg = mHandler.obtainMessage(DOWNLOAD_ERROR, errorMsg);
		msg.arg1 = 0;
		mHandler.sendMessage(msg);
	}
	
	private boolean isConnected() {  
	    ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo info = manager.getActiveNetworkInfo();  
	    // A roaming connection counts as not connected, and so does having no active network.
	    return info != null && !info.isRoaming() && info.isConnected();  
	}
	
	private String getCacheDir() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	// The path ends with a trailing slash in both branches, so a file name can be appended
	    	// directly.
	    	return Environment.getExternalStorageDirectory() + "/";
	    } else {
	    	return mContext.getCacheDir().getPath() + "/";
	    }
	}
	/**
	 * 安装
	 */
	private void intstall() {
		mNotificationManager.cancel(NOTIFICATION_ID);
		try {
	    	// Both flags are saved before launch. Any failure, such as no activity handling the
	    	// intent, shows a retry toast.
	    	SharedPreferencesUtil.saveBoolean("xinhuanewsv2.7.0", true);
	    	SharedPreferencesUtil.saveBoolean("offlineFirst", true);
	        File updateFile = new File(Environment.getExternalStorageDirectory(), UPDATE_FILE_NAME);
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive"); 
	        
	        mContext.startActivity(intent);
        } catch (Exception e) {
        	e.printStackTrace();
        	ToastUtil.showToast("安装失败，请重新下载。",Toast.LENGTH_LONG);
        }
	}
	/**
	 * 安装点击事件
	 */
	private void setPendingIntent(){
		Intent i = new Intent(Intent.ACTION_VIEW);
		mDownloadPath = new File(Environment.getExternalStorageDirectory(), UPDATE_FILE_NAME).getPath();
		File file = new File(mDownloadPath);  	
		i.setDataAndType(Uri.fromFile(file),  
		     "application/vnd.android.package-archive");  
		// Uses request code 0 and flags 0; tapping the notification opens the same file under the
		// external storage root that intstall opens.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, 0);
		mBuilder.setContentIntent(pi);
	}
}
