/*
 * Lists the user's favourited items with pull-to-refresh paging. The view and adapter are built
 * once and reused across onCreateView calls. Requests go through RequestJob with
 * CollectFollowParser. Success and failure both end in onGetCollectFollowSuccess, which reads
 * mMode (set by onReload or onLoadMore) to decide whether to replace or append, then resets it.
 * The ICall apply method lets other code trigger a reload or a toast.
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
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.news.adapter.CollectFollowAdapter;
import com.lorsanex.cloudread.module.news.parser.CollectFollowInfo;
import com.lorsanex.cloudread.module.news.parser.CollectFollowPage;
import com.lorsanex.cloudread.module.news.parser.CollectFollowParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 描述 收藏-关注列表
 * 
 */
public class CollectFollowFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RequestListener, ICall {

	private Context mContext;
	private View mView;
	private PullToRefreshListView mListView;
	private RelativeLayout mNoContentButton;

	public static CollectFollowFragment getInstance() {
		CollectFollowFragment f = new CollectFollowFragment();
		return f;
	}

	private CollectFollowAdapter mAdapter = null;
	/**
	 * Set when a request starts and cleared in the response handler; onOperMessageSuccess keeps
	 * the progress dialog while it is set.
	 */
	private Boolean mIsLoading = false;
	/**
	 * Next page to request. It is reset to 1 on reload and incremented after each non-empty
	 * response, so after page 1 loads a load-more asks for page 2.
	 */
	private int mPageNum = 1;
	/**
	 * 0x01 replaces the adapter list, 0x02 appends to it, and 0x00 means no response is pending.
	 */
	private int mMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so the kept view is detached from its old container and
		// returned without a new request.
		if (mView != null) {
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_collect_follow, null);
			initView();
			initListener();
			onReload(true);
		}

		return mView;
	}

	/**
	 * 初始化view
	 * 
	 */
	private void initView() {
		mAdapter = new CollectFollowAdapter(mContext);
		mListView = (PullToRefreshListView) mView
				.findViewById(R.id.listview_message_list);
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mNoContentButton = (RelativeLayout) mView
				.findViewById(R.id.no_content_view);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		mListView.setOnRefreshListener(this);
		mNoContentButton.setOnClickListener(this);
	}

	/**
	 * 刷新
	 */
	protected void onReload() {
		if (!mIsLoading) {

			mIsLoading = true;
		}
		mMode = 0x01;
		// A reload always asks for page 1, and mMode 0x01 makes the handler replace the list.
		mPageNum = 1;
		getCollectFollowRequest(mPageNum);
	}

	/**
	 * 刷新
	 */
	public void onReload(Boolean force) {
		if (force) {
			showProgress();
		}
		onReload();
	}

	/**
	 * 加载更多
	 */
	protected void onLoadMore() {
		if (!mIsLoading) {

			mIsLoading = true;
		}
		mMode = 0x02;
		// mPageNum already points past the last loaded page, so it is sent unchanged.
		getCollectFollowRequest(mPageNum);

	}

	/**
	 * 请求获取收藏我的关注
	 * 
	 */
	protected void getCollectFollowRequest(int pageNum) {
		String url = "http://api.example/cloudapi/mbfront/favorite/getFavorContent.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("pageNo", String
				.valueOf(pageNum)));
		// Ten items per page, with content type 290 as the filter.
		nameValueParams.add(new BasicNameValuePair("pageSize", "10"));
		nameValueParams.add(new BasicNameValuePair("appFrom", "1"));
		nameValueParams.add(new BasicNameValuePair("contentType", String
				.valueOf(290)));

		RequestJob job = new RequestJob(url, nameValueParams,
				new CollectFollowParser(), 2);
		job.setRequestListener(this);
		job.doRequest();

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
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

		default:
			break;
		}
	}

	/*
	 * 请求返回回调
	 */
	@Override
	public void onStartRequest(RequestJob job) {

	}

	@Override
	public void onSuccess(RequestJob job) {
		onGetCollectFollowSuccess((CollectFollowPage) job.getBaseType());
	}

	@Override
	public void onFail(RequestJob job) {
		// Failure passes null, which makes the handler show the network-error toast.
		onGetCollectFollowSuccess(null);
	}

	/**
	 * 获取收藏关注成功
	 * 
	 * @param msg
	 *            返回内容
	 */
	private void onGetCollectFollowSuccess(CollectFollowPage msg) {
		try {
			dismissProgress();
			if (msg != null) {
				ArrayList<CollectFollowInfo> list = msg.getItemlist();
				// An empty page keeps mPageNum unchanged; after a reload it also clears the
				// adapter.
				if (list != null && list.size() > 0) {
					mNoContentButton.setVisibility(View.GONE);

					if (mMode == 0x01) {

						mAdapter.setItemList(list);
					} else if (mMode == 0x02) {

						// The new page is added to the adapter's own list, then passed through an
						// order-keeping duplicate removal.
						List<CollectFollowInfo> newList = mAdapter
								.getItemList();
						newList.addAll(list);
						mAdapter.setItemList(StringUtil
								.removeDuplicateWithOrder(newList));
					}
					mAdapter.notifyDataSetChanged();
					mPageNum += 1;
				} else {
					showToast("没有更多数据");
					if (mMode == 0x01) {
						mAdapter.clear();
						mAdapter.notifyDataSetChanged();
					}
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
			// After any outcome, the retry view appears whenever the adapter holds nothing.
			if (mAdapter.getItemList() == null
					|| mAdapter.getItemList().size() == 0) {
				mNoContentButton.setVisibility(View.VISIBLE);
			}
			mListView.onRefreshComplete();
			// The mode returns to idle so a late response cannot be taken for a reload or a
			// load-more.
			mMode = 0X00;
			mIsLoading = false;
			dismissProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 操作请求返回
	 * 
	 * @param msg
	 *            返回内容
	 */
	private void onOperMessageSuccess(ReturnMessage msg) {
		// A reply code of "200" reloads page one to reflect the operation.
		try {
			if (!mIsLoading) {
				dismissProgress();
			}
			if (msg != null) {
				if (msg.getCode().equals("200")) {
					onReload();
					showToast("请求成功");
				} else {
					showToast("请求失败");
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toast
	 * 
	 */
	public void showToast(String s) {
		ToastUtil.showToast(s, Toast.LENGTH_LONG);
	}

	@Override
	public void apply(int methodtype, ArrayList<Object> args) {
		// Type 0 reloads with a progress dialog. Type 1 shows the first element of args as a String
		// toast.
		switch (methodtype) {
		case 0:
			onReload(true);
			break;
		case 1:
			showToast((String) args.get(0));
			break;
		}
	}

	public void setIsEdit(boolean isEdit) {
		// mAdapter is created in initView, so this needs onCreateView to have run first.
		mAdapter.setEdit(isEdit);
		mAdapter.notifyDataSetChanged();
	}
	
	public boolean getIsEdit(){
		return mAdapter.isEdit();
	}

}
