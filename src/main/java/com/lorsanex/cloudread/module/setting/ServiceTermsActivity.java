/*
 * Shows the bundled service terms page in a WebView with JavaScript enabled. A progress bar is
 * visible from each page start until that page finishes, and the back button closes the screen.
 */
package com.lorsanex.cloudread.module.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;

public class ServiceTermsActivity extends BaseActivity {

	private WebView wbServiceTerms ;
	private RelativeLayout btBack ;
	private TextView mTitle;
	private ProgressBar pb ;
	
	/**
	 * Points at service.html in the app's assets folder, read through the android_asset file path.
	 */
	private String url ="file:///android_asset/service.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_serviceterms);
		btBack = (RelativeLayout)findViewById(R.id.left_top_button);
		wbServiceTerms = (WebView)findViewById(R.id.webview_serviceterms);
		pb = (ProgressBar)findViewById(R.id.progressbar_serviceterms);
		mTitle = (TextView)findViewById(R.id.top_title);
		mTitle.setText(R.string.serviceterms);
		
		wbServiceTerms.getSettings().setJavaScriptEnabled(true);
		wbServiceTerms.loadUrl(url);
		wbServiceTerms.setWebViewClient(new WebViewClient(){
			// Returning false makes the WebView load every link itself instead of handing it to
			// another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			// The bar appears on every page start, including pages reached by following links
			// inside the terms, and onPageFinished hides it again.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pb.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb.setVisibility(View.GONE);
			}
			
		});
		btBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
