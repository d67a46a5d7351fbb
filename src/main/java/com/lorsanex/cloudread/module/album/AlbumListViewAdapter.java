/*
 * Adapter for a list in which each row is one date group: the keys in mMapKeys select AlbumItem
 * lists from mAlbumArr, and each row shows a day/month label over a GridView backed by
 * AlbumGridViewAdapter. Keys ending in "---" become blank spacer rows, and an empty row shows a
 * load or no-data state driven by setLoadFinish. The grid adapter of row 0 is kept so that
 * notifyTodayAdapter can insert into it later.
 */
package com.lorsanex.cloudread.module.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.util.Date;
import java.util.List;
import java.util.Map;

class AlbumListViewAdapter extends BaseAdapter {
	private Map<String, List<AlbumItem>> mAlbumArr;
	private List<String> mMapKeys;
	private String mTodayStr;
	private String mYesterdayStr;
	private Context mContext;
	private boolean mIsConvert;
	private boolean mLoadFinish = false;
	/**
	 * 是否是当前用户. Also decides whether the grids allow owner actions and how rows are counted.
	 */
	private boolean mIsSelf; // 是否是当前用户

	private AdapterView.OnItemClickListener mItemListener;
	private View.OnClickListener mListener;

	private AlbumGridViewAdapter mGridViewAdapter;
	private List<AlbumItem> mTodayItems;

	private static final int EMPTY = 0;
	private static final int BAD = 1;

	AlbumListViewAdapter(Context context, Map<String, List<AlbumItem>> albumArr, List<String> mapKeys, boolean isSelf,
			AdapterView.OnItemClickListener itemClickListener, View.OnClickListener clickListener) {
		mContext = context;
		mAlbumArr = albumArr;
		mMapKeys = mapKeys;
		mIsSelf = isSelf;
		mItemListener = itemClickListener;
		mListener = clickListener;
		mTodayStr = SysConstants.sAlbumDateFormat.format(new Date(System.currentTimeMillis()));
		// Both labels are fixed when the adapter is built; yesterday is now minus 86,400,000 ms,
		// so the labels go stale if the adapter lives past midnight.
		mYesterdayStr = SysConstants.sAlbumDateFormat.format(new Date(System.currentTimeMillis() - 1000l * 60 * 60 * 24));
	}

