/*
 * Lists the accounts the logged-in user follows, fetched page by page with a lastTime cursor and
 * shown in a pull-to-refresh list. Pulling from the top, update() and a change of account reset
 * the cursor and replace the list; pulling from the bottom sends the saved cursor and appends.
 * Every load first cancels a running PersonalTask, and AsyncTask then calls onCancelled instead of
 * onPostExecute, so a replaced request's result is not applied. onResume and setUserVisibleHint
 * check the login flag: when logged out, the list is cleared or the parent FollowFragment is asked
 * for a login dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonalFollowFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private static final int PAGE_SIZE = 10;
	private Context mContext;
	private View mView;
	private PullToRefreshListView mListView;
	private CommonFollowAdapter mAdapter;
	private PersonalTask mPersonalTask;
	private View mReload;
	private TextView mTvGuide;
	/**
	 * Id of the account whose follows are shown; it is blanked on logout, so the next logged-in
	 * onResume sees a different id and reloads.
	 */
	private String mUser;
	/**
	 * 在刚进入页面的时候加载第一页数据
	 */
	private static final int DATA_LOAD = 0;
	/**
	 * 下拉刷新数据
	 */
	private static final int DATA_REFRESH = 1;
	/**
	 * 上拉加载更多
	 */
	private static final int DATA_MORE = 2;
	/**
	 * Tells onPostExecute how to apply the next PersonalTask result; it is set before each task
	 * starts.
	 */
	private int mode = DATA_LOAD;
	private ArrayList<FollowInfo> mList = new ArrayList<FollowInfo>();
	/**
	 * Paging cursor taken from the last reply; blank requests the first page.
	 */
	private String mLastTime = "";

	public static PersonalFollowFragment newInstance() {
		PersonalFollowFragment fragment = new PersonalFollowFragment();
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
		// The inflated view is kept across onCreateView calls and detached from its old parent, so
		// it can be returned again with its list and adapter intact.
		if (mView != null) {
			if (mView.getParent() != null) {
				ViewGroup vg = (ViewGroup) mView.getParent();
				vg.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_child_follow, null);
			mListView = (PullToRefreshListView) mView
					.findViewById(R.id.listview_child_follow);
			mReload = mView.findViewById(R.id.view_child_follow_reload);
			mTvGuide = (TextView) mView
					.findViewById(R.id.textview_child_follow_guide);
			mReload.setOnClickListener(this);
			mListView.setOnRefreshListener(this);
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mTvGuide.setVisibility(View.GONE);
			// The adapter wraps mList, the same list that onPostExecute fills.
			mAdapter = new CommonFollowAdapter(mContext, mList, true);
			mListView.setAdapter(mAdapter);
		}

		return mView;
	}

	public void update() {
		if (mPersonalTask != null) {
			if (mPersonalTask.getStatus() == AsyncTask.Status.RUNNING) {
				mPersonalTask.cancel(true);
			}
		}

		mode = DATA_REFRESH;
		mLastTime = "";
		mPersonalTask = new PersonalTask();
		mPersonalTask.execute();
	}

	@Override
	public void showToast(String msg) {
		ToastUtil.showToast(msg, Toast.LENGTH_LONG);
	}

	class PersonalTask extends AsyncTask<String, Void, FollowPage> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mReload.setVisibility(View.GONE);
			mTvGuide.setVisibility(View.GONE);
			// The progress indicator appears only when nothing is listed; refreshes over existing
			// rows rely on the pull indicator.
			if (mAdapter != null && mAdapter.getCount() == 0) {
				showProgress();
			}

		}

		@Override
		protected FollowPage doInBackground(String... params) {
			FollowPage page = null;
			QuareManager qm = AppApplication.getInstance()
					.getQuareManager();

			try {
				String url = "http://api.cloudnews.example/cloudapi/mbfront/userfollows.xhtm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("lastTime",
						mLastTime));
				nameValueParams.add(new BasicNameValuePair("pageSize", String
						.valueOf(PAGE_SIZE)));

				page = (FollowPage) qm.doHttpRequest(url,
						nameValueParams, new FollowPageParser(), 2);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return page;
		}

		@Override
		protected void onPostExecute(FollowPage result) {
			super.onPostExecute(result);
			dismissProgress();
			if (result != null) {
				ArrayList<FollowInfo> list = result.getFollowList();
				String lastTime = result.getLastTime();
				// A reply without lastTime keeps the old cursor, so the next pull from the end
				// repeats the same request.
				if (!TextUtils.isEmpty(lastTime)) {
					mLastTime = lastTime;
				}
				if (list != null && list.size() > 0) {
					if (mode == DATA_MORE) {
						mList.addAll(list);
					} else {
						// The first load and refreshes replace the list; only DATA_MORE appends.
						mList.clear();
						mList.addAll(list);
					}
					mAdapter.setList(mList);
					mAdapter.notifyDataSetChanged();
				} else {
					// An empty page in DATA_MORE mode keeps the existing rows and shows a toast;
					// in other modes the list is emptied, and the guide text appears once the
					// adapter is empty.
					if (mode == DATA_MORE) {
						showToast(getString(R.string.no_more_follow));
					} else {
						mAdapter.clear();
						mAdapter.notifyDataSetChanged();
					}
					if (mAdapter != null && mAdapter.getCount() == 0) {
						mTvGuide.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A null page means the request or parsing failed; the reload view appears only
				// when nothing is on screen, so a failed refresh keeps the old rows.
				if (mAdapter != null && mAdapter.getCount() == 0) {
					mReload.setVisibility(View.VISIBLE);
				}
				if (mode == DATA_MORE) {
					showToast(getString(R.string.data_error));
				}

			}
			// Runs for every result so the pull-to-refresh indicator always stops.
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			boolean loginFlag = SharedPreferencesUtil.readBoolean("loginFlag",
					false);
			if (!loginFlag) {
				// Blanking mUser makes the next logged-in onResume reload the list.
				mUser = "";
				((FollowFragment) getParentFragment()).showLoginDialog();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		if (mPersonalTask != null) {
			if (mPersonalTask.getStatus() == AsyncTask.Status.RUNNING) {
				mPersonalTask.cancel(true);
			}
		}
		PullToRefreshBase.Mode current = refreshView.getCurrentMode();
		switch (current) {
		// A pull from the top fetches the first page and replaces the list; a pull from the end
		// keeps mLastTime, so the next page is requested.
		case PULL_FROM_START:
			mode = DATA_REFRESH;
			mLastTime = "";
			break;
		case PULL_FROM_END:
			mode = DATA_MORE;
			break;
		default:
			break;
		}
		mPersonalTask = new PersonalTask();
		mPersonalTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_child_follow_reload:
			// Retry reruns with the current mode and cursor instead of resetting them.
			if (mPersonalTask != null) {
				if (mPersonalTask.getStatus() == AsyncTask.Status.RUNNING) {
					mPersonalTask.cancel(true);
				}
			}
			mPersonalTask = new PersonalTask();
			mPersonalTask.execute();
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		boolean loginFlag = SharedPreferencesUtil.readBoolean("loginFlag",
				false);
		if (!loginFlag) {
			mUser = "";
			if (mAdapter != null) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
			if (mReload != null && mReload.getVisibility() == View.VISIBLE) {
				mReload.setVisibility(View.GONE);
			}
			if (mTvGuide != null && mTvGuide.getVisibility() == View.VISIBLE) {
				mTvGuide.setVisibility(View.GONE);
			}
		} else {
			String user = SharedPreferencesUtil.readString("id", "");
			// On the first resume mUser is null, so any stored id differs and the first page
			// loads; after that, only a change of account triggers a reload.
			if (!user.equals(mUser)) {
				update();
				mUser = user;
			}
		}
	}
}
