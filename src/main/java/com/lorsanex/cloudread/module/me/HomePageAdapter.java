/*
 * Binds a list of FollowInfo feed entries to list rows, each row a PortalContentView filled from
 * its entry, and sends a tap on a row to a detail screen chosen by the entry's message-type
 * string. getView reuses recycled rows through a ViewHolder kept as the view tag, then compares
 * the type against the string constants to pick LinkTextActivity, BlogContentActivity or
 * FootprintMapActivity with matching extras. The list is held by reference, so the caller changes
 * it and then notifies the adapter.
 */
package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.footprint.FootprintMapActivity;
import com.lorsanex.cloudread.module.footprint.FootprintRecord;
import com.lorsanex.cloudread.module.news.BlogContentActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;

import java.util.ArrayList;

public class HomePageAdapter extends BaseAdapter {

	/**
	 * Codes are strings because getMessageType returns a string compared with equals; a type that
	 * matches no branch in the click listener opens nothing.
	 */
	private static final String TYPE_BLOG = String.valueOf(20);// 博文
	private static final String TYPE_SIKE = String.valueOf(21);// 思客
	private static final String TYPE_PHOTO = String.valueOf(31);// 图集
	private static final String TYPE_IMAGE = String.valueOf(30);// 图片
	private static final String TYPE_VIDEO = String.valueOf(40);// 视频
	private static final String TYPE_M_BLOG = String.valueOf(60);// 微吧
	private static final String TYPE_FORUM = String.valueOf(170);// 论坛
	private static final String TYPE_MEDIA = String.valueOf(290);// 媒体精选
	private static final String TYPE_FOOTPRINT = String.valueOf(120);// 足迹

	class ViewHolder {

		PortalContentView portalContent;

	}

	/**
	 * <p>
	 * Description: GET LIST
	 * </p>
	 * 
	 * @return the list
	 */
	public ArrayList<FollowInfo> getList() {
		return list;
	}

	private Context mContext;
	private ArrayList<FollowInfo> list;

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return (list != null) ? list.size() : 0;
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
		// Only a fresh row is inflated and looked up; a recycled row brings its holder back
		// through the tag, which avoids findViewById on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_zone, parent, false);
			holder.portalContent = (PortalContentView) convertView.findViewById(R.id.portalZoneView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FollowInfo info = list.get(position);
		// Captured by the click listener below, so it must be final; it is read once per bind, not
		// at click time.
		final String messageType = info.getMessageType();// 来源ID

		holder.portalContent.update(info);

		// A new listener is set on every bind, because a recycled row may now show a different
		// entry and the old listener would open the old one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TYPE_FORUM.equals(messageType)) {
					// 论坛
					Intent intent = new Intent(mContext, LinkTextActivity.class);
					intent.putExtra("url", info.getUrl());
					intent.putExtra("isFrom", 170);
					mContext.startActivity(intent);
				} else if (TYPE_SIKE.equals(messageType) || TYPE_MEDIA.equals(messageType)) {
					// 思客、媒体精选
					Intent intent = new Intent(mContext, BlogContentActivity.class);
					// This branch passes isFrom as the type string, while the forum and blog
					// branches pass an int.
					intent.putExtra("isFrom", messageType);
					intent.putExtra("messageType", messageType);
					intent.putExtra("newsId", info.getContentId());
					intent.putExtra("id", info.getContentId());
					intent.putExtra("title", info.getTitle());
					intent.putExtra("url", info.getUrl());
					intent.putExtra("weixinUrl", info.getWeixinUrl());
					mContext.startActivity(intent);
				} else if (TYPE_M_BLOG.equals(messageType) || TYPE_BLOG.equals(messageType)) {
					// 微吧、博文
					String webUrl = info.getWebUrl();
					// A blog or micro-bar entry with no web URL does nothing on tap.
					if (!TextUtils.isEmpty(webUrl)) {
						Intent intent = new Intent(mContext, LinkTextActivity.class);
						intent.putExtra("url", webUrl);
						intent.putExtra("isFrom", 60);
						intent.putExtra("newsId", info.getContentId());
						mContext.startActivity(intent);
					}

				} else if (TYPE_FOOTPRINT.equals(messageType)) {
					// 足迹
					FootprintRecord fpr = info.getFootprintRecord();
					// A footprint entry without a record does nothing on tap.
					if (fpr != null) {
						Intent intent = new Intent(mContext, FootprintMapActivity.class);
						intent.putExtra("key_footprint_longitude", fpr.getmLongitude());
						intent.putExtra("key_footprint_latitude", fpr.getmLatitude());
						intent.putExtra("key_footprint_title", fpr.getmSignContent());
						mContext.startActivity(intent);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * <p>
	 * Description: SET LIST
	 * </p>
	 * 
	 * @param list
	 *            the list to set
	 */
	public void setList(ArrayList<FollowInfo> list) {
		this.list = list;
	}

	/**
	 * The list may be null; getCount treats that as empty.
	 */
	public HomePageAdapter(Context context, ArrayList<FollowInfo> list) {
		mContext = context;
		this.list = list;
	}

}
