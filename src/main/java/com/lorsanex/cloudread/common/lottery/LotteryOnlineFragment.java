/*
 * Shows the list of online lottery activities fetched from the server, and opens the page of the
 * activity the user picks. Each onResume starts a LotteryOnlineTask, cancelling one that is still
 * running. The task shows progress, requests the list on a background thread and hands the parsed
 * Lotteries to fillData on the UI thread. fillData rebuilds mListlottery, the list the adapter was
 * created with, and switches between the list and the no-content text. A click opens the activity
 * page only when the user is logged in; otherwise a login prompt is shown.
 */
package com.lorsanex.cloudread.common.lottery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.module.news.LotteryLinkActivity;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 抽奖网络活动页面
 */
public class LotteryOnlineFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private FragmentActivity mContext;
	private LotteryOnlineTask mLotteryOnlineTask;
	private TextView mTvNoContent;
	private ArrayList<Lottery> mListlottery;
	private LotteryAdapter mLotteryAdapter;
	private ListView mLvlottery;
	
	public static LotteryOnlineFragment newInstance() {
		LotteryOnlineFragment fragment = new LotteryOnlineFragment();
		return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_view, null);
        mLvlottery = (ListView)view.findViewById(R.id.list_lottery_act);
        mTvNoContent = (TextView)view.findViewById(R.id.tv_no_content);
        
		// The adapter is given this same list object, so the clear and addAll in fillData change
		// what it shows.
		mListlottery = new ArrayList<Lottery>();
		mLotteryAdapter = new LotteryAdapter(mContext, mListlottery, LotteryAdapter.ONLINE);
		mLvlottery.setAdapter(mLotteryAdapter);
		mLvlottery.setOnItemClickListener(this);
        
        return view;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the fragment, so the list is fetched again after coming back
		// from an activity page.
		setData();
	}
	
	private void setData() {
		// A cancelled AsyncTask never reaches onPostExecute, so only the newest request's result
		// is passed to fillData.
		if(mLotteryOnlineTask != null && mLotteryOnlineTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLotteryOnlineTask.cancel(true);
		}
		mLotteryOnlineTask = new LotteryOnlineTask();
		mLotteryOnlineTask.execute();
	}
	
	public void fillData(Lotteries items) {
		// The list is cleared first, so a null or empty response shows the no-content text instead
		// of old rows.
		if(mListlottery != null) {
			mListlottery.clear();
		}
		if(items != null && items.getLotteries() != null) {
			mListlottery.addAll(items.getLotteries());
		}
		if(mListlottery != null && mListlottery.size() > 0){
			mTvNoContent.setVisibility(View.GONE);
			mLvlottery.setVisibility(View.VISIBLE);
			mLotteryAdapter.setList(mListlottery);
			mLotteryAdapter.notifyDataSetChanged();
		}else {
			mLvlottery.setVisibility(View.GONE);
			mTvNoContent.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(SharedPreferencesUtil.readBoolean("loginFlag", false)) {
			Lottery lottery = mListlottery.get(position);
			String url = lottery.getActUrl();
			if(!TextUtils.isEmpty(url)) {
				if(!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				Intent intent = new Intent(mContext, LotteryLinkActivity.class);
				String title = lottery.getActName();
				// The title extra is added only for a non-empty name, so the receiving activity
				// gets no "title" key for a blank name.
				if(!TextUtils.isEmpty(title)) {
					intent.putExtra("title", title);
				}
				intent.putExtra("isFrom", 280);
				intent.putExtra("newsId", lottery.getActNo());
				intent.putExtra("url", url);
				intent.putExtra("childType", lottery.getType());
				intent.putExtra("needPoint", lottery.getSpendPoint());
				startActivity(intent);
			}
		}else {
			showLogin(this, R.string.lottery_no_login, 0);
		}
    }

	class LotteryOnlineTask extends AsyncTask<String, Integer, Lotteries> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
		@Override
		protected Lotteries doInBackground(String... params) {
			Lotteries lotteries = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();		
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				// Sends an empty parameter list through the application's QuareManager and parses
				// the reply with LotteriesParser; any exception is printed and leaves the result
				// null.
				lotteries = (Lotteries) qm.doHttpRequest("http://lottery.example/cloudapi/mbfront/activityList.htm", nameValuePairs, new LotteriesParser(), 2);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return lotteries;	
		}
		@Override
		protected void onPostExecute(Lotteries result) {
			dismissProgress();
			// A null result from a failed request, or any code other than "200", shows the toast;
			// fillData still runs, so the view falls back to the no-content state or shows
			// whatever lotteries came back.
			if(result == null || (result != null && !"200".equals(result.getCode()))) {
				showToast("获取活动列表失败");
			}
			fillData(result);
		}	
	}
}
