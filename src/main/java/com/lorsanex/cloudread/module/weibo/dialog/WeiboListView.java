/*
 * Shows one user's posts as a pageable list through a WeiboAdapter that shares mList. initData,
 * pull gestures and reloads each start a WeiboTask, which fetches page mPageNo of 10 items for
 * mUserId through QuareManager in the background. On the UI thread, onPostExecute then appends or
 * replaces items according to mDataMode. It pads a short list with an empty footer item, advances
 * the page and tells mHandler the load has ended. The adapter calls back through apply to reload,
 * show a toast or delete an item.
 */
package com.lorsanex.cloudread.module.weibo.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.interfaces.ICall;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.follow.FollowPage;
import com.lorsanex.cloudread.module.follow.FollowPageParser;
import com.lorsanex.cloudread.module.me.PortalView;
import com.lorsanex.cloudread.module.weibo.adapter.WeiboAdapter;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboListView extends PortalView implements ICall {

	static final String TAG = "WeiboListView";
	private WeiboAdapter mAdapter;
	/**
	 * The same list instance goes to the adapter in init, so any edit here shows once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<FollowInfo> mList = new ArrayList<FollowInfo>();
	/**
	 * Sentinel item flagged empty; it is removed before every add, so at most one copy sits at the
	 * end of the list.
	 */
	private FollowInfo mEmptyInfo;
	private static final int DATA_LOAD = 0;
	private static final int DATA_REFRESH = 1;
	private static final int DATA_MORE = 2;

	private int mDataMode = DATA_LOAD;
	/**
	 * Next page to request, 1-based; it advances only after a non-empty page arrives.
	 */
	private int mPageNo = 1;
	private static final int PAGE_SIZE = 10;
	private Handler mHandler;
	private String mUserId;
	private Context mContext;

	public WeiboListView(Context context, String userId) {
		this.mContext = context;
		this.mUserId = userId;
		// init must run after mContext is set, because the adapter is built from it.
		init();
	}

	public void init() {
		mAdapter = new WeiboAdapter(mContext, mList);
		mAdapter.setCallbackProxyer(this);
		mEmptyInfo = new FollowInfo();
		mEmptyInfo.setEmpty(true);

	}

	@Override
	public void initData(String userId, String userName, Handler handler) {
		this.mUserId = userId;
		this.mHandler = handler;
		if (mList != null) {
			mList.clear();
		}
		mWeiboTask = new WeiboTask();
		mWeiboTask.execute();
	}

	@Override
	public void onItemClick(int position) {

	}

	@Override
	public void onRefresh(PullToRefreshBase.Mode mode) {
		// A pull from the top restarts at page 1 and replaces the list; a pull from the bottom
		// appends the next page.
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
			mPageNo = 1;
			mDataMode = DATA_REFRESH;
		} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			mDataMode = DATA_MORE;
		}
		load();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	@Override
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * If the items are shorter than the screen, e.g. 600 against 1920, the empty item moves to the
	 * end and the footer gets the 1320 gap. Otherwise nothing changes.
	 */
	private void addEmptyView() {
		int itemsHeight = getItemsHeight();
		int screenHeight = DisplayUtil.getScreenHeight(mContext);
		if (itemsHeight < screenHeight) {
			mList.remove(mEmptyInfo);
			mList.add(mEmptyInfo);
			mAdapter.setFooterHeight(screenHeight - itemsHeight);
		}
	}

	public void showToast(String text) {
		ToastUtil.showToast(text, Toast.LENGTH_LONG);
	}

	public void onReload() {
		mPageNo = 1;
		load();
	}

	/**
	 * The progress view shown here is dismissed in onPostExecute; a null Boolean would throw on
	 * unboxing.
	 */
	protected void onReload(Boolean outerCall) {
		if (outerCall) {
			CustomLoadView.getInstance(mContext).showProgress();
		}
		onReload();
	}

	protected void load() {
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so only the newest task
		// touches the list.
		if (mWeiboTask != null && mWeiboTask.getStatus() == AsyncTask.Status.RUNNING) {
			mWeiboTask.cancel(true);
		}
		mWeiboTask = new WeiboTask();
		mWeiboTask.execute();
	}

	private WeiboTask mWeiboTask;

	class WeiboTask extends AsyncTask<String, Void, FollowPage> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected FollowPage doInBackground(String... params) {
			// Any exception, including a parse failure, yields a null page, which onPostExecute
			// treats as an error.
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			FollowPage page;
			try {
				String url = "http://cloud.example/cloudapi/mbfront/weibo/pageWeiBo.htm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("targetUserId",
						mUserId));
				nameValueParams.add(new BasicNameValuePair("pageNo",
						String.valueOf(mPageNo)));
				nameValueParams.add(new BasicNameValuePair("pageSize",
						String.valueOf(PAGE_SIZE)));
				page = (FollowPage) qm.doHttpRequest(url, nameValueParams,
						new FollowPageParser(), 2);
			} catch (Exception e) {
				page = null;
				e.printStackTrace();
			}
			return page;
		}

		@Override
		protected void onPostExecute(FollowPage result) {
			super.onPostExecute(result);
			CustomLoadView.getInstance(mContext).dismissProgress();
			if (result != null) {
				ArrayList<FollowInfo> list = result.getFollowList();
				if (list != null && list.size() > 0) {
					if (mDataMode == DATA_MORE) {
						mList.remove(mEmptyInfo);
						mList.addAll(list);
					} else {
						mList.clear();
						mList.addAll(list);
					}
					addEmptyView();
					mAdapter.setVisible(true);
					mAdapter.notifyDataSetChanged();
					// Because the page advances only here, an empty "more" result leaves mPageNo
					// as it was and the next pull asks for that page again.
					mPageNo++;
				} else {
					if (mDataMode == DATA_MORE) {
						showToast(mContext.getString(R.string.no_more));
					} else {
						showToast(mContext.getString(R.string.no_data));
					}
					mAdapter.setVisible(true);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// A null result shows a toast only when loading more; failed loads and refreshes
				// stay silent.
				if (mDataMode == DATA_MORE) {
					showToast(mContext.getString(R.string.data_error));
				}
				mAdapter.setVisible(true);
				mAdapter.notifyDataSetChanged();
			}
			// The handler gets what 0 after every finished task, whatever the outcome.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	}

	protected void deleteItem(String weiboId) {
		List<FollowInfo> items = mAdapter.getList();
		Boolean found = false;
		// Walking backwards keeps unvisited indices stable while removing every item whose content
		// id matches.
		for (int i = (items.size() - 1); i > -1; i--) {
			if (weiboId.equals(items.get(i).getContentId())) {
				items.remove(i);
				found = true;
			}
		}
		if (found) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void apply(int callback, ArrayList<Object> args) {
		switch (callback) {
		case FriendAtMeFragment.CB_RELOAD:
			onReload(true);
			break;
		case FriendAtMeFragment.CB_TOAST:
			showToast((String) args.get(0));
			break;
		case 2:
			deleteItem((String) args.get(0));
			break;
		default:
			break;
		}
	}

}
