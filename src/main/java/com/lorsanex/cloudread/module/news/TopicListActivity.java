/*
 * Shows the news list of one topic, with the topic id and name taken from the intent, plus
 * pull-down refresh and pull-up paging. Each load runs a SingleTopicTask whose four string
 * parameters are topic id, content id, refresh flag and page size. The mode field records why the
 * task started, so onPostExecute knows whether to replace the list and save it to the
 * NewsInfoHelper cache or to append a page. mLastId keeps the last loaded item's id as the cursor
 * for the next page. A running task is cancelled before a new one starts, and the scroll listener
 * offers pull-up only when the list is longer than the screen.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.ReaderProActivity;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.module.news.adapter.TopicListAdapter;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.SingleTopicParser;
import com.lorsanex.cloudread.module.news.parser.TopicInfo;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TopicListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private final static String TAG = TopicListActivity.class.getSimpleName();
	/**
	 * The three values of mode mark a first load or retry, a pull-down refresh, and a pull-up page
	 * load.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private PullToRefreshListView mListView;
	private ArrayList<NewsInfo> mList;
	private TopicListAdapter mTopicListAdapter;
	private String mTopicId, mTitle;
	private SingleTopicTask mSingleTopicTask;
	private RelativeLayout mBtnBack;
	private TextView mTvTitle;
	private TextView mReload;
	private boolean mIsPush = false;
	private int mode = WHAT_DID_LOAD_DATA;
	/**
	 * The paging cursor. onPostExecute sets it to the id of the last item in mList after each
	 * non-empty result.
	 */
	private String mLastId = "0";
	/**
	 * When true, the intent's topic name is not shown, so the title comes only from the server
	 * response.
	 */
	private boolean from = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_topic_list);
		initView();
		initData();
	}

	private void initView() {
		mBtnBack = (RelativeLayout) findViewById(R.id.left_top_button);
		mListView = (PullToRefreshListView) findViewById(R.id.listview_topic_list);
		mTvTitle = (TextView) findViewById(R.id.top_title);
		mReload = (TextView) findViewById(R.id.textview_no_topiclist);
		mBtnBack.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mReload.setOnClickListener(this);
		mListView.setOnScrollListener(mScrollListener);
	}

	private void initData() {
		Intent intent = getIntent();
		mTopicId = intent.getStringExtra("topicid");
		mTitle = intent.getStringExtra("topicname");
		from = intent.getBooleanExtra("from", false);
		if (intent.hasExtra("isPush")) {
			mIsPush = intent.getBooleanExtra("isPush", false);
		}
		mList = new ArrayList<NewsInfo>();
		mTopicListAdapter = new TopicListAdapter(this, mList);
		mListView.setAdapter(mTopicListAdapter);
		if (!from) {
			mTvTitle.setText(mTitle);
		}
		// The first page uses content id "0", refresh "1" and page size 20. The retry text and
		// pull-down refresh send the same values.
		String[] params = new String[] { mTopicId, "0", "1", "20" };
		mSingleTopicTask = new SingleTopicTask();
		mSingleTopicTask.execute(params);
	}
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With 30 items and 8 visible, both directions are allowed. With 5 items that all fit,
			// only pull-down remains, so paging is not offered until the list overflows the
			// screen.
			if (totalItemCount > visibleItemCount) {
				if (mListView.getMode() != PullToRefreshBase.Mode.BOTH) {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else {
				if (mListView.getMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}
	};

	/**
	 * Reads up to 20 cached items for the topic and shows them with duplicates removed.
	 */
	private void loadCache() {
		NewsInfoHelper newsInfoHelper = new NewsInfoHelper(this);
		newsInfoHelper.open();
		ArrayList<NewsInfo> list = newsInfoHelper.getTopicList(mTopicId, 20);
		newsInfoHelper.close();
		mTopicListAdapter.setNewsList(NewsInfo.removeDuplicate(list));
		mTopicListAdapter.notifyDataSetChanged();
	}

	private void saveTopicList(ArrayList<NewsInfo> list) {
		NewsInfoHelper newsInfoHelper = new NewsInfoHelper(this);
		newsInfoHelper.open();
		// After each first load or refresh, insertTopic receives the newly fetched page.
		newsInfoHelper.insertTopic(mTopicId, list);
		newsInfoHelper.close();
	}

	class SingleTopicTask extends AsyncTask<String, Void, TopicInfo> {
		private String topicId;
		private String contentId;
		private String pageSize;
		private String refresh;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mReload.setVisibility(View.GONE);
			// The full-screen progress indicator appears only for an empty list. Refreshes and
			// page loads with items already present rely on the pull indicator.
			if (mTopicListAdapter != null && mTopicListAdapter.getCount() == 0) {
				showProgress();
			}
		}

		@Override
		protected TopicInfo doInBackground(String... params) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			topicId = params[0];
			contentId = params[1];
			refresh = params[2];
			pageSize = params[3];
			TopicInfo message = null;
			try {
				String url = "http://xuan.news.cn/cloudapi/cloudread/cmstopic_paging_id.htm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("topicId", topicId));
				nameValueParams
						.add(new BasicNameValuePair("contentId", contentId));
				nameValueParams.add(new BasicNameValuePair("refresh", refresh));
				nameValueParams
						.add(new BasicNameValuePair("pageSize", pageSize));
				message = (TopicInfo) qm.doHttpRequest(url, nameValueParams,
						new SingleTopicParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(TopicInfo result) {
			super.onPostExecute(result);
			dismissProgress();
			if (result != null) {
				// The server title replaces the header only on the first load or a retry, not on
				// refresh or paging.
				if (mode == WHAT_DID_LOAD_DATA) {
					String title = result.getTitle();
					if (!TextUtils.isEmpty(title)) {
						mTvTitle.setText(title);
					}
				}
				ArrayList<NewsInfo> list = result.getItemList();
				if (list != null && list.size() > 0) {
					// A first load or refresh replaces mList and saves the new page to the cache.
					// A page load appends and does not save.
					if (mode != WHAT_DID_MORE) {
						mList.clear();
						mList.addAll(list);
						saveTopicList(list);
					} else {
						mList.addAll(list);
					}
					// Duplicates are removed only in the list given to the adapter. mList keeps
					// every item, so mLastId comes from the last item of the newest page.
					mTopicListAdapter.setNewsList(NewsInfo.removeDuplicate(mList));
					mTopicListAdapter.notifyDataSetChanged();
					int size = mList.size();
					mLastId = mList.get(size - 1).getNewsId();
					
				}else if(mode == WHAT_DID_MORE){
					showToast(R.string.no_more);
				}else if (mode == WHAT_DID_LOAD_DATA && mTopicListAdapter.getCount() == 0) {
					mReload.setVisibility(View.VISIBLE);
				}
			} else {
				if(mode == WHAT_DID_MORE){
					showToast(R.string.no_more);
				}else if (mode == WHAT_DID_LOAD_DATA && mTopicListAdapter.getCount() == 0) {
					mReload.setVisibility(View.VISIBLE);
				}
			}
			// Runs for every outcome, so the pull indicator always stops.
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break;
		case R.id.textview_no_topiclist:
			mode = WHAT_DID_LOAD_DATA;
			String[] params = new String[] { mTopicId, "0", "1", "20" };
			// Cancelling the running task keeps its late result, read under a changed mode, out of
			// onPostExecute, because a cancelled AsyncTask calls onCancelled instead.
			if (mSingleTopicTask != null && mSingleTopicTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSingleTopicTask.cancel(true);
			}
			mSingleTopicTask = new SingleTopicTask();
			mSingleTopicTask.execute(params);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String[] params = new String[4];
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			mode = WHAT_DID_REFRESH;
			params = new String[] { mTopicId, "0", "1", "20" };
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			mode = WHAT_DID_MORE;
			// Pull-up sends the last item's id as the content id, with refresh "0" and page size
			// 20.
			params = new String[] { mTopicId, String.valueOf(mLastId), "0", "20" };
		}
		if (mSingleTopicTask != null && mSingleTopicTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSingleTopicTask.cancel(true);
		}
		mSingleTopicTask = new SingleTopicTask();
		mSingleTopicTask.execute(params);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the screen was opened from a push and Tool.isRunning reports false for the
			// app's package, ReaderProActivity is started so that it stays open after this screen
			// closes.
			if (mIsPush) {
				if (!Tool.isRunning(this, "com.lorsanex.cloudread")) {
					Intent intent = new Intent(this, ReaderProActivity.class);
					this.startActivity(intent);
				}
			}
			finish();
			// Returning true consumes the back key, so the default back handling does not also
			// run.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
