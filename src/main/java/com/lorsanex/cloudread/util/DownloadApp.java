/*
 * Downloads an APK from a URL into external storage, reports progress to a Handler, and then
 * launches the system installer on the saved file. downloadApp runs the whole transfer on the
 * calling thread. downLoadFile streams the response body and posts Messages whose what code marks
 * the stage. openFile builds an ACTION_VIEW intent whose type comes from getMIMEType. mIsRunning
 * is shared state: setIsRunning(true) must be called before downloadApp for any bytes to be read,
 * and clearing it stops the read loop and skips the install.
 */
package com.lorsanex.cloudread.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.constant.SysConstants;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadApp{
	private Context mContext;
	private String mName,mUrl;
	private Handler mHandler;
	private boolean mIsRunning;
	
	public DownloadApp(Context context,String name,String url,Handler handler){
		this.mContext = context;
		this.mName = name;
		this.mUrl = url;
		this.mHandler = handler;
	}
	
	public void setIsRunning(boolean result){
		this.mIsRunning = result;
	}
	
	public boolean getIsRunning(){
		return mIsRunning;
	}
	
	public void downloadApp() {
		// 检查是否有SDcard
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 下载APK文件，并打开文件
			File file = downLoadFile(mContext, mName, mUrl, mHandler);
			// The installer opens only while the download is still running and the network is
			// connected. downLoadFile returns the file even after a failed or partial transfer.
			if (ActivityUtil.isNetworkConnected(mContext) && mIsRunning) {
				openFile(mContext, file);
			}
		} else {
			ToastUtil.showToast(R.string.no_sdcard, Toast.LENGTH_LONG);
		}
	}

	private File downLoadFile(Context context,String name, String httpUrl,final Handler handler) {
		String downName = name+".apk";
		String path = Environment.getExternalStorageDirectory().getPath()+SysConstants.LOCALPATH;
		int count = 0;

		// 判断保存目录是否存在，不存在则重建
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// No separator is added between path and file name, so the APK lands inside dir only if
		// LOCALPATH ends with one.
		File f = new File(path + downName);

		try {
			// 打开文件链接
			URL url = new URL(httpUrl);
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				is = conn.getInputStream();

				// 获取下载文件大小（B）.
				int contLen = conn.getContentLength();

				// what 3 announces the start, with the server's content length in arg1 (-1 when
				// unknown) and the name in obj.
				Message msg1=new Message();
				msg1.what=3;
				msg1.arg1=contLen;
				msg1.obj=name;
				handler.sendMessage(msg1);

				fos = new FileOutputStream(f);// 保存文件
				byte buf[] = new byte[256];
				conn.connect();
				double count2 = 0;
				long time=System.currentTimeMillis();// 时间
				// getInputStream has already connected, so connect() adds nothing. A status of 400
				// or more sends what 2 and stops the download.
				if (conn.getResponseCode() >= 400) {
					ToastUtil.showToast("连接超时",Toast.LENGTH_LONG);
					handler.sendEmptyMessage(2);
					mIsRunning=false;
				} else {
					while (count2 <= 100&&getIsRunning()&&is!=null) {
						// 读取字节
						int numRead = is.read(buf);
						count += numRead;
						if (numRead <= 0) {
							/**
							 *下载完成
							 */
							Message msg=new Message();
							msg.what=0;
							msg.arg1=contLen;
							msg.obj=name;
							handler.sendMessage(msg);
							break;
						}
						long delayTime=System.currentTimeMillis();
						fos.write(buf, 0, numRead);
						// Progress (what 1, with the bytes read so far in arg1) is posted at most
						// about once per second; the end of the stream posts what 0 instead.
						if(delayTime - time >1000) {
							time=delayTime;
							Message msg=new Message();
							msg.what=1;
							msg.arg1=count;
							msg.obj=name;
							handler.sendMessage(msg);//显示下载进度
						}
					}
				}
			} catch (IOException e) {
				// Any I/O failure posts what 5 with arg1 -1 and marks the download as stopped.
				Message msg=new Message();
				msg.what=5;
				msg.arg1=-1;
				msg.obj=name;
				handler.sendMessage(msg);
				mIsRunning=false;
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				closeQuietly(fos);
				closeQuietly(is);
			}
		} catch (MalformedURLException e) {
			mIsRunning=false;
			e.printStackTrace();
		}
		return f;
	}

	private void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 安装文件，一般固定写法
	 * 
	 * @param f
	 */
	private void openFile(Context context,File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		context.startActivity(intent);
	}

	/**
	 * 根据文件后缀名获得对应的MIME类型。
	 * 
	 * @param f
	 */
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();

		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*/*";
		}
		return type;
	}
	
	/** 
	 *删除已经安装的APK文件
	 */
	public void delFile(String strFileName) {
		File myFile = new File(strFileName);
		if (myFile.exists()) {
			myFile.delete();
		}
	}
}
