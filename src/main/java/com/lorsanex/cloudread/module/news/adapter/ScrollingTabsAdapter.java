/*
 * Supplies the tab views for a SlidingTabStrip from a list of Section titles and recolours a tab's
 * title when it is selected or not. getView(position, strip) inflates a tab and records its title
 * TextView in mViewHolder at that position. setViewChange reaches the tab through that array, so
 * getView must already have been called for the same position.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.view.SlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;

public class ScrollingTabsAdapter implements TabAdapter {

	private Context mContext;
	private ViewHolder[] mViewHolder;
	private ArrayList<Section> mTitles;
	private LayoutInflater mInflater;
	private Handler mHandler;

	public ScrollingTabsAdapter(Context context, ArrayList<Section> titles) {
		mTitles = new ArrayList<Section>();
		mContext = context;
		mTitles = titles;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					int position = msg.arg1;
					int scale = msg.arg2;
					String fontScale = "1";
					if (scale < 100) {
						fontScale = "0." + String.valueOf(scale);
					} else {
						fontScale = "1";
					}
					float fontSize = Float.parseFloat(fontScale);
					switch (msg.what) {
					case 0:
						fontSize += .05f;
						scale += 5;
						break;
					case 1:
						fontSize -= .05f;
						scale -= 5;
						break;
					}
					mViewHolder[position].tabTitle.setScaleX(fontSize);
					mViewHolder[position].tabTitle.setScaleY(fontSize);
					if (fontSize > .75f && fontSize < 1.0f) {
						Message nextMsg = new Message();
						nextMsg.arg1 = position;
						nextMsg.arg2 = scale;
						nextMsg.what = msg.what;
						mHandler.sendMessage(nextMsg);
					}
				}
			};
		};
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		// Sized from the titles given here; setmTitles grows it when the list gets longer.
		mViewHolder = new ViewHolder[mTitles.size()];
	}

	@Override
	public View getView(int position, SlidingTabStrip mTabStrip) {
		// Each call inflates a new tab and replaces the stored holder, so the array keeps the last
		// view made for that position. A position at or beyond the array length throws.
		View convertView = mInflater.inflate(R.layout.tabs, mTabStrip, false);
		mViewHolder[position] = new ViewHolder();
		mViewHolder[position].tabTitle = (TextView) convertView
				.findViewById(R.id.tabs);
		mViewHolder[position].tabTitle
				.setText(mTitles.get(position).getName());
		return convertView;
	}

	@Override
	public View getView(int position) {
		// Returns no view; tabs in this adapter come only from the two-argument form.
		return null;
	}

	public ArrayList<Section> getmTitles() {
		return mTitles;
	}

	public void setmTitles(ArrayList<Section> mTitles) {
		this.mTitles = mTitles;
		// The array only grows. Arrays.copyOf keeps the existing holders and leaves the new slots
		// null until getView fills them, and a shorter list keeps the old length.
		if (mViewHolder.length < mTitles.size()) {
			mViewHolder = Arrays.copyOf(mViewHolder, mTitles.size());
		}
	}

	@Override
	public void setViewChange(int position, boolean isChange) {
		// true gives black text and false gives grey.
		if (isChange) {
			mViewHolder[position].tabTitle.setTextColor(Color
					.parseColor("#000000"));
		} else {
			mViewHolder[position].tabTitle.setTextColor(Color
					.parseColor("#aaaaaa"));
		}
	};

	class ViewHolder {
		TextView tabTitle;
	}

}
