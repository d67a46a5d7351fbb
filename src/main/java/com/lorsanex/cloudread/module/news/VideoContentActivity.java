/*
 * Shows one video news item: its title, its time with author, its summary and its cover image, and
 * tapping the cover plays the item's MP4 through PlayMedia. The item arrives as a serialized
 * VideoNewsInfo extra, and details are fetched first when the page was opened from a push or when
 * the item has a URL but no title. A push launch takes two chained requests: the push lookup
 * yields a path, and that path feeds the detail request. Both requests report back through the
 * RequestListener callbacks, keyed by request id. The detail response is copied into m_data before
 * initUI draws it, so the views read only from that one object.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.ReaderProActivity;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.module.push.PushInfo;
import com.lorsanex.cloudread.module.push.PushInfoParser;
import com.lorsanex.cloudread.parser.SimpleParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.BuileGestureExt;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.Tool;

/**
 * 视频详情页
 * 
 */
public class VideoContentActivity extends BaseActivity implements View.OnClickListener, RequestListener {

	/**
	 * Request ids let the shared onSuccess tell the detail fetch from the push lookup, while
	 * onFail handles both alike.
	 */
	private static final int REQUEST_GET_DATA = 0;
	private static final int REQUEST_GET_PUSH_INFO = 1;

	private Toolbar			mToolBar;

	private TextView 		m_title;
	private TextView 		m_time;
	private VideoView		m_video;
	private TextView 		m_content;
	private ImageView		m_image;
	
	/**
	 * Holds the item being shown; it comes from the "data" extra and is overwritten field by field
	 * when details arrive.
	 */
	private VideoNewsInfo 	m_data;
	private Boolean 		m_accessed	= false;

	private RequestJob		m_request;
	private GestureDetector	mGestureDetector;

	private Context			mContext;

	private RelativeLayout	m_greyLayout;
	private MoreOptionsPop	mPop;

