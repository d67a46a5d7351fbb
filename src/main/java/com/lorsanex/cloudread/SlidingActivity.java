/*
 * Hosts the app's main screen. It is a sliding menu whose center frame shows one of four tab
 * fragments (news, interactive circle, discover, personal), chosen from a bottom row of radio
 * buttons; the speech tab opens a separate activity instead. onCreate builds the menu, wires the
 * tab clicks, shows news, and copies script files listed in preferences to local storage. On Wi-Fi
 * within a configured hour window it also starts a two-stage offline download: RequestUpdateTask
 * asks the server for the latest news ids of the queued channels, and Offlinetask applies them and
 * hands each queue item to the transfer service. onResume refreshes the new-content badges, and
 * two back presses within two seconds pause transfers and exit.
 */
package com.lorsanex.cloudread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.discover.DiscoverFragment;
import com.lorsanex.cloudread.module.follow.FollowFragment;
import com.lorsanex.cloudread.module.interactive.InteractiveFragment;
import com.lorsanex.cloudread.module.me.HomeFragment;
import com.lorsanex.cloudread.module.news.SearchNewsActivity;
import com.lorsanex.cloudread.module.news.fragment.AudioVisualFragment;
import com.lorsanex.cloudread.module.news.fragment.BlogNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.CustomNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.GuessNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.LocalFragment;
import com.lorsanex.cloudread.module.news.fragment.NewSpaceTimeFragment;
import com.lorsanex.cloudread.module.news.fragment.NewsFragment;
import com.lorsanex.cloudread.module.news.fragment.PictureFragment;
import com.lorsanex.cloudread.module.news.fragment.PolicyNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.TopicFragment;
import com.lorsanex.cloudread.module.news.fragment.VideoNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.XinhuaNewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewMessageTimestamp;
import com.lorsanex.cloudread.module.news.task.GetNewMessageNotice;
import com.lorsanex.cloudread.module.offline.OfflineDetails;
import com.lorsanex.cloudread.module.offline.OfflineUpdateMessage;
import com.lorsanex.cloudread.module.offline.OfflineUpdateMessageParser;
import com.lorsanex.cloudread.module.offline.service.ITransferService;
import com.lorsanex.cloudread.module.offline.service.Queue;
import com.lorsanex.cloudread.module.speech.SpeechActivity;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.DBInfoHelper;
import com.lorsanex.cloudread.util.FileUtils;
import com.lorsanex.cloudread.util.IChangeFragment;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.TimeUtils;
import com.lorsanex.cloudread.view.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class SlidingActivity extends BaseActivity implements IChangeFragment, View.OnClickListener {
	private static final String TAG = "SlidingActivity";

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always exceed the 2000 ms gap, so it only shows the toast.
	 */
	private long exitTime = 0;

	private NewsFragment mNewsFragment; // 新闻
	private InteractiveFragment mInteractiveFragment; // 互动圈
	private DiscoverFragment mDiscoverFragment; // 发现
	private HomeFragment mHomeFragment; // 我的云阅读
	/**
	 * Static so it can be reached without this activity; onDestroy clears it only while it still
	 * refers to this activity's own view.
	 */
	public static SlidingMenu mSlidingMenu; // 侧拉菜单组件

	/**
	 * Offline download queue, either taken from the transfer service or built from news sections
	 * in getListData, then given news ids by updateNewsId and copied into mTempList.
	 */
	private List<Queue> mDataList;
	/**
	 * Set by RequestUpdateTask: true when the service returned an empty queue and one was built
	 * from sections; Offlinetask uses it to choose each item's status.
	 */
	private Boolean mFirst;
	private ITransferService mTransferService;
	/**
	 * Channel ids of mDataList, each followed by a comma (for example "12,34,"); rebuilt by
	 * getListData and trimmed of its last comma before being sent as channelIds.
	 */
	private StringBuilder OfflineIds;

	private RadioButton mRadioNews; // 新闻资讯tab_按钮
	private RadioButton mRadioAttention; // 互动圈tab_按钮
	private RadioButton mRadioSpeech; // 语音tab_按钮
	private RadioButton mRadioPersonal; // 个人中心tab_按钮
	private RadioButton mRadioDiscover; // 发现

	private RelativeLayout mRadioNewsLayout;
	private RelativeLayout mRadioAttentionLayout;
	private RelativeLayout mRadioSpeechLayout;
	private RelativeLayout mRadioDiscoverLayout;
	private RelativeLayout mRadioPersonalLayout;

	private ImageView mNewAttentionMessage; // 互动圈
	private ImageView mNewDiscoverMessage;// 发现

	/**
	 * Kept in the same order as mRadioButtons is filled in init, so index i here matches button i
	 * in setRadioCheck; reordering one without the other highlights the wrong tab.
	 */
	private static final int[] RADIO_VIEW_ID = new int[] { R.id.radio_news,
			R.id.radio_attention, R.id.radio_speech, R.id.radio_discover,
			R.id.radio_personal };
	private List<RadioButton> mRadioButtons = new ArrayList<RadioButton>();

	/**
	 * Copy of mDataList made in Offlinetask's background step, which onPostExecute then walks on
	 * the UI thread.
	 */
	private ArrayList<Queue> mTempList = new ArrayList<Queue>();

	private int mCheckedRadioId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_sliding);
		// init must run first: it looks up every view and, through initFragment, sets
		// mNewsFragment before it is passed here.
		init();
		initListener(mNewsFragment);
	}

	@Override
	protected void onStart() {
		// Called from onStart and onResume as well as init; the null checks mean repeated calls
		// keep the existing fragment instances and only recreate fields that are null.
		initFragment();
		super.onStart();
	}

	@Override
	public void onResume() {
		initFragment();
		// Badges are fetched only for a logged-in user; otherwise both dots are hidden, so they
		// disappear on the next resume after logout.
		if (SharedPreferencesUtil.getSharedPreferences().getBoolean(
				"loginFlag", false)) {
			// 获取互动圈新消息和发现新消息
			getNewMessageNotice();

		} else {
			mNewAttentionMessage.setVisibility(View.INVISIBLE);
			mNewDiscoverMessage.setVisibility(View.INVISIBLE);
		}
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		if (mSlidingMenu != null && mSlidingMenu == findViewById(R.id.slidingMenu)) {
			mSlidingMenu = null;
		}
		super.onDestroy();
	}

	private void initFragment() {
		// 放在init外部，在此处统一初始化
		if (mNewsFragment == null) {
			// The news tab takes its instance from NewsFragment.getInstance(), while the other
			// three tabs are constructed directly.
			mNewsFragment = NewsFragment.getInstance();
		}
		if (mInteractiveFragment == null) {
			mInteractiveFragment = new InteractiveFragment();
		}
		if (mDiscoverFragment == null) {
			mDiscoverFragment = new DiscoverFragment();
		}
		if (mHomeFragment == null) {
			mHomeFragment = new HomeFragment();
		}
	}

	private void init() {

		// -----------侧拉菜单-----------------------------------
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		// The left, right and center views are inflated from layouts and handed to the menu before
		// the first fragment transaction targets R.id.center_frame.
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(
				R.layout.left_frame, null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(
				R.layout.right_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.center_frame, null));
		// ---------------------------------------------

		mRadioNews = (RadioButton) findViewById(R.id.radio_news);
		mRadioNews.setOnClickListener(this);
		mRadioAttention = (RadioButton) findViewById(R.id.radio_attention);
		mRadioAttention.setOnClickListener(this);
		mRadioSpeech = (RadioButton) findViewById(R.id.radio_speech);
		mRadioSpeech.setOnClickListener(this);
		mRadioDiscover = (RadioButton) findViewById(R.id.radio_discover);
		mRadioDiscover.setOnClickListener(this);
		mRadioPersonal = (RadioButton) findViewById(R.id.radio_personal);
		mRadioPersonal.setOnClickListener(this);

		mRadioNewsLayout = (RelativeLayout) findViewById(R.id.radio_news_layout);
		mRadioAttentionLayout = (RelativeLayout) findViewById(R.id.radio_attention_layout);
		mRadioSpeechLayout = (RelativeLayout) findViewById(R.id.radio_speech_layout);
		mRadioDiscoverLayout = (RelativeLayout) findViewById(R.id.radio_discover_layout);
		mRadioPersonalLayout = (RelativeLayout) findViewById(R.id.radio_personal_layout);

		mRadioNewsLayout.setOnClickListener(this);
		mRadioAttentionLayout.setOnClickListener(this);
		mRadioSpeechLayout.setOnClickListener(this);
		mRadioDiscoverLayout.setOnClickListener(this);
		mRadioPersonalLayout.setOnClickListener(this);

		mNewAttentionMessage = (ImageView) findViewById(R.id.radio_personal_message);
		mNewDiscoverMessage = (ImageView) findViewById(R.id.new_discover_message);

		// Added in RADIO_VIEW_ID order; setRadioCheck relies on the two lists lining up by index.
		mRadioButtons.add(mRadioNews);
		mRadioButtons.add(mRadioAttention);
		mRadioButtons.add(mRadioSpeech);
		mRadioButtons.add(mRadioDiscover);
		mRadioButtons.add(mRadioPersonal);

		// The first news fragment is shown without going through setChangeFragment, so no radio is
		// marked checked here and mCheckedRadioId stays 0.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		initFragment();
		ft.replace(R.id.center_frame, mNewsFragment);
		ft.commit();

		writeJSToSDCard();

		mDataList = new ArrayList<Queue>();
		OfflineIds = new StringBuilder();
		mTransferService = AppApplication.getInstance()
				.getTransferService();
		// 如果当前是wifi状态下
		if (ActivityUtil.isWifiActive(SlidingActivity.this)) {
			// 如果当前是第一次请求或者当天没有请求过
			String offlinetime = SharedPreferencesUtil.readString(
					"offlinetime", "");
			Boolean offlineFlage = SharedPreferencesUtil.readBoolean(
					"offline", false);
			String nowTime = TimeUtils.getCurrentDate();

			if (offlineFlage && !offlinetime.equals(nowTime)) {
				// 首先判断是否在后台开启的时间段内，开启的话再向服务器请求
				int startTime = SharedPreferencesUtil.readInt(
						"OfflineStartTime", 7);
				int endTime = SharedPreferencesUtil.readInt(
						"OfflineEndTime", 22);
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// The hour window is inclusive at both ends: with the defaults 7 and 22, hour 22
				// passes (7 <= 22 <= 22) while hour 23 does not.
				if (startTime <= hour && hour <= endTime) {
					RequestUpdateTask mTask = new RequestUpdateTask();
					mTask.execute();
				}
			}

		}
		mSlidingMenu.setCanSliding(false, false);
	}

	/** 向服务器请求互动圈和发现的新消息时间 */
	private void getNewMessageNotice() {
		new GetNewMessageNotice(this,
				new RequestCallback<NewMessageTimestamp>() {

					@Override
					public void onTaskSucceed(int statusCode,
							NewMessageTimestamp timestamp) {

							// The last-seen times are stored per user by appending userId to the
							// key. A missing or empty value becomes "0", so any server time above
							// 0 shows the dot.
							String savedAttentionTime = SharedPreferencesUtil.readString("myAttentionNew_LastRequestTime" + SharedPreferencesUtil.readString("userId", ""),
											"0");
							String savedDiscoverTime = SharedPreferencesUtil
									.readString("xuanTime" + SharedPreferencesUtil.readString("userId", ""),
											"0");
							
							if (TextUtils.isEmpty(savedAttentionTime)) {
								savedAttentionTime = "0";
							}
							if (TextUtils.isEmpty(savedDiscoverTime)) {
								savedDiscoverTime = "0";
							}
						// 若返回的服务端时间小于等于保存的时间，
						// 则 没有新互动圈消息，反之有新互动圈消息。
						String attentionTime = timestamp.getAttennst();
						// 关注人的最新资讯的发布时间 long
						long latestAttention = Long.parseLong(attentionTime);
						long savedAttention = Long.parseLong(savedAttentionTime);
						// Example: server time 1500 against saved 1200 gives 1500 > 1200, so the
						// dot is shown; equal values count as nothing new.
						if (latestAttention <= savedAttention) {
							// 没有新互动圈消息
							updateAttentionNewNotice(false);
						} else {
							// 有新互动圈消息
							updateAttentionNewNotice(true);
						}
						String discoverTime = timestamp.getXwqnst();
						long latestDiscover = Long.parseLong(discoverTime);
						long savedDiscover = Long.parseLong(savedDiscoverTime);
						if (latestDiscover <= savedDiscover) {
							// 没有新发现消息
							updateXwqNewNotice(false);
						} else {
							// 有新发现消息
							updateXwqNewNotice(true);
						}

					}

					// Errors are ignored, so both badges keep whatever visibility they had before.
					@Override
					public void onTaskErr(Exception ex) {
					}
				}).execute();
	}

	/**更新互动圈红点*/
	public  void updateAttentionNewNotice(boolean visiable) {
		// Besides showing or hiding the dot, the flag is stored under "isExistNewAttention" plus
		// the current userId.
		mNewAttentionMessage.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		SharedPreferencesUtil.saveBoolean("isExistNewAttention" + SharedPreferencesUtil.readString("userId", ""), visiable);
	}
	
	/** 更新发现红点*/
	private void updateXwqNewNotice(boolean visiable) {
		// Same as the attention badge, stored under "isExistNewXwq" plus userId.
		mNewDiscoverMessage.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		SharedPreferencesUtil.saveBoolean("isExistNewXwq" + SharedPreferencesUtil.readString("userId", ""), visiable);
	}

	public void initListener(BaseFragment newsFragment) {

	}

	public void setMenuSliding() {

	}

	@Override
	public void changeFragment(int index) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragment = null;
		// Indexes 0 to 4 map to news, follow, interactive, topic and picture. Each call builds a
		// fresh instance rather than reusing the cached tab fields, skips the back stack, and
		// leaves mCheckedRadioId and the radio buttons unchanged.
		switch (index) {
		case 0:
			fragment = new NewsFragment();
			break;
		case 1:
			fragment = new FollowFragment();
			break;
		case 2:
			fragment = new InteractiveFragment();
			break;
		case 3:
			fragment = new TopicFragment();
			break;
		case 4:
			fragment = new PictureFragment();
			break;
		default:
			break;
		}
		ft.replace(R.id.center_frame, fragment);
		ft.commit();
	}

	public FragmentTransaction getFragmentTransaction() {
		return getSupportFragmentManager().beginTransaction();
	}

	public NewsFragment getNewsFragment() {
		return mNewsFragment;
	}

	public void setNewsFragment(int pager) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Replaces the cached news fragment with a new instance, so later news-tab taps show this
		// one; mCheckedRadioId is not touched, so if news is already the checked tab, tapping it
		// will not replace again.
		mNewsFragment = new NewsFragment();
		initListener(mNewsFragment);
		ft.replace(R.id.center_frame, mNewsFragment);
		ft.commit();
	}

	public void setLeftListInitPos() {

	}

	/**
	 * 退出程序对话框
	 */
	public void exitDialog() {

		// The positive button exits through the application object; the negative button only
		// dismisses the dialog.
		new AlertDialog.Builder(SlidingActivity.this)// 弹掉出窗口让用户选择是否退出
				.setTitle(R.string.exit_notice)// 设置对话框标题
				.setMessage(R.string.confirm_exit)// 设置显示的内容
				.setPositiveButton(
						R.string.exit_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {// 确定按钮的响应事件

								AppApplication.getInstance()
										.applicationExit();

							}

						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {// 添加返回按钮

								dialog.dismiss();// 关闭Dialog

							}

						}).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_value = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Example: a press at t=10000 ms shows the toast; a second at t=11500 ms gives 1500 <=
			// 2000, so transfers are paused and the app exits. True is returned in both branches,
			// so the default back handling never runs.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToast(getResources().getString(R.string.toast_system_exit));
				exitTime = System.currentTimeMillis();
			} else {
				dealQueueList();
				AppApplication.getInstance()
						.applicationExit();
			}
			return_value = true;
		} else {
			return_value = super.onKeyDown(keyCode, event);
		}
		return return_value;
	}

	/**
	 * 将js文件写入到SD卡中
	 */
	private void writeJSToSDCard() {
		// Runs only when the "cjVersion" flag is set. "cjUrls" must hold a JSON array of URLs; a
		// parse error skips everything below, including the delete, because the array is built
		// first.
		if (SharedPreferencesUtil.readBoolean("cjVersion", false)) {
			final String cjUrls = SharedPreferencesUtil.readString(
					"cjUrls", "");
			try {
				JSONArray jsonArray = new JSONArray(cjUrls);
				// Everything in SysConstants.LOCALPATH is removed before the new downloads start.
				FileUtils.delAllFile(SysConstants.LOCALPATH);
				String fileNameString = "";
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					final String url = jsonArray.getString(i);
					// The file name is the text after the last "/": ".../a/b.js" gives "b.js". A
					// URL ending in "/" gives an empty name, which is left out of the list but
					// still passed to a download task.
					String file = url.substring(url.lastIndexOf("/") + 1);
					if (!TextUtils.isEmpty(file)) {
						fileNameString += file + ",";
					}

					WriteSDCardTask writeSDCardTask = new WriteSDCardTask();
					String[] params = {url,file};
					// Each URL gets its own task on AppApplication.FULL_TASK_EXECUTOR, so the
					// downloads run side by side and their results are only logged.
					writeSDCardTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR, params);
				}
				// "version" and "html_js" are saved as soon as the tasks are started, without
				// waiting for their results; trimming turns "a.js,b.js," into "a.js,b.js".
				if (!TextUtils.isEmpty(fileNameString)) {
					SharedPreferencesUtil.saveString("version",
							SharedPreferencesUtil.readString("tempCjVersion", ""));
					fileNameString = fileNameString.substring(0,
							fileNameString.length() - 1);
					SharedPreferencesUtil.saveString("html_js", fileNameString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 退出时暂停正在进行的后台下载
	 */
	private void dealQueueList() {
		AppApplication app = (AppApplication) getApplicationContext();
		ITransferService mTransferService = app.getTransferService();
		// checkIsRuning decides what to pause: 1 pauses the queue list, 2 pauses the disk list;
		// any other value, or an exception (which leaves flag at 0), pauses nothing.
		int flag = 0;
		try {
			flag = ActivityUtil.checkIsRuning(this);
		} catch (Exception e) {

		}
		if (flag == 1) {
			try {
				mTransferService.pauseQueueList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (flag == 2) {
			try {
				mTransferService.pauseQDiskList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Synchronized and called from RequestUpdateTask's background thread. OfflineIds is emptied
	 * first so each call rebuilds it from scratch.
	 */
	public synchronized void getListData(Boolean mFirst) {
		if (OfflineIds != null && OfflineIds.length() != 0) {
			OfflineIds.replace(0, OfflineIds.length(), "");
		}

		// For a new queue, only sections whose id is in the fixed set below become queue items.
		// The section name goes to setLoaclPath and its list position, as a string, to the start
		// time (the third section gets "2"). Items are appended to mDataList.
		if (mFirst) {
			List<Section> list = DBInfoHelper.getNewsSectionList(SlidingActivity.this);
			if (list != null && list.size() > 0) {

				for (int i = 0; i < list.size(); i++) {
					Section s = list.get(i);
					if (s.getId() == 265 || s.getId() == 262
							|| s.getId() == 257||s.getId() == 528||s.getId() == 395) {
						Queue q = new Queue();
						q.setId(s.getId());
						q.setLoaclPath(s.getName());
						q.setStartTime(i + "");
						OfflineIds.append(s.getId() + ",");
						mDataList.add(q);
					}
				}
			}
		} else {
			// For an existing queue, only the ids are collected; the items themselves are left as
			// they are.
			if (mDataList != null && mDataList.size() > 0) {
				for (int i = 0; i < mDataList.size(); i++) {
					Queue q = mDataList.get(i);
					OfflineIds.append(q.getId() + ",");
				}
			}
		}
	}

	/**
	 * 请求成功后给列表中的每个column更新最新的newsId
	 * 
	 * @param details
	 */
	private void updateNewsId(ArrayList<OfflineDetails> details) {
		// For each queue item, every detail with the same channel id overwrites newsId, so the
		// last match wins; a server value of -1 is stored as 0, and items with no match keep their
		// old newsId.
		for (int i = 0; i < mDataList.size(); i++) {
			for (OfflineDetails detail : details) {
				if (mDataList.get(i).getId() == detail.getChannelId()) {
					if (detail.getNewsId() == -1) {
						mDataList.get(i).setNewsId(0);
					} else {
						mDataList.get(i).setNewsId(detail.getNewsId());
					}
				}
			}
		}
	}

	public void changeToNewsFragment() {
		setChangeFragment(R.id.radio_news, mNewsFragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_news_layout:
		case R.id.radio_news:
			setChangeFragment(R.id.radio_news, mNewsFragment);
			back2Top();
			break;
		case R.id.radio_attention_layout:
		case R.id.radio_attention:
			setChangeFragment(R.id.radio_attention, mInteractiveFragment);
			break;
		case R.id.radio_speech_layout:
		case R.id.radio_speech:
			intentToSpeechActivity();
			break;
		case R.id.radio_discover_layout:
		case R.id.radio_discover:
			setChangeFragment(R.id.radio_discover, mDiscoverFragment);
			break;
		case R.id.radio_personal_layout:
		case R.id.radio_personal:
			setChangeFragment(R.id.radio_personal, mHomeFragment);
			break;
		default:
			break;
		}

	}

	private void back2Top() {

		// Reached only from a news-tab tap; it acts on whichever ViewPager page is current.
		int tabPosition = mNewsFragment.getViewPage().getCurrentItem();
		ViewPager mViewPager = mNewsFragment.getViewPage();

		// The first page is a FirstNewsFragment with its own recycler. It is scrolled to the top,
		// shown refreshing, reloaded through onRefresh, and then fastDelayStopRefresh is called.
		if (tabPosition == 0) {
			FirstNewsFragment mfragment = (FirstNewsFragment) mViewPager
					.getAdapter().instantiateItem(mViewPager, tabPosition);
			mfragment.getmRecyclerView().getListView()
					.scrollToPosition(0);
			mfragment.getmRecyclerView().setRefreshing(true);
			mfragment.onRefresh();
			mfragment.getmRecyclerView().fastDelayStopRefresh();
			return;
		}

		Fragment mfragment = (Fragment) mViewPager.getAdapter()
				.instantiateItem(mViewPager, tabPosition);

		PullToRefreshListView mNewsList = new PullToRefreshListView(this);

		// Only the listed fragment types expose a PullToRefreshListView; any other page type
		// returns without scrolling.
		if (mfragment instanceof XinhuaNewsFragment) {
			mNewsList = ((XinhuaNewsFragment) mfragment).getListView();
		} else if (mfragment instanceof PolicyNewsFragment) {
			mNewsList = ((PolicyNewsFragment) mfragment).getListView();
		} else if (mfragment instanceof VideoNewsFragment) {
			mNewsList = ((VideoNewsFragment) mfragment).getListView();
		} else if (mfragment instanceof LocalFragment) {
			mNewsList = ((LocalFragment) mfragment).getListView();
		} else if (mfragment instanceof PictureFragment) {
			mNewsList = ((PictureFragment) mfragment).getListView();
		} else if (mfragment instanceof TopicFragment) {
			mNewsList = ((TopicFragment) mfragment).getListView();
		} else if (mfragment instanceof GuessNewsFragment) {
			mNewsList = ((GuessNewsFragment) mfragment).getListView();
		} else if (mfragment instanceof NewSpaceTimeFragment) {
			mNewsList = ((NewSpaceTimeFragment) mfragment).getListView();
		} else if (mfragment instanceof CustomNewsFragment) {
			mNewsList = ((CustomNewsFragment) mfragment).getListView();
		} else if (mfragment instanceof AudioVisualFragment) {
			mNewsList = ((AudioVisualFragment) mfragment).getListView();
		} else if (mfragment instanceof BlogNewsFragment) {
			mNewsList = ((BlogNewsFragment) mfragment).getListView();
		} else {
			return;
		}
		mNewsList.getRefreshableView().setSelection(0);
		// The mode is set to PULL_FROM_START before setRefreshing so the refresh runs from the top
		// header; BOTH then restores pulling from either end.
		mNewsList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mNewsList.setRefreshing(true);
		mNewsList.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void setChangeFragment(int radioId,
			Fragment fragment) {
		// mCheckedRadioId holds the radio view id, not an index. Tapping the tab already shown does
		// nothing. Since it starts at 0, the first tap always replaces the fragment.
		if (mCheckedRadioId != radioId) {
			mCheckedRadioId = radioId;
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			try {
				// Each switch is added to the back stack. If replace or commit throws, the
				// exception is swallowed, but mCheckedRadioId is already updated and setRadioCheck
				// still runs.
				ft.replace(R.id.center_frame, fragment);
				ft.addToBackStack(null);
				ft.commit();
			} catch (Exception e) {
			}
			setRadioCheck(radioId);
		}
	}

	private void setRadioCheck(int viewId) {
		// Example: R.id.radio_discover matches index 3, so button 3 is checked and given the
		// highlight color, while the other four are unchecked and given the other color.
		for (int i = 0; i < RADIO_VIEW_ID.length; i++) {
			if (viewId == RADIO_VIEW_ID[i]) {
				mRadioButtons.get(i).setChecked(true);
				mRadioButtons.get(i).setTextColor(Color.parseColor("#4781d7"));
			} else {
				mRadioButtons.get(i).setChecked(false);
				mRadioButtons.get(i).setTextColor(Color.parseColor("#787878"));
			}
		}
	}

	private class RequestUpdateTask extends
			AsyncTask<Void, Integer, OfflineUpdateMessage> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected OfflineUpdateMessage doInBackground(Void... arg0) {
			// If the service call throws, mDataList keeps its previous value (the empty list made
			// in init), so a section-built queue follows.
			try {
				mTransferService.getQueueListFromDb();
				mDataList = mTransferService.getQueueList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mDataList.size() > 0) {
				mFirst = false;
				getListData(mFirst);
			} else {
				mFirst = true;
				getListData(mFirst);
			}
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url = "http://api.example/cloudapi/offline/v_newsid.htm";

			// With no channel ids, no request is made and the null result makes onPostExecute do
			// nothing.
			if (OfflineIds.length() == 0) {
				return null;
			}

			// Drops the trailing comma: "12,34," becomes "12,34".
			String Ids = OfflineIds.toString().substring(0,
					OfflineIds.toString().length() - 1);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			BasicNameValuePair bn = new BasicNameValuePair("channelIds", Ids);
			nvps.add(bn);
			OfflineUpdateMessage message = null;

			try {
				message = (OfflineUpdateMessage) qm.doHttpRequest(url, nvps,
						new OfflineUpdateMessageParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(OfflineUpdateMessage msg) {
			// Only code "0" counts as success. Saving today's date then keeps init from requesting
			// again until the date string changes, and Offlinetask is started with the reply.
			if (msg != null && msg.getCode().equals("0")) {
				String nowTime = TimeUtils.getCurrentDate();
				SharedPreferencesUtil.saveString("offlinetime",
						nowTime);
				Offlinetask mTask = new Offlinetask();
				mTask.execute(msg);
			}
		}
	}

	private class Offlinetask extends
			AsyncTask<OfflineUpdateMessage, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(OfflineUpdateMessage... params) {
			// News ids are applied and the queue is copied off the UI thread; the download calls
			// happen on the UI thread in onPostExecute.
			ArrayList<OfflineDetails> list = params[0].getMsgList();
			updateNewsId(list);
			mTempList.clear();
			for (Queue q : mDataList) {
				mTempList.add(q);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void msg) {

			for (Queue q : mTempList) {
				// A queue built from sections gets status 0 and flag 1, while one loaded from the
				// service gets status 5; either way each item is passed to the service's download.
				if (mFirst) {
					q.setStatus(0);
					q.setFlag(1);
				} else {
					q.setStatus(5);
				}
				try {
					mTransferService.download(q);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class WriteSDCardTask extends AsyncTask<String, Void, Integer> {

		String url = null;
		String fileName = null;

		@Override
		protected Integer doInBackground(String... params) {
			// url and fileName are kept in fields so onPostExecute can log the file name.
			url = params[0];
			fileName = params[1];
			int status = FileUtils.downLoad(url, fileName);
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != null) {
				// 0 is logged as success and -1 as failure; any other status is not logged.
				if (result == 0) {
					Log.d(TAG, "success：" + fileName);
				}
				if (result == -1) {
					Log.d(TAG, "failed：" + fileName);
				}
			}
		}

	}

	private void intentToSpeechActivity() {
		Intent intent = new Intent();
		intent.setClass(this, SpeechActivity.class);
		// Request code 1 is what onActivityResult matches for the speech result.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 101 for request 10 switches to the personal tab. A speech result switches to the
		// news tab, then opens the search screen with the recognized text as "keyword" and a slide
		// animation.
		if (requestCode == 10 && resultCode == 101) {
			setChangeFragment(R.id.radio_personal, mHomeFragment);
		}else if(requestCode == 1 && resultCode == SpeechActivity.REQUEST_CODE_SPEECH){
			// 语音识别结果作为关键词进行新闻搜索
			setChangeFragment(R.id.radio_news, mNewsFragment);
			Intent intent = new Intent();
			intent.setClass(this, SearchNewsActivity.class);
			intent.putExtra("keyword", data.getStringExtra("speechResult"));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		
	}

}
