/*
 * Shows one section's recommended news in a pull-to-refresh list, filled first from the local
 * database and then from the network. init puts the Section into the arguments, onCreate reads it
 * back, and onCreateView builds the list and starts LoadDBDataTask to show cached rows. Becoming
 * visible calls loadDataAfterSelected, which starts a fresh load. Pulling from the start requests
 * the first page with newsId 0, and pulling from the end requests the page after the last listed
 * item. onSuccess and onFail check mNewsAdapter, which onDestroyView sets to null, so results that
 * arrive after the view is gone are ignored.
 */
package com.lorsanex.cloudread.module.news.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.adapter.GuessNewsAdapter;
import com.lorsanex.cloudread.module.news.parser.FirstNewsMessage;
import com.lorsanex.cloudread.module.news.parser.FirstNewsParser;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsInfoParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 猜你喜欢fragment
 */
public class GuessNewsFragment extends BaseSectionFragment implements OnClickListener {
    
    private final static int INIT_PAGE_INDEX = 1;
    
    /**
     * These ids are stored on each RequestJob so that onSuccess can tell a fresh load, which
     * clears the list first, from a next-page load, which appends to it.
     */
    private final static int REQUEST_NEW_NEWS_LIST = 0;
    private final static int REQUEST_NEXT_NEWS_LIST = 1;
    
    private GuessNewsAdapter mNewsAdapter;
    private PullToRefreshListView mNewsList;
    
    /**
     * This one list instance is given to the adapter and filled by both the database task and the
     * network callbacks; its last item supplies the newsId for next-page requests.
     */
    private List<NewsInfo> mNewsInfos = new ArrayList<NewsInfo>();
    /**
     * Set in onStartRequest to the job that last started, so that doLoadNews can cancel it while
     * it is still running.
     */
    private RequestJob mJob;
    
    private String mChannelUrl;
    private Context mContext;
    private View layoutView;
    private TextView mNoContentButton;
    
