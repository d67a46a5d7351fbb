/*
 * Binds the same transfer queue items into rows with a real check box, for picking several entries
 * at once. getView fills the text, bar and button visibility from each item and sets the check box
 * from the item's check flag. It writes the user's toggles back into that flag, and getCheckList
 * later gathers the ids whose flag is set. No row button gets a click handler here, so taps only
 * change the selection.
 */
package com.lorsanex.cloudread.vdisk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.BaseObservableListAdapter;
import com.lorsanex.cloudread.module.offline.service.Queue;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class QueueEditAdapter extends BaseObservableListAdapter<Queue> {

	private final static String TAG = "QueueEditAdapter";

	private static final boolean DEBUG = false;

	private final LayoutInflater mInflater;

	private final Context mContext;

	/**
	 * Each getCheckList call clears and refills this same instance, so a list kept from an earlier
	 * call changes too.
	 */
	List<Integer> checkedList = new ArrayList<Integer>();

	public QueueEditAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Refills the shared list with the ids of checked items in list order, so it reflects every
	 * check box toggle written into the items.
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

		CheckBox cbSelect;

	}

	/**
	 * Changes only the stored size of matching items; the row shows it after its next bind.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.download_edit_item, null);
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
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.select_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The old listener must be removed first: otherwise setChecked below would fire the
		// listener left by an earlier bind and write this row's state into the item at that
		// earlier position.
		holder.cbSelect.setOnCheckedChangeListener(null);
		info = list.get(position);

		if (info != null) {
			// For example, 300 of 1200 bytes gives 25; a zero length yields Infinity or NaN, which
			// the cast and cap turn into 99 or 0.
			int progressint = (int) ((float) info.getTransferSize()
					/ info.getFileLength() * 100);
			if (progressint >= 100) {
				progressint = 99;
			}
			String fileName = info.getLoaclPath().substring(
					info.getLoaclPath().lastIndexOf("/") + 1);
			holder.tvFilename.setText(fileName);
			holder.progress.setProgress(progressint);
			int iconRes = ActivityUtil.loadFileType(info.getFileType());
			holder.ivFileicon.setImageResource(iconRes);
			if (info.getStatus() == 4) {
				holder.tvPercent.setText(info.getEndTime() + "   "
						+ StringUtil.formatSize(info.getFileLength()));
				holder.progress.setVisibility(View.GONE);
			} else if (info.getStatus() == 0) {
				holder.tvPercent.setText("等待中...");
				holder.progress.setVisibility(View.VISIBLE);
			} else if (info.getStatus() == 5) {
				holder.progress.setVisibility(View.VISIBLE);
				// Here flag 0 rows keep the bar visible at zero instead of hiding it, while other
				// flags show the computed percentage.
				if (info.getFlag() == 0) {
					holder.tvPercent.setText("上传失败");
					holder.progress.setProgress(0);
				} else {
					holder.tvPercent.setText("下载失败");
					holder.progress.setProgress(progressint);
				}

			} else if (info.getStatus() == 3) {
				holder.progress.setVisibility(View.VISIBLE);
				if (info.getFlag() == 0) {
					holder.tvPercent.setText("取消上传");
					holder.progress.setProgress(0);
				} else {
					holder.tvPercent.setText("取消下载");
					holder.progress.setProgress(progressint);
				}
			} else {
				holder.tvPercent.setText(progressint + "%");
				holder.progress.setVisibility(View.VISIBLE);
			}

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
			// Set while no listener is attached, so showing the stored flag never changes it.
			holder.cbSelect.setChecked(info.getIsCheck());
		}

		// The captured position points at the item bound now, and each toggle stores the new state
		// in that item for getCheckList to read later.
		holder.cbSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							list.get(position).setIsCheck(true);
						} else {
							list.get(position).setIsCheck(false);
						}
					}
				});

		return convertView;
	}

}
