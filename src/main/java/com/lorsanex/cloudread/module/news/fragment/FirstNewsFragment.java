/*
 * Shows the news list and top banner pager for one section. On view creation, LoadDBDataTask reads
 * cached rows from NewsInfoHelper on a background executor; if there are none, it requests the
 * first page from the network. Requests go out through RequestJob with this fragment as listener,
 * and onSuccess parses items and banners into the shared lists. A first-page response replaces the
 * lists and writes them back to the database; a next-page response appends to them. mPageCount
 * holds the paging position. mNewsInfos backs the adapter, while mFirstNewsInfos mirrors it for
 * the empty-view choice in onFail. When the "readMode" preference is on, items whose ids are in
 * the application's read set are filtered out during database load, resume and parsing.
 */
package com.lorsanex.cloudread.module.news.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.adapter.EventsListAdapter;
import com.lorsanex.cloudread.module.news.adapter.TopPagerAdapter;
import com.lorsanex.cloudread.module.news.parser.FirstNewsMessage;
import com.lorsanex.cloudread.module.news.parser.FirstNewsParser;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsInfoParser;
import com.lorsanex.cloudread.module.news.view.ClingDiscardPopupWindow;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * The onStartRequest, onSuccess and onFail overrides below receive RequestJob callbacks, because
 * doRequest registers this fragment as the request listener.
 */
