/*
 * Lists the user's favourites page by page in a pull-to-refresh list that can be pulled from
 * either end. Each load runs a new CollectTask. The task reads the page numbered mPageNo from the
 * local database when the stored loginFlag is false, and from the favourites web API otherwise.
 * Pulling from the start resets to page 1 and replaces the list, while pulling from the end
 * appends to it. mPageNo advances only after a non-empty page arrives, so an empty or failed load
 * asks for the same page next time.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.db.CollectInfoHelper;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.news.adapter.XuanCollectAdapter;
import com.lorsanex.cloudread.module.news.parser.XuanCollectInfo;
import com.lorsanex.cloudread.module.news.parser.XuanCollectPage;
import com.lorsanex.cloudread.module.news.parser.XuanCollectPageParser;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查看收藏
 * 
 * */

public class XuanCollectActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>{
	
	/**
	 * Items per page, sent to both the database query and the web request.
	 */
	public static final int PAGESIZE = 10;
	
	private static final int WHAT_DID_REFRESH = 0x01;
	private static final int WHAT_DID_MORE = 0x02;
	private Context mContext;

	private RelativeLayout mBtBack;
	private TextView mTitle;
	private TextView mTvNoMore;
	private PullToRefreshListView mCollectListView;
	private ArrayList<XuanCollectInfo> mCollects;
	private XuanCollectAdapter mAdapter;
	private CollectTask mCollectTask;
	
	/**
	 * WHAT_DID_REFRESH replaces the list (pull from start); WHAT_DID_MORE appends to it (pull
	 * from end).
	 */
	private int mode = WHAT_DID_REFRESH;
	/**
	 * Next page to load; the background task reads it, and onPostExecute increments it on the UI
	 * thread.
	 */
	public int mPageNo = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.xuan_collect);
		
		initView();
		setData();
	}
	
	private void initView(){
		mBtBack = (RelativeLayout) findViewById(R.id.left_top_button);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.xuan_collect);
		mCollectListView = (PullToRefreshListView) findViewById(R.id.collect_listview);
		mTvNoMore = (TextView) findViewById(R.id.no_collect);
		mTvNoMore.setVisibility(View.GONE);
		
		mBtBack.setOnClickListener(this);
		mCollects = new ArrayList<XuanCollectInfo>();
		mAdapter = new XuanCollectAdapter(mContext, mCollects);
		mCollectListView.setAdapter(mAdapter);
		// BOTH enables pulling from the start and from the end, which onRefresh maps to refresh
		// and load-more.
		mCollectListView.setMode(PullToRefreshBase.Mode.BOTH);
		mCollectListView.setOnRefreshListener(this);
		
	}
	
	private void setData() {
		// A load that is still running is cancelled before the new one starts. AsyncTask then
		// skips that task's onPostExecute, so its pull indicator is completed here instead.
		if (mCollectTask != null
				&& mCollectTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCollectTask.cancel(true);
			mCollectListView.onRefreshComplete();
		}
		mCollectTask = new CollectTask();
		mCollectTask.execute();
	}
	
	public void fillData(XuanCollectPage result) {
		ArrayList<XuanCollectInfo> collectInfos = result.getItemlist();
		if (collectInfos != null) {
			// On refresh the old list is emptied and replaced by the new page's list, which
			// setList hands to the adapter. For example, with 20 items shown, a refresh leaves
			// only the 10 of page 1, while a load-more adds the 10 of page 3 for 30.
			if (mode == WHAT_DID_REFRESH) {
				mCollects.clear();
				mCollects = collectInfos;
			} else {
				mCollects.addAll(collectInfos);
			}
			mAdapter.setList(mCollects);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			mPageNo = 1;
			mode = WHAT_DID_REFRESH;
			setData();
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			// mPageNo is kept, so the page after the last loaded one is requested.
			mode = WHAT_DID_MORE;
			setData();
		}
		
	}

	class CollectTask extends AsyncTask<String, Integer, XuanCollectPage> {

		/**
		 * Set when the web request throws; since each load gets a fresh task, the flag never
		 * carries over.
		 */
		private boolean mFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog shows only while the list is empty, as on the first load; later
			// pulls rely on the list's own indicator.
			if (mCollects !=null && mCollects.size() == 0) {
				showProgress();
			}
		}

		@Override
		protected XuanCollectPage doInBackground(String... params) {
			XuanCollectPage xuanCollectPage = null;
			boolean loginFlag = SharedPreferencesUtil.readBoolean("loginFlag", false);
			if (!loginFlag) {
				// not logged in: read favourites from the local database
				CollectInfoHelper collectInfoHelper = new CollectInfoHelper(mContext);
				// The helper is opened before the query and closed right after it, all within this
				// background call.
				collectInfoHelper.open(mContext);
				xuanCollectPage = collectInfoHelper.queryCollectinfos(PAGESIZE, mPageNo);
				collectInfoHelper.close();
			} else {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("pageSize", String
					.valueOf(PAGESIZE)));
			nameValuePairs
					.add(new BasicNameValuePair("pageNo", String.valueOf(mPageNo)));
			nameValuePairs
					.add(new BasicNameValuePair("appFrom", "1"));
			try {
				// Any request or parse exception leaves the result null and marks the load as
				// failed, which onPostExecute reports separately from an empty page.
				xuanCollectPage = (XuanCollectPage)qm.doHttpRequest("http://xuan.example/cloudapi/mbfront/favorite/getFavorContent.xhtm",
						nameValuePairs, new XuanCollectPageParser(),
						2);
			} catch (ParseException e) {
				e.printStackTrace();
				mFailed = true;
			} catch (BaseException e) {
				e.printStackTrace();
				mFailed = true;
			} catch (IOException e) {
				e.printStackTrace();
				mFailed = true;
			}
			}

			return xuanCollectPage;
		}

		@Override
		protected void onPostExecute(XuanCollectPage result) {
			super.onPostExecute(result);
			dismissProgress();
			// A failed load is reported as such. Otherwise a null or empty page means no more
			// data. The empty-state text appears only when nothing is listed yet.
			if (result != null
					&& (result.getItemlist() != null && result.getItemlist()
							.size() > 0)) {
				mTvNoMore.setVisibility(View.GONE);
				// A page is counted only once it actually brings items; for example, page 2 with
				// 10 items moves mPageNo to 3.
				mPageNo++;
				fillData(result);
			} else if (mFailed) {
				showToast(R.string.load_failed);
			} else {
				if(mCollects != null){
					if(mCollects.size() <= 0){
						mTvNoMore.setVisibility(View.VISIBLE);
					}
				}
				showToast(R.string.no_more);
			}
			// Every outcome ends the pull indicator, including failures and empty pages.
			mCollectListView.onRefreshComplete();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top-left back button just closes the page.
		case R.id.left_top_button:
			finish();
			break;
		}
		
	}
}
