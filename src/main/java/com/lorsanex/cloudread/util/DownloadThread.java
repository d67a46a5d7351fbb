/*
 * A background thread that fetches an APK over HTTP through QuareManager and its shared client. It
 * writes the file under a fixed name in the directory given by
 * ActivityUtil.getExternalStorageDirectory. run only calls downloadApk, and the true or false
 * result is not passed on. The optional DownloadThreadCallback receives percentage updates and, on
 * any failure, onError.
 */
package com.lorsanex.cloudread.util;

import android.text.TextUtils;

import com.lorsanex.cloudread.connect.QuareManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class DownloadThread extends Thread {
	private final String mUrl;
	private DownloadThreadCallback mDownloadThreadCallback;
	private QuareManager mQm;

	public DownloadThread(String url, DownloadThreadCallback callback, QuareManager qm) {
		mUrl = url;
		mDownloadThreadCallback = callback;
		mQm = qm;
	}

	@Override
	public void run() {
		downloadApk();
	}

	public void destroy() {
		// Thread.destroy() is gone from the platform; on Android it only ever threw this
		throw new UnsupportedOperationException();
	}

	private boolean downloadApk() {
		try {
			HttpGet get = mQm.storedownload(mUrl);
			HttpResponse response = QuareManager.mHttpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			// A non-200 status and a missing or zero content length both report an empty error
			// message; the length is needed to compute percentages.
			if (statusCode != HttpStatus.SC_OK) {
				if (mDownloadThreadCallback != null) {
					mDownloadThreadCallback.onError("");
				}
				return false;
			}
			HttpEntity entity = response.getEntity();
			int fileSize = (int) entity.getContentLength();
			if (fileSize <= 0) {
				if (mDownloadThreadCallback != null) {
					mDownloadThreadCallback.onError("");
				}
				return false;
			}
			InputStream is = FileUtils.getUngzippedContent(entity);
			FileOutputStream fileOutputStream = null;
			try {
				if (is != null) {
					File f = new File(ActivityUtil.getExternalStorageDirectory(), "XinhuaNews.apk");
					// When the file already exists, createNewFile returns false, so the file is
					// deleted and recreated to start empty.
					if (!f.createNewFile()) {
						f.delete();
						f.createNewFile();
					}
					fileOutputStream = new FileOutputStream(f);
					byte[] buf = new byte[1024];
					int ch = -1;
					long count = 0;
					int progress = 0;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						count += ch;
						// The percentage uses long arithmetic so 100 * count cannot overflow. An
						// update fires only when it passes the last reported value by more than 5
						// or reaches 100. For example, with 1000 bytes in total and 70 read, the
						// value is 7, which is reported because 7 > 0 + 5.
						int curProgress = (int) (100 * count / fileSize);
						if (curProgress > progress + 5 || curProgress >= 100) {
							progress = curProgress;
							if (mDownloadThreadCallback != null) {
								mDownloadThreadCallback.onProgressUpdate(progress);
							}
						}
					}
				}
				fileOutputStream.flush();
			} finally {
				// The nested finally closes the input stream even if closing the output stream
				// throws.
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} finally {
					if (is != null) {
						is.close();
					}
				}
			}
		} catch (Exception e) {
			String errorMsg = "";
			if (e != null && !TextUtils.isEmpty(e.getMessage())) {
				errorMsg = e.getMessage();
			}
			if (mDownloadThreadCallback != null) {
				mDownloadThreadCallback.onError(errorMsg);
			}
			return false;
		}
		return true;
	}

	public interface DownloadThreadCallback {
		void onProgressUpdate(Integer... progresses);
		void onError(String string);
	}
}
