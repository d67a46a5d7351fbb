/*
 * Reading-history screen: it loads ReadNewsInfo records for one channel from the local database on
 * a background task and shows them in a list. The channel id comes from the shared preference
 * "readNewsChannel", falling back to INIT_CHANNEL_ID. Pull-to-refresh is disabled, so setData at
 * creation is the only load. The task replaces mReadNewsInfoList and passes it to the adapter when
 * it is non-empty, or shows a no-more toast otherwise.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.lorsanex.cloudread.db.ReadNewsInfoHelper;
import com.lorsanex.cloudread.module.news.adapter.ReadNewsAdapter;
import com.lorsanex.cloudread.module.news.parser.ReadNewsInfo;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadNewsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	
	private Context mContext;
	
	private TextView mTitle;
	
	private RelativeLayout mBtBack;
	
	private PullToRefreshListView  mReadNewsListView;
	
	private List<ReadNewsInfo> mReadNewsInfoList;
	
	private ReadNewsAdapter mAdapter;
	
	private getReadNewsListTask mGetReadNewsListTask;
	
	
	/**
	 * Channel id used when the "readNewsChannel" preference has no value.
	 */
	private static final String INIT_CHANNEL_ID = "265";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.read_news);	
		initView();
		setData();
		
	}
	
	private void initView(){
		mBtBack = (RelativeLayout) findViewById(R.id.left_top_button);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.history_title);
		
		mReadNewsListView = (PullToRefreshListView) findViewById(R.id.collect_listview);
		
		mBtBack.setOnClickListener(this);
		mReadNewsInfoList = new ArrayList<ReadNewsInfo>();
		
		// The adapter starts with an empty list. Results are passed in later through setList.
		mAdapter = new ReadNewsAdapter(mContext, mReadNewsInfoList);
		mReadNewsListView.setAdapter(mAdapter);
		// Disabling the mode turns off the pull gesture for this list.
		mReadNewsListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mReadNewsListView.setOnRefreshListener(this);
		
	}
	
	
	/**
	 * Cancels a load still in progress and ends any refresh state before starting a new task, so
	 * only one load runs at a time.
	 */
	private void setData(){
		if(mGetReadNewsListTask != null && mGetReadNewsListTask.getStatus() == AsyncTask.Status.RUNNING){
			mGetReadNewsListTask.cancel(true);
			mReadNewsListView.onRefreshComplete();
		}

		mGetReadNewsListTask = new getReadNewsListTask();
		mGetReadNewsListTask.execute();

	}
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break;

		default:
			break;
		}
		
	}

	class getReadNewsListTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Progress is shown only while nothing is listed yet, so a reload over existing rows
			// keeps them visible without a spinner.
			if (mReadNewsInfoList != null) {
				if (mReadNewsInfoList.size() == 0) {
					showProgress();
				}
			} 

		}

		@Override
		protected String doInBackground(String... params) {
			
			ReadNewsInfoHelper newsInfoHelper = new ReadNewsInfoHelper(ReadNewsActivity.this);
			// The database helper is opened and closed within this one background call.
			newsInfoHelper.open();
			SharedPreferences sp = SharedPreferencesUtil.getSharedPreferences();			
			// Replaces the list reference with the query result. onPostExecute later hands this
			// new list to the adapter.
			mReadNewsInfoList = newsInfoHelper.getReadNewsListInfoByChannelId(sp.getString("readNewsChannel", INIT_CHANNEL_ID));
			newsInfoHelper.close();
			
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();
			
			// When the result is empty, the adapter keeps the list it already had, and a toast
			// reports that there is nothing more.
			if(mReadNewsInfoList.size() > 0 ){
				mAdapter.setList(mReadNewsInfoList);
				mAdapter.notifyDataSetChanged();
			}else{
				showToast(R.string.no_more);
		
			}
			// Called on both branches, so the list never stays in a refreshing state.
			mReadNewsListView.onRefreshComplete();
			
			
			
		}
		
		
		
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		//下拉刷新
		
	}
	
}
