/*
 * Binds a list of XuanInfo entries to rows of the xuan_list_item layout for a list view. getView
 * inflates each row once, caches its views in a ViewHolder, and on every bind first hides all
 * optional blocks and clears click state. It then turns the entry's appType into a message type,
 * using typeId instead when appType is 230, and a switch on that type picks what to show:
 * footprint text, a picture grid or single picture, a video cover, a link row, or a default image
 * with an optional forwarded-original block. Click handlers start other activities with extras
 * copied from the entry, through the shared helpers displayImg, startPicContent and setTitleStyle.
 * Network images load only when the "noPicPic" preference, read once in the constructor, equals
 * "Pic".
 */
package com.lorsanex.cloudread.module.discover.xuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.GridPicAdapter;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.common.picturedetails.PictureDetailsActivity;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.footprint.FootprintMapActivity;
import com.lorsanex.cloudread.module.footprint.FootprintRecord;
import com.lorsanex.cloudread.module.interactive.DebateDetailActivity;
import com.lorsanex.cloudread.module.interactive.VoteDetailActivity;
import com.lorsanex.cloudread.module.me.PortalActivity;
import com.lorsanex.cloudread.module.me.myInfo.XuanUserInfo;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.TimeUtils;
import com.lorsanex.cloudread.view.PicGridView;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.ArrayList;

public class XuanAdapter extends BaseAdapter {

    private static final String TAG = "XuanAdapter";
    /**
     * Value of getPrivateShare that makes a row show its private label; any other value, including
     * null, hides the label.
     */
    private static final String TYPE_PRIVATE = "1";

    /**
     * Every startActivity call and Picasso load in this adapter goes through this Activity.
     */
    private Activity mActivity;
    /**
     * Must be non-null: getCount and getView call size() on it without a check.
     */
    private ArrayList<XuanInfo> mList;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty info object and is replaced only by a non-null argument to setHead.
     */
    private XuanUserInfo mUserInfo = new XuanUserInfo();
    /**
     * Screen width in pixels. It sizes the big video cover, the grid cells and mBgHeight.
     */
    private int mBgWidth;
    /**
     * Five eighths of the screen width, using integer division: a 1080 px screen gives 1080 * 5 /
     * 8 = 675.
     */
    private int mBgHeight;

    private ImageView mHeadBg;
    private int mHeadBgOriHeight;
    private boolean mIsLocalBg = false;
    /**
     * Size bounds from dimension resources. displayImg resizes pictures to fit inside them.
     */
    private int picWidth;
    private int picHeight;
    /**
     * Preference value read once at construction. Only the exact string "Pic" allows network
     * images to load.
     */
    private String mNoPicPic;
    private String mFlag;
    
    private RoundTransformation mRound;

    /**
     * ctx must be an Activity, because the cast throws ClassCastException for any other Context.
     * Sizes and the image preference are read here once and not read again, so a later preference
     * change needs a new adapter.
     */
    public XuanAdapter(Context ctx, String from, ArrayList<XuanInfo> list) {
        this.mActivity = (Activity) ctx;
        this.mFlag = from;
        this.mList = list;
        mInflater = LayoutInflater.from(ctx);
        mBgWidth = DisplayUtil.getScreenWidth(mActivity);
        mBgHeight = mBgWidth * 5 / 8;
        picWidth = ctx.getResources().getDimensionPixelOffset(R.dimen.img_max_width);
        picHeight = ctx.getResources().getDimensionPixelOffset(R.dimen.img_max_height);
        mRound = new RoundTransformation(-1, 3, true);
        // Defaults to "Pic" when the preference has never been written, so images load by default.
        mNoPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");
    }

    /**
     * A null argument keeps the previous user info. The local-background flag is always reset.
     */
    public void setHead(XuanUserInfo userInfo) {
        mIsLocalBg = false;
        if (null != userInfo) {
            mUserInfo = userInfo;
        }
    }

    public ArrayList<XuanInfo> getList() {
        return mList;
    }

