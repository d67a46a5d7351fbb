/*
 * Binds a list of news items to feed rows, each styled and clickable according to the item's type
 * id. getView fills a recycled row and reads the shared read-news set and a saved image
 * preference. Picture items also fill a nested grid whose adapter lives in the row's holder.
 * Clicking a row or a grid cell builds an Intent for the screen that fits the type and starts it
 * from the Context. The list reference is shared with callers through clear, getList and setList.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.GridPicAdapter;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.VideoContentActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.NewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row adapter whose data is the NewsInfo list passed in or later set. Type ids come from
 * FirstNewsFragment constants, and the per-type branches below compare against them with equals.
 */
public class CustomAdapter extends BaseAdapter {
	private List<NewsInfo> list;	
	/**
	 * Screen width in pixels, read once in init and used to size the picture grid's cells.
	 */
	private int mBgWidth;
	private Context mContext;
	/**
	 * Display labels, matched by index to TYPE_ID: entry i of one array labels entry i of the
	 * other.
	 */
	private static final String[] TYPE_NAME = { "图集","新闻", "视频", "专题",
			"集成" };
	private static final String[] TYPE_ID = {
			FirstNewsFragment.NEWS_TPYE_PIC, FirstNewsFragment.NEWS_TYPE_NEWS,
			FirstNewsFragment.NEWS_TYPE_VIDEO,
			FirstNewsFragment.NEWS_TYPE_SUBJECT,
			FirstNewsFragment.NEWS_TYPE_WEBURL };
	
	/**
	 * Maps each type id to its label, filled once by init; an id not in TYPE_ID has no entry.
	 */
	private HashMap<String, String> mTypeList = new HashMap<String, String>();

	/**
	 * mContext must be assigned before init runs, because init reads the screen width through it.
	 */
	public CustomAdapter(Context context,List<NewsInfo> list) {
		mContext = context;
		this.list = list;
		init();
	}

