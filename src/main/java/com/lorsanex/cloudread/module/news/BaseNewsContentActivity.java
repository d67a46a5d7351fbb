package com.lorsanex.cloudread.module.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.comments.NewsComments;
import com.lorsanex.cloudread.common.comments.NewsCommentsParser;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.db.ReadNewsInfoHelper;
import com.lorsanex.cloudread.module.news.parser.NewsContent;
import com.lorsanex.cloudread.module.news.parser.NewsContentParser;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsInfoParser;
import com.lorsanex.cloudread.module.news.parser.NewsRecommendMessage;
import com.lorsanex.cloudread.module.news.parser.NewsRecommendMessageParser;
import com.lorsanex.cloudread.module.news.parser.Radio;
import com.lorsanex.cloudread.module.news.parser.RadioParser;
import com.lorsanex.cloudread.module.news.view.NewsContentTailView;
import com.lorsanex.cloudread.module.news.view.ProgressWebView;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.BitmapUtil;
import com.lorsanex.cloudread.util.BuileGestureExt;
import com.lorsanex.cloudread.util.HtmlUtil;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 新闻详情页: the article page shared by NewsContentActivity, PushNewsContentActivity,
 * QrNewsContentActivity and OfflineNewsContentActivity. The subclasses fill mNewsInfo (then call
 * initNewsInfo) and start the content request; this class shows the HTML body, the tail
 * (timeline, recommendations, comment preview), the share and more menus, the listen action and
 * the screenshot. Request ids 2 and 6 are left to the subclasses.
 */