    /**
     * Only swaps the list reference. The list view learns of the change only once
     * notifyDataSetChanged is called on this adapter.
     */
    public void setList(ArrayList<XuanInfo> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public XuanInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static final int TOP = 0;
    private static final int MIDDLE = 1;

    @Override
    public int getViewTypeCount() {
        // Every row inflates the same layout, so any recycled view can be rebound by getView.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return MIDDLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation path: looks up all child views once and stores them in a ViewHolder tag.
        // Recycled views skip this and read the tag back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.xuan_list_item, null);
            holder.layUserHead = (RelativeLayout) convertView.findViewById(R.id.layout_user_head);
            holder.imgUserIcon = (UserImageView) convertView.findViewById(R.id.img_xuan_usericon);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_xuan_username);
            holder.tvXuanRepeate = (TextView) convertView.findViewById(R.id.tv_xuan_repeate);
            holder.tvXuanDes = (TextView) convertView.findViewById(R.id.tv_xuan_des);
            holder.tvXuanPrivate = (TextView) convertView.findViewById(R.id.tv_xuan_private);
            holder.layXuanNewsItem = (LinearLayout) convertView.findViewById(R.id.layout_xuan_news_item);
            holder.tvXuanNewsTitle = (TextView) convertView.findViewById(R.id.tv_xuan_news_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.imgXuanNewsPic = (ImageView) convertView.findViewById(R.id.img_xuan_news_pic);

            holder.layoutVideo = (RelativeLayout) convertView.findViewById(R.id.layout_video);
            holder.imgBigXuanNewsPic = (ImageView) convertView.findViewById(R.id.img_big_xuan_news_pic);
            // Fixes the video cover height at 8/13 of the screen width with integer division: 1080
            // * 8 / 13 = 664. This runs only when the row is inflated, not on rebinding.
            ViewGroup.LayoutParams imgP = holder.imgBigXuanNewsPic.getLayoutParams();
            imgP.height = mBgWidth * 8 / 13;
            holder.imgBigXuanNewsPic.setLayoutParams(imgP);

            holder.gvXuanPic = (PicGridView) convertView.findViewById(R.id.gv_xuan_pic);
            holder.tvXuanTime = (TextView) convertView.findViewById(R.id.tv_xuan_time);
            holder.tvXuanFrom = (TextView) convertView.findViewById(R.id.tv_xuan_from);

            holder.layOriginal = (LinearLayout) convertView.findViewById(R.id.layout_original);
            holder.tvOrigUsername = (TextView) convertView.findViewById(R.id.tv_orig_username);
            holder.tvOrigTitle = (TextView) convertView.findViewById(R.id.tv_orig_title);
            holder.imgOrigPic = (ImageView) convertView.findViewById(R.id.img_orig_pic);
            holder.tvOrigTime = (TextView) convertView.findViewById(R.id.tv_orig_time);

            holder.btXuanShare = (TextView) convertView.findViewById(R.id.bt_xuan_share);
            holder.btXuanComment = (TextView) convertView.findViewById(R.id.bt_xuan_comment);
            // Each row owns one grid adapter with cells a third of the screen wide (360 px on a
            // 1080 px screen). Its list is set again on every bind that shows a grid.
            holder.xuanPicAdapter = new GridPicAdapter(mActivity, null, mBgWidth / 3);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // If the list has shrunk below position, the view is returned without being bound.
        if (mList.size() > position) {
            final XuanInfo xuanInfo = mList.get(position);
            if (xuanInfo != null) {
                // Uses the nickname when present and falls back to the user name when it is empty
                // or null.
                String name = xuanInfo.getNickName();
                if (TextUtils.isEmpty(name)) {
                    name = xuanInfo.getUserName();
                }
                holder.tvUserName.setText(name);
                // Shows a repeat count only when it is present and not "1". For example "3" gives
                // the text 等3人, while "1", empty or null hide the label.
                if (!TextUtils.isEmpty(xuanInfo.getRepeateUserNumber()) && !xuanInfo.getRepeateUserNumber().equals("1")) {
                    holder.tvXuanRepeate.setVisibility(View.VISIBLE);
                    holder.tvXuanRepeate.setText("等" + xuanInfo.getRepeateUserNumber() + "人");
                } else
                    holder.tvXuanRepeate.setVisibility(View.GONE);
                holder.tvXuanDes.setText(xuanInfo.getShareMessage());
                if (TYPE_PRIVATE.equals(xuanInfo.getPrivateShare()))
                    holder.tvXuanPrivate.setVisibility(View.VISIBLE);
                else
                    holder.tvXuanPrivate.setVisibility(View.GONE);
                // An empty or null channel name leaves the prefix empty, so the title carries no
                // grey span.
                String infoName = "";
                if (!TextUtils.isEmpty(xuanInfo.getChannelName())) {
                    infoName = "[" + xuanInfo.getChannelName() + "] ";
                }
                // The channel prefix is prepended, and setTitleStyle greys exactly its length.
                // With channel "Sports" the text becomes "[Sports] Title" and its first 9
                // characters are greyed.
                holder.tvXuanNewsTitle.setText(setTitleStyle(infoName, infoName + xuanInfo.getTitle(),
                        holder.tvXuanNewsTitle.getTextSize()));
                holder.tvXuanTime.setText(TimeUtils.getMinuteDate(xuanInfo.getIssueDate()));
                if (!TextUtils.isEmpty(xuanInfo.getAuthor())) {
                    holder.tvXuanFrom.setVisibility(View.VISIBLE);
                    // The author is appended to a string resource. With no author the label is
                    // hidden rather than left empty.
                    holder.tvXuanFrom.setText(mActivity.getString(R.string.xuan_from_text) + xuanInfo.getAuthor());
                } else
                    holder.tvXuanFrom.setVisibility(View.GONE);

                // 评论数返回为空或者为0
                if (TextUtils.isEmpty(xuanInfo.getCommAmount()) || "0".equals(xuanInfo.getCommAmount()))
                    holder.btXuanComment.setText(mActivity.getString(R.string.xuan_comment_text));
                else
                    holder.btXuanComment.setText(xuanInfo.getCommAmount());

                // Avatar URL for the header icon.
                String imgUrl = xuanInfo.getOperPic100();
                // One bundle serves both the avatar view and the header click, so both receive the
                // same FollowInfo, with the follower flag set to true.
                final Bundle bundle = new Bundle();
                FollowInfo followInfo = new FollowInfo();
                followInfo.setUserId(xuanInfo.getUserId());
                followInfo.setUserName(xuanInfo.getUserName());
                followInfo.setNickName(xuanInfo.getNickName());
                followInfo.setUserType(xuanInfo.getUserType());
                bundle.putBoolean("follower", true);
                bundle.putSerializable("followInfo", followInfo);

                holder.imgUserIcon.setData(bundle);
                // Tapping anywhere in the header opens PortalActivity with the same bundle given
                // to the avatar view.
                holder.layUserHead.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, PortalActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }

                });
                holder.imgUserIcon.displayImage(imgUrl);
                // Resets every optional part of a recycled row. The switch below makes visible and
                // enables only the parts that apply to this entry's type.
                holder.tvContent.setVisibility(View.GONE);
                holder.imgXuanNewsPic.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.GONE);
                holder.gvXuanPic.setVisibility(View.GONE);

