/*
 * Binds a list of NewsInfo records to list rows, reusing each inflated row through a ViewHolder
 * kept in the view's tag. getView decides which parts of a row show from the record's type id: a
 * grid of pictures for picture items, a header image loaded with Picasso when one exists and the
 * "noPicPic" preference reads "Pic", and small icons for subject and video items. Each bind also
 * wires the row's listen, share, comment, collect and hide actions, plus a row click that opens a
 * screen or plays a video depending on the type. The adapter holds the caller's list by reference,
 * so clearData and the hide animation change that same list, while the app-wide read-news set
 * decides read or unread text colors.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.GridPicAdapter;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.collectTask.ExecuteCollectTask;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.db.ReadNewsInfoHelper;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.NewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstNewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewsInfo> mNewsInfolist;
	private LayoutInflater mInflater;
	private static final int TOP = 0;
	private static final int MIDDLE = 1;
	private static final int[] BACKGROUND_COLOR = new int[] {
			R.color.news_background1, R.color.news_background2,
			R.color.news_background3, R.color.news_background4,
			R.color.news_background5, R.color.news_background6,
			R.color.news_background7, R.color.news_background8,
			R.color.news_background9, R.color.news_background10, };
	/**
	 * Header image height derived in init from the screen width at a 3:2 ratio, used as Picasso's
	 * resize target together with mBgWidth.
	 */
	private int mBgHeight;
	private int mBgWidth;
	private boolean mIsFirstChannel;

	public FirstNewsAdapter(Context context, List<NewsInfo> list) {
		mContext = context;
		mNewsInfolist = list;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		mBgWidth = DisplayUtil.getScreenWidth(mContext);
		// Integer arithmetic: a 1080 pixel wide screen gives 1080 * 2 / 3 = 720, so headers load
		// at 1080x720.
		mBgHeight = mBgWidth * 2 / 3;
	}

	public List<NewsInfo> getList() {
		return mNewsInfolist;
	}

	/**
	 * Only swaps the reference; the adapter does not notify itself, so rows refresh once the
	 * caller calls notifyDataSetChanged.
	 */
	public void setList(List<NewsInfo> list) {
		mNewsInfolist = list;
	}

	public void setChannel(boolean isFirstChannel) {
		mIsFirstChannel = isFirstChannel;
	}

	private boolean getFirstChannel() {
		return mIsFirstChannel;
	}

	/**
	 * Empties the list object the caller passed in, since the adapter keeps that same reference,
	 * and does not notify the view.
	 */
	public void clearData() {
		mNewsInfolist.clear();
	}

	@Override
	public int getCount() {
		return mNewsInfolist.size();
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
		// The id is the position, so after a hide removes an item every later row's id shifts down
		// by one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A fresh row is inflated and its views looked up once, then the holder is stored in the
		// tag so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_first_news, null);
			holder.newsTitle = (TextView) convertView
					.findViewById(R.id.news_title);
			holder.newsPic = (ImageView) convertView.findViewById(R.id.news_pic);
			holder.newsTypeIcon = (ImageView) convertView
					.findViewById(R.id.news_type_icon);
			holder.videoPlayImg = (ImageView) convertView
					.findViewById(R.id.video_play_img);
			holder.newsContent = (TextView) convertView
					.findViewById(R.id.news_content);
			holder.newsShareOption = (TextView) convertView
					.findViewById(R.id.share_option);
			holder.newsHideOption = (TextView) convertView
					.findViewById(R.id.hide_option);
			holder.gvPic = (GridView) convertView
					.findViewById(R.id.gridview_follow_pic);
			// Each grid cell gets a third of the screen width after 50 pixels are taken off, e.g.
			// (1080 - 50) / 3 = 343 with integer division; the adapter starts with a null list and
			// is filled per bind.
			holder.xuanPicAdapter = new GridPicAdapter(mContext, null,
					(mBgWidth - 50) / 3);
			holder.newsTopView = (RelativeLayout) convertView
					.findViewById(R.id.top_view);
			holder.waitBackground = (RelativeLayout) convertView
					.findViewById(R.id.waitting_background);

			holder.listenOptionLayout = (RelativeLayout) convertView
					.findViewById(R.id.listen_option_layout);
			holder.shareOptionLayout = (RelativeLayout) convertView
					.findViewById(R.id.share_option_layout);
			holder.commentOptionLayout = (RelativeLayout) convertView
					.findViewById(R.id.comment_option_layout);
			holder.hideOptionLayout = (RelativeLayout) convertView
					.findViewById(R.id.hide_option_layout);
			holder.newsCommentOption = (TextView) convertView
					.findViewById(R.id.comment_option);
			holder.collectOptionLayout = (RelativeLayout) convertView
					.findViewById(R.id.collect_option_layout);
			holder.newsCollectOption = (TextView) convertView
					.findViewById(R.id.collect_option);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read on every bind; with nothing stored the default "Pic" applies, so images show unless
		// another value was saved.
		String noPicPic = SharedPreferencesUtil.readString(
				"noPicPic", "Pic");

		// Binding runs only for a position inside the list; otherwise the recycled row keeps the
		// contents of its previous bind.
		if (mNewsInfolist.size() > position && mNewsInfolist.size() != 0) {
			final NewsInfo newsInfo = mNewsInfolist.get(position);
			holder.newsTitle.setText(newsInfo.getTitle());
			holder.newsContent.setText(newsInfo.getSummary());
			final String typeId = newsInfo.getTypeId();

			if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
				holder.listenOptionLayout.setVisibility(View.VISIBLE);
			} else {
				holder.listenOptionLayout.setVisibility(View.GONE);
			}

			// For picture items each element of the imgArr JSON array contributes its "origin"
			// string, e.g. a two-object array gives two grid URLs; a parse failure falls back to
			// the header view.
			if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
				try {
					holder.gvPic.setVisibility(View.VISIBLE);
					holder.newsTopView.setVisibility(View.GONE);
					JSONArray imgArray = new JSONArray(newsInfo.getImgArr());
					ArrayList<String> picList = new ArrayList<String>();
					for (int j = 0; j < imgArray.length(); j++) {
						JSONObject image = imgArray.getJSONObject(j);
						picList.add(image.getString("origin"));
					}

					holder.xuanPicAdapter.setList(picList);
					holder.gvPic.setAdapter(holder.xuanPicAdapter);
					// The clicked cell's position is not used, so every cell opens the picture
					// screen with the same extras for this item.
					holder.gvPic
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {

									Intent intent = new Intent(mContext,
											PictureActivity.class);
									intent.putExtra("comment",
											newsInfo.getCommAmount());
									intent.putExtra("title",
											newsInfo.getTitle());
									intent.putExtra("commentFlag",
											newsInfo.getCommentFlag());
									intent.putExtra("fileUuid",
											newsInfo.getFileUuid());
									intent.putExtra("newsId",
											String.valueOf(newsInfo.getNewsId()));
									intent.putExtra("messageType",
											String.valueOf(230));
									intent.putExtra("weixinUrl",
											newsInfo.getWeixinUrl());
									intent.putExtra("fromtag", true);
									String pUrl = newsInfo.getUrl();
									// Any url containing "http:" or "https:" is used as is. Every
									// other value is treated as a path and appended to the fixed prefix.
									if (pUrl.indexOf("http:") != -1 || pUrl.indexOf("https:") != -1) {
										intent.putExtra("picturesurl",
												newsInfo.getUrl());
									} else {
										intent.putExtra("picturesurl",
												"http://reader.example/cloudnews"
														+ newsInfo.getUrl());
									}
									mContext.startActivity(intent);
								}
							});
				} catch (JSONException e) {
					// With no parsable image list the grid is hidden and the header area shown
					// instead.
					e.printStackTrace();
					holder.gvPic.setVisibility(View.GONE);
					holder.newsTopView.setVisibility(View.VISIBLE);
				}
			} else {
				holder.gvPic.setVisibility(View.GONE);
				holder.newsTopView.setVisibility(View.VISIBLE);
			}

			// These four types show no icons; subject items get the topic icon, video items also
			// get the play overlay.
			if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)
					|| FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)
					|| FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)
					|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
				holder.newsTypeIcon.setVisibility(View.INVISIBLE);
				holder.videoPlayImg.setVisibility(View.INVISIBLE);
			} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
				holder.newsTypeIcon.setVisibility(View.VISIBLE);
				holder.videoPlayImg.setVisibility(View.INVISIBLE);
				Picasso.with(mContext).load(R.drawable.topic_type_icon)
						.into(holder.newsTypeIcon);
			} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
				holder.newsTypeIcon.setVisibility(View.VISIBLE);
				holder.videoPlayImg.setVisibility(View.VISIBLE);
				Picasso.with(mContext).load(R.drawable.video_type_icon)
						.into(holder.newsTypeIcon);
				Picasso.with(mContext).load(R.drawable.video_play_2)
						.into(holder.videoPlayImg);
			}

			String newsPic = newsInfo.getTitleImg();
			// Reset on every bind because the error callback below replaces this background with a
			// default image, which would otherwise stay on a recycled row.
			holder.waitBackground.setBackgroundColor(mContext.getResources()
					.getColor(R.color.news_background));

			// Header and icons appear only when the title image is non-empty and the preference is
			// "Pic"; otherwise the else branch hides the header, the type icon and the grid, so a
			// picture item without a title image shows no grid either.
			if (!TextUtils.isEmpty(newsPic) && "Pic".equals(noPicPic)) {
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)
						|| FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)
						|| FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)
						|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
					holder.newsTypeIcon.setVisibility(View.INVISIBLE);
				} else {
					holder.newsTypeIcon.setVisibility(View.VISIBLE);
				}

				// The grid is visible here only if the JSON above parsed, so in that case the
				// header stays hidden.
				if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)
						&& holder.gvPic.getVisibility() == View.VISIBLE) {
					holder.newsTopView.setVisibility(View.GONE);
				} else {
					holder.newsTopView.setVisibility(View.VISIBLE);
					holder.waitBackground.setVisibility(View.VISIBLE);
				}
				// onSuccess hides the placeholder to reveal the loaded image; onError leaves the
				// placeholder showing, now with the default image as its background.
				Picasso.with(mContext)
						.load(newsPic)
						.resize(mBgWidth, mBgHeight)
						.into(holder.newsPic, new Callback() {
							@Override
							public void onSuccess() {
								holder.waitBackground.setVisibility(View.GONE);
							}

							@Override
							public void onError() {
								holder.waitBackground
										.setBackgroundResource(R.drawable.news_default_img);
							}
						});

			} else {

				holder.newsTopView.setVisibility(View.GONE);
				holder.newsTypeIcon.setVisibility(View.GONE);
				holder.gvPic.setVisibility(View.GONE);
			}

			// The read set is keyed by the news id as a string, the same form added to it by the
			// click and hide handlers.
			if (AppApplication.getReadNewsHashSet().contains(
					String.valueOf(newsInfo.getNewsId()))) {
				holder.newsTitle.setTextColor(mContext.getResources().getColor(
						R.color.news_read_color));
				holder.newsContent.setTextColor(mContext.getResources()
						.getColor(R.color.news_read_color));
			} else {
				holder.newsTitle.setTextColor(mContext.getResources().getColor(
						R.color.news_unread_color));
				holder.newsContent.setTextColor(mContext.getResources()
						.getColor(R.color.news_unread_color));
			}

			holder.listenOptionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hands the whole list and this row's position to the NewsFragment instance,
					// which handles playback from there.
					NewsFragment.getInstance().playRadio(mNewsInfolist,
							position);
				}
			});

			holder.shareOptionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The shared title is the app name, a colon and the item title, e.g. "<app
					// name>: <title>".
					String title = mContext.getResources().getString(
							R.string.cloudread_app_name)
							+ ": " + newsInfo.getTitle();
					String shareUrl;
					// Web url types share their own shareUrl; every other type shares its
					// weixinUrl.
					if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)
							|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
						shareUrl = newsInfo.getShareUrl();
					} else {
						shareUrl = newsInfo.getWeixinUrl();
					}
					MoreOptionsPop moreOptionsPop = new MoreOptionsPop(mContext);
					moreOptionsPop.show(false,
							String.valueOf(230),
							String.valueOf(newsInfo.getNewsId()), "", title,
							shareUrl, newsInfo.getSummary(), null);
				}
			});

			holder.commentOptionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Comments open only with a network connection; the cast requires mContext to
					// be an Activity for the transition call.
					if (NetStateConect.hasNetWorkConection(mContext)) {
						CommentUtil.showComment(mContext,
								String.valueOf(230),
								newsInfo.getFileUuid(),
								newsInfo.getCommentFlag());
						((Activity) mContext)
								.overridePendingTransition(
										R.anim.push_right_in,
										R.anim.push_left_out);
					} else {
						ToastUtil.showToast(R.string.net_error,
								Toast.LENGTH_LONG);
					}
				}
			});
			
			holder.collectOptionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The task is only constructed with the news id and the news type; no further
					// call is made on it here.
					new ExecuteCollectTask(mContext,
							String.valueOf(newsInfo.getNewsId()), ExecuteCollectTask.TYPE_NEWS);
					
				}
			});

			// A final copy lets the hide listener animate this row at the position it was bound
			// with.
			final View cView = convertView;
			holder.hideOptionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showAnimation(cView, position);
				}
			});
		}

		// Set outside the bounds guard, and the item is fetched at click time by the bound
		// position, so it is whatever sits at that index when the row is tapped.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mNewsInfolist.size() > 0) {
					NewsInfo info = mNewsInfolist.get(position);

					final String typeId = info.getTypeId();
					// News items pass the whole NewsInfo as an extra, which requires NewsInfo to
					// be Serializable or Parcelable.
					if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
						Intent intent = new Intent();
						intent.setClass(mContext, NewsContentActivity.class);
						intent.putExtra("newsInfo", info);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
						// Picture items open the same screen as a grid cell click, with an extra
						// "from" flag and the same url prefix rule.
						Intent intent = new Intent();
						intent.setClass(mContext, PictureActivity.class);
						intent.putExtra("from", true);
						intent.putExtra("title", info.getTitle());
						intent.putExtra("commentFlag", info.getCommentFlag());
						intent.putExtra("comment", info.getCommAmount());
						intent.putExtra("fileUuid", info.getFileUuid());
						intent.putExtra("newsId", String.valueOf(info.getNewsId()));
						intent.putExtra("messageType", String.valueOf(230));
						intent.putExtra("weixinUrl", info.getWeixinUrl());
						intent.putExtra("fromtag", true);

						String pUrl = info.getUrl();
						if (pUrl.indexOf("http:") != -1 || pUrl.indexOf("https:") != -1) {
							intent.putExtra("picturesurl", info.getUrl());
						} else {
							intent.putExtra("picturesurl",
									"http://reader.example/cloudnews" + info.getUrl());
						}
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
						// Video and web url items are marked read at click time: stored in the
						// database, added to the in-memory set and saved under "read_news_id";
						// news and picture items are not marked here.
						ReadNewsInfoHelper newsInfoHelper = new ReadNewsInfoHelper(mContext);
						newsInfoHelper.open();
						newsInfoHelper.insertNewsInfo(info);
						newsInfoHelper.close();

						AppApplication.getReadNewsHashSet().add(
								String.valueOf(info.getNewsId()));
						SharedPreferencesUtil.saveString(
								"read_news_id",
								String.valueOf(info.getNewsId()));

						// The video record is built from the news item and its mp4 path plays with
						// the item title.
						VideoNewsInfo data = VideoNewsInfo.getVideoNewsInfo(info);
						PlayMedia.getInstance().playMediaVideo(mContext, false,
								data.getMp4Path(), data.getTitle());
					} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
						Intent intent = new Intent();
						intent.setClass(mContext, TopicListActivity.class);
						intent.putExtra("topicid", info.getTopicId());
						intent.putExtra("from", true);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)
							|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
						ReadNewsInfoHelper newsInfoHelper = new ReadNewsInfoHelper(mContext);
						newsInfoHelper.open();
						newsInfoHelper.insertNewsInfo(info);
						newsInfoHelper.close();

						AppApplication.getReadNewsHashSet().add(
								String.valueOf(info.getNewsId()));
						SharedPreferencesUtil.saveString(
								"read_news_id",
								String.valueOf(info.getNewsId()));
						Intent intent = new Intent(mContext,
								LinkTextActivity.class);
						intent.putExtra("isFrom", 14);
						intent.putExtra("title", info.getTitle());
						intent.putExtra("url", info.getShareUrl());
						intent.putExtra("newsId", String.valueOf(info.getNewsId()));
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					}

		            // Recolors the tapped row at once so it looks read without waiting for the
		            // next bind.
		            if(holder != null && holder.newsTitle!=null){
					     holder.newsTitle.setTextColor(mContext.getResources().getColor(
								R.color.news_read_color));
					     holder.newsContent.setTextColor(mContext.getResources()
								.getColor(R.color.news_read_color));
		             }

				}
			}
		});

		return convertView;
	}

	private void showToast(String s) {
		ToastUtil.showToast(s, Toast.LENGTH_LONG);
	}

	/**
	 * Resolves the string resource through mContext and shows it as a long toast.
	 */
	public void showToast(int resId) {
		showToast(mContext.getString(resId));
	}

	/**
	 * Caches the row's child views so recycled rows skip lookups; it lives in the row's tag from
	 * creation on.
	 */
	class ViewHolder {
		TextView newsTitle;
		TextView newsContent;
		TextView newsShareOption;
		TextView newsHideOption;
		TextView newsCommentOption;
		ImageView newsPic;
		ImageView newsTypeIcon;
		ImageView videoPlayImg;
		TextView newsListenOption;
		TextView newsCollectOption;
		RelativeLayout waitBackground;
		GridView gvPic;
		GridPicAdapter xuanPicAdapter;
		RelativeLayout newsTopView;
		RelativeLayout listenOptionLayout,shareOptionLayout,commentOptionLayout,hideOptionLayout,collectOptionLayout;
	}

	/**
	 * Plays the operate_out animation with a linear interpolator on the hidden row, then removes
	 * the item and marks it read once the animation ends.
	 */
	private void showAnimation(View convertView, final int pos) {
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.operate_out);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		// Captured before the animation starts so the end callback still refers to this item even
		// if positions shift meanwhile.
		final NewsInfo info = mNewsInfolist.get(pos);
		convertView.startAnimation(rotateAnimation);
		// Registered right after start, which still catches the end callback because the animation
		// only begins on the row's next draw.
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Looked up again here, since removing an item shifts every later item down one index.
				int index = mNewsInfolist.indexOf(info);
				// A negative index means the item is already gone, e.g. after a second tap on hide
				// or a setList call; it is still recorded as read below.
				if (index >= 0) {
					mNewsInfolist.remove(index);
					notifyDataSetChanged();
				}

				// Hidden items go into the read database and the in-memory read set, but unlike
				// clicks they are not saved under "read_news_id".
				ReadNewsInfoHelper newsInfoHelper = new ReadNewsInfoHelper(mContext);
				newsInfoHelper.open();
				newsInfoHelper.insertNewsInfo(info);
				newsInfoHelper.close();

				AppApplication.getReadNewsHashSet().add(
						String.valueOf(info.getNewsId()));
			}
		});
	}
}
