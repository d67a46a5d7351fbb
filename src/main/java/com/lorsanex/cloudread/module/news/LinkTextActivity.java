/*
 * Shows a web page named by the "url" extra in a ProgressWebView under a toolbar, and adds the
 * stored token to links whose host ends in ".example". onCreate calls initView, initData and
 * setView in that order, then loads mUrl; subclasses override these hooks and call super. The
 * "isFrom" value chooses the title, some page settings, a background recommendation request,
 * whether the share item shows, and where finish leads. MyWebViewClient shows progress while a
 * page loads and writes the last finished URL back into mUrl, which the share and refresh actions
 * then reuse.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.ReaderProActivity;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.module.news.parser.NewsRecommendMessageParser;
import com.lorsanex.cloudread.module.news.view.ProgressWebView;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 公共的访问链接页
 * 
 */
public class LinkTextActivity extends BaseActivity {
	private ProgressWebView mWebView;
	private WebViewClient mClient ;
	private String mUrl;
	private MoreOptionsPop mMoreOptionsPop;
	private RelativeLayout mShowPopBackgroundLayout;
	private Toolbar mToolBar;
	
	/**
	 * Stays 0 when the intent carries no usable "isFrom" value; 0 is one of the values that hides
	 * the share item.
	 */
	protected int mIsFrom = 0;//来源类型
	protected String mNewsId;
	protected String mToken;
	private String mTitle;
	private boolean mIsPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: setView reads mIsFrom and mTitle, which initData sets, and it uses
		// the WebView and action bar, which initView sets up. The load runs last so the settings
		// from setView apply to the first page.
		initView();
		initData();
		setView();
		mWebView.loadUrl(mUrl);
	}

	protected void initView() {
		setContentView(R.layout.cloudread_activity_link_text);

		mToolBar = (Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(mToolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mWebView = (ProgressWebView) findViewById(R.id.link_webview);
		mShowPopBackgroundLayout = (RelativeLayout)findViewById(R.id.show_pop_background);
		
		mClient = new MyWebViewClient();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(mClient);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDatabaseEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setAppCacheEnabled(false);
		
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebView.setBackgroundResource(R.color.cloudread_color_news_item);
	}

	protected void initData() {
		Intent intent = this.getIntent();
		mUrl = intent.getStringExtra("url");
		//本应用主机(*.example)的链接后附加token，经https发送
		mToken = SharedPreferencesUtil.readString("token", "");
		String host = TextUtils.isEmpty(mUrl) ? null : Uri.parse(mUrl).getHost();
		if(host != null && host.endsWith(".example") && !TextUtils.isEmpty(mToken)){
			mUrl = mUrl.replaceFirst("^http://", "https://");
			if(mUrl.contains("?")){
				mUrl += "&tk="+mToken;
			}else{
				mUrl += "?tk="+mToken;
			}
		}
		// A string extra takes priority over an int extra. An empty or missing string falls back
		// to getIntExtra, and a string that does not parse leaves mIsFrom at 0.
		String isFrom = intent.getStringExtra("isFrom");
		if(!TextUtils.isEmpty(isFrom)){
			try{
				mIsFrom = Integer.valueOf(isFrom);
			}catch(Exception e){}
		}else{
			mIsFrom = intent.getIntExtra("isFrom", 0);
		}
		mTitle = intent.getStringExtra("title");
		mNewsId = intent.getStringExtra("newsId");
		
        if(intent.hasExtra("isPush")){
        	mIsPush = intent.getBooleanExtra("isPush", false);
        }
        
        // A missing title becomes "", so the share title below is never built with "null".
        if(TextUtils.isEmpty(mTitle)){
        	mTitle = "";
        }
	}

	protected void setView() {
		// Case 170 below overrides this title even when a title extra was given.
		if(!TextUtils.isEmpty(mTitle)){
			getSupportActionBar().setTitle(mTitle);
		}else{
			getSupportActionBar().setTitle(R.string.text_link);
		}
		// Values with no case here keep the settings made in initView.
		switch(mIsFrom){
		case 170:
			getSupportActionBar().setTitle(getString(R.string.forum_link));
			break;
		case 231://请求相关推荐
			doRequestRecommend();
			break;
		case 280:
			mWebView.getSettings().setAppCacheEnabled(false);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.getSettings().setDisplayZoomControls(false);//隐藏缩放按钮
			break;
		case 1001:
			mWebView.getSettings().setUseWideViewPort(true);
	        mWebView.getSettings().setLoadWithOverviewMode(true);
	        mWebView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//选择最适合的webview的展现方式
			break;
		}
		// While the WebView has focus, Back steps through its history first. Returning false at
		// the first page lets the key reach onKeyDown, which closes the activity.
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction()==KeyEvent.ACTION_DOWN){
					if (keyCode == KeyEvent.KEYCODE_BACK){
						if(mWebView.canGoBack()){
							mWebView.goBack();
							return true;
						}
						}
				}
				return false;
			}
		});
	}
	
	/**
	 * Builds a request for one item related to mNewsId and sends it on the shared executor. The
	 * parsed result is not used by this activity, and any exception ends the task without notice.
	 */
	private void doRequestRecommend() {
		final QuareManager qm = AppApplication.getInstance().getQuareManager();
		final List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("contentId", mNewsId));
		nameValueParams.add(new BasicNameValuePair("count", "1"));
		nameValueParams.add(new BasicNameValuePair("imei", Tool.getIMEI(this)));
		nameValueParams.add(new BasicNameValuePair("from_recommend", "0"));
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try{
					qm.doHttpRequest("http://app.example/cloudapi/mbfront/recommend/relative.htm", nameValueParams, new NewsRecommendMessageParser(), 2);
				}catch(Exception e){}
				return null;
			}
		}.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_operate, menu);
		
		// The share item is hidden for these sources, including the default 0.
		if(mIsFrom == 0 || 170 == mIsFrom || 1001 == mIsFrom
				|| 280 == mIsFrom || 1002 == mIsFrom || 60 == mIsFrom){
			menu.findItem(R.id.action_share).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_share:
			mShowPopBackgroundLayout.setVisibility(View.VISIBLE);
			String shareTitle = getResources().getString(R.string.cloudread_app_name)
					+ ": " + mTitle;
			mMoreOptionsPop = new MoreOptionsPop(this);
			// Takes the token out of the shared link, whatever its position. For example,
			// "p?tk=T&x=1" becomes "p?x=1", "p?x=1&tk=T" becomes "p?x=1", and "p?tk=T" becomes
			// "p".
			String shareUrl = mUrl;
			if(!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(mToken)){
				shareUrl = shareUrl.replace("?tk="+mToken+"&", "?").replace("?tk="+mToken, "").replace("&tk="+mToken, "");
			}
			mMoreOptionsPop.showShare(String.valueOf(mIsFrom), mNewsId, shareTitle, shareUrl, "", "");
			mMoreOptionsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					mShowPopBackgroundLayout.setVisibility(View.GONE);
				}
			});
			return true;
		case R.id.action_more:
			
			mShowPopBackgroundLayout.setVisibility(View.VISIBLE);
			mMoreOptionsPop = new MoreOptionsPop(this);
	        mMoreOptionsPop.showExtra(String.valueOf(mIsFrom), mNewsId, "");
	        mMoreOptionsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					mShowPopBackgroundLayout.setVisibility(View.GONE);
				}
			});
	        mMoreOptionsPop.setOnRefreshListener(new MoreOptionsPop.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					// mUrl holds the last page that finished loading, so refresh reloads the
					// current page, not the starting URL.
					if(!TextUtils.isEmpty(mUrl)){
						mWebView.loadUrl(mUrl);
					}
				}
			});
	        return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	class MyWebViewClient extends WebViewClient{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mWebView.setVisibility(View.VISIBLE);
			// Following a link or a redirect changes mUrl, so later share and refresh actions use
			// the new page.
			mUrl = url;
			dismissProgress();
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void finish() {
	    ViewGroup view = (ViewGroup) getWindow().getDecorView();
	    view.removeAllViews();
	    // For source 1003, SlidingActivity is started as this page closes.
	    if(mIsFrom == 1003){
			Intent intent = new Intent(LinkTextActivity.this,SlidingActivity.class);
			startActivity(intent);
	    }
	    super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This runs only when the WebView listener did not consume Back. The activity then always
		// closes, and it starts ReaderProActivity first when it was opened from a push.
		if(keyCode == KeyEvent.KEYCODE_BACK) { 
            //按返回键时的操作
            if(mIsPush){
                Intent intent = new Intent(this,ReaderProActivity.class);
                startActivity(intent);
            } 
            finish();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
}
