/*
 * Renders one feed item (a FollowInfo) as a row and turns taps on it into screens or actions for
 * that item. update() picks a media layout by message type, then sets the collect, comment and
 * subtitle controls, the avatar, date and title. The item is kept in mFollowInfo, which every
 * click handler reads, so taps before the first update() do nothing. Each media path resets the
 * visibility of the sections it does not use, so a view updated again with a different type keeps
 * no leftovers from the previous item.
 */
package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.GridPicAdapter;
import com.lorsanex.cloudread.common.collectTask.ExecuteCollectTask;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.common.picturedetails.PictureDetailsActivity;
import com.lorsanex.cloudread.module.follow.BlogSource;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.footprint.FootprintMapActivity;
import com.lorsanex.cloudread.module.footprint.FootprintRecord;
import com.lorsanex.cloudread.module.news.BlogContentActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.Tool;
import com.lorsanex.cloudread.view.PicGridView;

import java.util.ArrayList;

public class PortalContentView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private boolean mIconClickable = false;
	private ImageView mIcon;
	private TextView mDate;
	private TextView mTitle;
	private TextView mSubTitle;

	private TextView mComment;
	private TextView mShare;
	private TextView mCollect;

	private ImageView mPicture;
	private RelativeLayout mViewVideo;
	private ImageView mVideo;
	private PicGridView mPictures;

	private LinearLayout mViewMBlog;
	private TextView mOrgName;
	private TextView mOrgTitle;
	private TextView mOrgDate;
	private ImageView mOrgPic;

	/**
	 * A third of the screen width, handed to GridPicAdapter for multi-picture grids; on a
	 * 1080-pixel-wide screen this is 360.
	 */
	private int mWidth;
	/**
	 * Read once at construction from Tool.showImg(). When false, content pictures get placeholder
	 * drawables instead of network loads; the avatar is loaded either way.
	 */
	private boolean showImg;
	/**
	 * Applied only to the avatar load.
	 */
	private RoundTransformation mRound;
	/**
	 * Item from the latest update(), read by onClick and onItemClick.
	 */
	private FollowInfo mFollowInfo;

	/**
	 * Message types are compared as strings against info.getMessageType(), so "20" matches
	 * TYPE_BLOG but an integer-formatted variant like "020" would not.
	 */
	private static final String TYPE_BLOG = String.valueOf(20);
	private static final String TYPE_SIKE = String.valueOf(21);

	private static final String TYPE_PHOTO = String.valueOf(31);
	private static final String TYPE_IMAGE = String.valueOf(30);

	private static final String TYPE_VIDEO = String.valueOf(40);
	private static final String TYPE_M_BLOG = String.valueOf(60);
	private static final String TYPE_FORUM = String.valueOf(170);
	private static final String TYPE_MEDIA = String.valueOf(290);
	private static final String TYPE_FOOTPRINT = String.valueOf(120);

	public PortalContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PortalContentView(Context context) {
		super(context);
		init();
	}

	public PortalContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates list_item_common_follow into this layout and caches its children, so every id
	 * looked up here must exist in that layout. All click listeners point back to this view, and
	 * onClick dispatches on the view id.
	 */
	private void init() {

		showImg = Tool.showImg();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_common_follow, this);

		mIcon = (ImageView) findViewById(R.id.imageview_follow_avatar);
		mDate = (TextView) findViewById(R.id.textview_follow_date);
		mTitle = (TextView) findViewById(R.id.textview_follow_title);

		mComment = (TextView) findViewById(R.id.textview_follow_comment);
		mShare = (TextView) findViewById(R.id.textview_follow_share);
		mCollect = (TextView) findViewById(R.id.textview_follow_collect);

		mPicture = (ImageView) findViewById(R.id.imageview_follow_pic);

		mViewVideo = (RelativeLayout) findViewById(R.id.layout_follow_video);
		mVideo = (ImageView) findViewById(R.id.imageview_follow_video);
		mPictures = (PicGridView) findViewById(R.id.gridview_follow_pic);

		mOrgName = (TextView) findViewById(R.id.textview_orig_name);
		mOrgTitle = (TextView) findViewById(R.id.textview_orig_title);
		mOrgDate = (TextView) findViewById(R.id.textview_orig_date);
		mOrgPic  = (ImageView) findViewById(R.id.imageview_orig_pic);
		mViewMBlog = (LinearLayout) findViewById(R.id.layout_follow_original);

		mSubTitle = (TextView) findViewById(R.id.tv_sub_title);
		// Integer division of the screen width, e.g. 1080 / 3 = 360.
		mWidth = DisplayUtil.getScreenWidth(getContext()) / 3;
		mRound = new RoundTransformation(Color.LTGRAY, 2, true);

		mPicture.setOnClickListener(this);
		mViewVideo.setOnClickListener(this);
		
		mCollect.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mTitle.setOnClickListener(this);
		mOrgPic.setOnClickListener(this);
		mPictures.setOnItemClickListener(this);
	}

	/**
	 * info.getMessageType() must not be null, since equals is called on it directly.
	 */
	public void update(FollowInfo info) {
		mFollowInfo = info;
		String type = info.getMessageType();
		String commAmount = info.getCommAmount();

		// TYPE_VIDEO takes the video layout, TYPE_PHOTO and TYPE_IMAGE the picture layout, and
		// every other type, footprint included, the normal layout.
		if (type.equals(TYPE_VIDEO)) {
			updateVideo(info);
		} else if (type.equals(TYPE_PHOTO) || type.equals(TYPE_IMAGE)) {
			updatePhoto(info);
		} else {
			updateNormal(info);
		}

		// 收藏
		if (TYPE_BLOG.equals(type) || TYPE_SIKE.equals(type) || TYPE_M_BLOG.equals(type) || TYPE_MEDIA.equals(type)) {
			mCollect.setVisibility(View.VISIBLE);
		} else {
			mCollect.setVisibility(View.GONE);
		}
		// 微视频跟爆料没有评论
		if (TYPE_PHOTO.equals(type) || TYPE_MEDIA.equals(type)) {
			mComment.setVisibility(View.GONE);
		} else {
			mComment.setVisibility(View.VISIBLE);
		}
		// 评论数
		if (TextUtils.isEmpty(commAmount) || commAmount.equals("0")) {
			mComment.setText(getContext().getString(R.string.follow_comment));
		} else {
			mComment.setText(commAmount);
		}

		// This block runs after the collect and comment settings because, for footprints, it hides
		// both again and shows the sign content as subtitle.
		if (TYPE_FOOTPRINT.equals(type)) {
			FootprintRecord fp = info.getFootprintRecord();
			mComment.setVisibility(View.GONE);
			mCollect.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.VISIBLE);
			if (fp != null) {
				mSubTitle.setText(fp.getmSignContent());
			}
		} else {
			mSubTitle.setVisibility(View.GONE);
		}
		// icon
		if (!TextUtils.isEmpty(info.getOperPicMiddle())) {
			Picasso.with(getContext()).load(info.getOperPicMiddle()).placeholder(R.drawable.user_icon_default).error(R.drawable.user_icon_default)
					.transform(mRound).fit().into(mIcon);
		} else {
			Picasso.with(getContext()).cancelRequest(mIcon);
			mIcon.setImageResource(R.drawable.user_icon_default);
		}
		// The title is built at the title view's own text size through
		// StringUtil.getComplexPicStr2.
		SpannableString title = showTitle(info.getTitle(), mTitle.getTextSize());
		mDate.setText(info.getIssueDate());
		mTitle.setText(title);

	}

	/**
	 * Hides all four media sections first. It then shows the single picture only when smallPicUrl
	 * is non-empty, and the forwarded-original block only for TYPE_M_BLOG items.
	 */
	private void updateNormal(FollowInfo info) {
		mPictures.setVisibility(View.GONE);
		mViewVideo.setVisibility(View.GONE);
		mPicture.setVisibility(View.GONE);
		mViewMBlog.setVisibility(View.GONE);
		String type=info.getMessageType();
		if (!TextUtils.isEmpty(info.getSmallPicUrl())) {
			mPicture.setVisibility(View.VISIBLE);
			// With pictures turned off, the placeholder is set directly and nothing is fetched.
			if(showImg)
			Picasso.with(getContext()).load(info.getSmallPicUrl()).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img).resizeDimen(R.dimen.image_follow_height, R.dimen.image_follow_height)
					.centerInside().into(mPicture);
			else{
				mPicture.setImageResource(R.drawable.news_default_img);
			}	
		}
		
		// 微博局部
		if (type.equals(TYPE_M_BLOG)&&info.getBlogForward().equals("true")){

		
            mViewMBlog.setVisibility(View.VISIBLE);
			BlogSource blog = info.getBlogSource();
			mOrgName.setText("@"+blog.getNickName());
			mOrgTitle.setText(getExpression(blog.getTitle(), mOrgTitle.getTextSize()));
			mOrgDate.setText(blog.getCreateTime());
			// The original's picture is shown only when its own small URL is non-empty; otherwise
			// its view is hidden.
			if (!TextUtils.isEmpty(blog.getSmallPicUrl())) {
				mOrgPic.setVisibility(View.VISIBLE);
				if(showImg)
				Picasso.with(getContext()).load(blog.getSmallPicUrl()).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img).resizeDimen(R.dimen.image_follow_height, R.dimen.image_follow_height)
						.centerInside().into(mOrgPic);
				else{
					mOrgPic.setImageResource(R.drawable.news_default_img);
				}	

			} else {
				mOrgPic.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows only the video block, using the original picture URL as the cover, fitted to the view.
	 */
	private void updateVideo(FollowInfo info) {
		mPicture.setVisibility(View.GONE);
		mPictures.setVisibility(View.GONE);
		mViewMBlog.setVisibility(View.GONE);
		mViewVideo.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(info.getOrginalPicUrl())&&showImg){
		Picasso.with(getContext()).load(info.getOrginalPicUrl()).placeholder(R.drawable.big_news_default_img).error(R.drawable.big_news_default_img).fit()
				.into(mVideo);
		}else{
			
			// Cancelling first stops a load started by an earlier update from replacing the
			// placeholder after it is set.
			Picasso.with(getContext()).cancelRequest(mVideo);
			mVideo.setImageResource(R.drawable.big_news_default_img);
		}
	}

	/**
	 * Hides every media section, then chooses by list size. A null or empty list leaves all
	 * hidden; one URL uses the single picture view; two or more, e.g. three URLs, fill the grid
	 * through a new GridPicAdapter with mWidth-wide cells.
	 */
	private void updatePhoto(FollowInfo info) {
		mViewVideo.setVisibility(View.GONE);
		mViewMBlog.setVisibility(View.GONE);
		mPicture.setVisibility(View.GONE);
		mPictures.setVisibility(View.GONE);
		ArrayList<String> piclist = info.getPicList();
		if (piclist != null && piclist.size() > 0) {
			if (piclist.size() == 1) {
				// A single entry that is empty leaves every media section hidden.
				if (!TextUtils.isEmpty(piclist.get(0))) {
					mPicture.setVisibility(View.VISIBLE);
					if (showImg) {
						Picasso.with(getContext()).load(piclist.get(0)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img)
								.resizeDimen(R.dimen.image_follow_height, R.dimen.image_follow_height).centerInside().into(mPicture);
					} else {
						// Cancelling a pending load keeps an earlier picture from landing on top
						// of the placeholder.
						Picasso.with(getContext()).cancelRequest(mPicture);
						mPicture.setImageResource(R.drawable.news_default_img);
					}
				}
			} else {
				mPictures.setVisibility(View.VISIBLE);
				GridPicAdapter xuanPicAdapter = new GridPicAdapter(getContext(), piclist, mWidth);
				mPictures.setAdapter(xuanPicAdapter);
			}
		}
	}

	/**
	 * Chooses the target by message type. TYPE_SIKE and TYPE_MEDIA open BlogContentActivity;
	 * TYPE_BLOG and TYPE_M_BLOG open LinkTextActivity; TYPE_FOOTPRINT opens the footprint map. Any
	 * other type, or a null item, does nothing.
	 */
	private void clickTitle(FollowInfo info) {
		if (info != null) {
			String messageType = info.getMessageType();
			if (TYPE_SIKE.equals(messageType) || TYPE_MEDIA.equals(messageType)) {
				Intent intent = new Intent(getContext(), BlogContentActivity.class);
				intent.putExtra("isFrom", messageType);
				intent.putExtra("messageType", messageType);
				// The content id is sent under both "newsId" and "id".
				intent.putExtra("newsId", info.getContentId());
				intent.putExtra("id", info.getContentId());
				intent.putExtra("title", info.getTitle());
				intent.putExtra("url", info.getUrl());
				intent.putExtra("weixinUrl", info.getWeixinUrl());

				getContext().startActivity(intent);
			} else if (TYPE_BLOG.equals(messageType) || TYPE_M_BLOG.equals(messageType)) {
				// Prefers the web URL and falls back to the plain URL only when the web URL is
				// empty, so getWebUrl() must not be null; web URL "" with URL "u" gives "u".
				String url = info.getWebUrl().isEmpty() ? info.getUrl() : info.getWebUrl();
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(getContext(), LinkTextActivity.class);
					intent.putExtra("newsId", info.getContentId());
					intent.putExtra("url", url);
					// "isFrom" is passed here as an int, unlike the string message type passed
					// under the same key in the branch above.
					intent.putExtra("isFrom", 60);
					getContext().startActivity(intent);
				}
			} else if (TYPE_FOOTPRINT.equals(messageType)) {
				FootprintRecord fpr = info.getFootprintRecord();
				// Without a footprint record the tap is ignored.
				if (fpr != null) {
					Intent intent = new Intent(getContext(), FootprintMapActivity.class);
					intent.putExtra("key_footprint_longitude", fpr.getmLongitude());
					intent.putExtra("key_footprint_latitude", fpr.getmLatitude());
					intent.putExtra("key_footprint_title", fpr.getmSignContent());
					getContext().startActivity(intent);
				}
			}
		}
	}

	/**
	 * Opens the forwarded original's full-size picture; a null source is ignored.
	 */
	private void clickOriginalPic(BlogSource blogSource) {
		if (blogSource != null) {
			Intent intent = new Intent(getContext(), PictureDetailsActivity.class);
			intent.putExtra("picUrl", blogSource.getOrginalPicUrl());
			getContext().startActivity(intent);
		}

	}

	private SpannableString showTitle(String type, String title, float size) {
		SpannableString sp = StringUtil.getComplexPicStr2(getContext(), type + " " + title, size);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 0, type.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	private SpannableString showTitle(String title, float size) {
		SpannableString sp = StringUtil.getComplexPicStr2(getContext(), title, size);
		return sp;
	}

	/**
	 * Returns null for null or empty input, and the caller hands that result straight to setText.
	 */
	private SpannableString getExpression(String s, float size) {
		SpannableString sp = null;
		if (!TextUtils.isEmpty(s)) {
			sp = new SpannableString(s);
			sp = StringUtil.getComplexPicStr2(getContext(), s, size);
		}
		return sp;
	}

	public void setIconClickable(boolean clickable) {
		mIconClickable = clickable;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mFollowInfo != null) {
			Intent intent = new Intent(getContext(), PictureActivity.class);
			intent.putExtra("title", mFollowInfo.getTitle());
			intent.putExtra("picturesurl", mFollowInfo.getUrl());
			intent.putExtra("fileUuid", mFollowInfo.getContentId());
			intent.putExtra("messageType", mFollowInfo.getMessageType());
			intent.putExtra("fromtag", true);
			intent.putExtra("weixinUrl", mFollowInfo.getWeixinUrl());
			getContext().startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (mFollowInfo != null) {
			// Views with no case here do nothing.
			switch (v.getId()) {
			case R.id.textview_follow_title:
				clickTitle(mFollowInfo);
				break;
			case R.id.layout_follow_video:
				PlayMedia.getInstance().playMediaVideo(getContext(), false, mFollowInfo.getVideoUrl(), mFollowInfo.getTitle());
				break;
			case R.id.imageview_follow_pic:
				// TYPE_PHOTO items open the gallery with the same extras as a grid tap; any other
				// type opens the full-size original picture.
				if (TYPE_PHOTO.equals(mFollowInfo.getMessageType())) {

					Intent intent = new Intent(getContext(), PictureActivity.class);
					intent.putExtra("title", mFollowInfo.getTitle());
					intent.putExtra("picturesurl", mFollowInfo.getUrl());
					intent.putExtra("fileUuid", mFollowInfo.getContentId());
					intent.putExtra("messageType", mFollowInfo.getMessageType());
					intent.putExtra("fromtag", true);
					intent.putExtra("weixinUrl", mFollowInfo.getWeixinUrl());
					getContext().startActivity(intent);
				} else {
					Intent pic = new Intent(getContext(), PictureDetailsActivity.class);
					pic.putExtra("picUrl", mFollowInfo.getOrginalPicUrl());
					getContext().startActivity(pic);
				}

				break;
			case R.id.imageview_orig_pic:
				clickOriginalPic(mFollowInfo.getBlogSource());
				break;
			case R.id.textview_follow_collect:
				// The collect task receives the context, content id and message type of the
				// current item.
				new ExecuteCollectTask(getContext(), mFollowInfo.getContentId(), mFollowInfo.getMessageType());
				break;
			case R.id.textview_follow_share:
				MoreOptionsPop moreOptionsPop = new MoreOptionsPop(getContext());
				// Opens the options popup for the current item with its message type, content id,
				// title and URL.
				moreOptionsPop.show(false, mFollowInfo.getMessageType(), mFollowInfo.getContentId(), "", mFollowInfo.getTitle(), mFollowInfo.getUrl(), "", null);
				break;
			case R.id.textview_follow_comment:
				// Opens the comment screen for the current item by message type and content id.
				CommentUtil.showComment(getContext(), mFollowInfo.getMessageType(), mFollowInfo.getContentId(), "");
				break;
			}
		}
	}

}
