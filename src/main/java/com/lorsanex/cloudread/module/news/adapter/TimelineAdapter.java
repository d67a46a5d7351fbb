/*
 * Lists news items as a timeline in which each row shows a time, a title, a marker circle and a
 * title image. The first row is styled as the newest entry and shows a fixed label in place of its
 * time. Every row's image is loaded by Picasso and falls back to a default drawable.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;

import java.util.ArrayList;

public class TimelineAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty so that getCount works when the constructor is given null; setList replaces the
	 * list by reference.
	 */
	private ArrayList<NewsInfo> mList = new ArrayList<NewsInfo>();

	public TimelineAdapter(Context context, ArrayList<NewsInfo> newsInfos) {
		mContext = context;
		if (newsInfos != null) {
			mList = newsInfos;
		}
		mInflater = LayoutInflater.from(mContext);
	}

	public void setList(ArrayList<NewsInfo> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.content_timeline_list_item,
					null);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_timeline_time);
			holder.imgPic = (ImageView) convertView
					.findViewById(R.id.img_timeline_pic);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_timeline_title);
			holder.imgCircle = (ImageView) convertView
					.findViewById(R.id.view_circle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stays empty for a null item, which sends that row to the default image below.
		String url = "";
		NewsInfo newsInfo = mList.get(position);
		if (newsInfo != null) {
			// Both branches set the text, text size, circle and title colour, so a recycled row
			// never keeps the first row's styling. For example, a view reused from position 0 at
			// position 3 gets that item's time at 11dp and the grey title.
			if (position == 0) {
				holder.tvTime.setText("最新");
				holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				holder.imgCircle.setBackgroundResource(R.drawable.first_circle);
				holder.tvTitle.setTextColor(Color.parseColor("#3579cc"));
			} else {
				holder.tvTime.setText(newsInfo.getTime());
				holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
				holder.imgCircle.setBackgroundResource(R.drawable.circle);
				holder.tvTitle.setTextColor(Color.parseColor("#616161"));
			}
			holder.tvTitle.setText(newsInfo.getTitle());
			url = newsInfo.getTitleImg();
		}
		// An empty URL loads the default drawable directly, and a failed URL load also ends on it
		// through error(); fit() scales the image to the ImageView. Loading into an ImageView
		// cancels any earlier Picasso request for it, so a recycled row does not later show its
		// previous item's image.
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(mContext).load(url)
					.placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img).fit()
					.into(holder.imgPic);
		} else {
			Picasso.with(mContext).load(R.drawable.news_default_img)
					.placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img).fit()
					.into(holder.imgPic);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvTime;
		ImageView imgPic;
		TextView tvTitle;
		ImageView imgCircle;
	}

}
