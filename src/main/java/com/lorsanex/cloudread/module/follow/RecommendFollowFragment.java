/*
 * Shows a paged list of recommended follow entries fetched from a server, with pull-down to reload
 * from the top and pull-up to append the next page. The root view is inflated once and reused on
 * later onCreateView calls. Each request runs in a new RecommendTask: the background step sends
 * the mLastTime cursor and page size, and the post step merges the returned FollowInfo items into
 * mList, the same list the adapter displays. onRefresh sets the shared mode and mLastTime before
 * it starts a task, and the task reads them.
 */
package com.lorsanex.cloudread.module.follow;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommendFollowFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private View mView;
	private PullToRefreshListView mListView;
	private View mReload;
	private CommonFollowAdapter mAdapter;

	private Context mContext;
	private RecommendTask mRecommendTask;
	/**
	 * Backing list shared with CommonFollowAdapter; load and refresh replace its contents, load
	 * more appends to it.
	 */
	private ArrayList<FollowInfo> mList;
	/**
	 * Paging cursor taken from the last response; an empty string asks for the first page, and a
	 * response without a cursor leaves the previous value in place.
	 */
	private String mLastTime;
	/**
	 * Kind of request the next task serves; only onRefresh changes it, so the reload button reuses
	 * whatever mode the last pull set.
	 */
	private int mode = DATA_LOAD;

	private static final int DATA_LOAD = 0;
	private static final int DATA_REFRESH = 1;
	private static final int DATA_MORE = 2;

	/**
	 * Sent as the pageSize parameter on every request.
	 */
	private static final int PAGE_SIZE = 10;

	final static String TAG = "RecommendFollowFragment";

	@Override
	public void showToast(String string) {
		ToastUtil.showToast(string, Toast.LENGTH_LONG);
	}

	public RecommendFollowFragment() {
		mList = new ArrayList<FollowInfo>();
		mLastTime = "";
	}

	public static RecommendFollowFragment newInstance() {
		RecommendFollowFragment f = new RecommendFollowFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned again; adding it while still attached throws
		// IllegalStateException.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
			return mView;
		}
		mView = inflater.inflate(R.layout.fragment_child_follow, null);

		mListView = (PullToRefreshListView) mView
				.findViewById(R.id.listview_child_follow);

		mReload = mView.findViewById(R.id.view_child_follow_reload);
		mReload.setOnClickListener(this);

		mListView.setOnRefreshListener(this);

		// BOTH enables pulling from the start and from the end, which onRefresh maps to
		// DATA_REFRESH and DATA_MORE.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		mAdapter = new CommonFollowAdapter(mContext, mList, false);
		mListView.setAdapter(mAdapter);

		// The first request runs in DATA_LOAD mode with an empty cursor.
		mRecommendTask = new RecommendTask();
		mRecommendTask.execute();

		return mView;
	}

	class RecommendTask extends AsyncTask<String, Void, FollowPage> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mReload.setVisibility(View.GONE);
			// The loading indicator appears only while the list is empty, so rows already shown
			// stay visible during a refresh.
			if (mAdapter != null && mAdapter.getCount() == 0) {
				showProgress();// 没有数据的时候显示loading
			}
		}

		@Override
		protected FollowPage doInBackground(String... params) {
			QuareManager manager = AppApplication.getInstance()
					.getQuareManager();
			// Stays null when the request or parsing throws, and onPostExecute treats null as a
			// failure.
			FollowPage page = null;
			try {
				String url = "http://cloudread.example/cloudapi/mbfront/top100dynamic.htm";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("lastTime", mLastTime));
				param.add(new BasicNameValuePair("pageSize", String
						.valueOf(PAGE_SIZE)));
				page = (FollowPage) manager.doHttpRequest(url, param,
						new FollowPageParser(),
						2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return page;
		}

		@Override
		protected void onPostExecute(FollowPage page) {
			super.onPostExecute(page);
			dismissProgress();
			if (page != null) {
				ArrayList<FollowInfo> followList = page.getFollowList();
				String lastTime = page.getLastTime();
				// For example, a page whose lastTime is empty keeps the old cursor, so the next
				// pull-up asks for the same position again.
				if (!TextUtils.isEmpty(lastTime)) {
					mLastTime = lastTime;
				}

				if (followList != null && followList.size() > 0) {

					// Only load more appends; DATA_LOAD and DATA_REFRESH replace the list with the
					// new page.
					if (mode == DATA_MORE) {
						mList.addAll(followList);
					} else {
						mList.clear();
						mList.addAll(followList);
					}

					mAdapter.setList(mList);
					mAdapter.notifyDataSetChanged();
				} else {// 根据当前的状态不同显示的不同的toast
					if (mode == DATA_MORE) {
						showToast(getString(R.string.no_more_follow));
					} else {
						showToast(getString(R.string.no_data));
					}
					// The reload view is offered only when nothing at all is displayed.
					if (mAdapter != null && mAdapter.getCount() == 0) {
						mReload.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Failures during the first load or a refresh show no toast, only the reload view
				// when the list is empty.
				if (mAdapter != null && mAdapter.getCount() == 0) {
					mReload.setVisibility(View.VISIBLE);
				}
				if (mode == DATA_MORE) {// 加载更多的时候出错才提示
					showToast(getString(R.string.data_error));
				}
			}
			// Runs on every path so the pull indicator is always released.
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A cancelled AsyncTask delivers onCancelled instead of onPostExecute, so an older request
		// cannot overwrite the list after a newer one starts.
		if (mRecommendTask != null
				&& mRecommendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRecommendTask.cancel(true);
		}
		switch (refreshView.getCurrentMode()) {
		case PULL_FROM_START:
			mode = DATA_REFRESH;
			mLastTime = "";// 下拉刷新的时候需要把lasttime去掉
			break;
		case PULL_FROM_END:
			mode = DATA_MORE;
			break;

		default:
			break;
		}

		// An AsyncTask instance can execute only once, so each request needs a new task.
		mRecommendTask = new RecommendTask();
		mRecommendTask.execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_child_follow_reload:
			// Same cancel-and-restart as onRefresh, but mode and mLastTime keep their current
			// values.
			if (mRecommendTask != null
					&& mRecommendTask.getStatus() == AsyncTask.Status.RUNNING) {
				mRecommendTask.cancel(true);
			}
			mRecommendTask = new RecommendTask();
			mRecommendTask.execute();
			break;

		default:
			break;
		}

	}
}
