/*
 * Shows a list of collected news items, each row with its title, collect time, origin and a
 * picture area that depends on the item's type id, and lets the user open, share, comment on or
 * delete each item. The list arrives through the constructor or setItemList and is held by
 * reference, so clear and a successful delete also change the caller's list. getView reads the
 * edit flag set by setEdit on every bind, so a new flag value only shows once the rows are bound
 * again. A delete tap builds the request in clickDeleteCollection and removes the row only when
 * the task reports success.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.GridPicAdapter;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.interfaces.ICall;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.module.news.parser.XuanCollectInfo;
import com.lorsanex.cloudread.module.news.task.DeleteCollectTask;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class CollectNewsAdapter extends BaseAdapter {
	public void setCurrentTopic(String topic) {
		mCurrentTopic = topic;
	}

	public void setCallbackProxyer(ICall mCbProxyer) {
		this.mCbProxyer = mCbProxyer;
	}

	protected ICall mCbProxyer;
	private Context mContext;
	protected List<XuanCollectInfo> mListItems;
	protected LayoutInflater mListContainer;
	protected RequestListener mRequestProxyer;
	/**
	 * Screen width read once at construction; each row's picture grid gets a cell width of (width
	 * - 50) / 3, e.g. 1080 gives 1030 / 3 = 343 with integer division.
	 */
	private int mBgWidth;

	protected String mCurrentTopic;

	public CollectNewsAdapter(Context ctx) {
		mContext = ctx;
		mListContainer = LayoutInflater.from(mContext);
		mBgWidth = DisplayUtil.getScreenWidth(mContext);
	}

	public CollectNewsAdapter(Context ctx, List<XuanCollectInfo> newsList) {
		mContext = ctx;
		mListContainer = LayoutInflater.from(mContext);
		mBgWidth = DisplayUtil.getScreenWidth(mContext);
		setItemList(newsList);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView, which indexes the list directly, is never asked
		// for a row in that case.
		return mListItems != null ? mListItems.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		if (mListItems != null) {
			// Empties the shared list in place; the caller still has to call notifyDataSetChanged
			// for the rows to go away.
			mListItems.clear();
		}
	}

	@Override
	public Object getItem(int pos) {
		return mListItems != null ? mListItems.get(pos) : null;
	}

	public void setItemList(List<XuanCollectInfo> list) {
		// Keeps the given reference without copying it, so later changes made through this adapter
		// are seen by whoever passed the list in.
		mListItems = list;
	}

	public List<XuanCollectInfo> getItemList() {
		return mListItems;
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView deleteImg;//删除按钮
		RelativeLayout newsPicLayout;//左侧图片的大布局
		ImageView newsPic;//新闻或图集 左侧标题图
		ImageView videoPlayImg;
		TextView newsTitle, newsOrigin;
		TextView newsCollectTime;
		TextView newsShareOption, newsCommentOption;
		GridPicAdapter xuanPicAdapter;// 原图
		GridView gvPic;
		private RelativeLayout typeBackground;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_collect_news, null);
			holder.deleteImg = (ImageView) view.findViewById(R.id.delete_img);
			holder.newsPicLayout = (RelativeLayout) view.findViewById(R.id.news_pic_layout);
			holder.newsPic = (ImageView) view.findViewById(R.id.news_pic);
			holder.videoPlayImg = (ImageView) view.findViewById(R.id.voide_play_icon);
			holder.gvPic = (GridView) view.findViewById(R.id.gridview_follow_pic);
			holder.newsTitle = (TextView) view.findViewById(R.id.news_title);
			holder.newsShareOption = (TextView) view.findViewById(R.id.collect_share);
			holder.newsCommentOption = (TextView) view.findViewById(R.id.collect_comment);
			holder.newsOrigin = (TextView) view.findViewById(R.id.news_origin);
			holder.newsCollectTime = (TextView) view.findViewById(R.id.collect_time);
			// Each new row gets its own picture grid adapter, made with an empty list and then
			// refilled with setList whenever the row shows a picture set.
			holder.xuanPicAdapter = new GridPicAdapter(mContext, null, (mBgWidth - 50) / 3);
			holder.typeBackground = (RelativeLayout) view.findViewById(R.id.news_type_view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Every branch below sets each view's visibility and listener explicitly, because a
		// recycled row still carries the state of the item it showed before.
		final XuanCollectInfo collectInfo = mListItems.get(position);
		if (collectInfo != null) {
			holder.newsTitle.setText(collectInfo.getTitle());
			holder.newsCollectTime.setText(collectInfo.getTime());
			holder.newsOrigin.setText(collectInfo.getOrigin());
			final String typeId = collectInfo.getTypeId();
			String contentType = collectInfo.getContentType();//物理类型
			//管理模式和其他模式
			if (mIsEdit) {
				holder.deleteImg.setVisibility(View.VISIBLE);
				holder.newsShareOption.setVisibility(View.GONE);
				holder.newsCollectTime.setVisibility(View.GONE);
			} else {
				holder.deleteImg.setVisibility(View.GONE);
				holder.newsShareOption.setVisibility(View.VISIBLE);
				holder.newsCollectTime.setVisibility(View.VISIBLE);

			}
			// An empty type id gives a text-only row with no picture, play icon, type background
			// or grid.
			if (TextUtils.isEmpty(typeId)) {
				holder.newsPicLayout.setVisibility(View.GONE);
				holder.videoPlayImg.setVisibility(View.GONE);
				holder.typeBackground.setVisibility(View.GONE);
				holder.gvPic.setVisibility(View.GONE);
			} else {
				// Picture sets show a grid of images, so the single title image is hidden for them
				// and loaded into the row for every other type.
				if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
					holder.newsPicLayout.setVisibility(View.GONE);
				} else {
					holder.newsPicLayout.setVisibility(View.VISIBLE);
					String imgUrl = collectInfo.getTitleImg();
					Picasso.with(mContext).load(imgUrl)
							.into(holder.newsPic);
				}
				//视频显示播放图标
				if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
					holder.videoPlayImg.setVisibility(View.VISIBLE);
				} else {
					holder.videoPlayImg.setVisibility(View.GONE);

				}
				// The type background is shown only for the TYPE_LIVING id.
				if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) { // 直播
					holder.typeBackground.setVisibility(View.VISIBLE);
				} else {
					holder.typeBackground.setVisibility(View.GONE);
				}
				// 图集
				if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
					try {
						holder.gvPic.setVisibility(View.VISIBLE);
						// Reads the image array and keeps each entry's "origin" string; a string
						// that isn't a JSON array, or an entry without that key, throws
						// JSONException and the grid is hidden.
						JSONArray picArray = new JSONArray(collectInfo.getImgArr());//原图标签
						ArrayList<String> list = new ArrayList<String>();
						for (int numImg = 0; numImg < picArray.length(); numImg++) {
							//1:原图列表
							list.add(picArray.getJSONObject(numImg).getString("origin"));
						}
						holder.xuanPicAdapter.setList(list);
						holder.gvPic.setAdapter(holder.xuanPicAdapter);
						// Tapping any cell opens the picture viewer with the same extras as a tap
						// on the row body, apart from the "from" flag.
						holder.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent picIntent = new Intent(mContext, PictureActivity.class);
								picIntent.putExtra("comment", collectInfo.getCommAmount());
								picIntent.putExtra("title", collectInfo.getTitle());
								picIntent.putExtra("commentFlag", collectInfo.getCommentFlag());
								picIntent.putExtra("fileUuid", collectInfo.getFileUuid());
								picIntent.putExtra("newsId", String.valueOf(collectInfo.getNewsId()));
								picIntent.putExtra("messageType", String.valueOf(230));
								picIntent.putExtra("weixinUrl", collectInfo.getWeixinUrl());
								picIntent.putExtra("fromtag", true);
								// A URL that contains "http:" or "https:" anywhere is used as
								// given; any other value is treated as a path and the fixed base
								// address is put in front of it.
								String urlViewImage = (collectInfo.getUrl().indexOf("http:") != -1 || collectInfo.getUrl().indexOf("https:") != -1) ? collectInfo.getUrl()
										: "http://content.example/app" + collectInfo.getUrl();
								picIntent.putExtra("picturesurl", urlViewImage);
								mContext.startActivity(picIntent);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						holder.gvPic.setVisibility(View.GONE);
					}
				} else {
					holder.gvPic.setVisibility(View.GONE);
				}
			}

			// Listeners are bound again on every getView call so that they capture the item now
			// shown in this row.
			holder.newsCommentOption.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommentUtil.showComment(mContext, String.valueOf(230),
							collectInfo.getFileUuid(), collectInfo.getCommentFlag());

				}
			});

			holder.newsShareOption.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String newsId = String.valueOf(collectInfo.getNewsId());
					// The share title is the app name, ": " and the item title.
					String title = mContext.getResources().getString(R.string.cloudread_app_name) + ": "
							+ collectInfo.getTitle();
					MoreOptionsPop moreOptionsPop = new MoreOptionsPop(mContext);
					moreOptionsPop.show(false, String.valueOf(230), newsId, "", title,
							collectInfo.getWeixinUrl(), collectInfo.getSummary(), null);
				}
			});

			holder.deleteImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the position from this bind; clickDeleteCollection uses it only to
					// look up the item.
					clickDeleteCollection(String.valueOf(collectInfo.getNewsId()), typeId, position);

				}
			});

			//body click

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row body opens a screen chosen by the type id; a type id that matches
					// none of the branches below does nothing.
					if (TextUtils.isEmpty(typeId)) { //WAP页
						Intent intent = new Intent();
						intent.setClass(mContext, LinkTextActivity.class);
						intent.putExtra("url", collectInfo.getUrl());
						intent.putExtra("title", collectInfo.getTitle());
						intent.putExtra("newsId", String.valueOf(collectInfo.getNewsId()));
						intent.putExtra("isFrom", 231);
						mContext.startActivity(intent);
					} else {
						//新闻
						if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
							Intent intent = new Intent();
							intent.setClass(mContext, NewsContentActivity.class);
							intent.putExtra("newsInfo", collectInfo);
							// The context must be an Activity, because it is cast to one for the
							// slide transition after each started screen.
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
						}
						//图集
						else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
							Intent intent = new Intent();
							intent.setClass(mContext, PictureActivity.class);
							intent.putExtra("from", true);
							intent.putExtra("title", collectInfo.getTitle());
							intent.putExtra("commentFlag", collectInfo.getCommentFlag());
							intent.putExtra("comment", collectInfo.getCommAmount());
							intent.putExtra("fileUuid", collectInfo.getFileUuid());
							intent.putExtra("newsId", String.valueOf(collectInfo.getNewsId()));
							intent.putExtra("messageType", String.valueOf(230));
							intent.putExtra("weixinUrl", collectInfo.getWeixinUrl());
							intent.putExtra("fromtag", true);
							String urlViewImage = (collectInfo.getUrl().indexOf("http:") != -1 || collectInfo.getUrl().indexOf("https:") != -1) ? collectInfo
									.getUrl() : "http://content.example/app" + collectInfo.getUrl();
							intent.putExtra("picturesurl", urlViewImage);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
						}
						//视频
						else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
							// Videos play straight through PlayMedia using the item's MP4 path,
							// with no new screen and no transition.
							VideoNewsInfo videoInfo = VideoNewsInfo.getVideoNewsInfo(collectInfo);
							PlayMedia.getInstance().playMediaVideo(mContext, false, videoInfo.getMp4Path(),
									videoInfo.getTitle());
						}
						//专题
						else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
							Intent intent = new Intent();
							intent.setClass(mContext, TopicListActivity.class);
							intent.putExtra("topicid", collectInfo.getTopicId());
							intent.putExtra("from", true);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
						}
						//网页链接
						else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)
								|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
							Intent intent = new Intent(mContext, LinkTextActivity.class);
							intent.putExtra("isFrom", typeId);
							intent.putExtra("title", collectInfo.getTitle());

							// Web-link types open the share URL, while the text-only case above
							// opens getUrl.
							intent.putExtra("url", collectInfo.getShareUrl());
							intent.putExtra("newsId", String.valueOf(collectInfo.getNewsId()));
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
						}
					}
				}
			});
		}
		return view;
	}

	/**
	 * 是否在编辑状态
	 */
	public boolean isEdit() {
		return mIsEdit;
	}

	/**
	 * Read by every getView call; only the toggle in setEdit changes it.
	 */
	private boolean mIsEdit;

	/**
	 * 设置编辑状态
	 */
	public void setEdit(boolean edit) {
		mIsEdit = edit;
	}

	/**
	 * 删除收藏
	 */
	private void clickDeleteCollection(String contentId, String typeId, final int pos) {
		// The request always sends the id and "appFrom"; "contentType" is added only for items
		// with an empty type id, matching the text-only rows.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ids", contentId));
		nameValuePairs.add(new BasicNameValuePair("appFrom", "1"));
		if (TextUtils.isEmpty(typeId)) {
			nameValuePairs.add(new BasicNameValuePair("contentType", String.valueOf(231)));
		}
		// The bounds check guards against a list that shrank since the row was bound; with no item
		// captured, a success changes nothing but still shows the toast.
		final XuanCollectInfo deletedItem = mListItems.size() > pos ? mListItems.get(pos) : null;
		DeleteCollectTask deleteTask = new DeleteCollectTask(mContext, new RequestCallback<ReturnMessage>() {

			@Override
			public void onTaskSucceed(int actionId, ReturnMessage result) {
				// The item was captured when delete was tapped, so removal does not depend on a
				// position that may have shifted since.
				if (deletedItem != null && mListItems.remove(deletedItem)) {
					notifyDataSetChanged();
				}
				ToastUtil.showToast(R.string.delete_collection_success);
			}

			@Override
			public void onTaskErr(Exception e) {
				// On failure the list stays as it is and only an error toast is shown.
				ToastUtil.showToast(R.string.collection_fail);
			}

		}, nameValuePairs);
		deleteTask.execute();
	}
}
