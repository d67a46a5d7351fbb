/*
 * Binds a user's posts, held as Debate objects, to list_item_opinion rows. Each row shows the post
 * text, its time, the debate title and an optional date header. init captures today's and
 * yesterday's date strings once, at construction. compareDate turns each post time into a day
 * label, using those two strings to label today's and yesterday's posts. A row shows its date
 * header only when its label differs from the previous row's, so each day group gets a single
 * header.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OpinionAdapter extends BaseAdapter {
	
	private ArrayList<Debate> list;
	private Context mContext;
	private SimpleDateFormat mDateFormat;
	private String mTodayStr;
	private String mYesterdayStr;
	
	public OpinionAdapter(Context context, ArrayList<Debate> list) {
		mContext = context;
		this.list = list;
		init();
	}
	
	private void init() {
		// The yyyy-MM-dd pattern has to match the leading part of getPostTime for the today and
		// yesterday comparisons to succeed.
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		mTodayStr = mDateFormat.format(new Date(System.currentTimeMillis()));
		// Yesterday is now minus 86,400,000 ms. Both strings are fixed when the adapter is built
		// and are not recomputed later.
		mYesterdayStr = mDateFormat.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_opinion, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.textview_opinion_date);
			holder.tvOpinion = (TextView) convertView.findViewById(R.id.textview_opinion_opinion);
			holder.tvTime = (TextView) convertView.findViewById(R.id.textview_opinion_time);
			holder.tvMotion = (TextView) convertView.findViewById(R.id.textview_opinion_motion);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvOpinion.setText(list.get(position).getTitle());
		holder.tvTime.setText(list.get(position).getPostTime());
		holder.tvMotion.setText("辩题 : " + list.get(position).getDebateTitle());
		String currentStr = compareDate(list.get(position).getPostTime());
		String previousStr;
		// The first row compares against " ", which compareDate never returns, so row 0 always
		// shows its header.
		if (position - 1 >= 0) {
			previousStr = compareDate(list.get(position - 1).getPostTime());
		} else {
			previousStr = " ";
		}
		// For example, labels of today, today, yesterday show headers on rows 0 and 2 and hide the
		// header on row 1.
		if (!currentStr.equals(previousStr)) {
			holder.tvDate.setVisibility(View.VISIBLE); // 同一天 的只显示日期
			holder.tvDate.setText(currentStr);
		} else {
			holder.tvDate.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView tvDate;
		TextView tvOpinion;
		TextView tvTime;
		TextView tvMotion;
	}
	
	/**
	 * Drops the last 6 characters of the time. A value shaped like yyyy-MM-dd HH:mm (16 chars)
	 * leaves the 10-char date, which is then swapped for the today or yesterday label when it
	 * matches. Null, empty or 6-char-or-shorter input returns "".
	 */
	private String compareDate(String createTime) {
		String result = "";
		if (!TextUtils.isEmpty(createTime)) {
			if (createTime.length() > 6)
				result = createTime.substring(0, createTime.length() - 6);
			
			if (result.equals(mTodayStr)) {
				result = "今天";
			} else if (result.equals(mYesterdayStr)) {
				result = "昨天";
			}
		}
		return result;
	}
	
	public ArrayList<Debate> getList() {
		return list;
	}
	
	/**
	 * Replaces the reference only, so notifyDataSetChanged must follow.
	 */
	public void setList(ArrayList<Debate> list) {
		this.list = list;
	}
}
