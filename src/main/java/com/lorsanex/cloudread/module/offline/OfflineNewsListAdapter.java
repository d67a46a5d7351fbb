/*
 * Lists the NewsInfo items of one offline banner with title and time, and marks tapped rows with a
 * pressed overlay. mIsPressed holds one flag per row and mPressedId the last tapped position;
 * initPressedId rebuilds the flags after the list changes, and both getView and the row click read
 * them. A tap marks the row and opens OfflineNewsContentActivity for that item's HTML file. The
 * context must be an OfflineNewsListActivity, which supplies the banner id for the path.
 */
package com.lorsanex.cloudread.module.offline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.BaseObservableListAdapter;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.module.news.OfflineNewsContentActivity;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;

/**
 * @description 下载书刊列表栏目的adapter
 */
public class OfflineNewsListAdapter extends BaseObservableListAdapter<NewsInfo> {

	class ViewHolder {
		TextView bannerName;
		RelativeLayout tvPressedView;
		TextView formatTime;
	}

	private Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Stays -1 until a row is tapped, and is kept across initPressedId calls.
	 */
	private int mPressedId = -1;
	private boolean[] mIsPressed;

	public OfflineNewsListAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.offlinenews_list_item,
					null);
			holder.bannerName = (TextView) convertView
					.findViewById(R.id.tv_news_title);
			holder.formatTime = (TextView) convertView
					.findViewById(R.id.tv_format_time);
			holder.tvPressedView = (RelativeLayout) convertView
					.findViewById(R.id.pressed_top_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder viewHolder = holder;
		final NewsInfo info = list.get(position);
		if (info != null) {
			final String name = info.getTitle();
			final String time = info.getFullFormatTime();
			holder.bannerName.setText(name);
			holder.formatTime.setText(time);

			// Visibility is set only when the flags cover this position; otherwise a recycled view
			// keeps what it showed before.
			if ((mIsPressed != null) && (mIsPressed.length > 0)
					&& (position < mIsPressed.length)) {
				if (mIsPressed[position]) {
					holder.tvPressedView.setVisibility(View.VISIBLE);
				} else
					holder.tvPressedView.setVisibility(View.INVISIBLE);
			}
		}
		// The listener sits on the row view itself and reads mIsPressed.length, so initPressedId
		// must have run before any tap.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position < mIsPressed.length) {
					setPressedId(position);
					if ((viewHolder != null)
							&& (viewHolder.tvPressedView != null)) {
						viewHolder.tvPressedView.setVisibility(View.VISIBLE);
					}
					String bannerId = ((OfflineNewsListActivity) mContext)
							.getBannerId();
					StringBuilder sb = new StringBuilder();
					sb.append(SysConstants.LOCALPATH + "offline/" + bannerId
							+ "/" + info.getNewsId() + ".html");
					Intent intent = new Intent();
					intent.setClass(mContext, OfflineNewsContentActivity.class);
					intent.putExtra("newsInfo", info);
					intent.putExtra("from", "true");
					intent.putExtra("path", sb.toString());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Marks the row without clearing earlier marks, so each tapped row keeps its overlay until
	 * initPressedId resets the flags.
	 */
	private void setPressedId(int pressedId) {
		mPressedId = pressedId;
		mIsPressed[mPressedId] = true;
	}

	/**
	 * Sizes the flags to the current list, clears them, then re-marks the last tapped row: 3 items
	 * with mPressedId 1 give false, true, false.
	 */
	public void initPressedId() {
		int size = list.size();
		mIsPressed = new boolean[size];
		for (int i = 0; i < size; i++) {
			mIsPressed[i] = false;
		}
		if ((size != 0) && (mPressedId != -1))
			mIsPressed[mPressedId] = true;
	}
}
