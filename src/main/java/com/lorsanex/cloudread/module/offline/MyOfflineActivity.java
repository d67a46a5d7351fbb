/*
 * Shows the sections that can be downloaded for offline reading and lets the user start or stop
 * their download with one toggle. On resume the list comes from the download queue table, read
 * through the transfer service and sorted by start time. If that table is empty, the list comes
 * from the local section list instead. Switching the toggle on runs two tasks in order:
 * RequestUpdateTask sends the collected section ids to the server, and DownLoadTask compares the
 * reply with the stored queue before handing changed sections to the service. Progress broadcasts
 * and a content observer on the queue table refresh the list. The succeed and fail counters are
 * checked against fileCount to switch the toggle off when the run ends.
 */
package com.lorsanex.cloudread.module.offline;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.exception.NoSdException;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.offline.service.ITransferService;
import com.lorsanex.cloudread.module.offline.service.Queue;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.DBInfoHelper;
import com.lorsanex.cloudread.util.FileUtils;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 离线包下载管理类
 * */

public class MyOfflineActivity extends BaseActivity {

	private static final String TAG = "MyOfflineActivity";
	private RelativeLayout btBack; // 返回按钮
	private ToggleButton btTotalProgress; // 下载管理按钮
	private TextView tvProgress; // 下载进度文本框
	private MyOfflineAdapter mAdapter;
	private Context mContext;
	private ListView mListView;
	private BroadcastReceiver mProgressReceiver; // progress广播接收者
	private IntentFilter mProgressFilter; // progress过滤器
	private ArrayList<Queue> mDataList; // 默认栏目数据列表
	private ArrayList<Queue> mTempList = new ArrayList<Queue>(); // 待下载栏目列表
	private StringBuilder offlineIds; // 要下载的栏目ID集合
	private ContentResolver resolver; // 内容处理者
	private Uri uri; // 本地URI
	/**
	 * Read from preferences with a default of true. While it is true, taps on list items are
	 * refused, and a run queues every candidate without comparing against stored rows.
	 */
	private Boolean mFirst; // 是否安装后第一次使用
	private ITransferService mTransferService;
	/**
	 * Snapshot of the queue table taken from the service. refeshData replaces it, and deleteDebook
	 * removes entries from it in place.
	 */
	private List<Queue> queueList;// 本地保存下载栏目表
	/**
	 * Item click positions index this list, so it must hold the same items in the same order as
	 * the adapter.
	 */
	private List<Queue> dbList = new ArrayList<Queue>(); // 排序后的List
	private PersonObserver mObserver; // 下载栏目表监听器

