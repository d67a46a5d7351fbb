/*
 * Builds the block shown under a news article: a recommendation grid, a comment preview and a
 * foldable timeline list. A host fills each section by calling its fill method once that data
 * arrives. Each fill method reveals the shared end container and then shows or hides its own
 * section, depending on whether its list has entries; fillComments does this only when given
 * non-null comments. The fill methods store lists and comment parameters in fields that the click
 * handlers read later, so taps act on whatever was last filled. Unfolding the timeline reports
 * half the child timeline's height to the registered listener, if there is one.
 */
package com.lorsanex.cloudread.module.news.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.comments.NewsComment;
import com.lorsanex.cloudread.common.comments.NewsCommentAdapter;
import com.lorsanex.cloudread.common.comments.NewsComments;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.VideoContentActivity;
import com.lorsanex.cloudread.module.news.adapter.ContentRecommendAdapter;
import com.lorsanex.cloudread.module.news.adapter.TimelineAdapter;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.ChildListView;
import com.lorsanex.cloudread.view.PicGridView;

import java.util.ArrayList;

public class NewsContentTailView extends LinearLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Used to start every activity; the video branch of onItemClick casts it to Activity, so that
	 * path needs an Activity context.
	 */
	private Context mContext;
	
	/**
	 * Outer container for all three sections; it stays hidden until a fill method shows it.
	 */
	private LinearLayout mLayoutEnd;
	
	private LinearLayout mLayoutRecommend;

	private LinearLayout mLayoutTimeline;
	
	/**
	 * The collapsible part of the timeline section, shown or hidden by taps on mTvTimeline.
	 */
	private RelativeLayout mLayoutChildTimeline;

	private PicGridView mGvRecommend;

	/**
	 * onItemClick indexes this list by the tapped grid position, so it has to be the same list the
	 * adapter shows.
	 */
	private ArrayList<NewsInfo> mRecommends;
	
	private ContentRecommendAdapter mRecommendAdapter;

	private TextView mTvRecommend;
	
	private TextView mTvComment;

	private TextView mTvTimeline;

	private ChildListView mLvComments;

	private ChildListView mLvTimelines;

	/**
	 * The timeline counterpart of mRecommends; onItemClick reads tapped items from it by position.
	 */
	private ArrayList<NewsInfo> mTimelines;
	
	private TimelineAdapter mTimeLinesAdapter;

	/**
	 * Owned by this view and reused: fillComments clears it and copies at most two comments into
	 * it rather than replacing it.
	 */
	private ArrayList<NewsComment> mNewsCommentList;

	private NewsCommentAdapter mCommentAdapter;

	private TextView mTvCommentMore;

	/**
	 * This field and the two below are set by fillComments and passed to CommentUtil.showComment
	 * on a tap; they stay null until fillComments runs.
	 */
	private String mNewsFileUuid;

	private String mNewsCommentFlag;

	private String mMessageType;
	
	/**
	 * Header arrow icons. Their bounds are set once in initView because setCompoundDrawables draws
	 * with the drawable's own bounds.
	 */
	private Drawable mBgFold;
	private Drawable mBgOpen;

	public void setOnTimeLineFoldListener(OnTimeLineFoldListener listener) {
		this.mOnTimeLineFoldListener = listener;
	}

	/**
	 * onUnfold receives half of the child timeline's height, as read when the header is tapped.
	 */
	public interface OnTimeLineFoldListener {
		/**
		 * 主机添加了多少高度
		 * 
		 * @param space
		 */
		public void onUnfold(int space);
	}
	
	private OnTimeLineFoldListener mOnTimeLineFoldListener;
	
	public NewsContentTailView(Context context) {
		super(context);
		initView(context);
	}

	public NewsContentTailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Both constructors call this. It inflates the layout into this view, hides all sections and
	 * binds each list to an adapter over an empty list; the fill methods later supply the data.
	 */
	private void initView(Context context) {
		mContext = context;
		
		LayoutInflater.from(getContext()).inflate(R.layout.news_content_tail_view,
				this);
		mLayoutEnd = (LinearLayout) findViewById(R.id.layout_content_end);
		mLayoutEnd.setVisibility(View.GONE);
		
		mLayoutRecommend = (LinearLayout) findViewById(R.id.layout_recommend);
		mLayoutRecommend.setVisibility(View.GONE);
		
		mLayoutTimeline = (LinearLayout) findViewById(R.id.layout_timeline);
		mLayoutTimeline.setVisibility(View.GONE);
		
		mLayoutChildTimeline = (RelativeLayout)findViewById(R.id.layout_child_timeline);

		mTvRecommend = (TextView) findViewById(R.id.tv_content_recommend);
		mTvComment = (TextView) findViewById(R.id.tv_content_comment);
		mTvTimeline = (TextView) findViewById(R.id.tv_content_timeline);
		
		mBgFold = getResources().getDrawable(R.drawable.bt_fold);
		mBgFold.setBounds(0, 0, mBgFold.getMinimumWidth(), mBgFold.getMinimumHeight());
		
		mBgOpen = getResources().getDrawable(R.drawable.bt_unfold);
		mBgOpen.setBounds(0, 0, mBgOpen.getMinimumWidth(), mBgOpen.getMinimumHeight());
		
		mTvTimeline.setOnClickListener(this);

		mGvRecommend = (PicGridView) findViewById(R.id.gv_content_recommend);
		mRecommends = new ArrayList<NewsInfo>();
		mRecommendAdapter = new ContentRecommendAdapter(mContext, mRecommends);
		mGvRecommend.setAdapter(mRecommendAdapter);
		mGvRecommend.setOnItemClickListener(this);

		// timeline
		mLvTimelines = (ChildListView) findViewById(R.id.lv_content_timeline);
		// Moves the timeline list to the top of the drawing order among its siblings.
		mLvTimelines.bringToFront();
		mTimelines = new ArrayList<NewsInfo>();
		mTimeLinesAdapter = new TimelineAdapter(mContext, mTimelines);
		mLvTimelines.setAdapter(mTimeLinesAdapter);
		mLvTimelines.setOnItemClickListener(this);

		// comments
		mLvComments = (ChildListView) findViewById(R.id.lv_content_comments);
		mNewsCommentList = new ArrayList<NewsComment>();
		mCommentAdapter = new NewsCommentAdapter(mContext, mNewsCommentList,
				null, 230);
		mCommentAdapter.setNoPop(true);
		mLvComments.setAdapter(mCommentAdapter);
		mLvComments.setOnItemClickListener(this);
		// The "more" link and any comment row both open the full comment screen.
		mTvCommentMore = (TextView) findViewById(R.id.tv_content_comment_more);
		mTvCommentMore.setOnClickListener(this);
	}

	/**
	 * The end container becomes visible even for a null or empty list. In that case only the
	 * recommendation section is hidden, and mRecommends and the adapter keep their earlier data.
	 */
	public void fillRecommend(ArrayList<NewsInfo> recommendInfos) {
		mLayoutEnd.setVisibility(View.VISIBLE);
		if(recommendInfos != null && recommendInfos.size() > 0) {
			mLayoutRecommend.setVisibility(View.VISIBLE);
			// mRecommends is pointed at the caller's list so that onItemClick indexes the list
			// handed to the adapter.
			mRecommends = recommendInfos;
			mRecommendAdapter.setList(mRecommends);
			mRecommendAdapter.notifyDataSetChanged();
		} else {
			mLayoutRecommend.setVisibility(View.GONE);
		}
	}

	/**
	 * The three comment parameters are recorded first, even when newsComments is null. With null
	 * comments nothing visible changes, but later taps use these new values.
	 */
	public void fillComments(String messageType, NewsComments newsComments,
			String newsFileUuid, String newsCommentFlag) {
		mMessageType = messageType;
		mNewsFileUuid = newsFileUuid;
		mNewsCommentFlag = newsCommentFlag;
		if (newsComments != null) {
				ArrayList<NewsComment> newsCommentList = newsComments.getNewsCommentList();
				mLayoutEnd.setVisibility(View.VISIBLE);
				mNewsCommentList.clear();
				if (newsCommentList != null && newsCommentList.size() > 0) {
					mLvComments.setVisibility(View.VISIBLE);
					// The header shows the server's total row count followed by a suffix string.
					// For example, a total of 37 gives "37" plus content_comment_des, however many
					// comments were actually loaded.
					String totalComments = new StringBuilder(String.valueOf(newsComments.getTotalRows())).append(getResources().getString(R.string.content_comment_des)).toString();
					mTvComment.setText(totalComments);

					// The preview holds at most two comments. With 5 loaded, only items 0 and 1
					// are copied and the "more" link appears; with 1 or 2 loaded, all are copied
					// and the link is hidden.
					if (newsCommentList.size() > 2) {
						mTvCommentMore.setVisibility(View.VISIBLE);
						mNewsCommentList.add(newsCommentList.get(0));
						mNewsCommentList.add(newsCommentList.get(1));
					} else {
						mTvCommentMore.setVisibility(View.GONE);
						mNewsCommentList.addAll(newsCommentList);
					}
					mCommentAdapter.setList(mNewsCommentList);
					mCommentAdapter.notifyDataSetChanged();
				} else {
					// For an empty list, the header switches to the no-comments text, and
					// mNewsCommentList stays empty after the clear above.
					mTvComment.setText(R.string.content_comment_none);
					mLvComments.setVisibility(View.GONE);
					mTvCommentMore.setVisibility(View.GONE);
				}

		}
	}

	/**
	 * Follows the same pattern as fillRecommend, and also resets the header icon to mBgFold, the
	 * icon onClick sets when it shows the child list.
	 */
	public void fillTimelines(ArrayList<NewsInfo> timeLineInfos) {
		mLayoutEnd.setVisibility(View.VISIBLE);
		if(timeLineInfos != null && timeLineInfos.size() > 0) {
			mLayoutTimeline.setVisibility(View.VISIBLE);
			mTimelines = timeLineInfos;
			mTimeLinesAdapter.setList(mTimelines);
			mTimeLinesAdapter.notifyDataSetChanged();
			mTvTimeline.setCompoundDrawables(mBgFold, null, null, null);
		} else {
			mLayoutTimeline.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_content_comment_more:
			// The full comment screen needs a network connection; without one, a long toast is
			// shown instead.
			if (NetStateConect.hasNetWorkConection(mContext)) {
				CommentUtil.showComment(mContext,mMessageType,mNewsFileUuid,mNewsCommentFlag);
			} else {
				ToastUtil.showToast((R.string.net_error), Toast.LENGTH_LONG);
			};
			break;
		case R.id.tv_content_timeline:
			// isShown is also false when any ancestor is hidden, so in that case this tap takes
			// the unfold branch.
			if (mLayoutChildTimeline.isShown()) {
				mLayoutChildTimeline.setVisibility(View.GONE);
				mTvTimeline.setCompoundDrawables(mBgOpen, null, null, null);
			} else {
				mLayoutChildTimeline.setVisibility(View.VISIBLE);
				if (mOnTimeLineFoldListener != null) {
					// getHeight returns the size from the last layout pass, which happens after
					// this handler, so the value is from before this visibility change. For
					// example, a last height of 400 reports 200.
					mOnTimeLineFoldListener.onUnfold(mLayoutChildTimeline.getHeight()/2);
				}
				mTvTimeline.setCompoundDrawables(mBgFold, null, null, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatch is by the id of the tapped AdapterView. position is the index in that view's
		// list.
		switch (parent.getId()) {
		case R.id.gv_content_recommend:
			Intent intent = new Intent(mContext, NewsContentActivity.class);
			NewsInfo newsinfo = mRecommends.get(position);
			intent.putExtra("newsInfo", newsinfo);
			intent.putExtra("fromRecommend", "1");
			mContext.startActivity(intent);
			break;
		// Tapping any comment row opens the full comment screen, not the comment that was tapped.
		case R.id.lv_content_comments:
			if (NetStateConect.hasNetWorkConection(mContext)) {
				CommentUtil.showComment(mContext,mMessageType,mNewsFileUuid,mNewsCommentFlag);
			} else {
				ToastUtil.showToast((R.string.net_error), Toast.LENGTH_LONG);
			};
			break;
		case R.id.lv_content_timeline:
			NewsInfo detailInfo = mTimelines.get(position);
			String typeId = detailInfo.getTypeId();
			// Timeline items without a type id do nothing when tapped.
			if (TextUtils.isEmpty(typeId)) {
				return;
			}

			// falls back to a plain news item when the type id is not numeric
			int type = 6;
			try {
				type = Integer.valueOf(detailInfo.getTypeId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Type 6, including the non-numeric default, opens the article screen; 2 opens the
			// picture viewer and 10 the video screen. Other values are compared as strings with
			// the FirstNewsFragment constants, and a type that matches none of these does nothing.
			if (6 == type) {

				Intent newsIntent = new Intent(mContext,
						NewsContentActivity.class);
				newsIntent.putExtra("newsInfo", detailInfo);
				mContext.startActivity(newsIntent);
			} else if (2 == type) {
				Intent picIntent = new Intent(mContext, PictureActivity.class);
				picIntent.putExtra("from", true);
				picIntent.putExtra("title", detailInfo.getTitle());
				picIntent.putExtra("commentFlag", detailInfo.getCommentFlag());
				picIntent.putExtra("comment", detailInfo.getCommAmount());
				picIntent.putExtra("fileUuid", detailInfo.getFileUuid());
				picIntent.putExtra("messageType", String.valueOf(230));
				picIntent.putExtra("weixinUrl", detailInfo.getWeixinUrl());
				picIntent.putExtra("fromtag", true);
				// The picture address is a fixed base string with the item's url appended.
				picIntent.putExtra("picturesurl", "http://api.example/cloudnews"+detailInfo.getUrl());
				mContext.startActivity(picIntent);
			} else if (10 == type) {
				Intent videoIntent = new Intent(mContext,
						VideoContentActivity.class);
				videoIntent.putExtra("data",
						VideoNewsInfo.getVideoNewsInfo(detailInfo));
				videoIntent.putExtra("messageType", String.valueOf(type));
				// After starting the video screen, the transition is overridden; the cast on the
				// next line needs mContext to be an Activity.
				mContext.startActivity(videoIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
			} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(String.valueOf(type))) {
				Intent subIntent = new Intent(mContext, TopicListActivity.class);
				subIntent.putExtra("topicid",
						detailInfo.getTopicId());
				subIntent.putExtra("from",
						true);
				mContext.startActivity(subIntent);
			} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(String.valueOf(type))) {
				Intent weburlIntent = new Intent(mContext,
						LinkTextActivity.class);
				weburlIntent.putExtra("isFrom", 230);
				weburlIntent
						.putExtra("title", detailInfo.getTitle());
				weburlIntent.putExtra("url", detailInfo.getShareUrl());
				weburlIntent.putExtra("newsId", detailInfo.getNewsId());
				mContext.startActivity(weburlIntent);
			}
			break;
		default:
			break;
		}
	}

}
