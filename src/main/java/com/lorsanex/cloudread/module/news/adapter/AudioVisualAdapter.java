/*
 * Backs a list of picture cards, one per NewsInfo in the list it is given. The constructor works
 * out one picture size for every row from the screen width minus a margin dimension on each side.
 * getView builds or reuses a row through a ViewHolder, then fills the colour, title, time and
 * picture, and sets a click that starts LinkTextActivity with that item's extras. The adapter
 * keeps the caller's list by reference, so replacing or changing it shows only after
 * notifyDataSetChanged.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.Tool;

import java.util.List;

/**
 * 声像栏目列表: each row is a coloured card with a 3:2 picture, the title and the time. A tap
 * opens the item's url in LinkTextActivity, like the space-time channel.
 */
public class AudioVisualAdapter extends BaseAdapter {

	// Card colours, cycled by position.
	private static final int[] BACKGROUND_COLOR = {R.color.news_background1,
			R.color.news_background2, R.color.news_background3,
			R.color.news_background4, R.color.news_background5,
			R.color.news_background6, R.color.news_background7,
			R.color.news_background8, R.color.news_background9,
			R.color.news_background10
			};

	private Context mContext;
	private LayoutInflater mInflater;
	private List<NewsInfo> mNewsInfolist;
	private int mBgWidth;
	private int mBgHeight;

	public AudioVisualAdapter(Context context, List<NewsInfo> list) {
		mContext = context;
		mNewsInfolist = list;
		mInflater = LayoutInflater.from(context);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.item_audio_visual_margin);
		// The card spans the screen less one margin on each side: a 1080px screen with a 30px
		// margin gives 1080 - 60 = 1020px.
		mBgWidth = DisplayUtil.getScreenWidth(context) - padding * 2;
		// Integer 3:2 height from the width: 1020 * 2 / 3 = 680px, which is both the row's picture
		// height and Picasso's resize target.
		mBgHeight = mBgWidth * 2 / 3;
	}

	/**
	 * Replaces the list reference; callers refresh with notifyDataSetChanged.
	 */
	public void setList(List<NewsInfo> list) {
		mNewsInfolist = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows empty until setList supplies one.
		return mNewsInfolist != null ? mNewsInfolist.size() : 0;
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
			convertView = mInflater.inflate(R.layout.list_item_audio_visual, parent, false);
			holder.card = convertView.findViewById(R.id.audio_visual_card);
			holder.pic = (ImageView) convertView.findViewById(R.id.audio_visual_pic);
			holder.title = (TextView) convertView.findViewById(R.id.audio_visual_title);
			holder.time = (TextView) convertView.findViewById(R.id.audio_visual_time);
			ViewGroup.LayoutParams params = holder.pic.getLayoutParams();
			// The picture height is set only when a row is inflated; recycled rows keep it because
			// every card shares the same size.
			params.height = mBgHeight;
			holder.pic.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NewsInfo newsInfo = mNewsInfolist.get(position);
		// Colours repeat every ten rows: position 12 gives 12 % 10 = 2, so news_background3.
		holder.card.setBackgroundResource(BACKGROUND_COLOR[position % BACKGROUND_COLOR.length]);
		holder.title.setText(newsInfo.getTitle());
		String time = newsInfo.getTimeline();
		// A null or empty time hides the view; the else branch restores VISIBLE because a recycled
		// row may have been hidden for an earlier item.
		if (TextUtils.isEmpty(time)) {
			holder.time.setVisibility(View.GONE);
		} else {
			holder.time.setText(time);
			holder.time.setVisibility(View.VISIBLE);
		}
		String newsPic = newsInfo.getTitleImg();
		// The image loads only for a non-empty URL when Tool.showImg() is true; resize to the card
		// size and then centerCrop fills the 3:2 frame without stretching.
		if (!TextUtils.isEmpty(newsPic) && Tool.showImg()) {
			Picasso.with(mContext).load(newsPic).placeholder(R.drawable.big_news_default_img)
					.error(R.drawable.big_news_default_img).resize(mBgWidth, mBgHeight)
					.centerCrop().into(holder.pic);
		} else {
			// Cancelling the request stops a slow load started for the row's previous item from
			// replacing the default picture on this reused row.
			Picasso.with(mContext).cancelRequest(holder.pic);
			holder.pic.setImageResource(R.drawable.big_news_default_img);
		}

		// Set on every bind so a recycled row opens its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, LinkTextActivity.class);
				intent.putExtra("url", newsInfo.getUrl());
				intent.putExtra("title", newsInfo.getTitle());
				intent.putExtra("newsId", String.valueOf(newsInfo.getNewsId()));
				// "isFrom" is put as an int, not a String, so the receiver has to read it as an
				// int.
				intent.putExtra("isFrom", 231);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Stored as the row's tag so findViewById runs only when a row is inflated, not on every bind.
	 */
	class ViewHolder {
		View card;
		ImageView pic;
		TextView title;
		TextView time;
	}
}
