/*
 * Drives a cloud-disk file browser that shows a locally cached folder tree and keeps it in step
 * with the server. The current mode (VDISK, EDIT, MOVE, UPLOAD) decides which of three list views
 * is visible and what the back key and title button do. Each server action runs in an AsyncTask
 * that posts form fields plus the stored token through QuareManager. On success the task updates
 * the cache through InfoHelper and redraws with fillInitData, while a RedirectsException or code
 * "10" sends the user to LoginActivity. Downloads and uploads are handed to the transfer service
 * as Queue entries. mNowFolderId, mDataList, mMode and mIsRefreshTime are shared by the tasks,
 * listeners and fill methods.
 */
package com.lorsanex.cloudread.vdisk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.action.EditTextWatcherListener;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.moreoptions.UploadOptionsPop;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.exception.NoSdException;
import com.lorsanex.cloudread.exception.RedirectsException;
import com.lorsanex.cloudread.model.Group;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.login.dialog.LoginActivity;
import com.lorsanex.cloudread.module.offline.service.ITransferService;
import com.lorsanex.cloudread.module.offline.service.Queue;
import com.lorsanex.cloudread.parser.FileInfoParser;
import com.lorsanex.cloudread.parser.FileMessageParser;
import com.lorsanex.cloudread.parser.GroupParser;
import com.lorsanex.cloudread.parser.RegMessageParser;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.FileUtil;
import com.lorsanex.cloudread.util.HttpUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.vdisk.adapter.FileInfoListAdapter;
import com.lorsanex.cloudread.vdisk.adapter.FileInfoListEditAdapter;
import com.lorsanex.cloudread.vdisk.adapter.FileMoveListAdapter;
import com.lorsanex.cloudread.vdisk.adapter.LocalFileListAdapter;
import com.lorsanex.cloudread.vdisk.model.FileInfo;
import com.lorsanex.cloudread.vdisk.model.FileMessage;
import com.lorsanex.cloudread.vdisk.util.InfoHelper;
import com.lorsanex.cloudread.vdisk.view.DataCallback;
import com.lorsanex.cloudread.vdisk.view.PullToRefreshListView;
import com.lorsanex.cloudread.vdisk.view.VdiskAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicNameValuePair;

/**
 * 客户端操作文件列表
 * 
 */
public class FileListActivity extends ParentActivity {

	private static final String TAG = "FileListActivity";
	private static final boolean DEBUG = false;

	/**
	 * Registered on the file-info content URI in onCreate and unregistered in onDestroy, so cache
	 * changes redraw the visible folder.
	 */
	private FileInfoObserver mOb;
	private Context mContext;

	// 传输相关变量
	private ITransferService mTransferService;
	private PullToRefreshListView mListView;
	private HomeTask mHomeTask;
	/**
	 * Id of the cloud root folder; 0 means it is not yet known, and onCreate and HomeTask then
	 * read it from the cache.
	 */
	private int mTopFolderId;
	/**
	 * Folder currently listed in VDISK mode; fillInitData sets it, and back navigation stops once
	 * it equals mTopFolderId.
	 */
	private int mNowFolderId;
	/**
	 * Folder shown in the move picker; 0 is treated as the picker's top level, where back leaves
	 * MOVE mode.
	 */
	private int mNowMoveFolderId;
	private FileInfoListAdapter mAdapter = null;
	private FileInfoListEditAdapter mEditAdapter = null;
	private FileMoveListAdapter mFolderAdapter = null;
	private LocalFileListAdapter mLocalAdapter = null;
	/**
	 * Rows of mListView in the same order; the item click listener maps list position p to index p
	 * - 1 because position 0 is skipped.
	 */
	private ArrayList<FileInfo> mDataList;
	private ArrayList<FileInfo> mFolderList;
	/**
	 * Rows shown in MOVE mode; move-list clicks index it directly by position.
	 */
	private Group<FileInfo> mFilterFolderList;
	private FileInfo fileinfo;
	/**
	 * True while HomeTask runs; changeMode does nothing and the observer skips redraws until
	 * onPostExecute or onCancelled clears it.
	 */
	private boolean mIsRefreshTime;
	/**
	 * One dialog shared by every task; each task's onPreExecute replaces the cancel listener so
	 * cancelling stops only the task that showed it.
	 */
	private ProgressDialog mProgressDialog;
	private ListView mEditListView;
	private ListView mMoveListView;
	private RelativeLayout mTempView;
	/**
	 * Item being moved, set through setmMoveFile before MOVE mode; fillFolderData and FileMoveTask
	 * both read it.
	 */
	private FileInfo mMoveFile;
	/**
	 * Item and list position recorded by changeToSelect; fillEditData pre-checks this item and
	 * scrolls to the position when EDIT mode opens.
	 */
	private FileInfo mMulitSelectInfo;
	private int position;
	private ContentResolver resolver;
	private Uri uri;
	private List<FileInfo> mLocalfileList = null;
	/**
	 * Shared buffer that getDirJson appends to recursively; createMultiFolder empties it before
	 * each build.
	 */
	private StringBuilder dirStructs = new StringBuilder();
	/**
	 * Top of the local upload browser; at this path getLocalFileDir lists storage volumes instead
	 * of the directory's own entries.
	 */
	private String rootSdcardPath = "/storage";
	/**
	 * Directory that back navigation opens in UPLOAD mode, recomputed on every getLocalFileDir
	 * call.
	 */
	private String parentSdcardPath;
	private String mNowLocalPath;
	/**
	 * Volume paths read in changeMode(UPLOAD); getLocalFileDir iterates them at the root, so
	 * UPLOAD must be entered through changeMode first.
	 */
	private List<String> rootSdPathList;
	private RelativeLayout mShowPopBackgroundLayout;// popwindows背景

	/**
	 * doInBackground only stores the path and server folder id; the upload queueing and redraw run
	 * in onPostExecute on the UI thread.
	 */
	private class upLoadFolderTask extends AsyncTask<String, Integer, Void> {

		String path;
		String fileID;

		@Override
		protected Void doInBackground(String... params) {
			path = params[0];
			fileID = params[1];
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			File parentFile = new File(path);
			// fileID is the server id that CreateDirTask took from its response, parsed back to
			// int for the recursive walk.
			uploadFolder(parentFile, Integer.valueOf(fileID));

			// Redraws the folder where the upload was started, since mNowFolderId has not changed.
			fillInitData(mNowFolderId);
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();

		}
	}

	/*
	 * 子线程改变主界面中数据时启动
	 */
	public class FileInfoObserver extends ContentObserver {