    /**
     * The section travels as a Serializable under the key "section" because onCreate reads it from
     * getArguments(). A fragment built without this factory has no arguments, so onCreate would
     * fail on a null Bundle.
     */
    public static GuessNewsFragment init(Section section) {
        GuessNewsFragment truitonFrag = new GuessNewsFragment();
        // Supply the section as an argument.
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        truitonFrag.setArguments(args);
        return truitonFrag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //频道对象
        mSection = (Section) getArguments().getSerializable("section");
        mChannelUrl = mSection.getUrl();
        //保存到共享参数
        SharedPreferencesUtil.saveString("guess_section_id", String.valueOf(mSection.getId()));

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        layoutView = inflater.inflate(R.layout.first_news_content, container, false);
        mNoContentButton = (TextView) layoutView.findViewById(R.id.view_empty);
        mNoContentButton.setOnClickListener(this);
        //新闻列表
        mNewsList = (PullToRefreshListView) layoutView.findViewById(R.id.first_news_list);
        //适配器自定义
        mNewsAdapter = new GuessNewsAdapter(mContext, mNewsInfos);
        mNewsList.setAdapter(mNewsAdapter);
        // BOTH enables pulling from the start and from the end, and onRefresh maps these to the
        // fresh-load and next-page requests.
        mNewsList.setMode(Mode.BOTH);
        mNewsList.setOnRefreshListener(this);
        // The list stays hidden until LoadDBDataTask or onSuccess has items to show and makes it
        // visible.
        mNewsList.setVisibility(View.INVISIBLE);
        LoadDBDataTask loadDBDataTask = new LoadDBDataTask();
        // On Honeycomb and later, plain execute() runs tasks one at a time on a shared serial
        // executor, so the app's own executor is named. Before Honeycomb, execute() already ran
        // tasks in parallel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            loadDBDataTask.execute();
        } else {
            loadDBDataTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);
        } 
        return layoutView;
    }
        
    private void doLoadNews(int requestId) {
        
        // A job that is still running is cancelled before a new one starts, so two pulls never
        // feed onSuccess at once; the refresh header is reset at the same time.
        if (mJob != null && mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
            mJob.cancelRequest();
            mNewsList.onRefreshComplete();
        }
        
        // Without a connection nothing is sent. The empty view appears only when no items are
        // listed, so cached items stay on screen.
        if (!NetStateConect.hasNetWorkConection(mContext)) {
            mNewsList.onRefreshComplete();
            ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
            dismissProgress();
            if (mNewsInfos != null && mNewsInfos.size() <= 0) {
                mNoContentButton.setVisibility(View.VISIBLE);
            }
        } else {            
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String userId = SharedPreferencesUtil.getSharedPreferences().getString("userId", "");
            // When no userId is stored, the empty default selects the device id from Tool.getIMEI,
            // so each request carries exactly one of the two identifiers.
            if (TextUtils.isEmpty(userId)) {
                nameValuePairs.add(new BasicNameValuePair("deviceId", Tool.getIMEI(getActivity())));
            } else {
                nameValuePairs.add(new BasicNameValuePair("userId", userId));
            }
            
            if (requestId == REQUEST_NEW_NEWS_LIST) {
                // newsId "0" asks the static URL for the first page.
                nameValuePairs.add(new BasicNameValuePair("newsId", "0"));
                doRequest(mSection.getStaticUrl(), nameValuePairs, REQUEST_NEW_NEWS_LIST);
            } else if (REQUEST_NEXT_NEWS_LIST == requestId) {
                // Next pages are keyed on the last listed item, e.g. a last item with id 1234
                // sends newsId=1234 to the dynamic URL. The list must not be empty here, because
                // index size() - 1 is read.
                nameValuePairs.add(new BasicNameValuePair("newsId", String.valueOf(mNewsInfos.get(mNewsInfos.size() - 1).getNewsId())));
                doRequest(mSection.getDynamicUrl(), nameValuePairs, REQUEST_NEXT_NEWS_LIST);
            }
            
        }
    }
    
    private void doRequest(String requestUrl, List<NameValuePair> nameValuePairs, int requestId) {
        // The response is parsed by FirstNewsParser, which is why onSuccess can cast getBaseType()
        // to FirstNewsMessage. With this fragment set as listener, its onStartRequest, onSuccess
        // and onFail overrides receive the job.
        RequestJob job = new RequestJob(requestUrl, nameValuePairs, new FirstNewsParser(), 2);
        job.setRequestId(requestId);
        job.setRequestListener(this);
        job.doRequest();
    }
    
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The mode of the pull that is running, not the list's configured BOTH mode, decides
        // between a fresh load and a next-page load.
        if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
            doLoadNews(REQUEST_NEW_NEWS_LIST);
        } else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
            doLoadNews(REQUEST_NEXT_NEWS_LIST);
        }
    }

    @Override
    public void onStartRequest(RequestJob job) {
        mJob = job;
    }

    @Override
    public void onSuccess(RequestJob job) {
        // A null adapter means onDestroyView has run, so the result is dropped without touching
        // any views.
        if (mNewsAdapter != null) {            
            FirstNewsMessage message = (FirstNewsMessage) job.getBaseType();
            JSONArray firstNewsArray = null;
            try {
                firstNewsArray = message.getFirstNewsList();
                
                if (job.getRequestId() == REQUEST_NEW_NEWS_LIST) {
                    // Clearing happens only after getFirstNewsList has returned. If that call
                    // throws, the old items stay listed.
                    mNewsInfos.clear();
                }
                
                int size = firstNewsArray.length();
                for (int i = 0; i < size; i++) {
                    String jsonString = firstNewsArray.getString(i);
                    NewsInfoParser newsInfoParser = new NewsInfoParser();
                    NewsInfo newsInfo = newsInfoParser.parse(jsonString);
                    // Only items whose type id equals one of these nine FirstNewsFragment
                    // constants are kept; any other type is dropped silently.
                    if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(newsInfo.getTypeId())
                            || FirstNewsFragment.NEWS_TPYE_PIC.equals(newsInfo.getTypeId())
                            || FirstNewsFragment.NEWS_TYPE_VIDEO.equals(newsInfo.getTypeId())
                            || FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(newsInfo.getTypeId())
                            || FirstNewsFragment.NEWS_TYPE_WEBURL.equals(newsInfo.getTypeId())
                            || FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(newsInfo.getTypeId())
                            || FirstNewsFragment.TYPE_SPACE_TIME.equals(newsInfo.getTypeId())
                            || FirstNewsFragment.TYPE_AD.equals(newsInfo.getTypeId())
                            || FirstNewsFragment.TYPE_LIVING.equals(newsInfo.getTypeId())) {
                        // Each kept item is tagged with this section's id and banner type "1"
                        // before it is listed.
                        newsInfo.setChannelId(String.valueOf(mSection.getId()));
                        newsInfo.setBannerType("1");
                        mNewsInfos.add(newsInfo);
                    }
                }
                // The adapter gets whatever NewsInfo.removeDuplicate returns for mNewsInfos.
                // mNewsInfos itself is still used for the size check and the next newsId.
                mNewsAdapter.setNewsList(NewsInfo.removeDuplicate(mNewsInfos));
                // On a next-page load that returns nothing, the earlier items are still counted
                // here, so the list stays visible.
                if (mNewsInfos.size() > 0) {
                    //设置更新时间
                    saveLastLoadMills();
                    mNewsAdapter.notifyDataSetChanged();
                    mNewsList.setVisibility(View.VISIBLE);
                    mNoContentButton.setVisibility(View.GONE);
                    // The database write is posted to a Handler on the calling thread's Looper, so
                    // it runs on that thread after this callback has returned.
                    new Handler().post(new Runnable() { 
                        @Override 
                        public void run() {
                            NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
                            newsInfoHelper.open();
                            // Saved under the section id, which is the key LoadDBDataTask uses to
                            // read the cache back the next time the view is created.
                            newsInfoHelper.insertAllNewsInfos(NewsInfo.removeDuplicate(mNewsInfos), String.valueOf(mSection.getId()));
                            newsInfoHelper.close();
                        }  
                    });
                } else {
                    mNewsList.setVisibility(View.GONE);
                    mNoContentButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mNewsAdapter.setNewsList(NewsInfo.removeDuplicate(mNewsInfos));
                mNewsAdapter.notifyDataSetChanged();
                if (mNewsInfos.size() <= 0) {
                    mNewsList.setVisibility(View.GONE);
                    mNoContentButton.setVisibility(View.VISIBLE);
                }
            }
            // Reached after the try block and after the catch, so the progress indicator and the
            // pull header are reset in both cases.
            dismissProgress();
            mNewsList.onRefreshComplete();
        }
    }

    @Override
    public void onFail(RequestJob job) {
        // A failure changes no data; it only shows either the existing items or the empty view.
        if (mNewsAdapter != null) {            
            if (mNewsInfos.size() > 0) {
                mNewsList.setVisibility(View.VISIBLE);
                mNoContentButton.setVisibility(View.GONE);
            } else {
                mNewsList.setVisibility(View.GONE);
                mNoContentButton.setVisibility(View.VISIBLE);
            }
            dismissProgress();
            mNewsList.onRefreshComplete();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_empty:
                // Tapping the empty view retries a fresh load, with the progress indicator shown
                // in place of the hidden empty view.
                showProgress();
                mNoContentButton.setVisibility(View.GONE);
                doLoadNews(REQUEST_NEW_NEWS_LIST);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void loadDataAfterSelected() {
        // Setting this flag stops LoadDBDataTask from starting a second refresh of its own after
        // it shows cached rows.
        mHasStartLoadedFromSelect = true;
        boolean shouldLoad;
        if (null != layoutView) {
            shouldLoad = shouldLoad();
            // An empty adapter forces a load even when shouldLoad() says no.
            if (null != mNewsAdapter && mNewsAdapter.getCount() == 0) {
                shouldLoad = true;
            }
            if (shouldLoad) {
                if (NetStateConect.hasNetWorkConection(mContext)) {
                    // With items shown, the load is started through the list's refresh header so
                    // the items stay in view. With none, the progress indicator covers a direct
                    // fresh load.
                    if ((null != mNewsAdapter && mNewsAdapter.getCount() > 0)) {
                        mNewsList.setRefreshing();
                    } else {
                        showProgress();
                        doLoadNews(REQUEST_NEW_NEWS_LIST);
                    }
                } else {
                    mNewsList.onRefreshComplete();
                    if (mNewsInfos != null && mNewsInfos.size() <= 0) {
                        mNoContentButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // setUserVisibleHint can arrive before onCreateView. The call is posted to mHandler
            // again and again until layoutView exists.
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
            loadDataAfterSelected();
        }
    }
    
    /**
     * Opens the helper on the main thread, reads this section's cached rows in the background, and
     * shows and closes everything in onPostExecute.
     */
    class LoadDBDataTask extends AsyncTask<String, Void, String> {
        NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
        List<NewsInfo> cachedInfos;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            newsInfoHelper.open();
        }
        
        @Override
        protected String doInBackground(String... parm) {
            // The cached list is handed to onPostExecute, which adds it on the main thread only
            // when nothing is listed yet and hands mNewsInfos to the adapter again.
            cachedInfos = newsInfoHelper.getNewsListInfoByChannelId(String.valueOf(mSection.getId()));
            return null;
        }
        
        @Override
        protected void onPostExecute(String msg) {
            // The cache is used only if nothing is listed yet, so a network result that arrived
            // first is not mixed with older cached rows.
            if (mNewsInfos.size() <= 0) {
                mNewsInfos.addAll(cachedInfos);
            }
            if (mNewsInfos.size() > 0) {
                if (mNewsAdapter != null) {
                    mNewsAdapter.setNewsList(mNewsInfos);
                    mNewsAdapter.notifyDataSetChanged();
                }
                dismissProgress();
                mNewsList.setVisibility(View.VISIBLE);
                mNoContentButton.setVisibility(View.GONE);
                // Only when loadDataAfterSelected has not started a load already, the cached list
                // refreshes itself if shouldLoad() allows it.
                if (!mHasStartLoadedFromSelect) {
                    if (shouldLoad()) {
                        mNewsList.setRefreshing();
                    }
                }
            } else {
                // With no cache the list is hidden, but the empty view is not shown here; the load
                // started after selection decides that.
                mNewsList.setVisibility(View.GONE);
            }
            newsInfoHelper.close();
        }
    }
    
    @Override
    public void onDestroyView() {
        // Setting the adapter to null is the signal that onSuccess and onFail check before
        // touching any views.
        mNewsAdapter = null;
        super.onDestroyView();
    }
    
    public PullToRefreshListView getListView() {
        return mNewsList;
    }
    
    /**
     * Swaps only the field; the adapter and refresh listener set up in onCreateView are not
     * applied to the new view.
     */
    public void setListView(PullToRefreshListView mNewsList) {
        this.mNewsList = mNewsList;
    }
      
}