                holder.btXuanComment.setVisibility(View.GONE);
                holder.btXuanShare.setVisibility(View.GONE);
                holder.layOriginal.setVisibility(View.GONE);
                holder.btXuanShare.setEnabled(true);
                holder.btXuanComment.setEnabled(true);
                // The content area is disabled and its listener removed. Only types that set a
                // destination (120, 170, and default types with a URL) turn it back on.
                holder.layXuanNewsItem.setEnabled(false);
                holder.layXuanNewsItem.setOnClickListener(null);
                // With an empty appType the whole type block is skipped: both buttons stay hidden
                // and no comment listener is attached in this bind.
                if (!TextUtils.isEmpty(xuanInfo.getAppType())) {
                    // A non-numeric appType leaves msgType at 0. If appType is 230 and typeId is
                    // non-numeric, the exception leaves msgType at 230. For example, appType "230"
                    // with typeId "31" gives 31, and with an empty typeId gives 0.
                    int msgType = 0;
                    try {
                        msgType = Integer.parseInt(xuanInfo.getAppType());
                        // type 230 takes its real type from typeId
                        if (msgType == 230) {
                            if (!TextUtils.isEmpty(xuanInfo.getTypeId()))
                                msgType = Integer.parseInt(xuanInfo.getTypeId());
                            else
                                msgType = 0;
                        }
                    } catch (Exception e) {

                    }
                    // Copied into a final local so that the click listeners below can capture it.
                    final int messageType = msgType;
                    switch (messageType) {
                        case 120:
                            // Without a footprint the row shows only the common fields, and the
                            // content area stays disabled.
                            final FootprintRecord footprint = xuanInfo.getFootprint();
                            if (footprint != null) {
                                // An empty sign text leaves tvContent hidden, but the map click is
                                // still enabled.
                                if (!TextUtils.isEmpty(footprint.getmSignContent())) {
                                    holder.tvContent.setVisibility(View.VISIBLE);
                                    holder.tvContent.setText(footprint.getmSignContent());
                                }
                                holder.layXuanNewsItem.setEnabled(true);
                                holder.layXuanNewsItem.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Passes the footprint's longitude, latitude and sign text
                                        // to the map screen under fixed extra keys.
                                        Intent intent = new Intent(mActivity, FootprintMapActivity.class);
                                        intent.putExtra("key_footprint_longitude",
                                                footprint.getmLongitude());
                                        intent.putExtra("key_footprint_latitude",
                                                footprint.getmLatitude());
                                        intent.putExtra("key_footprint_title",
                                                footprint.getmSignContent());
                                        mActivity.startActivity(intent);
                                    }
                                });
                            }
                            break;
                    // 图组
                        case 2:
                        case 30:
                        case 31:
                        case 330:
                            // The number of pictures kept depends on the type: up to 6 for 30 and
                            // 31, up to 3 for 2, and only the first for 330. For example, 5
                            // pictures of type 2 keep indexes 0 to 2. A null list keeps none.
                            ArrayList<String> xuanPics = xuanInfo.getPicList();
                            ArrayList<String> pics = new ArrayList<String>();
                            if (xuanPics != null) {
                                for (int i = 0; i < xuanPics.size(); i++) {
                                    if (messageType == 30 || messageType == 31) {
                                        if (i < 6)
                                            pics.add(xuanPics.get(i));
                                    } else if (messageType == 2) {
                                        if (i < 3)
                                            pics.add(xuanPics.get(i));
                                    } else {
                                        if (i < 1)
                                            pics.add(xuanPics.get(i));
                                    }
                                }
                            }
                            // A single kept picture goes to the inline image view, and two or more
                            // go to the grid. With none, neither is shown, since both were hidden
                            // above.
                            if (pics != null && pics.size() == 1) {
                                displayImg(holder.imgXuanNewsPic, pics.get(0));
                                holder.imgXuanNewsPic.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // A lone picture always opens at index 0.
                                        startPicContent(xuanInfo, messageType, 0);
                                    }
                                });
                            } else if (pics != null && pics.size() > 1) {
                                holder.gvXuanPic.setVisibility(View.VISIBLE);
                                // Reuses this row's grid adapter and only replaces its list.
                                holder.xuanPicAdapter.setList(pics);
                                holder.gvXuanPic.setAdapter(holder.xuanPicAdapter);
                                holder.gvXuanPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                        // Kept pictures are a prefix of the source list, so a grid
                                        // position is also the index into the entry's full picture
                                        // list.
                                        startPicContent(xuanInfo, messageType, position);
                                    }
                                });
                            }
                            break;
                    // 音视频
                        case 10:
                        case 40:
                            // With no cover URL, or images turned off, the default drawable is set
                            // but layoutVideo stays hidden, so there is no play target. Otherwise
                            // the cover is loaded with fit() into the preset height, and tapping
                            // plays getVideoUrl.
                            String bigImgUrl = xuanInfo.getSmallpicUrl();
                            if (TextUtils.isEmpty(bigImgUrl) || !"Pic".equals(mNoPicPic)) {
                                holder.imgBigXuanNewsPic.setImageResource(R.drawable.news_default_img);
                            } else {
                                holder.layoutVideo.setVisibility(View.VISIBLE);
                                Picasso.with(mActivity).load(bigImgUrl).placeholder(R.drawable.news_default_img)
                                        .error(R.drawable.news_default_img).fit().into(holder.imgBigXuanNewsPic);
                                holder.layoutVideo.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        PlayMedia.getInstance().playMediaVideo(mActivity, false,
                                                xuanInfo.getVideoUrl(), xuanInfo.getTitle());
                                    }
                                });
                            }
                            break;
                        case 170:
                            // The whole content area becomes a link that opens LinkTextActivity
                            // with isFrom 170 and the entry URL.
                            holder.layXuanNewsItem.setEnabled(true);
                            holder.layXuanNewsItem.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, LinkTextActivity.class);
                                    intent.putExtra("isFrom", 170);
                                    intent.putExtra("url", xuanInfo.getUrl());
                                    mActivity.startActivity(intent);
                                }
                            });
                            break;
                    // 其他
                        default:
                            // Type 0, from an unparsable appType or a 230 entry with an empty
                            // typeId, also ends up here.
                            String imgNewsUrl = xuanInfo.getSmallpicUrl();
                            // 转发
                            if (messageType == 60 && !TextUtils.isEmpty(xuanInfo.getOriginalTitle())) {
                                // A type 60 entry with an original title shows the forwarded
                                // block, and its picture goes into imgOrigPic instead of the
                                // inline image. Type 60 without an original title falls through to
                                // the inline image.
                                holder.layOriginal.setVisibility(View.VISIBLE);
                                holder.tvOrigUsername.setText("@" + xuanInfo.getOriginalName());
                                holder.tvOrigTitle.setText(setTitleStyle("", xuanInfo.getOriginalTitle(),
                                        holder.tvOrigTitle.getTextSize()));
                                holder.tvOrigTime.setText(TimeUtils.getMinuteDate(xuanInfo.getOriginalTime()));
                                displayImg(holder.imgOrigPic, imgNewsUrl);
                                holder.imgOrigPic.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        startPicContent(xuanInfo, messageType, 0);
                                    }
                                });
                            } else {
                                displayImg(holder.imgXuanNewsPic, imgNewsUrl);
                                holder.imgXuanNewsPic.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        startPicContent(xuanInfo, messageType, 0);
                                    }
                                });
                            }
                            // 点击查看详情
                            if (!TextUtils.isEmpty(xuanInfo.getUrl())) {
                                holder.layXuanNewsItem.setEnabled(true);
                                holder.layXuanNewsItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (messageType == 6) {
                                            Intent intent = new Intent(mActivity, NewsContentActivity.class);
                                            // Passes the entire entry as an extra, which compiles
                                            // only because XuanInfo is Serializable or Parcelable.
                                            intent.putExtra("newsInfo", xuanInfo);
                                            mActivity.startActivity(intent);
                                        } else if (messageType == 14
                                                || messageType == 11
                                                || messageType == 310
                                                || messageType == 340
                                                || messageType == 350
                                                || messageType == 231) {
                                            // Link-type pages receive their type as isFrom,
                                            // together with title, content id and URL.
                                            Intent intent = new Intent(mActivity, LinkTextActivity.class);
                                            intent.putExtra("isFrom", messageType);
                                            intent.putExtra("title", xuanInfo.getTitle());
                                            intent.putExtra("newsId", xuanInfo.getContentId());
                                            intent.putExtra("url", xuanInfo.getUrl());
                                            mActivity.startActivity(intent);
                                        } else if (messageType == 20
                                                || messageType == 21
                                                || messageType == 290) {
                                            // Same as the branch above, plus the weixinUrl extra.
                                            Intent intent = new Intent(mActivity, LinkTextActivity.class);
                                            intent.putExtra("isFrom", messageType);
                                            intent.putExtra("title", xuanInfo.getTitle());
                                            intent.putExtra("newsId", xuanInfo.getContentId());
                                            intent.putExtra("url", xuanInfo.getUrl());
                                            intent.putExtra("weixinUrl", xuanInfo.getWeixinUrl());
                                            mActivity.startActivity(intent);
                                        } else if (messageType == 270) {
                                            Intent intent = new Intent(mActivity, DebateDetailActivity.class);
                                            // Debate and vote screens receive only the content id,
                                            // under their own extra keys.
                                            intent.putExtra("debateId", xuanInfo.getContentId());
                                            mActivity.startActivity(intent);
                                        } else if (messageType == 300) {
                                            Intent intent = new Intent(mActivity, VoteDetailActivity.class);
                                            intent.putExtra("voteId", xuanInfo.getContentId());
                                            mActivity.startActivity(intent);
                                        }
                                    }
                                });
                            }
                            break;
                    }

                    // The comment button appears for every non-zero type except the listed ones.
                    // Its text was already set from getCommAmount above.
                    if (messageType != 0 && messageType != 170 && messageType != 31 && messageType != 290
                            && messageType != 270 && messageType != 310 && messageType != 340 && messageType != 350
                            && messageType != 330 && messageType != 120) {
                        holder.btXuanComment.setVisibility(View.VISIBLE);
                    }
                    // The share button appears for every non-zero type.
                    if (messageType != 0)
                        holder.btXuanShare.setVisibility(View.VISIBLE);

                    // Without a content id, both buttons stay visible but are disabled.
                    if (TextUtils.isEmpty(xuanInfo.getContentId())) {
                        holder.btXuanShare.setEnabled(false);
                        holder.btXuanComment.setEnabled(false);
                    }
                    // Re-parses the raw appType instead of using messageType. Entries whose
                    // appType is 230 therefore comment against fileUuid and commentFlag, and all
                    // others against contentId with an empty flag.
                    holder.btXuanComment.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int appType = 0;
                            try {
                                appType = Integer.parseInt(xuanInfo.getAppType());
                            } catch (Exception e) {

                            }
                            if (appType == 230) {
                                CommentUtil.showComment(mActivity, xuanInfo.getAppType(), xuanInfo.getFileUuid(),
                                        xuanInfo.getCommentFlag());
                            } else {
                                CommentUtil.showComment(mActivity, xuanInfo.getAppType(), xuanInfo.getContentId(), "");
                            }
                        }
                    });
                }
                // Attached on every bind, even when appType is empty and the button is hidden. The
                // shared title is the app name, ": ", then the entry title, for example "AppName:
                // Headline".
                holder.btXuanShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String title = mActivity.getResources().getString(R.string.cloudread_app_name) + ": " + xuanInfo.getTitle();
                        MoreOptionsPop moreOptionsPop = new MoreOptionsPop(mActivity);
                        moreOptionsPop.show(false, xuanInfo.getAppType(), xuanInfo.getContentId(), "", title,
                                xuanInfo.getUrl(), xuanInfo.getSummary(), null);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Hides the view when the URL is empty or images are turned off. It still sets the default
     * drawable so that a recycled view keeps no old bitmap. Otherwise it loads the image scaled
     * down with centerInside to fit within picWidth by picHeight, keeping its aspect ratio.
     */
    private void displayImg(ImageView imgPic, String imgNewsUrl) {
        if (TextUtils.isEmpty(imgNewsUrl) || !"Pic".equals(mNoPicPic)) {
            imgPic.setVisibility(View.GONE);
            imgPic.setImageResource(R.drawable.news_default_img);
        } else {
            imgPic.setVisibility(View.VISIBLE);
            Picasso.with(mActivity).load(imgNewsUrl)
                    .placeholder(R.drawable.news_default_img)
                    .error(R.drawable.news_default_img).resize(picWidth, picHeight).centerInside().into(imgPic);
        }
    }

    /**
     * Types 2 and 31 open the PictureActivity gallery with the entry's metadata. Only type 2
     * passes picIndex, so type 31 opens at whatever default the gallery uses. Every other type
     * opens PictureDetailsActivity on getOriginalPicUrl and ignores position.
     */
    private void startPicContent(XuanInfo xuanInfo, int messageType, int position) {
        if (messageType == 2 || messageType == 31) {
            Intent intent = new Intent();
            intent.setClass(mActivity, PictureActivity.class);
            intent.putExtra("comment", xuanInfo.getCommAmount());
            intent.putExtra("title", xuanInfo.getTitle());
            intent.putExtra("commentFlag", xuanInfo.getCommentFlag());
            intent.putExtra("fileUuid", xuanInfo.getFileUuid());
            intent.putExtra("messageType", xuanInfo.getAppType());
            intent.putExtra("weixinUrl", xuanInfo.getWeixinUrl());
            intent.putExtra("fromtag", true);
            intent.putExtra("picturesurl", xuanInfo.getUrl());
            if (messageType == 2)
                intent.putExtra("picIndex", position);
            mActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(mActivity, PictureDetailsActivity.class);
            intent.putExtra("picUrl", xuanInfo.getOriginalPicUrl());
            mActivity.startActivity(intent);
        }
    }

    /**
     * Holds the child views found when the row is inflated, so that rebinding avoids repeated
     * findViewById calls.
     */
    class ViewHolder {
        RelativeLayout layUserHead;
        UserImageView imgUserIcon;
        TextView tvUserName;

        TextView tvXuanRepeate;
        TextView tvXuanDes;
        TextView tvXuanPrivate;
        LinearLayout layXuanNewsItem;
        TextView tvXuanNewsTitle;
        TextView tvContent;
        ImageView imgXuanNewsPic;

        RelativeLayout layoutVideo;
        ImageView imgBigXuanNewsPic;

        PicGridView gvXuanPic;
        TextView tvXuanTime;
        TextView tvXuanFrom;
        LinearLayout layOriginal;
        TextView tvOrigUsername;
        TextView tvOrigTitle;
        ImageView imgOrigPic;
        TextView tvOrigTime;
        TextView btXuanShare;
        TextView btXuanComment;
        /**
         * One grid adapter per row, created when the row is inflated.
         */
        GridPicAdapter xuanPicAdapter;

        ImageView imgHeadIcon;
        TextView tvHeadName;
        TextView tvHeadWord;
        ImageView imgHeadBg;
    }

    /**
     * str is expected to start with infoName, because the grey span covers characters 0 to
     * infoName.length(). The base spannable comes from StringUtil.getComplexPicStr at the view's
     * text size. An empty infoName adds no span.
     */
    private SpannableString setTitleStyle(String infoName, String str, float textSize) {
        SpannableString spanString = StringUtil.getComplexPicStr(mActivity, str, textSize);
        if (!TextUtils.isEmpty(infoName))
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 0, infoName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Stores the flag only; setHead resets it to false.
     */
    public void setIsLocalBg(boolean isLocalBg) {
        mIsLocalBg = isLocalBg;
    }

    public ImageView getHeadBg() {
        return mHeadBg;
    }

    public int getHeadBgOriHeight() {
        return mHeadBgOriHeight;
    }

}
