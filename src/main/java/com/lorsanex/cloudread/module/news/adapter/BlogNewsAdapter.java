/*
 * Binds a list of NewsInfo to rows of a single layout, each showing a title, an origin and a title
 * image. The title is coloured by whether the item's news id, as a string, is in the
 * application-wide read-news set. Rows are recycled through a ViewHolder kept as the view's tag.
 * Tapping a row opens LinkTextActivity with the item's blog id, title, url and weixin url. The
 * list is held by reference, and setList and clearData do not refresh the view, so the caller must
 * call notifyDataSetChanged after them.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.GridPicAdapter;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlogNewsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Screen width in pixels, read once in init; grid cells are sized as (width - 50) / 3, so a
	 * 1080-pixel display gives 1030 / 3 = 343 pixels with integer division.
	 */
	private int mBgWidth;
	/**
	 * Held by reference, not copied, so clearData empties the caller's list as well.
	 */
	private List<NewsInfo> mNewsInfolist;
	private boolean mIsFirstChannel;
	private String mPlayVideoUrl;
	private int mPressedId;

	private final static int TOP = 0;
	private final static int MIDDLE = 1;

	public BlogNewsAdapter(Context context, List<NewsInfo> newsInfolist) {
		this.mContext = context;
		this.mNewsInfolist = newsInfolist;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mBgWidth = wm.getDefaultDisplay().getWidth();
	}

	public List<NewsInfo> getList() {
		return mNewsInfolist;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for rows to change.
	 */
	public void setList(List<NewsInfo> list) {
		this.mNewsInfolist = list;
	}
	public void setChannel(boolean flag){
		this.mIsFirstChannel = flag;
	}
	private boolean getFirstChannel(){
		return mIsFirstChannel;
	}

	public void clearData() {
		mNewsInfolist.clear();
	}

	@Override
	public int getCount() {
		return mNewsInfolist.size();
	}

	/**
	 * Every position reports MIDDLE, so all rows share one of the two recycle pools declared by
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return MIDDLE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public NewsInfo getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to size - 1.
		return mNewsInfolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its views are looked up once; recycled rows get them back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_news_round, null);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			holder.newsPic = (UserImageView) convertView.findViewById(R.id.news_pic);
			holder.newsListenButton = (Button) convertView.findViewById(R.id.news_listen_button);
			holder.newsClassificationType = (TextView) convertView.findViewById(R.id.news_classification_type);
			holder.titleImg = (RelativeLayout) convertView.findViewById(R.id.news_pic_view);
			holder.gvPic = (GridView) convertView.findViewById(R.id.gridview_follow_pic);
			// Each inflated row gets its own grid adapter with no data and a cell width of a third
			// of the adjusted screen width.
			holder.gridPicAdapter = new GridPicAdapter(mContext, null, (mBgWidth - 50) / 3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SharedPreferencesUtil.readString("noPicPic", "Pic");
		final ViewHolder viewHolder =  holder;
		final NewsInfo newsInfo = mNewsInfolist.get(position);

		holder.newsTitle.setText(newsInfo.getTitle());
		holder.newsClassificationType.setText(newsInfo.getOrigin());
		// Visibility and line count are reset on every bind, so a recycled row never keeps state
		// from another item.
		holder.gvPic.setVisibility(View.GONE);
		holder.titleImg.setVisibility(View.VISIBLE);
		holder.newsTitle.setLines(2);
		String newsPic = newsInfo.getTitleImg();

		holder.newsPic.displayImage(newsPic);

		if (AppApplication.getReadNewsHashSet().contains(String.valueOf(newsInfo.getNewsId()))) {
			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_read_color));
		} else {
			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_unread_color));
		}
		// INVISIBLE keeps the button's space in the layout while hiding it.
		holder.newsListenButton.setVisibility(View.INVISIBLE);

		// Setting a new listener on each bind replaces the one left by a recycled row, so the tap
		// uses this bind's item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsInfo info = mNewsInfolist.get(position);
				Intent intent = new Intent(mContext, LinkTextActivity.class);
				// The newsId extra carries the blog id, while the read-colour check above uses the
				// news id.
				intent.putExtra("newsId", newsInfo.getBlogId());
				intent.putExtra("title", newsInfo.getTitle());
				intent.putExtra("url", newsInfo.getUrl());
				intent.putExtra("weixinUrl",newsInfo.getWeixinUrl());
				intent.putExtra("isFrom", String.valueOf(20));
				mContext.startActivity(intent);

				if ( viewHolder != null && viewHolder.newsTitle != null ) {
					// This only recolours the current view; the next bind sets the colour again
					// from the read-news set.
					viewHolder.newsTitle.setTextColor(Color.parseColor("#a1a1a1"));
				}
			}
		});
		return convertView;
	}

	private void showToast(String msg) {
		ToastUtil.showToast(msg, Toast.LENGTH_LONG);
	}
	/**
	 * Resolves the string resource, then shows it as a long toast.
	 */
	public void showToast(int msg) {
		showToast(mContext.getString(msg));
	}

	/**
	 * Caches the row's child views; getView fills only the ones it looks up.
	 */
	class ViewHolder {
		TextView newsTitle;
		UserImageView newsPic;
		Button newsListenButton;
		TextView newsClassificationType;
		RelativeLayout titleImg;
		TextView topNewsContent;
		ImageView topNewsImg;
		TextView newsTopType; // 置顶
		RelativeLayout topTitleLayout; // 置顶
		GridView gvPic;
		GridPicAdapter gridPicAdapter;
		Map<String, Object> vo = new HashMap<String, Object>();
	}
}
