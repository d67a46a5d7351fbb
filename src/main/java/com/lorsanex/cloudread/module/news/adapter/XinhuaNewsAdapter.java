/*
 * Binds a list of news items, with an optional banner item in front, to list rows, and opens a
 * matching screen when a row is tapped. When a banner is set it takes row 0 with its own layout,
 * and every later row n shows list index n - 1; without a banner, row n shows index n. getView
 * fills in text, type badges, images and read state for each row. Images load only while the
 * "noPicPic" preference reads "Pic". The row click listeners route by type id to the article,
 * picture, video, topic or web screens.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the display width used to size images. The context given must be an Activity, because row
 * clicks cast it to one to set transition animations.
 */
public class XinhuaNewsAdapter extends BaseAdapter {

	/**
	 * Stored by reference and never copied, so clearData and the caller share one list object.
	 */
	private List<NewsInfo> mNewsInfolist;
	private Context mContext;
	private LayoutInflater mInflater;
	private String mPlayVideoUrl;
	private int mBgWidth;//屏幕宽度
	private int mPressedId;

	/**
	 * View type codes. They must stay within 0..getViewTypeCount() - 1 so the list can recycle the
	 * two layouts separately.
	 */
	private static final int TOP = 0;
	private static final int MIDDLE = 1;

	/**
	 * When true, news rows show the item's channel name in the source line; otherwise they show
	 * its origin.
	 */
	private boolean mIsFirstChannel;
	/**
	 * Optional. Null means there is no banner row, and every position maps straight to a list
	 * index.
	 */
	private NewsInfo mBannerInfo;
	/**
	 * Maps a type id to its display label and is filled from TYPE_ID and TYPE_NAME in the
	 * constructor. An id missing from the map yields null, which setText shows as empty text.
	 */
	private HashMap<String, String> mTypeList = new HashMap<String, String>();

	public XinhuaNewsAdapter(Context context, List<NewsInfo> list,
			NewsInfo bannerinfo) {
		this.mContext = context;
		this.mNewsInfolist = list;
		this.mBannerInfo = bannerinfo;
		// Pairs the two arrays by index, so TYPE_NAME must be at least as long as TYPE_ID. If an
		// id appears twice, the name at the later index wins.
		for (int i = 0; i < TYPE_ID.length; i++) {
			mTypeList.put(TYPE_ID[i], TYPE_NAME[i]);
		}
		// Must run after mContext is assigned, because it takes the inflater and the window
		// service from it.
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Pixel width of the default display, read once at construction. Both the banner size and
		// the grid cell size are derived from it, and nothing here updates it afterwards.
		mBgWidth = display.getWidth();
	}

	public List<NewsInfo> getList() {
		return mNewsInfolist;
	}

	// 同时更新mBannerInfo，mNewsInfolist
	public void setList(List<NewsInfo> list, NewsInfo bannerinfo) {
		// Neither setList overload calls notifyDataSetChanged, so the caller has to do that after
		// swapping data.
		this.mNewsInfolist = list;
		this.mBannerInfo = bannerinfo;
	}

	/**
	 * Leaves mBannerInfo untouched, so a banner row that was set stays in place.
	 */
	public void setList(List<NewsInfo> list) {
		this.mNewsInfolist = list;
	}

	public void setChannel(boolean value) {
		this.mIsFirstChannel = value;
	}

	@SuppressWarnings("unused")
	private boolean getFirstChannel() {
		return mIsFirstChannel;
	}

	public void clearData() {
		// This empties the caller's list too, since it is the same object. Dropping the banner
		// also removes the extra row from getCount.
		mNewsInfolist.clear();
		mBannerInfo = null;
	}

