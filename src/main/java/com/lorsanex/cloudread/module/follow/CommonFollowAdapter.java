/*
 * Binds FollowInfo rows to a PortalContentView and routes row taps by message type. Every bind
 * stamps this adapter's followed flag onto the item before the view renders it. Taps on forum
 * users open LinkTextActivity, taps on blog, sike and self-media items open BlogContentActivity,
 * and a tap on any other type does nothing.
 */
package com.lorsanex.cloudread.module.follow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.me.PortalContentView;
import com.lorsanex.cloudread.module.news.BlogContentActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;

import java.util.ArrayList;

public class CommonFollowAdapter extends BaseAdapter {
	
	/**
	 * Type codes are strings because getMessageType returns a string; equals is called on the
	 * constant, so a null message type simply matches nothing.
	 */
	private static final String TYPE_BLOG = String.valueOf(20);
	private static final String TYPE_SIKE = String.valueOf(21);
    private static final String TYPE_PHOTO = String.valueOf(31);		//31:新闻图集
    private static final String TYPE_IMAGE = String.valueOf(30);		//30:图集
	private static final String TYPE_VIDEO = String.valueOf(40);
	private static final String TYPE_M_BLOG = String.valueOf(60);		//60:微博用户
	private static final String TYPE_FORUM = String.valueOf(170);		//170:论坛用户
	private static final String TYPE_MEDIA = String.valueOf(290);		//290:自媒体

	private Context mContext;
	private ArrayList<FollowInfo> list;
	private boolean mFollowed = false;

	/**
	 * The list is held by reference, not copied, so clear() and any changes made by the caller act
	 * on the same list.
	 */
	public CommonFollowAdapter(Context context, ArrayList<FollowInfo> list,boolean followed) {
		this.mContext = context;
		this.setList(list);
		mFollowed=followed;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, which keeps getItem and getView from ever being called on
		// it.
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
		ViewHolder holder;
		// Rows are recycled: the holder caches the PortalContentView, so findViewById runs only
		// once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_zone, parent, false);
			holder.zoneView = (PortalContentView) convertView
					.findViewById(R.id.portalZoneView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FollowInfo info = list.get(position);
		//判断是推荐列表还是我关注的列表
		info.setFollowed(mFollowed);
		holder.zoneView.setIconClickable(true);
        holder.zoneView.update(info);
        // A new listener is attached on every bind so that it captures the item at this position,
        // not the item the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击查看用户更多信息
                String messageType = info.getMessageType();
                // Forum users (170) open the item's URL with isFrom 170. Codes 20, 21 and 290 pass
                // the id, title, both URLs and the type to the blog page. Codes 30, 31, 40 and 60
                // fall through, and the tap does nothing.
                if (TYPE_FORUM.equals(messageType)){
                	//我的论坛用户
		        	Intent in = new Intent(mContext,LinkTextActivity.class);
		        	in.putExtra("url", info.getUrl());
		        	in.putExtra("isFrom", 170);
					mContext.startActivity(in);
				} else if (TYPE_BLOG.equals(messageType) || TYPE_SIKE.equals(messageType)
						|| TYPE_MEDIA.equals(messageType)) {
					Intent intent = new Intent(mContext, BlogContentActivity.class);
					intent.putExtra("id", info.getContentId());
					intent.putExtra("title", info.getTitle());
					intent.putExtra("url", info.getUrl());
					intent.putExtra("weixinUrl", info.getWeixinUrl());
					intent.putExtra("messageType", messageType);
					mContext.startActivity(intent);
                }

            }
        });
		
		return convertView;
	}

	public void clear() {
		if (list != null) {
			list.clear();
		}
	}
	
	public ArrayList<FollowInfo> getList() {
		return list;
	}

	public void setList(ArrayList<FollowInfo> list) {
		this.list = list;
	}

	static class ViewHolder {
		PortalContentView zoneView;
	}
}
