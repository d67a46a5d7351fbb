/*
 * Fills a list of topics, each row showing a title and a picture whose height is two thirds of the
 * width left after the side margins. Rows are reused through a ViewHolder stored as the view tag.
 * A picture is loaded with Picasso only when the URL is nonempty and Tool.showImg() allows it;
 * otherwise any pending load is cancelled and a default image is shown.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.content.Context;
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
import com.lorsanex.cloudread.module.news.parser.TopicInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial list with the one passed in, which may be null;
	 * getCount allows for that.
	 */
	private ArrayList<TopicInfo> topicList = new ArrayList<TopicInfo>();
	private Context mContext;
	private int mWidth;
	private int mHeight;

	public TopicAdapter(Context context, ArrayList<TopicInfo> topicList) {
		mContext = context;
		this.topicList = topicList;
		
		init();
	}

	public ArrayList<TopicInfo> getTopicList() {
		return topicList;
	}

	public void setTopicList(ArrayList<TopicInfo> topicList) {
		this.topicList = topicList;
	}

	private void init() {
		int screenWidth = DisplayUtil.getScreenWidth(mContext);
		int audioViewMargin = mContext.getResources().getDimensionPixelSize(
				R.dimen.item_audio_visual_margin);
		// With a 1080 px screen and a 24 px margin this gives 1032 x 688.
		mWidth = screenWidth - audioViewMargin * 2;
		mHeight = mWidth * 2 / 3;
	}

	static class ViewHolder {
		TextView tvTitle;
		ImageView image;
	}

	@Override
	public int getCount() {
		return topicList!=null?topicList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views cached only when no recycled row is offered.
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_topic, parent, false);
			
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textview_topic_title);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview_topic);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TopicInfo info = topicList.get(position);
		holder.tvTitle.setText(info.getTitle());

		// The cast requires the image's parent in list_item_topic to be a RelativeLayout; the
		// height is reset on every bind so reused rows keep the same size.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
		lp.height = mHeight;
		holder.image.setLayoutParams(lp);

		String imageUrl = info.getImg();

		if (!TextUtils.isEmpty(imageUrl) && Tool.showImg()) {
			 Picasso.with(mContext) .load(imageUrl).resize(mWidth, mHeight).placeholder(R.drawable.big_news_default_img).error(R.drawable.big_news_default_img).into(holder.image);
		} else {
			// Cancelling stops an earlier load started for a recycled row from landing on this
			// row's image.
			Picasso.with(mContext).cancelRequest(holder.image);
			holder.image.setImageResource(R.drawable.big_news_default_img);
		}

		return convertView;
	}


}