		/**
		 * The handler chooses the thread onChange is posted to; onCreate passes one made on the
		 * main thread, so list updates run there.
		 */
		public FileInfoObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Skipped while a full refresh is saving data, because HomeTask redraws once when it
			// finishes; in other modes the list is not visible.
			if (mMode == MODE.VDISK && !mIsRefreshTime)
				fillInitData(mNowFolderId);

		}
	}

	/**
	 * Pull-to-refresh task: fetches the whole file list, saves it to the cache, resolves the top
	 * folder on first load, then redraws.
	 */
	private class HomeTask extends AsyncTask<String, Integer, Group<FileInfo>> {
		private Exception mTaskException;// 数据异常
		private RedirectsException redirectsException;

		@Override
		protected Group<FileInfo> doInBackground(String... form) {
			// Set here and cleared only in onPostExecute or onCancelled; until then changeMode and
			// the observer are held off.
			mIsRefreshTime = true; // 刷新中。。。
			QuareManager qm = getQuestManager();
			try {
				String tk = SharedPreferencesUtil.readString("token", "");
				String url = "https://disk.example/vdiskapi/vdisk/control/homeapi.do";

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("interface", "1"));
				pairs.add(new BasicNameValuePair("tk", tk));

				return (Group<FileInfo>) qm.doHttpRequest(url, pairs,
						new GroupParser(new FileInfoParser()), 2);
			} catch (RedirectsException e) {
				// Errors are kept in fields instead of thrown, so onPostExecute can choose between
				// the login redirect and an error toast.
				redirectsException = e;
			} catch (Exception e) {
				mTaskException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Group<FileInfo> filelist) {
			if (isCancelled()) {
				mListView.onRefreshComplete();
			} else {

				if (mContext != null) {
					// A redirect sends the user to log in and closes this screen; any other error
					// only shows a toast and still redraws from the cache.
					if (redirectsException != null) {
						showToast(getString(R.string.net_error));
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						if (mTaskException != null) {
							// A refused connection gets its own toast; every other exception gets
							// the generic list-failure toast.
							if (mTaskException instanceof HttpHostConnectException)
								showToast("网络连接失败");
							else
								showToast("取得文件列表失败");
						}

						// Re-attaches the "no files" view so an empty result shows it once the
						// spinner stops.
						mListView.setEmptyView(mTempView);
						mListView.onRefreshComplete();

						// Runs even when the request failed and filelist is null; any exception is
						// ignored so the redraw below still happens.
						try {// 存入更新
							InfoHelper.saveAllFileInfo(mContext, filelist);
						} catch (Exception e) {
						}

						// First load only: the top folder id becomes known once the cache is
						// filled; a SQLiteException leaves it 0 and mNowFolderId follows it.
						if (mTopFolderId == 0) {
							try {
								mTopFolderId = InfoHelper
										.getTopFileId(mContext);
							} catch (SQLiteException e) {
							}

							mNowFolderId = mTopFolderId;
						}
						// Redraws only if the user is still in VDISK mode; other modes show their
						// own lists.
						if (mMode == MODE.VDISK)
							fillInitData(mNowFolderId);
						findViewById(R.id.layout_loading).setVisibility(
								View.GONE);
						mIsRefreshTime = false;
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Cancelling must also clear mIsRefreshTime, otherwise changeMode and the observer
			// would stay blocked.
			findViewById(R.id.layout_loading).setVisibility(View.GONE);
			mIsRefreshTime = false;
			mListView.onRefreshComplete();
			super.onCancelled();
		}
	}

	// 创建文件夹
	private class CreateFolderTask extends AsyncTask<String, Integer, FileMessage> {

		/**
		 * Creates a folder named by the argument inside mNowFolderId; on success the new folder is
		 * added to the cache directly, without a full refresh.
		 */
		private Exception mTaskException;// 数据异常
		private RedirectsException redirectsException;// 重定向异常
		private String mFileName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage(getString(R.string.folder_create_logining));
			/*
			 * 给ProgressDialog添加OnCancelListener
			 */
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CreateFolderTask.this.cancel(true);
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected FileMessage doInBackground(String... name) {
			mFileName = name[0];
			QuareManager qm = getQuestManager();
			// 建立文件夹
			String tk = SharedPreferencesUtil.readString("token", "");
			String url = "https://disk.example/vdiskapi/vdisk/control/folderCreate.do";
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("interface", "1"));
			pairs.add(new BasicNameValuePair("tk", tk));
			pairs.add(new BasicNameValuePair("parentId", String
					.valueOf(mNowFolderId)));// 要创建在的文件夹
			// Sent as typed by createFoder, which has already removed the disallowed characters
			// and checked the length.
			pairs.add(new BasicNameValuePair("fileName", mFileName));

			try {
				return (FileMessage) qm.doHttpRequest(url,
						pairs,
						new FileMessageParser(), 2);

			} catch (RedirectsException e) {
				redirectsException = e;
			} catch (Exception e) {
				mTaskException = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(FileMessage msg) {
			mProgressDialog.dismiss();
			if (mTaskException != null || redirectsException != null) {
				if (redirectsException != null) {
					showToast(getString(R.string.net_error));
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
				} else
					showToast("建立文件夹 失败");
			} else {
				// Code "1" means success; the response message then carries the new folder's id
				// and getName carries its name.
				if (msg.getCode().equals("1")) {

					// The cached record is one level deeper than the current folder, with empty
					// strings in the unused text fields.
					FileInfo currentFolder = InfoHelper.getFileInfo(mContext,
							mNowFolderId);
					FileInfo info = new FileInfo();
					info.setFolderLevel(currentFolder.getFolderLevel() + 1);
					info.setFileID(Integer.valueOf(msg.getMessage()));
					info.setIsFolder(true);
					info.setParentID(mNowFolderId);
					info.setCreateTime(StringUtil.getCurrentTime());
					info.setPublicUrl("");
					info.setFileType("");
					info.setFileSize("");
					info.setFileName(msg.getName());
					info.setAccessPwd("");
					info.setStoreFile("");
					InfoHelper.addFileInfo(mContext, info);
					fillInitData(mNowFolderId);
					showToast("建立文件夹成功");
				} else {
					// Any non-success code shows the server's message; code "10" also opens the
					// login screen.
					showToast(msg.getMessage());
					if (msg != null && msg.getCode().equals("10")) {
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);
						finish();
					}

				}

			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	// 移动文件
	private class FileMoveTask extends AsyncTask<Integer, Integer, ReturnMessage> {

		/**
		 * Moves mMoveFile under the folder passed to execute; one request serves files and folders
		 * alike.
		 */
		private Exception mTaskException;// 数据异常
		private RedirectsException redirectsException;// 重定向异常
		private Integer parentIdForMove;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage(getString(R.string.file_move_logining));
			/*
			 * 给ProgressDialog添加OnCancelListener
			 */
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					FileMoveTask.this.cancel(true);
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected ReturnMessage doInBackground(Integer... params) {

			// The target folder id is kept in a field so onPostExecute can update the cache and
			// open that folder.
			parentIdForMove = params[0];
			QuareManager qm = getQuestManager();
			// 移动文件
			String tk = SharedPreferencesUtil.readString("token", "");
			String url = "https://disk.example/vdiskapi/vdisk/control/fileMove.do";

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("interface", "1"));
			pairs.add(new BasicNameValuePair("tk", tk));
			// The "folderid" field carries mMoveFile's id whether it is a file or a folder.
			pairs.add(new BasicNameValuePair("folderid", String
					.valueOf(mMoveFile.getFileID())));
			pairs.add(new BasicNameValuePair("parentIdForMove", String
					.valueOf(parentIdForMove)));
			try {

				return (ReturnMessage) qm.doHttpRequest(url, pairs,
						new RegMessageParser(), 2);

			} catch (RedirectsException e) {
				redirectsException = e;
			} catch (Exception e) {
				mTaskException = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(ReturnMessage msg) {
			mProgressDialog.dismiss();
			if (redirectsException != null) {
				showToast(getString(R.string.net_error));
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				if (mTaskException != null) {
					showToast("转移文件失败");
				} else {
					if (msg.getCode().equals("1")) {
						// On success the cached parent is changed, the screen returns to VDISK
						// mode, and the destination folder is listed.
						mMoveFile.setParentID(parentIdForMove);
						InfoHelper.updateFileInfo(mContext, mMoveFile);
						changeMode(MODE.VDISK);
						fillInitData(parentIdForMove);
					}

					showToast(msg.getMessage());
					if (msg != null && msg.getCode().equals("10")) {
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	// 更改文件名称
	private class FileRenameTask extends
			AsyncTask<FileInfo, Integer, ReturnMessage> {

		/**
		 * Sends a new name for one file or folder; renameFileInfo has already put the cleaned name
		 * into the FileInfo passed in.
		 */
		private Exception mTaskException;// 数据异常
		private RedirectsException redirectsException;// 重定向异常
		private FileInfo fileinfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage(getString(R.string.file_rename_logining));
			/*
			 * 给ProgressDialog添加OnCancelListener
			 */
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					FileRenameTask.this.cancel(true);
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected ReturnMessage doInBackground(FileInfo... params) {

			// The same object goes to the cache on success, so the stored name becomes the new one
			// with no copy made.
			fileinfo = params[0];
			String tk = SharedPreferencesUtil.readString("token", "");
			QuareManager qm = getQuestManager();
			String url = "https://disk.example/vdiskapi/vdisk/control/fileEdit.do";
			String type;
			// The server is told whether the id is a folder or a file, chosen from isFolder.
			if (fileinfo.isFolder()) {
				type = "folder";
			} else {
				type = "file";
			}
			String fileid = String.valueOf(fileinfo.getFileID());
			String filename = fileinfo.getFileName();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("interface", "1"));
			pairs.add(new BasicNameValuePair("tk", tk));
			pairs.add(new BasicNameValuePair("type", type));
			pairs.add(new BasicNameValuePair("fid", fileid));
			pairs.add(new BasicNameValuePair("fileName", filename));
			pairs.add(new BasicNameValuePair("updateflag", "1"));
			try {
				return (ReturnMessage) qm.doHttpRequest(url, pairs,
						new RegMessageParser(), 2);

			} catch (RedirectsException e) {
				redirectsException = e;
			} catch (Exception e) {
				mTaskException = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(ReturnMessage msg) {
			mProgressDialog.dismiss();
			if (redirectsException != null) {
				showToast(getString(R.string.net_error));
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				if (mTaskException != null) {
					showToast("文件重命名失败");
					mProgressDialog.dismiss();
				} else {
					if (msg.getCode().equals("1")) {
						InfoHelper.updateFileInfo(mContext, fileinfo);
						fillInitData(mNowFolderId);
					}
					showToast(msg.getMessage());
					if (msg != null && msg.getCode().equals("10")) {
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	// 删除文件
	private class FileDeleteTask extends AsyncTask<String, Integer, ReturnMessage> {

		/**
		 * Deletes one or more items by id in a single request and, on success, removes them from
		 * the cache.
		 */
		private Exception mTaskException;// 数据异常
		private RedirectsException redirectsException;// 重定向异常
		private String[] mFileId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage(getString(R.string.file_delete_logining));
			/*
			 * 给ProgressDialog添加OnCancelListener
			 */
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					FileDeleteTask.this.cancel(true);
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected ReturnMessage doInBackground(String... fileIds) {

			mFileId = fileIds;
			QuareManager qm = getQuestManager();
			// 删除文件
			String tk = SharedPreferencesUtil.readString("token", "");
			String url = "https://disk.example/vdiskapi/vdisk/control/fileDelete.do";

			List<NameValuePair> fidlist = new ArrayList<NameValuePair>();
			fidlist.add(new BasicNameValuePair("interface", "1"));
			fidlist.add(new BasicNameValuePair("tk", tk));
			int icount = mFileId.length;
			// Adds one "fid" field per id, e.g. ids {"5", "9"} send fid=5 and fid=9 in the same
			// request.
			for (int i = 0; i < icount; i++) {
				fidlist
						.add(new BasicNameValuePair("fid",
								mFileId[i]));
			}
			try {
				return (ReturnMessage) qm.doHttpRequest(url, fidlist,
						new RegMessageParser(), 2);

			} catch (RedirectsException e) {
				redirectsException = e;
			} catch (Exception e) {
				mTaskException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(ReturnMessage msg) {
			mProgressDialog.dismiss();
			if (redirectsException != null) {
				showToast(getString(R.string.net_error));
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				if (mTaskException != null) {
					showToast("删除文件失败");
					mProgressDialog.dismiss();
				} else {

					if (msg.getCode().equals("1")) {
						// Cached rows are removed and changeMode(VDISK) leaves EDIT mode; it also
						// redraws the folder when mNowFolderId is not 0.
						InfoHelper.deleteFileInfo(mContext, mFileId);
						changeMode(MODE.VDISK);

					}

					showToast(msg.getMessage());

					if (msg != null && msg.getCode().equals("10")) {
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();

		}
	}

	// 拼接当前目录下图片的浏览地址，点击的图片排在第一位
	private String[] forMatUrl(FileInfo info) {

		// Builds viewer addresses with the token, file extension, creation time and id, putting
		// the clicked image first and then every other image in the current folder in list order.
		// Example: rows [id 3 jpg, id 4 txt, id 7 png] with id 7 clicked give the addresses for 7
		// and then 3.
		String tk = SharedPreferencesUtil.readString("token", "");
		String base_url = "https://disk.example/vdiskapi/vdisk/control/view.do?interface=1&s=2&tk="
				+ tk;

		ArrayList<String> uriList = new ArrayList<String>();
		uriList.add(base_url + "&ext=" + info.getFileType().toLowerCase()
				+ "&ct=" + info.getCreateTime() + "&fid=" + info.getFileID());

		for (FileInfo fileInfo : mDataList) {
			// Compares ids rather than objects, so the clicked image is not listed twice.
			if (fileInfo.getFileID() != info.getFileID()
					&& FileUtil.checkIsImageFile(fileInfo.getFileType())) {
				uriList.add(base_url + "&ext="
						+ fileInfo.getFileType().toLowerCase() + "&ct="
						+ fileInfo.getCreateTime() + "&fid="
						+ fileInfo.getFileID());
			}
		}

		String[] images = new String[uriList.size()];
		for (int i = 0; i < uriList.size(); i++) {
			images[i] = uriList.get(i);
		}
		return images;
	}

	/**
	 * Opens a text file in ViewFileActivity, first downloading it to the jointTextUrl path if no
	 * local copy exists.
	 */
	private class DisplayTextTask extends
			AsyncTask<Void, Void, Boolean> {

		private FileInfo textiInfo;
		private boolean fileExists;

		public DisplayTextTask(FileInfo info, boolean fileExists) {
			super();
			this.textiInfo = info;
			this.fileExists = fileExists;

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean ok = false;
			if (!fileExists) {
				// Type 2 selects the full download path of downLoadPicOrTxt rather than the
				// thumbnail path.
				ok = (downLoadPicOrTxt(textiInfo, 2) ? true : false);
			} else {
				ok = true;
			}

			return ok;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage(getString(R.string.text_logining));
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							DisplayTextTask.this.cancel(true);
						}
					});
			mProgressDialog.show();
			// Only warns; the task still runs and the download fails with the "load failed" toast.
			if (!fileExists && !ActivityUtil.isNetworkConnected(mContext)) {
				showToast("网络未连接");
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (ok) {
				Intent intent = new Intent(FileListActivity.this,
						ViewFileActivity.class);
				Bundle bundle = new Bundle();
				bundle
						.putString("fileName",
								jointTextUrl(textiInfo));
				bundle.putString("type", textiInfo.getFileType());
				bundle.putInt("fileid", textiInfo.getFileID());
				intent.putExtras(bundle);

				startActivity(intent);
				mProgressDialog.dismiss();
			} else {
				mProgressDialog.dismiss();
				showToast("文件加载失败");
			}

		}

		@Override
		protected void onCancelled() {

			super.onCancelled();

		}
	}

	private class CreateDirTask extends
			AsyncTask<String, Integer, Group<FileInfo>> {

		/**
		 * Creates a local folder tree on the server under mNowFolderId, caches the folders that
		 * come back, and then queues the files through upLoadFolderTask.
		 */
		private Exception mTaskException;// 数据异常
		private RedirectsException redirectsException;// 重定向异常
		File parentFile;
		String folderJson;
		String path;

		@Override
		protected Group<FileInfo> doInBackground(String... params) {

			// Arguments are the tree JSON from getDirJson and the local root path, in that order.
			folderJson = params[0];
			path = params[1];
			parentFile = new File(path);
			QuareManager qm = getQuestManager();
			String tk = SharedPreferencesUtil.readString("token", "");
			String url = "https://disk.example/vdiskapi/vdisk/control/foldercreateupload.do";

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("parentID", String
					.valueOf(mNowFolderId)));
			pairs.add(new BasicNameValuePair("folderJson", folderJson));
			pairs.add(new BasicNameValuePair("tk", tk));
			pairs.add(new BasicNameValuePair("interface", "1"));

			try {
				return (Group<FileInfo>) qm.doHttpRequest(url,
						pairs,
						new GroupParser(new FileInfoParser()), 1);
			} catch (RedirectsException e) {
				redirectsException = e;
			} catch (Exception e) {
				mTaskException = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Group<FileInfo> filelist) {

			if (mContext != null) {
				if (redirectsException != null) {
					showToast(getString(R.string.net_error));
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (mTaskException != null) {

						if (mTaskException instanceof HttpHostConnectException)
							showToast("网络连接失败");
						else
							showToast("上传文件夹失败");
					}
					if (filelist != null) {
						// Each returned folder is cached, so uploadFolder can later find the
						// server ids of the subfolders by parent id.
						for (FileInfo fileInfo : filelist) {
							InfoHelper.addFileInfo(mContext, fileInfo);
						}
						upLoadFolderTask task = new upLoadFolderTask();
						// The first returned entry's id is used as the server id of the uploaded
						// root folder.
						task.execute(path, String.valueOf(filelist.get(0)
								.getFileID()));

					} else {
						showToast("上传文件夹失败");
					}
				}

			}
		}
	

		@Override
		protected void onCancelled() {

			super.onCancelled();

		}
	}

	// 界面模式
	public enum MODE {
		/**
		 * VDISK uses mListView, EDIT uses mEditListView, and MOVE and UPLOAD share mMoveListView
		 * with different adapters.
		 */
		VDISK, EDIT, MOVE, UPLOAD
	}

	private MODE mMode = MODE.VDISK;

	/**
	 * Ignored while a refresh runs. mMode is set before the switch so the fill methods and click
	 * listeners already see the new mode.
	 */
	public void changeMode(MODE mode) {
		if (!mIsRefreshTime) {
			MODE lastMode = mMode;
			mMode = mode;
			switch (mode) {
			case VDISK:
				mMoveListView.setVisibility(View.GONE);
				mEditListView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				baseView.changBGNormal();

				// Folder 0 is skipped, because then the top folder is not known yet.
				if (mNowFolderId != 0)
					fillInitData(mNowFolderId);

				break;

			case EDIT:
				mTempView.setVisibility(View.GONE);
				mEditListView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mMoveListView.setVisibility(View.GONE);
				baseView.changBGSelect();
				fillEditData();

				break;
			case MOVE:
				mTempView.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mEditListView.setVisibility(View.GONE);
				mMoveListView.setVisibility(View.VISIBLE);
				baseView.changTransferBGNormal();
				baseView.setVisibility(View.VISIBLE);
				baseView.tvTitle.setText(getResources().getString(
						R.string.my_transfer));

				// Starts the picker at folder id 0, which mNowMoveFolderId and back navigation
				// treat as the top level.
				fillFolderData(0);

				break;
			case UPLOAD:
				try {// 检查SDCARD是否可用
					// Without any storage volume the mode is restored to the previous one and
					// UPLOAD is not entered.
					rootSdPathList = FileUtil.getSdCardPath();
				} catch (NoSdException e) {
					mMode = lastMode;
					showToast(e.getMessage() + "无法使用上传服务");
					break;
				}
				mTempView.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mEditListView.setVisibility(View.GONE);
				mMoveListView.setVisibility(View.VISIBLE);
				baseView.changTransferBGNormal();
				baseView.tvTitle.setVisibility(View.VISIBLE);
				baseView.tvTitle.setText(getResources().getString(
						R.string.my_upload));

				// Starts at rootSdcardPath, where getLocalFileDir lists the volumes found above.
				fillLoaclData(rootSdcardPath);

				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must exist before listeners and the adapter, and the adapter must be set before
		// changeMode because fillInitData adds rows to it.
		super.onCreate(savedInstanceState);
		mContext = this;
		setUpViews();
		setUpListeners();

		mAdapter = new FileInfoListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		// Reads the top folder from the cache so a previously cached tree shows at once, before
		// any refresh.
		if (mTopFolderId == 0) {
			mTopFolderId = InfoHelper.getTopFileId(mContext);
			mNowFolderId = mTopFolderId;
		}
		changeMode(MODE.VDISK);

		// 服务相关获取
		AppApplication app = (AppApplication) mContext
				.getApplicationContext();
		mTransferService = app.getTransferService();

		resolver = this.getContentResolver();
		uri = Uri
				.parse("content://com.lorsanex.cloudread.fileinfor.provider/_file_info");

		mOb = new FileInfoObserver(new Handler());
		// With true the observer also fires for URIs below this one.
		resolver.registerContentObserver(uri, true, mOb);// 注册的时候为true
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the cache each time the screen returns, picking up changes made elsewhere.
		fillInitData(mNowFolderId);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {

		resolver.unregisterContentObserver(mOb);

		super.onDestroy();

	}

	// 刷新数据，重来
	private void refreshData() {

		// Clears the list and hides the other lists, then cancels a running HomeTask before
		// starting a new one so only one refresh writes the flag and the cache.
		if (mAdapter != null && mAdapter.getCount() > 0) {
			mAdapter.clear();
		}
		mMoveListView.setVisibility(View.GONE);
		mEditListView.setVisibility(View.GONE);
		if (mHomeTask != null && mHomeTask.getStatus() == AsyncTask.Status.RUNNING) {
			mHomeTask.cancel(true);
		}
		mHomeTask = (HomeTask) new HomeTask().execute();
	}

	// resume调用，保存mDatalist
	public synchronized void fillInitData(int folderId) {
		// Synchronized because the observer, tasks and listeners all call it. It sets the current
		// folder, reloads its children from the cache and fills mAdapter, and in VDISK mode also
		// updates the title.
		mNowFolderId = folderId;
		ArrayList<FileInfo> fileArrayList = InfoHelper.getFileListInfo(
				mContext, folderId);

		if (mDataList != null && mDataList.size() > 0) {
			mDataList.clear();
		}

		mDataList = fileArrayList;

		Group<FileInfo> filelist = new Group<FileInfo>();
		if (mDataList != null) {
			for (FileInfo getfileinfo : mDataList) {
				filelist.add(getfileinfo);
			}
		}

		// The adapter object is kept and refilled, so mListView needs no new adapter.
		if (mAdapter != null && mAdapter.getCount() > 0) {
			mAdapter.clear();
		}
		mAdapter.addAll(filelist);
		if (mMode == MODE.VDISK) {
			mAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			int parentID;
			// The title folder is the parent of the listed rows; for an empty folder mNowFolderId
			// is used directly, and both give the same folder.
			if (mDataList != null && mDataList.size() > 0) {
				parentID = mDataList.get(0).getParentID();
			} else {
				parentID = mNowFolderId;
			}
			FileInfo info;
			try {
				info = InfoHelper.getFileInfo(mContext, parentID);
			} catch (SQLiteException e) {
				// A cache error leaves the title unchanged but keeps the rows already loaded.
				return;
			}

			String title;
			if (info != null) {
				title = info.getFileName();
			} else {
				// When no record exists for the folder, the title falls back to the "my disk"
				// string.
				title = getString(R.string.my_disk);
			}
			setTitleBar(title);
		}

	}

	// 显示可转移到的文件夹列表
	public void fillFolderData(int folderId) {

		// Loads the subfolders of folderId for the move picker; when there are none, the list and
		// title stay as they were.
		mNowMoveFolderId = folderId;
		ArrayList<FileInfo> fileArrayList;
		try {
			fileArrayList = InfoHelper.getFolderListInfo(mContext,
					folderId);
		} catch (SQLiteException e) {

			return;
		}

		if (fileArrayList != null && fileArrayList.size() != 0) {

			if (mFolderList != null && mFolderList.size() > 0) {
				mFolderList.clear();
			}
			mFolderList = fileArrayList;

			if (mFilterFolderList != null && mFilterFolderList.size() > 0) {
				mFilterFolderList.clear();
			}
			mFilterFolderList = new Group<FileInfo>();
			if (mFolderList != null) {
				// Removes the folder being moved from the targets. When a file is moved nothing is
				// filtered, since the first condition is true.
				for (FileInfo getfileinfo : mFolderList) {
					// 过滤掉正在转移的文件夹本身
					if (!mMoveFile.isFolder()
							|| !(mMoveFile.getFileID() == getfileinfo
									.getFileID())) {
						mFilterFolderList.add(getfileinfo);
					}
				}
			}

			if (mFolderAdapter != null && mFolderAdapter.getCount() > 0) {
				mFolderAdapter.clear();
			}

			// A new adapter is made for each listing and set on the shared mMoveListView,
			// replacing the local-file adapter if UPLOAD used it last.
			mFolderAdapter = new FileMoveListAdapter(mContext);

			mFolderAdapter.addAll(mFilterFolderList);
			mMoveListView.setAdapter(mFolderAdapter);
			mMoveListView.setVisibility(View.VISIBLE);

			setTitleBar("选择转移位置");

			// When the only folder was the moved one, nothing can be chosen, so the screen returns
			// to VDISK mode.
			if (mFilterFolderList.size() == 0) {
				showToast("无法转移此文件或文件夹");
				changeMode(MODE.VDISK);
			}
		}
	}

	/**
	 * 获取手机里所有目录
	 * 
	 * @param filePath
	 * @return
	 */
	private List<FileInfo> getLocalFileDir(String filePath) {

		// Records the path and its parent for back navigation, then returns one FileInfo per entry
		// with the full path in publicUrl. It returns null when the path is not a directory,
		// cannot be listed, or is the root with no non-empty volume.
		mNowLocalPath = filePath;
		boolean isDirectory;
		List<FileInfo> localFileList = new ArrayList<FileInfo>();
		File fileDir;
		File[] files;
		try {
			fileDir = new File(filePath);
			parentSdcardPath = fileDir.getParent();
			// 将输入路径下的文件夹和文件先排序
			files = FileUtil.typeOrder(fileDir);
			isDirectory = fileDir.isDirectory();
		} catch (Exception e) {
			return null;
		}
		if (isDirectory) {
			if (files == null) {
				return null;
			} else {
				// At the root the list holds only volumes that have entries, each named by its
				// last path segment, e.g. "/storage/sdcard1" becomes "sdcard1", with isShow false.
				if (mNowLocalPath.equals(rootSdcardPath)) {// 根拿扩展卡

					for (String path : rootSdPathList) {
						File volume = new File(path);
						File[] childs = volume.listFiles();
						if (childs != null && childs.length > 0) {
							String name = path.substring(
									path.lastIndexOf("/") + 1, path.length());
							FileInfo sdcard = new FileInfo();
							sdcard.setFileName(name);
							sdcard.setPublicUrl(path);
							sdcard.setStoreFile(mNowLocalPath);
							sdcard.setIsFolder(true);
							sdcard.setIsShow(false);
							localFileList.add(sdcard);
						}
					}
					if (localFileList.size() > 0) {
						return localFileList;
					} else {
						return null;
					}

				}

				FileInfo localFile;

				int icount = files.length;
				for (int i = 0; i < icount; i++) {
					File file = files[i];
					parentSdcardPath = fileDir.getParent();
					// A directory directly under "/storage/emulated" gets the root as its back
					// target, so back returns to the volume list.
					if (parentSdcardPath.equals("/storage/emulated")) {// 根拿扩展卡
						parentSdcardPath = rootSdcardPath;
					}
					localFile = new FileInfo();
					localFile.setFileName(file.getName());
					localFile.setPublicUrl(file.getPath());
					if (file.isFile()) {
						localFile.setIsFolder(false);
						localFile.setIsShow(true);
						localFile.setFileSize(String.valueOf(file.length()));
					} else {
						localFile.setIsFolder(true);
						localFile.setIsShow(true);
					}
					// storeFile holds the listed directory's parent, and the file name view's tag
					// is read on click.
					localFile.setStoreFile(fileDir.getParent());// 记录上级目录
					localFileList.add(localFile);
				}

			}

		} else {// 如果输入的是一个文件路径，返回空值
			return null;
		}
		return localFileList;
	}

	// 显示本地文件列表
	public void fillLoaclData(String path) {

		try {

			// FileUtil.openFile is tried on every path, directory or file; a false result or
			// exception only shows a toast and the listing below still runs.
			boolean opened = FileUtil.openFile(mContext, path);
			if (!opened) {
				showToast("文件不存在");
			}
		} catch (Exception e) {
			showToast("文件打开失败");
		}

		if (mLocalfileList != null && mLocalfileList.size() > 0) {
			mLocalfileList.clear();
		}
		// A null result, such as for a plain file, leaves the current list and adapter unchanged.
		mLocalfileList = getLocalFileDir(path);

		// 将文件列表数据显示到界面上
		if (mLocalfileList != null) {
			Group<FileInfo> filelist = new Group<FileInfo>();
			if (mLocalfileList != null) {
				for (FileInfo getfileinfo : mLocalfileList) {
					filelist.add(getfileinfo);
				}
			}

			if (mLocalAdapter != null && mLocalAdapter.getCount() > 0) {
				mLocalAdapter.clear();
			}
			mLocalAdapter = new LocalFileListAdapter(mContext);

			mLocalAdapter.addAll(filelist);

			mMoveListView.setAdapter(mLocalAdapter);
			mMoveListView.setVisibility(View.VISIBLE);
			setTitleBar("本地文件");
		}
	}

	// 编辑模式，显示可多选的文件列表
	private void fillEditData() {
		// Shows the current folder's rows with only the item passed to changeToSelect checked, so
		// changeToSelect must run before EDIT mode opens.
		Group<FileInfo> filelist = new Group<FileInfo>();
		if (mDataList != null) {
			for (FileInfo getfileinfo : mDataList) {
				if (getfileinfo.getFileID() == mMulitSelectInfo.getFileID()) {
					getfileinfo.setIsCheck(true);
				} else {
					getfileinfo.setIsCheck(false);
				}
				filelist.add(getfileinfo);
			}
		}

		if (mEditAdapter != null && mEditAdapter.getCount() > 0) {
			mEditAdapter.clear();
		}

		mEditAdapter = new FileInfoListEditAdapter(mContext);
		mEditAdapter.addAll(filelist);
		mEditListView.setAdapter(mEditAdapter);
		// Focus is taken first so setSelection scrolls to the saved position in touch mode.
		mEditListView.requestFocusFromTouch();
		mEditListView.setSelection(position);
		mEditListView.setVisibility(View.VISIBLE);

	}

	// 从点击信息获取
	public void changeToSelect(FileInfo selectInfo, int position) {
		this.mMulitSelectInfo = selectInfo;
		this.position = position;

	}

	// 初始化控件
	private void setUpViews() {

		// Inserts the "no files" layout into mListView's parent and sets it as the empty view,
		// hidden until a refresh ends empty.
		setView(R.layout.disk_file_list);
		// 设置为我的网盘界面
		setTitleBar(getString(R.string.my_disk));
		mListView = (PullToRefreshListView) findViewById(R.id.file_list);
		mEditListView = (ListView) findViewById(R.id.file_list_edit);
		mMoveListView = (ListView) findViewById(R.id.file_list_move);
		mEditListView.setVisibility(View.GONE);
		mShowPopBackgroundLayout = (RelativeLayout) findViewById(R.id.show_pop_background);
		mListView.setDividerHeight(0);
		mEditListView.setDividerHeight(0);
		mMoveListView.setDividerHeight(0);
		mEditListView.setSelected(true);
		// 无文件布局加入切换
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTempView = (RelativeLayout) inflater.inflate(R.layout.file_list_no,
				null);

		mTempView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewGroup parent = (ViewGroup) mListView.getParent();
		parent.addView(mTempView);
		mTempView.setVisibility(View.GONE);
		mListView.setEmptyView(mTempView);
		// One spinner dialog is made here and reused by every task.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * <p>
	 * Title: setUpListeners
	 * </p>
	 * <p>
	 * Description: 给界面元素添加监听器
	 * </p>
	 */
	private void setUpListeners() {

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parentView, View v,
							int position, long id) {
						// Position 0 is skipped and other positions shift by one into mDataList.
						// Folders open in place, images open the pager, text files go through
						// DisplayTextTask, and any other file is opened from its local path.
						if (position != 0) {
							FileInfo info = mDataList.get(position - 1);
							if (info.isFolder()) {
								fillInitData(info.getFileID());
							} else if (FileUtil.checkIsImageFile(info
									.getFileType())) {
								String[] images = forMatUrl(info);
								Intent intent = new Intent(FileListActivity.this,
										ImagePagerActivity.class);

								intent.putExtra(
										"com.universalimageloader.images", images);

								startActivity(intent);

							} else if (FileUtil.checkIsTextFile(info
									.getFileType())) {
								boolean fileExists = false;
								String path = jointTextUrl(info);
								// A copy already at the per-id text path lets DisplayTextTask skip
								// the download.
								if (FileUtil.checkIsExist(path)) {
									fileExists = true;
								}
								DisplayTextTask displayTextTask = new DisplayTextTask(
										info, fileExists);
								displayTextTask.execute();
							} else {
								FileUtil.openFile(
										mContext,
										jointLocalUrl(info.getFileName()),
										info.getFileType());
							}
						}

					}
				});

		mMoveListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parentView, View v,
							int position, long id) {

						if (mMode == MODE.MOVE) {
							// Move-mode rows have no offset, so position indexes mFilterFolderList
							// directly, and only folders open further.
							FileInfo info = mFilterFolderList.get(position);
							if (info.isFolder()) {
								fillFolderData(info.getFileID());
							}
						} else if (mMode == MODE.UPLOAD) {
							TextView tv = (TextView) v
									.findViewById(R.id.file_name);
							// In UPLOAD mode the file name view's tag holds the full local path of
							// the row.
							fillLoaclData(tv.getTag().toString());
						}

					}
				});

		mListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						refreshData();
					}
				});

		baseView.mtransList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TransferActivity.class);
				startActivity(intent);
			}
		});

		baseView.selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				View view;
				if (isChecked) {
					// Each row view is asked from the adapter without a recycled view, its
					// checkbox set, and the adapter notified afterwards.
					for (int index = 0; index < mEditAdapter.getCount(); index++) {
						view = mEditAdapter.getView(index, null, null);
						((CheckBox) view.findViewById(R.id.select_checkbox))
								.setChecked(true);
					}
				} else {
					for (int index = 0; index < mEditAdapter.getCount(); index++) {
						view = mEditAdapter.getView(index, null, null);
						((CheckBox) view.findViewById(R.id.select_checkbox))
								.setChecked(false);
					}
				}
				mEditAdapter.notifyDataSetChanged();

			}
		});

		baseView.btDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checked ids come from the edit adapter; an empty selection shows a toast,
				// otherwise deletion waits for confirmation in the dialog.
				final List<Integer> fileIdList = mEditAdapter.getCheckList();
				if (fileIdList.size() > 0) {
					VdiskAlertDialog dg = new VdiskAlertDialog(
							mContext,
							mContext.getString(R.string.file_delete_tip),
							mContext.getString(R.string.file_delete_tip_content),
							new DataCallback() {

								@Override
								public void onChoice(Boolean isChange) {
									if (isChange) {
										deleteFileInfo(fileIdList);
									}
								}
							});
					dg.show();
				} else {

					showToast("没有选中项，操作无法完成");
				}
			}
		});

		baseView.mCreateFolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出上传方式选择
				baseView.mTitleBarBackground.setVisibility(View.VISIBLE);
				mShowPopBackgroundLayout.setVisibility(View.VISIBLE);
				UploadOptionsPop uploadOptionsPop = new UploadOptionsPop(
						mContext);
				uploadOptionsPop.show();
				uploadOptionsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						mShowPopBackgroundLayout.setVisibility(View.GONE);
						baseView.mTitleBarBackground.setVisibility(View.GONE);
					}
				});

			}
		});

	}

	// 获得list无限子集，注意递归
	private ArrayList<FileInfo> getChild(ArrayList<FileInfo> fileList,
			int folderid) {

		// Marks every descendant of folderid in the flat list with level 999, recursing into
		// subfolders, and returns the same list changed in place. Example: folder 2 under 1
		// holding file 3 gives both level 999 for getChild(list, 1).
		int size = fileList.size();
		for (int i = 0; i < size; i++) {
			FileInfo info = fileList.get(i);
			if (info.getParentID() == folderid) {
				if (info.isFolder()) {
					getChild(fileList, info.getFileID());
				}
				info.setFolderLevel(999);
			}
		}

		return fileList;
	}

	/**
	 * <p>
	 * Title: createFoder
	 * </p>
	 * <p>
	 * Description:创建文件夹
	 * </p>
	 */
	public void createFoder() {

		// The dialog is shown first so its window exists, then its content is replaced by the
		// custom layout whose buttons are wired below.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		EditText textView = new EditText(mContext);

		alertDialog.setView(textView);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.disk_dialog, null);
		((TextView) view.findViewById(R.id.tv_title)).setText("新建文件夹");
		window.setContentView(view);
		final EditText eText = (EditText) window.findViewById(R.id.et_name);
		Button positiveButton = (Button) window.findViewById(R.id.bt_sure);
		Button negativeButton = (Button) window.findViewById(R.id.bt_cancle);
		// The input is capped at 40 characters, matching the upper bound of the later length
		// check.
		eText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
		eText.addTextChangedListener(new EditTextWatcherListener(eText));
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trims and then removes the listed characters, e.g. " my#dir " becomes "mydir"; a
				// name made only of such characters becomes empty and fails the 1..40 check.
				String foldername = eText.getText().toString().trim()
						.replaceAll("&", "").replaceAll("#", "")
						.replaceAll("%", "").replaceAll("!", "")
						.replaceAll("@", "").replace("$", "").replace("^", "")
						.replace("<", "").replace(">", "").replace("|", "")
						.replace("/", "").replace("\\", "").replace("*", "")
						.replace("?", "");

				if (StringUtil.checkLength(foldername, 1, 40)) {
					CreateFolderTask createFolderTask = new CreateFolderTask();
					createFolderTask.execute(foldername);
					alertDialog.cancel();
				} else {
					showToast(R.string.createFolder_check);
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
	}

	// 文件转移保存
	public void setmMoveFile(FileInfo moveFile) {
		// Must be called before MOVE mode, because fillFolderData and FileMoveTask read mMoveFile.
		this.mMoveFile = moveFile;
	}

	// 移动文件
	public void moveFileInfo(int parentIdForMove) {

		// Moving into the current parent is refused locally, without a request.
		if (mMoveFile.getParentID() == parentIdForMove) {
			showToast("文件不能转移，因为现在已经在要转移的目录！");
		} else {
			FileMoveTask fileMoveTask = new FileMoveTask();
			fileMoveTask.execute(parentIdForMove);
		}

	}

	// 删除文件，单一文件
	public void deleteFileInfo(FileInfo fileInfo) {

		FileDeleteTask fileDeleteTask = new FileDeleteTask();
		String id = String.valueOf(fileInfo.getFileID());

		fileDeleteTask.execute(id);
	}

	// 删除文件，批量
	public void deleteFileInfo(List<Integer> fileIdList) {
		// An empty list sends nothing; otherwise all ids go in one FileDeleteTask.
		int count = fileIdList.size();
		if (count > 0) {
			String[] idList = new String[fileIdList.size()];

			FileDeleteTask fileDeleteTask = new FileDeleteTask();
			for (int i = 0; i < count; i++) {
				idList[i] = String.valueOf(fileIdList.get(i));

			}
			fileDeleteTask.execute(idList);
		}
	}

	// 重命名文件
	public void renameFileInfo(FileInfo fileInfo) {

		// Removes the same characters as createFoder but without trimming, and changes the passed
		// FileInfo before the request is sent.
		String fileName = fileInfo.getFileName();
		String newName = fileName.replaceAll("&", "").replaceAll("#", "")
				.replaceAll("%", "").replaceAll("!", "").replaceAll("@", "")
				.replace("$", "").replace("^", "").replace("<", "")
				.replace(">", "").replace("|", "").replace("/", "")
				.replace("\\", "").replace("*", "").replace("?", "");
		if (StringUtil.checkLength(newName, 1, 40)) {
			fileInfo.setFileName(newName);
			FileRenameTask fileRenameTask = new FileRenameTask();
			fileRenameTask.execute(fileInfo);
		} else {
			showToast(R.string.createFolder_check);
		}
	}

	// 标题事件
	@Override
	protected void handleTitleEvent(View v, int leftOrRight) {
		// leftOrRight 0 is the back button, handled like the back key, and 1 opens UPLOAD mode.
		if (leftOrRight == 0) {
			switch (mMode) {
			case VDISK:
				if (mNowFolderId != mTopFolderId) {
					int parentID;
					if (mDataList != null && mDataList.size() > 0) {
						// Finds the parent of the current folder through the first row's parentID
						// record. Example: in folder 12 whose record has parent 5, the rows have
						// parent 12, record 12 gives 5, and folder 5 is listed.
						parentID = mDataList.get(0).getParentID();
					} else {
						parentID = mNowFolderId;
					}

					FileInfo info = InfoHelper.getFileInfo(mContext,
							parentID);
					fillInitData(info.getParentID());
				} else
					finish();
				break;
			case EDIT:
				changeMode(MODE.VDISK);
				break;
			case MOVE:
				if (mNowMoveFolderId != 0) {
					int parentID;
					if (mFolderList != null && mFolderList.size() > 0) {
						parentID = mFolderList.get(0).getParentID();
					} else {
						parentID = mNowMoveFolderId;
					}

					FileInfo info = InfoHelper.getFileInfo(mContext,
							parentID);
					fillFolderData(info.getParentID());

				} else
					changeMode(MODE.VDISK);
				break;
			case UPLOAD:
				try {
					// Above the root, back opens parentSdcardPath; at the root, or if any
					// exception occurs such as before a local path is set, it returns to VDISK
					// mode.
					if (!mNowLocalPath.equals(rootSdcardPath)) {

						fillLoaclData(parentSdcardPath);

						break;
					} else {
						changeMode(MODE.VDISK);
					}
				} catch (Exception e) {
					changeMode(MODE.VDISK);
				}
				break;

			}
		} else if (leftOrRight == 1) {
			changeMode(MODE.UPLOAD);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = false;
		// Back-key version of handleTitleEvent. It returns true when it handled the key; only
		// VDISK at the top folder and non-back keys are passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (mMode) {
			case VDISK:
				// A running refresh is cancelled first, so back during a refresh also clears
				// mIsRefreshTime through onCancelled.
				if (mIsRefreshTime && mHomeTask != null
						&& mHomeTask.getStatus() == AsyncTask.Status.RUNNING) {
					mHomeTask.cancel(true);
				}

				if (mNowFolderId != mTopFolderId) {
					int parentID;
					if (mDataList != null && mDataList.size() > 0) {
						parentID = mDataList.get(0).getParentID();
					} else {
						parentID = mNowFolderId;
					}

					FileInfo info = InfoHelper.getFileInfo(mContext,
							parentID);
					fillInitData(info.getParentID());

					isFinish = true;
				} else {
					isFinish = super.onKeyDown(keyCode, event);
				}
				break;
			case EDIT:
				changeMode(MODE.VDISK);
				isFinish = true;
				break;
			case MOVE:
				if (mNowMoveFolderId != 0) {
					int parentID;
					if (mFolderList != null && mFolderList.size() > 0) {
						parentID = mFolderList.get(0).getParentID();
					} else {
						parentID = mNowMoveFolderId;
					}

					FileInfo info = InfoHelper.getFileInfo(mContext,
							parentID);
					fillFolderData(info.getParentID());

					isFinish = true;
				} else {
					changeMode(MODE.VDISK);
					isFinish = true;
				}
				break;
			case UPLOAD:
				try {
					if (!mNowLocalPath.equals(rootSdcardPath)) {
						fillLoaclData(parentSdcardPath);

						isFinish = true;
						break;
					} else {
						changeMode(MODE.VDISK);
					}
				} catch (Exception e) {
					changeMode(MODE.VDISK);
				}
				isFinish = true;
				break;

			}
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}
		return isFinish;
	}

	// 文件加入下载服务
	public void serviceDownload(FileInfo info) {
		// Requires a storage volume and a network. Off WiFi the "diskonlywifi" setting, default
		// true, blocks the download; otherwise a cost warning is shown.
		if (info != null) {
			try {// 检查SDCARD是否可用
				FileUtil.getSdCardPath();
			} catch (NoSdException e) {
				showToast(e.getMessage() + "不能进行下载操作");
				return;
			}

			if (!ActivityUtil.isNetworkConnected(this)) {
				showToast("网络未连接，不能进行下载操作");
			} else {
				boolean onlywifi = SharedPreferencesUtil.readBoolean(
						"diskonlywifi", true);
				if (!ActivityUtil.isWifiActive(this)) {
					if (onlywifi) {
						showToast("WIFI未连接，不能进行下载操作,您可以到“设置”里重新设置哦！");
						return;
					}
					showToast("WIFI未连接，下载会消耗您的流量！");
				}

				// A file is queued directly; for a folder only its direct non-folder children are
				// queued, after confirmation, and subfolders are not descended.
				if (!info.isFolder()) {
					checkIfCopy(info);

				} else {
					// 是文件夹下载
					ArrayList<FileInfo> fileArrayList = InfoHelper
							.getFileListInfo(mContext, info.getFileID());

					if (fileArrayList == null || fileArrayList.size() == 0) {
						showToast("此文件夹下没有文件，无法下载");
					} else {
						final ArrayList<FileInfo> usefileArrayList = new ArrayList<FileInfo>();
						for (FileInfo item : fileArrayList) {
							if (!item.isFolder()) {
								usefileArrayList.add(item);
							}
						}
						if (usefileArrayList.size() == 0) {
							showToast("此文件夹下没有文件，无法下载");
						} else {
							VdiskAlertDialog dg = new VdiskAlertDialog(
									mContext,
									mContext.getString(R.string.folder_download_tip),
									mContext.getString(R.string.folder_download_tip_content),
									new DataCallback() {

										@Override
										public void onChoice(Boolean isChange) {
											if (isChange) {
												showToast("已经加入到下载队列，请到下载管理查看");
												for (FileInfo info : usefileArrayList) {
													checkIfCopy(info);
												}
											}
										}
									});
							dg.show();
						}
					}
				}
			}

		}

	}

	private void checkIfCopy(final FileInfo info) {

		// Reuses an existing download entry with the same id: if its local file exists the user
		// must confirm an overwrite, otherwise it restarts with transfer size 0 and status 6. Only
		// without a match is a new entry created.
		List<Queue> diskList = null;
		try {
			if (mTransferService != null) {
				diskList = mTransferService.getQDiskList();
			}
		} catch (RemoteException e) {}

		if (diskList != null) {
			for (final Queue q : diskList) {
				if (q.getId() == info.getFileID()
						&& FileUtil.checkIsExist(q.getLoaclPath())) {
					final VdiskAlertDialog dg = new VdiskAlertDialog(
							mContext,
							"覆盖提示",
							info.getFileName()
									+ "已在列表中,确定要覆盖已下载的文件吗?",
							new DataCallback() {

								@Override
								public void onChoice(Boolean isChange) {
									if (isChange) {
										q.setTransferSize(0L);
										q.setStatus(6);
										try {
											if (mTransferService != null) {
												mTransferService
														.downloadQDisk(q);
											}
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								}
							});
					dg.show();
					return;
				} else if (q.getId() == info.getFileID()
						&& !FileUtil.checkIsExist(q.getLoaclPath())) {
					q.setTransferSize(0L);
					q.setStatus(6);
					try {
						if (mTransferService != null) {
							mTransferService
									.downloadQDisk(q);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					return;
				}
			}
		}

		showToast("已经加入到下载队列，请到下载管理查看");
		Queue queue = new Queue();
		queue.setId(info.getFileID());
		// Flag 1 marks this entry as a download; serviceUpload uses 0.
		queue.setFlag(1);
		queue.setStartTime(StringUtil.getCurrentTime());
		queue.setEndTime("");
		queue.setUrl(info.getStoreFile());
		String filename = jointLocalUrl(info.getFileName());
		queue.setLoaclPath(filename);

		queue.setFileType(info.getFileType());
		// Long.valueOf needs fileSize to be a number string.
		queue.setFileLength(Long.valueOf(info.getFileSize()));
		queue.setTransferSize(0L);
		queue.setStatus(0);
		try {
			if (mTransferService != null) {
				mTransferService
						.downloadQDisk(queue);
			}
		} catch (RemoteException e) {}
	}

	// 下载文件到本地，成功返回true
	private boolean downLoadPicOrTxt(FileInfo info, int type) {
		// Downloads info to its jointTextUrl path and returns true once the stream has been
		// copied. Type 1 requests a thumbnail URL and other types use the download form, unless
		// storeFile already holds a direct address.
		if (info == null) {
			return false;
		}
		boolean downLoadOK = false;
		try {// 检查SDCARD是否可用

			FileUtil.getSdCardPath();
		} catch (NoSdException e) {
			handleErrorEvent(e.getMessage() + "不能进行下载操作");

			return downLoadOK;
		}
		InputStream input = null;
		OutputStream output = null;
		int percent = 0;
		int numread = 0;
		try {
			QuareManager qm = getQuestManager();
			HttpGet httpGet;
			if (info.getStoreFile().equals("")) {
				if (type == 1) {
					String url = HttpUtil.getThumbUrl(
							String.valueOf(info.getFileID()),
							info.getCreateTime(),
							"2",
							fileinfo.getFileType());
					httpGet = qm.storedownload(url);
				} else {
					String url = "https://disk.example/vdiskapi/vdisk/control/download.do";
					String tk = SharedPreferencesUtil.readString("token", "");
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("interface", "1"));
					pairs.add(new BasicNameValuePair("tk", tk));
					pairs.add(new BasicNameValuePair("fid", String
							.valueOf(info.getFileID())));
					httpGet = qm.vdiskHttpGet(url, pairs);
				}
			} else {
				httpGet = qm.storedownload(info.getStoreFile());
			}
			HttpResponse response = QuareManager.mHttpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			input = FileUtil.getUngzippedContent(entity);

			// 创建新文件
			File file = new File(jointTextUrl(info));
			// 创建文件夹
			new File(file.getParent()).mkdirs();
			output = new FileOutputStream(file);
			long count = 0L;
			float total = Long.valueOf(info.getFileSize());
			byte data[] = new byte[10 * 1024];
			do {
				numread = input.read(data);
				if (numread > 0) {
					output.write(data, 0, numread);
					count += numread;
					// percent is count / size × 100, e.g. 10240 of 20480 bytes gives 50; it is
					// read only in the catch below.
					percent = (int) (count / total * 100F);
				}
			} while (numread != -1);

			output.flush();
			downLoadOK = true;
		} catch (Exception e) {
			e.printStackTrace();
			// An exception after the whole file was read, or at 100 percent, still counts as a
			// successful download.
			if (percent == 100 || numread == -1) {
				downLoadOK = true;
			}
		}

		// 关闭输出输入流
		try {
			// Closes the output first and the input in the finally, so a failing output close
			// still closes the input; errors are only printed.
			try {
				output.close();
			} finally {
				if (input != null)
					input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downLoadOK;
	}

	public void serviceUpload(FileInfo info, int from) {
		// Rejects a missing or zero-size file, then checks network and the WiFi-only setting, and
		// refuses a path already queued for the same folder. Files over 1073741824 bytes are also
		// refused. Otherwise it queues an upload entry, with flag 0, to the transfer service.
		if (info == null || info.getFileSize().equals("0")) {
			handleErrorEvent("空文件不能上传！");

		} else if (!ActivityUtil.isNetworkConnected(this)) {
			handleErrorEvent("网络未连接，不能进行上传操作");

		} else {
			boolean onlywifi = SharedPreferencesUtil.readBoolean(
					"diskonlywifi", true);
			if (!ActivityUtil.isWifiActive(this)) {
				if (onlywifi) {
					showToast("WIFI未连接，不能进行下载操作,您可以到“设置”里重新设置哦！");
					return;
				}
				showToast("WIFI未连接，下载会消耗您的流量！");
			}
			String nowFolder;
			String nowpath = info.getPublicUrl();
			// from 1 targets the folder on screen, while other values use the file's own parentID,
			// as set by formUploadInfor.
			if (from == 1) {
				nowFolder = String.valueOf(mNowFolderId);
			} else {
				nowFolder = String.valueOf(info.getParentID());
			}
			List<Queue> diskList = null;
			try {
				if (mTransferService != null) {
					diskList = mTransferService.getQDiskList();
				}
			} catch (RemoteException e1) {
			}

			if (diskList != null) {
				for (Queue q : diskList) {
					// Upload entries keep the target folder id in url, so path plus folder
					// identifies a duplicate.
					if (nowpath.equals(q.getLoaclPath())
							&& nowFolder.equals(q.getUrl())) {
						handleErrorEvent("上传列表中已存在此文件，若要重新上传，请先删除上传列表");
						return;

					}

				}
			}

			// 检验是否超出开发指定
			int max = Integer.valueOf("1073741824");
			if (max > 0 && (Long.valueOf(info.getFileSize()) > max)) {
				handleErrorEvent("支持最大1G文件上传，此文件太大，无法上传");
			}

			else {
				// Ids are random, so one already held by a queued transfer is drawn again.
				for (int i = 0; diskList != null && i < diskList.size(); i++) {
					if (diskList.get(i).getId() == info.getFileID()) {
						info.setFileID((int) Math.round(Math.random() * 8999 + 1000));
						// Setting i to -1 restarts the scan after the increment, so the new id is
						// checked against every entry. Ids range from 1000 to 9999, since random ×
						// 8999 + 1000 is rounded.
						i = -1;
					}
				}
				Queue queue = new Queue();
				queue.setId(info.getFileID());
				queue.setFlag(0);
				queue.setStartTime(StringUtil.getCurrentTime());
				queue.setEndTime("");
				if (from == 1) {
					handleErrorEvent("已经加入到上传队列，请到上传管理查看");
					queue.setUrl(String.valueOf(mNowFolderId));
				} else {

					queue.setUrl(String.valueOf(info.getParentID()));
				}
				queue
						.setLoaclPath(info
								.getPublicUrl());
				// 设置文件类型
				String type = "";
				String str = info.getPublicUrl();
				if (!StringUtil.isEmpty(str)) {
					// The type is the lowercased text after the last dot of the last path segment,
					// e.g. "/a/Book.TXT" gives "txt"; a name with no dot gives the whole name.
					str = str.substring(str.lastIndexOf("/") + 1,
							str.length());
					type = str.substring(str.lastIndexOf(".") + 1,
							str.length()).toLowerCase();
				}
				queue.setFileType(type);
				queue.setFileLength(Long.valueOf(info.getFileSize()));
				queue.setTransferSize(0L);
				queue.setStatus(0);
				try {
					if (mTransferService != null) {
						mTransferService
								.uploadQDisk(queue);
					}
				} catch (RemoteException e) {
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; any RESULT_OK reply with a "PathList" extra is
		// uploaded.
		switch (resultCode) {
		case RESULT_OK:
			ArrayList<String> paths = data.getStringArrayListExtra("PathList");
			if (paths != null && paths.size() > 0) {
				preUpLoad(paths);
			}
			break;
		default:
			break;
		}

	}

	// 将选中的本地文件逐个加入上传队列
	private void preUpLoad(ArrayList<String> paths) {
		// Each picked path gets a random id from 1000 to 9999 and is queued into the folder on
		// screen (from 1).
		for (String path : paths) {

			File file = new File(path);
			long randomId = Math.round(Math.random() * 8999 + 1000);
			String randomIdText = String.valueOf(randomId);
			FileInfo info = new FileInfo();
			info.setFileID(Integer.valueOf(randomIdText));
			info.setFileName(file.getName());
			info.setPublicUrl(file.getPath());
			info.setFileSize(String.valueOf(file.length()));
			serviceUpload(info, 1);
		}
	}

	// 文件夹上传 获取重建文件夹的次数
	public int countFolderLevel(int fileLevel) {
		// Walks up from mNowFolderId to at most its great-grandparent and adds 0 to 3 to
		// fileLevel, by how many steps the first parent id 0 lies above. Example: if the current
		// folder's parent has parent 0, the result is fileLevel + 1. A missing record leaves that
		// id at -1.
		int i = 0;
		FileInfo folder = InfoHelper.getFileInfo(mContext, mNowFolderId);
		int parentId = -1;

		try {
			parentId = folder.getParentID();
		} catch (Exception e) {
		}

		if (parentId == 0) {
			i = 0;
		} else {
			int grandparentId = -1;
			FileInfo parent = InfoHelper.getFileInfo(mContext, parentId);
			try {
				grandparentId = parent.getParentID();
			} catch (Exception e) {
			}
			if (grandparentId == 0) {
				i = 1;
			} else {
				// 如果上一级不为0则该文件夹为第四级
				int greatGrandparentId = -1;
				FileInfo grandparent = InfoHelper.getFileInfo(mContext, grandparentId);
				try {
					greatGrandparentId = grandparent.getParentID();
				} catch (Exception e) {
				}
				if (greatGrandparentId == 0) {
					i = 2;
				} else {
					i = 3;
				}
			}
		}

		return fileLevel + i;
	}

	public void createMultiFolder(String path) {
		File file = new File(path);
		// getDirJson appends to dirStructs, so the buffer must be emptied before each build.
		if (dirStructs != null && dirStructs.length() != 0) {
			dirStructs.replace(0, dirStructs.length(), "");
		}
		String dirString = getDirJson(file);
		CreateDirTask task = new CreateDirTask();
		task.execute(dirString, path);

	}

	/**
	 * 构造JSON字符串
	 * 
	 * @param file
	 * @return {'name':'文件夹','childNodes':[{'name':'子文件夹','childNodes':[]}]}
	 */
	public String getDirJson(File file) {
		// Appends this folder and, recursively, its filtered children to dirStructs, putting a
		// comma between children, and returns the whole buffer. Example: folder A with one empty
		// subfolder B gives {'name':'A','childNodes':[{'name':'B','childNodes':[]}]}.
		dirStructs.append("{'name':'" + file.getName() + "'");
		File[] childs = file.listFiles(FileUtil.getDirFileFilter());
		int length = childs.length;
		dirStructs.append(",'childNodes':[");
		for (int i = 0; i < length; i++) {
			if (childs[i].isDirectory())
				getDirJson(childs[i]);
			if (i != length - 1) {
				dirStructs.append(",");
			}
		}
		dirStructs.append("]");
		dirStructs.append("}");

		return dirStructs.toString();
	}

	/**
	 * 上传文件夹
	 * 
	 * @param parentFile
	 * @param parentId
	 */
	private void uploadFolder(File parentFile, int parentId) {
		// Queues the direct files of the local folder under parentId. Then, for each child cached
		// under parentId, it finds the local child of the same name and recurses, so local and
		// server trees are matched by name.
		ArrayList<FileInfo> fileArrayList;
		File[] uploadFile = null;
		fileArrayList = InfoHelper.getFileListInfo(mContext, parentId);
		if (parentFile != null) {
			uploadFile = parentFile.listFiles();
		}
		// With no cached children, only the files of this level are queued and the recursion
		// stops.
		if (fileArrayList == null) {

			if (uploadFile != null && uploadFile.length > 0) {
				int length = uploadFile.length;
				for (int i = 0; i < length; i++) {
					File file = uploadFile[i];
					if (file.isFile())
						formUploadInfor(file.getPath(), parentId);
				}
			}
		} else {
			if (uploadFile != null && uploadFile.length > 0) {
				int length = uploadFile.length;
				for (int i = 0; i < length; i++) {
					File file = uploadFile[i];
					if (file.isFile())
						formUploadInfor(file.getPath(), parentId);
				}
			}
			for (FileInfo fileInfo : fileArrayList) {
				int childID = fileInfo.getFileID();
				String childName = fileInfo.getFileName();
				File childFile = FileUtil.getChildFile(parentFile, childName);
				uploadFolder(childFile, childID);
			}
		}
	}

	private void formUploadInfor(String path, int parentID) {
		FileInfo fileInfo = new FileInfo();
		File file = new File(path);
		// Upload entries need an id before the server assigns one, so a random one from 1000 to
		// 9999 is used; serviceUpload draws again on a clash.
		long randomId = Math.round(Math.random() * 8999 + 1000);
		String randomIdText = String.valueOf(randomId);
		fileInfo.setFileID(Integer.valueOf(randomIdText));
		fileInfo.setFileName(file.getName());
		fileInfo.setPublicUrl(file.getPath());
		fileInfo.setIsFolder(false);
		fileInfo.setParentID(parentID);
		fileInfo.setFileSize(String.valueOf(file.length()));
		// from 2 makes serviceUpload send the file to parentID rather than the folder on screen.
		serviceUpload(fileInfo, 2);
	}

	private QuareManager getQuestManager() {
		AppApplication app = (AppApplication) mContext
				.getApplicationContext();
		return app.getQuareManager();
	}

	private String jointLocalUrl(String fileName) {

		// Local copies go under LOCALPATH plus the stored user name (with a default when unset);
		// only the last name segment is kept, e.g. "x/y.txt" becomes "<user>/y.txt".
		String localUrl = SysConstants.LOCALPATH
				+ SharedPreferencesUtil.readString("userName", "ReaderPro")
				+ "/" + new File(fileName).getName();
		return localUrl;
	}

	// 查看的文本文件按文件ID分目录存放，不同文件夹中的同名文件各有各的本地文件
	private String jointTextUrl(FileInfo info) {
		File file = new File(jointLocalUrl(info.getFileName()));
		// Example: name "a.txt" with id 42 gives <LOCALPATH><user>/42/a.txt.
		return file.getParent() + "/" + info.getFileID() + "/" + file.getName();
	}

	public void refreshUI(int position, FileInfo selectInfo) {
		// Both arguments are ignored; it only redraws mListView from mAdapter's current rows.
		mAdapter.notifyDataSetChanged();

	}
	
}
