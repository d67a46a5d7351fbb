/*
 * Renders one entry of a follow feed and turns taps on its parts into screen launches. The
 * constructors inflate a shared row layout and wire every tappable child to this view. bind()
 * stores the item and picks one of three media layouts from the item's message-type string: a
 * video cover, a single picture or grid, or a default layout that can quote an original post. It
 * also sets the footer controls, avatar, date and title. The click handlers read the item stored
 * by the last bind() call and do nothing before the first one.
 */
package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.PicGridAdapter;
import com.lorsanex.cloudread.common.favorite.FavoriteAction;
import com.lorsanex.cloudread.common.comments.CommentsLauncher;
import com.lorsanex.cloudread.common.moreoptions.ShareDialog;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.common.picturedetails.PictureDetailsActivity;
import com.lorsanex.cloudread.module.follow.FollowItem;
import com.lorsanex.cloudread.module.follow.FollowOriginal;
import com.lorsanex.cloudread.module.news.BlogContentActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.util.CircleBorderOptions;
import com.lorsanex.cloudread.util.NetUtil;
import com.lorsanex.cloudread.util.ScreenUtil;
import com.lorsanex.cloudread.util.TextSpanUtil;
import com.lorsanex.cloudread.util.VideoPlayerHelper;
import com.lorsanex.cloudread.view.PicGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PortalZoneView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * The type codes are strings because they are compared with equals() against the string that
	 * getMessageType() returns.
	 */
	private static final String TYPE_BLOG = String.valueOf(20);

	private static final String TYPE_MICROBLOG = String.valueOf(21);

	private static final String TYPE_PICTURE = String.valueOf(31);

	private static final String TYPE_PIC_LIST = String.valueOf(30);

	private static final String TYPE_VIDEO = String.valueOf(40);

	private static final String TYPE_LINK = String.valueOf(60);

	private static final String TYPE_SUBJECT = String.valueOf(170);

	private static final String TYPE_SHORT_VIDEO = String.valueOf(290);

	private ImageView avatarView;

	private TextView dateView;

	private TextView titleView;

	private TextView commentView;

	private TextView shareView;

	private TextView collectView;

	private ImageView picView;

	private RelativeLayout videoLayout;

	private ImageView videoView;

	private PicGridView picGridView;

	// 原微博信息
	private TextView originNameView;

	private TextView originTitleView;

	private TextView originDateView;

	private ImageView originPicView;

	private LinearLayout originalLayout;

	/**
	 * Built once in initViews and applied as a Picasso transform to every avatar load.
	 */
	private CircleBorderOptions avatarStyle;

	/**
	 * Read once at construction; bindPicListItem gives each grid cell a third of it, e.g. 1080 px
	 * wide gives 360 px cells.
	 */
	private int screenWidth;
	
	private boolean iconClickable = false;
	
	/**
	 * Sampled once in initViews, so a later change in the result of NetUtil.shouldLoadImages()
	 * does not reach a view that already exists.
	 */
	private boolean loadImages = false;

	/**
	 * Set by bind() and read by both click handlers, which return early while it is still null.
	 */
	private FollowItem followItem;

	/**
	 * Each of the three constructors calls initViews, so the view works whether it is built in
	 * code or inflated from XML.
	 */
	public PortalZoneView(Context context) {
		super(context);

		initViews();
	}

	public PortalZoneView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public PortalZoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}
	
	/**
	 * Passes the target TextView's text size so the spans TextSpanUtil builds match the
	 * surrounding text.
	 */
	private SpannableString createSpannable(String text, float size) {
		return TextSpanUtil.toSpannable(getContext(), text, size);
	}

	private void initViews() {
		
		loadImages = NetUtil.shouldLoadImages();
		
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as the root attaches the layout's children to this LinearLayout, so
		// the findViewById lookups below must come after this call.
		inflater.inflate(R.layout.list_item_common_follow, this);

		avatarView = (ImageView) findViewById(R.id.imageview_follow_avatar);
		dateView = (TextView) findViewById(R.id.textview_follow_date);

		titleView = (TextView) findViewById(R.id.textview_follow_title);
		commentView = (TextView) findViewById(R.id.textview_follow_comment);
		shareView = (TextView) findViewById(R.id.textview_follow_share);
		collectView = (TextView) findViewById(R.id.textview_follow_collect);

		picView = (ImageView) findViewById(R.id.imageview_follow_pic);
		videoLayout = (RelativeLayout) findViewById(R.id.layout_follow_video);
		videoView = (ImageView) findViewById(R.id.imageview_follow_video);
		picGridView = (PicGridView) findViewById(R.id.gridview_follow_pic);

		originNameView = (TextView) findViewById(R.id.textview_orig_name);
		originTitleView = (TextView) findViewById(R.id.textview_orig_title);
		originDateView = (TextView) findViewById(R.id.textview_orig_date);
		originPicView = (ImageView) findViewById(R.id.imageview_orig_pic);
		originalLayout = (LinearLayout) findViewById(R.id.layout_follow_original);

		screenWidth = ScreenUtil.getScreenWidth(getContext());
		avatarStyle = new CircleBorderOptions(Color.LTGRAY, 2, true);

		// Every tappable child shares one listener; onClick tells them apart by view id.
		picView.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		collectView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		originPicView.setOnClickListener(this);

		// Grid cells go to onItemClick, which does not use the tapped position.
		picGridView.setOnItemClickListener(this);
	}

	private void openOriginalPicture(FollowOriginal original) {
		// A null original does nothing; otherwise only its picture URL is sent as the "picUrl"
		// extra.
		if (original != null) {
			Intent i = new Intent(this.getContext(), PictureDetailsActivity.class);
			i.putExtra("picUrl", original.getPicUrl());
			this.getContext().startActivity(i);
		}
	}

	private SpannableString createSpannableIfNotEmpty(String text, float size) {
		// Null or empty text returns null, and setText(null) leaves the TextView blank.
		if (!TextUtils.isEmpty(text)) {
			SpannableString spaString = new SpannableString(text);
			return TextSpanUtil.toSpannable(getContext(), text, size);
		}

		return null;
	}

	/**
	 * Rows are reused, so every media section is hidden first and then only the ones this item
	 * needs are shown again.
	 */
	private void bindDefaultItem(FollowItem item) {

		picGridView.setVisibility(GONE);
		videoLayout.setVisibility(GONE);
		picView.setVisibility(GONE);
		originalLayout.setVisibility(GONE);
		
		String type = item.getMessageType();

		// Whether the single picture shows depends only on the small image URL; loadImages only
		// decides between fetching it and showing the placeholder.
		if (!TextUtils.isEmpty(item.getSmallImageUrl())) {
			picView.setVisibility(VISIBLE);
			if(loadImages){
				// resizeDimen uses image_follow_height for both sides, and centerInside fits the
				// image into that square without cropping.
				Picasso.with(getContext())
				.load(item.getSmallImageUrl()).placeholder(R.drawable.news_default_img)
				.error(R.drawable.news_default_img)
				.resizeDimen(R.dimen.image_follow_height, R.dimen.image_follow_height).centerInside()
				.into(picView);
			}else{
				picView.setImageResource(R.drawable.news_default_img);
			}
		}

		// The quoted original appears only for link items whose hasOriginal value is exactly the
		// lowercase string "true".
		if (type.equals(TYPE_LINK) && item.getHasOriginal().equals("true")) {
			originalLayout.setVisibility(VISIBLE);
			
			FollowOriginal original = item.getOriginal();
			originNameView.setText("@" + original.getName());
			originTitleView.setText(createSpannableIfNotEmpty(original.getTitle(), originTitleView.getTextSize()));
			originDateView.setText(original.getDate());

			// originPicView's visibility is set in both branches because a previous bind may have
			// left it in either state.
			if (!TextUtils.isEmpty(original.getThumbnailUrl())) {
				originPicView.setVisibility(VISIBLE);
				if(loadImages){
					Picasso.with(getContext())
					.load(original.getThumbnailUrl()).placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img).resizeDimen(R.dimen.image_follow_height, R.dimen.image_follow_height)
					.centerInside().into(originPicView);
				}else{
					originPicView.setImageResource(R.drawable.news_default_img);
				}
			} else {
				originPicView.setVisibility(GONE);
			}
		}
	}

	/**
	 * Uses the large placeholder; the cover is fetched only when the URL is non-empty and
	 * loadImages is true, and fit() sizes it to videoView's bounds.
	 */
	private void bindVideoItem(FollowItem item) {

		picView.setVisibility(GONE);
		picGridView.setVisibility(GONE);
		originalLayout.setVisibility(GONE);
		
		videoLayout.setVisibility(VISIBLE);

		if (!TextUtils.isEmpty(item.getImageUrl()) && loadImages) {
			Picasso.with(getContext())
			.load(item.getImageUrl()).placeholder(R.drawable.big_news_default_img)
			.error(R.drawable.big_news_default_img).fit().into(videoView);
		}else{
			videoView.setImageResource(R.drawable.big_news_default_img);
		}
	}

	/**
	 * One URL fills the single picture view, two or more fill the grid, and a null or empty list
	 * leaves both hidden. A one-element list holding an empty string also shows nothing.
	 */
	private void bindPicListItem(FollowItem item) {

		videoLayout.setVisibility(GONE);
		originalLayout.setVisibility(GONE);

		picView.setVisibility(GONE);
		picGridView.setVisibility(GONE);

		ArrayList<String> strList = item.getPicUrls();

		if (null != strList && strList.size() > 0) {
			if (strList.size() == 1) {
				if (!TextUtils.isEmpty(strList.get(0))) {
					picView.setVisibility(VISIBLE);
					if(loadImages){
						Picasso.with(getContext()).load(strList.get(0))
								.placeholder(R.drawable.news_default_img)
								.error(R.drawable.news_default_img)
								.resizeDimen(R.dimen.image_follow_height, R.dimen.image_follow_height)
								.centerInside().into(picView);
					}else{
						picView.setImageResource(R.drawable.news_default_img);
					}
				}
			} else {
				picGridView.setVisibility(VISIBLE);

				// A new adapter is created on each bind, sized with the integer third of the
				// screen width.
				PicGridAdapter adapter = new PicGridAdapter(getContext(),
						strList, screenWidth / 3);

				picGridView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Blog, microblog and short-video items open BlogContentActivity. Link items open
	 * LinkTextActivity only when their link URL is non-empty. Other types, and a null item, do
	 * nothing.
	 */
	private void openItemDetail(FollowItem item) {
		if (item == null) {
			return;
		}

		String type = item.getMessageType();
		if (TYPE_BLOG.equals(type) || TYPE_MICROBLOG.equals(type) || TYPE_SHORT_VIDEO.equals(type)) {
			Intent intent = new Intent(getContext(), BlogContentActivity.class);
			intent.putExtra("id", item.getId());
			intent.putExtra("title", item.getTitle());
			intent.putExtra("url", item.getUrl());
			intent.putExtra("weixinUrl", item.getWeixinUrl());
			intent.putExtra("messageType", type);
			getContext().startActivity(intent);
		}

		else if (TYPE_LINK.equals(type)) {
			String url = item.getLinkUrl();
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(getContext(), LinkTextActivity.class);
				intent.putExtra("newsId", item.getId());
				intent.putExtra("url", url);
				// 60 is passed as an int, the same number TYPE_LINK holds as a string.
				intent.putExtra("isFrom", 60);
				getContext().startActivity(intent);
			}
		}
	}

	/**
	 * Call this before any tap can act. Video items use the video layout, picture and picture-list
	 * items use the picture layout, and every other type falls through to the default layout.
	 */
	public void bind(FollowItem item) {

		followItem = item;

		String type = item.getMessageType();
		String comments = item.getCommentCount();

		if (type.equals(TYPE_VIDEO)) {
			bindVideoItem(item);
		} else if (type.equals(TYPE_PICTURE) || type.equals(TYPE_PIC_LIST)) {
			bindPicListItem(item);
		} else {
			bindDefaultItem(item);
		}
		
		// Collect shows only for blog, microblog, link and short-video items.
		if (TYPE_BLOG.equals(type) || TYPE_MICROBLOG.equals(type)
				|| TYPE_LINK.equals(type) || TYPE_SHORT_VIDEO.equals(type)) {
			collectView.setVisibility(VISIBLE);
		} else {
			collectView.setVisibility(GONE);
		}
		
		// The comment control is hidden for picture and short-video items, but its text is still
		// set below.
		if (TYPE_PICTURE.equals(type) || TYPE_SHORT_VIDEO.equals(type)) {
			commentView.setVisibility(GONE);
		} else {
			commentView.setVisibility(VISIBLE);
		}
		
		// A count such as "12" is shown as is; an empty count or "0" shows the follow_comment
		// string resource instead.
		if (!TextUtils.isEmpty(comments) && !comments.equals("0")) {
			commentView.setText(comments);
		} else {
			commentView.setText(getContext().getString(R.string.follow_comment));
		}

		// Unlike the media images, the avatar is fetched whatever loadImages says.
		if (!TextUtils.isEmpty(item.getAvatarUrl())) {
			Picasso.with(getContext()).load(item.getAvatarUrl())
				.placeholder(R.drawable.user_icon_default).error(R.drawable.user_icon_default)
				.transform(avatarStyle)
				.fit().into(avatarView);
		} else {
			avatarView.setImageResource(R.drawable.user_icon_default);
		}

		SpannableString title = createSpannable(item.getTitle(), titleView.getTextSize());
		dateView.setText(item.getDate());
		titleView.setText(title);

	}

	/**
	 * Taps before the first bind() return at once.
	 */
	@Override
	public void onClick(View view) {

		if (followItem == null) {
			return;
		}
		
		switch (view.getId()) {
		case R.id.textview_follow_title:
			openItemDetail(followItem);
			break;
		case R.id.layout_follow_video:
			VideoPlayerHelper.getInstance().play(this.getContext(), false, followItem.getVideoUrl(), followItem.getTitle());
			break;
		case R.id.imageview_follow_pic:
			// Picture-type items open PictureActivity with the item's gallery extras. Any other
			// type opens PictureDetailsActivity with getImageUrl(), not the small image URL the
			// default layout displays.
			if (TYPE_PICTURE.equals(followItem.getMessageType())) {
				Intent intentPic = new Intent(this.getContext(), PictureActivity.class);
				intentPic.putExtra("title", followItem.getTitle());
				intentPic.putExtra("picturesurl", followItem.getUrl());
				intentPic.putExtra("fileUuid", followItem.getFileUuid());
				intentPic.putExtra("messageType", followItem.getMessageType());
				intentPic.putExtra("fromtag", true);
				intentPic.putExtra("weixinUrl", followItem.getWeixinUrl());
				this.getContext().startActivity(intentPic);
			} else {
				Intent i = new Intent(this.getContext(), PictureDetailsActivity.class);
				i.putExtra("picUrl", followItem.getImageUrl());
				this.getContext().startActivity(i);
			}
			break;
		case R.id.imageview_orig_pic:
			openOriginalPicture(followItem.getOriginal());
			break;
		case R.id.textview_follow_collect:
			// The FavoriteAction object is created and not kept.
			new FavoriteAction(getContext(), this.followItem.getId(), this.followItem.getMessageType());
			break;
		case R.id.textview_follow_share:
			// Empty strings and null fill the arguments this row does not supply.
			new ShareDialog(getContext()).show(false, this.followItem.getMessageType(),
					this.followItem.getId(), "", this.followItem.getTitle(),
					this.followItem.getUrl(), "", null);
			break;
		case R.id.textview_follow_comment:
			CommentsLauncher.open(getContext(), this.followItem.getMessageType(),
					this.followItem.getId(), "");
			break;
		default:
			break;
		}
	}

	/**
	 * Every grid cell sends the same extras as the picture-type branch of onClick, so the tapped
	 * position has no effect.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (followItem != null) {
			Intent intentPic = new Intent(this.getContext(),PictureActivity.class);
			intentPic.putExtra("title", followItem.getTitle());
			intentPic.putExtra("picturesurl", followItem.getUrl());
			intentPic.putExtra("fileUuid", followItem.getFileUuid());
			intentPic.putExtra("messageType", followItem.getMessageType());
			intentPic.putExtra("fromtag", true);
			intentPic.putExtra("weixinUrl", followItem.getWeixinUrl());
			this.getContext().startActivity(intentPic);
		}
	}

	/**
	 * Stores the flag in iconClickable.
	 */
	public void setIconClickable(boolean clickable) {
		this.iconClickable = clickable;
	}
	
}