public class FirstNewsFragment extends BaseSectionFragment implements View.OnClickListener,
        SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request ids are stored on each RequestJob so that onSuccess and onFail can tell a page-1
     * reload from an appended page.
     */
    private static final int REQUEST_FIRST_NEWS_LIST = 0;
    private static final int REQUEST_FIRST_NEWS_NEXT_LIST = 1;
    /**
     * Page number that a reload resets to. A next-page request increments before sending, so the
     * first load-more after a reset asks for page 2.
     */
    private static final int INIT_PAGE_INDEX = 1;

    /**
     * Type ids are strings because onSuccess compares them with equals against
     * NewsInfo.getTypeId(). Only types in that comparison are dropped when read; any other type,
     * TYPE_LIVING among them, is kept regardless of read state.
     */
    public static final String NEWS_TPYE_PIC = String.valueOf(2);// 图集
    
    public static final String NEWS_TYPE_NEWS = String.valueOf(6);// 文章
    
    public static final String NEWS_TYPE_VIDEO = String.valueOf(10);// 视频

    public static final String NEWS_TYPE_TOPIC_WEBURL = String.valueOf(11);// 外链的活动

    public static final String NEWS_TYPE_SUBJECT = String.valueOf(12);// 活动页

    public static final String NEWS_TYPE_WEBURL = String.valueOf(14);// 外链的news
    
    public static final String TYPE_SPACE_TIME = String.valueOf(231);
    
    public static final String TYPE_AD = String.valueOf(1003);// 广告
    
    public static final String TYPE_LIVING= String.valueOf(1004);// 直播

    private View layoutView;
    private TextView mNoContentButton;
    private ViewPager mViewPager;
    private TopPagerAdapter mTopAdapter;
    private LinearLayout mLayoutDots;
    /**
     * One dot per banner, rebuilt by initDots; the array index equals the pager position.
     */
    private View[] mDots;
    private SwipeRecyclerView mRecyclerView;
    private View mHeaderView;
    private EventsListAdapter mListAdapter;
    /**
     * Last page number requested. doLoadFirstNews raises it before a next-page request, and onFail
     * lowers it again when that request fails.
     */
    private int mPageCount;
    /**
     * Kept in step with mNewsInfos; onFail checks its size to choose between the list and the
     * empty button.
     */
    private List<NewsInfo> mFirstNewsInfos = new ArrayList<>();
    /**
     * The list handed to the adapter. removeDuplicate reassigns it, so every such step is followed
     * by setList.
     */
    private List<NewsInfo> mNewsInfos = new ArrayList<>();
    /**
     * Selected dot, kept so that initDots can reselect it after rebuilding the dots.
     */
    private int mCurrentIndex = 0;
    private List<NewsInfo> mBannerInfolist = new ArrayList<>();
    private ViewPager.OnPageChangeListener mDotPageChangeListener;
    /**
     * Last started job, stored by onStartRequest so doLoadFirstNews can cancel it while it is
     * still running.
     */
    private RequestJob mJob;
    /**
     * Set in onResume and setUserVisibleHint; onPostExecute and onSuccess skip their UI updates
     * when called on a different thread.
     */
    private long mCurrentThreadId; // 当前Fragment所在线程id,解决多线程fragment
    
    /**
     * The helper is opened in onPreExecute, queried in doInBackground and closed in onPostExecute,
     * so the open precedes every query. The helper is built from mContext when the task object is
     * created.
     */
    class LoadDBDataTask extends AsyncTask<String, Void, String> {
        NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
        List<NewsInfo> newsInfos = new ArrayList<>();
        List<NewsInfo> bannerNewsInfos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            newsInfoHelper.open();
            // Resets paging so that a load-more after showing cached rows requests page 2.
            mPageCount = INIT_PAGE_INDEX;
        }

        @Override
        protected String doInBackground(String... params) {

            // Channel rows tagged "0" are banners and rows tagged "1" are list items, matching the
            // setBannerType values that onSuccess stores.
            bannerNewsInfos = newsInfoHelper.getNewsListInfoByChannelId(String.valueOf(mSection.getId()), "0");
            newsInfos = newsInfoHelper.getNewsListInfoByChannelId(String.valueOf(mSection.getId()), "1");

            boolean isHide = SharedPreferencesUtil.readBoolean("readMode", false);
            // Walks backwards so a removal does not shift indices still to be visited. Only list
            // rows are filtered; banners are kept even if read.
            for (int i = newsInfos.size() - 1; i >= 0; i--) {
                if (isHide &&AppApplication.getReadNewsHashSet().contains(String.valueOf(newsInfos.get(i).getNewsId()))) {
                    newsInfos.remove(i);
                }
            }

            // Deduplicates after filtering, so removal works on the raw query result.
            bannerNewsInfos = NewsInfo.removeDuplicate(bannerNewsInfos);
            newsInfos = NewsInfo.removeDuplicate(newsInfos);

            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            // Appends the rows read from the database to the fragment's list on the main thread.
            mFirstNewsInfos.addAll(newsInfos);
            // Shows the rows just read from the database when there are any; with none, page 1 is
            // requested from the network instead.
            if(newsInfos.size() > 0) {
                // mFirstNewsInfos has already been appended above, even when this check fails and
                // the view is left unchanged.
                if (Thread.currentThread().getId() == mCurrentThreadId) {
                    mBannerInfolist = bannerNewsInfos;
                    mNewsInfos.clear();
                    mNewsInfos.addAll(newsInfos);
                    if (mListAdapter != null) {
                        mListAdapter.setList(mNewsInfos);
                        mListAdapter.notifyDataSetChanged();
                    }
                    if (mBannerInfolist != null && mBannerInfolist.size() > 0) {
                        // The header is added before initDots, so the dots are built inside a
                        // pager that is already part of the list.
                        mRecyclerView.addHeaderView(mHeaderView);
                        if (mListAdapter != null) {
                            mListAdapter.notifyDataSetChanged();
                        }
                        initDots(mBannerInfolist);
                    } else {
                        // With no cached banners, the pager is hidden and the header removed, so
                        // the list starts at its first item.
                        mViewPager.setVisibility(View.GONE);
                        mRecyclerView.getListView().removeHeaderView();
                    }
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mNoContentButton.setVisibility(View.GONE);
                }
            }else{
                doLoadFirstNews(REQUEST_FIRST_NEWS_LIST);
            }
            
            newsInfoHelper.close();
        }
    }

    /**
     * Stores the section in the arguments bundle, which onCreate reads back under the same
     * "section" key.
     */
    public static FirstNewsFragment init(Section section) {
        FirstNewsFragment truitonFrag = new FirstNewsFragment();

        Bundle args = new Bundle();
        args.putSerializable("section", section);
        truitonFrag.setArguments(args);

        return truitonFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through init, because the section comes only from the arguments
        // bundle.
        mSection = (Section) getArguments().getSerializable("section");
        // 记录当前阅读的频道
        SharedPreferencesUtil.saveString("readNewsChannel",String.valueOf(mSection.getId()));
        mChannelUrl = mSection.getUrl();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext must be set before LoadDBDataTask is constructed below, because the task builds
        // its NewsInfoHelper from mContext at construction.
        mContext = getActivity();
        // Inflated without a parent so the same header view can be added to and removed from the
        // list repeatedly.
        mHeaderView = inflater.inflate(R.layout.list_item_events_header, null);
        mViewPager = (ViewPager) mHeaderView.findViewById(R.id.viewpager_top);
        mLayoutDots = (LinearLayout) mHeaderView.findViewById(R.id.layout_top_dots);

        // The pager adapter starts with the empty banner list; initDots later passes the real
        // banners through setBannerInfos.
        mTopAdapter = new TopPagerAdapter(mContext, mBannerInfolist);
        mViewPager.setAdapter(mTopAdapter);
        mViewPager.setVisibility(View.VISIBLE);

        layoutView = inflater.inflate(R.layout.first_news_content_add, container, false);
        mNoContentButton = (TextView) layoutView.findViewById(R.id.view_empty);
        mNoContentButton.setOnClickListener(this);

        mRecyclerView = (SwipeRecyclerView) layoutView.findViewById(R.id.id_recyclerview);

        mListAdapter = new EventsListAdapter(getActivity(), mNewsInfos);
        mRecyclerView.setAdapter(mListAdapter);

        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadMoreListener(this);
        LoadDBDataTask loadDBDataTask = new LoadDBDataTask();
        // Before Honeycomb the task runs through execute(); from Honeycomb on it runs on the
        // application's FULL_TASK_EXECUTOR.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadDBDataTask.execute();
        else
            loadDBDataTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);

        return layoutView;
    }
    
    /**
     * 增加触顶弹出盖
     */
    private void addCling() {
        SharedPreferencesUtil.saveBoolean("has_guide_discard_shown", true);
        ClingDiscardPopupWindow pop = new ClingDiscardPopupWindow(getActivity());
        pop.setOutsideTouchable(true);
        pop.showAtLocation(layoutView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onResume() {
        // Records the thread that later UI callbacks are compared against.
        mCurrentThreadId = Thread.currentThread().getId();
        if (mListAdapter != null) {
            boolean isHide = SharedPreferencesUtil.readBoolean("readMode",false);
            if (isHide) {
                // "read_news_id" holds a single id. It is cleared at the end of this block, so the
                // pruning below runs once per stored id.
                String readNewsId = SharedPreferencesUtil.getSharedPreferences().getString("read_news_id", "");

                if (mListAdapter.getList() != null && mListAdapter.getItemCount() > 0 && !TextUtils.isEmpty(readNewsId)) {

                    // Drops every read id from the displayed list, but drops from mFirstNewsInfos
                    // only the one stored id. For example, with read ids {5, 9} and a stored id of
                    // 9, item 5 stays in mFirstNewsInfos.
                    for (int i = mNewsInfos.size() - 1; i >= 0; i--) {
                        if (AppApplication.getReadNewsHashSet().contains(String.valueOf(mNewsInfos.get(i).getNewsId()))) {
                            mNewsInfos.remove(i);
                        }
                    }
                    for (int j = mFirstNewsInfos.size() - 1; j >= 0; j--) {
                        if (String.valueOf(mFirstNewsInfos.get(j).getNewsId()).equals(readNewsId)) {
                            mFirstNewsInfos.remove(j);
                        }
                    }
                    SharedPreferencesUtil.saveString("read_news_id", "");

                    if (mNewsInfos.size() > 0) {
                        // Posting defers the adapter refresh and header rebuild to a later message
                        // on this thread's looper.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                if (mListAdapter != null) {
                                    mListAdapter.setList(mNewsInfos);
                                    mListAdapter.notifyDataSetChanged();
                                }
                                if (mBannerInfolist != null && mBannerInfolist.size() > 0) {
                                    mViewPager.setVisibility(View.VISIBLE);
                                    mRecyclerView.addHeaderView(mHeaderView);
                                    mRecyclerView.setAdapter(mListAdapter);
                                    initDots(mBannerInfolist);
                                }

                            }
                        });

                        // With ten or fewer items left after pruning, the next page is fetched to
                        // refill the list.
                        if (mNewsInfos.size() <= 10) {
                            dealRequestNextPage();
                        }
                    }
                    // 当前列表为空
                    else {
                        // When every item was read, both the list and the empty button are hidden
                        // while the next page is requested.
                        mRecyclerView.setVisibility(View.GONE);
                        mNoContentButton.setVisibility(View.GONE);
                        dealRequestNextPage();
                    }
                }
            }
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // onResume and onSuccess check for a null adapter, so callbacks that arrive after the view
        // is gone do nothing.
        mListAdapter = null;
        super.onDestroyView();
    }

    /**
     * Passes the banners to the pager and builds one dot per banner. A single banner shows no
     * dots; zero banners leave the dot row visible but empty.
     */
    private void initDots(List<NewsInfo> infolist) {
        mTopAdapter.setBannerInfos(infolist);
        mTopAdapter.notifyDataSetChanged();

        int count = infolist.size();

        if (count != 1) {
            mLayoutDots.setVisibility(View.VISIBLE);
            mLayoutDots.removeAllViews();

            mDots = new View[count];

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the gap between dots does not scale with screen density.
            params.setMargins(6, 0, 6, 0);

            for (int i = 0; i < count; i++) {
                ImageView iv = new ImageView(mContext);

                iv.setBackgroundResource(R.drawable.top_dot_unselected);
                iv.setLayoutParams(params);
                mLayoutDots.addView(iv);

                mDots[i] = iv;
                mDots[i].setTag(i);
            }

            setCurDot(mCurrentIndex);
        } else {
            mLayoutDots.setVisibility(View.GONE);
        }
        // Removes the previous listener so that repeated calls leave exactly one dot listener on
        // the pager.
        if (mDotPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mDotPageChangeListener);
        }
        mDotPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                setCurDot(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
        mViewPager.addOnPageChangeListener(mDotPageChangeListener);
    }

    private void setCurDot(int position) {
        // Out-of-range positions are ignored and leave mCurrentIndex unchanged. For example, with
        // 3 dots, position 3 returns at once.
        if (mDots == null || position < 0 || position > mDots.length - 1) {
            return;
        }

        for (int i = 0; i < mDots.length; i++) {

            mDots[i].setBackgroundResource(R.drawable.top_dot_unselected);
        }

        mDots[position].setBackgroundResource(R.drawable.top_dot_selected);
        mCurrentIndex = position;
    }

    /**
     * 增量加载，每次加载20条
     */
    private void dealRequestNextPage() {

        // Derives the page from the read-set size. With 45 read ids, 45/20 = 2, and
        // doLoadFirstNews then raises it to 3 and requests page 3. With 0 to 19 read ids, the
        // result is 0, which becomes 1, so page 2 is requested.
        mPageCount = AppApplication.getReadNewsHashSet().size() / 20;

        if (mPageCount == 0) {
            mPageCount = INIT_PAGE_INDEX;
        }

        doLoadFirstNews(REQUEST_FIRST_NEWS_NEXT_LIST);
    }

    private void doLoadFirstNews(int requestId) {

        // Only a job that is still running is cancelled, so a new request replaces it instead of
        // racing it.
        if (mJob != null && mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
            mJob.cancelRequest();
            mRecyclerView.setRefresh(false);
        }
        // Without a network connection, nothing is sent and mPageCount is left unchanged. The
        // end-of-list footer shows, and the empty button appears only when the list is empty.
        if (!NetStateConect.hasNetWorkConection(mContext)) {
            mRecyclerView.setRefresh(false);
            ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
            mRecyclerView.toggleEmptyFooter(true);
            mRecyclerView.toggleLoadFooter(false);
            if(mNewsInfos!=null && mNewsInfos.size()<=0){
                mNoContentButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The first page comes from the static URL with no parameters. Later pages come from the
        // dynamic URL with siteId and the page number, incremented before sending.
        if (requestId == REQUEST_FIRST_NEWS_LIST) {
            mPageCount = INIT_PAGE_INDEX;
            doRequest(mSection.getStaticUrl(), null, REQUEST_FIRST_NEWS_LIST);
        } else if (REQUEST_FIRST_NEWS_NEXT_LIST == requestId) {

            mPageCount += 1;
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("siteId", "1"));
            nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(mPageCount)));

            doRequest(mSection.getDynamicUrl(), nameValuePairs, REQUEST_FIRST_NEWS_NEXT_LIST);
        }
    }

    private void doRequest(String requestUrl, List<NameValuePair> nameValuePairs, int requestId) {
        // The request id set here is what onSuccess and onFail read back to branch between reload
        // and append.
        RequestJob job = new RequestJob(requestUrl, nameValuePairs, new FirstNewsParser(), 2);

        job.setRequestId(requestId);
        job.setRequestListener(this);
        job.doRequest();
    }

    @Override
    public void onStartRequest(RequestJob job) {
        // Keeps the running job so doLoadFirstNews can cancel it.
        mJob = job;
    }

    @Override
    public void onSuccess(RequestJob job) {
        // The adapter is null only after onDestroyView, so a response arriving after that is
        // ignored.
        if (mListAdapter == null) {
            return;
        }
        FirstNewsMessage message = (FirstNewsMessage) job.getBaseType();
        List<NewsInfo> fetchedNews = new ArrayList<>();
        fetchedNews.clear();
        mRecyclerView.setRefresh(false);
        try {
            JSONArray firstNewsArray = message.getFirstNewsList();
            // Each element is parsed separately. A parse or JSON error anywhere jumps to the catch
            // block, and the items parsed so far are discarded.
            for (int i = 0, size = firstNewsArray.length(); i < size; i++) {
                String jsonString = firstNewsArray.getString(i);
                NewsInfo newsInfo = new NewsInfoParser().parse(jsonString);
                // 已读隐藏模式下，上述类型中已读的新闻不加入列表
                if (!NEWS_TYPE_NEWS.equals(newsInfo.getTypeId()) && 
                        !NEWS_TPYE_PIC.equals(newsInfo.getTypeId()) && 
                        !NEWS_TYPE_VIDEO.equals(newsInfo.getTypeId()) && 
                        !NEWS_TYPE_SUBJECT.equals(newsInfo.getTypeId()) && 
                        !NEWS_TYPE_WEBURL.equals(newsInfo.getTypeId()) && 
                        !TYPE_SPACE_TIME.equals(newsInfo.getTypeId())&& 
                        !TYPE_AD.equals(newsInfo.getTypeId()) && 
                            !NEWS_TYPE_TOPIC_WEBURL.equals(newsInfo.getTypeId())) {

                    newsInfo.setChannelId(String.valueOf(mSection.getId()));
                    newsInfo.setBannerType("1");
                    fetchedNews.add(newsInfo);
                } else {
                    // A read item of a listed type is skipped and removed from mFirstNewsInfos.
                    // This removal relies on NewsInfo equality matching the item stored earlier.
                    if (SharedPreferencesUtil.readBoolean("readMode", false)
                            && AppApplication.getReadNewsHashSet().contains(String.valueOf(newsInfo.getNewsId()))){
                        if (mFirstNewsInfos.contains(newsInfo))
                            mFirstNewsInfos.remove(newsInfo);
                    } else {
                        newsInfo.setChannelId(String.valueOf(mSection.getId()));
                        newsInfo.setBannerType("1");
                        fetchedNews.add(newsInfo);
                    }
                }
            }

            // A reload replaces both lists. newsList gathers banners and items together for the
            // database write below.
            if (job.getRequestId() == REQUEST_FIRST_NEWS_LIST) {
                mNewsInfos.clear();
                mBannerInfolist.clear();

                List<NewsInfo> newsList = new ArrayList<>();
                if (message.getBannerArray() != null) {
                    JSONArray bannerArray = message.getBannerArray();
                    if (bannerArray.length() > 0) {
                        for (int i = 0; i < bannerArray.length(); i++) {
                            String jsonString = bannerArray.getString(i);
                            NewsInfo bannerNewsInfo = new NewsInfoParser().parse(jsonString);
                            bannerNewsInfo.setChannelId(String.valueOf(mSection.getId()));
                            bannerNewsInfo.setBannerType("0");
                            mBannerInfolist.add(bannerNewsInfo);

                        }
                        newsList.addAll(mBannerInfolist);
                        mViewPager.setVisibility(View.VISIBLE);
                        // The adapter is set again after adding the header so the list picks up
                        // the header.
                        mRecyclerView.addHeaderView(mHeaderView);
                        mRecyclerView.setAdapter(mListAdapter);
                        initDots(mBannerInfolist);
                        setCurDot(mCurrentIndex);

                    } else {
                        mViewPager.setVisibility(View.GONE);
                        mRecyclerView.getListView().removeHeaderView();

                    }
                } else {
                    mViewPager.setVisibility(View.GONE);
                    mRecyclerView.getListView().removeHeaderView();
                }
                if (fetchedNews.size() > 0) {
                    mNewsInfos.addAll(fetchedNews);
                    newsList.addAll(fetchedNews);
                }
                if (mNewsInfos.size() > 0) {
                    // removeDuplicate returns a new list, which replaces mNewsInfos before it is
                    // handed to the adapter.
                    mNewsInfos = NewsInfo.removeDuplicate(mNewsInfos);
                }

                if (mNewsInfos.size() > 0) {
                    if (Thread.currentThread().getId() == mCurrentThreadId) {
                        mListAdapter.setList(mNewsInfos);
                        mListAdapter.notifyDataSetChanged();
                        // mFirstNewsInfos is made to mirror the displayed list, so that onFail
                        // chooses correctly afterwards.
                        mFirstNewsInfos.clear();
                        mFirstNewsInfos.addAll(mNewsInfos);
                        saveLastLoadMills();
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mNoContentButton.setVisibility(View.GONE);
                        // The database write is posted as a later message on the thread that ran
                        // onSuccess, after the list is already shown. The database rows are
                        // replaced only when this thread check passes.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
                                newsInfoHelper.open();

                                newsInfoHelper.insertAllNewsInfos(NewsInfo.removeDuplicate(newsList), String.valueOf(mSection.getId()));
                                newsInfoHelper.close();

                            }
                        });
                    }

                } else {
                    // 第一页获取不到新闻，主动发起上拉加载更多请求
                    dealRequestNextPage();
                    return;
                }
                // 增量加载
            } else if (REQUEST_FIRST_NEWS_NEXT_LIST == job.getRequestId()) {
                // Appended items may repeat earlier ones; the deduplication below removes them
                // before display.
                if (fetchedNews.size() > 0) {
                    mFirstNewsInfos.addAll(fetchedNews);
                    mNewsInfos.addAll(fetchedNews);
                }
                else {

                    // A page whose items were all hidden as read asks for the next one at once
                    // (doLoadFirstNews increments mPageCount); a page the server sent empty ends the list.
                    if (firstNewsArray.length() > 0) {
                        doLoadFirstNews(REQUEST_FIRST_NEWS_NEXT_LIST);
                    } else {
                        mRecyclerView.toggleEmptyFooter(true);
                        mRecyclerView.toggleLoadFooter(false);
                    }
                }
                // Deduplication reassigns mNewsInfos, so setList must pass the new list to the
                // adapter.
                if (mNewsInfos.size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mNoContentButton.setVisibility(View.GONE);
                    mNewsInfos = NewsInfo.removeDuplicate(mNewsInfos);
                    mListAdapter.setList(mNewsInfos);
                    mListAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            // Any exception while parsing refreshes both adapters with the current lists, then
            // hands off to onFail for the footer and empty-view state.
            e.printStackTrace();
            mListAdapter.setList(mNewsInfos);
            mListAdapter.notifyDataSetChanged();
            mTopAdapter.notifyDataSetChanged();
            onFail(job);
        }

    }

    @Override
    public void onFail(RequestJob job) {
        // A next page that failed is asked for again on the next load-more.
        if (job.getRequestId() == REQUEST_FIRST_NEWS_NEXT_LIST && mPageCount > INIT_PAGE_INDEX) {
            // For example, if page 3 fails, the count returns to 2, so the next load-more again
            // requests page 3. The count never drops below 1.
            mPageCount--;
        }

        // The choice is based on mFirstNewsInfos, so a failure leaves cached or earlier rows on
        // screen.
        if (mFirstNewsInfos.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoContentButton.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mNoContentButton.setVisibility(View.VISIBLE);
        }
        mRecyclerView.toggleEmptyFooter(true);
        mRecyclerView.toggleLoadFooter(false);
        mRecyclerView.setRefresh(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.view_empty:
            // Tapping the empty view swaps the footers and reloads page 1.
            mRecyclerView.toggleEmptyFooter(false);
            mRecyclerView.toggleLoadFooter(true);
            mNoContentButton.setVisibility(View.GONE);
            doLoadFirstNews(REQUEST_FIRST_NEWS_LIST);
            break;

        default:
            break;
        }

    }

    @Override
    public void loadDataAfterSelected() {
        // The flag is set even when the view does not exist yet.
        mHasStartLoadedFromSelect = true;
        if (null != layoutView) {
            boolean shouldLoad = shouldLoad();
            // An adapter reporting exactly one item also forces a reload, overriding shouldLoad.
            if(mListAdapter != null && mListAdapter.getItemCount() == 1){
                shouldLoad = true;
            }
            if (shouldLoad) {
                if (NetStateConect.hasNetWorkConection(mContext)) {
                    doLoadFirstNews(REQUEST_FIRST_NEWS_LIST);
                }
            }
        } else {
            // Until onCreateView has set layoutView, the call re-posts itself through mHandler and
            // retries.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadDataAfterSelected();
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Loads before updating the thread id, so a synchronous response here is compared
            // against the previous id.
            loadDataAfterSelected();// 如果从其他fragment切换该fragment
            mCurrentThreadId = Thread.currentThread().getId();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads page 1, which resets mPageCount.
        doLoadFirstNews(REQUEST_FIRST_NEWS_LIST);

    }

    @Override
    public void onLoadMore() {
        // Stops the refresh spinner and shows the loading footer before requesting the next page.
        mRecyclerView.setRefresh(false);
        mRecyclerView.toggleLoadFooter(true);
        mRecyclerView.toggleEmptyFooter(false);
        doLoadFirstNews(REQUEST_FIRST_NEWS_NEXT_LIST);
    }

    public SwipeRecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public void setmRecyclerView(SwipeRecyclerView mRecyclerView) {
        this.mRecyclerView = mRecyclerView;
    }

}
