/*
 * Binds VideoNewsInfo items to rows of the cloudread_list_item_video layout, each with a title, a
 * cover image sized from the screen width, and comment, share and collect actions. getView reuses
 * rows through a ViewHolder tag and on each bind sets new listeners that capture that row's item.
 * Comment opens the comment screen when a network is up, share opens MoreOptionsPop, collect
 * creates an ExecuteCollectTask, and a tap on the row plays the item's MP4 path through PlayMedia.
 * The list is held by reference, so setList and clearData act on the caller's list.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.collectTask.ExecuteCollectTask;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<VideoNewsInfo> list;
	/**
	 * Cover size, fixed once in init from the screen width.
	 */
	private int mWidth, mHeight;

	public VideoAdapter(Context c, ArrayList<VideoNewsInfo> listdata) {
		mContext = c;
		list = listdata;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		mWidth = DisplayUtil.getScreenWidth(mContext);
		// Height is 11/18 of the width in integer math. A width of 1080 gives 1080 * 11 / 18 =
		// 660.
		mHeight = mWidth * 11 / 18;
	}

	public ArrayList<VideoNewsInfo> getList() {
		return list;
	}

	public void setList(ArrayList<VideoNewsInfo> list) {
		this.list = list;
	}

	public void clearData() {
		// Empties the shared list in place and throws if no list was set.
		this.list.clear();
	}

	@Override
	public int getCount() {
		if (null != list)
			return list.size();
		return 0;
	}

	@Override
	public VideoNewsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cloudread_list_item_video,
					parent, false);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.video_item_summary);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.video_item_comment);
			holder.tvShare = (TextView) convertView
					.findViewById(R.id.video_item_share);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.video_item_icon);
			holder.tvCollect = (TextView) convertView
					.findViewById(R.id.video_item_collect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VideoNewsInfo newsInfo = list.get(position);
		// A null entry skips all binding, leaving the row's views and listeners as they were
		// inflated or recycled.
		if (null != newsInfo) {
			String title = newsInfo.getTitle();
			String commentCount = newsInfo.getCommAmount();
			final String playVideoUrl = newsInfo.getMp4Path();
			holder.tvTitle.setText(title);
			// A missing or zero count shows the generic comment label instead of a number.
			if (TextUtils.isEmpty(commentCount) || "0".equals(commentCount)) {
				holder.tvComment.setText(R.string.option_comment_text);
			} else {
				holder.tvComment.setText(commentCount);
			}
			holder.tvComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (NetStateConect.hasNetWorkConection(mContext)) {
						// The comment screen is keyed by the item's file UUID and comment flag,
						// not its news id.
						CommentUtil.showComment(mContext, String.valueOf(230),
								newsInfo.getFileUuid(),
								newsInfo.getCommentFlag());
					} else {
						ToastUtil.showToast(R.string.net_error);
					}
				}
			});
			holder.tvShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String newsId = String.valueOf(newsInfo.getNewsId());
					String shareTitle = mContext.getResources().getString(
							R.string.cloudread_app_name)
							+ ": " + newsInfo.getTitle();
					MoreOptionsPop optionsPop = new MoreOptionsPop(mContext);
					optionsPop.show(false, String.valueOf(230), newsId, "",
							shareTitle, newsInfo.getWeixinUrl(),
							newsInfo.getSummary(), null);
				}
			});
			holder.tvCollect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Creates the collect task for this news id with the news type, and keeps no
					// reference to it.
					new ExecuteCollectTask(mContext, String.valueOf(newsInfo
							.getNewsId()), ExecuteCollectTask.TYPE_NEWS);
				}
			});
			String imgUrl = newsInfo.getTitleImg();
			// Both an image URL and the image setting are needed. Otherwise the pending Picasso
			// request for this recycled view is cancelled first, so an earlier row's image cannot
			// arrive after the default is set.
			if (!StringUtil.isEmpty(imgUrl) && Tool.showImg()) {
				Picasso.with(mContext).load(imgUrl).resize(mWidth, mHeight)
						.placeholder(R.drawable.big_news_default_img)
						.error(R.drawable.big_news_default_img)
						.into(holder.ivIcon);
			} else {
				Picasso.with(mContext).cancelRequest(holder.ivIcon);
				holder.ivIcon.setImageResource(R.drawable.big_news_default_img);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PlayMedia.getInstance().playMediaVideo(mContext, false,
							playVideoUrl, newsInfo.getTitle());
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvComment;
		TextView tvShare;
		TextView tvCollect;
		ImageView ivIcon;
	}

}
