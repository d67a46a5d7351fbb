/*
 * Shows one user's debates in a pull-to-refresh list, fetching pages of 10 on a background
 * AsyncTask. The first load, a pull-down refresh and a tap on the reload view all request from
 * cursor "0". A pull-up requests the page after lastId with isAfter "1". The shared mode field is
 * set before each task starts, and onPostExecute reads it to decide whether to replace mList or
 * append to it and how to report an empty or failed result. For another user's profile only status
 * "2" debates are kept. On the user's own profile (mClient) every status is listed, but only
 * status "1" or "2" opens the detail screen.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MotionFragment extends BaseFragment implements OnClickListener, OnItemClickListener, OnRefreshListener<ListView> {
	
	protected static final String TAG = "MotionFragment";
	/**
	 * Only WHAT_DID_MORE appends to the list and reports an empty page with a toast. The other two
	 * values replace the list and show the reload or hint view when the list is empty.
	 */
	private final static int WHAT_DID_LOAD = 0;
	private final static int WHAT_DID_REFRESH = 1;
	private final static int WHAT_DID_MORE = 2;
	
	private String userId;
	private Context mContext;
	private PullToRefreshListView mListView;
	private TextView mReload;
	private TextView mHint;
	private ArrayList<Debate> mList;
	private UserDebatesTask mUserDebatesTask;
	private MotionAdapter motionAdapter;
	
	/**
	 * onPostExecute reads this field, so it must be assigned before each task is executed.
	 */
	private int mode = WHAT_DID_LOAD;
	/**
	 * Holds the id of the last debate in the latest non-empty page and serves as the cursor for
	 * the next pull-up.
	 */
	private String lastId = "0";
	/**
	 * True only when the requested user id is non-empty and equals the id saved in preferences,
	 * meaning the user is viewing their own debates.
	 */
	private boolean mClient = false;
	
	/*
	 * Use this method to instantiate the new created fragment
	 * for the debates of the given user.
	 * */
	public static MotionFragment newInstance(String id) {
		MotionFragment f = new MotionFragment();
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
		
		// The saved id defaults to "", so a user who has not logged in never matches a non-empty
		// userId.
		String selfId = SharedPreferencesUtil.readString("id", "");
		if (!TextUtils.isEmpty(userId) && selfId.equals(userId)) {
			mClient = true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_motion, null);
		mListView = (PullToRefreshListView) v.findViewById(R.id.listview_motion);
		mReload = (TextView) v.findViewById(R.id.textview_no_motions);
		mHint = (TextView) v.findViewById(R.id.textview_motions_hint);
		
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mReload.setOnClickListener(this);
		
		// Both pull directions start enabled. A replacing load that returns fewer than 10 items
		// narrows this to pull-from-start.
		mListView.setMode(Mode.BOTH);
		
		mList = new ArrayList<Debate>();
		// The adapter holds the same mList instance, so the clear and addAll calls in
		// onPostExecute change the adapter's data directly.
		motionAdapter = new MotionAdapter(mContext, mList);
		mListView.setAdapter(motionAdapter);
		
		mode = WHAT_DID_LOAD;
		lastId = "0";
		// The order is user id, cursor id, isAfter flag, which is the order doInBackground reads
		// them in.
		String[] params = new String[3];
		params[0] = userId;
		params[1] = lastId;
		params[2] = "0";
		mUserDebatesTask = new UserDebatesTask();
		mUserDebatesTask.execute(params);
		
		return v;
	}
	
	private ArrayList<Debate> getNewDebateList(ArrayList<Debate> debateList) {
		
		// A null list is returned unchanged, so callers must check for null. The page-size check
		// and the cursor use the unfiltered page, so a page of 10 with 4 hidden items still counts as 10.
		if (!mClient && debateList != null) {
			// other users only see debates with status "2"
			ArrayList<Debate> newList = new ArrayList<Debate>();
			for (Debate item : debateList) {
				// Each item's status must be non-null here, because equals is called on it.
				if (item.getStatus().equals("2")) {
					newList.add(item);
				}
			}
			return newList;
		}
		
		return debateList;
	}
	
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
		
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older response
		// cannot apply itself under the newly set mode.
		if (mUserDebatesTask != null && mUserDebatesTask.getStatus() == Status.RUNNING) {
			mUserDebatesTask.cancel(true);
		}
		mUserDebatesTask = new UserDebatesTask();
		mUserDebatesTask.execute(params);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		ArrayList<Debate> list = motionAdapter.getList();
		
		// List positions are shifted by one (index = position - 1), and position 0 is ignored.
		if (position > 0 && list != null && list.size() > 0) {
			Debate debate = list.get(position - 1);
			boolean statusIsPostedOrValidated = false;
			if (debate.getStatus().equals("1") || debate.getStatus().equals("2")) {
				statusIsPostedOrValidated = true;
			}
			
			// On the user's own profile, items with any status other than "1" or "2" do not open.
			// Other users' lists hold only status "2", so those items always open.
			if (mClient && !statusIsPostedOrValidated) {
				return;
			}
			
			Intent intent = new Intent();
			intent.setClass(mContext, DebateDetailActivity.class);
			// The whole Debate goes into the extra, so Debate has to be a type putExtra accepts,
			// such as Parcelable or Serializable.
			intent.putExtra("debate", debate);
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v == mReload) {
			if (mUserDebatesTask != null && mUserDebatesTask.getStatus() == Status.RUNNING) {
				mUserDebatesTask.cancel(true);
			}
			// A reload always starts over from cursor "0" and replaces the list.
			mode = WHAT_DID_LOAD;
			String[] params = new String[3];
			params[0] = userId;
			params[1] = "0";
			params[2] = "0";
			mUserDebatesTask = new UserDebatesTask();
			mUserDebatesTask.execute(params);
		}
	}
	
	class UserDebatesTask extends AsyncTask<String, Void, Debates> {
		
		String userId = "";
		String id = "";
		String isAfter = "";
		/**
		 * Set to the response code in onPostExecute. The other three fields keep the request
		 * parameters.
		 */
		String code = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mReload.setVisibility(View.GONE);
			mHint.setVisibility(View.GONE);
			
			// The full progress indicator appears only when the list is empty. Otherwise the pull
			// header shows that work is in progress.
			if (motionAdapter.getCount() == 0) {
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
				String url = "http://debate-api.example/cloudapi/mbfront/getUserDebates.htm";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userId", userId));
				nameValuePairs.add(new BasicNameValuePair("id", id));
				nameValuePairs.add(new BasicNameValuePair("isAfter", isAfter));
				// The page size of 10 is what the size >= 10 check in onPostExecute compares
				// against.
				nameValuePairs.add(new BasicNameValuePair("size", "10"));
				// Any exception is printed and the result stays null, which onPostExecute handles
				// as a network failure.
				result = (Debates) qm.doHttpRequest(url, nameValuePairs, new DebatesParser(), 2);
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
				ArrayList<Debate> page = result.getDebateList();
				ArrayList<Debate> list = getNewDebateList(page);
				// Code "0" means data or an empty page, and code "1" shows the hint view. Any
				// other code is treated like an empty page.
				if (code.equals("0")) {
					if (page != null && page.size() > 0) {
						int size = page.size();
						if (mode != WHAT_DID_MORE) {
							mList.clear();
							// For example, a replacing load that returns 7 debates switches to
							// pull-from-start only, so the user cannot pull up for more. A page of
							// 10 keeps both directions.
							if (size >= 10) {
								mListView.setMode(Mode.BOTH);
							} else {
								mListView.setMode(Mode.PULL_FROM_START);
							}
						}
						// Taken from the unfiltered page, so the next page continues after the last
						// debate fetched, shown or not.
						lastId = page.get(size - 1).getId();
						// Appends the filtered list. This can add nothing even though the cursor
						// moved forward.
						mList.addAll(list);
						motionAdapter.setList(mList);
						motionAdapter.notifyDataSetChanged();
						
					} else {
						// An empty page on a load or refresh shows the reload view only if nothing
						// is listed yet. On a pull-up it only shows a toast.
						if (mode != WHAT_DID_MORE) {
							if (motionAdapter.getCount() == 0) { //其他
								mReload.setVisibility(View.VISIBLE);
							}
						} else { showToast("没有更多"); }
					}
				} else if (code.equals("1")) { //没有辩论
					if (mode != WHAT_DID_MORE) {
						if (motionAdapter.getCount() == 0) {
							mHint.setVisibility(View.VISIBLE);
						}
					} else { showToast("没有更多"); }
				} else { // 其他
					if (mode != WHAT_DID_MORE) {
						if (motionAdapter.getCount() == 0) //其他
							mReload.setVisibility(View.VISIBLE);
					} else { showToast("没有更多"); }
				}
			} else {
				// With no result at all, a load or refresh shows a toast and, if the list is
				// empty, the reload view. A pull-up gets the same toast as an empty page.
				if (mode != WHAT_DID_MORE) {
					showToast("网络不给力");
					if (motionAdapter.getCount() == 0) //网络不通
						mReload.setVisibility(View.VISIBLE);
				} else { showToast("没有更多"); }
			}
			
			// Runs on every path so the pull header or footer always stops its animation.
			mListView.onRefreshComplete();
		}
	}
}
