/*
 * Shows a pull-to-refresh list of favorite content fetched from a remote endpoint ten items per
 * page. Several triggers start a reload, which requests page 1 and replaces the list: the first
 * view creation, a pull from the top, a tap on the empty view and the adapter's CB_RELOAD
 * callback. A pull from the bottom requests mPageNum and appends the result. The request paths and
 * onGetCollectNewsSuccess share mMode, mPageNum and mIsLoading: the request side sets them, and
 * the result handler reads them and then resets them. Failures go through the same handler with a
 * null page so that the UI state is still reset.
 */
package com.lorsanex.cloudread.module.news.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.interfaces.ICall;
import com.lorsanex.cloudread.module.news.adapter.CollectNewsAdapter;
import com.lorsanex.cloudread.module.news.parser.XuanCollectInfo;
import com.lorsanex.cloudread.module.news.parser.XuanCollectPage;
import com.lorsanex.cloudread.module.news.parser.XuanCollectPageParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectNewsFragment extends BaseFragment implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RequestListener, ICall {

    /**
     * Callback codes the adapter sends through apply; code 2 is matched as a bare literal there.
     */
    public static final int CB_RELOAD = 0;
    public static final int CB_TOAST = 1;
    
    private Context mContext;
    private View mView;
    private PullToRefreshListView mListView;
    private RelativeLayout mNoContentButton;
    private CollectNewsAdapter mAdapter = null;
    /**
     * Set to true when a reload or load-more starts and cleared only at the end of
     * onGetCollectNewsSuccess.
     */
    private Boolean mIsLoading = false;

    /**
     * Next page to request; a reload resets it to 1 and it grows only after a page that has items
     * arrives. For example, after a reload shows page 1 it is 2, so a pull from the bottom asks
     * for page 2.
     */
    private int mPageNum = 1;
    // 0 = idle, 1 = reload, 2 = load more
    private int mMode = 0;

    private String mLoginedUserId = "";

    public static CollectNewsFragment getInstance() {
        CollectNewsFragment fragment = new CollectNewsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view is cached across calls, and a View can have only one parent, so it is detached
        // from the old container before being returned again; re-adding it while still attached
        // would throw IllegalStateException.
        if (mView != null) {

            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }

            return mView;
        } else {
            // The view is built once: wiring, the user id read, then the first reload with a
            // progress indicator.
            mView = inflater.inflate(R.layout.fragment_collect_news, null);
            initView();
            initListener();
            initData();

            onReload(true);

            return mView;
        }
    }

    protected void initView() {

        mAdapter = new CollectNewsAdapter(mContext);
        mAdapter.setCallbackProxyer(this);

        mListView = (PullToRefreshListView) mView
                .findViewById(R.id.listview_message_list);
        mListView.setAdapter(mAdapter);
        // BOTH enables pulls from either edge, which onRefresh maps to reload or load-more.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mNoContentButton = (RelativeLayout) mView
                .findViewById(R.id.no_content_view);
    }

    protected void initListener() {
        mListView.setOnRefreshListener(this);
        mNoContentButton.setOnClickListener(this);
    }

    protected void initData() {
        mLoginedUserId = SharedPreferencesUtil.readString("userId", "");
    }

    /**
     * A true outerCall shows the progress indicator; pull gestures call the no-argument overload
     * because the list already shows its own refresh header.
     */
    public void onReload(Boolean outerCall) {
        if (outerCall) {
            showProgress();
        }
        onReload();
    }

    protected void onReload() {

        if (!mIsLoading) {
            mIsLoading = true;
        }

        // onGetCollectNewsSuccess reads mode 1 as "replace the list" and resets it to 0 when done.
        mMode = 1;
        mPageNum = 1;

        getCollectNewsRequest(mPageNum);
    }

    protected void onLoadMore() {

        if (!mIsLoading) {
            mIsLoading = true;
        }

        mMode = 2;

        getCollectNewsRequest(mPageNum);
    }

    /**
     * Sends pageNo, a fixed pageSize of 10, appFrom and contentType. XuanCollectPageParser turns
     * the response into a XuanCollectPage, and the result comes back through onSuccess or onFail
     * because this fragment is the listener.
     */
    protected void getCollectNewsRequest(int pageNum) {

        String url = "http://api.example/cloudapi/mbfront/favorite/getFavorContent.xhtm";
        List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
        nameValueParams.add(new BasicNameValuePair("pageNo", String
                .valueOf(pageNum)));
        nameValueParams.add(new BasicNameValuePair("pageSize", "10"));
        nameValueParams.add(new BasicNameValuePair("appFrom", "1"));
        nameValueParams.add(new BasicNameValuePair("contentType", String
                .valueOf(231)));
        RequestJob job = new RequestJob(url, nameValueParams,
                new XuanCollectPageParser(), 2);
        job.setRequestListener(this);
        job.doRequest();
    }

    @Override
    public void onStartRequest(RequestJob job) {
    }

    @Override
    public void onSuccess(RequestJob job) {
        onGetCollectNewsSuccess((XuanCollectPage) job.getBaseType());
    }

    @Override
    public void onFail(RequestJob job) {
        // A failure reuses the success handler with null, so the error toast, empty view and state
        // reset still run.
        onGetCollectNewsSuccess(null);
    }

    /**
     * A non-empty page hides the empty view, then either replaces the items (reload) or appends
     * them and passes the merged list through removeDuplicate (load-more). An empty page shows a
     * toast and, on reload, clears the adapter so stale items do not remain. A null page shows a
     * network-error toast.
     */
    protected void onGetCollectNewsSuccess(XuanCollectPage msg) {

        try {
            if (msg != null) {
                ArrayList<XuanCollectInfo> list = msg.getItemlist();
                if (list != null && list.size() > 0) {
                    mNoContentButton.setVisibility(View.GONE);
                    if (mMode == 1) {
                        mAdapter.setItemList(list);
                    } else if (mMode == 2) {
                        List<XuanCollectInfo> currentItems = mAdapter.getItemList();
                        currentItems.addAll(list);
                        mAdapter.setItemList(XuanCollectInfo
                                .removeDuplicate(currentItems));
                    }
                    mAdapter.notifyDataSetChanged();
                    // Only a page with items advances the counter, so an empty or failed load-more
                    // asks for the same page again next time.
                    mPageNum++;
                } else {
                    showToast("没有更多数据");
                    if (mMode == 1) {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                showToast("网络错误,请检查网络连接");
            }

            // Checked after every outcome, so the tappable empty view appears whenever the adapter
            // ends up with no items.
            if (mAdapter.getItemList() == null
                    || mAdapter.getItemList().size() == 0) {
                mNoContentButton.setVisibility(View.VISIBLE);
            }

            // Ends the pull-to-refresh animation and returns to idle; without it the list header
            // would keep spinning.
            mListView.onRefreshComplete();
            mMode = 0;
            mIsLoading = false;
            dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void deleteItem(String weiboId) {
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // The library reports which edge was pulled through the current mode.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            onReload();
        } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            onLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.no_content_view:
            onReload(true);
            break;
        }
    }

    @Override
    public void showToast(String toast) {
        ToastUtil.showToast(toast, Toast.LENGTH_LONG);
    }

    @Override
    public void apply(int callback, ArrayList<Object> param) {
        // Code 2 passes a string id from param to deleteItem; the other codes are CB_RELOAD and
        // CB_TOAST.
        switch (callback) {
        case CB_RELOAD:
            onReload(true);
            break;
        case CB_TOAST:
            showToast((String) param.get(0));
            break;
        case 2:
            deleteItem((String) param.get(0));
            break;
        default:
            break;
        }
    }

    /**
     * Uses mAdapter, which initView creates, so onCreateView must have run before this is called.
     */
    public void setIsEdit(boolean isEdit) {
        mAdapter.setEdit(isEdit);
        mAdapter.notifyDataSetChanged();
    }

    public boolean getIsEdit() {
        return mAdapter.isEdit();
    }
}
