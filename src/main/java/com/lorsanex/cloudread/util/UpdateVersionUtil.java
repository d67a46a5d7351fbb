/*
 * Offers an update in a dialog; when the user accepts, it downloads the package on a background
 * thread under a ProgressDialog and then opens the installer. The thread and the UI share
 * FileLength and DownedFileLength and post codes 0 (set maximum), 1 (advance), 2 (done, install)
 * and 3 (error, toast and close). The handler is created only on the first call to an instance and
 * keeps that call's context, which installApk later uses.
 */
package com.lorsanex.cloudread.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorsanex.cloudread.ReaderProActivity;
import com.lorsanex.cloudread.connect.QuareManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 版本更新
 *
 */
public class UpdateVersionUtil {
	
	/**
	 * This is the response content length cast to int; HttpEntity reports -1 when the length is
	 * unknown, and the value becomes the bar maximum.
	 */
	private int FileLength;
	/**
	 * Reset to 0 each time the user accepts; the handler reads it when a code 1 message arrives.
	 */
	private int DownedFileLength = 0;
	private ProgressDialog pBar;
	private Handler handler;
	private QuareManager qm;
	private Dialog dialog;  //对话框的实例化对象
	/**
	 * Set after the dialog is shown and cleared by installApk; together with isShowing, it stops a
	 * second call from stacking another dialog.
	 */
	private boolean isShow;
	/**
	 * 新版本更新
	 * @param context 上下文
	 * @param verCode
	 * @param verName
	 * @param description
	 * @param url
	 */
	public void newVersionUpdate(final Context context, final QuareManager qm,String verCode,String verName,String description, final String url) {
		if (dialog != null && dialog.isShowing() && isShow) {
			return;
		}
		this.qm = qm;
		if (handler ==null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!Thread.currentThread().isInterrupted()) {
						switch (msg.what) {
						case 0:
							pBar.setMax(FileLength); 
							break;
						case 1:
							pBar.setProgress(DownedFileLength);
							break;
						case 2:
							pBar.cancel();
							installApk(context);
							break;
						case 3:
							ToastUtil.showToast("下载出错,请重试", Toast.LENGTH_LONG);
							pBar.cancel();
							break;
						default:
							break;
						}
					}
				}
			};
		}
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本:");
		sb.append(verName);
		sb.append("\n");
		sb.append("更新内容：");
		sb.append("\n");
		sb.append(description);
		
		dialog = new AlertDialog.Builder(context)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								File sdcard = ActivityUtil
										.getExternalStorageDirectory();
								// pBar is created and shown before the thread starts, because the
								// handler dereferences it on the first message.
								if (sdcard != null) {
									DownedFileLength = 0;
									pBar = new ProgressDialog(context);
									pBar.setTitle("正在下载");
									pBar.setMessage("请稍候...");
									pBar.setProgress(0);
									pBar.setIndeterminate(false);
									pBar.setCanceledOnTouchOutside(false);
									pBar.setCancelable(false);
									pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									pBar.show();
									Thread thread = new Thread() {
										public void run() {
											try {
												DownFile(url);
											} catch (Exception e) {
											}
										}
									};
									thread.start();

								} else {
									ToastUtil.showToast("没有sd卡,无法更新", Toast.LENGTH_LONG);
								}
							}
						}).create();// 创建
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// 监听返回键
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back dismisses the dialog and, when the context is a ReaderProActivity, also
				// finishes that activity. Returning false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					// Opened from the settings, Back only closes the dialog.
					if (context instanceof ReaderProActivity) {
						((ReaderProActivity) context).finish();
					}
				}
				return false;
			}
		});
		dialog.show();// 显示
		isShow = true;
	}

	private void DownFile(String url) {
		HttpGet get = null;
		try {
			get = qm.storedownload(url);
			HttpResponse response = QuareManager.mHttpClient.execute(get);
			int status = response.getStatusLine().getStatusCode();
			// 302 跳转时按 Location 重新下载
			if (status == HttpStatus.SC_MOVED_TEMPORARILY) {
				Header[] hs = response.getAllHeaders();
				boolean isBreak = false;
				for (Header h : hs) {
					if ("Location".equals(h.getName())) {
						isBreak = true;
						DownFile(h.getValue());
						break;
					}
				}
				if (isBreak) {
					return;
				}
			}
			if (status != HttpStatus.SC_OK) {
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
				return;
			}
			HttpEntity entity = response.getEntity();
			FileLength = (int) entity.getContentLength();
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
			InputStream is = FileUtils.getUngzippedContent(entity);
			FileOutputStream fos = null;
			try {
				// A null stream skips writing but still sends code 2; installApk then checks that
				// the file exists and is non-empty.
				if (is != null) {
					File file = new File(ActivityUtil.getExternalStorageDirectory(),
							"XinhuaNews.apk");
					fos = new FileOutputStream(file);
					byte buf[] = new byte[1024];
					int ch = -1;
					// One code 1 message is sent per read of up to 1024 bytes, so a 5 MB file
					// posts at least about 5,120 progress messages.
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						DownedFileLength += ch;
						Message message1 = new Message();
						message1.what = 1;
						handler.sendMessage(message1);
					}
				}
				if (fos != null) {
					fos.flush();
				}
			} finally {
				// The streams are closed even after a write error; that exception then reaches the
				// outer catch, which sends code 3.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
			message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		} catch (Exception e) {
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
			e.printStackTrace();

		}
	}

	private void installApk(Context context) {
		SharedPreferencesUtil.saveBoolean("xinhuanewsv2.7.0", true);
		SharedPreferencesUtil.saveBoolean("offlineFirst", true);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			isShow = false;
		}
		File updateFile = new File(Environment.getExternalStorageDirectory(),
				"XinhuaNews.apk");
		// A missing or zero-length file sends code 3, which shows a toast and cancels pBar again.
		if (!updateFile.exists() || updateFile.length() == 0) {
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(updateFile),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
}
