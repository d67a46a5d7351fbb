/*
 * Fragment showing tabbed follow lists in a ViewPager, plus a search box that, on submit, swaps
 * the pager for a paged result list. Each query runs on a SearchFollowTask. keywords, searchPageNo
 * and shouldLoadMoreSearch are shared between startSearch, loadMoreSearch and the task's
 * onPostExecute, which replaces or appends rows and enables pull-up loading only after a full
 * page. Focusing the empty box slides the search icon away. doBackAction slides it back, returns
 * to the tabs, and reports whether it left search mode.
 */
package com.lorsanex.cloudread.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.module.follow.EEditText;
import com.lorsanex.cloudread.module.follow.FollowAdapter;
import com.lorsanex.cloudread.module.follow.FollowListFragment;
import com.lorsanex.cloudread.module.follow.FollowPage;
import com.lorsanex.cloudread.module.follow.FollowPageParser;
import com.lorsanex.cloudread.module.follow.adapter.MoreFollowPagerAdapter;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.view.BaseSlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MoreFollowFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Also queried in searchKeyword for the current tab's follow type, so a search is scoped to
     * the selected tab.
     */
    private MoreFollowPagerAdapter adapter;
    private ViewPager viewPager;
    private BaseSlidingTabLayout mSlidingTabLayout;
    /**
     * Two alternative containers, the tabs with pager and the search results; switch2Search and
     * switch2Normal each show one and hide the other.
     */
    private View layout_fragments, layout_search;
    View searchView;
    private EEditText searchBox;
    private Button searchButton, delButton;

    private FollowAdapter searchAdapter;
    private PullToRefreshListView listView;
    /**
     * The active query is kept so loadMoreSearch can fetch further pages with it; switch2Normal
     * resets it to empty.
     */
    private String keywords = "";
    private SearchFollowTask searchTask;
    /**
     * Number of result pages already loaded. The requested page is always this plus one, so 0 asks
     * for page 1. It is incremented only when a response with a list arrives.
     */
    private int searchPageNo = 0;
    private int searchPageSize = 20;
    /**
     * True when the last page came back full (its size equals searchPageSize), meaning more rows
     * may exist; it drives the pull-up mode.
     */
    private boolean shouldLoadMoreSearch = false;
    /**
     * leftPadding is the box's original left padding, which searchAnimateIn restores; initLeft is
     * 4dp in pixels, the padding used while the icon is hidden.
     */
    int leftPadding,initLeft;

    public MoreFollowFragment() {}

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_follow, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.follow_pager);
        adapter = new MoreFollowPagerAdapter(getActivity(), getFragmentManager());
        viewPager.setAdapter(adapter);
        layout_fragments = view.findViewById(R.id.layout_fragments);
        layout_search = view.findViewById(R.id.layout_search);
        mSlidingTabLayout =  (BaseSlidingTabLayout)view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.custom_more_follow_tab, 0);
        mSlidingTabLayout
                .setSelectedIndicatorColors(getResources().getColor(R.color.debate_indicator));
        mSlidingTabLayout.setSelectedTextColor(getResources().getColor(R.color.debate_indicator));
        mSlidingTabLayout.setDefaultTextColor(Color.parseColor("#bbbbbb"));
        mSlidingTabLayout.setViewPager(viewPager);
        searchView=view.findViewById(R.id.search_icon);
        listView = (PullToRefreshListView) view.findViewById(R.id.searched_followlist);
        searchAdapter = new FollowAdapter(getActivity(), false);
        listView.setAdapter(searchAdapter);
        // Pulling up from the end of the list loads the next page of results.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreSearch();
            }
        });
        searchBox = (EEditText) view.findViewById(R.id.search_follow_input);
        searchButton = (Button) view.findViewById(R.id.searchButton);
        delButton = (Button) view.findViewById(R.id.del_search_text);
        delButton.setVisibility(View.INVISIBLE);
        delButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only an empty box slides the icon away; with text in it, the layout stays as it
                // is.
                if (hasFocus && searchBox.getText().toString().trim().length() == 0) {
                    searchAnimateOut();
                }
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button appears only while the trimmed text is non-empty, so
                // whitespace alone counts as empty.
                if (searchBox.getText().toString().trim().length() > 0) {
                    delButton.setVisibility(View.VISIBLE);
                } else {
                    delButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning false for other actions or blank text lets the default IME handling
                // proceed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchBox.getText().toString().trim().length() > 0) {
                        startSearch(searchBox.getText().toString().trim());
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // Captured right after inflation, before any animation changes the padding.
        leftPadding=searchBox.getPaddingLeft();
        initLeft=DisplayUtil.dip2px(4.0F, getActivity());
        return view;
    }
    /**
     * Current slide animation, kept so a new one can cancel a running one instead of both driving
     * the same properties.
     */
    AnimatorSet searchAnimatorSet=null;
    private void searchAnimateIn(){
        if(searchAnimatorSet!=null&&searchAnimatorSet.isRunning()){
            searchAnimatorSet.cancel();
        }
        searchAnimatorSet=new AnimatorSet();
        // Animating from the current translation and padding lets a reversal mid-animation
        // continue from where it stopped.
        Animator searchViewAnimator = ObjectAnimator.ofFloat(searchView, "translationX",
                searchView.getTranslationX(), 0);
        Animator searchBoxAnimator= ObjectAnimator.ofInt(searchBox, "paddingLeft",
                searchBox.getPaddingLeft(), leftPadding);
        List<Animator> list=new ArrayList<Animator>();
        list.add(searchViewAnimator);list.add(searchBoxAnimator);
        searchAnimatorSet.playTogether(list);
        searchAnimatorSet.setDuration(300);
        searchAnimatorSet.start();
    }

    private void searchAnimateOut() {
        if(searchAnimatorSet!=null&&searchAnimatorSet.isRunning()){
            searchAnimatorSet.cancel();
        }
        searchAnimatorSet=new AnimatorSet();
        // The target puts the icon fully left of its parent's edge. For example, left 10px and
        // width 40px give -50px, so its right edge ends at x 0.
        Animator searchViewAnimator = ObjectAnimator.ofFloat(searchView, "translationX",
                searchView.getTranslationX(), -searchView.getLeft()
                -searchView.getWidth());
        Animator searchBoxAnimator= ObjectAnimator.ofInt(searchBox, "paddingLeft",
                searchBox.getPaddingLeft(), initLeft);
        List<Animator> list=new ArrayList<Animator>();
        list.add(searchViewAnimator);list.add(searchBoxAnimator);
        searchAnimatorSet.playTogether(list);
        searchAnimatorSet.setDuration(300);
        searchAnimatorSet.start();
    }
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchButton:
                if (searchBox.getText().toString().trim().length() > 0) {
                    startSearch(searchBox.getText().toString().trim());
                }
                break;
            case R.id.del_search_text:
                searchBox.setText("");
                delButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Resetting the page count makes onPostExecute replace the list rather than append to it; the
     * search view is shown before the request starts.
     */
    private void startSearch(String kw) {
        hideInput();
        searchPageNo = 0;
        switch2Search();
        keywords = kw;
        searchKeyword(keywords,searchPageNo + 1);
    }

    // 切换到搜索界面
    private void switch2Search() {
        layout_fragments.setVisibility(View.GONE);
        layout_search.setVisibility(View.VISIBLE);
    }

    //切换到refragment和viewPager界面
    private void switch2Normal() {
        layout_fragments.setVisibility(View.VISIBLE);
        layout_search.setVisibility(View.GONE);
        keywords = "";
        // Clearing the text also fires the TextWatcher, which hides the delete button.
        searchBox.setText("");
        searchBox.clearFocus();
        // Empties the list in place, so the next search starts with an empty adapter, and
        // onPreExecute shows the progress view again.
        searchAdapter.getList().clear();
        searchAdapter.notifyDataSetInvalidated();
    }


    private void searchKeyword(String kw, int pageNo) {
        // Only one search runs at a time. A running older task is cancelled, and a cancelled
        // AsyncTask skips onPostExecute, so its page cannot land after the new one.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }
        searchTask = new SearchFollowTask();
        // Reads the follow type by casting the pager's current page to FollowListFragment, so the
        // pager's items must be of that type.
        int typeCode=((FollowListFragment)adapter.getItem(viewPager.getCurrentItem())).followType;
        // The argument order must match the params indices read in doInBackground: keyword, page,
        // size, type code.
        searchTask.execute(kw, String.valueOf(pageNo),String.valueOf(searchPageSize),String.valueOf(typeCode));
    }

    private void loadMoreSearch() {
        // For example, after one full page searchPageNo is 1, so this requests page 2 with the
        // same keyword.
        searchKeyword(keywords, searchPageNo + 1);
    }

    /**
     * 隐藏键盘
     */
    private void hideInput() {
        // Hiding the keyboard is best-effort: any exception, for example when no view holds focus,
        // is swallowed.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    getActivity().INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive(searchBox)) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        } catch (Exception ex) {

        }
    }

    class SearchFollowTask extends AsyncTask<String, Void, FollowPage> {
        /**
         * Set only when the request throws, so onPostExecute can tell a failure from an empty
         * result and toast only for failures.
         */
        private boolean requestFailed = false;

        @Override
        protected void onPreExecute() {
            // Only the first page (empty adapter) shows the spinner and hides the list; load-more
            // keeps the existing rows visible.
            if (searchAdapter != null && searchAdapter.getCount() == 0) {
                showProgress();
                listView.setVisibility(View.GONE);
            }
            super.onPreExecute();
        }


        @Override
        protected FollowPage doInBackground(String... params) {
            QuareManager qm = AppApplication.getInstance().getQuareManager();
            FollowPage followPage = null;
            String url = "http://api.example/cloudapi/mbfront/"
                    + "feedaccounts/search.xhtm";
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("nickName", params[0]));
            values.add(new BasicNameValuePair("pageNo", params[1]));
            values.add(new BasicNameValuePair("pageSize", params[2]));
            values.add(new BasicNameValuePair("typecode", params[3]));

            try {
                // Runs off the main thread. FollowPageParser turns the response into a FollowPage,
                // and any exception leaves the result null.
                followPage = (FollowPage) qm.doHttpRequest(url, values, new FollowPageParser(),
                        1);
            } catch (Exception e) {
                e.printStackTrace();
                requestFailed = true;
            }

            return followPage;
        }

        @Override
        protected void onPostExecute(FollowPage result) {
            super.onPostExecute(result);
            listView.setVisibility(View.VISIBLE);
            // A null page or list leaves searchPageNo and shouldLoadMoreSearch unchanged, so the
            // pull mode stays as it was.
            if (result == null || result.getFollowList() == null) {
                Log.i("follow","Search_Empty");
                // The activity check keeps a detached fragment from resolving the string resource.
                if (requestFailed && getActivity() != null) {
                    showToast(R.string.load_failed);
                }
            } else {
                // A page count of 0 means this is the first page, so the list is replaced; later
                // pages are appended.
                if (searchPageNo==0) {
                    searchAdapter.setList(result.getFollowList());
                }else {
                    searchAdapter.getList().addAll(result.getFollowList());
                }
                searchAdapter.notifyDataSetChanged();
                searchPageNo++;
                // With a page size of 20, a page of 20 rows keeps pull-up enabled, while a page of
                // 7 disables it.
                shouldLoadMoreSearch = result.getFollowList().size() == searchPageSize;
            }
            // The refresh indicator and spinner are ended whether the request succeeded or not.
            listView.onRefreshComplete();
            dismissProgress();
            if (shouldLoadMoreSearch){
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }else{
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * 退出编辑界面的动作
     * 
     * @return
     */
    public boolean doBackAction() {
        // With an empty box the icon returns to its place; with text it stays hidden.
        searchBox.clearFocus();
        if (searchBox.getText().toString().trim().length() == 0) {
            searchAnimateIn();
        }
        // Returns false when the tabs are already shown, leaving the back press to the caller;
        // otherwise it leaves search mode and reports the press as consumed.
        if (layout_fragments.getVisibility() == View.VISIBLE) {
            return false;
        } else {
            switch2Normal();
            return true;
        }
    }
}
