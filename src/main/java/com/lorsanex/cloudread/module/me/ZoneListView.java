/*
 * Loads a user's activity feed page by page and keeps it in mList, the same list object given to
 * ZoneAdapter, so changes appear on notifyDataSetChanged. Each load runs in a ZoneTask. When the
 * task finishes, mDataMode decides whether the page replaces or extends the list. mLastTime is the
 * paging cursor taken from each reply and sent with the next request. A pull from the top resets
 * the cursor, and a pull from the bottom fetches the next page. After every load a filler entry
 * pads short content to screen height, and the optional handler receives message 0.
 */
package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.follow.FollowPage;
import com.lorsanex.cloudread.module.follow.FollowPageParser;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZoneListView extends PortalView {

	private static final int DATA_LOAD = 0;
	private static final int DATA_REFRESH = 1;
	private static final int DATA_MORE = 2;
	
	private int mDataMode = DATA_LOAD;
	
	private static final int PAGE_SIZE = 10;

	private Handler mHandler;
	private Context mContext;
	private String mUserId;
	
	private ZoneAdapter mAdapter;
	private ArrayList<FollowInfo> mList = new ArrayList<FollowInfo>();
	/**
	 * Single placeholder entry flagged empty, which the adapter draws as the filler row. Keeping
	 * one instance lets it be removed before new rows are appended.
	 */
	private FollowInfo mEmptyInfo;
	private ZoneTask mZoneTask;
	private String mLastTime;

	public ZoneListView(Context context, String userId) {
		super();
		this.mContext = context;
		this.mUserId = userId;
		init();
	}

	private void init() {
		mAdapter = new ZoneAdapter(mContext, mList);
		mEmptyInfo = new FollowInfo();
		mEmptyInfo.setEmpty(true);
	}
	
	@Override
	public void initData(String userId, String userName, Handler handler) {
		mUserId = userId;
		mHandler = handler;
		// Clears rather than replaces so the adapter keeps sharing the same list; the task then
		// runs in the current mDataMode.
		if (null != mList) {
			mList.clear();
		}
		mZoneTask = new ZoneTask();
		mZoneTask.execute();
	}

	private void addEmptyView() {
		int h = getItemsHeight();
		int screen = DisplayUtil.getScreenHeight(mContext);
		
		if (h < screen) { // 不满一屏
			// Removing before adding keeps one filler and moves it to the end. Its height is the
			// uncovered part of the screen, for example 1920 minus 1500 gives 420.
			mList.remove(mEmptyInfo);
			mList.add(mEmptyInfo);
			mAdapter.setFooterHeight(screen - h);
		}
		
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onItemClick(int position) {

	}

	@Override
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	class ZoneTask extends AsyncTask<String, Void, FollowPage> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected FollowPage doInBackground(String... params) {
			FollowPage page;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				String url = "http://cloud.example/cloudapi/mbfront/selfdynamicsVcja.htm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("targetUserId", mUserId));
				// mLastTime is the cursor from the previous reply; a pull from the top resets it
				// to an empty string.
				nameValueParams.add(new BasicNameValuePair("lastTime", mLastTime));
				nameValueParams.add(new BasicNameValuePair("pageSize", String.valueOf(PAGE_SIZE)));
				page = (FollowPage)qm.doHttpRequest(url, nameValueParams, new FollowPageParser(), 2);
				
			} catch (Exception e) {
				e.printStackTrace();
				page = null;
			}
			
			return page;
		}

		@Override
		protected void onPostExecute(FollowPage result) {
			super.onPostExecute(result);
			if (null != result) {
				ArrayList<FollowInfo> list = result.getFollowList();
				String lastTime = result.getLastTime();
				// An empty cursor in the reply keeps the previous one, so the next page request
				// reuses the last known position.
				if (!TextUtils.isEmpty(lastTime)) {
					mLastTime = lastTime;
				}
				if (null != list && list.size() > 0) {
					// Paging drops the filler before appending so it does not end up between
					// pages; the other modes replace the whole list.
					if (mDataMode == DATA_MORE) {
						mList.remove(mEmptyInfo);
						mList.addAll(list);
					}else {
						mList.clear();
						mList.addAll(list);
					}
					
					addEmptyView();
					mAdapter.setVisible(true);
					mAdapter.notifyDataSetChanged();
				}else { 
					if (mDataMode == DATA_MORE) {
						showToast(mContext.getString(R.string.no_more));
					}else {
						String noContentStr = mContext.getString(R.string.no_data);
						showToast(noContentStr);
					}
					mAdapter.setVisible(true);
					mAdapter.notifyDataSetChanged();
				}
			}else {
				// Errors get a toast only while paging, but loading is marked finished in every
				// mode.
				if (mDataMode == DATA_MORE) {
					String dataErrorStr = mContext.getString(R.string.data_error);
					showToast(dataErrorStr);
				}
				mAdapter.setVisible(true);
				mAdapter.notifyDataSetChanged();
			}
			if(mHandler != null){
				Message msg = new Message();
				msg.what = 0;
				// Calls handleMessage directly, so the handler runs at once on this thread rather
				// than through its message queue.
				mHandler.handleMessage(msg);
			}

		}

	}

	@Override
	public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode mode) {
		if(mode == PullToRefreshBase.Mode.PULL_FROM_START){
			// Emptying the cursor makes the next request go out without a paging position.
			mLastTime = "";
			mDataMode = DATA_REFRESH;
        }else if(mode == PullToRefreshBase.Mode.PULL_FROM_END){
        	mDataMode = DATA_MORE;
        }
		// A running task is cancelled so that its result is not delivered to onPostExecute after
		// the new request starts.
		if (null != mZoneTask && mZoneTask.getStatus() == AsyncTask.Status.RUNNING) {
			mZoneTask.cancel(true);
		}
		mZoneTask = new ZoneTask();
		mZoneTask.execute();
	}
	
	private void showToast(String s) {
		ToastUtil.showToast(s, Toast.LENGTH_LONG);
	}

}
