/*
 * Adapts a list of FilterEntity to grid cells, each with an icon, a title and an edge view. The
 * edge is visible only on the cell at mCurFilterIndex. The list is held by reference, so changes
 * the caller makes to it appear after the next notifyDataSetChanged. Item ids are simply
 * positions.
 */
package com.lorsanex.cloudread.model.imagefilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

	private Context mContext;
	private List<FilterEntity> mImageFilters;

	public FilterAdapter(final Context context,
			final List<FilterEntity> imageFilters) {
		this.mContext = context;
		this.mImageFilters = imageFilters;
	}

	@Override
	public int getCount() {
		return mImageFilters.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageFilters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycles the cell through its tag holder, then binds icon, title and edge visibility on
	 * every call, so a reused cell never keeps another item's highlight.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.image_filter_item, parent, false);
			holder.mEdge = (ImageView) convertView
					.findViewById(R.id.filter_icon_edge);
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.filter_icon_image);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.filter_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FilterEntity filter = mImageFilters.get(position);
		holder.mIcon.setImageResource(filter.mIconResID);
		holder.mTitle.setText(filter.mName);

		if (position == mCurFilterIndex) {
			holder.mEdge.setVisibility(View.VISIBLE);
		} else {
			holder.mEdge.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Starts at 0, so the first item is highlighted before any selection.
	 */
	private int mCurFilterIndex = 0;

	/**
	 * Always calls notifyDataSetChanged, even when the position is unchanged, so every visible
	 * cell redraws its edge.
	 */
	public void changeViewStatus(int position) {
		if (mCurFilterIndex != position)
			mCurFilterIndex = position;
		notifyDataSetChanged();
	}
}