	@Override
	public int getCount() {
		// The extra row is the banner when mBannerInfo is set, so rows 1..size are news. Without a
		// banner, rows 0..size-1 are news.
		return mNewsInfolist.size() + (mBannerInfo != null ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 with a banner present uses the banner layout. With no banner, every row,
		// including row 0, is MIDDLE.
		if (mBannerInfo != null) {
			if (position == 0) {
				return TOP;
			}
		}
		return MIDDLE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public NewsInfo getItem(int position) {
		return mNewsInfolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This final copy lets the click listener use the holder this view was last bound with.
		final ViewHolder viewHolder;
		ViewHolder holder;
		// A recycled view comes from the same view type, because getViewTypeCount keeps the two
		// layouts apart. Its tag therefore holds a holder with the matching fields set.
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == TOP) {
				convertView = mInflater.inflate(R.layout.news_list_first_pic,
						null);
				holder.topNewsImg = (ImageView) convertView
						.findViewById(R.id.top_show_pic);
				holder.topNewsContent = (TextView) convertView
						.findViewById(R.id.top_pic_text);
				holder.topTitleLayout = (RelativeLayout) convertView
						.findViewById(R.id.top_pic_content);
				holder.newsTopType = (TextView) convertView
						.findViewById(R.id.top_news_type);
				holder.topLiveIcon = (ImageView) convertView
						.findViewById(R.id.top_live_icon);

			} else {
				convertView = mInflater.inflate(R.layout.list_item_news, null);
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
				holder.newsCommentSize = (TextView) convertView
						.findViewById(R.id.news_operate_comment_view);
				holder.typeBackground = (RelativeLayout) convertView
						.findViewById(R.id.news_type_view);
				holder.titleImg = (RelativeLayout) convertView
						.findViewById(R.id.news_pic_view);
				holder.gvPic = (GridView) convertView
						.findViewById(R.id.gridview_follow_pic);
				// Subtracts 50 pixels from the width and splits the rest over three cells. On a
				// 1080 pixel display each cell is (1080 - 50) / 3 = 343 pixels after integer
				// division.
				holder.gridPicAdapter = new GridPicAdapter(mContext, null,
						(mBgWidth - 50) / 3);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		viewHolder = holder;
		// Read on every bind, so a changed preference applies as rows are rebound. Any value other
		// than "Pic" (which is also the default) shows only the default drawables.
		String noPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");
		if (getItemViewType(position) == TOP) {
			if (mBannerInfo != null) {
				String picUrl = mBannerInfo.getBanner();
				if (!TextUtils.isEmpty(picUrl) && "Pic".equals(noPicPic)) {
					// The banner is resized to a 3:2 box; for example, a 1080 pixel width gives
					// 1080 by 720.
					Picasso.with(mContext).load(picUrl)
							.resize(mBgWidth, mBgWidth * 2 / 3)
							.placeholder(R.drawable.big_news_default_img)
							.error(R.drawable.big_news_default_img)
							.into(holder.topNewsImg);
				} else {
					Picasso.with(mContext)
							.load(R.drawable.big_news_default_img)
							.resize(mBgWidth, mBgWidth * 2 / 3)
							.placeholder(R.drawable.big_news_default_img)
							.error(R.drawable.big_news_default_img)
							.into(holder.topNewsImg);
				}
				holder.topTitleLayout.setVisibility(View.VISIBLE);
				holder.topNewsContent.setText(mBannerInfo.getTitle());
				final String typeId = mBannerInfo.getTypeId();
				holder.newsTopType.setText(mTypeList.get(typeId));
				// The live icon is switched both on and off, so a recycled banner view does not
				// keep an icon from an earlier item.
				if (FirstNewsFragment.TYPE_LIVING.equals(mBannerInfo.getTypeId())) {
					holder.topLiveIcon.setVisibility(View.VISIBLE);
				}else {
					holder.topLiveIcon.setVisibility(View.GONE);
				}
				// Articles and topic web links hide the banner badge; the other listed types show
				// it in their own color or drawable. A type that matches none of these branches
				// keeps whatever visibility and color the view had before.
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)
						|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL
								.equals(typeId)) {// 几种新闻类型对应的图标背景是不同的
					holder.newsTopType.setBackgroundColor(Color
							.parseColor("#84afe4"));
					holder.newsTopType.setVisibility(View.GONE);
				} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
					holder.newsTopType.setBackgroundColor(Color
							.parseColor("#89ca7b"));
					holder.newsTopType.setVisibility(View.VISIBLE);
				} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
					holder.newsTopType.setBackgroundColor(Color
							.parseColor("#f9ca76"));
					holder.newsTopType.setVisibility(View.VISIBLE);
				} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
					holder.newsTopType.setBackgroundColor(Color
							.parseColor("#df909c"));
					holder.newsTopType.setVisibility(View.VISIBLE);
				} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)) {
					holder.newsTopType.setBackgroundColor(Color
							.parseColor("#ff9c00"));
					holder.newsTopType.setVisibility(View.VISIBLE);
				}else if (FirstNewsFragment.TYPE_SPACE_TIME.equals(typeId)) {
					holder.newsTopType.setBackgroundResource(R.drawable.back_color_violet);
					holder.newsTopType.setVisibility(View.VISIBLE);
				}else if (FirstNewsFragment.TYPE_AD.equals(typeId)) {
					holder.newsTopType.setBackgroundResource(R.drawable.back_color_grean);
					holder.newsTopType.setVisibility(View.VISIBLE);
				}else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
					holder.newsTopType.setBackgroundResource(R.drawable.back_color_yellow);
					holder.newsTopType.setVisibility(View.VISIBLE);
				} 
			}
		} else {// middle流新闻
			// With a banner, positions 1..size pass and read index position - 1. Without one,
			// positions 0..size-1 pass. For example, with no banner and size 5, position 5 is
			// skipped, and an empty list skips every row, leaving it unbound.
			if ((!(mBannerInfo == null && mNewsInfolist.size() == position))
					&& mNewsInfolist.size() >= position
					&& mNewsInfolist.size() != 0) {
				final NewsInfo newsInfo;
				if (mBannerInfo != null) {
					newsInfo = mNewsInfolist.get(position - 1);
				} else {
					newsInfo = mNewsInfolist.get(position);
				}
				holder.newsTitle.setText(newsInfo.getTitle());
				// A missing or empty comment count is shown as "0" rather than left blank.
				if (!TextUtils.isEmpty(newsInfo.getCommAmount())) {
					holder.newsCommentSize.setText(newsInfo.getCommAmount());
				} else {
					holder.newsCommentSize.setText("0");
				}
				if (mIsFirstChannel) {// 首频道显示频道名，否则显示来源
					holder.newsClassificationType.setText(newsInfo
							.getChannelName());
				} else {
					holder.newsClassificationType.setText(newsInfo.getOrigin());
				}
				final String typeId = newsInfo.getTypeId();
				// INVISIBLE rather than GONE keeps the button's space, so rows of every type line
				// up the same way.
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
					holder.newsListenButton.setVisibility(View.VISIBLE);
				} else {
					holder.newsListenButton.setVisibility(View.INVISIBLE);
				}
				// Articles, topic web links and picture sets hide the badge while keeping its
				// space. Video, subject, web link and live types show it in their own color.
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)
						|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL
								.equals(typeId)) {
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
				}else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
					holder.typeBackground.setBackgroundColor(Color.parseColor("#fbbf31"));
					holder.typeBackground.setVisibility(View.VISIBLE);
				}
				// The title gets two lines next to a single image, or one line above the picture
				// grid.
				if (!(FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId))) {// 如果不为图集类型则使用原单图
					holder.gvPic.setVisibility(View.GONE);
					holder.titleImg.setVisibility(View.VISIBLE);
					holder.newsTitle.setLines(2);
				} else {// 图集类型使用下方图片列表展示，解析失败时退回单图
					try {
						// The layout switches before parsing, so the catch block must undo all
						// three changes when the JSON is bad.
						holder.newsTitle.setLines(1);
						holder.gvPic.setVisibility(View.VISIBLE);
						holder.titleImg.setVisibility(View.GONE);
						// imgArr must be a JSON array of objects, each with an "origin" string.
						// One bad element fails the whole set and falls back to the single-image
						// layout.
						JSONArray imgArray = new JSONArray(newsInfo.getImgArr());
						ArrayList<String> picList = new ArrayList<String>();
						for (int i = 0; i < imgArray.length(); i++) {
							JSONObject image = imgArray.getJSONObject(i);
							picList.add(image.getString("origin"));
						}
						// The holder's grid adapter is reused across binds; only its list of
						// picture URLs is replaced.
						holder.gridPicAdapter.setList(picList);
						holder.gvPic.setAdapter(holder.gridPicAdapter);
						// The listener's own position parameter shadows the row position and is
						// not used. Every cell opens the same picture set, captured through the
						// final newsInfo.
						holder.gvPic.setOnItemClickListener(new OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								// The extras match the row click's picture-set branch below,
								// except that this one leaves out the "from" flag.
								Intent intent = new Intent(mContext, PictureActivity.class);
								intent.putExtra("comment", newsInfo.getCommAmount());
								intent.putExtra("title", newsInfo.getTitle());
								intent.putExtra("commentFlag", newsInfo.getCommentFlag());
								intent.putExtra("fileUuid", newsInfo.getFileUuid());
								intent.putExtra("newsId", String.valueOf(newsInfo.getNewsId()));
								intent.putExtra("messageType", String.valueOf(230));
								intent.putExtra("weixinUrl", newsInfo.getWeixinUrl());
								intent.putExtra("fromtag", true);
								// A URL that contains neither "http:" nor "https:" is treated as a path and
								// prefixed with the media base. For example "/p/1" becomes the
								// base followed by "/p/1".
								intent.putExtra( "picturesurl", newsInfo.getUrl().indexOf( "http:" ) != -1 || newsInfo.getUrl().indexOf( "https:" ) != -1 ? newsInfo.getUrl():"http://media.example/cloudnews" + newsInfo.getUrl() );
								mContext.startActivity(intent);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						holder.gvPic.setVisibility(View.GONE);
						holder.titleImg.setVisibility(View.VISIBLE);
						holder.newsTitle.setLines(2);
					}
				}
				// Set to visible first, so a recycled row never keeps an earlier hidden state; the
				// next check hides the label again only for articles.
				holder.newsType.setText(mTypeList.get(typeId));
				holder.newsType.setVisibility(View.VISIBLE);
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
					holder.newsType.setVisibility(View.INVISIBLE);
				}
				String picUrl = newsInfo.getTitleImg();
				// 按照用户习惯进行图片加载
				if (!TextUtils.isEmpty(picUrl) && "Pic".equals(noPicPic)) {
					Picasso.with(mContext)
							.load(picUrl)
							.resizeDimen(R.dimen.image_news_list_width,
									R.dimen.image_news_list_height)
							.placeholder(R.drawable.news_default_img)
							.error(R.drawable.news_default_img)
							.into(holder.newsPic);
				} else {
					Picasso.with(mContext)
							.load(R.drawable.news_default_img)
							.resizeDimen(R.dimen.image_news_list_width,
									R.dimen.image_news_list_height)
							.placeholder(R.drawable.news_default_img)
							.error(R.drawable.news_default_img)
							.into(holder.newsPic);
				}
				// The read set is checked with the string form of the news id, the same form used
				// for the newsId extras.
				if (AppApplication.getReadNewsHashSet().contains(
						String.valueOf(newsInfo.getNewsId()))) {
					holder.newsTitle.setTextColor(mContext.getResources()
							.getColor(R.color.news_read_color));
				} else {
					holder.newsTitle.setTextColor(mContext.getResources()
							.getColor(R.color.news_unread_color));
				}
				holder.newsListenButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						NewsFragment fragment = NewsFragment.getInstance();
						// Passes the whole list with the same banner offset used for binding, so
						// index 0 is the first news item, never the banner.
						fragment.playRadio(mNewsInfolist,mBannerInfo!=null?position-1:position);
					}
				});
				
				
			}
		}
		// Set again on every bind, replacing the earlier listener, so the captured position always
		// belongs to the current item.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				NewsInfo info = new NewsInfo();
				// The index mapping matches getView. Without a banner, the trailing row at position
				// == size has no news, so the click is ignored.
				if (position == 0 && mBannerInfo != null) {
					info = mBannerInfo;
				} else if (mBannerInfo == null) {
					// 无头图时最后一行为空行，没有对应的新闻
					if (position >= mNewsInfolist.size()) {
						return;
					}
					info = mNewsInfolist.get(position);
				} else {
					info = mNewsInfolist.get(position - 1);
				}
				// A type with no branch below opens nothing, but the title is still greyed at the
				// end.
				String typeId = info.getTypeId();
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, NewsContentActivity.class);
					intent.putExtra("newsInfo", info);
					// The cast that follows needs mContext to be an Activity; any other Context
					// throws ClassCastException there.
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, PictureActivity.class);
					intent.putExtra("from",true);
					intent.putExtra("title", info.getTitle());
					intent.putExtra("commentFlag", info.getCommentFlag());
					intent.putExtra("comment", info.getCommAmount());
					intent.putExtra("fileUuid", info.getFileUuid());
					intent.putExtra("newsId", String.valueOf(info.getNewsId()));
					intent.putExtra("messageType", String.valueOf(230));
					intent.putExtra("weixinUrl", info.getWeixinUrl());
					intent.putExtra("fromtag", true);
					intent.putExtra( "picturesurl", info.getUrl().indexOf( "http:" ) != -1 || info.getUrl().indexOf( "https:" ) != -1 ? info.getUrl():"http://media.example/cloudnews" + info.getUrl() );
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, VideoContentActivity.class);
					// The item is converted to the video type, and the type id itself goes as
					// messageType, rather than the fixed "230" the picture screens receive.
					intent.putExtra("data", VideoNewsInfo.getVideoNewsInfo(info));//转换为视频新闻对象
					intent.putExtra("messageType", typeId);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, TopicListActivity.class);
					intent.putExtra("topicid", info.getTopicId());
					intent.putExtra("from", true);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)
						|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL
								.equals(typeId)) {
					Intent intent = new Intent(mContext, LinkTextActivity.class);
					// isFrom carries the type id string here, while the live branch puts the int
					// 1004 under the same key.
					intent.putExtra("isFrom", typeId);
					intent.putExtra("title", info.getTitle());
					intent.putExtra("url", info.getShareUrl());
					intent.putExtra("newsId", String.valueOf(info.getNewsId()));
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				}else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
					// Unlike the other branches, this one sets no transition animation after
					// starting the screen.
					Intent intent = new Intent();
					intent.setClass(mContext, LinkTextActivity.class);
					intent.putExtra("url", info.getShareUrl());
					intent.putExtra("title", info.getTitle());
					intent.putExtra("newsId", String.valueOf(info.getNewsId()));
					intent.putExtra("isFrom", 1004);
					mContext.startActivity(intent);
				}
				// Banner holders never set newsTitle, so the null check skips greying for the
				// banner row. On the next bind, the title color is set again from the read set.
				if (viewHolder != null && viewHolder.newsTitle != null)
					viewHolder.newsTitle.setTextColor(Color
							.parseColor("#a1a1a1"));
			}
		});
		return convertView;

	}

	/**
	 * 出现提示框，显示信息
	 * 
	 * @param content
	 */
	private void showToast(final String content) {
		ToastUtil.showToast(content, Toast.LENGTH_LONG);
	}

	/**
	 * 设置提示框显示信息
	 * 
	 * @param stringId
	 *            信息的资源id
	 */
	public void showToast(int stringId) {
		// Resolves the string resource through the adapter's context, then shows it for the long
		// duration through ToastUtil.
		String content = mContext.getString(stringId);
		showToast(content);
	}

	/**
	 * Caches a row's views. A holder built for the banner fills only the top fields, and one built
	 * for news rows fills the rest, leaving the other group null.
	 */
	class ViewHolder {

		TextView newsTitle;
		Button newsListenButton;
		ImageView newsPic;
		TextView newsClassificationType;
		TextView newsType;
		TextView newsCommentSize;
		RelativeLayout typeBackground;
		RelativeLayout titleImg;

		TextView topNewsContent;
		TextView newsTopType;
		ImageView topNewsImg;
		ImageView topLiveIcon;
		RelativeLayout topTitleLayout;
		GridView gvPic;
		/**
		 * Created once per news-row holder and reused as that row's grid adapter across binds.
		 */
		GridPicAdapter gridPicAdapter;
	}

	// 类型id与类型名称一一对应
	private static final String TYPE_ID[] = { FirstNewsFragment.NEWS_TPYE_PIC,
			FirstNewsFragment.NEWS_TYPE_NEWS,
			FirstNewsFragment.NEWS_TYPE_VIDEO, FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL,
			FirstNewsFragment.NEWS_TYPE_SUBJECT,
			FirstNewsFragment.NEWS_TYPE_WEBURL,
			FirstNewsFragment.TYPE_SPACE_TIME,
			FirstNewsFragment.TYPE_AD,
			FirstNewsFragment.TYPE_LIVING
			};

	/**
	 * Nine names for the nine ids above. Adding an id without a name here makes the constructor
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private static final String TYPE_NAME[] = { "图集", "新闻", "视频", "组稿", "专题",
			"集成", "时空", "推广", "直播" };

	private static final String TYPE_COLOR[] = { "0xef909c", "0x84afe4",
			"0x89ca7b", "0xef909c", "0xf9ca76", "ff9c00" };

}
