/*
 * Binds a list of NewsInfo records to recycled news rows, caching each row's views in a ViewHolder
 * stored as the row's tag. Every bind fills the title, comment count, origin, a type label taken
 * from a map built at construction, and a Picasso thumbnail or the default drawable. The item's
 * type id decides the row's look (listen button, colour block, image grid or single picture) and
 * which activity a tap starts. The list is held by reference and shared: setList and clear change
 * what getCount and getView see without calling notifyDataSetChanged, and the listen button hands
 * that same list to NewsFragment.playRadio.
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
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地adapter
 */
public class LocalAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Maps each type id to its display label; init fills it by pairing TYPE_ID[i] with
	 * TYPE_NAME[i], so both arrays must keep the same length and order, and a duplicate id keeps
	 * the later label.
	 */
	private HashMap<String, String> mTypeList = new HashMap<String, String>();
	// json list
	private List<NewsInfo> list;
	private static final String[] TYPE_NAME = {
		"图集", "新闻", "视频", "专题", "集成", "直播"
	};
	private static final String[] TYPE_ID = {
		FirstNewsFragment.NEWS_TPYE_PIC,
		FirstNewsFragment.NEWS_TYPE_NEWS,
		FirstNewsFragment.NEWS_TYPE_VIDEO,
		FirstNewsFragment.NEWS_TYPE_SUBJECT,
		FirstNewsFragment.NEWS_TYPE_WEBURL,
		FirstNewsFragment.TYPE_LIVING
	};
	/**
	 * Width handed to each row's GridPicAdapter, computed once in init as a third of the screen
	 * width after subtracting 50; e.g. 1080 gives (1080 - 50) / 3 = 343.
	 */
	private int mGridCellWidth;
	public LocalAdapter(Context context, List<NewsInfo> list) {
		mContext = context;
		this.list = list;
		init();
	}

	private void init() {
		mGridCellWidth = (DisplayUtil.getScreenWidth(mContext) - 50) / 3;
		for (int i = 0; i < TYPE_ID.length; i++) {
			mTypeList.put(TYPE_ID[i], TYPE_NAME[i]);
		}
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list reports zero rows, so the widget never calls getView for it.
		if (null != list) {
			return list.size();
		} else {
			return 0;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, not the news id, so ids move whenever the list changes.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means no recycled row is available, so the layout is inflated and its
		// children are looked up once; later binds reuse the holder from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_news, parent, false);
			holder.newsTitle = (TextView) view.findViewById(R.id.news_title);
			holder.newsPic = (ImageView) view.findViewById(R.id.news_pic);
			holder.newsListenButton = (Button) view
					.findViewById(R.id.news_listen_button);
			holder.newsClassificationType = (TextView) view
					.findViewById(R.id.news_classification_type);
			holder.newsType = (TextView) view.findViewById(R.id.news_type);
			holder.newsCommentSize = (TextView) view
					.findViewById(R.id.news_operate_comment_view);
			holder.typeBackground = (RelativeLayout) view
					.findViewById(R.id.news_type_view);
			holder.gvPic = (GridView) view
					.findViewById(R.id.gridview_follow_pic);
			holder.titleImg = (RelativeLayout) view
					.findViewById(R.id.news_pic_view);
			// Each recycled row owns one grid adapter, created empty and refilled with setList on
			// every picture-gallery bind.
			holder.gridPicAdapter = new GridPicAdapter(mContext, null, mGridCellWidth);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// json
		final NewsInfo newsInfo = list.get(position);

		final String typeId = newsInfo.getTypeId();
		final String titleImg = newsInfo.getTitleImg();
		String comment = newsInfo.getCommAmount();
		// An empty or missing count is shown as "0", while the intents below still pass the raw
		// getCommAmount value.
		if (TextUtils.isEmpty(comment)) {
			comment = "0";
		}
		// text
		holder.newsTitle.setText(newsInfo.getTitle());
		// comment
		holder.newsCommentSize.setText(comment);
		// source
		holder.newsClassificationType.setText(newsInfo.getOrigin());
		// type
		holder.newsType.setText(mTypeList.get(typeId));
		// img 是否有图片需要处理 以及 非wifi状态
		if (Tool.showImg() && !TextUtils.isEmpty(titleImg)) {
			// The remote image loads only when Tool.showImg() is true and a URL exists; otherwise
			// the default drawable goes through Picasso at the same size, which also replaces any
			// request still pending on the recycled ImageView.
			Picasso.with(mContext)
					.load(titleImg)
					.resizeDimen(R.dimen.image_news_list_width,
							R.dimen.image_news_list_height)
					.placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img).into(holder.newsPic);
		} else {
			Picasso.with(mContext).load(R.drawable.news_default_img)
					.resizeDimen(R.dimen.image_news_list_width, R.dimen.image_news_list_height)
					.placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img)
					.into(holder.newsPic);
		}

		// 浏览过的新闻 标题变成淡灰色
		if (AppApplication.getReadNewsHashSet().contains(
				String.valueOf(newsInfo.getNewsId()))) {
			// The read set holds ids as strings, so the numeric news id is converted with
			// String.valueOf before the lookup.
			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_read_color));
		} else {
			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_unread_color));
		}

		// 播放按钮
		if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
			// Only plain news items show the listen button; INVISIBLE rather than GONE keeps its
			// space in the layout.
			holder.newsListenButton.setVisibility(View.VISIBLE);
		} else {
			holder.newsListenButton.setVisibility(View.INVISIBLE);
		}

		if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {// 图集
			// Picture galleries swap the single image for the grid and limit the title to one
			// line. Every element of the image JSON array must be an object with a string
			// "origin"; e.g. [{"origin":"a"},{"origin":"b"}] gives picList [a, b].
			try {
				holder.newsTitle.setLines(1);
				holder.gvPic.setVisibility(View.VISIBLE);
				holder.titleImg.setVisibility(View.GONE);
				final JSONArray imgArray = new JSONArray(
						newsInfo.getImgArr());
				ArrayList<String> picList = new ArrayList<String>();
				for (int i = 0; i < imgArray.length(); i++) {
					picList.add(imgArray.getJSONObject(i).getString("origin"));
				}
				holder.gridPicAdapter.setList(picList);
				holder.gvPic.setAdapter(holder.gridPicAdapter);
				// Tapping any grid cell opens the same gallery; the cell position is not passed,
				// and the extras match the row click except that "from" is absent.
				holder.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// 启动新建图集
						Intent intent = new Intent(mContext,
								PictureActivity.class);
						intent.putExtra("comment", newsInfo.getCommAmount());
						intent.putExtra("title", newsInfo.getTitle());
						intent.putExtra("commentFlag", newsInfo.getCommentFlag());
						intent.putExtra("fileUuid", newsInfo.getFileUuid());
						intent.putExtra("newsId",
								String.valueOf(newsInfo.getNewsId()));
						intent.putExtra("messageType",
								String.valueOf(230));
						intent.putExtra("weixinUrl", newsInfo.getWeixinUrl());
						intent.putExtra("fromtag", true);
						// A URL that contains "http:" or "https:" anywhere is used unchanged;
						// anything else, e.g. "/123", is appended to the fixed gallery base.
						String picturesUrl=newsInfo.getUrl().indexOf("http:") != -1 || newsInfo.getUrl().indexOf("https:") != -1 ? newsInfo.getUrl() : "http://pictures.example/gallery"
								+ newsInfo.getUrl();
						intent.putExtra("picturesurl", picturesUrl);
						mContext.startActivity(intent);	
						
					}
				});
			} catch (JSONException e) {
				// Bad JSON or a missing "origin" key throws before setList runs, so the grid is
				// hidden while still holding the previous item's pictures, and the row falls back
				// to the single-image layout.
				e.printStackTrace();
				holder.gvPic.setVisibility(View.GONE);
				holder.titleImg.setVisibility(View.VISIBLE);
				holder.newsTitle.setLines(2);
			}
		} else {
			// Every other type resets the views a recycled gallery row may have changed.
			holder.gvPic.setVisibility(View.GONE);
			holder.titleImg.setVisibility(View.VISIBLE);
			holder.newsTitle.setLines(2);
		}
		// type 色块更新
		if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
			// News and gallery items still get a colour, but their block is hidden; INVISIBLE
			// keeps the block's space in the layout.
			holder.typeBackground.setBackgroundColor(Color.parseColor("#84afe4"));
			holder.typeBackground.setVisibility(View.INVISIBLE);
		} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color.parseColor("#89ca7b"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color.parseColor("#f9ca76"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color.parseColor("#df909c"));
			holder.typeBackground.setVisibility(View.INVISIBLE);
		} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color.parseColor("#ff9c00"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		} else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color.parseColor("#fbbf31"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		}

		// 语音播放
		holder.newsListenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsFragment.getInstance().playRadio(list, position);
			}
		});
		
		// Held so the click handler can grey the title at once, without waiting for a rebind.
		final TextView pressView=holder.newsTitle;
		// 跳转到详情
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each type id starts its own screen: news passes the whole NewsInfo, video passes
				// a VideoNewsInfo converted from it, and web-link and live items both open
				// LinkTextActivity with the share URL, told apart by "isFrom" (the type id string
				// or the int 1004). An unmatched type starts nothing, but the title is still
				// greyed.
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
					// 跳转到新闻内容页
					Intent intent = new Intent();
					intent.setClass(mContext, NewsContentActivity.class);
					intent.putExtra("newsInfo", newsInfo);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
					// 启动新建图集
					Intent intent = new Intent();
					intent.setClass(mContext, PictureActivity.class);
					intent.putExtra("from", true);
					intent.putExtra("title", newsInfo.getTitle());
					intent.putExtra("commentFlag", newsInfo.getCommentFlag());
					intent.putExtra("comment", newsInfo.getCommAmount());
					intent.putExtra("fileUuid", newsInfo.getFileUuid());
					intent.putExtra("newsId",
							String.valueOf(newsInfo.getNewsId()));
					intent.putExtra("messageType",
							String.valueOf(230));
					intent.putExtra("weixinUrl", newsInfo.getWeixinUrl());
					intent.putExtra("fromtag", true);
					String picturesUrl=newsInfo.getUrl().indexOf("http:") != -1 || newsInfo.getUrl().indexOf("https:") != -1 ? newsInfo.getUrl() : "http://pictures.example/gallery"
							+ newsInfo.getUrl();
					intent.putExtra("picturesurl", picturesUrl);
					mContext.startActivity(intent);					
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {

					Intent intent = new Intent();
					intent.setClass(mContext, VideoContentActivity.class);
					VideoNewsInfo data = VideoNewsInfo
							.getVideoNewsInfo(newsInfo);
					intent.putExtra("data", data);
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

					Intent intent = new Intent(mContext, LinkTextActivity.class);
					intent.putExtra("isFrom", typeId);
					intent.putExtra("title", newsInfo.getTitle());
					intent.putExtra("url", newsInfo.getShareUrl());
					intent.putExtra("newsId",
							String.valueOf(newsInfo.getNewsId()));
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);

				} else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {

					Intent intent = new Intent();
					intent.setClass(mContext, LinkTextActivity.class);
					intent.putExtra("url", newsInfo.getShareUrl());
					intent.putExtra("title", newsInfo.getTitle());
					intent.putExtra("newsId",
							String.valueOf(newsInfo.getNewsId()));
					intent.putExtra("isFrom", 1004);
					mContext.startActivity(intent);

				} 
				if (null !=pressView){
					pressView.setTextColor(Color.parseColor("#a1a1a1"));
				}
			}
		});
		
		return view;
	}

	/**
	 * Empties the shared list in place, so the caller's list is emptied too; the adapter is not
	 * notified.
	 */
	public void clear() {
		list.clear();
	}

	public List<NewsInfo> getList() {
		return list;
	}

	/**
	 * Swaps the reference only; the caller must notify the adapter before the rows change.
	 */
	public void setList(List<NewsInfo> list) {
		this.list = list;
	}

	/**
	 * Static so it holds no reference to the adapter; one instance lives in each row's tag for
	 * that row's whole life.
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
		GridPicAdapter gridPicAdapter;
		RelativeLayout titleImg;
	}

}
