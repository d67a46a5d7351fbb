/*
 * Supplies one square ImageView per drawable id in the data set, and tints the icon at the
 * selected index while the others stay transparent. The cell side comes from the attitude_width
 * dimension, with an eighth of it as padding. setDataSet and setSelectedIndex only store values,
 * so the grid changes after the caller's notifyDataSetChanged.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorsanex.cloudread.R;

import java.util.ArrayList;

/**
 * One row of attitude icons for the screenshot page; the selected icon gets a highlighted
 * background.
 */
public class HorizontalGridAdapter extends BaseAdapter {
	// 选中图标的背景色
	private static final int SELECTED_COLOR = Color.parseColor("#33D32F2F");

	private Context mContext;
	private ArrayList<Integer> mDataSet = new ArrayList<Integer>();
	private int mSelectedIndex = 0;
	private int mItemSize;
	private int mPadding;

	public HorizontalGridAdapter(Context context) {
		mContext = context;
		mItemSize = context.getResources().getDimensionPixelSize(R.dimen.attitude_width);
		// Padding is an eighth of the cell: a 96px cell gets 12px on each side, which leaves 72px
		// for the icon.
		mPadding = mItemSize / 8;
	}

	/**
	 * @param dataSet drawable ids of the icons, in grid order
	 */
	public void setDataSet(ArrayList<Integer> dataSet) {
		// A null argument becomes an empty list, so getCount and getView never see null.
		mDataSet = dataSet != null ? dataSet : new ArrayList<Integer>();
	}

	/**
	 * Callers refresh the grid themselves with notifyDataSetChanged.
	 */
	public void setSelectedIndex(int index) {
		// No range check: -1 or an index past the end highlights no icon.
		mSelectedIndex = index;
	}

	@Override
	public int getCount() {
		return mDataSet.size();
	}

	@Override
	public Integer getItem(int position) {
		return mDataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView icon;
		if (convertView == null) {
			icon = new ImageView(mContext);
			icon.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			icon.setPadding(mPadding, mPadding, mPadding, mPadding);
		} else {
			icon = (ImageView) convertView;
		}
		icon.setImageResource(mDataSet.get(position));
		// Both colours are set on every bind because a recycled view may still carry the previous
		// highlight.
		icon.setBackgroundColor(position == mSelectedIndex ? SELECTED_COLOR : Color.TRANSPARENT);
		return icon;
	}
}
