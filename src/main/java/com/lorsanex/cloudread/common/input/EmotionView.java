/*
 * Shows the emoticon set from SysConstants.RESLists as a six-column grid of icons and reports taps
 * through its own OnItemClickListener. The inner adapter maps each string key to a drawable
 * through SysConstants.RESMAPs. A click handler installed at construction turns the grid position
 * back into that key and its resource id, then calls the listener set by setOnItemClickListener.
 */
package com.lorsanex.cloudread.common.input;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.constant.SysConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmotionView extends GridView {
	private Context mContext;
	private List<String> mList = new ArrayList<String>();
	private EmoticonAdapter mAdapter;

	public EmotionView(Context context) {
		super(context);
		initView(context);
	}

	public EmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmotionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Every constructor ends here, so layout, look and adapter are set the same way whether the
	 * view is created in code or from XML.
	 */
	private void initView(Context context) {
		mContext = context;
		ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setSelector(R.drawable.share_bg_gridview_item);
		setGravity(Gravity.CENTER);
		setNumColumns(6);

		setBackgroundColor(Color.parseColor("#f9f9f9"));

		// Arrays.asList wraps the same array that the click handler indexes, so a grid position
		// always names the same entry in both.
		mList = Arrays.asList(SysConstants.RESLists);
		mAdapter = new EmoticonAdapter(mList);
		setAdapter(mAdapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps made before a listener is set are dropped.
				if (onItemClickListener != null) {
					String content = SysConstants.RESLists[position];
					int resId = SysConstants.RESMAPs.get(content);
					onItemClickListener
							.onItemClick(position, content, resId);
				}
			}
		});
	}

	private OnItemClickListener onItemClickListener;

	/**
	 * This overloads rather than overrides GridView's method, because the parameter is this
	 * class's own interface. The AdapterView listener from initView stays in place.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	class EmoticonAdapter extends BaseAdapter {
		private List<String> mEmoticons = new ArrayList<String>();

		public EmoticonAdapter(List<String> emoticons) {
			mEmoticons = emoticons;
		}

		@Override
		public int getCount() {
			return mEmoticons.size();
		}

		/**
		 * getItem returns null and getItemId returns 0. Nothing here reads them, because clicks
		 * resolve the key from RESLists by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A new cell is a centered LinearLayout wrapping one ImageView with 10-pixel margins.
			// A recycled cell reuses the ImageView kept in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LinearLayout linearLayout = new LinearLayout(mContext);
				linearLayout.setGravity(Gravity.CENTER);
				viewHolder.imgIcon = new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(10, 10, 10, 10);
				viewHolder.imgIcon.setLayoutParams(lp);

				linearLayout.addView(viewHolder.imgIcon);
				convertView = linearLayout;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String key = mEmoticons.get(position);

			viewHolder.imgIcon
					.setImageResource(SysConstants.RESMAPs.get(key));
			return convertView;
		}

		class ViewHolder {
			ImageView imgIcon;
			LinearLayout linearLayout;
		}

	}

	public interface OnItemClickListener {
		void onItemClick(int position, String content, int resId);
	}
}
