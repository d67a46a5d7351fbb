/*
 * Shows each offline download Queue as a row with a name, a percent and a status label, and turns
 * taps into service calls or navigation. getView picks the row's look from the queue's status
 * code: 4 shows 100% and a view label, 3 a cancelled label, 2 a failed label, and any other code a
 * live percent with a cancel button. changeProgress and setIsFirst only change state that getView
 * reads, so the list must redraw before either shows. The context must be a MyOfflineActivity,
 * because both click handlers cast it to reach showToast and addFailCount.
 */
package com.lorsanex.cloudread.module.offline;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.BaseListAdapter;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.module.offline.service.ITransferService;
import com.lorsanex.cloudread.module.offline.service.Queue;

/**
 * @description 离线市刊下载队列适配器
 */
public class MyOfflineAdapter extends BaseListAdapter<Queue> {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private ITransferService mTransferService;
	/**
	 * When true, in-progress rows hide their cancel button; rows with status 2, 3 or 4 are not
	 * affected by it.
	 */
	private Boolean mFirst = false;

	public MyOfflineAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mTransferService = AppApplication.getInstance().getTransferService();
	}

	/**
	 * Updates every queue with a matching id but does not notify the list, so the new percent
	 * appears only after the next redraw.
	 */
	public void changeProgress(int id, long transferSize) {
		for (Queue queue : list) {
			if (queue.getId() == id) {
				queue.setTransferSize(transferSize);
			}
		}

	}

	public void setIsFirst(Boolean isFirst) {
		mFirst = isFirst;
	}

	class ViewHolder {
		TextView name;// 书刊名称
		TextView tvprogress;// 书刊下载的百分比
		ImageView btCancel;// 离线市刊的取消按钮
		TextView status;// 下载的状态
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.offline_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvprogress = (TextView) convertView
					.findViewById(R.id.offline_progress);
			holder.btCancel = (ImageView) convertView
					.findViewById(R.id.bt_offline_cancel);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Queue queue = list.get(position);
		if (queue != null) {
			// Float division keeps the fraction: 512 of 2048 bytes gives 25.0, shown as 25%. A
			// zero file length yields NaN or Infinity, which the int cast and the clamp below turn
			// into 0 or 99.
			float percent = (float) queue.getTransferSize() / queue.getFileLength()
					* 100;
			int progress = (int) percent;
			// Capped at 99 so that only status 4 rows ever show 100%.
			if (progress >= 100) {
				progress = 99;
			}
			String name = queue.getLoaclPath();
			holder.name.setText(name);
			if (queue.getStatus() == 4) {
				holder.tvprogress.setText("100% ");
				holder.btCancel.setVisibility(View.GONE);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("查看");
			} else if (queue.getStatus() == 3) {
				holder.tvprogress.setText(" ");
				holder.btCancel.setVisibility(View.GONE);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("已取消");
			} else if (queue.getStatus() == 2) {
				holder.tvprogress.setText(" ");
				holder.btCancel.setVisibility(View.GONE);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("下载失败");
			} else {
				if (mFirst) {
					holder.btCancel.setVisibility(View.GONE);
				} else {
					holder.btCancel.setVisibility(View.VISIBLE);
				}
				holder.tvprogress.setText(progress + "%");
				holder.status.setVisibility(View.GONE);
			}
		}
		holder.btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only statuses 0 and 1 can be cancelled; the status is read at tap time, so a
				// change made after the row was bound is seen here.
				if (queue.getStatus() != 0 && queue.getStatus() != 1) {
					((MyOfflineActivity) mContext)
							.showToast("请先下载该栏目！");
				} else {
					try {
						((MyOfflineActivity)mContext).addFailCount();
						mTransferService.cancelQueue(queue.getId());

					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			}

		});
		holder.status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (queue.getStatus() == 4) {

					int id = queue.getId();
					String name = queue.getLoaclPath();
					Intent intent = new Intent();
					intent.setClass(mContext, OfflineNewsListActivity.class);
					// Sent as a string because OfflineNewsListActivity reads it back with
					// getString and builds its zip and folder paths from it.
					intent.putExtra("bannerId", String.valueOf(id));
					intent.putExtra("bannerName", name);
					mContext.startActivity(intent);

				} else {
					((MyOfflineActivity) mContext)
							.showToast("请先下载该栏目！");
				}

			}
		});
		return convertView;
	}

}
