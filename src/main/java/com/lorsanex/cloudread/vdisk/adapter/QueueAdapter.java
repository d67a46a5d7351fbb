/*
 * Binds transfer queue items from the inherited list to list rows and sends row button taps to the
 * transfer service taken from the application object. getView fills each row from its Queue item
 * and picks the status text. It shows one of the cancel, retry or delete buttons and stores the
 * item in each button's tag. The shared onClick reads that tag back to call the service. Tapping
 * the selection control switches the hosting activity into edit mode, so the context passed in
 * must be a TransferActivity.
 */
package com.lorsanex.cloudread.vdisk.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.BaseObservableListAdapter;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.module.offline.service.ITransferService;
import com.lorsanex.cloudread.module.offline.service.Queue;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.vdisk.ParentActivity;
import com.lorsanex.cloudread.vdisk.TransferActivity;
import com.lorsanex.cloudread.vdisk.view.DataCallback;
import com.lorsanex.cloudread.vdisk.view.VdiskAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QueueAdapter extends BaseObservableListAdapter<Queue> implements
		View.OnClickListener {

	private final static String TAG = "QueueAdapter";

	private static final boolean DEBUG = false;

	private final LayoutInflater mInflater;

	private final Context mContext;

	/**
	 * Each getCheckList call clears and refills this same instance, so a list a caller kept from
	 * an earlier call changes too.
	 */
	List<Integer> checkedList = new ArrayList<Integer>();

	private ITransferService mTransferService;

	public QueueAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		AppApplication application = (AppApplication) mContext
				.getApplicationContext();
		// Fetched once here, and every cancel, retry and delete call goes through this reference,
		// so the application must already hold the service when the adapter is built.
		mTransferService = application.getTransferService();
	}

	/**
	 * Collects the ids of items whose check flag is set, in list order; an empty list gives an
	 * empty result, and duplicate ids are kept as they appear.
	 */
	public List<Integer> getCheckList() {
		if (checkedList.size() > 0) {
			checkedList.clear();
		}
		for (Queue info : list) {
			if (info.getIsCheck()) {
				checkedList.add(info.getId());
			}
		}
		return checkedList;
	}

	class ViewHolder {
		ImageView ivFileicon;

		TextView tvFilename;

		TextView tvPercent;

		ProgressBar progress;

		ImageView ivDeleteicon;

		ImageView ivCancel;

		ImageView ivTry;

		ImageView cbSelect;

	}

	/**
	 * Updates the transferred size of every item with the given id but redraws nothing; the new
	 * percentage shows only once getView binds that row again.
	 */
	public void changeProgress(int id, long size) {
		for (Queue queue : list) {
			if (queue.getId() == id) {
				queue.setTransferSize(size);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Queue info = null;
		ViewHolder holder;
		// A fresh view is inflated and its children cached in a holder; a recycled view brings its
		// holder in its tag, so each branch below must reset every widget an earlier item may have
		// changed.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.download_item, null);
			holder.ivFileicon = (ImageView) convertView
					.findViewById(R.id.fileicon);
			holder.tvFilename = (TextView) convertView
					.findViewById(R.id.filename);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.downloadProgress);
			holder.tvPercent = (TextView) convertView
					.findViewById(R.id.percent);
			holder.ivDeleteicon = (ImageView) convertView
					.findViewById(R.id.transfer_file_delete);
			holder.ivCancel = (ImageView) convertView
					.findViewById(R.id.transfer_file_cancel);
			holder.ivTry = (ImageView) convertView
					.findViewById(R.id.transfer_file_retry);
			holder.cbSelect = (ImageView) convertView
					.findViewById(R.id.select_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		info = list.get(position);

		if (info != null) {
			// Float division gives the percentage: 512 of 2048 bytes gives 25. With a zero length
			// the quotient is Infinity or NaN, which cast to Integer.MAX_VALUE or 0, and the cap
			// below turns the first into 99.
			int progressint = (int) ((float) info.getTransferSize()
					/ info.getFileLength() * 100);
			// Capped so a ratio of 1 or more still shows as 99%.
			if (progressint >= 100) {
				progressint = 99;
			}
			// Keeps the text after the last slash; a path with no slash gives lastIndexOf -1, so
			// the whole path is shown.
			String fileName = info.getLoaclPath().substring(
					info.getLoaclPath().lastIndexOf("/") + 1);
			holder.tvFilename.setText(fileName);
			holder.progress.setProgress(progressint);
			int iconRes = ActivityUtil.loadFileType(info.getFileType());
			holder.ivFileicon.setImageResource(iconRes);
			// Status picks the label: 4 shows the end time and formatted size with no bar, 0 shows
			// a waiting label, 5 and 3 show a failed or cancelled label whose wording and bar
			// depend on the flag, and any other status shows the percentage.
			if (info.getStatus() == 4) {
				holder.tvPercent.setText(info.getEndTime() + "   "
						+ StringUtil.formatSize(info.getFileLength()));
				holder.progress.setVisibility(View.GONE);
			} else if (info.getStatus() == 0) {
				holder.tvPercent.setText("等待中...");
				holder.progress.setVisibility(View.VISIBLE);
			} else if (info.getStatus() == 5) {
				holder.progress.setVisibility(View.VISIBLE);
				if (info.getFlag() == 0) {
					holder.tvPercent.setText("上传失败");
					holder.progress.setVisibility(View.GONE);
				} else {
					holder.tvPercent.setText("下载失败");
					holder.progress.setProgress(progressint);
				}

			} else if (info.getStatus() == 3) {
				holder.progress.setVisibility(View.VISIBLE);
				if (info.getFlag() == 0) {
					holder.tvPercent.setText("取消上传");
					holder.progress.setVisibility(View.GONE);
				} else {
					holder.tvPercent.setText("取消下载");
					holder.progress.setProgress(progressint);
				}
			} else {
				holder.tvPercent.setText(progressint + "%");
				holder.progress.setVisibility(View.VISIBLE);
			}

			// Exactly one action button stays visible: cancel for status 1, retry for 5 and 3,
			// delete for all others.
			if (info.getStatus() == 1) {
				holder.ivCancel.setVisibility(View.VISIBLE);
				holder.ivTry.setVisibility(View.GONE);
				holder.ivDeleteicon.setVisibility(View.GONE);
			} else {
				if (info.getStatus() == 5 || info.getStatus() == 3) {
					holder.ivCancel.setVisibility(View.GONE);
					holder.ivTry.setVisibility(View.VISIBLE);
					holder.ivDeleteicon.setVisibility(View.GONE);
				} else {
					holder.ivCancel.setVisibility(View.GONE);
					holder.ivTry.setVisibility(View.GONE);
					holder.ivDeleteicon.setVisibility(View.VISIBLE);
				}
			}

			// Tags are rewritten on every bind so a recycled button acts on the item now shown,
			// not on the one it showed before.
			holder.ivDeleteicon.setTag(info);
			holder.ivTry.setTag(info);
			holder.ivCancel.setTag(info);
			holder.ivDeleteicon.setOnClickListener(this);
			holder.ivCancel.setOnClickListener(this);
			holder.ivTry.setOnClickListener(this);
		}

		// The position is captured at bind time, so the click reads whatever item sits at that
		// index when tapped; the saved mode is true only for flag 1.
		holder.cbSelect.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Queue selectInfo = list.get(position);
				//task 模式change到edit模式
				if (selectInfo.getFlag() == 1) {//下载
					SharedPreferencesUtil
							.saveActive("tansfermode", true);
				} else {//上传
					SharedPreferencesUtil
							.saveActive("tansfermode", false);
				}
				((TransferActivity) mContext).changeToSelect(selectInfo,
						position);
				((TransferActivity) mContext).changeMode(TransferActivity.MODE.EDIT);
			}
		});

		return convertView;
	}

	/**
	 * One handler serves the three row buttons. The ids are tested in turn, but a view has one id,
	 * so only one branch runs. A RemoteException from the service is printed and dropped with no
	 * message to the user.
	 */
	public void onClick(final View v) {
		if (v.getId() == R.id.transfer_file_cancel) {
			Queue info = (Queue) v.getTag();
			if (info == null) {
				return;
			}
			try {
				mTransferService.cancelQDisk(info.getId());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (v.getId() == R.id.transfer_file_retry) {
			// The network check comes before the tag is read, so a retry without a connection
			// stops at the toast.
			boolean netWork = ActivityUtil.isNetworkConnected(mContext);
			if (netWork == false) {
				((ParentActivity) mContext).showToast("网络未连接，不能进行操作");
				return;
			}
			Queue info = (Queue) v.getTag();
			if (info == null) {
				return;
			}
			String localpath = info.getLoaclPath();
			File file = new File(localpath);
			// Retry is sent only while the local file still exists; otherwise the activity shows a
			// toast and the service is not called.
			if (file.exists()) {

				try {
					mTransferService.retryQDisk(info.getId());
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			} else {
				((TransferActivity) mContext).showToast("文件已经不存在");
			}
		}

		if (v.getId() == R.id.transfer_file_delete) {

			final Queue deleteInfo = (Queue) v.getTag();
			// Deletion waits for the dialog; only a true choice reaches the service, and any other
			// choice leaves the item in place.
			VdiskAlertDialog dg = new VdiskAlertDialog(mContext, mContext
					.getString(R.string.file_delete_tip), mContext
					.getString(R.string.file_delete_tip_content),
					new DataCallback() {

						@Override
						public void onChoice(Boolean result) {
							if (result) {
								// The tag is read when the dialog opens, not when the user
								// confirms.
								if (deleteInfo == null) {
									return;
								}
								try {
									mTransferService.deleteQDiskList(deleteInfo
											.getId());
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					});
			dg.show();
		}

	}

}
