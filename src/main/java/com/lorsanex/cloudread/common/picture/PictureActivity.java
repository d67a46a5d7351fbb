/*
 * Shows a swipeable gallery of pictures for one news item. onCreate reads intent extras in
 * initData, then initView loads the pictures. If the "picturesurl" extra is present, it starts
 * PictureNewsTask directly; otherwise doDataRequest first fetches push info, and onSuccess builds
 * the pictures URL and starts the same task. On a non-empty result the task records the item as
 * read, enables the options menu and passes the first PictureNews to loadPicNews, which fills the
 * pager; onPageSelected then keeps the page counter, summary, current picture URL and picture id
 * in step. showOrhideMessage slides the toolbar and bottom bar in and out, the menu offers share,
 * comment and save, and failures show a reload view that repeats the same load path.
 */
package com.lorsanex.cloudread.common.picture;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.ReaderProActivity;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.db.ReadNewsInfoHelper;
import com.lorsanex.cloudread.module.news.adapter.PicturePagerAdapter;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.PictureNews;
import com.lorsanex.cloudread.module.news.parser.PicturesParser;
import com.lorsanex.cloudread.module.push.PushInfo;
import com.lorsanex.cloudread.module.push.PushInfoParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.util.Tool;
import com.lorsanex.cloudread.view.PicViewPager;
import com.lorsanex.cloudread.view.ZoomImageView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PictureActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener 
,RequestListener {

	/**
	 * Intent extra key; when true, PictureNewsTask requests the URL with no parameters.
	 */
	public static final String FROM_TAG = "fromtag";
	
	private static final String TAG = PictureActivity.class.getSimpleName();
	
	private ViewPager mViewPager;
	private PicturePagerAdapter mPicturePagerAdapter;
	private TextView mTvTitle;
	private TextView mTvPage;
	private TextView mTvSummary;
	private TextView mReload;
	private PictureNewsTask mPictureNewsTask;
	/**
	 * Empty or null means the pictures URL must first come from doDataRequest; onSuccess fills it
	 * in.
	 */
	private String picturesUrl = "";
	/**
	 * When true, loadPicNews replaces the title, file uuid, comment flag and comment amount from
	 * the intent with values from the loaded PictureNews.
	 */
	private boolean from = false;
	private boolean fromTag = false;
	
	private TranslateAnimation mTitleHideAnimation;
	private TranslateAnimation mTitleShowAnimation;
	private TranslateAnimation mBottomHideAnimation;
	private TranslateAnimation mBottomShowAnimation;
	/**
	 * True while the bars are hidden; showOrhideMessage flips it.
	 */
	private boolean hideImgInfo = false;
	private LinearLayout mLayoutBottom;
	
	private String curPicUrl;
	
	private String mTitle;
	private String mFileUuid;
	private String mCommentFlag;
	private String mComment;
	private String mWeixinUrl;
	private String mMessageType;
	private String mId;
	private String mNewsId;
	private String mSummary;
	private String mCurPicId;// 当前图片Id
	/**
	 * Stays false until a load returns at least one PictureNews, so onCreateOptionsMenu inflates
	 * nothing before then.
	 */
	private boolean showMenu = false;
	/**
	 * Pager page to open first, from the "picIndex" extra; defaults to 0.
	 */
	private int mPicIndex;
	private boolean mIsPush;
	private Toolbar toolbar;
	
	/**
	 * Null until loadPicNews runs; onPageSelected indexes into it by page position.
	 */
	private ArrayList<PictureInfo> mList; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_picture);
		// 使用Toolbar作为actionBar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// initData must run before initView, because initView reads picturesUrl and mId to choose
		// how to load. The animations are needed only later, by showOrhideMessage.
		initData();
		initView();
		initAnimation();
	}
	
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.textview_picture_title);
		mTvPage = (TextView) findViewById(R.id.textview_picture_page);
		mViewPager = (PicViewPager) findViewById(R.id.viewpager_picture);
		mReload = (TextView) findViewById(R.id.textview_no_pictures);
		mTvSummary = (TextView) findViewById(R.id.textview_picture_summary);
		mLayoutBottom = (LinearLayout) findViewById(R.id.pic_bottom_info);
		mViewPager.setOnPageChangeListener(this);
		mReload.setOnClickListener(this);
		mTvSummary.setMovementMethod(new ScrollingMovementMethod());
		mReload.setVisibility(View.GONE);
		
		// This progress is dismissed in PictureNewsTask.onPostExecute or in onFail.
		showProgress();
		if (TextUtils.isEmpty(picturesUrl)) {
			doDataRequest(mId);
		} else {
			mPictureNewsTask = new PictureNewsTask(picturesUrl);
			mPictureNewsTask.execute();
		}
	}
	
	private void initAnimation() {
		// Each bar slides by its own height over 300 ms; for example, the title hide moves from y
		// 0 to -titleheight. fillAfter holds the end position until the listener clears the
		// animation and hides or shows the real views.
		int titleheight = getResources().getDimensionPixelSize(R.dimen.pic_title_bar_height);
		int bottomheight = getResources().getDimensionPixelSize(R.dimen.pic_bottom_bar_height);
		
		long durationMillis = 300;
		
		mTitleHideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -titleheight);
		mTitleHideAnimation.setDuration(durationMillis);
		mTitleHideAnimation.setFillAfter(true);
		mTitleHideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		mTitleShowAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, -titleheight, Animation.ABSOLUTE, 0.0f);
		mTitleShowAnimation.setDuration(durationMillis);
		mTitleShowAnimation.setFillAfter(true);
		mTitleShowAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		mBottomHideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, bottomheight);
		mBottomHideAnimation.setDuration(durationMillis);
		mBottomHideAnimation.setFillAfter(true);
		mBottomHideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		mBottomShowAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, bottomheight, Animation.ABSOLUTE, 0.0f);
		mBottomShowAnimation.setDuration(durationMillis);
		mBottomShowAnimation.setFillAfter(true);
		mBottomShowAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		mTitleHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation before hiding the action bar and setting the bottom bar
				// GONE drops the held offset, so neither view stays translated.
				toolbar.clearAnimation();
				getSupportActionBar().hide();
				mLayoutBottom.clearAnimation();
				mLayoutBottom.setVisibility(View.GONE);
			}
		});
		
		mTitleShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Same clean-up for showing: the held offset is removed and the real views are
				// made visible.
				toolbar.clearAnimation();
				getSupportActionBar().show();
				mLayoutBottom.clearAnimation();
				mLayoutBottom.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void initData() {
		Intent intent = getIntent();
		
		mTitle = intent.getStringExtra("title");
		mComment = intent.getStringExtra("comment");
		picturesUrl = intent.getStringExtra("picturesurl");
		mFileUuid = intent.getStringExtra("fileUuid");
		mPicIndex = intent.getIntExtra("picIndex", 0);
		mCommentFlag = intent.getStringExtra("commentFlag");
		mWeixinUrl = intent.getStringExtra("weixinUrl");
		fromTag = intent.getBooleanExtra(FROM_TAG, false);
		from = intent.getBooleanExtra("from", false);
		mMessageType = intent.getStringExtra("messageType");
		mId = intent.getStringExtra("newsId");
		// mId and mNewsId both start from "newsId". loadPicNews may replace mId with the loaded
		// item's id, while mNewsId is kept for recording read state.
		mNewsId = intent.getStringExtra("newsId");
		if (intent.hasExtra("isPush")) {
			mIsPush = intent.getBooleanExtra("isPush", false);
		}
		// The message type defaults to "230", which selects the file-uuid branch in
		// clickCommentMenu.
		if (TextUtils.isEmpty(mMessageType)) {
			mMessageType = String.valueOf(230);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only after a successful load sets showMenu and calls
		// supportInvalidateOptionsMenu.
		if (showMenu) {
			showMenuIcons(menu);
			getMenuInflater().inflate(R.menu.menu_picture, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.action_share:
				clickShareMenu();
				break;
			case R.id.action_comment:
				clickCommentMenu();
				break;
	        case R.id.action_download:
	        		clickDownloadMenu();
	        		break;
        default:
        		result = super.onOptionsItemSelected(item);
        		break;
		}
		return result;
	}
	
	private void showMenuIcons(Menu menu) {
		// Calls setOptionalIconsVisible on the menu implementation through reflection so item
		// icons are drawn. A missing method is ignored; any other reflection failure is rethrown
		// as a RuntimeException.
		if (menu != null && "MenuBuilder".equals(menu.getClass().getSimpleName())) {//判断为了让menu菜单显示图标  
			try {
				Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (NoSuchMethodException e) {

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	protected void doDataRequest(String id) {
		// The result arrives in onSuccess or onFail, because this activity is set as the request
		// listener.
		RequestJob dataRequest = new RequestJob("http://cloud.example/cloudnews/push/" + id + ".p", null,
				new PushInfoParser(), 2);
		dataRequest.setRequestListener(this);
		dataRequest.doRequest();
	}
	
	
	public void showOrhideMessage() {
		// Hiding animates both bars out and lets the hide listener remove them. Showing first
		// makes them visible again so the slide-in can be drawn, then animates them back.
		if(!hideImgInfo) {
			toolbar.startAnimation(mTitleHideAnimation);
			mLayoutBottom.startAnimation(mBottomHideAnimation);
		} else {
			getSupportActionBar().show();
			mLayoutBottom.setVisibility(View.VISIBLE);
			toolbar.startAnimation(mTitleShowAnimation);
			mLayoutBottom.startAnimation(mBottomShowAnimation);
		}
		// The flag flips right away, not when the animation ends, so a second call during an
		// animation starts the opposite one.
		hideImgInfo = !hideImgInfo;
	}
	
	private void loadPicNews(PictureNews pictureNews) {
		mId = pictureNews.getId();
		mSummary = pictureNews.getSummary();
		// The Weixin URL is overwritten only when the loaded item has one, so otherwise the
		// intent's value is kept.
		if (!TextUtils.isEmpty(pictureNews.getWeixinUrl())) {
			mWeixinUrl = pictureNews.getWeixinUrl();
		}
		if (from) {
			mFileUuid = pictureNews.getFileUuid();
			mCommentFlag = pictureNews.getCommentFlag();
			mComment = pictureNews.getCommAmount();
			mTitle = pictureNews.getTitle();
		}
		mTvTitle.setText(mTitle);
		mList = pictureNews.getImgArray();
		// With a missing or empty image list, no adapter is set and the page text stays as it was.
		if (mList != null && mList.size() > 0) {
			mTvPage.setText("1/" + mList.size());
			curPicUrl = mList.get(0).getMiddle();
			mTvSummary.setText(mList.get(0).getDescription());
			mPicturePagerAdapter = new PicturePagerAdapter(this, mList);
			mViewPager.setAdapter(mPicturePagerAdapter);
			// setCurrentItem is called only for a non-zero start index. The picture id and comment
			// count are then read from whichever page the pager reports as current.
			if (mPicIndex != 0) {
				mViewPager.setCurrentItem(mPicIndex);
			}
			mCurPicId = mList.get(mViewPager.getCurrentItem()).getPicId();
			// For message type "31", the comment count is per picture, so it follows the current
			// page here and in onPageSelected.
			if (mMessageType.equals(String.valueOf(31))) {
				mComment = mList.get(mViewPager.getCurrentItem()).getPicCommAmount();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The counter is one-based; for example, position 2 of 5 shows "3/5". scrollTo(0, 0) below
		// resets the summary so new text starts at its top.
		mTvPage.setText(""+ (position+1) + "/" + mList.size());
		curPicUrl = mList.get(position).getMiddle();
		mTvSummary.setText(mList.get(position).getDescription());
		mTvSummary.scrollTo(0, 0);
		mCurPicId = mList.get(position).getPicId();
		
		if (mMessageType.equals(String.valueOf(31))) {
			mComment = mList.get(position).getPicCommAmount();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textview_no_pictures:
				// A running load is cancelled before a new one starts, so an old result does not
				// reach onPostExecute after the retry.
				if(mPictureNewsTask != null && mPictureNewsTask.getStatus() == AsyncTask.Status.RUNNING) {
					mPictureNewsTask.cancel(true);
				}
				showProgress();
				if (TextUtils.isEmpty(picturesUrl)) {
					doDataRequest(mId);
				} else {
					mPictureNewsTask = new PictureNewsTask(picturesUrl);
					mPictureNewsTask.execute();
				}
				break;
		}
	}
	
	/**
	 * Downloads and parses the picture list on a background thread, then on the UI thread either
	 * fills the gallery or shows the reload view.
	 */
	class PictureNewsTask extends AsyncTask<String, Void, Pictures> {

		private String url;
			
		public PictureNewsTask(String url) {
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mReload.setVisibility(View.GONE);
		}
		
		@Override
		protected Pictures doInBackground(String... params) {
			Pictures pictures = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				// "t" is Math.round(1000 + random * 20), so it is an integer from 1000 to 1020.
				nameValueParams.add(new BasicNameValuePair("t", new Integer(Math.round((float) (Math.random() * 20 + 1000))).toString()));
				if(!fromTag) {
					pictures = (Pictures) qm.doHttpRequest(url, nameValueParams,
							   new PicturesParser(), 2);
				} else {
					pictures = (Pictures) qm.doHttpRequest(url, null,
							   new PicturesParser(), 2);
				}
			} catch(Exception e) {
				e.printStackTrace();
				pictures = null;
			}
			return pictures;
		}
		
		@Override
		protected void onPostExecute(Pictures result) {
			super.onPostExecute(result);
			dismissProgress();
			// A null result (a failed request or an exception) and an empty item list both lead to
			// a toast and the reload view.
			if(result != null) {
				ArrayList<PictureNews> list = null;
				NewsInfo info = new NewsInfo();
				info.setTitle(mTitle);
				if (!TextUtils.isEmpty(mNewsId)) {
					info.setNewsId(mNewsId);
				}
				info.setFileUuid(mFileUuid);
				info.setCommentFlag(mCommentFlag);
				info.setWeixinUrl(mWeixinUrl);
				info.setCommAmount(mComment);

				// Only when there is a news id is the item saved to the read-news table, added to
				// the in-memory read set and stored under "read_news_id".
				if (!TextUtils.isEmpty(mNewsId)) {
					ReadNewsInfoHelper newsInfoHelper = new ReadNewsInfoHelper(
							PictureActivity.this);
					newsInfoHelper.open();
					newsInfoHelper.insertNewsInfo(info);
					newsInfoHelper.close();

					AppApplication.getReadNewsHashSet().add(mNewsId);
					SharedPreferencesUtil.saveString("read_news_id", mNewsId);
				}
				list = result.getItemList();
				if(list != null && list.size() > 0) {
					showMenu = true;
					supportInvalidateOptionsMenu();
					// Only the first PictureNews of the result is shown.
					PictureNews pic = list.get(0);
					loadPicNews(pic);
				} else {
					ToastUtil.showToast("加载失败");
					mReload.setVisibility(View.VISIBLE);
				}
			} else {
				ToastUtil.showToast("加载失败");
				mReload.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            		// When the screen was opened from a push and Tool.isRunning returns false for
            		// the app package, ReaderProActivity is started before this screen finishes.
            		if (mIsPush && !Tool.isRunning(this, "com.lorsanex.cloudread")) {
            			//返回前，检查是否顶层Activity需要启动新的Activity
            			Intent intent = new Intent(this, ReaderProActivity.class);
            			startActivity(intent);
            		}
                finish();
                break;
            default:
            	result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
	}

	@Override
	public void onStartRequest(RequestJob job) {
		
	}

	@Override
	public void onSuccess(RequestJob job) {
		PushInfo pushInfo = (PushInfo)job.getBaseType();
		// The push info supplies only a path, which is prefixed with the fixed host before the
		// normal picture load runs.
		picturesUrl = "http://cloud.example/cloudnews" + pushInfo.getUrl();
		mPictureNewsTask = new PictureNewsTask(picturesUrl);
		mPictureNewsTask.execute();
		
	}

	@Override
	public void onFail(RequestJob job) {
		// Ends the same way as a failed picture load: progress dismissed, toast, and the reload
		// view shown.
		dismissProgress();
		ToastUtil.showToast("加载失败");
		mReload.setVisibility(View.VISIBLE);
	}
	
	private void clickCommentMenu() {
		// Type "230" opens comments keyed by file uuid and comment flag; every other type uses the
		// current picture id with an empty flag.
		if (String.valueOf(230).equals(mMessageType)) {
			CommentUtil.showComment(this, mMessageType, mFileUuid, mCommentFlag);
		} else {
			CommentUtil.showComment(this, mMessageType, mCurPicId, "");
		}
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void clickShareMenu() {
		MoreOptionsPop moreOptionsPop = new MoreOptionsPop(this);
		moreOptionsPop.show(false, mMessageType, 
 			   				 mId, "", mTitle,
 			   				 mWeixinUrl, mSummary, null);
	}
	
	private void clickDownloadMenu() {
		if (!TextUtils.isEmpty(curPicUrl)) {
			// Uses at most the last 10 characters of the final path segment, so ".../abcdef1234.jpg"
			// gives "ef1234.jpg".
			String fileName = curPicUrl.substring(curPicUrl.lastIndexOf('/') + 1);
			if (fileName.length() > 10) {
				fileName = fileName.substring(fileName.length() - 10);
			}
			// The image is taken from the adapter's current ZoomImageView; if there is none,
			// nothing is saved.
			ZoomImageView view = mPicturePagerAdapter.getCurImageView();
			if (view != null) {
				WritePicTask writePicTask = new WritePicTask(this, 
						view.getImageFile());
				writePicTask.execute(fileName);
			}
		}
	}
}
