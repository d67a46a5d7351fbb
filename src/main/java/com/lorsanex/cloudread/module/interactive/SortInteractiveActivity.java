/*
 * Shows one category of interactive items (debates, votes, surveys, topics or FAQs) in an
 * expandable list, chosen by the integer "sort" extra, and pages it from the server ten items at a
 * time. onCreate wires the views and the adapter for that category and starts the first load.
 * loadData then runs the matching AsyncTask, which fetches on a background thread and merges the
 * page into the backing list on the UI thread. mIdIndex is the paging cursor: "0" asks for the
 * first page (initial load or pull-to-refresh), and otherwise it holds the id of the last loaded
 * item, which loadMore sets before each next-page request. The tasks update mCount and mMoreFrom,
 * and onScroll reads them so that it requests at most one page per list length.
 */
package com.lorsanex.cloudread.module.interactive;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SortInteractiveActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Expandable list that receives whichever adapter onCreate picks; its footer is mFooterView.
     */
    private ExpandableListView mElvInter;

    /**
     * Retry view shown when nothing could be loaded; tapping it hides it and reloads through
     * onClick.
     */
    private RelativeLayout mNoContentButton;
    
    /**
     * Only one of the five adapters is created, the one matching mSort; the others stay null.
     */
    private SortDebateAdapter mDebateAdapter;
    
    private SortVoteAdapter mVoteAdapter;
    
    private SortSurveyAdapter mSurveyAdapter;
    
    private SortFaqAdapter mFaqAdapter;
    
    private SortTopicAdapter mTopicAdapter;
    
    /**
     * Backing list for debates; the debate task appends pages to it and clears it when a
     * first-page result arrives.
     */
    private ArrayList<Debate> mDebateList = new ArrayList<Debate>();
    
    private ArrayList<Vote> mVoteList = new ArrayList<Vote>();
    
    /**
     * Shared by the survey, topic and FAQ adapters and their tasks; a given mSort uses only one of
     * them.
     */
    private ArrayList<Survey> mSurveyList = new ArrayList<Survey>();

    private SwipeRefreshLayout mSwipe;

    /**
     * Footer inflated from listview_footer_more; it holds moreLoading and moreError, which
     * toggleFooter and the tasks switch.
     */
    private View mFooterView;

    private View moreLoading;

    /**
     * Shown after a failed next-page request; clicking it calls loadMore to retry.
     */
    private View moreError;

    private boolean mHasMore;

    /**
     * List length at which onScroll last requested a page; reset to 0 when a first-page result
     * replaces the list, so paging can trigger again.
     */
    private int mMoreFrom;

    private Toolbar mToolbar;

    /**
     * Paging cursor that each task copies when it is constructed: "0" for the first page,
     * otherwise the id of the last item held.
     */
    public String mIdIndex = "0";

    /**
     * Page size sent as "size", and also the minimum list length before scrolling can request
     * more.
     */
    public static final int MAX_COUNT = 10;

    /**
     * Category code from the intent; 270, 300, 310, 340 and 350 each select one adapter, title and
     * task, and any other value loads nothing.
     */
    public int mSort;

    /**
     * Number of items in the current list, set from the list size after each non-empty page; 0
     * until the first one arrives.
     */
    private int mCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_interactive_act);

        // Defaults to 0, which matches no category, so the list gets no adapter and nothing is
        // fetched.
        mSort = getIntent().getIntExtra("sort", 0);
        mToolbar = (Toolbar)this.findViewById(R.id.toolbar_inter);
        this.setSupportActionBar(mToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNoContentButton = (RelativeLayout)this.findViewById(R.id.layout_load_failed);
        mSwipe = (SwipeRefreshLayout)this.findViewById(R.id.layout_swipe);

        // Inflated with no parent because the list takes it over once it is added as a footer.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
        moreLoading = mFooterView.findViewById(R.id.more_loading);
        moreError = mFooterView.findViewById(R.id.more_error);
        moreError.setOnClickListener(this);
        
        mElvInter = (ExpandableListView)this.findViewById(R.id.elv_interactive);
        // The footer is added before setAdapter, because older platform versions reject
        // addFooterView after an adapter is set.
        mElvInter.addFooterView(mFooterView);
        if(270 == mSort){
            this.getSupportActionBar().setTitle(R.string.text_debate_tag);
            mDebateAdapter = new SortDebateAdapter(this, mDebateList);
            mElvInter.setAdapter(mDebateAdapter);
        }else if(300 == mSort){
            this.getSupportActionBar().setTitle(R.string.text_vote_tag);
            mVoteAdapter = new SortVoteAdapter(this, mVoteList);
            mElvInter.setAdapter(mVoteAdapter);
        }else if(310 == mSort){
            this.getSupportActionBar().setTitle(R.string.text_survey_tag);
            mSurveyAdapter = new SortSurveyAdapter(this, mSurveyList);
            mElvInter.setAdapter(mSurveyAdapter);
        }else if(340 == mSort){
            this.getSupportActionBar().setTitle(R.string.text_topic_tag);
            // The topic and FAQ adapters reuse mSurveyList, since their tasks parse into the same
            // Surveys type.
            mTopicAdapter = new SortTopicAdapter(this, mSurveyList);
            mElvInter.setAdapter(mTopicAdapter);
        }else if(350 == mSort){
            this.getSupportActionBar().setTitle(R.string.text_faq_tag);
            mFaqAdapter = new SortFaqAdapter(this, mSurveyList);
            mElvInter.setAdapter(mFaqAdapter);
        }
        mNoContentButton.setOnClickListener(this);
        mSwipe.setOnRefreshListener(this);
        mSwipe.setColorSchemeResources(R.color.color_theme, android.R.color.holo_green_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);
        mElvInter.setOnScrollListener(this);
        
        // First load; mIdIndex is still "0", so this asks for the first page.
        startLoadData();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            break;

        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Checks connectivity before the first load; when offline with nothing loaded, it shows the
     * retry view instead of starting a task.
     */
    private void startLoadData(){
        if (!NetStateConect.hasNetWorkConection(this)) {
            if (mCount < 1) {
                mNoContentButton.setVisibility(View.VISIBLE);
            }
        } else {
            loadData();
        }
    }
    
    /**
     * Starts the task for mSort; the task copies mIdIndex into its own field at construction, so a
     * later change to the cursor does not alter a request already under way.
     */
    private void loadData(){
        if(270 == mSort){
            new LoadDebateTask().execute();
        }else if(300 == mSort){
            new LoadVoteTask().execute();
        }else if(310 == mSort){
            new LoadSurveyTask().execute();
        }else if(340 == mSort){
            new LoadTopicTask().execute();
        }else if(350 == mSort){
            new LoadFaqTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_load_failed:
            mNoContentButton.setVisibility(View.GONE);
            loadData();
            break;
        // The footer error view retries the page through loadMore, which recomputes the cursor
        // from the last item.
        case R.id.more_error:
            loadMore();
            break;
        }
    }

    @Override
    public void onRefresh() {
        mIdIndex = "0";
        loadData();
    }
    
    /**
     * Sets the cursor to the id of the last loaded item, shows the footer spinner, then loads;
     * with nothing loaded yet it reloads with the cursor unchanged and no spinner. For example,
     * with 20 debates mIdIndex becomes mDebateList.get(19).getId().
     */
    public void loadMore(){
        if (mCount > 0) {
            if(270 == mSort){
                mIdIndex = mDebateList.get(mCount-1).getId();
            }else if(300 == mSort){
                mIdIndex = mVoteList.get(mCount-1).getId();
            }else if(310 == mSort){
                mIdIndex = mSurveyList.get(mCount-1).getId();
            }else if(340 == mSort){
                // Topics and FAQs read the cursor from mSurveyList, which their tasks fill.
                mIdIndex = mSurveyList.get(mCount-1).getId();
            }else if(350 == mSort){
                mIdIndex = mSurveyList.get(mCount-1).getId();
            }
            toggleFooter(true);
        }
        loadData();
    }

    /**
     * true shows the spinner and hides the error view; false hides both, which each task does
     * first when its result arrives, before it may show the error view.
     */
    private void toggleFooter(boolean show) {
        if (show) {
            moreLoading.setVisibility(View.VISIBLE);
            moreError.setVisibility(View.GONE);
        } else {
            moreLoading.setVisibility(View.GONE);
            moreError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the list's flat rows (groups, expanded children and the footer),
        // so a last visible position of totalItemCount - 1 means the footer is on screen. Example:
        // with 10 items loaded and mMoreFrom at 0 this fires once and sets mMoreFrom to 10. If the
        // next page adds 10, mCount becomes 20, which differs, so the next time the footer shows
        // it fires again. An empty or failed page leaves mCount at 10 and triggers nothing more.
        if (mCount >= MAX_COUNT && mCount != mMoreFrom && view.getLastVisiblePosition() == totalItemCount - 1) {
            // Once per list length: not again while a page is loading or after an empty page.
            mMoreFrom = mCount;
            loadMore();

        }
    }
    
    
    
    /**
     * Fetches one page of debates and merges it into mDebateList; the other four tasks follow the
     * same steps with their own endpoint, parser and list.
     */
    class LoadDebateTask extends AsyncTask<String, Void, Debates> {

        /**
         * Captured when loadData creates the task, so it is the cursor at request time and decides
         * whether the result replaces or extends the list.
         */
        private final String mId = mIdIndex;

        @Override
        protected void onPreExecute() {
            // Full-screen progress appears only for the very first load; a pull-to-refresh already
            // shows the swipe spinner, and later pages use the footer spinner.
            if (mCount == 0 && !mSwipe.isRefreshing())
                showProgress();
        }

        @Override
        protected Debates doInBackground(String... params) {
            QuareManager qm = AppApplication.getInstance().getQuareManager();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Sends the cursor, "isAfter" fixed at "1" and the page size; the parser turns the
            // response into a Debates object.
            nameValuePairs.add(new BasicNameValuePair("id", mId));
            nameValuePairs.add(new BasicNameValuePair("isAfter", "1"));
            nameValuePairs.add(new BasicNameValuePair("size", String.valueOf(MAX_COUNT)));
            Debates debates = null;
            try {
                debates = (Debates)qm.doHttpRequest("http://api.example/cloudapi/mbfront/poll/debateList.htm",
                        nameValuePairs, new DebatesParser(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return debates;
        }

        @Override
        protected void onPostExecute(Debates debates) {
            // All three indicators are cleared first, whichever one this load showed.
            dismissProgress();
            mSwipe.setRefreshing(false);
            toggleFooter(false);

            if (debates != null && debates.getDebateList() != null) {
                if (debates.getDebateList().size() > 0) {
                    // A "0" cursor means an initial load or a refresh, so the fresh page replaces
                    // the old list and resets mMoreFrom for onScroll.
                    if ("0".equals(mId)) {
                        mDebateList.clear();
                        mMoreFrom = 0;
                    }
                    mDebateList.addAll(debates.getDebateList());
                    // mCount follows the list size and becomes the index base for the next cursor
                    // in loadMore.
                    mCount = mDebateList.size();
                    if (mCount > 0) {
                        mDebateAdapter.setList(mDebateList);
                        mDebateAdapter.notifyDataSetChanged();
                        mNoContentButton.setVisibility(View.GONE);
                    } else {
                        mNoContentButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty page keeps the list and mCount as they are, which also stops
                    // onScroll from triggering again at this length.
                    ToastUtil.showToast(R.string.no_more, Toast.LENGTH_LONG);
                }
            } else {
                ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
                // With nothing loaded, the retry view covers the list. With items loaded and a
                // next-page request failing, the footer shows the error view for a tapped retry. A
                // failed refresh with items loaded shows only the toast.
                if (mCount < 1) {
                    mNoContentButton.setVisibility(View.VISIBLE);
                } else if (!"0".equals(mId)) {
                    moreError.setVisibility(View.VISIBLE);
                }
            }

        }
    }
    
    
    /**
     * Same flow as LoadDebateTask, for the vote list and the vote endpoint.
     */
    class LoadVoteTask extends AsyncTask<String, Void, Votes> {

        private final String mId = mIdIndex;

        @Override
        protected void onPreExecute() {
            if (mCount == 0 && !mSwipe.isRefreshing())
                showProgress();
        }

        @Override
        protected Votes doInBackground(String... params) {
            QuareManager qm = AppApplication.getInstance().getQuareManager();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", mId));
            nameValuePairs.add(new BasicNameValuePair("isAfter", "1"));
            nameValuePairs.add(new BasicNameValuePair("size", String.valueOf(MAX_COUNT)));
            Votes votes = null;
            try {
                votes = (Votes)qm.doHttpRequest("http://api.example/cloudapi/mbfront/poll/pollList.htm",
                        nameValuePairs, new VotesParser(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return votes;
        }

        @Override
        protected void onPostExecute(Votes votes) {
            dismissProgress();
            mSwipe.setRefreshing(false);
            toggleFooter(false);

            if (votes != null && votes.getVoteList() != null) {
                if (votes.getVoteList().size() > 0) {
                    // A first-page vote result replaces mVoteList and reopens paging by resetting
                    // mMoreFrom.
                    if ("0".equals(mId)) {
                        mVoteList.clear();
                        mMoreFrom = 0;
                    }
                  mVoteList.addAll(votes.getVoteList());
                    mCount = mVoteList.size();
                    if (mCount > 0) {
                        mVoteAdapter.setList(mVoteList);
                        mVoteAdapter.notifyDataSetChanged();
                        mNoContentButton.setVisibility(View.GONE);
                    } else {
                        mNoContentButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(R.string.no_more, Toast.LENGTH_LONG);
                }
            } else {
                ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
                // Same three-way error handling as the debate task: retry view, footer error, or
                // toast only.
                if (mCount < 1) {
                    mNoContentButton.setVisibility(View.VISIBLE);
                } else if (!"0".equals(mId)) {
                    moreError.setVisibility(View.VISIBLE);
                }
            }

        }
    }
    
    /**
     * Same flow for surveys, writing into mSurveyList and refreshing mSurveyAdapter.
     */
    class LoadSurveyTask extends AsyncTask<String, Void, Surveys> {

        private final String mId = mIdIndex;

        @Override
        protected void onPreExecute() {
            if (mCount == 0 && !mSwipe.isRefreshing())
                showProgress();
        }

        @Override
        protected Surveys doInBackground(String... params) {
            QuareManager qm = AppApplication.getInstance().getQuareManager();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", mId));
            nameValuePairs.add(new BasicNameValuePair("isAfter", "1"));
            nameValuePairs.add(new BasicNameValuePair("size", String.valueOf(MAX_COUNT)));
            Surveys surveys = null;
            try {
                surveys = (Surveys)qm.doHttpRequest("http://api.example/cloudapi/mbfront/poll/surveyList.htm",
                        nameValuePairs, new SurveysParser(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return surveys;
        }

        @Override
        protected void onPostExecute(Surveys surveys) {
            dismissProgress();
            mSwipe.setRefreshing(false);
            toggleFooter(false);

            if (surveys != null && surveys.getSurveyList() != null) {
                if (surveys.getSurveyList().size() > 0) {
                    // On a refresh the survey list is emptied only once a non-empty page has
                    // arrived, so a failed refresh keeps the old rows on screen.
                    if ("0".equals(mId)) {
                        mSurveyList.clear();
                        mMoreFrom = 0;
                    }
                    mSurveyList.addAll(surveys.getSurveyList());
                    mCount = mSurveyList.size();
                    if (mCount > 0) {
                        mSurveyAdapter.setList(mSurveyList);
                        mSurveyAdapter.notifyDataSetChanged();
                        mNoContentButton.setVisibility(View.GONE);
                    } else {
                        mNoContentButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(R.string.no_more, Toast.LENGTH_LONG);
                }
            } else {
                ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
                if (mCount < 1) {
                    mNoContentButton.setVisibility(View.VISIBLE);
                } else if (!"0".equals(mId)) {
                    moreError.setVisibility(View.VISIBLE);
                }
            }

        }
    }
    
    /**
     * Same flow for FAQs; it parses into Surveys and fills mSurveyList, which mFaqAdapter
     * displays.
     */
    class LoadFaqTask extends AsyncTask<String, Void, Surveys> {

        private final String mId = mIdIndex;

        @Override
        protected void onPreExecute() {
            if (mCount == 0 && !mSwipe.isRefreshing())
                showProgress();
        }

        @Override
        protected Surveys doInBackground(String... params) {
            QuareManager qm = AppApplication.getInstance().getQuareManager();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", mId));
            nameValuePairs.add(new BasicNameValuePair("isAfter", "1"));
            nameValuePairs.add(new BasicNameValuePair("size", String.valueOf(MAX_COUNT)));
            Surveys surveys = null;
            try {
                surveys = (Surveys)qm.doHttpRequest("http://api.example/cloudapi/mbfront/poll/FAQList.htm",
                        nameValuePairs, new SurveysParser(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return surveys;
        }

        @Override
        protected void onPostExecute(Surveys surveys) {
            dismissProgress();
            mSwipe.setRefreshing(false);
            toggleFooter(false);

            if (surveys != null && surveys.getSurveyList() != null) {
              if (surveys.getSurveyList().size() > 0) {
                    if ("0".equals(mId)) {
                        // Clearing mSurveyList empties the list that mFaqAdapter holds in this
                        // mode, and the new page is added right after.
                        mSurveyList.clear();
                        mMoreFrom = 0;
                    }
                  mSurveyList.addAll(surveys.getSurveyList());
                    mCount = mSurveyList.size();
                    if (mCount > 0) {
                        mFaqAdapter.setList(mSurveyList);
                        mFaqAdapter.notifyDataSetChanged();
                        mNoContentButton.setVisibility(View.GONE);
                    } else {
                        mNoContentButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(R.string.no_more, Toast.LENGTH_LONG);
                }
            } else {
                ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
                if (mCount < 1) {
                    mNoContentButton.setVisibility(View.VISIBLE);
                } else if (!"0".equals(mId)) {
                    moreError.setVisibility(View.VISIBLE);
                }
            }

        }
    }
    
    /**
     * Same flow for topics, also through Surveys and mSurveyList, which mTopicAdapter displays.
     */
    class LoadTopicTask extends AsyncTask<String, Void, Surveys> {

        private final String mId = mIdIndex;

        @Override
        protected void onPreExecute() {
            if (mCount == 0 && !mSwipe.isRefreshing())
                showProgress();
        }

        @Override
        protected Surveys doInBackground(String... params) {
            QuareManager qm = AppApplication.getInstance().getQuareManager();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", mId));
            nameValuePairs.add(new BasicNameValuePair("isAfter", "1"));
            nameValuePairs.add(new BasicNameValuePair("size", String.valueOf(MAX_COUNT)));
            Surveys surveys = null;
            try {
                surveys = (Surveys)qm.doHttpRequest("http://api.example/cloudapi/mbfront/poll/topicList.htm",
                        nameValuePairs, new SurveysParser(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return surveys;
        }

        @Override
        protected void onPostExecute(Surveys surveys) {
            dismissProgress();
            mSwipe.setRefreshing(false);
            toggleFooter(false);

            if (surveys != null && surveys.getSurveyList() != null) {
              if (surveys.getSurveyList().size() > 0) {
                    // The "0" cursor check runs against this task's own copy, so a refresh started
                    // after a page request still gets its own replace-or-append decision.
                    if ("0".equals(mId)) {
                        mSurveyList.clear();
                        mMoreFrom = 0;
                    }
                  mSurveyList.addAll(surveys.getSurveyList());
                    mCount = mSurveyList.size();
                    if (mCount > 0) {
                        mTopicAdapter.setList(mSurveyList);
                        mTopicAdapter.notifyDataSetChanged();
                        mNoContentButton.setVisibility(View.GONE);
                    } else {
                        mNoContentButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(R.string.no_more, Toast.LENGTH_LONG);
                }
            } else {
                ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
                if (mCount < 1) {
                    mNoContentButton.setVisibility(View.VISIBLE);
                } else if (!"0".equals(mId)) {
                    moreError.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
