/*
 * Shows the app's transfer queue as a download list or an upload list, plus an edit mode for
 * choosing and deleting entries. fillInitData pulls every queue entry from the transfer service,
 * keeps those whose flag is 1 in download mode and 0 otherwise, sorts them newest first and
 * refills the list adapter; mode switches, onResume, the tab buttons and the content observer all
 * reload through it. A broadcast receiver pushes per-item progress into the adapter, and both the
 * receiver and the observer redraw through mHandler, which allows at most one redraw per 800 ms.
 * The receiver is registered only between onResume and onPause, the observer between onCreate and
 * onDestroy.
 */
package com.lorsanex.cloudread.vdisk;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.module.offline.service.ITransferService;
import com.lorsanex.cloudread.module.offline.service.Queue;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.FileUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.vdisk.adapter.QueueAdapter;
import com.lorsanex.cloudread.vdisk.adapter.QueueEditAdapter;
import com.lorsanex.cloudread.vdisk.view.DataCallback;
import com.lorsanex.cloudread.vdisk.view.VdiskAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransferActivity extends ParentActivity implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private static final String TAG = "DownLoadActivity";
	/**
	 * DOWNLOAD_COMPLETE reloads from the service and then redraws; UPDATE_PROGRESS only redraws.
	 */
	private static final int DOWNLOAD_COMPLETE = 1026;
	private static final int UPDATE_PROGRESS = 1025;
	public static int height;
	public static int width;
	private List<Queue> mDataList = null;
	private QueueAdapter mAdapter;
	private QueueEditAdapter mEditAdapter;
	private ListView mListView;
	private ListView mEditListView;

	private List<Queue> downQueue = null;
	private Context mContext;
	private Queue mMulitSelectInfo;
	private ITransferService mTransferService;
	private int position;
	private ContentResolver resolver;
	private Uri uri;
	private PersonObserver mObserver;

	/**
	 * UPLOAD and DOWNLOAD pick which flag value fillInitData keeps, while EDIT swaps in the
	 * checkbox list.
	 */
	public enum MODE {
		UPLOAD, DOWNLOAD, EDIT
	}

	/**
	 * Stays UPLOAD until a tab's checked listener changes it.
	 */
	private MODE mMode = MODE.UPLOAD;

	/**
	 * Swaps the visible list and the tab group for the new mode and rebuilds that mode's rows;
	 * EDIT builds from the current downQueue, so it shows the rows of whichever list was loaded
	 * last.
	 */
	public void changeMode(MODE mode) {
		mMode = mode;
		switch (mode) {
		case UPLOAD:
		case DOWNLOAD:
			mEditListView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			baseView.rbGroup.setVisibility(View.VISIBLE);
			baseView.changTransferBGNormal();
			this.fillInitData();
			break;
		case EDIT:
			mEditListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			baseView.rbGroup.setVisibility(View.GONE);
			baseView.changBGSelect();
			this.fillEditData();
			break;
		}

	}

	public class PersonObserver extends ContentObserver {

		public PersonObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// handleMessage is called directly rather than sent, so the reload runs at once on the
			// thread that delivers the change, the one whose Handler was passed in onCreate.
			Message msg = mHandler.obtainMessage();
			msg.what = DOWNLOAD_COMPLETE;
			mHandler.handleMessage(msg);
		}

	}

	/**
	 * Starting at 0 means the first redraw always passes the gap check.
	 */
	long lastUpdatedTime = 0;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				fillInitData();
				// falls through to refresh the list
			case UPDATE_PROGRESS:
				// Example: last redraw at 1000 ms and a message at 1500 gives 500, not above 800,
				// so it is skipped; a message at 1900 gives 900, so the list redraws and 1900 is
				// recorded.
				if ((System.currentTimeMillis() - lastUpdatedTime) > UPDATE_GAP) {
					mAdapter.notifyDataSetChanged();
					lastUpdatedTime = System.currentTimeMillis();
				}
				break;
			}

		}

	};
	private BroadcastReceiver mProgressReceiver;
	private IntentFilter mProgressFilter;
	private static final int UPDATE_GAP = 800;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setUpViews();
		setUpListenr();
		AppApplication app = (AppApplication) getApplicationContext();
		mTransferService = app.getTransferService();

		mAdapter = new QueueAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		resolver = TransferActivity.this.getContentResolver();
		uri = Uri
				.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info");
		mObserver = new PersonObserver(new Handler());
		resolver.registerContentObserver(uri, true, mObserver);
		baseView.rbLeft.setChecked(true);
		// The receiver and filter are built once; onResume registers them and onPause unregisters
		// them, so progress arrives only while the activity is in the foreground.
		if (mProgressReceiver == null) {
			mProgressReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Progress carries id and transfer; complete and fail carry fileid and name, and
					// no transfer, so they keep the row's size and only redraw it.
					int id = intent.getIntExtra("id", intent.getIntExtra("fileid", 0));
					// The id falls back to "fileid" and then to 0 when neither extra is present.
					if (intent.hasExtra("transfer")) {
						mAdapter.changeProgress(id, intent.getLongExtra("transfer", 0L));
					}
					Message msg = mHandler.obtainMessage();
					msg.what = UPDATE_PROGRESS;
					mHandler.handleMessage(msg);
				}
			};
			mProgressFilter = ActivityUtil.getDownloadProgressIntentFilter();
		}
	}

	/**
	 * 设置所有监听器
	 */
	private void setUpListenr() {
		// Builds a fresh row view for each position, without a convertView, sets its checkbox to
		// the new state, then asks the edit list to redraw.
		this.baseView.selectAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							for (int i = 0; i < mEditAdapter.getCount(); i++) {
								View view = mEditAdapter.getView(i, null, null);
								CheckBox select_checkbox = (CheckBox) view
										.findViewById(R.id.select_checkbox);
								select_checkbox.setChecked(true);
							}
						} else {
							for (int i = 0; i < mEditAdapter.getCount(); i++) {
								View view = mEditAdapter.getView(i, null, null);
								CheckBox select_checkbox = (CheckBox) view
										.findViewById(R.id.select_checkbox);
								select_checkbox.setChecked(false);
							}
						}
						mEditAdapter.notifyDataSetChanged();

					}

				});

		this.baseView.btDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// getCheckList gives the ids of the checked rows; with none, a toast is shown and
				// nothing is deleted, and otherwise deletion runs only after the dialog reports
				// the confirm choice.
				final List<Integer> fileIdList = mEditAdapter.getCheckList();
				if (fileIdList
						.size() > 0) {
					final VdiskAlertDialog dg = new VdiskAlertDialog(
							mContext,
							mContext.getString(R.string.file_delete_tip),
							mContext.getString(R.string.file_delete_tip_content),
							new DataCallback() {

								@Override
								public void onChoice(Boolean isChange) {
									if (isChange) {// 确定
										deleteTransferInfo(fileIdList);
									}

								}
							});
					dg.show();
				} else {
					showToast("没有选中项，操作无法完成");
				}

			}

			
		});

	}

	/**
	 * 设置所有视图
	 */
	private void setUpViews() {

		// setView from the parent builds the shared title layout and wires its back button to
		// handleTitleEvent(v, 0), so it must run before any baseView field is used.
		setView(R.layout.layout_transfer);
		baseView.rbGroup.setVisibility(View.VISIBLE);
		baseView.rbLeft.setOnCheckedChangeListener(this);
		baseView.rbRight.setOnCheckedChangeListener(this);
		baseView.rbLeft.setText("下载列表");
		baseView.rbRight.setText("上传列表");
		mListView = (ListView) findViewById(R.id.transfer_list);
		mEditListView = (ListView) findViewById(R.id.file_list_edit);
		mListView.setDividerHeight(0);
		mEditListView.setDividerHeight(0);
		mEditListView.setSelected(true);
	}

	/**
	 * 重新加载数据
	 */
	public synchronized void fillInitData() {
		// If the service is absent or the remote call throws, mDataList keeps its previous
		// contents; when nothing was ever loaded the method returns and the list stays as it was.
		try {
			if (mTransferService != null)
				mDataList = mTransferService.getQDiskList();
		} catch (RemoteException e) {
		}
		if (mDataList != null) {
			downQueue = new ArrayList<Queue>();
			for (int i = 0; i < mDataList.size(); i++) {

				Queue q = mDataList.get(i);
				// The sort reruns after every item, so downQueue ends up ordered by start time,
				// latest first, in download mode and by end time, latest first, in the other
				// modes.
				if (mMode == MODE.DOWNLOAD) {
					if (q.getFlag() == 1)
						downQueue.add(q);
					// 下载按照开始时间倒序排序
					Collections.sort(downQueue, new Comparator<Queue>() {

						public int compare(Queue object1, Queue object2) {
							return object2.getStartTime().compareTo(
									object1.getStartTime());
						}

					});
				} else {
					if (q.getFlag() == 0) {
						downQueue.add(q);
					}
					// 上传按照完成时间倒序排序
					Collections.sort(downQueue, new Comparator<Queue>() {

						public int compare(Queue object1, Queue object2) {
							return object2.getEndTime().compareTo(
									object1.getEndTime());
						}

					});
				}

			}
			// Clearing before addAll replaces the adapter's rows instead of appending to them.
			if (mAdapter != null && mAdapter.getCount() > 0) {
				mAdapter.clear();
			}
			mAdapter.addAll(downQueue);
			mAdapter.notifyDataSetChanged();

		} else {
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mMode == MODE.EDIT) {
				// In edit mode back returns to a list mode chosen by the "tansfermode" preference,
				// download when it is true or unset; in the list modes it closes the screen.
				if (SharedPreferencesUtil.readBoolean("tansfermode", true)) {
					changeMode(MODE.DOWNLOAD);
				} else {
					changeMode(MODE.UPLOAD);
				}
			} else {
				this.finish();
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	private void fillEditData() {

		List<Queue> fileList = new ArrayList<Queue>();
		if (downQueue != null) {
			for (Queue q : downQueue) {
				// mMulitSelectInfo must already be set by changeToSelect, since its id is read for
				// every row; only rows with that id start checked and all others are cleared.
				if (q.getId() == mMulitSelectInfo.getId()) {
					q.setIsCheck(true);
				} else {
					q.setIsCheck(false);
				}
				fileList.add(q);
			}
		}
		if (mEditAdapter != null && mEditAdapter.getCount() > 0) {
			mEditAdapter.clear();
		}
		// A new edit adapter is made on each entry into edit mode, and the list then scrolls to
		// the position stored by changeToSelect.
		mEditAdapter = new QueueEditAdapter(mContext);

		mEditAdapter.addAll(fileList);
		mEditListView.setAdapter(mEditAdapter);
		mEditListView.requestFocusFromTouch();
		mEditListView.setSelection(position);

	}

	private void deleteTransferInfo(List<Integer> fileIdList) {

		// Each id is removed by its own remote call; a failure is printed and the remaining ids
		// are still processed, then a list mode is restored, which reloads from the service.
		for (Integer id : fileIdList) {
			try {
				mTransferService.deleteQDiskList(id);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (SharedPreferencesUtil.readBoolean("tansfermode", true)) {
			changeMode(MODE.DOWNLOAD);
		} else {
			changeMode(MODE.UPLOAD);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		fillInitData();
		// Paired with the unregister call in onPause so registrations never stack.
		this.registerReceiver(mProgressReceiver, mProgressFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(mProgressReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the observer registered in onCreate.
		resolver.unregisterContentObserver(mObserver);
		super.onDestroy();
	}

	@Override
	protected void handleTitleEvent(View v, int leftOrRight) {
		// Only the left (back) button is handled, with the same rules as the back key.
		if (leftOrRight == 0) {
			if (mMode == MODE.EDIT) {
				if (SharedPreferencesUtil.readBoolean(
						"tansfermode", true)) {
					changeMode(MODE.DOWNLOAD);
				} else {
					changeMode(MODE.UPLOAD);
				}
			} else {
				this.finish();
			}
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Queue queue = null;
		if (mMode == MODE.DOWNLOAD) {
			// position indexes downQueue, which matches the adapter order because fillInitData
			// fills the adapter from downQueue. Clicks in EDIT mode do nothing.
			queue = downQueue.get(position);
			// Text files open in ViewFileActivity when the local file exists; other types go to
			// FileUtil.openFile, where a false result and an exception give different toasts.
			if (FileUtil.checkIsTextFile(queue.getFileType())) {
				if (FileUtil.checkIsExist(queue.getLoaclPath())) {
					Bundle bundle = new Bundle();
					bundle.putString("fileName", queue.getLoaclPath());
					bundle.putString("type", queue.getFileType());
					// Download rows pass the file type and the raw id, while upload rows pass
					// from=1 and no type, which makes ViewFileActivity drop the id's last three
					// digits.
					bundle.putInt("fileid", queue.getId());
					Intent intent = new Intent(TransferActivity.this,
							ViewFileActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					showToast("文件不存在！");
				}

			} else {
				try {
					if (!FileUtil.openFile(mContext, queue.getLoaclPath(),
							queue.getFileType())) {
						showToast("文件不存在");
					}
				} catch (Exception e) {
					showToast("文件打开失败");
				}
			}
		}

		if (mMode == MODE.UPLOAD) {
			queue = downQueue.get(position);
			if (FileUtil.checkIsTextFile(queue.getFileType())) {
				if (FileUtil.checkIsExist(queue.getLoaclPath())) {
					Bundle bundle = new Bundle();
					bundle.putString("fileName", queue.getLoaclPath());
					bundle.putInt("fileid", queue.getId());
					bundle.putInt("from", 1);
					Intent intent = new Intent(TransferActivity.this,
							ViewFileActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					showToast("文件不存在！");
				}

			} else {
				try {
					if (!FileUtil.openFile(mContext, queue.getLoaclPath(),
							queue.getFileType())) {
						showToast("文件不存在");
					}
				} catch (Exception e) {
					showToast("文件打开失败");
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button being checked reloads; the unchecked call is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.btupload:
				mMode = MODE.UPLOAD;
				fillInitData();
				break;
			case R.id.btdownload:
				mMode = MODE.DOWNLOAD;
				fillInitData();
				break;
			}
		}

	}

	public void selectDiskFileInfor(int position, Queue selectInfor) {
	}

	/**
	 * Stores the row and list position that the next fillEditData pre-checks and scrolls to.
	 */
	public void changeToSelect(Queue selectInfo, int position) {
		this.mMulitSelectInfo = selectInfo;
		this.position = position;
	}
}
