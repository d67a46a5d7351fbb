/*
 * Binds a list of news entries to RecyclerView rows and opens the screen that matches each entry
 * when it is tapped. Each row is laid out by its type id: a small-thumbnail row, a wide media row
 * (video, promotion, live), or a picture-grid row parsed from a JSON image array, with an optional
 * interactive badge (hdType) drawn on top. Binding starts by resetting the recycled views and then
 * shows only the parts that type needs. The row click reads the entry again from the current list
 * and starts the activity for its type, while the close button removes the row and stores it
 * through ReadNewsInfoHelper.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.GridPicAdapter;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.db.ReadNewsInfoHelper;
import com.lorsanex.cloudread.module.interactive.DebateDetailActivity;
import com.lorsanex.cloudread.module.interactive.VoteDetailActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.VideoContentActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.NewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Header and footer rows come from the parent adapter through getHeadersCount and getFootersCount;
 * this class only creates and binds the data rows through dealCreateViewHolder and
 * dealBindViewHolder.
 */
public class EventsListAdapter extends RecyclerWrapAdapter {
    //客户端广告栏目id
    private static final String ADVERTISEMENT_TYPE = "1";
    private static final String EVENT_TYPE = "0";
    final static ArrayList<View> EMPTY_INFO_LIST=new ArrayList<View>();
    /**
     * Maps each type id to the label shown in the row's type badge; the constructor fills it from
     * TYPE_ID and TYPE_NAME.
     */
    private HashMap<String, String> mTypeList = new HashMap<String, String>();
    private Context mContext;
    /**
     * Read in step with TYPE_NAME: the entry at index i gets the label at index i, so both arrays
     * must keep the same length and order (nine entries each). If two ids were equal, the later
     * label would replace the earlier one in mTypeList.
     */
    private static final String[] TYPE_ID = {
        FirstNewsFragment.NEWS_TPYE_PIC, FirstNewsFragment.NEWS_TYPE_NEWS,
        FirstNewsFragment.NEWS_TYPE_VIDEO, FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL,
        FirstNewsFragment.NEWS_TYPE_SUBJECT, FirstNewsFragment.NEWS_TYPE_WEBURL, FirstNewsFragment.TYPE_SPACE_TIME, FirstNewsFragment.TYPE_AD, FirstNewsFragment.TYPE_LIVING
};
    private static final String[] INTERACTIVE_TYPE_NAME = {
        "debate", "vote", "survey", "topic", "answer"
};
    // 直播即将开始
    private static final String LIVING_STATUS_TO_BEGIN = "-1";
    // 直播进行中
    private static final String LIVING_STATUS_PROCESSING = "0";
    // 已结束
    private static final String LIVING_STATUS_END="1";
    /**
     * Badge labels in the same order as TYPE_ID, so the first id gets the first label, and so on.
     */
    private static final String[] TYPE_NAME = {
        "图集", "新闻", "视频", "组稿", "专题", "集成", "时空" , "推广" , "直播"
};
    /**
     * Rows are read from this list, which starts empty and is replaced through setList; binding
     * and clicks always go through getList, so a new list takes effect at once.
     */
    private List<NewsInfo> mList = new ArrayList<NewsInfo>();
    private LayoutInflater mInflater;
    /**
     * Screen width in pixels, set in init; it sizes the picture-grid cells in ViewHolder.
     */
    private int mBgWidth;
    private int mBgHeight;
    private int mCurrentPosition;
    /**
     * Rows come from mList, not from the list argument. init must run here because ViewHolder
     * field initializers read mBgWidth and mContext when holders are created.
     */
    public EventsListAdapter(Context context, List<NewsInfo> list) {
        super();
        mContext = context;
        // Builds the id-to-label map by index; if TYPE_NAME were shorter than TYPE_ID, this loop
        // would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < TYPE_ID.length; i++) {
            mTypeList.put(TYPE_ID[i], TYPE_NAME[i]);
        }
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(mContext);
        mBgWidth = DisplayUtil.getScreenWidth(mContext);
        // Keeps a 3:2 ratio to the screen width, e.g. a 1080 px screen gives 1080 * 2 / 3 = 720.
        mBgHeight = mBgWidth * 2 / 3;
    }

    @Override
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // Every data row uses the same layout whatever viewType is. attachToRoot is false because
        // RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_add,
                parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets up every part of a recycled row, because a holder may last have shown an entry of
     * another type. The type id picks the badge, the media area and the click target. The click
     * listeners capture this position, so they act on whatever entry sits at that index when they
     * fire.
     */
    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Leaves the row as it is when the list is null or empty, or when the position is past its
        // end, so get never throws here.
        if (mList == null || mList.size() <= 0 || (position >= mList.size())) {
            return;
        }
        final NewsInfo newsInfo = mList.get(position);
        // Images load only when this stored setting is "Pic", its default; any other stored value
        // makes both image requests below load the default drawable instead.
        final String noPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");

        final ViewHolder viewHolder = (ViewHolder)holder;
        // 标题
        viewHolder.newsTitle.setText(newsInfo.getTitle());
        // 来源
        viewHolder.newsClassificationType.setText(newsInfo.getOrigin());
        // Puts every optional view back to its default state first; without this, a holder reused
        // from a video or gallery row would keep that row's grid, status badge or hidden title.
        viewHolder.typeBackground.setVisibility(View.GONE);
        viewHolder.newsStatusBackground.setVisibility(View.GONE);
        viewHolder.newsTitleView.setVisibility(View.VISIBLE);
        viewHolder.newsCloseButton.setVisibility(View.VISIBLE);
        viewHolder.gvPic.setVisibility(View.GONE);

        String typeId = newsInfo.getTypeId();
        // The listen button is shown only for plain news rows; its click hands the whole list and
        // this position to NewsFragment.playRadio.
        if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
            viewHolder.newsListenButton.setVisibility(View.VISIBLE);

        } else {
            viewHolder.newsListenButton.setVisibility(View.GONE);
        }
        // Chooses the badge background for each type; a plain news type id matches no branch and
        // keeps the hidden badge from the reset above.
        if (FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
            viewHolder.typeBackground.setVisibility(View.GONE);
        } else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId))
        {
            viewHolder.typeBackground.setBackgroundResource(R.drawable.news_subject_icon);
            viewHolder.typeBackground.setVisibility(View.VISIBLE);
        } else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
            viewHolder.typeBackground.setBackgroundResource(R.drawable.news_pic_icon);
            viewHolder.typeBackground.setVisibility(View.VISIBLE);
        } else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)) {
            viewHolder.typeBackground.setBackgroundResource(R.drawable.news_integration_icon);
            viewHolder.typeBackground.setVisibility(View.VISIBLE);
        } else if (FirstNewsFragment.TYPE_SPACE_TIME.equals(typeId)) {
            viewHolder.typeBackground.setBackgroundResource(R.drawable.back_color_violet);
            viewHolder.typeBackground.setVisibility(View.VISIBLE);
        } else if (FirstNewsFragment.TYPE_AD.equals(typeId)) {
            viewHolder.typeBackground.setBackgroundResource(R.drawable.back_color_grean);
            viewHolder.typeBackground.setVisibility(View.VISIBLE);
        } else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
            viewHolder.typeBackground.setBackgroundResource(R.drawable.news_video_icon);
            viewHolder.typeBackground.setVisibility(View.VISIBLE);
        } else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
            viewHolder.typeBackground.setBackgroundResource(R.drawable.back_color_yellow);
            viewHolder.newsStatusBackground.setBackgroundResource(R.drawable.back_color_yellow);
            viewHolder.typeBackground.setVisibility(View.VISIBLE);
            viewHolder.newsStatusBackground.setVisibility(View.VISIBLE);
            // Status "-1", "0" and "1" set the status text; any other value leaves whatever text
            // the recycled view last had.
            if (LIVING_STATUS_TO_BEGIN.equals(newsInfo.getLiveStatus())) {
                viewHolder.newsStatus.setText("即將開始");
            } else if (LIVING_STATUS_PROCESSING.equals(newsInfo.getLiveStatus())) {
                viewHolder.newsStatus.setText("进行中");
            } else if (LIVING_STATUS_END.equals(newsInfo.getLiveStatus())) {
                viewHolder.newsStatus.setText("已結束");
            }
        }
        // Video, promotion and live rows show a wide picture with a one-line title in place of the
        // small thumbnail.
        if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)
                || FirstNewsFragment.TYPE_AD.equals(typeId)
                || FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
            viewHolder.newsVideoView.setVisibility(View.VISIBLE);
            viewHolder.videoButtonIcon.setVisibility(View.VISIBLE);
            viewHolder.newsTitle.setLines(1);
            viewHolder.titleImg.setVisibility(View.GONE);
            String newsPic = newsInfo.getTitleImg();
            RequestCreator request = null;
            // Needs both a non-empty image URL and the "Pic" setting; otherwise the default
            // drawable is loaded at the same size, so the slot never stays blank or shows an older
            // row's image.
            if (!TextUtils.isEmpty(newsPic)&&"Pic".equals(noPicPic)) {
                request = Picasso.with(mContext).load(newsPic)
                        .resizeDimen(R.dimen.image_ad_news_list_width, R.dimen.image_ad_news_list_height)
                        .placeholder(R.drawable.news_default_img)
                        .error(R.drawable.news_default_img);
            } else {
                request = Picasso.with(mContext).load(R.drawable.news_default_img)
                        .resizeDimen(R.dimen.image_ad_news_list_width, R.dimen.image_ad_news_list_height)
                        .placeholder(R.drawable.news_default_img)
                        .error(R.drawable.news_default_img);
            }
            request.into(viewHolder.newsVideoPic);
            // Promotion rows keep the wide picture but hide the play icon and the title bar.
            if (FirstNewsFragment.TYPE_AD.equals(typeId)) {
                viewHolder.videoButtonIcon.setVisibility(View.GONE);
                viewHolder.newsTitleView.setVisibility(View.GONE);
            }
            // Live rows show the show time where the origin would be, and hide the close button so
            // they cannot be removed from the list.
            if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
                viewHolder.newsStatusBackground.setVisibility(View.VISIBLE);
                viewHolder.newsClassificationType.setText(newsInfo.getShowTime());
                // Only live type "3" keeps the play icon visible; every other live type hides it.
                if ("3".equals(newsInfo.getLiveType())) {
                } else {
                    viewHolder.videoButtonIcon.setVisibility(View.GONE);
                }
                viewHolder.newsCloseButton.setVisibility(View.GONE);
            } else {
                viewHolder.newsStatusBackground.setVisibility(View.GONE);
            }
        } else {
            viewHolder.newsVideoView.setVisibility(View.GONE);
        }
        // Gallery rows replace the thumbnail with a grid of the entry's images and a one-line
        // title.
        if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
            try {
                viewHolder.newsTitle.setLines(1);
                viewHolder.gvPic.setVisibility(View.VISIBLE);
                viewHolder.titleImg.setVisibility(View.GONE);
                // imgArr must be a JSON array of objects that each have an "origin" string; for
                // example [{"origin":"a.jpg"},{"origin":"b.jpg"}] fills the grid with two cells in
                // that order.
                JSONArray imgArray = new JSONArray(newsInfo.getImgArr());
                ArrayList<String> picList = new ArrayList<String>();
                for (int j = 0; j < imgArray.length(); j++) {
                    picList.add(imgArray.getJSONObject(j).getString("origin"));
                }
                // Each holder keeps its own GridPicAdapter, so here only the URL list is replaced,
                // not the adapter.
                viewHolder.gridPicAdapter.setList(picList);
                viewHolder.gvPic.setAdapter(viewHolder.gridPicAdapter);
                // A tap on any grid cell opens the whole gallery with the same extras as a row
                // tap, except that the "from" flag is not set; the tapped cell index is not passed
                // on.
                viewHolder.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // 首页图集放开，下页面跳PictureActivity,传递uuid
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        Intent intent = new Intent(mContext, PictureActivity.class);
                        intent.putExtra("comment", newsInfo.getCommAmount());
                        intent.putExtra("title", newsInfo.getTitle());
                        intent.putExtra("commentFlag", newsInfo.getCommentFlag());
                        intent.putExtra("fileUuid", newsInfo.getFileUuid());
                        intent.putExtra("newsId", newsInfo.getNewsId() + "");
                        intent.putExtra("messageType", String.valueOf(230));
                        intent.putExtra("weixinUrl", newsInfo.getWeixinUrl());
                        intent.putExtra("fromtag", true);
                        // A URL that contains "http:" or "https:" is passed unchanged. Anything else is
                        // treated as a path and gets the prefix.
                        intent.putExtra("picturesurl",
                        		newsInfo.getUrl().indexOf("http:")!=-1||newsInfo.getUrl().indexOf("https:")!=-1?newsInfo.getUrl():"http://pictures.example/gallery" + newsInfo.getUrl());
                        mContext.startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                // A malformed or missing image array falls back to the normal thumbnail layout
                // with a two-line title, so the row still shows up.
                e.printStackTrace();
                viewHolder.gvPic.setVisibility(View.GONE);
                viewHolder.titleImg.setVisibility(View.VISIBLE);
                viewHolder.newsTitle.setLines(2);
            }
        } else if (!FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)
                && !FirstNewsFragment.TYPE_AD.equals(typeId)
                && !FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
            viewHolder.gvPic.setVisibility(View.GONE);
            viewHolder.titleImg.setVisibility(View.VISIBLE);
            viewHolder.newsTitle.setLines(2);
        }
        // Type ids that are not in mTypeList get null from the map; the hdType block below may
        // replace this label.
        viewHolder.newsType.setText(mTypeList.get(typeId));
        // An interactive code overrides the badge for any type: its own label and color, and the
        // participant count in place of the origin text.
        if (!TextUtils.isEmpty(newsInfo.getHdType())) {
            viewHolder.typeBackground.setVisibility(View.VISIBLE);
            String hdType = newsInfo.getHdType();
            // hdType has to be a decimal integer; parseInt throws NumberFormatException for any
            // other text, and that exception is not caught here. Codes other than the five below
            // keep the type label but still show the badge and the count.
            int interType = Integer.parseInt(hdType);
            if (interType == 270) {
                viewHolder.newsType.setText("辩论");
                viewHolder.typeBackground.setBackgroundResource(R.drawable.back_color_red);
            } else if (interType == 300) {
                viewHolder.newsType.setText("投票");
                viewHolder.typeBackground.setBackgroundResource(R.drawable.back_color_blue);
            } else if (interType == 310) {
                viewHolder.newsType.setText("调查");
                viewHolder.typeBackground.setBackgroundResource(R.drawable.back_color_violet);
            } else if (interType == 340) {
                viewHolder.newsType.setText("话题");
                viewHolder.typeBackground.setBackgroundResource(R.drawable.back_color_orange);
            } else if (interType == 350) {
                viewHolder.newsType.setText("问答");
                viewHolder.typeBackground.setBackgroundResource(R.drawable.back_color_grean);
            }
            // For example a join count of 12 shows as "12人参与".
            viewHolder.newsClassificationType.setText(newsInfo.getJoinCount() + "人参与");
        }
        // Plain news rows never show a badge, even when hdType turned it on above.
        if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
            viewHolder.typeBackground.setVisibility(View.GONE);
        }
        // The small thumbnail is requested for every type, even when titleImg is hidden, using the
        // smaller list dimensions and the same image-setting rule as the wide picture.
        String newsPic = newsInfo.getTitleImg();
        RequestCreator request = null;
        if (!TextUtils.isEmpty(newsPic)&&"Pic".equals(noPicPic)) {
            request = Picasso.with(mContext).load(newsPic)
                    .resizeDimen(R.dimen.image_news_list_width, R.dimen.image_news_list_height)
                    .placeholder(R.drawable.news_default_img)
                    .error(R.drawable.news_default_img);
        } else {
            request = Picasso.with(mContext).load(R.drawable.news_default_img)
                    .resizeDimen(R.dimen.image_news_list_width, R.dimen.image_news_list_height)
                    .placeholder(R.drawable.news_default_img)
                    .error(R.drawable.news_default_img);
        }
        request.into(viewHolder.newsPic);
        // Read entries are found by their id as a string in the application-wide set, so the same
        // id always gives the same title color.
        if (AppApplication.getReadNewsHashSet().contains(newsInfo.getNewsId() + "")) {
            viewHolder.newsTitle.setTextColor(mContext.getResources().getColor(
                    R.color.news_read_color));
        } else {
            viewHolder.newsTitle.setTextColor(mContext.getResources().getColor(
                    R.color.news_unread_color));
        }
        viewHolder.newsListenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsFragment.getInstance().playRadio(getList(), position);
            }
        });
        // Closing a row removes it and records it as read; see deleteItem.
        viewHolder.newsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
            }
        });
        // Routes by type id to the detail screen. For every type that calls
        // overridePendingTransition, mContext must be an Activity, or the cast throws
        // ClassCastException.
        viewHolder.newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsInfo clickedInfo = new NewsInfo();
                // Reads the entry again from the current list at click time instead of using the
                // one captured at bind time; the new NewsInfo made on the line above is dropped at
                // once.
                clickedInfo = getList().get(position);
                Intent intent;
                String clickedTypeId = clickedInfo.getTypeId();
                // Plain news passes the whole NewsInfo object to the content screen.
                if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(clickedTypeId)) {
                    intent = new Intent();
                    intent.setClass(mContext, NewsContentActivity.class);
                    intent.putExtra("newsInfo", clickedInfo);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                } else if (FirstNewsFragment.NEWS_TPYE_PIC
                        .equals(clickedTypeId)) {
                    // Gallery rows build the full gallery URL from getUrl: a value that already
                    // holds "http:" or "https:" goes as is, any other value gets the fixed prefix.
                    // getUrl must not be null here.
                    intent = new Intent();
                    intent.setClass(mContext, PictureActivity.class);
                    intent.putExtra("from", true);
                    intent.putExtra("title", clickedInfo.getTitle());
                    intent.putExtra("commentFlag", clickedInfo.getCommentFlag());
                    intent.putExtra("comment", clickedInfo.getCommAmount());
                    intent.putExtra("fileUuid", clickedInfo.getFileUuid());

                    intent.putExtra("newsId", clickedInfo.getNewsId() + "");
                    intent.putExtra("messageType", String.valueOf(230));
                    intent.putExtra("weixinUrl", clickedInfo.getWeixinUrl());
                    intent.putExtra("fromtag", true);
                    intent.putExtra("picturesurl",
                    		clickedInfo.getUrl().indexOf("http:")!=-1||clickedInfo.getUrl().indexOf("https:")!=-1?clickedInfo.getUrl():"http://pictures.example/gallery" + clickedInfo.getUrl());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                } else if (FirstNewsFragment.NEWS_TYPE_VIDEO
                        .equals(clickedTypeId)) {
                    // The video screen gets a VideoNewsInfo built from the entry, and the type id
                    // as messageType.
                    Intent newintent = new Intent();
                    newintent.setClass(mContext,
                            VideoContentActivity.class);
                    newintent.putExtra("data", VideoNewsInfo.getVideoNewsInfo(clickedInfo));
                    newintent.putExtra("messageType", clickedTypeId);
                    mContext.startActivity(newintent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                } else if (FirstNewsFragment.NEWS_TYPE_SUBJECT
                        .equals(clickedTypeId)) {
                    // Subject rows open a topic list keyed by the entry's topic id.
                    Intent intentList = new Intent();
                    intentList.setClass(mContext,
                            TopicListActivity.class);
                    intentList.putExtra("topicid", clickedInfo.getTopicId());
                    intentList.putExtra("from", true);
                    mContext.startActivity(intentList);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                } else if (FirstNewsFragment.NEWS_TYPE_WEBURL
                        .equals(clickedTypeId)
                        || FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL
                                .equals(clickedTypeId)) {
                    String hdType = clickedInfo.getHdType();
                    // With no interactive code the link is shown as a web page, and isFrom carries
                    // the type id string.
                    if (TextUtils.isEmpty(hdType)) {
                        Intent intentweb = new Intent(mContext,
                                LinkTextActivity.class);
                        intentweb.putExtra("isFrom", clickedTypeId);
                        intentweb.putExtra("title", clickedInfo.getTitle());
                        intentweb.putExtra("url", clickedInfo.getShareUrl());
                        intentweb.putExtra("newsId", clickedInfo.getNewsId() + "");
                        mContext.startActivity(intentweb);
                    } else {
                        Intent interactIntent;
                        String interactId = clickedInfo.getInteractId();
                        // Codes 270 and 300 open the debate and vote screens with the interact id;
                        // 310, 340 and 350 open the web page with the code as an int isFrom. Any
                        // other code starts nothing, but the transition below still runs.
                        int interType = Integer.parseInt(hdType);
                        interactIntent = null;
                        if (interType == 270) {
                            interactIntent = new Intent(
                                    mContext,
                                    DebateDetailActivity.class);
                            interactIntent.putExtra("debateId", interactId);
                        } else if (interType == 300) {
                            interactIntent = new Intent(
                                    mContext,
                                    VoteDetailActivity.class);
                            interactIntent.putExtra("voteId", interactId);
                        } else if (interType == 310) {
                            interactIntent = new Intent(
                                    mContext,
                                    LinkTextActivity.class);
                            interactIntent.putExtra("title",
                                    clickedInfo.getTitle());
                            interactIntent.putExtra("isFrom", 310);
                            interactIntent.putExtra("url",
                                    clickedInfo.getShareUrl());
                            interactIntent.putExtra("newsId",
                                    clickedInfo.getNewsId());
                        } else if (interType == 340) {
                            interactIntent = new Intent(
                                    mContext,
                                    LinkTextActivity.class);
                            interactIntent.putExtra("title",
                                    clickedInfo.getTitle());
                            interactIntent.putExtra("isFrom", 340);
                            interactIntent.putExtra("url",
                                    clickedInfo.getShareUrl());
                            interactIntent.putExtra("newsId",
                                    clickedInfo.getNewsId());
                        } else if (interType == 350) {
                            interactIntent = new Intent(
                                    mContext,
                                    LinkTextActivity.class);
                            interactIntent.putExtra("title",
                                    clickedInfo.getTitle());
                            interactIntent.putExtra("isFrom", 350);
                            interactIntent.putExtra("url",
                                    clickedInfo.getShareUrl());
                            interactIntent.putExtra("newsId",
                                    clickedInfo.getNewsId());
                        }
                        if (interactIntent != null) {
                            mContext.startActivity(interactIntent);
                        }
                    }
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                } else if (FirstNewsFragment.TYPE_SPACE_TIME
                        .equals(clickedTypeId)) {
                    // Space-time, promotion and live rows all open the web page with a fixed int
                    // isFrom (231, 1003, 1004); these three branches take their fields from the
                    // entry captured at bind time.
                    Intent intentSpaceTime = new Intent();
                    intentSpaceTime.setClass(mContext,
                            LinkTextActivity.class);
                    intentSpaceTime.putExtra("url", newsInfo.getWeixinUrl());
                    intentSpaceTime.putExtra("title", newsInfo.getTitle());
                    intentSpaceTime.putExtra("newsId", newsInfo.getNewsId() + "");
                    intentSpaceTime.putExtra("isFrom", 231);
                    mContext.startActivity(intentSpaceTime);
                } else if (FirstNewsFragment.TYPE_AD.equals(clickedTypeId)) {
                    Intent intentAd = new Intent();
                    intentAd.setClass(mContext,
                            LinkTextActivity.class);
                    intentAd.putExtra("url", newsInfo.getWeixinUrl());
                    intentAd.putExtra("title", newsInfo.getTitle());
                    intentAd.putExtra("newsId", newsInfo.getNewsId() + "");
                    intentAd.putExtra("isFrom", 1003);
                    mContext.startActivity(intentAd);
                } else if (FirstNewsFragment.TYPE_LIVING.equals(clickedTypeId)) {
                    Intent intentLiving = new Intent();
                    intentLiving.setClass(mContext, LinkTextActivity.class);
                    intentLiving.putExtra("url", newsInfo.getShareUrl());
                    intentLiving.putExtra("title", newsInfo.getTitle());
                    intentLiving.putExtra("newsId", newsInfo.getNewsId() + "");
                    intentLiving.putExtra("isFrom", 1004);
                    mContext.startActivity(intentLiving);
                }
                    // Greys the title at once so the tap shows even before the row is bound again;
                    // a later rebind uses the read set to choose the color.
                    if (viewHolder != null && viewHolder.newsTitle != null) {
                            viewHolder.newsTitle.setTextColor(Color
                                    .parseColor("#a1a1a1"));
                }
            }
        });
    }
    /**
     * Removes the entry at this index, saves it through ReadNewsInfoHelper and adds its id to the
     * read set. The helper is opened before the insert and closed after it, so the database is not
     * left open.
     */
    private void deleteItem(final int position){
        // List.remove shifts every later entry down by one; an index outside the list throws
        // IndexOutOfBoundsException.
        NewsInfo info = getList().remove(position);
        ReadNewsInfoHelper newsInfoHelper= new ReadNewsInfoHelper(mContext);
        newsInfoHelper.open();
        newsInfoHelper.insertNewsInfo(info);
        newsInfoHelper.close();
        AppApplication.getReadNewsHashSet().add(info.getNewsId());
        // A full refresh rebinds every row, so the listeners of the rows below get their new
        // positions after the shift.
        notifyDataSetChanged();
    }
    /**
     * Header and footer rows are counted together with the data rows, e.g. 1 header, 0 footers and
     * 10 entries give 11.
     */
    @Override
    public int getItemCount() {
        return getHeadersCount()+getFootersCount()+mList.size();
    }
    public List<NewsInfo> getList() {
        return mList;
    }

    /**
     * Replaces the list reference without notifying RecyclerView, so the caller has to refresh the
     * adapter afterwards.
     */
    public void setList(List<NewsInfo> mList) {
        this.mList = mList;
    }

    /**
     * Inner, not static, because gridPicAdapter reads the outer mContext and mBgWidth. Field
     * initializers run after super(mView) returns, so findView can already search the inflated
     * row.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        private TextView newsTitle = (TextView) findView(R.id.news_title);
        private TextView topNewsContent;
        private ImageView topNewsImg;
        private ImageView newsPic = (ImageView) findView(R.id.news_pic);
        private Button newsListenButton = (Button) findView(R.id.news_listen_button);
        private TextView newsClassificationType = (TextView) findView(R.id.news_classification_type);
        private TextView newsType=(TextView) findView(R.id.news_type);
        private TextView newsCommentSize = (TextView) findView(R.id.news_operate_comment_view);
        private RelativeLayout typeBackground=(RelativeLayout) findView(R.id.news_type_view);
        private TextView newsStatus=(TextView) findView(R.id.news_status);
        private RelativeLayout newsStatusBackground=(RelativeLayout) findView(R.id.news_status_view);
        private RelativeLayout topTitleLayout;
        private RelativeLayout titleImg=(RelativeLayout)findView(R.id.news_pic_view);
        private GridView gvPic=(GridView)findView(R.id.gridview_follow_pic);
        /**
         * Each grid cell is a third of the screen width after 50 px of spacing, e.g. (1080 - 50) /
         * 3 = 343 by integer division; the list stays null until binding calls setList.
         */
        private GridPicAdapter gridPicAdapter=new GridPicAdapter(mContext, null, (mBgWidth - 50) / 3);
        private Button newsCloseButton=(Button)findView(R.id.news_close_button);
        private RelativeLayout newsVideoView=(RelativeLayout) findView(R.id.news_video_view);
        private ImageView newsVideoPic=(ImageView) findView(R.id.news_video_pic);
        private RelativeLayout newsView=(RelativeLayout) findView(R.id.news_view);
        private ImageView videoButtonIcon=(ImageView) findView(R.id.video_button_icon);
        private RelativeLayout newsTitleView=(RelativeLayout) findView(R.id.news_title_view);

        protected ViewHolder(View mView) {
            super(mView);
        }

    }

}
