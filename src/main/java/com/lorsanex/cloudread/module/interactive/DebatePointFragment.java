/*
 * Shows one page of a debate's point list, loading points for one debate and point type with a
 * background task. Paging uses the id of the last loaded point as a cursor, with PAGESIZE points
 * per request. Pull-to-refresh resets the cursor to "0" and replaces the list, while load-more
 * keeps the cursor and appends. An empty header view of mHeaderHeight pads the top of the list,
 * and scroll events go to an OnListScrollListener tagged with mPagerIndex, so the host can tell
 * which page scrolled.
 */
package com.lorsanex.cloudread.module.interactive;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.SwipeListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DebatePointFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeListView.OnLoadMoreListener, AbsListView.OnScrollListener {

	/**
	 * The adapter sends these as the "isPositive" extra when a child point is submitted.
	 */
	public static final int SUPPORT = 1;
	public static final int OPPOSE = 0;

	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int PAGESIZE = 10;
	
	private SwipeListView mLvDebatePoint;
	private DebatePointAdapter mAdapter;
	private ArrayList<Debate> mDebatePoints;
	private DebatePointTask mDebatePointTask;
	
	private int mHeaderHeight;
	private View mHeaderView;
	
	private OnListScrollListener mOnListScrollListener;
	
	/**
	 * 1 : 下拉刷新 2 : 加载更多
	 */
	private int mode = WHAT_DID_REFRESH;

	/**
	 * The cursor sent as "id" with isAfter=1. "0" asks for the first page, and fillData moves it
	 * to the last loaded point's id.
	 */
	private String mLastPointId = "0";
	private String mMainDebateId;
	private int mPointType;
	private int mPagerIndex;
	private String mStatus;
	
	public DebatePointFragment(int pointType, int pagerIndex, String debateId, String status, int headerHeight) {
		super();
		mPointType = pointType;
		mPagerIndex = pagerIndex;
		mMainDebateId = debateId;
		mStatus = status;
		mHeaderHeight = headerHeight;
	}
	
	public void setOnListScrollListener(OnListScrollListener listener) {
		mOnListScrollListener = listener;
	}
	
	/**
	 * Before onCreateView has run, this only stores the height. Afterwards it also resizes the
	 * existing header.
	 */
	public void setHeaderHeight(int height) {
		mHeaderHeight = height;
		if (mHeaderView != null) {
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_debate_point_view, null);
		mLvDebatePoint = (SwipeListView)view.findViewById(R.id.lv_debate_point);
		mDebatePoints = new ArrayList<Debate>();
		// A new view starts with an empty list, so it loads again from the first page.
		resetStatus();
		mAdapter = new DebatePointAdapter(getActivity(), mDebatePoints);
		// The header is an empty LinearLayout used only as a spacer. It is added here, before
		// onActivityCreated calls setAdapter, which older ListView versions require for header
		// views.
		mHeaderView = new LinearLayout(getActivity());
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeaderHeight));
		mLvDebatePoint.getListView().addHeaderView(mHeaderView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The swipe list keeps its own scroll listener for loading more and forwards scrolls here.
		mLvDebatePoint.setOnScrollListener(this);
		mLvDebatePoint.setAdapter(mAdapter);
		mLvDebatePoint.setOnRefreshListener(this);
		mLvDebatePoint.setOnLoadMoreListener(this);

		setData();
	}
	
	/**
	 * Cancelling a running task means that task's onPostExecute is not called, so only the newest
	 * request reaches fillData. The mode must already be set by the caller because fillData reads
	 * it when the result arrives.
	 */
	private void setData() {
		if (mDebatePointTask != null
				&& mDebatePointTask.getStatus() == AsyncTask.Status.RUNNING) {
			mDebatePointTask.cancel(true);
		}
		mDebatePointTask = new DebatePointTask(mPointType);
		mDebatePointTask.execute(mMainDebateId, mLastPointId);
		
	}
	
	/**
	 * 填充数据
	 * @param debates
	 */
	public void fillData(int pointType, ArrayList<Debate> debates) {
		// For a refresh, the old list is cleared and the returned list becomes mDebatePoints,
		// which setList then hands to the adapter. For load-more, the page is appended to the
		// current list.
		if (debates != null) {
			if (mode == WHAT_DID_REFRESH) {
				mDebatePoints.clear();
				mDebatePoints = debates;
			} else {
				mDebatePoints.addAll(debates);
			}
			int debateNum = mDebatePoints.size();
			if (debateNum > 0) {
				// Example: a page ending with id "57" sets the cursor to "57", so the next
				// load-more sends id=57.
				mLastPointId = mDebatePoints.get(debateNum - 1).getId();
			}
			
			// The status is pushed on every fill so the adapter's support and oppose checks follow
			// mStatus.
			mAdapter.setDebateStatus(mStatus);
			mAdapter.setList(mDebatePoints);
			mAdapter.notifyDataSetChanged();
		}
		
	}

	private void resetStatus() {
		mode = WHAT_DID_REFRESH;
		mLastPointId = "0";
	}

	@Override
	public void onRefresh() {
		resetStatus();
		setData();
	}
	
	public interface OnListScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState, int pagerIndex);
		void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount, int pagerIndex);
	}

	class DebatePointTask extends AsyncTask<String, Integer, Debates> {

		private int pointType;
		
		/**
		 * The type is fixed when the task is built and sent as the "type" parameter.
		 */
		public DebatePointTask(int type) {
			pointType = type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Debates doInBackground(String... params) {
			// The order of the parameters matches setData's execute(mMainDebateId, mLastPointId).
			String debateId = params[0];
			String lastPointId = params[1];
			Debates debatingMessage = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("debateId", String.valueOf(debateId)));
			nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(pointType)));
			nameValuePairs.add(new BasicNameValuePair("id", lastPointId));
			nameValuePairs.add(new BasicNameValuePair("isAfter", "1"));
			nameValuePairs.add(new BasicNameValuePair("size", String.valueOf(PAGESIZE)));
			
			// Each failure is only printed and leaves the result null, so onPostExecute treats an
			// error like an empty page.
			try {
				debatingMessage = (Debates) qm.doHttpRequest("http://api.example/cloudapi/mbfront/debatePostList.htm", nameValuePairs,
						new DebatePointParser(), 2);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return debatingMessage;
		}

		@Override
		protected void onPostExecute(Debates result) {
			super.onPostExecute(result);
			// Any non-empty page keeps hasMore true, even one shorter than PAGESIZE, so the end is
			// found only when a request returns nothing. That case shows no_more_point.
			if (result != null && result.getDebateList() != null && result.getDebateList().size() > 0) {
				fillData(pointType, result.getDebateList());
				mLvDebatePoint.setHasMore(true);
			} else {
				ToastUtil.showToast(R.string.no_more_point);
				mLvDebatePoint.setHasMore(false);
			}
			// The refresh indicator and the progress are cleared whether or not data came back.
			mLvDebatePoint.setRefreshing(false);
			dismissProgress();
		}
	}

	@Override
	public void onLoadMore() {
		// The cursor is left as it is, so the request continues after the last loaded point and
		// the result is appended.
		mode = WHAT_DID_MORE;
		setData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll events are passed on with mPagerIndex so one listener can serve several pages.
		if (mOnListScrollListener != null) {
			mOnListScrollListener.onScrollStateChanged(view, scrollState, mPagerIndex);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d("DebatePointFragment", "onScroll");
		if (mOnListScrollListener != null) {
			mOnListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPagerIndex);
		}
	}
}
