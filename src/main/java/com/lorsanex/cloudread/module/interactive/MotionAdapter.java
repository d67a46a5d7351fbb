/*
 * Binds a list of Debate items to rows of list_item_motion. Each row shows the title with a status
 * label in front, the post time and the positive and negative counts. The constructor builds the
 * status-to-label map once, and getView looks up each row's label in it. Recycled rows keep their
 * views in a ViewHolder tag. setList swaps the list reference, and getCount treats a null list as
 * empty.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MotionAdapter extends BaseAdapter {
	
	private ArrayList<Debate> list;
	private Context mContext;
	/**
	 * Maps a status code to the bracketed prefix placed before the title. A code with no entry,
	 * such as "2", gets no prefix.
	 */
	private HashMap<String, String> mStatusMap;
	
	public MotionAdapter( Context context, ArrayList<Debate> list) {
		mStatusMap = new HashMap<String, String>();
		mContext = context;
		this.list = list;
		mStatusMap.put("3", "(已删除)");
		mStatusMap.put("4", "(已关闭)");
		mStatusMap.put("1", "(已审核)");
		mStatusMap.put("0", "(待审核)");
	}
	
	@Override
	public int getCount() {
		// A null list reads as zero rows, so the ListView draws nothing instead of calling size()
		// on null.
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
		// A row is inflated only when there is no recycled view. The holder goes into the view's
		// tag, so reused rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_motion, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textview_motion_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.textview_motion_time);
			holder.tvPositive = (TextView) convertView.findViewById(R.id.textview_motion_positive);
			holder.tvNegative = (TextView) convertView.findViewById(R.id.textview_motion_negative);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// For example, status "0" puts its mapped label in front of the title, while status "2"
		// finds no entry and the null lookup becomes an empty prefix.
		String status = mStatusMap.get(list.get(position).getStatus());
		if (status == null) status = "";
		
		holder.tvTitle.setText(status + list.get(position).getTitle());
		holder.tvTime.setText(list.get(position).getPostTime());
		holder.tvPositive.setText(list.get(position).getPositiveCount());
		holder.tvNegative.setText(list.get(position).getNegativeCount());
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvPositive;
		TextView tvNegative;
	}
	
	public ArrayList<Debate> getList() {
		return list;
	}
	
	/**
	 * Only replaces the reference. The caller still has to call notifyDataSetChanged before the
	 * rows redraw.
	 */
	public void setList(ArrayList<Debate> list) {
		this.list = list;
	}
}
