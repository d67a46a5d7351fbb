/*
 * Binds a list of NewsInfo items to rows of the list_item_news layout and sends a tap on each row
 * to the screen for its type. getView reuses inflated rows through a ViewHolder kept in the view
 * tag. On every bind it resets each per-row property (badge colour and visibility, title line
 * count, grid or single image, title colour), so a recycled row never keeps another item's look.
 * Picture-set items show a grid of thumbnails filled from the item's JSON image array, and other
 * types show one title image loaded with Picasso. The type id string picks the badge label from
 * the table built in init, the badge colour and the activity opened on click.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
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
import com.lorsanex.cloudread.module.news.VideoContentActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TopicListAdapter extends BaseAdapter {
	/**
	 * Labels shown in the type badge. Index i pairs with TYPE_ID[i], so both arrays must keep the
	 * same length and order.
	 */
	private static final String[] TYPE_NAME = { "图集", "新闻", "视频", "组稿", "专题",
			"集成", "直播" };
	private static final String[] TYPE_ID = { FirstNewsFragment.NEWS_TPYE_PIC,
			FirstNewsFragment.NEWS_TYPE_NEWS,
			FirstNewsFragment.NEWS_TYPE_VIDEO,
			FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL,
			FirstNewsFragment.NEWS_TYPE_SUBJECT,
			FirstNewsFragment.NEWS_TYPE_WEBURL, FirstNewsFragment.TYPE_LIVING };
	/**
	 * Maps a type id to its label and is filled in init. An id not in TYPE_ID maps to null, which
	 * leaves the badge text empty.
	 */
	private HashMap<String, String> mTypeList = new HashMap<String, String>();
	private List<NewsInfo> newsList;
	private Context mContext;
	/**
	 * Read by playMedia, which checks this link for a file extension.
	 */
	private String mVideoUrl;
	/**
	 * Cell width handed to each row's GridPicAdapter, computed once in init.
	 */
	private int mGridCellWidth;

	public TopicListAdapter(Context c, List<NewsInfo> list) {
		mContext = c;
		newsList = list;
		init();
	}

	private void init() {
		// Uses integer division. For a screen width of 1080: (1080 - 50) / 3 = 1030 / 3 = 343.
		mGridCellWidth = (DisplayUtil.getScreenWidth(mContext) - 50) / 3;
		// Builds the id-to-label map by index. If two ids were equal, the later label would win.
		for (int i = 0; i < TYPE_ID.length; i++) {
			mTypeList.put(TYPE_ID[i], TYPE_NAME[i]);
		}
	}

	@Override
	public int getCount() {

		// A null list reports zero rows, so the list view never asks getItem or getView for a row.
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws on a null list or an out-of-range position, so callers rely on getCount for
		// bounds.
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a newly inflated row. Recycled rows reuse the holder
		// stored in their tag, including its GridPicAdapter.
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
			holder.newsCommentSize = (TextView) convertView
					.findViewById(R.id.news_operate_comment_view);
			holder.typeBackground = (RelativeLayout) convertView
					.findViewById(R.id.news_type_view);
			holder.gvPic = (GridView) convertView
					.findViewById(R.id.gridview_follow_pic);
			holder.titleImg = (RelativeLayout) convertView
					.findViewById(R.id.news_pic_view);

			// Each row owns one GridPicAdapter, created with an empty list. Picture rows refill it
			// with setList on each bind.
			holder.gridPicAdapter = new GridPicAdapter(mContext, null, mGridCellWidth);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsInfo newsInfo = newsList.get(position);
		/* 判断类型单独处理 */
		final String typeId = newsInfo.getTypeId();
		/* 设置默认图片、标签等 */
		final String newsId = String.valueOf(newsInfo.getNewsId());
		// A null or empty comment count is shown as "0".
		String commentCount = newsInfo.getCommAmount();
		if (TextUtils.isEmpty(commentCount)) {
			commentCount = "0";
		}
		holder.newsTitle.setText(newsInfo.getTitle());
		holder.newsCommentSize.setText(commentCount);
		holder.newsClassificationType.setText(newsInfo.getOrigin());

		// These defaults run on every bind, so a recycled row drops the previous item's listen
		// button and badge state. The pink colour is then overridden per type below.
		holder.newsListenButton.setVisibility(View.GONE);
		holder.typeBackground.setBackgroundColor(Color.parseColor("#ef909c"));
		if (!TextUtils.isEmpty(typeId)) {
			holder.typeBackground.setVisibility(View.VISIBLE);
		} else {
			holder.typeBackground.setVisibility(View.INVISIBLE);
		}
		// Video, subject, web URL and live each get their own badge colour. News, topic web URL,
		// picture set and unknown ids hide the badge with INVISIBLE, which keeps its space in the
		// layout.
		if (!FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)
				&& !FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
			if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
				holder.typeBackground
						.setBackgroundColor(Color.parseColor("#89ca7b"));
			} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
				holder.typeBackground
						.setBackgroundColor(Color.parseColor("#f9ca76"));
			} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)) {
				holder.typeBackground
						.setBackgroundColor(Color.parseColor("#ff9c00"));
				holder.typeBackground.setVisibility(View.VISIBLE);
			} else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
				holder.typeBackground
						.setBackgroundColor(Color.parseColor("#fbbf31"));
				holder.typeBackground.setVisibility(View.VISIBLE);
			} else {
				holder.typeBackground.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.typeBackground.setVisibility(View.INVISIBLE);
		}
		// The label comes from the map built in init. The badge stays VISIBLE here even when its
		// background was hidden above.
		holder.newsType.setText(mTypeList.get(typeId));
		holder.newsType.setVisibility(View.VISIBLE);

		// Same item as newsInfo, read again by position.
		String imgUrl = newsList.get(position).getTitleImg();
		// Picture sets swap the single title image for the grid and limit the title to one line.
		// Every other path restores the image view and two title lines.
		if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
			try {
				holder.newsTitle.setLines(1);
				holder.gvPic.setVisibility(View.VISIBLE);
				holder.titleImg.setVisibility(View.GONE);
				// getImgArr must be a JSON array of objects, each with an "origin" string. For
				// example, [{"origin":"a.jpg"},{"origin":"b.jpg"}] gives two grid cells.
				JSONArray array = new JSONArray(newsInfo.getImgArr());
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getJSONObject(i).getString("origin"));
				}
				holder.gridPicAdapter.setList(list);
				holder.gvPic.setAdapter(holder.gridPicAdapter);
				// Any cell opens the whole set in PictureActivity. The tapped cell position is not
				// passed, so every cell sends the same extras.
				holder.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parentView, View view,
							int itemPosition, long itemId) {
						Intent intent = new Intent(mContext,
								PictureActivity.class);
						intent.putExtra("comment", newsInfo.getCommAmount());
						intent.putExtra("title", newsInfo.getTitle());
						intent.putExtra("commentFlag",
								newsInfo.getCommentFlag());
						intent.putExtra("fileUuid", newsInfo.getFileUuid());
						intent.putExtra("newsId",
								String.valueOf(newsInfo.getNewsId()));
						intent.putExtra("messageType", String.valueOf(230));
						intent.putExtra("weixinUrl", newsInfo.getWeixinUrl());
						intent.putExtra("fromtag", true);
						// URLs containing "http:" or "https:" are passed on unchanged; others are treated as
						// paths and prefixed with the cloudnews base.
						intent.putExtra(
								"picturesurl",
								newsInfo.getUrl().indexOf("http:") != -1 || newsInfo.getUrl().indexOf("https:") != -1 ? newsInfo
										.getUrl() : "http://app.example/cloudnews"
										+ newsInfo.getUrl());
						mContext.startActivity(intent);
					}
				});
			} catch (JSONException e) {
				// Malformed or missing image JSON falls back to the single-image layout. The
				// grid's adapter keeps whatever list it held before, because setList was not
				// reached.
				holder.gvPic.setVisibility(View.GONE);
				holder.titleImg.setVisibility(View.VISIBLE);
				holder.newsTitle.setLines(2);
				e.printStackTrace();
			}
		} else {
			holder.gvPic.setVisibility(View.GONE);
			holder.titleImg.setVisibility(View.VISIBLE);
			holder.newsTitle.setLines(2);
		}
		// When images are off or the URL is empty, the default drawable still goes through
		// Picasso. This replaces any pending request on this recycled ImageView, so an earlier
		// row's image cannot land here.
		if (Tool.showImg() && !TextUtils.isEmpty(imgUrl)) {
			Picasso.with(mContext).load(imgUrl)
					.placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img).fit()
					.into(holder.newsPic);
		} else {
			Picasso.with(mContext).load(R.drawable.news_default_img)
					.placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img).fit()
					.into(holder.newsPic);
		}
		// Read state comes from the application-wide set of news ids held as strings, which
		// matches the newsId string built from getNewsId above.
		if (AppApplication.getReadNewsHashSet().contains(newsId)) {
			holder.newsTitle.setTextColor(mContext.getResources().getColor(
					R.color.news_read_color));
		} else {
			holder.newsTitle.setTextColor(mContext.getResources().getColor(
					R.color.news_unread_color));
		}
		// Captured so a click can grey the title at once. The next bind recolours it from the read
		// set.
		final TextView pressView = holder.newsTitle;
		// Each bind installs a new listener that captures this item's type and data, replacing the
		// listener left by a recycled row. The branches below cast the context to Activity for the
		// slide transition, so the adapter must be created with an Activity.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type id picks the target screen: picture sets open PictureActivity, video
				// opens VideoContentActivity, and both web-URL kinds and live open
				// LinkTextActivity. An unmatched type opens nothing but still greys the title.
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
					final Intent intent = new Intent();
					intent.setClass(mContext, NewsContentActivity.class);
					intent.putExtra("newsInfo", newsInfo);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
					// Builds the URL by the same rule as the grid-cell listener, so a row tap and
					// a cell tap give PictureActivity the same address. Only this path also sets
					// "from".
					final String url = newsInfo.getUrl().indexOf("http:") != -1 || newsInfo.getUrl().indexOf("https:") != -1 ? newsInfo
							.getUrl() : "http://app.example/cloudnews"
							+ newsInfo.getUrl();
					final Intent intent = new Intent();
					intent.setClass(mContext, PictureActivity.class);
					intent.putExtra("from", true);
					intent.putExtra("title", newsInfo.getTitle());
					intent.putExtra("commentFlag", newsInfo.getCommentFlag());
					intent.putExtra("comment", newsInfo.getCommAmount());
					intent.putExtra("fileUuid", newsInfo.getFileUuid());
					intent.putExtra("newsId",
							String.valueOf(newsInfo.getNewsId()));
					intent.putExtra("messageType", String.valueOf(230));
					intent.putExtra("weixinUrl", newsInfo.getWeixinUrl());
					intent.putExtra("fromtag", true);
					intent.putExtra("picturesurl", url);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
					// 视频
					final Intent intent = new Intent();
					intent.setClass(mContext, VideoContentActivity.class);
					// The video screen receives a VideoNewsInfo converted from this NewsInfo, with
					// the type id as messageType.
					intent.putExtra("data", VideoNewsInfo.getVideoNewsInfo(newsInfo));
					intent.putExtra("messageType", typeId);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)
						|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
					// url
					final Intent intent = new Intent(mContext,
							LinkTextActivity.class);
					// isFrom carries which of the two URL types was tapped. The page opened is the
					// item's share URL, not getUrl.
					intent.putExtra("isFrom", typeId);
					intent.putExtra("title", newsInfo.getTitle());
					intent.putExtra("url", newsInfo.getShareUrl());
					intent.putExtra("newsId",
							String.valueOf(newsInfo.getNewsId()));
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
					// url
					final Intent intent = new Intent();
					intent.setClass(mContext, LinkTextActivity.class);
					intent.putExtra("url", newsInfo.getShareUrl());
					intent.putExtra("title", newsInfo.getTitle());
					intent.putExtra("newsId",
							String.valueOf(newsInfo.getNewsId()));
					// Live items reuse LinkTextActivity with an int isFrom in place of the type
					// string, and without the slide transition.
					intent.putExtra("isFrom", 1004);
					mContext.startActivity(intent);
				}
				// Greys the tapped title immediately, before any rebind.
				if (pressView != null)
					pressView.setTextColor(Color.parseColor("#a1a1a1"));
			}
		});
		return convertView;
	}

	/**
	 * Confirming calls playMedia(true), which skips the version and Wi-Fi checks and goes straight
	 * to the link check. Cancelling only dismisses the dialog.
	 */
	private void showMyDialog() {
		new AlertDialog.Builder(mContext)
				.setMessage(
						mContext.getResources().getString(
								R.string.network_warning))
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								playMedia(true);
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * With isplay false, a device below Gingerbread gets a notice, and a connection other than
	 * Wi-Fi gets the warning dialog first. With no network at all, only the error toast shows.
	 */
	protected void playMedia(boolean isplay) {
		if (NetStateConect.hasNetWorkConection(mContext)) {
			if (!isplay) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
					ToastUtil.showToast(R.string.no_video_notice);
					return;
				}
				if (NetStateConect.NETWORK_WIFI_CONNECTED != NetStateConect.getNetworkState(mContext)) {
					showMyDialog();
					return;
				}
			}
			// The link counts as invalid when MimeTypeMap finds no file extension in mVideoUrl.
			if (TextUtils.isEmpty(MimeTypeMap
					.getFileExtensionFromUrl(mVideoUrl))) {
				ToastUtil.showToast("视频链接无效");
				return;
			}
		} else {
			ToastUtil.showToast(R.string.net_error);
		}
	}

	public List<NewsInfo> getNewsList() {
		return newsList;
	}

	/**
	 * Replaces the backing list by reference. The caller must call notifyDataSetChanged for rows
	 * to refresh.
	 */
	public void setNewsList(List<NewsInfo> newsList) {
		this.newsList = newsList;
	}

	/**
	 * Views found once per inflated row and stored in its tag. gridPicAdapter lives as long as the
	 * row view.
	 */
	class ViewHolder {
		TextView newsTitle;
		TextView newsClassificationType;
		TextView newsType;
		RelativeLayout typeBackground;
		ImageView newsPic;
		Button newsListenButton;
		TextView newsCommentSize;
		GridView gvPic;
		RelativeLayout titleImg;
		GridPicAdapter gridPicAdapter;
	}
}
