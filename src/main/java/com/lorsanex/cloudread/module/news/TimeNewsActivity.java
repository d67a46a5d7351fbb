/*
 * Shows one news item that arrives as the "newsInfo" intent extra. MapNewsInfoTask fetches the
 * item's URL in the background and parses the response into a MapNewsMessage. On success it hides
 * the loading layout, stores the message's id and share URL, sends a related-news request, and
 * fills the frame with a TimeNewsFragment for the message. On failure a network error view
 * appears, and tapping it starts a new fetch. The share button passes the current title, id and
 * share URL to MoreOptionsPop.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.module.news.fragment.TimeNewsFragment;
import com.lorsanex.cloudread.module.news.parser.MapNewsMessage;
import com.lorsanex.cloudread.module.news.parser.MapNewsMessageParser;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsRecommendMessageParser;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TimeNewsActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView mBtnBack;
	private TextView mTvTitle;
	private RelativeLayout mLoadLayout;
	private String mNewsTitle = "";
	private String mNewsUrl = "";
	/**
	 * mNewsId stays empty until a fetch succeeds. mWeixinUrl starts from the intent and is
	 * replaced by the fetched message's value.
	 */
	private String mWeixinUrl = "",mNewsId = "";
	private ImageButton mBtnShare;
	private MapNewsInfoTask mInfoTask;
	//更多新闻
	private static final  String RECOMMEND_COUNT = "1";
	public static final String FROM_NEWS = "0";
	private View networkErrorView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_news);
		init();
		initView();
	}
	
	private void init() {
		Intent intent = getIntent();
		NewsInfo newsInfo = (NewsInfo) intent.getSerializableExtra("newsInfo");
	
		// A missing extra leaves the URL, title and share URL at their initial values.
		if(newsInfo != null){
			mNewsUrl = newsInfo.getUrl();
			mNewsTitle = newsInfo.getTitle();
			mWeixinUrl = newsInfo.getWeixinUrl();
		}
	}

	private void initView() {
		
		mBtnBack = (TextView)findViewById(R.id.tv_space_time_back);
		mTvTitle = (TextView)findViewById(R.id.tv_space_time_title);
		mLoadLayout = (RelativeLayout)findViewById(R.id.layout_map_news_load);
		mBtnShare = (ImageButton)findViewById(R.id.imagebutton_share);
		mBtnBack.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mTvTitle.setText(mNewsTitle);
		mInfoTask = new MapNewsInfoTask();
		mInfoTask.execute(mNewsUrl);
		
	}
	
	private void showNetError(){
		// The stub is inflated only on the first failure. Later failures make the inflated view
		// visible again.
		if(networkErrorView != null){
			networkErrorView.setVisibility(View.VISIBLE);
		}else{
			ViewStub stub = (ViewStub)findViewById(R.id.network_error_view);
			networkErrorView = stub.inflate();
			networkErrorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each retry creates a new task because an AsyncTask instance can be executed
					// only once.
					mInfoTask = new MapNewsInfoTask();
					mInfoTask.execute(mNewsUrl);
				}
			});
		}
	}
	
	private void showNormal(){
		if(networkErrorView != null){
			networkErrorView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mBtnBack){
			finish();
		}else if(v == mBtnShare){
			MoreOptionsPop pop = new MoreOptionsPop(TimeNewsActivity.this);
			// The id is still empty here if no fetch has succeeded yet.
			pop.show(true,String.valueOf(231), mNewsId, "", mNewsTitle, mWeixinUrl, "", null);
		}
	}
	
	class MapNewsInfoTask extends AsyncTask<String, Void, MapNewsMessage>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides any error view left from an earlier failure before the progress indicator
			// appears.
			showNormal();
			showProgress();
		}
		
		@Override
		protected MapNewsMessage doInBackground(String... params) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			MapNewsMessage message = null;
			try {
				String url = params[0];
				message = (MapNewsMessage) qm.doHttpRequest(
						url, null, new MapNewsMessageParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return message;
		}
		
		@Override
		protected void onPostExecute(MapNewsMessage result) {
			super.onPostExecute(result);
			dismissProgress();
			if(result != null){
				mLoadLayout.setVisibility(View.GONE);
				// The message's title is overwritten with the intent's title before the message
				// goes to the fragment.
				result.setTitle(mNewsTitle);
				// The id must be stored before doRequestRecommend runs, because that method sends
				// it as contentId.
				mNewsId = result.getId();
				doRequestRecommend();
				mWeixinUrl = result.getWeixinurl();
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				final Fragment fragment = new TimeNewsFragment(result);
				transaction.replace(R.id.frame_time_news, fragment);
				transaction.commit();
			}else{
				showNetError();
			}
		}
		
		/**
		 * Sends contentId, count, the value from Tool.getIMEI and from_recommend to the
		 * related-news endpoint. Any exception is caught and ignored.
		 */
		private void doRequestRecommend() {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
			nameValueParams.add(new BasicNameValuePair(
					"contentId", mNewsId));
			nameValueParams.add(new BasicNameValuePair(
					"count", RECOMMEND_COUNT));
			nameValueParams.add(new BasicNameValuePair(
					"imei", Tool
							.getIMEI(TimeNewsActivity.this)));
			nameValueParams.add(new BasicNameValuePair(
					"from_recommend",
					FROM_NEWS));
			try {
				qm.doHttpRequest("http://xuan.news.cn/cloudapi/mbfront/recommend/relative.htm",
						nameValueParams, new NewsRecommendMessageParser(), 2);
			} catch (Exception e) {
			}
		}
	}
}
