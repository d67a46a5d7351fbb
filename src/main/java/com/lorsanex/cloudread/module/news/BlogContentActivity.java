/*
 * Shows one news or blog article in a WebView. The article comes either from an HTML summary
 * passed in the intent or from a fetch of the intent's url. onCreate reads the extras, sets up the
 * toolbar, WebView and display mode, then loads the content. RequestJob results come back through
 * the RequestListener callbacks, which dispatch on request id to fillContent or to the tail view's
 * comment list. When a page finishes rendering, MyWebViewClient requests comments for some message
 * types. A retry view stays visible whenever no content is rendered, and the nested intentBuilder
 * packs the extras that onCreate reads.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.comments.NewsComments;
import com.lorsanex.cloudread.common.comments.NewsCommentsParser;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.module.news.parser.NewsContent;
import com.lorsanex.cloudread.module.news.parser.NewsContentParser;
import com.lorsanex.cloudread.module.news.view.NewsContentTailView;
import com.lorsanex.cloudread.module.news.view.ProgressWebView;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.BaseIntentBuilder;
import com.lorsanex.cloudread.util.BuileGestureExt;
import com.lorsanex.cloudread.util.HtmlUtil;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BlogContentActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * Article id; it is also sent as newsId in the comment request and passed to the share and
     * extra popups and to the tail view.
     */
    private String mBlogId;
    private String mBlogTitle;
    private String mBlogContentUrl;
    private String mBlogWeiXinUrl;
    /**
     * Message type code kept as text; it is compared against String.valueOf of ints to pick menu
     * items and to decide whether comments are fetched.
     */
    private String mMessageType;
    /**
     * When non-empty, this summary is rendered directly and no article request is made.
     */
    protected String mNewsSummary;

    private MenuItem mActionMore;

    /**
     * Request ids let the shared onSuccess and onFail callbacks tell the article response apart
     * from the comments response.
     */
    protected static final int NEWS_COMMENTS_REQUEST_ID = 1;
    private static final int NEWS_REQUEST_ID = 0;
    private NewsContentTailView mTailView;
    private RequestJob job;
    private GestureDetector mGestureDetector;

    private ProgressWebView mWebView;

    private RelativeLayout mLoadButton;

    /**
     * Space-separated mode words, e.g. "day Pic middle" with default preferences, which
     * fillContent places in the html tag's class attribute.
     */
    private String mHtmlMode;

    private Context mContext;

    private Toolbar mToolBar;

    private MoreOptionsPop moreOptionsPop;

    private RelativeLayout mShowPopBackgroundLayout;

    private final static String ENCODING = "utf-8";
    private final static String MIMETYPE = "text/html";
    private final static String URL_HEADER = "http:";

    /**
     * Last content handed to fillContent, kept so that a text-size change can re-render without a
     * new request.
     */
    private String mContentText;
    private String mLargemidlesmall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.news_content_view);

        Intent intent = this.getIntent();
        mBlogId = intent.getExtras().getString("id");
        mBlogTitle = intent.getExtras().getString("title");
        mBlogContentUrl = intent.getExtras().getString("url");
        mBlogWeiXinUrl = intent.getExtras().getString("weixinUrl");
        mMessageType = intent.getStringExtra("messageType");
        mNewsSummary = intent.getStringExtra("news_summary");

        // Swipe handling: direction 3 closes the activity with the same slide-out animation as the
        // home button, and every other direction is ignored. onTouchEvent feeds events into this
        // detector.
        mGestureDetector = new BuileGestureExt(this, new BuileGestureExt.OnGestureResult() {

            @Override
            public void onGestureResult(int direction) {
                switch (direction) {
                case 3:
                    finish();
                    overridePendingTransition(0, R.anim.slide_right_out);
                    break;
                default:
                    break;
                }

            }
        }).Buile();

        // actionbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar_header);

        // The title is cleared so the toolbar shows no text once it becomes the support action
        // bar.
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLoadButton = (RelativeLayout) findViewById(R.id.no_content_view);
        mLoadButton.setOnClickListener(this);
        mShowPopBackgroundLayout = (RelativeLayout) findViewById(R.id.show_pop_background);
        mTailView = (NewsContentTailView) findViewById(R.id.tail_view);
        mWebView = (ProgressWebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Uses cached resources whenever they exist, even stale ones, and goes to the network only
        // otherwise.
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 优先权设置最高
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setBackgroundResource(R.color.cloudread_color_news_item);

       
        // Day mode is fixed here; the picture and text-size words come from preferences, with
        // defaults "Pic" and "middle".
        String daynight = "day";
        String noPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");
        mLargemidlesmall = SharedPreferencesUtil.readString("largemidlesmall", "middle");
        setHtmlMode(daynight+" "+noPicPic+" "+mLargemidlesmall);

        // Downloads are handed to an ACTION_VIEW intent for another app. Only http and https URLs
        // are passed on; any other URL is dropped silently.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }

        });

        // setOverScrollMode needs API 9, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // If a summary is present it is rendered directly. Otherwise the url is fetched when a
        // network is available, or else the retry view is shown, and clicking it reruns the
        // request.
        if (TextUtils.isEmpty(mNewsSummary)) {
            if (NetStateConect.hasNetWorkConection(mContext)) {
                doRequestNewsContent(mBlogContentUrl);
            } else {
                mLoadButton.setVisibility(View.VISIBLE);
            }
        } else {
            fillContent(mNewsSummary);
        }
    }

    /**
     * Starts the article fetch with no request parameters; NewsContentParser produces the
     * NewsContent that onSuccess reads under NEWS_REQUEST_ID.
     */
    private void doRequestNewsContent(String requestUrl) {
        RequestJob job = new RequestJob(requestUrl, null, new NewsContentParser(), 2);
        job.setRequestId(NEWS_REQUEST_ID);
        job.setRequestListener(BlogContentActivity.this);
        job.doRequest();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        getMenuInflater().inflate(R.menu.action_operate, menu);
        // The more item is hidden when mMessageType equals "231"; the share item stays visible.
        mActionMore = menu.findItem(R.id.action_more);
        if (String.valueOf(231).equals(mMessageType)) {
            mActionMore.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            overridePendingTransition(0, R.anim.slide_right_out);
            returnValue = true;
            break;
        case R.id.action_share:
            // The dim background is shown before the popup opens and hidden by the popup's dismiss
            // listener, so each path that opens a popup registers one.
            mShowPopBackgroundLayout.setVisibility(View.VISIBLE);
            moreOptionsPop = new MoreOptionsPop(BlogContentActivity.this);
            moreOptionsPop.showShare(mMessageType, mBlogId, getString(R.string.cloudread_app_name) + ": "
                    + mBlogTitle, mBlogContentUrl, mBlogTitle, null);
            moreOptionsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mShowPopBackgroundLayout.setVisibility(View.GONE);

                }
            });
            returnValue = true;
            break;

        case R.id.action_more:
            mShowPopBackgroundLayout.setVisibility(View.VISIBLE);
            moreOptionsPop = new MoreOptionsPop(BlogContentActivity.this);
            moreOptionsPop.showExtra(mMessageType, mBlogId, "");
            moreOptionsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mShowPopBackgroundLayout.setVisibility(View.GONE);

                }
            });
            // After a text-size change, the mode is rebuilt from the current preferences and the
            // cached content is re-rendered. If nothing has loaded yet, mContentText is null and
            // fillContent just leaves the retry view showing.
            moreOptionsPop.setOnTextSizeChangeListener(new MoreOptionsPop.OnTextSizeChangeListener() {
                @Override
                public void onTextSizeChanged() {
                    setHtmlMode("day "+SharedPreferencesUtil.readString("noPicPic", "Pic")+" "+SharedPreferencesUtil.readString("largemidlesmall", "middle"));
                    fillContent(mContentText);
                }
            });
            returnValue = true;
            break;
        default:
            returnValue = super.onOptionsItemSelected(item);
            break;
        }
        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.no_content_view:
            // The retry view is hidden at once, and the request fires 200 ms later through a
            // Handler bound to the UI thread's looper.
            mLoadButton.setVisibility(View.GONE);
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    doRequestNewsContent(mBlogContentUrl);
                }
            }, 200);
            break;
        default:
            break;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event that reaches the activity goes to the swipe detector, and its result
        // is returned.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Matches the slide-out animation used by the home and swipe exits.
        overridePendingTransition(0, R.anim.slide_right_out);

    }

    public void fillContent(String newsContent) {
        // The retry view is shown first and hidden only after non-empty content is loaded, so null
        // or empty content leaves it visible.
        mLoadButton.setVisibility(View.VISIBLE);
        mContentText = newsContent;
        
        if (!TextUtils.isEmpty(newsContent)) {
            // Builds the page in order: the html tag's class attribute opened with the mode words,
            // then HtmlUtil.getHtmlHead2(), then the content, then closing body and html tags.
            String html = "<!DOCTYPE html><html class='"+getHtmlMode()+HtmlUtil.getHtmlHead2()+newsContent+"</body></html>";
            System.out.println("html:"+html);
            // With a null base URL the markup is loaded as data. This load also fires
            // MyWebViewClient's page callbacks, so each re-render repeats the comment request for
            // qualifying types.
            mWebView.loadDataWithBaseURL(null, html, MIMETYPE, ENCODING, null);
            mLoadButton.setVisibility(View.GONE);
        }
        
    }

    private void doRequestComments(String fileUuid) {
        List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
        // Parameters are the article id as newsId, the current message type, pid "1" and pageSize
        // "3". The response arrives in onSuccess under NEWS_COMMENTS_REQUEST_ID and goes to the
        // tail view.
        nameValueParams.add(new BasicNameValuePair("newsId", fileUuid));
        nameValueParams.add(new BasicNameValuePair("type", mMessageType));
        nameValueParams.add(new BasicNameValuePair("pid", "1"));
        nameValueParams.add(new BasicNameValuePair("pageSize", "3"));
        RequestJob job = new RequestJob("http://api.example/cloudapi/mbfront/newsCommAll.htm", nameValueParams,
                new NewsCommentsParser(-1), 2);
        job.setRequestId(NEWS_COMMENTS_REQUEST_ID);
        job.setRequestListener(BlogContentActivity.this);
        job.doRequest();
    }

    @Override
    public void onStartRequest(RequestJob job) {
        // The progress indicator shown here is dismissed in onSuccess, onFail or onPageFinished.
        showProgress();

    }

    @Override
    public void onSuccess(RequestJob job) {

        dismissProgress();
        switch (job.getRequestId()) {
        case NEWS_REQUEST_ID:
            // This cast relies on the NewsContentParser given in doRequestNewsContent producing a
            // NewsContent.
            NewsContent newContent = (NewsContent) job.getBaseType();
            fillContent(newContent.getContent());
            break;

        case NEWS_COMMENTS_REQUEST_ID:
            NewsComments comments = (NewsComments) job.getBaseType();
            mTailView.fillComments(mMessageType, comments, mBlogId, "");
            break;
        default:
            break;
        }

    }

    @Override
    public void onFail(RequestJob job) {
        dismissProgress();
        switch (job.getRequestId()) {
        // Only a failed article fetch brings back the retry view; a failed comment fetch just ends
        // the progress indicator.
        case NEWS_REQUEST_ID:
            mLoadButton.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the launch intent with id, title, url, weixinUrl and messageType extras. It never
     * adds news_summary, so activities launched through it fetch their content in onCreate, or
     * show the retry view when offline.
     */
    public static class intentBuilder extends BaseIntentBuilder {

        private String m_blogId;
        private String m_blogTitle;
        private String m_blogContentUrl;
        private String m_messageType;
        private String m_blogWeiXinUrl;

        public void setBlogId(String s) {
            this.m_blogId = s;
        }

        public void setBlogTitle(String s) {
            this.m_blogTitle = s;
        }

        public void setBlogContentUrl(String s) {
            this.m_blogContentUrl = s;
        }

        public void setBlogWeiXinUrl(String s) {
            this.m_blogWeiXinUrl = s;
        }

        public void setMessageType(String s) {
            this.m_messageType = s;
        }

        @Override
        public Intent build() {
            Intent resultIntent = new Intent(this.m_context, BlogContentActivity.class);
            resultIntent.putExtra("id", this.m_blogId);
            resultIntent.putExtra("title", this.m_blogTitle);
            resultIntent.putExtra("url", this.m_blogContentUrl);
            resultIntent.putExtra("weixinUrl", this.m_blogWeiXinUrl);
            resultIntent.putExtra("messageType", this.m_messageType);

            return resultIntent;
        }

    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BlogContentActivity.this.dismissProgress();
            // Comments are requested only for message types "20", "21" and "290", after every
            // finished page load.
            if (String.valueOf(20).equals(mMessageType)
                    || String.valueOf(21).equals(mMessageType)
                    || String.valueOf(290).equals(mMessageType)) {
                doRequestComments(mBlogId);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows progress at each page start, paired with the dismiss in onPageFinished.
            BlogContentActivity.this.showProgress();
        }
    }

    public String getHtmlMode() {
        return mHtmlMode;
    }

    public void setHtmlMode(String mHtmlMode) {
        this.mHtmlMode = mHtmlMode;
    }

}
