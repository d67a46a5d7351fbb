/*
 * Runs three kinds of background transfer for bound clients: offline zip downloads kept in
 * queueList and the _queue_info provider table, and disk-file downloads (FLAG 1) and uploads (FLAG
 * 0) kept in diskList and the user-filtered _disk_info table. Each binder call that adds a task
 * appends it to a list, inserts its row, then starts a worker thread only if no task of the same
 * kind has status 1. Workers move a task through statuses with setStatus or setDiskInforStatus,
 * which write the row and send broadcasts. When a worker ends, it picks the next task with status
 * 0. The current request is held in mHttpGet or mHttpPost so that cancel calls from binder threads
 * can abort it.
 */
package com.lorsanex.cloudread.module.offline.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.AbstractHttpApi;
import com.lorsanex.cloudread.connect.HttpClientUtils;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.CredentialsException;
import com.lorsanex.cloudread.model.Group;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.parser.FileInfoParser;
import com.lorsanex.cloudread.parser.FileMessageParser;
import com.lorsanex.cloudread.parser.GroupParser;
import com.lorsanex.cloudread.parser.RegMessageParser;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.FileUtil;
import com.lorsanex.cloudread.util.FileUtils;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.vdisk.model.FileInfo;
import com.lorsanex.cloudread.vdisk.model.FileMessage;
import com.lorsanex.cloudread.vdisk.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TransferService extends Service {
	
	/**
	 * Offline zip tasks in STARTTIME order; getQueueFromDb replaces this with a new list on each
	 * reload.
	 */
	private List<Queue> queueList;
	/**
	 * Upload and download disk tasks; a CopyOnWriteArrayList lets worker threads iterate it while
	 * binder threads add or remove entries.
	 */
	private List<Queue> diskList;
	/**
	 * Set in onBind; every provider query, insert, update and delete in this class goes through
	 * it.
	 */
	private ContentResolver resolver;
	long totalSize = 0;
	private int oldprogress = 0;
	/**
	 * Sixty seconds in milliseconds, used both to build mClientUtils and to get the upload client.
	 */
	private final static int TIMEOUT = 60 * 1000;
	private static final String TAG = "TransferService";
	/**
	 * Written by upLoad just before it calls uploadMethod on the same thread, which sends it as
	 * fileMD5, so the check must run first.
	 */
	private String md5;
	private static final boolean DEBUG = false;
	HttpClientUtils mClientUtils;
	/**
	 * Re-read from preferences before each disk-table query or insert, with "ReaderPro" when
	 * nothing is stored.
	 */
	private String mUsername;
	protected static final Logger LOG = Logger.getLogger(AbstractHttpApi.class
			.getCanonicalName());
	
	@Override
	public IBinder onBind(Intent intent) {
		// The resolver is assigned here rather than in onCreate; binder methods can only be
		// reached after this returns mBinder.
		resolver = getContentResolver();
		return mBinder;
	}
	
	public void onCreate() {
		super.onCreate();
		mClientUtils = new HttpClientUtils(TIMEOUT);
	}

	/**
	 * 同步 离线队列
	 */
	private void getQueueFromDb() {
		// Columns are read by position from an unprojected query, so these indexes depend on the
		// _queue_info column order.
		queueList = new ArrayList<Queue>();
		Uri uri = Uri.parse("content://com.lorsanex.cloudread.provider/_queue_info");
		// Ascending start time puts older tasks first, which decides which waiting task the
		// follow-up scans pick.
		Cursor cursor = resolver.query(uri, null, null, null,
				"STARTTIME ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Queue q = new Queue();
				q.setId(cursor.getInt(0));
				q.setFlag(cursor.getInt(1));
				q.setLoaclPath(cursor.getString(2));
				q.setFileLength(cursor.getLong(3));
				q.setTransferSize(cursor.getLong(4));
				q.setStatus(cursor.getInt(5));
				q.setStartTime(cursor.getString(6));
				q.setNewsId(cursor.getInt(7));
				queueList.add(q);
			}
			cursor.close();
		}
	}

	/**
	 * 同步 传输列表
	 */
	private void getTransListFromDb() {
		diskList = new CopyOnWriteArrayList<Queue>();
		Uri uri = Uri.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info");
		// The same user name is later stored in the USER column by addContentValues, so only this
		// user's rows come back, newest first.
		mUsername = SharedPreferencesUtil.readString("userName",
				"ReaderPro");
		Cursor cursor = resolver.query(uri, null,
				"USER=?", new String[] { mUsername },
				"STARTTIME DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Queue q = new Queue();
				q.setId(cursor.getInt(0));
				q.setFlag(cursor.getInt(1));
				q.setStartTime(cursor.getString(2));
				q.setEndTime(cursor.getString(3));
				q.setUrl(cursor.getString(4));
				q.setLoaclPath(cursor.getString(5));
				q.setFileType(cursor.getString(6));
				q.setFileLength(cursor.getLong(7));
				q.setTransferSize(cursor.getLong(8));
				q.setStatus(cursor.getInt(9));
				diskList.add(q);
			}
			cursor.close();
		}
	}
	
	/**
	 * 添加离线下载
	 * @param queue
	 */
	private void startDownLoad(final Queue queue) {
		// A null list means no reload has happened yet; a fresh list lets the first task still be
		// queued.
		if (queueList == null) {
			queueList = new ArrayList<Queue>();
		}
		int count = queueList.size();
		for (int i = 0; i < count; i++) {
			Queue q = queueList.get(i);
			// A known id is reused only when the incoming task has status 5: the existing entry is
			// reset to waiting with zero bytes, and no new row is inserted. Any other incoming
			// status falls through and is appended and inserted.
			if (q.getId() == queue.getId() && queue.getStatus() == 5) {
				q.setStatus(0);
				q.setStartTime(queue.getStartTime());
				q.setNewsId(queue.getNewsId());
				q.setTransferSize(0);
				isStartDownLoad(q);
				return;
			}
		}
		queueList.add(queue);
		addContentValues(queue, 0);
		isStartDownLoad(queue);
	}

	/**
	 * Starts a worker only if no flag-1 offline task has status 1; otherwise this task stays
	 * waiting until a running worker's finally block picks it up.
	 */
	private void isStartDownLoad(final Queue queue) {
		boolean bRun = false;
		for (Queue q : queueList) {
			int flag = q.getFlag();
			if (flag == 1 && q.getStatus() == 1) {
				bRun = true;
				break;
			}
		}
				
		if (!bRun) {
			Thread thread = new Thread(){
                @Override
			    public void run(){
			    	downLoad(queue);
			    }
            };
            thread.start();
		}
	}

	/**
	 * 离线下载
	 */
	private void downLoad(Queue queue) {
		// With no network the method returns at once, leaving the status unchanged and sending no
		// broadcast.
		if (ActivityUtil.isNetworkConnected(this)) {			
			long downSize = 0;
			InputStream input = null;
			FileOutputStream output = null;
			int percent = 0;
			// Status 1 is set before the request so the running check in isStartDownLoad sees this
			// task as active.
			setStatus(queue, 1,"");			
			try {
				AppApplication.getInstance().getQuareManager();
				HttpEntity entity = null;
				long totalSize;
				// The task id names both the remote zip and the local file offline/<id>.zip under
				// SysConstants.LOCALPATH.
				String url = "http://offline.example/cloudnews/zipDownload/"+queue.getId()+".zip";
				entity = mClientUtils.offlineDownLoad(url);
				input = FileUtils.getUngzippedContent(entity);
				File file = new File(SysConstants.LOCALPATH + "offline/"
						+ queue.getId() + ".zip");
				File parent = new File(file.getParent());
				parent.mkdirs();
				output = new FileOutputStream(file);
				// HttpEntity reports -1 when the length is unknown; percentages then stay negative
				// and completion is handled after the loop.
				totalSize = entity.getContentLength();
				queue.setFileLength(totalSize);
				// The "filelength" marker makes setStatus also persist FILELENGTH.
				setStatus(queue, 1,"filelength");
				byte data[] = new byte[DOWNLOAD_FILE_SIZE];
				int numread;
				while ((numread = input.read(data)) != -1) {
					output.write(data, 0, numread);
					downSize += numread;
					queue.setTransferSize(downSize);
					// Worked example: 5120 of 20480 bytes gives 0.25 * 100 = 25; a broadcast goes
					// out only when this whole percent rises, so there are at most about a hundred
					// per file.
					int nowPercent = (int) (((float) downSize / totalSize) * 100);
					if (nowPercent > percent) {
						percent = nowPercent;
						Intent intent = new Intent();
						intent.setAction("com.lorsanex.cloudread.action.download.progress");
						intent.putExtra("id", queue.getId());
						intent.putExtra("transfer", downSize);
						sendBroadcast(intent);
					}
					// On the chunk that reaches the full length, the file is closed and the task
					// marked 4 with a complete broadcast; status is then no longer 1, so the check
					// below ends the loop.
					if (nowPercent == 100) {
						output.close();
						setStatus(queue, 4,"");
						Intent intent = new Intent();
						intent.setAction("com.lorsanex.cloudread.action.download.complete");
						sendBroadcast(intent);
					}
					// cancelQueue (status 3) or pauseQueueList (status 2) stops the loop after the
					// chunk in progress.
					if(queue.getStatus() != 1){
						break;
					}
				}
				// With an unknown length the loop runs to end of stream without reaching 100, so
				// completion is declared here if the task is still running.
				if (totalSize < 0 && queue.getStatus() == 1) {
					output.close();
					setStatus(queue, 4,"");
					Intent intent = new Intent();
					intent.setAction("com.lorsanex.cloudread.action.download.complete");
					sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Any end other than 2, 3 or 4, such as an exception or a stream that stops short,
				// is recorded as 2 with a fail broadcast.
				if (queue.getStatus() != 3 && queue.getStatus() != 4 && queue.getStatus() != 2) {
					setStatus(queue, 2,"");
					Intent intent = new Intent();
					intent.setAction("com.lorsanex.cloudread.action.download.fail");
					sendBroadcast(intent);
				}
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException e2) {
					e2.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The task has left status 1 by now, so the running check lets the first waiting
				// flag-1 task start its own thread.
				for(Queue q : queueList){
					int flag = q.getFlag();
					if (flag == 1 && q.getStatus() == 0){
						isStartDownLoad(q);	
						break;
					}
				}
			}
		}
	}

	/**
	 * 开启文档下载线程
	 * @param queue
	 */
	private void startDownLoadDiskInfor(Queue queue) {
		// A null list means no reload has happened yet; a fresh list lets the new task still be
		// queued.
		if (diskList == null) {
			diskList = new CopyOnWriteArrayList<Queue>();
		}
		int count = diskList.size();
		for (int i = 0; i < count; i++) {
			Queue q = diskList.get(i);
			if (q.getId() == queue.getId()) {
				// A known id that is not cancelled (3) is never re-added; only status 6 is turned
				// back to waiting and started.
				if (q.getStatus() != 3) {
					if(q.getStatus() == 6){
						q.setStatus(0);
						isDownLoading(q);
					}
					return;
				}
				// A cancelled entry is dropped from the provider and the list, then re-added below
				// as a fresh task; removing at i is followed by break, so the index loop never
				// reads past the change.
				Uri deleteUri = Uri
						.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info/#");
				resolver.delete(deleteUri, "ID = ? ",
						new String[] { String.valueOf(q.getId()) });
				diskList.remove(i);
				break;
			}
		}
		diskList.add(queue);		
		addContentValues(queue, 1);		
		isDownLoading(queue);
	}

	/**
	 * Same rule as isStartDownLoad, applied to flag-1 entries of diskList.
	 */
	private void isDownLoading(final Queue queue) {
		boolean bRun = false;
		for (Queue q : diskList) {
			int flag = q.getFlag();
			if (flag == 1 && q.getStatus() == 1) {
				bRun = true;
				break;
			}
		}
		if (!bRun) {
			Thread thread = new Thread(){
                @Override
			    public void run(){
			    	downLoadDiskInfor(queue);
			    }
            };
            thread.start();
		}
	}
	
	/**
	 * 文档下载
	 */
	private void downLoadDiskInfor(Queue queue) {
		// A non-zero stored byte count means an earlier attempt wrote part of the file, so the
		// download resumes.
		boolean isContinues = (queue.getTransferSize() == 0) ? false : true;
		if (ActivityUtil.isNetworkConnected(this)) {
			// This count is passed to qm.download and also used as the seek position, so new bytes
			// land after those already on disk.
			long offset = queue.getTransferSize();
			setDiskInforStatus(queue, 1,"");
			InputStream input = null;
			RandomAccessFile output = null;
			int percent = 0;
			try {
				AppApplication app = (AppApplication) getApplicationContext();
				QuareManager qm = app.getQuareManager();
				String tk = SharedPreferencesUtil.readString(
						"token", "");
				String strurl = "";
				// An empty URL means the file is requested by id through download.do with the
				// stored token; otherwise the stored URL is fetched through storedownload.
				if (queue.getUrl().equals("")) {
					strurl = String.valueOf(queue.getId());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("interface","1"));
					params.add(new BasicNameValuePair("tk", tk));
					params.add(new BasicNameValuePair("fid", strurl));
					String url = "http://files.example/vdiskapi/vdisk/control/download.do";
					mHttpGet = qm.download(queue.getTransferSize(), url, params);
				} else { // 获取文件下载URL地址 
					strurl = queue.getUrl();
					// 地址中可能带有访问密码，写日志前隐藏
					Log.w(TAG, strurl.replaceAll("password=[^&]*", "password=***"));
					mHttpGet = qm.storedownload(strurl);
				}
				HttpEntity entity = null;
				long totalSize;
				// The request is kept in mHttpGet so that cancelDownload can abort it from a
				// binder thread; the aborted read then throws into the catch below.
				HttpResponse response = QuareManager.mHttpClient.execute(mHttpGet);
				entity = response.getEntity();
				input = FileUtil.getUngzippedContent(entity);
				File file = new File(queue.getLoaclPath());
				File parent = new File(file.getParent());
				parent.mkdirs();
				// Mode "rw" keeps existing bytes instead of truncating, which resume depends on.
				output = new RandomAccessFile(file, "rw");
				output.seek(offset);
				// Counting from the offset makes percentages cover the whole file: length 100000,
				// offset 40000, plus one 10240-byte chunk gives 50240, which is 50.
				long downSize = isContinues ? offset : 0;
				totalSize = queue.getFileLength();
				// A stored length takes precedence; the response length is used and saved only
				// when none is known.
				if(totalSize == 0){
					totalSize = entity.getContentLength();
					queue.setFileLength(totalSize);
				}
				if(totalSize == -1){
					// 该链接已经加密
					
					if(strurl.contains("&password=")){
						String filename = queue.getLoaclPath().substring(	
								queue.getLoaclPath().lastIndexOf("/")+1);
						reportStatus("com.lorsanex.cloudread.action.download.pwderror", queue.getId(),filename,"");
					}
				}
				byte data[] = new byte[DOWNLOAD_FILE_SIZE];
				int numread;
				while ((numread = input.read(data)) != -1) {
					output.write(data, 0, numread);
					downSize += numread;
					
					queue.setTransferSize(downSize);
					int nowPercent = (int) (((float) downSize / totalSize) * 100);
					if (nowPercent > percent) {
						percent = nowPercent;
						Intent intent = new Intent();
						intent.setAction("com.lorsanex.cloudread.action.download.progress");
						intent.putExtra("id", queue.getId());
						intent.putExtra("transfer", downSize);
						sendBroadcast(intent);
					}
					// Status 4 makes setDiskInforStatus broadcast completion and record the end
					// time; the status check below then leaves the loop.
					if (nowPercent == 100) {
						output.close();
						setDiskInforStatus(queue, 4,"");
					}
					if(queue.getStatus() != 1){
						break;
					}
				}
				// Unknown-length downloads complete at end of stream, except password URLs, which
				// fall through to the finally block and are marked 5.
				if (totalSize < 0 && queue.getStatus() == 1 && !strurl.contains("&password=")) {
					output.close();
					setDiskInforStatus(queue, 4,"");
				}
			} catch (Exception e) {
				Log.i("Exception", "");
			} finally {
				// Any end other than 2, 3, 4 or 5 becomes 5, which broadcasts a download failure
				// and persists the byte count so a later start can resume.
				if (queue.getStatus() != 3 && queue.getStatus() != 4 && queue.getStatus() != 5 && queue.getStatus() != 2) {
					setDiskInforStatus(queue, 5, "");
				}
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				for(Queue q : diskList){
					int flag = q.getFlag();
					if (flag == 1 && q.getStatus() == 0){
						// The next waiting download runs on this same thread, not a new one, and
						// its own finally block repeats this scan, so queued downloads run one
						// after another.
						downLoadDiskInfor(q);	
						break;
					}
				}
			}
		}
	}

	/**
	 * Flag 0 writes the offline-queue table; any other value writes the disk table, whose path
	 * column is LOACLPATH and whose row is tagged with the current user.
	 */
	private void addContentValues(Queue queue,int flag) {
		ContentValues values = new ContentValues();
		mUsername = SharedPreferencesUtil.readString("userName",
				"ReaderPro");
		Uri uri;
		if(flag == 0){
			uri = Uri.parse("content://com.lorsanex.cloudread.provider/_queue_info");
			values.put("ID", queue.getId());
			values.put("FLAG", queue.getFlag());
			values.put("LOCALPATH", queue.getLoaclPath());
			values.put("FILELENGTH", queue.getFileLength());
			values.put("TRANSFERSIZE", queue.getTransferSize());
			values.put("STATUS", queue.getStatus());
			values.put("STARTTIME", queue.getStartTime());
			values.put("NEWSID", queue.getNewsId());
		}else{
			uri = Uri.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info");
			values.put("ID", queue.getId());
			values.put("FLAG", queue.getFlag());
			values.put("STARTTIME", queue.getStartTime());
			values.put("ENDTIME", queue.getEndTime());
			values.put("URL", queue.getUrl());
			values.put("LOACLPATH", queue.getLoaclPath());
			values.put("FILETYPE", queue.getFileType());
			values.put("FILELENGTH", queue.getFileLength());
			values.put("TRANSFERSIZE", queue.getTransferSize());
			values.put("STATUS", queue.getStatus());
			values.put("USER", mUsername);	
		}
		try {
			// A failed insert is printed and ignored, so the in-memory task still runs without a
			// row.
			resolver.insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开启文档上传线程
	 * @param queue
	 */
	private void startUpLoad(Queue queue) {
		if (diskList == null) {
			diskList = new CopyOnWriteArrayList<Queue>();
		}
		// Uploads are appended with no duplicate-id check, unlike downloads.
		diskList.add(queue);
		
		addContentValues(queue, 1);
		
		
		isStartUpLoad(queue);
	}

	private void isStartUpLoad(final Queue queue) {
		boolean bRun = false;
		for (Queue q : diskList) {
			int flag = q.getFlag();
			// Only a running upload (flag 0, status 1) blocks a new upload thread; downloads run
			// in parallel.
			if (flag == 0 && q.getStatus() == 1) {
				bRun = true;
				break;
			}
		}
		if (!bRun) {
			Thread thread = new Thread(){
                @Override
			    public void run(){
			    	upLoad(queue);
			    }
            };
            thread.start();			
		}
	}

	/**
	 * 文档上传
	 */
	private void upLoad(Queue queue) {
		
		if (ActivityUtil.isNetworkConnected(this)) {	
			setDiskInforStatus(queue, 1,"");
			AppApplication app = (AppApplication) getApplicationContext();
			QuareManager qm = app.getQuareManager();
			String url = null;
			String tk = null;
			HttpResponse response = null;
			List<NameValuePair> params = null;
			HttpEntity resEntity = null;			
			RegMessageParser parser = null;
			ReturnMessage msg = null;
			try {				
				// The whole local file is hashed before the server is asked whether it already
				// holds the same content.
				md5 = MD5.md5sum(queue.getLoaclPath());
				url = "http://files.example/vdiskapi/vdisk/control/filemobilecheck.do";
				tk = SharedPreferencesUtil.readString("token", "");				
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("fileMD5", md5));
				params.add(new BasicNameValuePair("interface","1"));
				params.add(new BasicNameValuePair("tk", tk));
				params.add(new BasicNameValuePair("fileSize", String.valueOf(queue.getFileLength())));
				HttpPost post = qm.HttpPost(url, params);
				response = QuareManager.mHttpClient.execute(post);
			    int statusCode = response.getStatusLine().getStatusCode();
			    switch(statusCode){
			    case 200:
			    	resEntity = response.getEntity();
			    	parser = new RegMessageParser();
					msg = resEntity == null?null:parser.parse(EntityUtils.toString(resEntity, "UTF-8"));
					// Code "0" sends the file body; any other code, or an empty or unparsable
					// reply, sends the request without the file part.
					if(msg != null&&msg.getCode().equals("0")){
						uploadMethod(queue, false);
					}else{
						uploadMethod(queue, true);
					}
					break;
				// Each non-200 reply has its body consumed to release the connection, then throws
				// into the catch below.
				case 404:
					// 404
					response.getEntity().consumeContent();
					throw new BaseException("网络地址错误");
				case 500:
					// 500
					response.getEntity().consumeContent();
					throw new BaseException("服务器内部错误");
				case 401:
					// 401 验证失败
					response.getEntity().consumeContent();
					throw new CredentialsException("网络站点访问未经授权");
				default:
					// 其它错误
					response.getEntity().consumeContent();
					throw new BaseException("连接服务器错误，请稍候.");
			    }
			} catch (Exception e) {
				// Unless already complete, failed or cancelled, the task is marked 5 (upload-fail
				// broadcast), and the first waiting upload is started.
				if (queue.getStatus() != 4 && queue.getStatus() != 5 && queue.getStatus() != 3) {
					setDiskInforStatus(queue, 5,"");
				}
				for(Queue q : diskList){
					if (q.getFlag() == 0 && q.getStatus() == 0){
						isStartUpLoad(q);
						break;
					}
				}
			}
		}
	}

	private void uploadMethod(Queue queue, Boolean isExist){
		String errmsg = "";
		try {
			String localPath = queue.getLoaclPath(); 
			// The name is the text after the last '/'; with no '/', lastIndexOf gives -1 and the
			// whole path is used.
			String filename = localPath.substring(localPath.lastIndexOf("/")+1);
			String url = null;
			String tk = null;
			List<NameValuePair> params = null;
			HttpEntity resEntity = null;			
			FileMessageParser parser = null;
			FileMessage fileMessage = null;
			long idSuffix = 0;
			AppApplication app = (AppApplication) getApplicationContext();
			QuareManager qm = app.getQuareManager();
			url = "http://files.example/vdiskapi/vdisk/control/fileMd5Operator.do";
			params = new ArrayList<NameValuePair>();
			tk = SharedPreferencesUtil.readString("token", "");
			params.add(new BasicNameValuePair("tk",tk));
			params.add(new BasicNameValuePair("interface","1"));
			params.add(new BasicNameValuePair("PK98JKJD23T56FH94VL","cloudUpload"));
			// The task's url field holds the target folder id; the same value is parsed into
			// PARENTID below.
			params.add(new BasicNameValuePair("VD2C393F90A6871M9K5",queue.getUrl()));
			params.add(new BasicNameValuePair("PL87A72MBC31F97E0C1", String.valueOf(queue.getFileLength())));
			params.add(new BasicNameValuePair("uploadFileName", filename));
			params.add(new BasicNameValuePair("fileMD5", md5));
			// Stored in mHttpPost so cancelUpload can abort it while the body is streaming.
			mHttpPost = qm.HttpPost(url, params);
			if(!isExist){
				// The multipart entity reports bytes written through publishProgress, which turns
				// them into upload progress broadcasts.
				CustomMultiPartEntity partEntity = new CustomMultiPartEntity(
	                    new CustomMultiPartEntity.ProgressListener() {                   		
						public void transferred(long num) {
							publishProgress(num,queue);
							}
						});
				
				File uploadFile = new File(queue.getLoaclPath());	
				partEntity.addPart("uploaded_file", new FileBody(uploadFile));
				mHttpPost.setEntity(partEntity);
			}
			DefaultHttpClient httpClient = mClientUtils.getHttpClient(TIMEOUT);
			HttpResponse response = executeHttpRequest(httpClient, mHttpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode) {
			case 200:
				resEntity = response.getEntity();
				parser = new FileMessageParser();
				fileMessage = resEntity == null?null:parser.parse(EntityUtils.toString(resEntity, "UTF-8"));
				// The server message is kept so the finally block can pass it along with a fail
				// broadcast.
				errmsg = fileMessage.getMessage();
				if(fileMessage != null && fileMessage.getCode().equals("1")){
					ContentValues values = new ContentValues();
					// idSuffix is a whole number from 100 to 111; it is appended as text to the
					// server's new file id: message "523" with suffix 107 gives row ID 523107.
					idSuffix = Math.round(Math.random()*11+100);
					Uri uri = Uri.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info");
					values.put("ID", Integer.valueOf(fileMessage.getMessage()+idSuffix));
					// The row is found by its old id here; the matching in-memory id change comes
					// later.
					resolver.update(uri, values, "ID = ? ",
							new String[] { String.valueOf(queue.getId()) });
				}else{
					// 上传未成功，不写入文件信息
					return;
				}
				break;
			case 404:
				// 404
				response.getEntity().consumeContent();
				throw new BaseException("网络地址错误");
			case 500:
				// 500
				response.getEntity().consumeContent();
				throw new BaseException("服务器内部错误");
			case 401:
				// 401 验证失败
				response.getEntity().consumeContent();
				throw new CredentialsException("网络站点访问未经授权");
			default:
				// 其它错误
				response.getEntity().consumeContent();
				throw new BaseException("连接服务器错误，请稍候.");
			}			
			try {
				ContentValues values = new ContentValues();
				Uri uri = Uri.parse("content://com.lorsanex.cloudread.fileinfor.provider/_file_info");
				values.put("TYPE", 0);
				if(fileMessage.getCreateTime() != null)
					values.put("CREAGE_TIME", fileMessage.getCreateTime());
				else
					values.put("CREAGE_TIME", queue.getStartTime());
				values.put("PUBLIC_URL","");
				values.put("FILE_TYPE", queue.getFileType());
				values.put("FILE_SIZE", queue.getFileLength());
				values.put("FILE_NAME",fileMessage.getName());
				values.put("ACCESS_PSW", "");
				values.put("FOLDER_LEVEL", "");
				values.put("STOREFILE", "");
				values.put("PARENTID", Integer.valueOf(queue.getUrl()));
				values.put("FILE_ID", Integer.valueOf(fileMessage.getMessage()));
				// The new id must be set before setDiskInforStatus, which updates the row by id
				// and would otherwise miss the row renamed above.
				queue.setId(Integer.valueOf(fileMessage.getMessage()+idSuffix));
				setDiskInforStatus(queue, 4,"");
				// The uploaded file is added to the local file listing, with the folder id as
				// PARENTID and the server id as FILE_ID.
				resolver.insert(uri, values);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			Log.i(TAG, "上传失败");
		} finally{
			// Every path ends here; anything not complete, failed or cancelled is marked 5, and
			// the first waiting upload then starts on a new thread.
			if (queue.getStatus() != 4 && queue.getStatus() != 5 && queue.getStatus() != 3) {
				setDiskInforStatus(queue, 5, errmsg);
			}
			for(Queue q : diskList){
				if (q.getFlag() == 0 && q.getStatus() == 0){
					isStartUpLoad(q);	
					break;
				}
			}
		}
		
	
	}
	
	/**
	 * Clears expired pooled connections before sending; on IOException the request is aborted to
	 * free its connection and the error is rethrown.
	 */
	public HttpResponse executeHttpRequest(DefaultHttpClient httpClient, HttpRequestBase httpRequest) throws IOException {
		try {
			httpClient.getConnectionManager().closeExpiredConnections();
			return httpClient.execute(httpRequest);
        } catch (IOException e) {
        	httpRequest.abort();
            throw e;
        }
	}
	/**
	 * These binder methods run on the caller's binder threads; transfers themselves run on the
	 * threads that the start methods spawn.
	 */
	ITransferService.Stub mBinder = new ITransferService.Stub() {
		
		@Override
		public void download(Queue queue) throws RemoteException {
			startDownLoad(queue);
		}

		@Override
		public List<Queue> getQueueList() throws RemoteException {
			return queueList;
		}

		@Override
		public void pauseQueueList() throws RemoteException {
			// The open download is aborted first; every waiting or running offline task then
			// becomes 2 with zero bytes and no news id, in memory and in one provider update.
			cancelDownload();
			for (Queue q : queueList) {
				if (q.getStatus() == 0 || q.getStatus() == 1) {
					q.setTransferSize(0);
					q.setNewsId(0);
					q.setStatus(2);
				}
			}
			Uri updateIdUri = Uri
					.parse("content://com.lorsanex.cloudread.provider/_queue_info/#");
			ContentValues updateValues = new ContentValues();
			updateValues.put("STATUS", 2);
			updateValues.put("NEWSID", 0);
			resolver.update(updateIdUri, updateValues, "STATUS"
					+ " = ? OR " + "STATUS" + " = ?", new String[] {
					"0", "1" });
		}

		@Override
		public void pauseQDiskList() throws RemoteException {
			// Both open requests are aborted; waiting or running disk tasks become 5 with zero
			// bytes in memory, while the provider update changes only STATUS.
			cancelDownload();
			cancelUpload();
			for (Queue q : diskList) {
				if (q.getStatus() == 0 || q.getStatus() == 1) {
					q.setTransferSize(0);
					q.setStatus(5);
				}
			}
			Uri updateIdUri = Uri
					.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info/#");
			ContentValues updateValues = new ContentValues();
			updateValues.put("STATUS", 5);
			resolver.update(updateIdUri, updateValues, "STATUS"
					+ " = ? OR " + "STATUS" + " = ?", new String[] {
					"0", "1" });
		}
		
		@Override
		public void cancelQueue(int id) throws RemoteException {
			final int length = queueList.size();
			for (int i = 0; i < length; i++) {
				Queue queue = queueList.get(i);
				if (queue.getId() == id) {
					// The connection is not aborted; the worker notices status 3 after its current
					// chunk, and setStatus starts the next waiting task.
					setStatus(queue, 3,"");		
					break;
				}
			}
		}

		/* 
		 * 清空离线队列
		 * flag = 0:清空内存中的队列，并删除 FLAG = 1 的记录
		 * flag = 1:取消等待中和下载中的任务
		 */
		@Override
		public boolean clearQueueList(int flag) throws RemoteException {
			int length = queueList.size();
			Uri updateUri = Uri
					.parse("content://com.lorsanex.cloudread.provider/_queue_info/#");
			switch (flag) {
			case 0:
				
				// Each pass removes element i and steps back, so index 0 is removed until the list
				// is empty; any flag other than 0 or 1 changes nothing but still returns true.
				for (int i = 0; i < length; i++) {
					queueList.remove(i);
					i--;
					length--;
				}
				resolver.delete(updateUri, "FLAG = 1", null);
				break;

			case 1:
				for (Queue q : queueList) {
					if (q.getStatus() == 0 || q.getStatus() == 1) {
						q.setTransferSize(0);
						q.setStatus(3);
						q.setNewsId(0);
					}
				}
				ContentValues updateValues = new ContentValues();
				updateValues.put("STATUS", 3);
				updateValues.put("NEWSID", 0);
				resolver.update(updateUri, updateValues, "STATUS"
						+ " = ? OR " + "STATUS" + " = ?", new String[] {
						"0", "1" });
				// Aborting after the status change lets the worker's finally block see 3 and skip
				// the fail broadcast.
				cancelDownload();
				break;
			}
			return true;
		}

		@Override
		public void downloadQDisk(Queue disk) throws RemoteException {
			startDownLoadDiskInfor(disk);
		}

		@Override
		public void uploadQDisk(Queue disk) throws RemoteException {
			startUpLoad(disk);
		}

		@Override
		public void deleteQDiskList(int id) throws RemoteException {
			final int length = diskList.size();
			// Defaults to 1, so if the id is not found, a waiting download is started below.
			int flag =1;
			Uri deleteUri = Uri.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info/#");
			for(int i = 0; i < length; i ++ ){
				Queue queue = diskList.get(i);
				if(queue.getId() == id){
					flag = queue.getFlag();
					if(flag == 1){
						if(queue.getStatus() == 1){
							
							queue.setStatus(3);
							cancelDownload();
						}
						// Only downloads delete their local file; an upload's local file is kept.
						File file = new File(queue.getLoaclPath());
						file.delete();
					}else{
						if(queue.getStatus() == 1){
							queue.setStatus(3);
							cancelUpload();
						}
					}
					resolver.delete(deleteUri, "ID = ? ", new String[] {String.valueOf(queue.getId())});
					diskList.remove(i);
					break;
				}
			}
			// After removal, the first waiting task of the same kind is started, subject to the
			// running check.
			for(Queue q : diskList){
				if(q.getFlag() == flag){
					if(q.getStatus() == 0){
						if(flag == 0){
							isStartUpLoad(q);
						}else{
							isDownLoading(q);
						}
						break;
					}
				}
			}			
		}
		
		@Override
		public void cancelQDisk(int id) throws RemoteException {
			final int length = diskList.size();
			Uri deleteUri = Uri.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info/#");
			// Defaults to 0, so if the id is not found, a waiting upload is started below; a found
			// task keeps its row with status 3.
			int flag = 0;
			for(int i = 0; i < length; i ++ ){
				Queue queue = diskList.get(i);
				if(queue.getId() == id){
					flag = queue.getFlag();
					if(flag == 1){
						if(queue.getStatus() == 1){
							queue.setStatus(3);
							cancelDownload();
						}
					}else{
						if(queue.getStatus() == 1){
							queue.setStatus(3);
							cancelUpload();
						}
					}
					setDiskInforStatus(queue, 3,"");
					break;
				}
			}
			for(Queue q : diskList){
				if(q.getFlag() == flag){
					if(q.getStatus() == 0){
						if(flag == 0){
							isStartUpLoad(q);
						}else{
							isDownLoading(q);
						}
						break;
					}
				}
			}	
		}

		@Override
		public void retryQDisk(int id) throws RemoteException {
			for (Queue q : diskList) {
				if(q.getId() == id){
					// Zeroing the count makes the retry start from the beginning; status 0 then
					// starts it through setDiskInforStatus when nothing of its kind runs.
					q.setTransferSize(0);
					setDiskInforStatus(q, 0,"");
					break;
				}
			}
		}

		@Override
		public List<Queue> getQDiskList() throws RemoteException {
			return diskList;
		}		
		
		@Override
		public void getQueueListFromDb() throws RemoteException {
			getQueueFromDb();
		}

		@Override
		public void firstGetFileInfo() throws RemoteException {			
			getVDiskInforFirst();
		}

		@Override
		public void getUDListFromDb() throws RemoteException {			
			getTransListFromDb();
		}
		
	};

	public void publishProgress(long transferSize,Queue queue) {
		queue.setTransferSize(transferSize);
		// percent is reset on each call, so every callback at one percent or more broadcasts: 5 of
		// 1000 bytes gives 0 and is skipped.
		int percent = 0;
		int nowPercent = (int) (((float) transferSize / queue
				.getFileLength()) * 100);
		if (nowPercent > percent) {
			Intent intent = new Intent();
			intent.setAction("com.lorsanex.cloudread.action.upload.progress");
			intent.putExtra("id", queue.getId());
			intent.putExtra("transfer", transferSize);
			sendBroadcast(intent);
		}
	}	

	/**
	 * Updates the task and its row by id; status 3 clears the news id and starts the first waiting
	 * task, 2 clears the news id, 4 copies the status to list entries with the same id, 1 saves
	 * the start time, and 0 starts the task.
	 */
	private void setStatus(Queue queue, int status,String msg) {
		queue.setStatus(status);
		Uri updateIdUri = Uri
				.parse("content://com.lorsanex.cloudread.provider/_queue_info/#");
		ContentValues updateValues = new ContentValues();
		updateValues.put("STATUS", status);
		
		if(msg.equals("filelength"))
			updateValues.put("FILELENGTH", queue.getFileLength());
		if (queue.getStatus() == 3) {
			queue.setNewsId(0);
			updateValues.put("NEWSID", 0);
			for (Queue q : queueList) {
				if (q.getStatus() == 0) {
					isStartDownLoad(q);
					break;
				}
			}
		}
		else if(queue.getStatus() == 2){
			queue.setNewsId(0);
			updateValues.put("NEWSID", 0);
		}
		else if (queue.getStatus() == 4){
			for(Queue q : queueList){
				if(q.getId() == queue.getId()){
					q.setStatus(status);
				}
			}
			updateValues.put("NEWSID", queue.getNewsId());
		}else{
			if(status == 1){
				updateValues.put("STARTTIME", queue.getStartTime());
			}else if(status == 0){
				isStartDownLoad(queue);
			}
		}
		resolver.update(updateIdUri, updateValues, "ID = ? ",
				new String[] { String.valueOf(queue.getId()) });
	}
	
	/**
	 * Updates the task and its disk row by id, sending a broadcast for 2, 4 and 5 and starting a
	 * task for 0.
	 */
	private void setDiskInforStatus(Queue queue, int status,String errmsg){
		queue.setStatus(status);
		Uri updateIdUri = Uri.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info/#");
		ContentValues updateValues = new ContentValues();
		updateValues.put("STATUS", status);
		if(status == 4){
			// The broadcast names the file by the text after the last '/' in its local path.
			String filename = queue.getLoaclPath().substring(
					queue.getLoaclPath().lastIndexOf("/")+1);
			if(queue.getFlag() == 0){
				reportStatus("com.lorsanex.cloudread.action.upload.complete", queue.getId(), filename, "");
			}else{
				reportStatus("com.lorsanex.cloudread.action.download.complete", queue.getId(), filename, "");
			}
			// Completion records the current time both in the row and in memory.
			updateValues.put("ENDTIME", StringUtil.getCurrentTime());
			queue.setEndTime(StringUtil.getCurrentTime());
		}else if(status == 5){
			String filename = queue.getLoaclPath().substring(queue.getLoaclPath().lastIndexOf("/")+1);
			if(queue.getFlag() == 0){
				reportStatus("com.lorsanex.cloudread.action.upload.fail", queue.getId(), filename, errmsg);
			}else{
				// Only downloads persist their byte count on failure, which is what
				// downLoadDiskInfor uses to resume.
				updateValues.put("TRANSFERSIZE", queue.getTransferSize());
				reportStatus("com.lorsanex.cloudread.action.download.fail", queue.getId(), filename,errmsg);
			}
		}else if(status == 2){
			String filename = queue.getLoaclPath().substring(queue.getLoaclPath().lastIndexOf("/")+1);
			updateValues.put("TRANSFERSIZE", queue.getTransferSize());
			reportStatus("com.lorsanex.cloudread.action.download.pause", queue.getId(), filename,errmsg);
			// A pause lets the first waiting download start.
			for (Queue q : diskList) {
				if (q.getStatus() == 0 && q.getFlag() == 1) {
					isDownLoading(q);
					break;
				}
			}
		}
		if(status == 3){
			updateValues.put("TRANSFERSIZE", queue.getTransferSize());
		}
		if(status == 0){
			if(queue.getFlag() == 0){
				// Flag 0 goes to the upload starter and anything else to the download starter,
				// each with its own running check.
				isStartUpLoad(queue);
			}else{
				isDownLoading(queue);
			}
		}	
		resolver.update(updateIdUri, updateValues, "ID = ? ",
				new String[] { String.valueOf(queue.getId()) });
	}
	
	public boolean onUnbind(Intent intent) {
	
		return super.onUnbind(intent);
		
	}
	
	
	/**
	 * 10 KB read buffer for both download loops; progress is checked once per chunk.
	 */
	private static final int DOWNLOAD_FILE_SIZE = 10240;
	private HttpPost mHttpPost;
	private HttpGet mHttpGet;
	
	public void cancelUpload() {
		try {
			// A null or finished request throws here and is ignored, so calling this when nothing
			// is running has no effect.
			mHttpPost.abort();
		} catch (Exception e) {
		}
	}

	public void cancelDownload() {
		try {
			mHttpGet.abort();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Receivers get the file name, the error text (empty when none) and the task id under
	 * "fileid".
	 */
	private void reportStatus(String action,int id,String name,String errmsg){
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("name", name);
		intent.putExtra("errmsg", errmsg);
    	intent.putExtra("fileid", id);
    	sendBroadcast(intent);
	}
	
	private InputStream getUngzippedContent (HttpEntity entity) throws IOException {
	    InputStream responseStream = entity.getContent();
	    // The raw stream is returned when it is null or carries no encoding header; only an
	    // encoding containing "gzip" is wrapped for decompression.
	    if (responseStream == null) return responseStream;
	    Header header = entity.getContentEncoding();
	    if (header == null) return responseStream;
	    String contentEncoding = header.getValue();
	    if (contentEncoding == null) return responseStream;
	    if (contentEncoding.contains("gzip")) responseStream = new GZIPInputStream(responseStream);
	    return responseStream;
	}

	/**
	 * Replaces the whole _file_info table with the server's home listing.
	 */
	public void getVDiskInforFirst() {
		AppApplication app = (AppApplication) getApplicationContext();
		QuareManager qm = app.getQuareManager();
		try {
			String tk = SharedPreferencesUtil.readString("token", "");
			String url = "http://files.example/vdiskapi/vdisk/control/homeapi.do";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("interface","1"));
			params.add(new BasicNameValuePair("tk", tk));
			Group<FileInfo> filelist = (Group<FileInfo>) qm.doHttpRequest(url,params, new GroupParser(
					new FileInfoParser()), 2);	
			// A null result returns before the delete, so the existing rows stay.
			if (filelist == null) {
				return;
			}
			Uri deleteUri = Uri.parse("content://com.lorsanex.cloudread.fileinfor.provider/_file_info/#");
			// The table is cleared before inserting; an empty listing therefore leaves it empty,
			// since valuesArray stays null and no insert runs.
			resolver.delete(deleteUri, null, null);
			Uri uri = Uri.parse("content://com.lorsanex.cloudread.fileinfor.provider/_file_info");
			ContentValues[] valuesArray = null;
			if (filelist != null && filelist.size() > 0) {
				valuesArray = new ContentValues[filelist.size()];
			}
			int i = 0;		
			for (FileInfo fileInfo : filelist) {
				ContentValues values = new ContentValues();
				values.put("FILE_ID", fileInfo.getFileID());
				values.put("TYPE", (fileInfo.isFolder()?1:0));
				values.put("PARENTID", fileInfo.getParentID());
				values.put("CREAGE_TIME",fileInfo.getCreateTime());
				values.put("PUBLIC_URL", fileInfo.getPublicUrl());
				values.put("FILE_TYPE", fileInfo.getFileType());
				values.put("FILE_SIZE", fileInfo.getFileSize());
				values.put("FILE_NAME", fileInfo.getFileName());
				values.put("ACCESS_PSW", fileInfo.getAccessPwd());
				values.put("FOLDER_LEVEL", fileInfo.getFolderLevel());
				values.put("STOREFILE", fileInfo.getStoreFile());
				valuesArray[i] = values;
				i++;

			}
			if(valuesArray != null){
				resolver.bulkInsert(uri, valuesArray);
			}
		} catch (BaseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
