/*
 * Shows the user's points history in a pull-to-refresh list that loads from both ends. Pulling
 * from the top reloads page 1 and replaces the rows. Pulling from the bottom appends page pageNo.
 * Both paths run a PointsTask whose callbacks hide the spinner and end the pull, and they skip all
 * of this once onDestroy has cleared the adapter. The header links open a page built from the URL
 * kept by the last refresh, and the lottery, which needs a login.
 */
package com.lorsanex.cloudread.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.lottery.LotteryActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PointsActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView> {
    private static final String TAG = PointsActivity.class.getSimpleName();

    private Toolbar mToolbar; // Declaring the Toolbar Object
    private TextView mTitle;
    private PullToRefreshListView mListView;
    private ProgressBar mLoading;
    private View mBtExchange;
    private TextView mTvGetPoint;
    /**
     * Stays null until a refresh gets a non-null reply, and is passed to the link page as it is.
     */
    private String mPointDesUrl;
    private PointsAdapter mPointsAdapter;
    /**
     * The same list instance backs the adapter, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private List<Point> mPoints = new ArrayList<>();
    /**
     * Next page that loadMore will ask for. It starts at 1, becomes 2 after a refresh that returns
     * rows, and goes up by one for each load-more that returns rows. For example: refresh gives 2,
     * one load-more gives 3, and an empty load-more keeps 3.
     */
    private int pageNo = 1;
    /**
     * Built from the ViewStub the first time a network error has to be shown, then kept.
     */
    private View networkErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);
        initView();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) findViewById(R.id.top_title);
        mBtExchange = findViewById(R.id.bt_exchange);
        mBtExchange.setVisibility(View.VISIBLE);
        mTvGetPoint = (TextView) findViewById(R.id.tv_get_point);
        mListView = (PullToRefreshListView) findViewById(R.id.listview_points);
        mLoading = (ProgressBar) findViewById(R.id.progressBar_points);
        mBtExchange.setOnClickListener(this);
        mTvGetPoint.setOnClickListener(this);
        mListView.setOnRefreshListener(this);
        // BOTH turns on top and bottom pulls, and onRefresh tells them apart by their current
        // mode.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mTitle.setText(R.string.point_history);
        mPointsAdapter = new PointsAdapter(this, mPoints);
        mListView.setAdapter(mPointsAdapter);
        // The first page is requested as soon as the views are set up.
        refresh();

    }

    private void refresh() {
        // Any error view left from an earlier failure is hidden before the new request.
        showNormal();
        // Page 1 is requested without touching pageNo. A refresh that fails or returns no rows
        // keeps the old rows and their pageNo; one that returns rows sets it to 2.
        String page = String.valueOf(1);
        new PointsTask(page, new RequestCallback<Points>() {
            @Override
            public void onTaskSucceed(int code, Points obj) {
                // A null adapter means onDestroy has run, so a late reply changes nothing on
                // screen.
                if (mPointsAdapter != null) {
                    if (obj != null) {
                        mPointDesUrl = obj.getPointDesUrl();
                        List<Point> list = obj.getPointList();
                        if (list != null && list.size() > 0) {
                            mPoints.clear();
                            mPoints.addAll(list);
                            mPointsAdapter.notifyDataSetChanged();
                            pageNo = 2;
                        }
                    }
                    mLoading.setVisibility(View.INVISIBLE);
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onTaskErr(Exception e) {
                // The error view appears only when no rows are loaded. Otherwise the earlier rows
                // stay on screen.
                if (mPointsAdapter != null) {
                    if (mPoints == null || mPoints.size() == 0) {
                        showNetError();
                    }
                    mLoading.setVisibility(View.INVISIBLE);
                    mListView.onRefreshComplete();
                }
            }
        }).execute();
    }

    /**
     * Rows from the page are appended after the current ones.
     */
    private void loadMore() {
        String page = String.valueOf(pageNo);
        new PointsTask(page, new RequestCallback<Points>() {
            @Override
            public void onTaskSucceed(int code, Points obj) {
                if (mPointsAdapter != null) {
                    if (obj != null) {
                        List<Point> list = obj.getPointList();
                        if (list != null && list.size() > 0) {
                            mPoints.addAll(list);
                            mPointsAdapter.notifyDataSetChanged();
                            pageNo++;
                        }else {
                            ToastUtil.showToast(R.string.no_more);
                        }
                    }
                    mLoading.setVisibility(View.INVISIBLE);
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onTaskErr(Exception e) {
                if (mPointsAdapter != null) {
                    mLoading.setVisibility(View.INVISIBLE);
                    mListView.onRefreshComplete();
                }
            }
        }).execute();
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is stored and later errors just
     * make it visible again.
     */
    private void showNetError() {
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.network_error_view);
            networkErrorView = stub.inflate();
            // Tapping the error view retries page 1 and shows the spinner.
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh();
                    mLoading.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showNormal() {
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPointsAdapter != null) {
            // Clearing the adapter is the flag that both callbacks check before they touch any
            // views.
            mPointsAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A top pull reloads page 1 and a bottom pull loads the next page. Any other mode starts
        // nothing.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            refresh();
        } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            loadMore();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_point:
                startLinkText();
                break;
            case R.id.bt_exchange:
                //login first
                startLottery();
                break;
        }
    }

    private void startLinkText() {
        Intent intent = new Intent(this, LinkTextActivity.class);
        intent.putExtra("title", getString(R.string.str_get_point));
        intent.putExtra("url", mPointDesUrl);
        startActivity(intent);
    }

    private void startLottery() {
        // The stored login flag decides the path: logged in opens the lottery, and otherwise
        // showLogin is called with the lottery-login message and 506.
        if (SharedPreferencesUtil.readBoolean("loginFlag", false)) {
            Intent lotteryIntent = new Intent(this, LotteryActivity.class);
            startActivity(lotteryIntent);
        } else {
            showLogin(this, R.string.lottery_no_login, 506);
        }
    }
}
