/*
 * Shows a section's topics in a pull-to-refresh list that is filled first from the local database
 * and then from the network. onCreateView starts LoadDBDataTask. When the fragment becomes
 * visible, loadDataAfterSelected starts a TopicTask or puts the list into its refreshing state. A
 * pull calls onRefresh, which sets the shared mode field before starting a new TopicTask.
 * TopicTask fetches the section's static URL for a first load or refresh, or its dynamic URL with
 * a page number for load-more, then replaces or extends mList and saves non-paged results to the
 * database. Tapping a row opens TopicListActivity for that topic.
 */
package com.lorsanex.cloudread.module.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.db.TopicInfoHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.adapter.TopicAdapter;
import com.lorsanex.cloudread.module.news.parser.TopicGroup;
import com.lorsanex.cloudread.module.news.parser.TopicInfo;
import com.lorsanex.cloudread.module.news.parser.TopicParser;
import com.lorsanex.cloudread.util.NetStateConect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TopicFragment extends BaseSectionFragment implements View.OnClickListener ,AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>{
    
    private final static String TAG = "TopicFragment";
    private final static int WHAT_DID_LOAD     = 0;
    private final static int WHAT_DID_REFRESH  = 1;
    private final static int WHAT_DID_MORE     = 2;
    private View layoutView;

    private PullToRefreshListView mListView;
    private Context mContext;
    private ArrayList<TopicInfo> mList;
    private TopicAdapter mTopicAdapter;
    private TopicTask mTopicTask;
    /**
     * TopicTask reads this in both doInBackground and onPostExecute, so it must be set before a
     * task starts. It keeps its last value between tasks.
     */
    private int mode = WHAT_DID_LOAD;// 0首次加载或静态接口加载数据 1，刷新静态头数据 ，2，分页加载数据(动态加载)
    /**
     * Page sent to the dynamic URL. Each successful non-paged load resets it to 2 and each
     * successful load-more adds one, so pulls after a refresh ask for 2, 3, 4. A failed or empty
     * load-more leaves it unchanged, so the same page is asked for again.
     */
    private int page = 2;//第二页开始
    
    /**
     * Packs the section into the fragment's arguments, where onCreate reads it back under the same
     * key.
     */
    public static TopicFragment init(Section section) {
        TopicFragment truitonFrag = new TopicFragment();
        // Supply val input as an argument.
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        truitonFrag.setArguments(args);
        return truitonFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to have been built through init, which stores the section under
        // this key.
        mSection = (Section) getArguments().getSerializable("section");
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_topic, null);
        mListView = (PullToRefreshListView) layoutView.findViewById(R.id.listview_topic);
        layoutView.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(mScroller);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // On a first creation mList is still null; the adapter later gets the real list through
        // setTopicList.
        mTopicAdapter = new TopicAdapter(mContext, mList);
        mListView.setAdapter(mTopicAdapter);

        // 先去查询数据库数据
        LoadDBDataTask loadDBTask = new LoadDBDataTask();
        // Below Honeycomb plain execute is used; newer versions run the read on the application's
        // shared executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            loadDBTask.execute();
        } else {
            loadDBTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);
        }
        return layoutView;
    }
    
    @Override
    public void onDestroyView() {
        // A null adapter marks the view as gone, and the async callbacks check it before updating
        // the list.
        mTopicAdapter = null;
        super.onDestroyView();
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        if (mTopicAdapter != null) {
            ArrayList<TopicInfo> list = mTopicAdapter.getTopicList();
            for (int i = 1; i < list.size(); i++) {
                String id = list.get(position - 1).getId();
            }
            if (null != list && list.size() > 0) {
                // The click position is taken as one past the topic's index, so position 1 opens
                // the first topic.
                String topicId = list.get(position - 1).getId();
                String topicname = list.get(position - 1).getTitle();
                Intent intent = new Intent();
                intent.setClass(mContext, TopicListActivity.class);
                intent.putExtra("topicid", topicId);
                intent.putExtra("topicname", topicname);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    }
    
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only the two pull directions change mode; any other current mode keeps the previous
        // value.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {// 刷新
            // 请求接口更新数据
            mode = WHAT_DID_REFRESH;
        } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {// 加载更多
            // 请求接口加载数据
            mode = WHAT_DID_MORE;
        }

        // A running task is cancelled so its result is not applied over the new one, since a
        // cancelled AsyncTask gets no onPostExecute.
        if (null != mTopicTask && mTopicTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTopicTask.cancel(true);
        }
        mTopicTask = new TopicTask();
        mTopicTask.execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadDataAfterSelected();
        }
    }
    
    @Override
    public void loadDataAfterSelected() {
        // The flag is set before the view check, so it records the request even when the load is
        // deferred.
        mHasStartLoadedFromSelect = true;
        if (layoutView != null) {
            boolean shouldLoad = shouldLoad();
            // An empty adapter forces a load whatever shouldLoad() returns.
            if (mTopicAdapter != null && mTopicAdapter.getCount() == 0) {
                shouldLoad = true;
            }
            if (shouldLoad) {
                if (NetStateConect.hasNetWorkConection(mContext)) {
                    if (mTopicAdapter != null && mTopicAdapter.getCount() > 0) {
                        // With rows already shown, the list is put into its refreshing state
                        // instead of a task being started directly.
                        mListView.setRefreshing();
                    } else {
                        // Nothing is shown yet, so page is set to 1 and a task runs with the
                        // current mode, which is WHAT_DID_LOAD unless a pull changed it. That
                        // fetches the static URL, and a successful load sets page to 2.
                        page = 1;
                        mTopicTask = new TopicTask();
                        mTopicTask.execute();
                    }
                } else {
                    // Without a network only the refresh indicator is cleared; rows already shown
                    // stay.
                    mListView.onRefreshComplete();
                }
            }
        } else {
            // Before onCreateView has run there is no list, so the call is re-posted until
            // layoutView exists.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadDataAfterSelected();
                }
            });
        }
    }
    
    /**
     * Allows the pull-up load-more only when the rows overflow the screen. For example, with 5
     * rows and room for 8, visibleItemCount equals totalItemCount, so only pull-from-start stays
     * enabled. The mode is set only when it differs, since onScroll fires on every scroll step.
     */
    private AbsListView.OnScrollListener mScroller = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

            if (totalItemCount > visibleItemCount) {
                if (mListView.getMode() != PullToRefreshBase.Mode.BOTH) {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            } else {
                if (mListView.getMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        }
    };
    
    class TopicTask extends AsyncTask<Void, Void, TopicGroup> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress view appears only while the list is empty.
            if (mTopicAdapter != null && mTopicAdapter.getCount() == 0) {
                showProgress();
            }
        }

        @Override
        protected TopicGroup doInBackground(Void... params) {
            QuareManager qm = AppApplication.getInstance().getQuareManager();
            TopicGroup result = null;
            try {
                // A first load or a refresh fetches the section's static URL.
                if (mode != WHAT_DID_MORE) {
                    String url = mSection.getStaticUrl();
                    List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
                    // The t value is 1000 plus a rounded random number from 0 to 20, giving 1000
                    // to 1020. For example, a random value of 0.37 gives 7.4, which rounds to 7,
                    // so t=1007.
                    nameValueParams.add(new BasicNameValuePair("t",  (Math.round(Math.random()*20)+1000)+ ""));
                    result = (TopicGroup) qm.doHttpRequest(url, nameValueParams, new TopicParser(), 2);
                } else {
                    String url = mSection.getDynamicUrl();
                    List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
                    // Load-more asks the dynamic URL for the stored page number.
                    nameValueParams.add(new BasicNameValuePair("page",  page + ""));
                    result = (TopicGroup) qm.doHttpRequest(url, nameValueParams, new TopicParser(), 2);
                }
            } catch (Exception e) {
                // Any failure becomes a null result, which onPostExecute treats as nothing to
                // show.
                result = null;
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(TopicGroup result) {
            super.onPostExecute(result);
            // With the view destroyed the result is dropped and the refresh indicator is left
            // alone.
            if (mTopicAdapter != null) {
                dismissProgress();
                if (result != null) {
                    ArrayList<TopicInfo> list = result.getTopicList();
                    // Only a non-empty result changes the list or the last-load time.
                    if (list != null && list.size() > 0) {
                        saveLastLoadMills();
                        if (mList == null) {
                            mList = new ArrayList<TopicInfo>();
                        }
                        // A first load or refresh replaces the rows and sets page to 2 for the
                        // next load-more; a load-more appends and moves page on by one.
                        if (mode != WHAT_DID_MORE) {
                            mList.clear();
                            page = 2;// 为下次动态加载做准备
                        } else {
                            page++;
                        }
                        mList.addAll(list);
                        mTopicAdapter.setTopicList(mList);
                        mTopicAdapter.notifyDataSetChanged();
                        
                        for (int i = 0; i < mList.size(); i++) {
                        }
                        
                        if (mode != WHAT_DID_MORE) {
                            // Only non-paged results are saved to the database. The write is
                            // posted to this thread's queue and runs after the callback returns.
                            new Handler().post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    TopicInfoHelper helper  = new TopicInfoHelper(mContext);
                                    helper.open();
                                    helper.insertTopics(list);
                                    helper.close();
                                }
                            });
                        }

                    } else {
                        // An empty load-more result means no further pages; an empty refresh
                        // changes nothing.
                        if (mode == WHAT_DID_MORE) {
                            showToast("没有更多数据");
                        }
                    }
                }
                // Runs for null, empty and filled results alike, ending the pull indicator.
                mListView.onRefreshComplete();
            }
        }
    }
    
    /**
     * 从数据库取数据
     *
     */
    class LoadDBDataTask extends AsyncTask<String, Void, String> {

        /**
         * The helper is opened in onPreExecute and closed in onPostExecute, so it spans the
         * background read.
         */
        TopicInfoHelper helper = new TopicInfoHelper(mContext);
        ArrayList<TopicInfo> dbList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            helper.open();
        }

        @Override
        protected String doInBackground(String... parm) {
            // The cached rows are kept aside here. They fill mList on the UI thread only when no
            // network load has already filled it.
            dbList = helper.getTopicInfoList();
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            helper.close();
            if (mList == null) {
                mList = dbList;
            }
            // The adapter is given mList either way, whether it holds the cached rows or rows a
            // network load put there first.
            if (mTopicAdapter != null) {
                mTopicAdapter.setTopicList(mList);
                mTopicAdapter.notifyDataSetChanged();
            }
        }
    }
    
    public PullToRefreshListView getListView() {
        return mListView;
    }

    public void setListView(PullToRefreshListView mListView) {
        this.mListView = mListView;
    }
    
    @Override
    public void onClick(View v) {
    }

}