public abstract class BaseNewsContentActivity extends BaseActivity implements View.OnClickListener,
		RequestListener {

	protected static final int NEWS_CONTENT_REQUEST_ID = 0;
	protected static final int NEWS_COMMENTS_REQUEST_ID = 1;
	protected static final int NEWS_RECOMMEND_REQUEST_ID = 3;
	protected static final int NEWS_RADIO_REQUEST_ID = 4;

	/** Article content type of the comment, collect and extra options. */
	private static final String APP_TYPE_NEWS = "230";
	/** Prefix of a relative article url. */
	private static final String CONTENT_HOST = "http://api.example/cloudnews";

	protected Context mContext;
	protected NewsInfo mNewsInfo = new NewsInfo();
	protected String mNewsId = "";
	protected String mNewsContentUrl;
	/** Local html file of an offline article. */
	protected String mHtmlPath;
	/** "true" when the page shows an offline article; set by the subclass before super.onCreate. */
	protected String mFromOffLine = "false";
	/** from_recommend of the recommend request: "1" from the tail recommendations, "2" from "guess". */
	protected String mFromRecommend;
	/** "0" for a map news item, which has a url but no id. */
	protected String mMapNewType;
	protected boolean mIsPush;
	protected boolean mIsQr;

	private Toolbar mToolBar;
	private ProgressWebView mWebView;
	private NewsContentTailView mTailView;
	private RelativeLayout mLoadButton;
	private RelativeLayout mShowPopBackgroundLayout;
	private GestureDetector mGestureDetector;
	private MoreOptionsPop mPop;
	private RequestJob mContentJob;
	private MediaPlayer mMediaPlayer;
	private RequestJob mRadioJob;

	private String mHtmlMode;
	private String mContentText;
	private boolean mTailRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.news_content_view);

		mGestureDetector = new BuileGestureExt(this, new BuileGestureExt.OnGestureResult() {

			@Override
			public void onGestureResult(int direction) {
				if (direction == 3) {
					finish();
					overridePendingTransition(0, R.anim.slide_right_out);
				}
			}
		}).Buile();

		mToolBar = (Toolbar) findViewById(R.id.toolbar_header);
		mToolBar.setTitle("");
		setSupportActionBar(mToolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mLoadButton = (RelativeLayout) findViewById(R.id.no_content_view);
		mLoadButton.setOnClickListener(this);
		mShowPopBackgroundLayout = (RelativeLayout) findViewById(R.id.show_pop_background);
		mTailView = (NewsContentTailView) findViewById(R.id.tail_view);

		mWebView = (ProgressWebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// the offline html links its images as files beside it
		mWebView.getSettings().setAllowFileAccess("true".equals(mFromOffLine));
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebView.setWebViewClient(new NewsWebViewClient());
		mWebView.setBackgroundResource(R.color.cloudread_color_news_item);
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});

		updateHtmlMode();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The subclass's onCreate has run: without a connection it made no request, so the copy
		// kept in the news cache is shown, or the retry view.
		if (!"true".equals(mFromOffLine) && !NetStateConect.hasNetWorkConection(mContext)
				&& TextUtils.isEmpty(mContentText) && !showCachedContent()) {
			mLoadButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes id and content url from mNewsInfo (a relative url gets the content host) and shows its
	 * timeline. Called again when a subclass has copied more fields into mNewsInfo.
	 */
	protected void initNewsInfo() {
		if (mNewsInfo == null) {
			mNewsInfo = new NewsInfo();
		}
		if (!TextUtils.isEmpty(mNewsInfo.getNewsId())) {
			mNewsId = mNewsInfo.getNewsId();
		}
		String url = mNewsInfo.getUrl();
		if (!TextUtils.isEmpty(url)) {
			mNewsContentUrl = url.startsWith("http") ? url : CONTENT_HOST + url;
		}
		ArrayList<NewsInfo> timelines = parseTimelines(mNewsInfo.getTimeline());
		if (timelines.size() > 0) {
			mTailView.fillTimelines(timelines);
		}
		supportInvalidateOptionsMenu();
	}

	/** timelinera is the JSON text of an array of news items. */
	private ArrayList<NewsInfo> parseTimelines(String timeline) {
		ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
		if (TextUtils.isEmpty(timeline)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(timeline);
			for (int i = 0; i < array.length(); i++) {
				list.add(new NewsInfoParser().parse(array.getString(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	protected void doRequestNewsContent(String requestUrl) {
		if (mContentJob != null) {
			mContentJob.cancelRequest();
		}
		mLoadButton.setVisibility(View.GONE);
		mContentJob = new RequestJob(requestUrl, null, new NewsContentParser(), 2);
		mContentJob.setRequestId(NEWS_CONTENT_REQUEST_ID);
		mContentJob.setRequestListener(this);
		mContentJob.doRequest();
	}

	/** Shows an html body in the page template; a whole html document is shown as it is. */
	protected void fillContent(String newsContent) {
		mContentText = newsContent;
		if (TextUtils.isEmpty(newsContent)) {
			mLoadButton.setVisibility(View.VISIBLE);
			return;
		}
		String html;
		String head = newsContent.trim().toLowerCase();
		if (head.startsWith("<!doctype") || head.startsWith("<html")) {
			html = newsContent;
		} else {
			html = HtmlUtil.htmlhead1 + mHtmlMode + HtmlUtil.getHtmlHead2() + newsContent
					+ HtmlUtil.htmlEnd;
		}
		String baseUrl = null;
		if ("true".equals(mFromOffLine) && !TextUtils.isEmpty(mHtmlPath)) {
			baseUrl = "file://" + mHtmlPath.substring(0, mHtmlPath.lastIndexOf("/") + 1);
		}
		mWebView.loadDataWithBaseURL(baseUrl, html, HtmlUtil.mimeType, HtmlUtil.encoding, null);
		mLoadButton.setVisibility(View.GONE);
	}

	/** Page classes: day/night, picture mode and the text size chosen under "more". */
	private void updateHtmlMode() {
		mHtmlMode = "day " + SharedPreferencesUtil.readString("noPicPic", "Pic") + " "
				+ SharedPreferencesUtil.readString("largemidlesmall", "middle");
	}

	private void saveContent(String content) {
		if (TextUtils.isEmpty(mNewsId)) {
			return;
		}
		try {
			NewsInfoHelper helper = new NewsInfoHelper(mContext).open();
			helper.update(mNewsId, content);
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Keeps the opened article in the read history (as PictureActivity does for a gallery). */
	private void saveReadNews() {
		if (TextUtils.isEmpty(mNewsId) || "true".equals(mFromOffLine)) {
			return;
		}
		try {
			ReadNewsInfoHelper helper = new ReadNewsInfoHelper(mContext).open();
			helper.insertNewsInfo(mNewsInfo);
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppApplication.getReadNewsHashSet().add(mNewsId);
		SharedPreferencesUtil.saveString("read_news_id", mNewsId);
	}

	/** Shows the content kept with the cached news list; false when there is none. */
	private boolean showCachedContent() {
		if (TextUtils.isEmpty(mNewsId)) {
			return false;
		}
		NewsContent cached = null;
		try {
			NewsInfoHelper helper = new NewsInfoHelper(mContext).open();
			cached = helper.getNewsContent(mNewsId);
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cached == null || TextUtils.isEmpty(cached.getContent())) {
			return false;
		}
		fillContent(cached.getContent());
		return true;
	}

	private void reloadContent() {
		if ("true".equals(mFromOffLine)) {
			if (!TextUtils.isEmpty(mHtmlPath)) {
				fillContent(HtmlUtil.getHtmlContent(mHtmlPath));
			}
		} else {
			doRequestNewsContent(mNewsContentUrl);
		}
	}

	/** Comment preview and recommendations, once per page and only online. */
	private void requestTail() {
		if (mTailRequested || "true".equals(mFromOffLine) || "0".equals(mMapNewType)
				|| !NetStateConect.hasNetWorkConection(mContext)) {
			return;
		}
		mTailRequested = true;
		if (!TextUtils.isEmpty(mNewsInfo.getFileUuid())) {
			doRequestComments(mNewsInfo.getFileUuid());
		}
		if (!TextUtils.isEmpty(mNewsId)) {
			doRequestRecommend(mNewsId);
		}
	}

	private void doRequestComments(String fileUuid) {
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("newsId", fileUuid));
		nameValueParams.add(new BasicNameValuePair("type", APP_TYPE_NEWS));
		nameValueParams.add(new BasicNameValuePair("pid", "1"));
		nameValueParams.add(new BasicNameValuePair("pageSize", "3"));
		RequestJob job = new RequestJob("http://api.example/cloudapi/mbfront/newsCommAll.htm",
				nameValueParams, new NewsCommentsParser(-1), 2);
		job.setRequestId(NEWS_COMMENTS_REQUEST_ID);
		job.setRequestListener(this);
		job.doRequest();
	}

	private void doRequestRecommend(String newsId) {
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("contentId", newsId));
		nameValueParams.add(new BasicNameValuePair("count", "4"));
		nameValueParams.add(new BasicNameValuePair("imei", Tool.getIMEI(mContext)));
		nameValueParams.add(new BasicNameValuePair("from_recommend",
				TextUtils.isEmpty(mFromRecommend) ? "0" : mFromRecommend));
		RequestJob job = new RequestJob("http://app.example/cloudapi/mbfront/recommend/relative.htm",
				nameValueParams, new NewsRecommendMessageParser(), 2);
		job.setRequestId(NEWS_RECOMMEND_REQUEST_ID);
		job.setRequestListener(this);
		job.doRequest();
	}

	/** 听新闻: plays the article's audio, or stops it when it is playing. */
	private void listenNews() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			return;
		}
		if (TextUtils.isEmpty(mNewsId)) {
			return;
		}
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("contentId", mNewsId));
		RequestJob job = new RequestJob(
				"http://api.example/cloudapi/mbfront/front/getAudioUrlInTime.htm", nameValueParams,
				new RadioParser(), 2);
		mRadioJob = job;
		job.setRequestId(NEWS_RADIO_REQUEST_ID);
		job.setRequestListener(this);
		job.doRequest();
	}

	private void playRadio(Radio radio) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
		}
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(radio.getRadioUrl());
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast("语音转换中，请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	/** 快照: draws the article area and opens the snapshot page with it. */
	public void getNewsBitmap() {
		View contentView = (View) mShowPopBackgroundLayout.getParent();
		final Bitmap bitmap = BitmapUtil.convertViewTo565Bitmap(contentView);
		if (bitmap == null) {
			return;
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				showProgress();
			}

			@Override
			protected Void doInBackground(Void... params) {
				BitmapUtil.saveBitmap(bitmap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dismissProgress();
				if (isFinishing()) {
					return;
				}
				Intent intent = new Intent(mContext, ScreenshotActivity.class);
				intent.putExtra("newsInfo", mNewsInfo);
				startActivity(intent);
			}
		}.execute();
	}

	private String getShareUrl() {
		if (!TextUtils.isEmpty(mNewsInfo.getShareUrl())) {
			return mNewsInfo.getShareUrl();
		}
		if (!TextUtils.isEmpty(mNewsInfo.getWeixinUrl())) {
			return mNewsInfo.getWeixinUrl();
		}
		return mNewsContentUrl;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_operate, menu);
		// a map news item has no id for comments, collecting or ups
		if ("0".equals(mMapNewType)) {
			menu.findItem(R.id.action_more).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, R.anim.slide_right_out);
			return true;
		case R.id.action_share:
			mShowPopBackgroundLayout.setVisibility(View.VISIBLE);
			mPop = new MoreOptionsPop(mContext);
			mPop.showShare(APP_TYPE_NEWS, mNewsId, getString(R.string.cloudread_app_name) + ": "
					+ mNewsInfo.getTitle(), getShareUrl(), mNewsInfo.getSummary(), null);
			mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mShowPopBackgroundLayout.setVisibility(View.GONE);
				}
			});
			return true;
		case R.id.action_more:
			mShowPopBackgroundLayout.setVisibility(View.VISIBLE);
			mPop = new MoreOptionsPop(mContext);
			mPop.setFileuuid(mNewsInfo.getFileUuid());
			mPop.showExtra(APP_TYPE_NEWS, mNewsId, mNewsInfo.getCommentFlag());
			mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mShowPopBackgroundLayout.setVisibility(View.GONE);
				}
			});
			mPop.setOnTextSizeChangeListener(new MoreOptionsPop.OnTextSizeChangeListener() {

				@Override
				public void onTextSizeChanged() {
					updateHtmlMode();
					fillContent(mContentText);
				}
			});
			mPop.setOnListenClickListener(new MoreOptionsPop.OnListenClickListener() {

				@Override
				public void onListenClick() {
					listenNews();
				}
			});
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.no_content_view) {
			mLoadButton.setVisibility(View.GONE);
			reloadContent();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_right_out);
	}

	@Override
	public void onStartRequest(RequestJob job) {
		// the tail and the audio load without the progress dialog
		int id = job.getRequestId();
		if (id != NEWS_COMMENTS_REQUEST_ID && id != NEWS_RECOMMEND_REQUEST_ID
				&& id != NEWS_RADIO_REQUEST_ID) {
			showProgress();
		}
	}

	@Override
	public void onSuccess(RequestJob job) {
		switch (job.getRequestId()) {
		case NEWS_CONTENT_REQUEST_ID:
			dismissProgress();
			String content = ((NewsContent) job.getBaseType()).getContent();
			if (TextUtils.isEmpty(content)) {
				if (!showCachedContent()) {
					mLoadButton.setVisibility(View.VISIBLE);
				}
			} else {
				fillContent(content);
				saveContent(content);
				saveReadNews();
			}
			break;
		case NEWS_COMMENTS_REQUEST_ID:
			mTailView.fillComments(APP_TYPE_NEWS, (NewsComments) job.getBaseType(),
					mNewsInfo.getFileUuid(), mNewsInfo.getCommentFlag());
			break;
		case NEWS_RECOMMEND_REQUEST_ID:
			mTailView.fillRecommend(((NewsRecommendMessage) job.getBaseType()).getNewsList());
			break;
		case NEWS_RADIO_REQUEST_ID:
			playRadio((Radio) job.getBaseType());
			break;
		default:
			dismissProgress();
			break;
		}
	}

	@Override
	public void onFail(RequestJob job) {
		switch (job.getRequestId()) {
		case NEWS_COMMENTS_REQUEST_ID:
		case NEWS_RECOMMEND_REQUEST_ID:
			break;
		case NEWS_RADIO_REQUEST_ID:
			ToastUtil.showToast("语音转换中，请稍后重试", Toast.LENGTH_SHORT);
			break;
		default:
			// the content, or a subclass's request before it
			dismissProgress();
			if (TextUtils.isEmpty(mContentText) && !showCachedContent()) {
				mLoadButton.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mContentJob != null) {
			mContentJob.cancelRequest();
		}
		if (mRadioJob != null) {
			mRadioJob.cancelRequest();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mWebView.destroy();
		super.onDestroy();
	}

	class NewsWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgress();
			requestTail();
		}
	}
}