	/**
	 * In milliseconds. With the last update at 500 ms, a notify at 1000 ms is skipped because 500
	 * is not above 800; one at 1400 ms goes through.
	 */
	private static final int UPDATE_GAP = 800; // 更新下载View的时间间隔
	private long lastUpdatedTime = 0; // 记录上次更新下载View的时间
	private int fileCount = 0; // 需要下载栏目数
	/**
	 * Once succeedCount plus faildCount equals fileCount, the toggle is switched off.
	 */
	private int succeedCount = 0; // 成功下载栏目数
	private int faildCount = 0; // 下载失败栏目数
	private static final int UPDATE_PROGRESS = 1025; // 更新ListView消息
	private static final int DOWNLOAD_COMPLETE = 1026; // 更新ListView消息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cloudread_activity_myoffline);
		mContext = this;
		this.setUpViews();
		setupListener();
		initializeData();
	}

	/**
	 * 加载界面 组件初始化
	 */
	private void setUpViews() {
		btBack = (RelativeLayout) this.findViewById(R.id.left_top_button);
		TextView topTextView = (TextView) findViewById(R.id.top_title);
		topTextView.setText(getString(R.string.myoffline));
		btTotalProgress = (ToggleButton) this
				.findViewById(R.id.button_offline_switch);
		tvProgress = (TextView) this.findViewById(R.id.tv_offline_progress);
		mListView = (ListView) this.findViewById(R.id.download_List);
		mListView.setDividerHeight(0);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
	}

	/**
	 * 加载界面 组件监听事件
	 */
	private void setupListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows with status 4, which onResume also counts as succeeded, open the news
				// list. The id is passed along with the stored local path field, which getListData
				// fills with the section name.
				if (null != dbList && !mFirst) {
					Queue q = dbList.get(position);
					if (q.getStatus() == 4) {
						Intent intent = new Intent();
						intent.setClass(MyOfflineActivity.this,
								OfflineNewsListActivity.class);
						intent.putExtra("bannerId", String.valueOf(q.getId()));
						intent.putExtra("bannerName", q.getLoaclPath());
						startActivity(intent);
					} else {
						showToast("请先下载该栏目！");
					}
				} else {
					showToast("请先下载该栏目！");
				}
			}
		});
		// 返回键事件
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// A RemoteException is only printed, so the activity still finishes.
					mTransferService.clearQueueList(1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				finish();
			}
		});
		// 下载切换按钮
		this.btTotalProgress
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Starts at 0, so if the check throws, the download still starts; only
							// a result of 1 blocks it.
							int isRunning = 0;
							try {
								isRunning = ActivityUtil
										.checkIsRuning(mContext);
							} catch (Exception e) {

							}
							if (isRunning != 1) {
								// 开始下载
								startDownLoad();
							}
						} else {
							try {
								// openDownLoadButton(false) also lands here when the toggle was
								// on. Every path that ends a run therefore clears the service
								// queue as well.
								mTransferService.clearQueueList(1);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 数据初始化
	 */
	private void initializeData() {
		mTransferService = AppApplication.getInstance().getTransferService();
		mAdapter = new MyOfflineAdapter(mContext);
		mListView.setAdapter(mAdapter);
		resolver = this.getContentResolver();
		uri = Uri
				.parse("content://com.lorsanex.cloudread.provider/_queue_info");
		mObserver = new PersonObserver(new Handler());
		// Passing true for descendants means that changes to single-row URIs under the table also
		// trigger the observer.
		resolver.registerContentObserver(uri, true, mObserver);
		// The default of true applies when the key is missing. The flag is set false once a
		// download table exists or a run starts.
		mFirst = SharedPreferencesUtil.readBoolean("offlineFirst", true);
		offlineIds = new StringBuilder();
		mDataList = new ArrayList<Queue>();
		// 从数据读出下载栏目表
		try {
			// The service must load the table before getQueueList returns it. If a RemoteException
			// occurs, queueList stays null and onResume falls back to the section list.
			mTransferService.getQueueListFromDb();
			queueList = mTransferService.getQueueList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// The receiver is built only once. onResume registers it with this filter and onPause
		// unregisters it.
		if (mProgressReceiver == null) {
			mProgressReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action
							.equals("com.lorsanex.cloudread.action.download.progress")) {
						// If the id or transfer extra is missing, 0 is used.
						int id = intent.getIntExtra("id", 0);
						Long transfer = intent.getLongExtra("transfer", 0l);
						// 更新adapter
						mAdapter.changeProgress(id, transfer);
						/**
						 * 采用handler机制防止频繁调用UI线程修改UI进度发生异常；
						 */
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_PROGRESS;
						// handleMessage is called directly, so the throttled notify runs at once
						// inside onReceive instead of being queued.
						mHandler.handleMessage(msg);
					} else if (action
							.equals("com.lorsanex.cloudread.action.download.complete")) {
						// Each completion adds one and updates the text, for example 3 of 5 shows
						// "3/5". Failures further down change only the counter, not the text.
						succeedCount++;
						tvProgress.setText(succeedCount + "/" + fileCount);
						if (succeedCount + faildCount == fileCount) {
							openDownLoadButton(false);
						}
					} else if (action
							.equals("com.lorsanex.cloudread.action.download.fail")) {
						faildCount++;
						if (succeedCount + faildCount == fileCount) {
							openDownLoadButton(false);
						}
					}
				}
			};
			mProgressFilter = ActivityUtil.getDownloadProgressIntentFilter();
		}
	}

	/**
	 * 监听器
	 */
	public class PersonObserver extends ContentObserver {
		public PersonObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// The same direct call path as the receiver, but it reloads the data before the
			// throttled notify.
			Message msg = mHandler.obtainMessage();
			msg.what = DOWNLOAD_COMPLETE;
			mHandler.handleMessage(msg);
		}
	}

	/**
	 * HAMDLER机制更新ListView
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// There is no break here on purpose: after reloading, the UPDATE_PROGRESS branch also
			// applies its throttled notify.
			case DOWNLOAD_COMPLETE:
				refeshData();
				// 继续执行进度刷新
			case UPDATE_PROGRESS:
				if (System.currentTimeMillis() - lastUpdatedTime > UPDATE_GAP) {
					mAdapter.notifyDataSetChanged();
					lastUpdatedTime = System.currentTimeMillis();
				}
				break;
			}
		}
	};

	/**
	 * 更新ListView
	 */
	public synchronized void refeshData() {

		// If the service is null or the call fails, the previous queueList is sorted again.
		try {
			if (mTransferService != null)
				queueList = mTransferService.getQueueList();
		} catch (RemoteException e1) {
		}
		;
		if (null != queueList) {

			dbList.clear();
			dbList.addAll(queueList);

			// 确定栏目顺序与List一致
			Collections.sort(dbList, new Comparator<Queue>() {

				@Override
				public int compare(Queue object1, Queue object2) {
					// The start times are compared as numbers, so "9" orders before "10".
					return Integer.valueOf(object1.getStartTime()).compareTo(
							Integer.valueOf(object2.getStartTime()));
				}
			});
			// fileCount is reset to the stored queue size only when that size changes, and the
			// text is rewritten to match.
			if (fileCount != dbList.size()) {
				fileCount = dbList.size();
				tvProgress.setText(new StringBuilder().append(succeedCount)
						.append("/").append(fileCount).toString());
			}

			// The adapter is cleared and refilled from dbList so that adapter positions match
			// dbList for the click listener.
			if (null != mAdapter && mAdapter.getCount() > 0) {
				mAdapter.clear();
			}
			mAdapter.addAll(dbList);
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 注册监听器并刷新数据
	 */
	public void onResume() {
		super.onResume();
		this.registerReceiver(mProgressReceiver, mProgressFilter);
		// succeedCount is rebuilt from the rows with STATUS 4 and replaces whatever the broadcasts
		// counted.
		Cursor cursor = resolver.query(uri, null, "STATUS = ? ",
				new String[] { String.valueOf(4) }, null);
		succeedCount = cursor.getCount();
		cursor.close();
		// This check uses the fileCount left from the previous pass, because fileCount is only
		// updated below. On a first resume, 0 rows and a fileCount of 0 give 0 equals 0.
		if (succeedCount + faildCount == fileCount) {
			btTotalProgress.setChecked(false);
		}
		// A non-empty stored queue marks first use as over and saves that. Otherwise the section
		// candidates are shown with a count of "0/n".
		if (null != queueList && queueList.size() > 0) {
			fileCount = queueList.size();
			mFirst = false;
			SharedPreferencesUtil.saveBoolean("offlineFirst", mFirst);

			tvProgress.setText(new StringBuilder().append(succeedCount)
					.append("/").append(fileCount).toString());
			refeshData();
		} else {
			getListData();
			fillInitData();
		}
	};

	/**
	 * 注销监听器
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts are only handled while the screen
		// is in front.
		this.unregisterReceiver(mProgressReceiver);
	}

	/**
	 * 注销内容监听器
	 */
	@Override
	public void onDestroy() {
		// The observer registered in initializeData is removed before the activity is torn down.
		if (null != mObserver) {
			resolver.unregisterContentObserver(mObserver);
		}
		super.onDestroy();
	}

	/**
	 * 点击下载管理按钮后的相关判断
	 */
	private void startDownLoad() {
		// 判断本机内的SD卡是否可以操作
		try {
			// Called only for the NoSdException it may throw. The exception message is shown as
			// the start of the toast.
			FileUtils.getSdCardPath();
		} catch (NoSdException e) {
			showToast(e.getMessage() + "不能进行下载操作");
			openDownLoadButton(false);
			return;
		}
		// 判断网络是否可以操作
		if (!ActivityUtil.isNetworkConnected(mContext)) {
			showToast("网络未连接，不能进行下载操作");
			openDownLoadButton(false);
		} else {
			// 获得最新数据
			getListData();
			// 判断是否是2G/3G网络
			if (!ActivityUtil.isWifiEnabled(mContext)) {
				// Reached when wifi is off. The positive button sends the request and the negative
				// one switches the toggle back off. getListData above has already rebuilt
				// offlineIds, which RequestUpdateTask reads.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("您现在时2G/3G网络，是否继续下载！");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								RequestUpdateTask task = new RequestUpdateTask();
								task.execute();
							}

						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								openDownLoadButton(false);
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				// 发送请求更新栏目请求
				RequestUpdateTask task = new RequestUpdateTask();
				task.execute();
			}
		}
	}

	/**
	 * 填充adapter
	 */
	public synchronized void fillInitData() {
		// The adapter is refilled only for a non-empty list, but fileCount and the text are always
		// reset. An empty list therefore shows "0/0".
		if (null != mDataList && mDataList.size() > 0) {
			if (null != mAdapter && mAdapter.getCount() > 0) {
				mAdapter.clear();
			}
			mAdapter.addAll(mDataList);
			mAdapter.notifyDataSetChanged();
		}
		fileCount = mDataList.size();
		tvProgress.setText("0/" + fileCount);
	}

	/**
	 * 获取offlineIds字符串并将相应栏目加入LIST
	 */
	public synchronized void getListData() {
		// mDataList and offlineIds are both emptied and rebuilt together, so they always describe
		// the same sections.
		mDataList.clear();
		if (null != offlineIds && offlineIds.length() != 0) {
			offlineIds.replace(0, offlineIds.length(), "");
		}
		List<Section> list = new ArrayList<Section>();
		list = DBInfoHelper.getNewsSectionList(mContext);
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Section item = list.get(i);
				// Only sections with one of these five ids become candidates. Each id adds "id,"
				// to offlineIds, so ids 257 and 615 give "257,615,". Start time is set to the
				// section's index, which keeps refeshData's sort in section order.
				if(item.getId() == 265
						|| item.getId() == 262
						|| item.getId() == 257
						|| item.getId() == 528
						|| item.getId() == 615){
					Queue q = new Queue();
					q.setId(item.getId());
					q.setLoaclPath(item.getName());
					q.setStartTime(String.valueOf(i));
					offlineIds.append(item.getId()).append(",");
					mDataList.add(q);
				}
			}
		}
		// mFirst is read again and passed to the adapter, because DownLoadTask may have changed
		// the stored value.
		mFirst = SharedPreferencesUtil.readBoolean("offlineFirst", true);
		mAdapter.setIsFirst(mFirst);
	}

	/**
	 * 判断是新添加的栏目
	 */
	private boolean checkIfNew(Queue q) {
		// A column is new when no stored queue entry has its id. As a side effect, a new column
		// raises fileCount by one, so this must be called only once per candidate.
		for (Queue item : queueList) {
			if (item.getId() == q.getId()) {
				return false;
			}
		}
		fileCount++;
		return true;
	}

	/**
	 * 判断新添加的栏目是否被复制
	 */
	private boolean checkIfCopy(ArrayList<OfflineDetails> details, Queue queue) {
		int newsId = 0;
		Queue storedQueue = null;
		for (int i = 0; i < queueList.size(); i++) {
			storedQueue = queueList.get(i);
			// checkIfCopy is only called after checkIfNew returned false, so a match exists and
			// storedQueue is that entry.
			if (storedQueue.getId() == queue.getId()) {
				newsId = storedQueue.getNewsId();
				break;
			}
		}
		// A column counts as copied when the server detail for its channel carries a different
		// newsId, for example stored 10 and server 12. If the stored row had status 4,
		// succeedCount drops by one because it will be downloaded again.
		for (OfflineDetails item : details) {
			if (item.getChannelId() == queue.getId() && item.getNewsId() != newsId) {
				if (storedQueue.getStatus() == 4) {
					succeedCount--;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除下架栏目DEBOOK文件夹和队列表
	 */
	private void deleteDebook() {
		// After removing index i, both i and count go down by one, so the entry shifted into slot
		// i is checked next. Removing index 1 of 3 leaves i at 1 and count at 2 for the next pass.
		int count = queueList.size();
		// String.split drops trailing empty strings, so "257,615," splits into just "257" and
		// "615". The fixed-size list is only read with contains.
		String[] ids = offlineIds.toString().split(",");
		List<String> idList = new ArrayList<String>();
		idList = Arrays.asList(ids);
		Queue q = null;
		Uri deleteUri = Uri
				.parse("content://com.lorsanex.cloudread.provider/_queue_info");
		for (int i = 0; i < count; i++) {
			q = queueList.get(i);
			// A stored column whose id is not in the current offlineIds is dropped. This removes
			// its row, its zip and its folder, and lowers both counters.
			if (!idList.contains(String.valueOf(q.getId()))) {
				if (q.getStatus() == 4) {
					succeedCount--;
				}
				fileCount--;
				queueList.remove(i);
				try {
					// A failed row delete is ignored, and the files are still removed.
					resolver.delete(deleteUri, "ID = ? ",
							new String[] { String.valueOf(q.getId()) });
				} catch (Exception e) {
				}
				i--;
				count--;
				
				// Each column's download lives as a zip and an unpacked folder named by its id
				// under the offline directory.
				File file = new File(SysConstants.LOCALPATH + "offline/" + q.getId()
						+ ".zip");
				File fileFolder = new File(SysConstants.LOCALPATH + "offline/" + q.getId()
						+ "/");
				if (file.exists()) {
					file.delete();
				}
				if(fileFolder.exists()) {
					FileUtils.delFolder(SysConstants.LOCALPATH + "offline/" + q.getId()
							+ "/");
				}
			}
		}
	}

	/**
	 * 根据下载模式更新NEWSID
	 */
	private void updateNewsId(ArrayList<OfflineDetails> details) {
		// Each queued column takes the newsId of its matching server detail. A server value of -1
		// is stored as 0.
		for (int i = 0; i < mTempList.size(); i++) {
			for (OfflineDetails detail : details) {
				if (mTempList.get(i).getId() == detail.getChannelId()) {
					// -1 删除离线内容
					if (detail.getNewsId() == -1) {
						mTempList.get(i).setNewsId(0);
					} else {
						mTempList.get(i).setNewsId(detail.getNewsId());
					}
				}
			}
		}
	}

	/**
	 * 下载失败数量增加
	 */
	public void addFailCount() {
		// Applies the same end-of-run check as the fail broadcast.
		faildCount++;
		if (succeedCount + faildCount == fileCount) {
			openDownLoadButton(false);
		}
	}

	/**
	 * 切换下载按钮
	 */
	private void openDownLoadButton(Boolean open) {
		// setChecked fires the toggle listener only when the state actually changes. Turning it on
		// can start a download, and turning it off clears the service queue.
		if (open) {
			btTotalProgress.setChecked(true);
		} else {
			btTotalProgress.setChecked(false);
		}
	}

	/**
	 * 重写实体按键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// The hardware back key clears the queue the same way the on-screen back button
				// does. The key is then passed on to the default handling.
				mTransferService.clearQueueList(1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 下载内部类
	 */
	@SuppressWarnings("unused")
	private class DownLoadTask extends
			AsyncTask<OfflineUpdateMessage, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(OfflineUpdateMessage... params) {
			// Runs off the UI thread. mTempList and faildCount are reset for the new run, but
			// succeedCount keeps its value from onResume.
			mTempList.clear();
			faildCount = 0;
			ArrayList<OfflineDetails> list = params[0].getMsgList();
			// On a later run, columns dropped from the list are deleted and the rest are sorted
			// into new, changed and unchanged. On a first run, every candidate is queued with flag
			// 1 and status 0.
			if (!mFirst) {
				// 删除过期离线文件夹
				deleteDebook();
				// 确定需要更新的栏目
				for (Queue queue : mDataList) {
					// 增加栏目
					if (checkIfNew(queue)) {
						queue.setFlag(1);
						queue.setStatus(0);
						mTempList.add(queue);
					} else {
						// 新添加栏目被复制
						if (checkIfCopy(list, queue)) {
							queue.setStatus(5);
							mTempList.add(queue);
						} else {
							// 更新开始时间
							Uri updateIdUri = Uri
									.parse("content://com.lorsanex.cloudread.provider/_queue_info/#");
							// An unchanged column is not downloaded. Only its STARTTIME is
							// written, so the sorted list follows the current section order.
							ContentValues updateValues = new ContentValues();
							updateValues.put("STARTTIME",
									queue.getStartTime());
							resolver.update(updateIdUri, updateValues,
									"ID = ? ", new String[] { String
											.valueOf(queue.getId()) });
						}
					}
				}
			} else {
				for (Queue q : mDataList) {
					q.setFlag(1);
					q.setStatus(0);
					mTempList.add(q);
				}
			}
			// mFirst is cleared and saved only when at least one column is queued. The newsIds are
			// then set from the server reply.
			if (mTempList.size() > 0) {
				if (mFirst) {
					mFirst = false;
					SharedPreferencesUtil.saveBoolean("offlineFirst", false);
					mAdapter.setIsFirst(mFirst);
				}
				// 更新NEWSID
				updateNewsId(list);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void msg) {
			// Runs on the UI thread and passes each queued column to the service. A
			// RemoteException on one item does not stop the others. If nothing is queued, the
			// toggle goes off with a toast.
			tvProgress.setText(succeedCount + "/" + fileCount);

			int count = mTempList.size();
			if (count > 0) {
				for (Queue q : mTempList) {
					try {
						mTransferService.download(q);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				openDownLoadButton(false);
				showToast("没有栏目可以更新！");
			}
		}

	}

	/**
	 * 获取ListView更新内容内部类
	 */
	@SuppressWarnings("unused")
	private class RequestUpdateTask extends
			AsyncTask<Void, Integer, OfflineUpdateMessage> {

		@Override
		protected void onPreExecute() {
			// The progress dialog shown here is dismissed in onPostExecute, whatever the result.
			super.onPreExecute();
			// 显示加载框
			showProgress();
		}

		@Override
		protected OfflineUpdateMessage doInBackground(Void... params) {
			OfflineUpdateMessage message = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url = "http://api.example/cloudapi/offline/v_newsid.htm";
			// offlineIds must hold at least one id. With an empty builder no request is made and
			// null is returned.
			if (offlineIds.length() == 0) {
				return null;
			}
			// Drops the trailing comma, so "257,615," is sent as "257,615" in channelIds.
			String ids = offlineIds.toString().substring(0,
					offlineIds.toString().length() - 1);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("channelIds", ids));
			try {
				// Any exception from the request gives null, which onPostExecute reports as a
				// connection timeout.
				message = (OfflineUpdateMessage) qm.doHttpRequest(url, pairs,
						new OfflineUpdateMessageParser(), 2);
				return message;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(OfflineUpdateMessage msg) {
			if (null != msg) {
				// Only code "0" moves on to DownLoadTask. Any other code switches the toggle off
				// and shows the server's message.
				if (msg.getCode().equals("0")) {
					DownLoadTask task = new DownLoadTask();
					task.execute(msg);
				} else {
					openDownLoadButton(false);
					showToast(msg.getMessage());
				}
			} else {
				openDownLoadButton(false);
				showToast("连接超时请稍后");
			}
			dismissProgress();
		}

	}

}
