/*
 * Binds NewsInfo records to large picture cards whose image is sized to the screen width minus
 * twice a margin, with a height of two thirds of that width. Each bind sets the title and picture
 * and attaches comment, share and collect handlers, and a tap on the card opens the item URL in
 * LinkTextActivity. The list is held by reference, so setList and clearData change what getCount
 * and getView see without notifying the widget.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.Tool;

import java.util.List;

public class NewSpaceTimeNewsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<NewsInfo> mNewsInfolist;
	private static final int TOP = 0;
	private static final int MIDDLE = 1;
	private static final int[] BACKGROUND_COLOR = {R.color.news_background1,
			R.color.news_background2, R.color.news_background3,
			R.color.news_background4, R.color.news_background5,
			R.color.news_background6,R.color.news_background7,
			R.color.news_background8,R.color.news_background9,
			R.color.news_background10
			};
	private int mBgHeight;
	private int mBgWidth;

	public NewSpaceTimeNewsAdapter(Context context, List<NewsInfo> list) {
		mContext = context;
		this.mNewsInfolist = list;
		init();
	}

	/**
	 * Width and height are computed once here; e.g. a 1080 screen with a 30 margin gives 1080 - 60
	 * = 1020 wide and 1020 * 2 / 3 = 680 high.
	 */
	private void init() {
		mInflater = LayoutInflater.from(mContext);
		int maxWidth = DisplayUtil.getScreenWidth(mContext);
		int padding = mContext.getResources().getDimensionPixelSize(R.dimen.item_audio_visual_margin);
		mBgWidth = maxWidth - padding * 2;
		mBgHeight = mBgWidth * 2 / 3;
	}

	public List<NewsInfo> getList() {
		return mNewsInfolist;
	}

	public void setList(List<NewsInfo> list) {
		this.mNewsInfolist = list;
	}

	public void clearData() {
		// Clears the caller's list in place, because the reference is shared.
		mNewsInfolist.clear();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return mNewsInfolist != null ? mNewsInfolist.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		return MIDDLE;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public NewsInfo getItem(int position) {
		return mNewsInfolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_space_time_news, parent, false);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			holder.newsPic = (ImageView) convertView.findViewById(R.id.news_pic);
			holder.newsType = (ImageView) convertView.findViewById(R.id.news_type_icon);
			holder.newsComment = (TextView) convertView.findViewById(R.id.space_item_comment);
			holder.newsCollect = (TextView) convertView.findViewById(R.id.space_item_collect);
			holder.newsShare = (TextView) convertView.findViewById(R.id.space_item_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The height is reset on every bind so a recycled card always keeps the two-thirds ratio.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.newsPic.getLayoutParams();
		params.height = mBgHeight;
		holder.newsPic.setLayoutParams(params);
		// The type icon is hidden on every card, whatever the item is.
		holder.newsType.setVisibility(View.INVISIBLE);
		final NewsInfo newsInfo = mNewsInfolist.get(position);
		holder.newsTitle.setText(newsInfo.getTitle());
		String newsPic = newsInfo.getTitleImg();
		if (!TextUtils.isEmpty(newsPic) && Tool.showImg()) {
			// The remote image is resized to the exact card size so it fills the ImageView.
			Picasso.with(mContext).load(newsPic).resize(mBgWidth, mBgHeight).into(holder.newsPic);
		} else {
			// Cancelling first stops a late download for the recycled view's previous item from
			// replacing the default image.
			Picasso.with(mContext).cancelRequest(holder.newsPic);
			holder.newsPic.setImageResource(R.drawable.big_news_default_img);
		}
		// 评论
		holder.newsComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens comments for this news id with the fixed code 231 and an empty final
				// argument.
				CommentUtil.showComment(mContext,
						String.valueOf(231),
						String.valueOf(newsInfo.getNewsId()),
						"");
			}
		});
		
		// 分享
		holder.newsShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newsId = String.valueOf(newsInfo.getNewsId());
				// The share title is the app name, ": ", then the news title.
				String shareTitle = mContext.getResources().getString(R.string.cloudread_app_name)
						+ ": " + newsInfo.getTitle();
				MoreOptionsPop moreOptionsPop = new MoreOptionsPop(mContext);
				moreOptionsPop.show(false, String.valueOf(230),
						newsId, "", shareTitle, newsInfo.getUrl(), newsInfo.getTitle(), null);
			}
		});
		// 收藏
		holder.newsCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(mContext, LinkTextActivity.class);
				// Unlike LocalAdapter, the card passes getUrl rather than getShareUrl, with the
				// int 231 as "isFrom".
				intent.putExtra("url", newsInfo.getUrl());
				intent.putExtra("title", newsInfo.getTitle());
				intent.putExtra("newsId", String.valueOf(newsInfo.getNewsId()));
				intent.putExtra("isFrom", 231);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Not static, so each holder keeps a reference to its adapter; one is stored in each card's
	 * tag.
	 */
	class ViewHolder {
		TextView newsTitle;
		ImageView newsPic;
		ImageView newsType; // 类型
		TextView newsComment; // 评论
		TextView newsCollect; // 收藏
		TextView newsShare; // 分享
	}

}
