/*
 * Backs a list of FollowInfo entries with three row kinds: a content row drawn by
 * PortalContentView, a filler row for an entry flagged empty, and a no-data row shown when the
 * list is null or empty. Both placeholder kinds share one layout. Its height comes from
 * mFooterHeight, which starts at the screen height and is later set by ZoneListView to pad short
 * content. mVisible decides whether a placeholder shows the shared loading progress or, once
 * loading has finished, the no-data image. Tapping a content row opens a page chosen by its
 * message type.
 */
package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.news.BlogContentActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.util.ArrayList;

public class ZoneAdapter extends BaseAdapter {
	/**
	 * Message type codes, compared as strings with FollowInfo.getMessageType(). Only TYPE_BLOG,
	 * TYPE_SIKE, TYPE_MEDIA and TYPE_FORUM start anything when a row is tapped.
	 */
	private static final String TYPE_BLOG = String.valueOf(20);
	private static final String TYPE_SIKE = String.valueOf(21);
	private static final String TYPE_PHOTO = String.valueOf(31);
	private static final String TYPE_IMAGE = String.valueOf(30);
	private static final String TYPE_VIDEO = String.valueOf(40);
	private static final String TYPE_M_BLOG = String.valueOf(60);
	private static final String TYPE_FORUM = String.valueOf(170);
	private static final String TYPE_MEDIA = String.valueOf(290);
	
	/**
	 * Row kinds returned by getItemViewType. They must stay below getViewTypeCount() so the list
	 * can recycle views separately for each kind.
	 */
	private static final int EMPTY = 0;
	private static final int NOT_EMPTY = 1;
	private static final int UNFULL = 2;
	private ArrayList<FollowInfo> list;
	
	private Context mContext;
	
	/**
	 * False while loading, when placeholder rows show the progress indicator and hide the no-data
	 * image.
	 */
	private boolean mVisible = false;
	
	private int mFooterHeight;

	public ZoneAdapter(Context context, ArrayList<FollowInfo> list) {
		mContext = context;
		setList(list);
		init();
	}
	
	private void init() {
		setFooterHeight(DisplayUtil.getScreenHeight(mContext));
	}
	
	@Override
	public int getCount() {
		// Reports one row even with no data so the no-data placeholder still appears. getView then
		// reaches that row as EMPTY and never indexes the list.
		return (list != null && list.size() > 0) ? list.size() : 1;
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
	public int getItemViewType(int position) {
		// An entry flagged empty maps to UNFULL, the filler that ZoneListView appends after
		// content that does not fill the screen.
		return (list != null && list.size() > 0) ? (list.get(position).isEmpty() ? UNFULL : NOT_EMPTY) : EMPTY;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			// EMPTY and UNFULL share the empty layout, so only NOT_EMPTY needs the content layout.
			// A recycled view arrives with the same kind because getViewTypeCount keeps the kinds
			// apart.
			if (getItemViewType(position) == NOT_EMPTY) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_zone, parent, false);
				holder.zoneView = (PortalContentView)convertView.findViewById(R.id.portalZoneView1);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.portal_empty_view, parent, false);
				holder.emptyView = (RelativeLayout)convertView.findViewById(R.id.layout_portal_empty_view);
				holder.alertView = (ImageView)convertView.findViewById(R.id.imageview_no_portal_data);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		if (getItemViewType(position) == NOT_EMPTY) {
			final FollowInfo info = list.get(position);
			final String messageType = info.getMessageType();
			holder.zoneView.update(info);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// forum items open as a link page, blog-like items open in the blog viewer
					Intent intent = null;
					if (TYPE_FORUM.equals(info.getMessageType())) {
						intent = new Intent(mContext, LinkTextActivity.class);
						intent.putExtra("url", info.getUrl());
						intent.putExtra("isFrom", 170);
						mContext.startActivity(intent);
					} else if (TYPE_BLOG.equals(messageType) || TYPE_SIKE.equals(messageType) || TYPE_MEDIA.equals(messageType)) {
						intent = new Intent(mContext, BlogContentActivity.class);
						intent.putExtra("id", info.getContentId());
						intent.putExtra("title", info.getTitle());
						intent.putExtra("url", info.getUrl());
						intent.putExtra("weixinUrl", info.getWeixinUrl());
						intent.putExtra("messageType", messageType);
						mContext.startActivity(intent);
					}
				}
			});
		} else {
			// The height is reapplied on every bind because mFooterHeight can change between
			// calls. For example, a 1920-pixel screen with 1200 pixels of rows gives a 720-pixel
			// filler.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mFooterHeight);
			holder.emptyView.setLayoutParams(params);
			if (mVisible) {
				// Only the EMPTY kind shows the no-data image; an UNFULL filler below real rows
				// stays blank.
				if (getItemViewType(position) == EMPTY) {
					holder.alertView.setVisibility(View.VISIBLE);
				}else {
					holder.alertView.setVisibility(View.GONE);
				}
				CustomLoadView.getInstance(mContext).dismissProgress();
			}else {
				CustomLoadView.getInstance(mContext).showProgress();
				holder.alertView.setVisibility(View.GONE);
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Empties the list object itself, which ZoneListView also holds because it passed its own list
	 * in.
	 */
	public void clear() {
		if (null != list) {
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
		RelativeLayout emptyView;
		ImageView alertView;	
		
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean mVisible) {
		this.mVisible = mVisible;
	}

	public int getFooterHeight() {
		return mFooterHeight;
	}

	public void setFooterHeight(int mFooterHeight) {
		this.mFooterHeight = mFooterHeight;
	}


}
