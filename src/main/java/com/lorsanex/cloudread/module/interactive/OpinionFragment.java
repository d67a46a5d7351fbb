/*
 * Shows one user's posts in a pull-to-refresh list, fetching pages of 10 on a background
 * AsyncTask. The first load, pull-down refresh and reload tap request from cursor "0". A pull-up
 * requests after lastId with isAfter "1". The mode field is set before each task runs, and
 * onPostExecute uses it to choose between replacing and appending. Nothing is filtered. Whether
 * pull-up is allowed is decided on each scroll callback by comparing total and visible rows, not
 * by page size. Tapping a post opens the detail screen for the post's debate id.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OpinionFragment extends BaseFragment implements OnClickListener, OnItemClickListener, OnRefreshListener<ListView> {
	
	protected static final String TAG = "OpinionFragment";
	/**
	 * WHAT_DID_MORE appends and reports an empty or failed page with a toast. The other two values
	 * replace the list.
	 */
	private final static int WHAT_DID_LOAD = 0;
	private final static int WHAT_DID_REFRESH = 1;
	private final static int WHAT_DID_MORE = 2;
	
	private String userId;
	private Context mContext;
	private PullToRefreshListView mListView;
	private TextView mReload;
	private TextView mHint;
	private ArrayList<Debate> mOpinionList;
	private UserPostsTask mUserPostsTask;
	private OpinionAdapter mOpinionAdapter;
	
	/**
	 * onPostExecute reads this field, so it must be assigned before each task is executed.
	 */
	private int mode = WHAT_DID_LOAD;
	/**
	 * The id of the last post in the latest non-empty page, used as the cursor for pull-up.
	 */
	private String lastId = "0";
	
	/*
	 * Use this method to instantiate the new created fragment
	 * for the opinions of the given user.
	 * */
	public static OpinionFragment newInstance(String id) {
		OpinionFragment f = new OpinionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", id);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			userId = bundle.getString("userId");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_opinion, null);
		mListView = (PullToRefreshListView) v.findViewById(R.id.listview_opinion);
		mReload = (TextView) v.findViewById(R.id.textview_no_opinions);
		mHint = (TextView) v.findViewById(R.id.textview_opinions_hint);
		
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mReload.setOnClickListener(this);
		
		mListView.setMode(Mode.BOTH);
		// After this, the scroll listener owns the pull mode and may override the BOTH set just
		// above.
		mListView.setOnScrollListener(mScroller);
		
		mOpinionList = new ArrayList<Debate>();
		mOpinionAdapter = new OpinionAdapter(mContext, mOpinionList);
		mListView.setAdapter(mOpinionAdapter);
		
		mode = WHAT_DID_LOAD;
		lastId = "0";
		String[] params = new String[3];
		params[0] = userId;
		params[1] = lastId;
		params[2] = "0";
		mUserPostsTask = new UserPostsTask();
		mUserPostsTask.execute(params);
		
		return v;
	}
	
	// only allow pulling from the end when the list is longer than the screen
	private OnScrollListener mScroller = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// For example, 12 total and 8 visible allows both directions, while 5 total and 5
			// visible allows only pull-from-start. The inner checks keep setMode from running on
			// every scroll event.
			if (totalItemCount > visibleItemCount) {
				if (mListView.getMode() != Mode.BOTH) {
					mListView.setMode(Mode.BOTH);
				}
			} else {
				if (mListView.getMode() != Mode.PULL_FROM_START) {
					mListView.setMode(Mode.PULL_FROM_START);
				}
			}
		}
	};
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		
		String[] params = new String[3];
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			mode = WHAT_DID_REFRESH;
			params[0] = userId;
			params[1] = "0";
			params[2] = "0";
		} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			mode = WHAT_DID_MORE;
			params[0] = userId;
			params[1] = lastId;
			params[2] = "1";
		}
		
		// A cancelled AsyncTask skips onPostExecute, so the older response cannot change the list
		// under the new mode.
		if (mUserPostsTask != null && mUserPostsTask.getStatus() == Status.RUNNING) {
			mUserPostsTask.cancel(true);
		}
		mUserPostsTask = new UserPostsTask();
		mUserPostsTask.execute(params);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		ArrayList<Debate> list = mOpinionAdapter.getList();
		
		// List positions are shifted by one (index = position - 1), and position 0 is ignored.
		if (position > 0 && list != null && list.size() > 0) {
			Debate opinion = list.get(position - 1);
			
			// Only the debate id is passed, so the detail activity has to look the debate up from
			// it.
			String debateId = opinion.getDebateId();
			Intent intent = new Intent();
			intent.setClass(mContext, DebateDetailActivity.class);
			intent.putExtra("debateId", debateId);
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v == mReload) {
			if (mUserPostsTask != null && mUserPostsTask.getStatus() == Status.RUNNING) {
				mUserPostsTask.cancel(true);
			}
			mode = WHAT_DID_LOAD;
			String[] params = new String[3];
			params[0] = userId;
			params[1] = "0";
			params[2] = "0";
			mUserPostsTask = new UserPostsTask();
			mUserPostsTask.execute(params);
		}
	}
	
	class UserPostsTask extends AsyncTask<String, Void, Debates> {
		
		String userId = "";
		String id = "";
		String isAfter = "";
		String code = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mReload.setVisibility(View.GONE);
			mHint.setVisibility(View.GONE);
			
			// The full progress indicator appears only while the list is empty.
			if (mOpinionAdapter.getCount() == 0) {
				showProgress();
			}
		}

		@Override
		protected Debates doInBackground(String... params) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			Debates result = null;

			userId = params[0];
			id = params[1];
			isAfter = params[2];
			try {
				String url = "http://debate-api.example/cloudapi/mbfront/debateUserPostList.htm";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userId", userId));
				nameValuePairs.add(new BasicNameValuePair("id", id));
				nameValuePairs.add(new BasicNameValuePair("isAfter", isAfter));
				nameValuePairs.add(new BasicNameValuePair("size", "10"));
				// Any exception leaves the result null, which onPostExecute handles as a failure.
				result = (Debates) qm.doHttpRequest(url, nameValuePairs, new DebatePointParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Debates result) {
			super.onPostExecute(result);
			dismissProgress();
			
			if (result != null) {
				code = result.getCode();
				ArrayList<Debate> list = result.getDebateList();
				// Unlike the debate list, a non-empty page does not change the pull mode here. The
				// scroll listener handles that.
				if (code.equals("0")) {
					if (list != null && list.size() > 0) {
						if (mode != WHAT_DID_MORE) {
							mOpinionList.clear();
						}
						// The cursor comes from the last item of the page just received.
						lastId = list.get(list.size() - 1).getId();
						mOpinionList.addAll(list);
						mOpinionAdapter.setList(mOpinionList);
						mOpinionAdapter.notifyDataSetChanged();
						
					} else {
						if (mode != WHAT_DID_MORE) { //其他
							if (mOpinionAdapter.getCount() == 0) {
								mReload.setVisibility(View.VISIBLE);
							}
						} else {
							showToast("没有更多");
						}
					}
				} else if (code.equals("1")) { //没有辩论
					if (mode != WHAT_DID_MORE) {
						if (mOpinionAdapter.getCount() == 0) {
							mHint.setVisibility(View.VISIBLE);
						}
					} else {
						showToast("没有更多");
					}
				} else { // 其他
					if (mode != WHAT_DID_MORE) {
						if (mOpinionAdapter.getCount() == 0) { //其他
							mReload.setVisibility(View.VISIBLE);
						}
					} else {
						showToast("没有更多");
					}
				}
			} else {
				// A null result on a load or refresh shows no toast, only the reload view when the
				// list is empty. A pull-up shows a toast.
				if (mode != WHAT_DID_MORE) {
					if (mOpinionAdapter.getCount() == 0) { //网络不通
						mReload.setVisibility(View.VISIBLE);
					}
				} else {
					showToast("没有更多");
				}
			}
			
			// Runs on every path so the pull header or footer always stops its animation.
			mListView.onRefreshComplete();
		}
		
	}
}
