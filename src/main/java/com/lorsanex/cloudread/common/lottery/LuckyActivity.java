/*
 * Shows the user's prize history and lets them fill in a delivery address for prizes still waiting
 * to be sent. LuckyListTask posts the stored userId to the server, parses the reply into Prizes
 * and hands it to fillData, which refreshes mList and switches between the list and the no-content
 * text. Tapping a prize whose grant state equals NO_SEND starts AddressActivity with request code
 * 105. When that activity returns result 505, the history is loaded again. The three constants are
 * the grant-state values compared against each Prize, and LuckyAdapter also uses them to label
 * rows.
 */
package com.lorsanex.cloudread.common.lottery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 抽奖历史
 */
public class LuckyActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String NO_SEND = "0";//待发放
	public static final String ADDRESS_DONE = "1";//已填写地址;已确认
	public static final String SENDED = "9";//已发放
	
	private ArrayList<Prize> mList = new ArrayList<Prize>();
	private LuckyAdapter mAdapter;
	private ListView mListLucky;
	private TextView mTvNoContent;
	private LuckyListTask mLuckyListTask;
	private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky);
        
        initView();
        setData();
    }
    
	private void initView() {
		mToolbar = (Toolbar)findViewById(R.id.toolbar_header);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.lottery_lucky_history);

		mListLucky = (ListView)findViewById(R.id.list_lucky);
		mTvNoContent = (TextView)findViewById(R.id.tv_no_content);
		// mList is replaced here before the adapter is built, so the adapter and fillData both
		// work on this new list object.
		mList = new ArrayList<Prize>();
		mAdapter = new LuckyAdapter(this, mList);
		mListLucky.setAdapter(mAdapter);
		mListLucky.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
    @Override
    public void onResume() {
        super.onResume();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for the request code used when AddressActivity was opened, combined with
		// result code 505; any other result leaves the list unchanged.
		if(105 == requestCode && 505 == resultCode) {
			setData();
		}
	}
    
	private void setData() {
		if(mLuckyListTask != null && mLuckyListTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLuckyListTask.cancel(true);
		}
		mLuckyListTask = new LuckyListTask();
		mLuckyListTask.execute();
	}
	
	public void fillData(Prizes items) {
		// Old rows are kept when the response is null or has no prize list, so a failed refresh
		// still shows the previous history.
		if(items != null && items.getPrizes() != null) {
			mList.clear();
			mList.addAll(items.getPrizes());
		}
		
		if(mList != null && mList.size() > 0){
			mTvNoContent.setVisibility(View.GONE);
			mListLucky.setVisibility(View.VISIBLE);
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
		}else {
			mListLucky.setVisibility(View.GONE);
			mTvNoContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Prize prize = mList.get(position);
		String grantState = prize.getGrantState();
		// Only prizes still waiting to be sent open the address form; clicks on any other grant
		// state do nothing. ADDRESS_DONE is passed as the "from" extra.
		if(NO_SEND.equals(grantState)) {//填地址
			Intent intent = new Intent(LuckyActivity.this, AddressActivity.class);
			intent.putExtra("from", ADDRESS_DONE);
			intent.putExtra("recordId", prize.getRecordId());
			startActivityForResult(intent, 105);
		}
	}
	
	class LuckyListTask extends AsyncTask<Void, Integer, Prizes> {
		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}
		
		@Override
		protected Prizes doInBackground(Void... params) {
			Prizes prizes = null;
			
			QuareManager qm = AppApplication.getInstance().getQuareManager();		
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// An empty string is sent as userId when none is stored.
				nameValuePairs.add(new BasicNameValuePair("userId", SharedPreferencesUtil.readString("userId", "")));
				
				prizes = (Prizes) qm.doHttpRequest("http://lottery.example/cloudapi/mbfront/winningRecord.xhtm", nameValuePairs, new PrizesParser(), 2);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return prizes;
		}

		@Override
		protected void onPostExecute(Prizes result) {
			dismissProgress();
			// A null result from a failed request, or any code other than "200", shows the toast;
			// fillData runs in either case.
			if(result == null || (result != null && !"200".equals(result.getCode()))) {
				showToast("获取中奖历史失败");
			}
			fillData(result);
		}
	}
}