	/**
	 * Pairs the two arrays by index, so both must keep the same length and order (five entries
	 * each here).
	 */
	private void init() {
		mBgWidth = DisplayUtil.getScreenWidth(mContext);
		for (int i = 0; i < TYPE_ID.length; i++) {
			mTypeList.put(TYPE_ID[i], TYPE_NAME[i]);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and look up child views only for a new row; a recycled row brings its holder
		// back through the view tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_news, parent, false);
			holder.newsTitle = (TextView) convertView
					.findViewById(R.id.news_title);
			holder.newsPic = (ImageView) convertView
					.findViewById(R.id.news_pic);
			holder.newsListenButton = (Button) convertView
					.findViewById(R.id.news_listen_button);

			holder.newsClassificationType = (TextView) convertView
					.findViewById(R.id.news_classification_type);
			holder.newsType = (TextView) convertView
					.findViewById(R.id.news_type);
			holder.newsCommentSize = (TextView) convertView.findViewById(R.id.news_operate_comment_view);
			holder.typeBackground = (RelativeLayout) convertView
					.findViewById(R.id.news_type_view);
			
			holder.gvPic = (GridView) convertView
					.findViewById(R.id.gridview_follow_pic);
			
			holder.titleImg = (RelativeLayout) convertView
					.findViewById(R.id.news_pic_view);
			
			// Each grid cell is a third of the screen width after 50 pixels are taken off, e.g. a
			// 1080 wide screen gives (1080 - 50) / 3 = 343.
			holder.gridPicAdapter = new GridPicAdapter(mContext, null, (mBgWidth - 50) / 3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsInfo newsInfo = list.get(position);
		 final String newsID=String.valueOf(newsInfo.getNewsId());
		final String typeId = newsInfo.getTypeId();
		String titleImg = newsInfo.getTitleImg();
		holder.newsTitle.setText(newsInfo.getTitle());
		// A null or empty comment count is shown as "0".
		if (!TextUtils.isEmpty(newsInfo.getCommAmount())) {
			holder.newsCommentSize.setText(newsInfo.getCommAmount());
		}else{
			holder.newsCommentSize.setText("0");
		}
		
		holder.newsClassificationType.setText(newsInfo.getOrigin());
		// A type id without a mapped label gets null here, so the type label shows no text.
		holder.newsType.setText(mTypeList.get(typeId));
		
		
		// Remote thumbnails load only when the saved "noPicPic" value is "Pic", which is also the
		// default when nothing is saved.
		String noPicPic=SharedPreferencesUtil.readString("noPicPic", "Pic");

		if (!TextUtils.isEmpty(titleImg)&&noPicPic.equals("Pic")) {
			Picasso.with(mContext).load(titleImg).resizeDimen(R.dimen.image_news_list_width, R.dimen.image_news_list_height).placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img).into(holder.newsPic);
		}else{
			Picasso.with(mContext).load(R.drawable.news_default_img).resizeDimen(R.dimen.image_news_list_width, R.dimen.image_news_list_height).placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img).into(holder.newsPic);
		}
		// The title colour comes from the app-wide read set, keyed by the news id as a string.
		if (AppApplication.getReadNewsHashSet().contains(String.valueOf(newsInfo.getNewsId()))) {
			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_read_color));
		} else {
			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_unread_color));
		}
		// INVISIBLE, not GONE, keeps the button's space so row layouts line up across types.
		if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {//只有文章才显示听按钮
			holder.newsListenButton.setVisibility(View.VISIBLE);
		}else{
			holder.newsListenButton.setVisibility(View.INVISIBLE);
		}
		
		if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
			try {

				// Picture items swap the single thumbnail for the image grid and cut the title to
				// one line.
				holder.newsTitle.setLines(1);
				holder.gvPic.setVisibility(View.VISIBLE);
				holder.titleImg.setVisibility(View.GONE);
				
				// Each element of imgArr must be an object with an "origin" string; any mismatch
				// throws and falls to the catch below.
				JSONArray imgArray = new JSONArray(newsInfo.getImgArr());
				ArrayList<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgArray.length(); j++) {
					JSONObject image = imgArray.getJSONObject(j);
					picList.add(image.getString("origin"));
				}
				
				// A recycled row reuses its holder's grid adapter, so setList replaces the
				// previous item's images.
				holder.gridPicAdapter.setList(picList);
				
				holder.gvPic.setAdapter(holder.gridPicAdapter);
				
				// Every cell opens the same gallery as a row click, with the same extras; the
				// clicked cell's position is not passed.
				holder.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						Intent intent = new Intent(mContext , PictureActivity.class);
						
						intent.putExtra("comment", newsInfo.getCommAmount());
						intent.putExtra("title", newsInfo.getTitle());
						intent.putExtra("commentFlag", newsInfo.getCommentFlag());
						intent.putExtra("fileUuid", newsInfo.getFileUuid());
						intent.putExtra("newsId", String.valueOf(newsInfo.getNewsId()));
						intent.putExtra("messageType", String.valueOf(230));
						intent.putExtra("weixinUrl", newsInfo.getWeixinUrl());
						
						intent.putExtra("fromtag", true);
						// A url containing "http:" or "https:" anywhere is passed as is; otherwise
						// it is appended to a fixed gallery prefix, e.g. "/42.html" becomes prefix
						// + "/42.html".
						intent.putExtra("picturesurl", (newsInfo.getUrl().indexOf("http:")!=-1||newsInfo.getUrl().indexOf("https:")!=-1)?newsInfo.getUrl():"http://gallery.example/pictures"+newsInfo.getUrl());
						mContext.startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				// Bad image JSON falls back to the single-thumbnail layout with a two-line title.
				holder.gvPic.setVisibility(View.GONE);
				holder.titleImg.setVisibility(View.VISIBLE);
				holder.newsTitle.setLines(2);
			}

		}else{
			// Non-picture types must reset these views, since a recycled row may still show a
			// picture row's grid.
			holder.gvPic.setVisibility(View.GONE);
			holder.titleImg.setVisibility(View.VISIBLE);
			holder.newsTitle.setLines(2);
		}
		
		
		// Each known type gets its own badge colour, but news and picture badges stay hidden; an
		// unknown type is cleared to transparent.
		if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color
					.parseColor("#84afe4"));
			holder.typeBackground.setVisibility(View.INVISIBLE);
		} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color
					.parseColor("#89ca7b"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color
					.parseColor("#f9ca76"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color
					.parseColor("#df909c"));
			holder.typeBackground.setVisibility(View.INVISIBLE);
		} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color
					.parseColor("#ff9c00"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		} else {
			holder.typeBackground.setBackgroundColor(Color.TRANSPARENT);
			holder.typeBackground.setVisibility(View.INVISIBLE);
		}

		// Listeners are set again on every bind so they capture this row's position and item, not
		// those of the row the view was recycled from.
		holder.newsListenButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hands the whole list and this position to the news fragment's singleton for
				// playback.
				NewsFragment.getInstance().playRadio(list,position);
				
			}
		});

		// The click handler keeps the title view so it can grey it after opening the item.
		final TextView pressView = holder.newsTitle;

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branch matches the one used for styling; an unknown type opens nothing but
				// still greys the title.
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, NewsContentActivity.class);
					intent.putExtra("newsInfo", newsInfo);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, PictureActivity.class);
					intent.putExtra("from", true);
					intent.putExtra("title", newsInfo.getTitle());
					intent.putExtra("commentFlag", newsInfo.getCommentFlag());
					intent.putExtra("comment", newsInfo.getCommAmount());
					intent.putExtra("fileUuid", newsInfo.getFileUuid());
					intent.putExtra("newsId", String.valueOf(newsInfo.getNewsId()));
					intent.putExtra("messageType", String.valueOf(230));
					intent.putExtra("weixinUrl", newsInfo.getWeixinUrl());
					
					intent.putExtra("fromtag", true);
					intent.putExtra("picturesurl", (newsInfo.getUrl().indexOf("http:")!=-1||newsInfo.getUrl().indexOf("https:")!=-1)?newsInfo.getUrl():"http://gallery.example/pictures"+newsInfo.getUrl());
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);

				} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, VideoContentActivity.class);
					// Video screens get a VideoNewsInfo built from the item, not the NewsInfo
					// itself.
					intent.putExtra("data", VideoNewsInfo.getVideoNewsInfo(newsInfo));
					intent.putExtra("messageType", typeId);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);

				} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, TopicListActivity.class);
					intent.putExtra("topicid", newsInfo.getTopicId());
					intent.putExtra("from", true);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)) {
					//网页全文
					Intent intent=new Intent(mContext,LinkTextActivity.class);
					intent.putExtra("isFrom", typeId);
					intent.putExtra("title", newsInfo.getTitle());
					// Web items open their share url, not the url the gallery uses.
					intent.putExtra("url", newsInfo.getShareUrl());
					intent.putExtra("newsId", String.valueOf(newsInfo.getNewsId()));
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);

				}
				
				
				// The colour is set on the view at once; the next bind sets it again from the read
				// set.
				if (pressView != null) {

					pressView.setTextColor(Color.parseColor("#a1a1a1"));
				
				}
			}
		});

		return convertView;
	}

	

	/**
	 * Empties the shared list in place and does not notify observers, so the view refreshes only
	 * when the caller notifies.
	 */
	public void clear() {
		list.clear();
	}


	public List<NewsInfo> getList() {
		// Returns the adapter's own list, so changes made by the caller show in later binds.
		return list;
	}

	public void setList(List<NewsInfo> list) {
		// Replaces the reference without notifying; a null list makes getCount return zero.
		this.list = list;
	}

	/**
	 * Holds one row's looked-up views and its own grid adapter, stored as the row view's tag.
	 */
	static class ViewHolder {
		TextView newsTitle;
		ImageView newsPic;
		Button newsListenButton;
		TextView newsClassificationType;
		TextView newsType;
		TextView newsCommentSize;
		RelativeLayout typeBackground;
		GridView gvPic;
		RelativeLayout titleImg;
		GridPicAdapter gridPicAdapter;
	}
}