	//消息类型
	private String mMessageType;
	//是否来自推送
	private boolean mIsPush;
	private String mNewsId = "";
	private PlayMedia playMedia;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cloudread_activity_video_content);

		mContext = this;
		this.initView();
		this.initListener();

		Intent intent = getIntent();

		this.m_data = (VideoNewsInfo) intent.getSerializableExtra("data");
		mMessageType = intent.getStringExtra("messageType");
		if(intent.hasExtra("isPush")){
			// Read only when the extra is present, so mIsPush stays false for ordinary launches.
			mIsPush = intent.getBooleanExtra("isPush", false);
		}
		mNewsId = intent.getStringExtra("newsId");

		// Push launches fetch by newsId. Other launches fetch only when the URL is set and the
		// title is null; for example, such an item goes through onReload, while an item that
		// already has a title is drawn at once.
		if(mIsPush) {
			doPushInfoRequest(mNewsId);
		} else {
			Boolean needRequest = this.m_data.getUrl() != null && this.m_data.getTitle() == null;
			if( needRequest ) {
				this.onReload();
			} else {
				this.initUI();
			}
		}

		this.m_accessed = false;
	}

	protected void initView() {
		//设置toolbar
		mToolBar = (Toolbar) findViewById(R.id.toolbar_header);
		// The toolbar must be installed as the support action bar before getSupportActionBar is
		// used, and its own title is blanked.
		setSupportActionBar(mToolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		this.m_title = (TextView) findViewById(R.id.title);
		this.m_time = (TextView) findViewById(R.id.time);

		this.m_video = (VideoView) findViewById(R.id.video);
		this.m_image = (ImageView) findViewById(R.id.image);
		this.m_content = (TextView) findViewById(R.id.content);
		this.m_greyLayout = (RelativeLayout) this.findViewById(R.id.grey);
		// Swipe results from BuileGestureExt arrive here; only direction 3 acts, and every other
		// value is ignored.
		this.mGestureDetector = new BuileGestureExt(this, new BuileGestureExt.OnGestureResult() {

			@Override
			public void onGestureResult(int direction) {
				switch (direction) {
				// direction 3 closes the page
				case 3:
					VideoContentActivity.this.finish();
					VideoContentActivity.this.m_accessed = true;
					VideoContentActivity.this.overridePendingTransition(0, R.anim.slide_right_out);
					break;
				default:
					break;
				}
			}
		}).Buile();
	}

	protected void initListener() {
		this.m_image.setOnClickListener(this);
	}

	protected void initUI() {
		this.m_title.setText(this.m_data.getTitle());
		// Time and author share one line, separated by four spaces; string concatenation renders a
		// null part as the text "null".
		this.m_time.setText(this.m_data.getFullFormatTime() + "    " + this.m_data.getAuthor());
		this.m_content.setText(this.m_data.getSummary());

		this.displayImage(this.m_data.getTitleImg(), this.m_image);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_operate, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hasConsume = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			this.overridePendingTransition(0, R.anim.slide_right_out);
			hasConsume = true;
			break;
		case R.id.action_share:
			// Both popups dim the page with the grey overlay, which their dismiss listener hides
			// again. A new popup is built on every tap, and the news id is turned into text by
			// appending an empty string.
			m_greyLayout.setVisibility(View.VISIBLE);
			mPop = new MoreOptionsPop(mContext);
			mPop.showShare(mMessageType, m_data.getNewsId() + "", m_data.getTitle(), m_data.getWeixinUrl(), m_data.getSummary(), null);
			mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					m_greyLayout.setVisibility(View.GONE);
				}
			});
			hasConsume = true;
			break;
		case R.id.action_more:
			m_greyLayout.setVisibility(View.VISIBLE);
			mPop = new MoreOptionsPop(mContext);
			mPop.setFileuuid(m_data.getFileUuid());
			mPop.showExtra(mMessageType, m_data.getNewsId()+ "", m_data.getCommentFlag());
			mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					m_greyLayout.setVisibility(View.GONE);
				}
			});
			hasConsume = true;
			break;
		default:
			hasConsume = super.onOptionsItemSelected(item);
			break;
		}
		return hasConsume;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, and its result decides whether the event
		// counts as consumed.
		return this.mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		this.m_accessed = true;
		this.overridePendingTransition(0, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			// Plays the MP4 path that came either from the intent or from the detail response.
			PlayMedia.getInstance().playMediaVideo(this.mContext, false, this.m_data.getMp4Path(), this.m_data.getTitle());
			break;
		}
	}


	/**
	 * 推送点进来进接口
	 */
	protected void doPushInfoRequest(String id) {
		// The progress indicator stays up through both chained requests. It is dismissed only when
		// the detail request succeeds or either request fails.
		this.showProgress();
		String url = "http://xuan.example/cloudnews/push/" + id + ".p";
		RequestJob dataRequest = new RequestJob(url, null, new PushInfoParser(), 2);
		dataRequest.setRequestListener(this);
		dataRequest.setRequestId(REQUEST_GET_PUSH_INFO);
		dataRequest.doRequest();
	}

	protected void onReload() {
		this.showProgress();
		this.doDataRequest(m_data.getUrl());
	}

	protected void doDataRequest(String url) {
		if (this.m_request != null) {
			m_request.cancelRequest();
		}

		// SimpleParser turns the response into a SimpleMessage, whose body map is read by
		// onGetDataSuccess.
		RequestJob dataRequest = new RequestJob(url, null, new SimpleParser(), 2);
		dataRequest.setRequestId(REQUEST_GET_DATA);
		dataRequest.setRequestListener(this);
		dataRequest.doRequest();
	}


	private void displayImage(String url, ImageView iv) {
		// An empty or null URL shows the small default image at once. Otherwise Picasso shows the
		// large default while loading and on error, and fit() scales the picture to the view's
		// size.
		if(!TextUtils.isEmpty(url)) {
			Picasso.with(this.mContext)
					.load(url)
					.placeholder(R.drawable.big_news_default_img)
					.error(R.drawable.big_news_default_img)
					.fit()
					.into(iv);
		} else {
			iv.setImageResource(R.drawable.news_default_img);
		}
	}

	@Override
	public void onStartRequest(RequestJob job) {

	}

	@Override
	public void onSuccess(RequestJob job) {
		switch(job.getRequestId()) {
			case REQUEST_GET_DATA:
				this.dismissProgress();
				this.onGetDataSuccess((SimpleMessage) job.getBaseType());
				break;
			case REQUEST_GET_PUSH_INFO:
				PushInfo pushInfo = (PushInfo)job.getBaseType();
				// The push lookup yields only a path. Appending it to the base address starts the
				// detail request, so a success here leads to a second onSuccess with
				// REQUEST_GET_DATA.
				this.doDataRequest("http://xuan.example/cloudnews" + pushInfo.getUrl());
				break;
		}
	}

	private void onGetDataSuccess(SimpleMessage msg) {
		// The id goes through String.valueOf, so a numeric value is accepted. Every other field is
		// cast to String, and a non-String value there throws ClassCastException.
		String id = String.valueOf(msg.getBody().get("id"));
		m_data.setNewsId(id);
		m_data.setTitle((String) msg.getBody().get("name"));
		m_data.setSummary((String) msg.getBody().get("description"));
		m_data.setTitleImg((String) msg.getBody().get("coverPath"));
		m_data.setMp4Path((String) msg.getBody().get("mp4Path"));
		m_data.setCommAmount((String) msg.getBody().get("commAmount"));
		m_data.setCommentFlag((String) msg.getBody().get("commentFlag"));
		m_data.setFileUuid((String) msg.getBody().get("fileUuid"));
		m_data.setFullFormatTime((String) msg.getBody().get("showTime"));
		m_data.setAuthor((String) msg.getBody().get("origin"));
		m_data.setShareUrl((String) msg.getBody().get("shareUrl"));
		m_data.setWeixinUrl((String) msg.getBody().get("weixinUrl"));

		this.initUI();
	}

	@Override
	public void onFail(RequestJob job) {
		// A failure of either request ends the progress indicator and shows a load-failed toast;
		// the page keeps whatever it showed before.
		this.dismissProgress();
		this.showToast("加载失败");
	}

	@Override
	public void onResume() {
		super.onResume();
		this.m_accessed = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasConsume = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// When the page came from a push and Tool.isRunning returns false for the app
				// package, ReaderProActivity is started before this page finishes. Returning true
				// consumes the back key without calling super.
				if(mIsPush && !Tool.isRunning(this, "com.lorsanex.cloudread")) {
					Intent intent = new Intent(this, ReaderProActivity.class);
					startActivity(intent);
				}
				this.finish();
				hasConsume = true;
				break;
			default:
				hasConsume = super.onKeyDown(keyCode, event);
				break;
		}
		return hasConsume;
	}
}