	@Override
	public int getCount() {
		// For the current user, a single key gets a second, empty row at position 1. For another
		// user, no keys gives one empty row.
		if (mIsSelf) {
			if (mMapKeys.size() == 1) {
				return 2;
			}
		} else {
			if (mMapKeys == null || mMapKeys.isEmpty()) {
				return 1;
			}
		}
		return mMapKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (mIsSelf) {
			if (1 == position && mMapKeys.size() == 1) {
				return EMPTY;
			}
			// A key such as "120---" marks a spacer row whose height in pixels is the part before
			// "---", so 120 here.
			if (mMapKeys.get(position).endsWith("---")) {
				return BAD;
			}
		} else {
			if (mMapKeys == null || mMapKeys.isEmpty()) {
				return EMPTY;
			}
			if (mMapKeys.get(position).endsWith("---")) {
				return BAD;
			}
		}
		// Ordinary date rows use type 2, the third of the three types declared in
		// getViewTypeCount.
		return 2;

	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;

		// Empty and spacer rows are inflated fresh on every call and never reuse convertView.
		if (getItemViewType(position) == EMPTY) {
			v = LayoutInflater.from(mContext).inflate(R.layout.portal_empty_view, parent, false);
			ImageView icon = (ImageView) v.findViewById(R.id.imageview_no_portal_data);
			if (mLoadFinish) {
				CustomLoadView.getInstance(mContext).dismissProgress();
				// For the current user the icon stays hidden but keeps its space when the first
				// key is longer than one character.
				if (mIsSelf && mMapKeys.get(0).length() > 1) {
					icon.setVisibility(View.INVISIBLE);
				} else {
					icon.setVisibility(View.VISIBLE);
				}
			} else {
				icon.setVisibility(View.GONE);
				CustomLoadView.getInstance(mContext).showProgress();
			}
			View view = v.findViewById(R.id.layout_portal_empty_view);
			// The empty row is stretched to the full screen height so that the message fills the
			// list.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenHeight(mContext));
			view.setLayoutParams(params);
		} else if (BAD == getItemViewType(position)) {
			v = LayoutInflater.from(mContext).inflate(R.layout.portal_empty_view, parent, false);
			View view = v.findViewById(R.id.layout_portal_empty_view);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Integer.parseInt(mMapKeys.get(position).replace("---", "")));
			view.setLayoutParams(params);
		} else {

			ViewHolder holder;
			final String mapKey = mMapKeys.get(position);
			// The first date row is always inflated even when a recycled view is offered. After
			// that, convertView is reused with its ViewHolder.
			if (!mIsConvert || convertView == null) {
				mIsConvert = true;
				convertView = LayoutInflater.from(mContext).inflate(R.layout.album_listview_item, parent, false);
				holder = new ViewHolder();
				holder.mUpdateTimeDay = (TextView) convertView.findViewById(R.id.album_createtime_day);
				holder.mUpdateTimeMonth = (TextView) convertView.findViewById(R.id.album_createtime_month);
				holder.mAlbumGrid = (GridView) convertView.findViewById(R.id.album_gridview);
				convertView.setTag(holder);
			}

			holder = (ViewHolder) convertView.getTag();

			// Backgrounds cycle through three colours by position, for example row 4 gets
			// color_two.
			switch (position % 3) {
			case 0:
				convertView.setBackgroundResource(R.color.color_one);
				break;
			case 1:
				convertView.setBackgroundResource(R.color.color_two);
				break;
			case 2:
				convertView.setBackgroundResource(R.color.color_three);
				break;
			}

			if (mTodayStr.equals(mapKey)) {
				holder.mUpdateTimeDay.setText("今");
				holder.mUpdateTimeMonth.setText("天");
			} else if (mYesterdayStr.equals(mapKey)) {
				holder.mUpdateTimeDay.setText("昨");
				holder.mUpdateTimeMonth.setText("天");
			} else {
				// Other keys are split on "-", so a key "Y-M-D" shows "D" as the day and "M/Y" as
				// the month.
				String[] arr = mapKey.split("-");
				holder.mUpdateTimeDay.setText(arr[2]);
				holder.mUpdateTimeMonth.setText(arr[1] + "/" + arr[0]);
			}
			// Only row 0's list and adapter are kept in fields, and they are replaced each time
			// row 0 is bound.
			if (position == 0) {
				mTodayItems = mAlbumArr.get(mapKey);
				mGridViewAdapter = new AlbumGridViewAdapter(mContext, mTodayItems, mIsSelf, mListener);
				holder.mAlbumGrid.setAdapter(mGridViewAdapter);
			} else {
				holder.mAlbumGrid.setAdapter(new AlbumGridViewAdapter(mContext, mAlbumArr.get(mapKey), mIsSelf, mListener));
			}
			holder.mAlbumGrid.setOnItemClickListener(mItemListener);
			v = convertView;
		}

		return v;
	}

	void notifyTodayAdapter(AlbumItem albumItem) {
		// Needs getView to have bound row 0 first, and that list must already hold at least one
		// item, or add(1, …) throws.
		mTodayItems.add(1, albumItem);
		mGridViewAdapter.notifyDataSetChanged();
	}

	public void setLoadFinish(boolean loadFinish) {
		// Only stores the flag; the empty row changes after the list is redrawn, for example
		// through notifyDataSetChanged.
		mLoadFinish = loadFinish;
	}

	private class ViewHolder {
		private TextView mUpdateTimeDay;
		private TextView mUpdateTimeMonth;
		private GridView mAlbumGrid;
	}
}
