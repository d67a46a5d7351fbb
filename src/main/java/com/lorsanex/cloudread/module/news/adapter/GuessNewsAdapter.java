/*
 * Fills a news list with recycled rows, one per NewsInfo item. Each row gets a title, a comment
 * count, an origin, a type label and badge, and either a grid of pictures or a single title image.
 * Tapping a row opens a different activity depending on the item's type id. init must run before
 * any row is drawn, because getView reads the label map and the screen width it fills. playMedia
 * and showMyDialog form a separate flow: it checks the network, and on a non-WIFI connection it
 * asks the user before going on.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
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
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GuessNewsAdapter extends BaseAdapter {
	/**
	 * Pairs with TYPE_NAME by index, since init reads TYPE_NAME[i] for each i of TYPE_ID, so both
	 * arrays must keep the same length and order.
	 */
	private static final String[] TYPE_ID = new String[] { FirstNewsFragment.NEWS_TPYE_PIC, FirstNewsFragment.NEWS_TYPE_NEWS, FirstNewsFragment.NEWS_TYPE_VIDEO, FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL, FirstNewsFragment.NEWS_TYPE_SUBJECT, FirstNewsFragment.NEWS_TYPE_WEBURL, FirstNewsFragment.TYPE_SPACE_TIME, FirstNewsFragment.TYPE_AD, FirstNewsFragment.TYPE_LIVING };
	private static final String[] TYPE_NAME = new String[] { "图集", "新闻", "视频", "组稿", "专题", "集成", "时空", "推广", "直播" };
	private Context mContext;
	private List<NewsInfo> newsList;
	/**
	 * Maps a type id to its display label; filled once by init, and a type id absent from it
	 * yields a null label in getView.
	 */
	private HashMap<String, String> mTypeList = new HashMap<String, String>();
	/**
	 * Screen width in pixels, read once at construction, so later changes to the width are not
	 * picked up.
	 */
	private int mBgWidth;
	/**
	 * Read by playMedia to derive the video file's extension.
	 */
	private String mVideoUrl;

	/**
	 * The list is kept by reference, and init runs here so the label map and width exist before
	 * the first getView.
	 */
	public GuessNewsAdapter(Context context, List<NewsInfo> newsList) {
		super();
		this.mContext = context;
		this.newsList = newsList;
		init();
	}

	/**
	 * @return the newsList
	 */
	public List<NewsInfo> getNewsList() {
		return newsList;
	}

	/**
	 * @param newsList
	 *            the newsList to set
	 */
	public void setNewsList(List<NewsInfo> newsList) {
		// Only swaps the reference; the caller has to call notifyDataSetChanged for the list to
		// redraw.
		this.newsList = newsList;
	}

	private void init() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mBgWidth = wm.getDefaultDisplay().getWidth();
		for (int i = 0; i < TYPE_ID.length; i++) {
			mTypeList.put(TYPE_ID[i], TYPE_NAME[i]);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never calls getItem or getView against
		// it.
		return newsList != null ? newsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Standard holder pattern: the views are looked up once per inflated row and cached in its
		// tag, then reused when the row is recycled.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_news, null);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			holder.newsPic = (ImageView) convertView.findViewById(R.id.news_pic);
			holder.newsListenButton = (Button) convertView.findViewById(R.id.news_listen_button);
			holder.newsClassificationType = (TextView) convertView.findViewById(R.id.news_classification_type);
			holder.newsType = (TextView) convertView.findViewById(R.id.news_type);
			holder.newsCommentSize = (TextView) convertView.findViewById(R.id.news_operate_comment_view);
			holder.typeBackground = (RelativeLayout) convertView.findViewById(R.id.news_type_view);
			holder.gvPic = (GridView) convertView.findViewById(R.id.gridview_follow_pic);
			holder.titleImg = (RelativeLayout) convertView.findViewById(R.id.news_pic_view);
			// Each grid cell is a third of the screen less a 50 px margin, e.g. width 1080 gives
			// (1080 - 50) / 3 = 343 by integer division.
			holder.gridPicAdapter = new GridPicAdapter(mContext, null, (mBgWidth - 50) / 3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsInfo newsInfo = newsList.get(position);
		final String typeId = newsInfo.getTypeId();
		final String newsId = String.valueOf(newsInfo.getNewsId());

		holder.newsTitle.setText(newsInfo.getTitle());
		// Both null and empty comment counts show "0".
		if (!TextUtils.isEmpty(newsInfo.getCommAmount())) {
			holder.newsCommentSize.setText(newsInfo.getCommAmount());
		} else {
			holder.newsCommentSize.setText("0");
		}
		holder.newsClassificationType.setText(newsInfo.getOrigin());
		// Rows are recycled, so the listen button, badge colour and badge visibility are reset
		// before the type checks below, or a row would keep the previous item's badge.
		holder.newsListenButton.setVisibility(View.GONE);
		holder.typeBackground.setBackgroundColor(Color.parseColor("#ef909c"));
		holder.typeBackground.setVisibility(View.INVISIBLE);

		// Types not named in this chain (pictures, ads, space-time) keep the reset state: the
		// badge is hidden with the default colour.
		if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId) || FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
			holder.typeBackground.setVisibility(View.INVISIBLE);
		} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color.parseColor("#89ca7b"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		} else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color.parseColor("#fbbf31"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color.parseColor("#f9ca76"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)) {
			holder.typeBackground.setBackgroundColor(Color.parseColor("#ff9c00"));
			holder.typeBackground.setVisibility(View.VISIBLE);
		}

		holder.newsType.setText(mTypeList.get(typeId));
		holder.newsType.setVisibility(View.VISIBLE);
		String newsPic = newsList.get(position).getTitleImg();

		// Remote images load only when this preference is exactly "Pic", which is also its
		// default; any other value shows the local default image.
		String noPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");

		// Picture items show a one-line title and a grid built from the imgArr JSON array, taking
		// each element's "origin" field; a parse failure falls back to the same single-image
		// layout as other types.
		if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
			try {
				holder.newsTitle.setLines(1);
				holder.gvPic.setVisibility(View.VISIBLE);
				holder.titleImg.setVisibility(View.GONE);
				JSONArray jsonArray = new JSONArray(newsInfo.getImgArr());
				ArrayList<String> picList = new ArrayList<String>();
				for (int j = 0; j < jsonArray.length(); j++) {
					picList.add(jsonArray.getJSONObject(j).getString("origin"));
				}

				// The grid adapter belongs to the row's holder, so setList replaces the previous
				// item's pictures.
				holder.gridPicAdapter.setList(picList);
				holder.gvPic.setAdapter(holder.gridPicAdapter);
				// The listener is set again on every bind so that it captures the NewsInfo now
				// shown in this row; any cell opens the same gallery intent.
				holder.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
						Intent intent = new Intent(mContext, PictureActivity.class);
						intent.putExtra("comment", newsInfo.getCommAmount());
						intent.putExtra("title", newsInfo.getTitle());
						intent.putExtra("commentFlag", newsInfo.getCommentFlag());
						intent.putExtra("fileUuid", newsInfo.getFileUuid());
						intent.putExtra("newsId", String.valueOf(newsInfo.getNewsId()));
						intent.putExtra("messageType", String.valueOf(230));
						intent.putExtra("weixinUrl", newsInfo.getWeixinUrl());
						intent.putExtra("fromtag", true);
						String url = "";
						// A URL containing "http:" or "https:" anywhere is used as is. Anything else is
						// treated as a path and prefixed with the reader host.
						if (newsInfo.getUrl().indexOf("http:") != -1 || newsInfo.getUrl().indexOf("https:") != -1) {
							url = newsInfo.getUrl();
						} else {
							url = "http://server.example/reader" + newsInfo.getUrl();
						}

						intent.putExtra("picturesurl", url);
						mContext.startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				holder.gvPic.setVisibility(View.GONE);
				holder.titleImg.setVisibility(View.VISIBLE);
				holder.newsTitle.setLines(2);
			}

		} else {
			holder.gvPic.setVisibility(View.GONE);
			holder.titleImg.setVisibility(View.VISIBLE);
			holder.newsTitle.setLines(2);
		}
		
		// The else branch loads the default drawable instead of doing nothing, so a recycled
		// ImageView does not keep the previous item's picture.
		if (!TextUtils.isEmpty(newsPic) && holder.newsPic != null&&"Pic".equals(noPicPic)) {
			Picasso.with(mContext)
				.load(newsPic)
				.placeholder(R.drawable.news_default_img)
				.error(R.drawable.news_default_img)
				.fit()
				.into(holder.newsPic);
		} else {
			Picasso.with(mContext).load(R.drawable.news_default_img)
			.placeholder(R.drawable.news_default_img)
			.error(R.drawable.news_default_img).fit().into(holder.newsPic);
		}
		
		// Read state is looked up as the string form of the news id in the app-wide set; both
		// colours are set explicitly because the row may be recycled.
		if(AppApplication.getReadNewsHashSet().contains(newsId)){
			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_read_color));
		}else{
			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_unread_color));
		}
		
		// Captured so that a tap greys the title at once, without waiting for the list to rebind.
		final TextView pressView = holder.newsTitle;
		
		// 点击新闻调转到新闻详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Every branch except the live one calls overridePendingTransition through a cast
				// of mContext to Activity, so this adapter needs an Activity context. Type ids
				// with no branch here (ads, space-time) start nothing but still grey the title.
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, NewsContentActivity.class);
					intent.putExtra("newsInfo", newsInfo);
					intent.putExtra("fromRecommend", "2");
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
					String url = "";
					// Same URL rule as in the grid cell listener above: a string containing
					// "http:" or "https:" anywhere is used as is, and anything else is prefixed.
					if (newsInfo.getUrl().indexOf("http:") != -1 || newsInfo.getUrl().indexOf("https:") != -1) {
						url = newsInfo.getUrl();
					} else {
						url = "http://server.example/reader" + newsInfo.getUrl();
					}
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
					
					intent.putExtra("picturesurl", url);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, VideoContentActivity.class);
					// The video screen gets a VideoNewsInfo built from the NewsInfo, not the
					// NewsInfo itself.
					intent.putExtra("data", VideoNewsInfo.getVideoNewsInfo(newsInfo));
					intent.putExtra("messageType", typeId);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {

					Intent intent = new Intent();
					intent.setClass(mContext, TopicListActivity.class);
					intent.putExtra("topicid", newsInfo.getTopicId());
					intent.putExtra("from", true);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId) || FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
					// Both web-link types open the share URL in LinkTextActivity, passing the type
					// id as "isFrom".
					Intent intent = new Intent(mContext, LinkTextActivity.class);
					intent.putExtra("isFrom", typeId);
					intent.putExtra("title", newsInfo.getTitle());
					intent.putExtra("url", newsInfo.getShareUrl());
					intent.putExtra("newsId", String.valueOf(newsInfo.getNewsId()));
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
					Intent intent = new Intent();
					intent.setClass(mContext, LinkTextActivity.class);
					intent.putExtra("url", newsInfo.getShareUrl());
					intent.putExtra("title", newsInfo.getTitle());
					intent.putExtra("newsId", String.valueOf(newsInfo.getNewsId()));
					intent.putExtra("isFrom", 1004);
					mContext.startActivity(intent);
				}

				if(pressView!=null)
					pressView.setTextColor(Color.parseColor("#a1a1a1"));
			}
		});
		
		return convertView;
	}

	/**
	 * The checks run in order: network first, then, only when isPlay is false, the SDK level and
	 * the WIFI state. Passing true skips the last two, which is how the dialog's confirm button
	 * continues.
	 */
	protected void playMedia(boolean isPlay) {
		if (!NetStateConect.hasNetWorkConection(mContext)) {
			showToast(R.string.net_error);
			return;
		}

		if (!isPlay) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				showToast(R.string.no_video_notice);
				return;
			}
			// 2 为 WIFI 网络
			if (NetStateConect.NETWORK_WIFI_CONNECTED != NetStateConect.getNetworkState(mContext)) {
				showMyDialog();
				return;
			}
		}

		// MimeTypeMap returns an empty string when the URL has no extension, so the check below
		// covers that case as well as null.
		String extension = MimeTypeMap.getFileExtensionFromUrl(mVideoUrl);
		
		if (null == extension || extension.length() == 0) {
			showToast("视频链接无效");
		}

	}

	/**
	 * Confirming calls playMedia(true), which checks the network again but no longer asks about
	 * WIFI; cancelling only closes the dialog.
	 */
	private void showMyDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setMessage(mContext.getResources().getString(R.string.network_warning));
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				playMedia(true);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}
	/**
	 * 显示提示
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		// All messages from this adapter are shown with the long toast duration.
		ToastUtil.showToast(msg, Toast.LENGTH_LONG);
	}

	/**
	 * 显示提示
	 * 
	 * @param msgId
	 */
	private void showToast(int msgId) {
		// Resolves the string resource through the context, then shows it like any other message.
		showToast(mContext.getString(msgId));
	}

	/**
	 * Cached views for one row, stored in the row's tag; the grid adapter is created with the
	 * holder and lives as long as the row.
	 */
	static class ViewHolder {
		TextView newsTitle, newsCommentSize, newsClassificationType, newsType;
		Button newsListenButton;
		RelativeLayout typeBackground;
		GridView gvPic;
		GridPicAdapter gridPicAdapter;
		ImageView newsPic;
		RelativeLayout titleImg;
	}

}
