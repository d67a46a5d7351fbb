/*
 * Adapter for rows drawn by FollowView; each row gets the item at its position plus the manager
 * flag chosen at construction. The adapter starts with its own empty list, which setList can swap
 * for another.
 */
package com.lorsanex.cloudread.module.follow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class FollowAdapter extends BaseAdapter {
	private ArrayList<FollowInfo> list;
	private boolean isManager = false;
	private Context mContext;

	public FollowAdapter(Context context,boolean isManager) {
		list = new ArrayList<FollowInfo>();
		this.isManager = isManager;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			// The row view is itself a FollowView built in code, so the holder only keeps a typed
			// reference to it.
			convertView = new FollowView(mContext);
			holder.followView = (FollowView)convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The adapter, the item and the flag are handed to the row again on every bind, because a
		// recycled view is reused across positions.
		holder.followView.setAdapter(this);
		holder.followView.setFollowInfo(list.get(position), isManager);
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<FollowInfo> getList() {
		return list;
	}

	public void setList(ArrayList<FollowInfo> list) {
		this.list = list;
	}

	@Deprecated
	public void getFollowCall(String id,boolean followed){
		for(int i = 0; i < list.size(); i++){
			FollowInfo info = list.get(i);
			if(info.getId().equals(id)){
				info.setFollowed(followed);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	class ViewHolder{
		FollowView followView;
	}
}
