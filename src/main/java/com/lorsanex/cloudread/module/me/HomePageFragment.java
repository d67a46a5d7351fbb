/*
 * Shows a user's personal page: that user's feed entries under a profile header, a title bar that
 * fades in as the list scrolls, pull-to-refresh, a footer that loads further pages, and a message
 * dialog. The user id from the FollowInfo argument is compared with the stored logged-in id to
 * decide whether the page is someone else's, which changes header height, the message button and
 * the empty-state views. HomePageTask fetches PAGE_SIZE entries after the mLastTime cursor and, by
 * mMode, replaces or appends to mList, which the adapter shares by reference. mHandler switches
 * the footer's loading and error views, and moreStatus stops scroll-triggered loads after an empty
 * or failed page.
 */
package com.lorsanex.cloudread.module.me;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.follow.FollowPage;
import com.lorsanex.cloudread.module.follow.FollowPageParser;
import com.lorsanex.cloudread.module.onlinemessage.NewMessageSubmitDialog;
import com.lorsanex.cloudread.module.onlinemessage.ReturnNewMessage;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人主页
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener {
	protected static final String TAG = HomePageFragment.class.getSimpleName();
	
	private static final String KEY_BUNDLE = "followInfo";
	private static final int PAGE_SIZE = 10;
	
	/**
	 * mMode is set before each task starts; onPreExecute reads it to reset the cursor and
	 * onPostExecute to decide between replace and append.
	 */
	private static final int DATA_LOAD = 0;
	private static final int DATA_REFRESH = 1;
	private static final int DATA_MORE = 2;
	
	private String mNickName;
	private String mUserName;
	private String mUserId;

	private View mPlaceHolderView, mFooterView;
	/**
	 * Negative height of the list header; onScroll divides the scroll offset by it to get a 0 to 1
	 * fade ratio.
	 */
	private int mHeaderTranslation;

	private SwipeRefreshLayout mSwipeRefreshWidget;

	private ListView mListView;
	private HomePageHeaderView mHeaderView;
	private HomePageAdapter mAdapter;
	private HomePageTask mHomePageTask;
	private ImageButton mBtnBack, mBtnMsg;
	private TextView mBarTitle;
	private RelativeLayout mTitleBar;
	/**
	 * Paging cursor sent as lastTime; cleared on refresh and replaced only by a non-empty value
	 * from a response.
	 */
	private String mLastTime;
	private int mMode = DATA_LOAD;
	private ArrayList<FollowInfo> mList = new ArrayList<FollowInfo>();
	private boolean mIsOtherUser = false;
	private NewMessageSubmitDialog mSubmitPop;
	private ImageView emptyView;
	private TextView emptyText;
	private View moreLoading, moreError;
	/**
	 * When true, reaching the footer by scrolling no longer loads; each completed task first sets
	 * it back to false, and tapping the error view loads regardless.
	 */
	private boolean moreStatus = false;
	/**
	 * List position of the last visible row, counting the header as position 0.
	 */
	private int lastItem;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 shows the footer spinner, 1 shows the error view, 2 hides both; each case checks
			// the current visibility first so repeated messages change nothing.
			switch (msg.what) {
			case 0:// 点击更多 加载更多
				if (moreLoading.getVisibility() != View.VISIBLE) {
					moreLoading.setVisibility(View.VISIBLE);
					moreError.setVisibility(View.GONE);
				}
				break;
			case 1:// 加载更多 失败
				if (moreError.getVisibility() != View.VISIBLE) {
					moreLoading.setVisibility(View.GONE);
					moreError.setVisibility(View.VISIBLE);
				}
				break;
			case 2:// 加载更多完成
				if (moreLoading.getVisibility() != View.GONE) {
					moreLoading.setVisibility(View.GONE);
					moreError.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	
	private final Runnable mRefreshDone = new Runnable() {

		@Override
		public void run() {
			mSwipeRefreshWidget.setRefreshing(false);
		}
	};

	public static HomePageFragment newInstance(FollowInfo info) {
		HomePageFragment fragment = new HomePageFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_BUNDLE, info);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public HomePageFragment() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// With no arguments the id becomes empty; arguments without a FollowInfo leave it null,
		// and both count as the user's own page below.
		if (args != null) {
			FollowInfo info = (FollowInfo) args.getSerializable(KEY_BUNDLE);
			if (info != null) {
				mUserId = info.getUserId();
				mUserName = info.getUserName();
				mNickName = info.getNickName();
			}
		} else {
			mUserId = "";
		}

		// 判断是否为他人主页
		String id = SharedPreferencesUtil.readString("userId", "");
		// Another user's page only when an id was given and it differs from the stored one; an
		// empty or missing id means the own page.
		if (!TextUtils.isEmpty(mUserId) && !id.equals(mUserId)) {
			mIsOtherUser = true;
		} else {
			mIsOtherUser = false;
		}

		// Default fade distance; onViewCreated replaces it with the taller header height for the
		// own page.
		int headerheight = getResources().getDimensionPixelSize(R.dimen.list_placeholder_height);
		mHeaderTranslation = -headerheight;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_homepage, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 初始化View
		mBtnBack = (ImageButton) view.findViewById(R.id.imagebutton_homepage_back);
		mBtnMsg = (ImageButton) view.findViewById(R.id.imagebutton_homepage_msg);
		mListView = (ListView) view.findViewById(R.id.listview_homepage);
		mBarTitle = (TextView) view.findViewById(R.id.textview_homepage_bar_title);
		mTitleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
		mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		emptyView = (ImageView) view.findViewById(R.id.empty_view);
		emptyText = (TextView) view.findViewById(R.id.empty_text);
		mPlaceHolderView = getLayoutInflater(savedInstanceState).inflate(R.layout.homepage_list_header_placeholder, null);
		mHeaderView = (HomePageHeaderView) mPlaceHolderView.findViewById(R.id.portalInfoView1);
		mFooterView = getLayoutInflater(savedInstanceState).inflate(R.layout.listview_footer_more, null);
		moreLoading = mFooterView.findViewById(R.id.more_loading);
		moreError = mFooterView.findViewById(R.id.more_error);
		// 注册监听事件
		mBtnBack.setOnClickListener(this);
		mBtnMsg.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		moreError.setOnClickListener(this);
		mSwipeRefreshWidget.setOnRefreshListener(this);
		mSwipeRefreshWidget.setColorSchemeResources(R.color.color_loading1, R.color.color_loading2, R.color.color_loading3);

		// 列表初始化 非共用主页
		if (!mIsOtherUser) {
			int height = getResources().getDimensionPixelSize(R.dimen.list_placeholder_height_l);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			params.height = height;
			mPlaceHolderView.setLayoutParams(params);
			mHeaderTranslation = -height;
			mBtnMsg.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}
		mAdapter = new HomePageAdapter(getActivity(), mList);
		// Header and footer go in before setAdapter, which older Android versions require; the
		// header takes position 0, so adapter item i sits at list position i + 1 and the footer at
		// count + 1.
		mListView.addHeaderView(mPlaceHolderView);
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mAdapter);
		// 初始化顶部信息
		UserInfo info = new UserInfo();
		info.setUserId(mUserId);
		info.setUserName(mUserName);
		info.setNickName(mNickName);
		mHeaderView.update(info);
		mBarTitle.setText(mNickName);
		// 显示刷新中
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSwipeRefreshWidget.setRefreshing(true);
			}
		}, 50);
		updateUserInfo();
		// 加载Fallow列表动态
		mHomePageTask = new HomePageTask();
		mHomePageTask.execute();
	}
	
	/**
	 * <p>滚动状态改变</p>
	 * 
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int count = mAdapter.getCount();
		// 加载更多
		if (lastItem == count + 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && moreStatus != true) {
			// 滑动停止 且 moreStatus不为true
			loadMore();
		}
		// 显示加载状态
		if (lastItem == count && moreStatus != true) {
			// 显示加载动画
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * <p>滚动监听</p>
	 * 
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// E.g. first visible 3 and 5 visible rows give lastItem 7.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		int scrollY = getScrollY(view);
		// scrollY and mHeaderTranslation are both zero or negative, so the ratio runs 0 to 1; with
		// a 300 px header and top at -150 the bar gets alpha 0.5 while the title gets clamp(2.5 -
		// 4) = 0, and the title only shows past ratio 0.8, e.g. 0.9 gives 0.5.
		float ratio = (float) scrollY / mHeaderTranslation;
		float alpha = Math.min(ratio, 1);
		mTitleBar.setAlpha(alpha);
		setTitleAlpha(clamp(ratio * 5.0f - 4.0f, 0.0f, 1.0f));
		// 隐藏加载状态
		if ((totalItemCount != 0) && (visibleItemCount == totalItemCount)) {
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * 返回该Fragment
	 * 
	 */
	@Override
	public void onResume() {
		// Reloads profile data each time the page returns to the front.
		updateUserInfo();
		super.onResume();
	}

	/**
	 * <p>监听各种按扭点击</p>
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_homepage_back:
			getActivity().finish();
			break;
		case R.id.imagebutton_homepage_msg:
			// 发送消息
			showSubmitCommPop();
			break;
		case R.id.more_error:
			// 加载更多
			loadMore();
			// A tap on the error view loads the next page even when moreStatus is true, then
			// switches the footer back to the spinner.
			mHandler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// 刷新个人信息
		updateUserInfo();
		// 刷新数据
		if (mHomePageTask != null && mHomePageTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 上次的任务没有结束，cancel
			mHomePageTask.cancel(true);
		}
		// DATA_REFRESH makes onPreExecute clear mLastTime, so the first page is fetched again.
		mMode = DATA_REFRESH;
		mHomePageTask = new HomePageTask();
		mHomePageTask.execute();
	}

	/**
	 * <p>获取scrollY</p>
	 * 
	 * @param listView
	 *            列表
	 * @return listView滚动距离
	 */
	private int getScrollY(AbsListView listView) {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();
		// Once the header has scrolled out, the offset is pinned at mHeaderTranslation so the
		// ratio stays at 1.
		if (firstVisiblePosition >= 1) {
			top = mHeaderTranslation;
		}
		return top;
	}

	/**
	 * <p>改变标题透明度</p>
	 * 
	 * @param alpha
	 *            float值，0为完全透明，1为完全不透明
	 */
	private void setTitleAlpha(float alpha) {
		mBarTitle.setAlpha(alpha);
	}

	/**
	 * <p>返回范围控制</p>
	 * 
	 * @param value
	 *            透明度
	 * @param min
	 *            float值
	 * @param max
	 *            float值
	 * @return value float透明度
	 */
	private float clamp(float value, float min, float max) {
		// The second argument acts as the lower bound and the third as the upper bound.
		return Math.max(Math.min(value, max), min);
	}

	/**
	 * <p>
	 * 更新用户信息
	 * </p>
	 */
	private void updateUserInfo() {
		UserInfoTask task = new UserInfoTask(mUserId, new RequestCallback<UserInfo>() {

			@Override
			public void onTaskSucceed(int resCode, UserInfo result) {
				// mAdapter is null after onDestroyView, so a late result does not touch views that
				// are gone; id and user name stay those from the arguments while the nickname
				// comes from the server.
				if (mAdapter != null && result != null) {
					result.setUserId(mUserId);
					result.setUserName(mUserName);
					mBarTitle.setText(result.getNickName());
					mHeaderView.update(result);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTaskErr(Exception e) {
				e.printStackTrace();
			}
		});

		task.execute();
	}
	
	/**
	 * <p>加载更多</p>
	 * 
	 */
	private void loadMore() {
		if (mHomePageTask != null && mHomePageTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 之前请求还在继续
			mHomePageTask.cancel(true);
		}
		// DATA_MORE keeps mLastTime, so the request continues after the last page received.
		mMode = DATA_MORE;
		mHomePageTask = new HomePageTask();
		mHomePageTask.execute();
	}
	
	/**
	 * <p>删除View</p>
	 * 
	 */
	@Override
	public void onDestroyView() {
		// A null adapter marks the view as destroyed for pending task callbacks.
		mAdapter = null;
		super.onDestroyView();
	}
	
	/**
	 * <p>显示评论Pop</p>
	 * 
	 */
	public void showSubmitCommPop() {
		mSubmitPop = new NewMessageSubmitDialog(getActivity(), "", mUserId, false);
		mSubmitPop.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// On dismiss the input is closed, any upload file left on disk is deleted, and the
				// dialog's result data is reported.
				if (mSubmitPop != null) {
					mSubmitPop.closeInput();
					if (mSubmitPop.getUpLoadFile() != null && mSubmitPop.getUpLoadFile().exists()) {
						mSubmitPop.getUpLoadFile().delete();
					}
					Intent data = mSubmitPop.getResultData();
					handleResult(data);
				}
			}
		});
	}

	/**
	 * <p>评论结果返回</p>
	 * 
	 * @param data
	 *            Intent
	 */
	private void handleResult(Intent data) {
		// Null data shows nothing; code 200 shows the server message; another code shows the
		// message, or the code itself if the message is empty; missing result data shows a failure
		// toast.
		if (data != null) {
			ReturnNewMessage returnMessage = (ReturnNewMessage) data.getSerializableExtra("SubmitNewMsg");
			if (returnMessage != null) {
				if (returnMessage.getCode() == 200) {
					ToastUtil.showToast(returnMessage.getMessage());
				} else {
					if (!TextUtils.isEmpty(returnMessage.getMessage())) {
						ToastUtil.showToast(returnMessage.getMessage());
					} else {
						ToastUtil.showToast(returnMessage.getCode() + "");
					}
				}
			} else {
				ToastUtil.showToast("留言失败");
			}
		}
	}
	
	class HomePageTask extends AsyncTask<String, Void, FollowPage> {
		long start = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Start time lets onPostExecute decide whether to hold the spinner a little longer.
			start = System.currentTimeMillis();
			if (mMode == DATA_REFRESH) {
				mLastTime = "";
			}
		}

		@Override
		protected FollowPage doInBackground(String... params) {
			FollowPage page = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				String url = "http://cloud.example/cloudapi/mbfront/selfdynamicsVcja.htm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				// On the first load mLastTime has not been set yet.
				nameValueParams.add(new BasicNameValuePair("targetUserId", mUserId));
				nameValueParams.add(new BasicNameValuePair("lastTime", mLastTime));
				nameValueParams.add(new BasicNameValuePair("pageSize", String.valueOf(PAGE_SIZE)));

				page = (FollowPage) qm.doHttpRequest(url, nameValueParams, new FollowPageParser(), 2);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return page;
		}

		@Override
		protected void onPostExecute(FollowPage result) {
			super.onPostExecute(result);
			// No adapter means the view was destroyed, so the result is dropped.
			if (mAdapter != null) {
				moreStatus = false;
				if (result != null) {
					// Shows the footer spinner; onScroll hides it again when all rows fit on
					// screen.
					mHandler.sendEmptyMessage(0);
					
					ArrayList<FollowInfo> list = result.getFollowList();
					// 刷新更新时间
					String lastTime = result.getLastTime();
					if (!TextUtils.isEmpty(lastTime)) {
						mLastTime = lastTime;
					}

					if (list != null && list.size() > 0) {
						emptyView.setVisibility(View.GONE);
						// A further page is appended; an initial load or a refresh replaces the
						// list.
						if (mMode == DATA_MORE) {
							mList.addAll(list);
						} else {
							mList.clear();
							mList.addAll(list);
						}

					} else {
						// An empty further page ends paging: toast, hide footer, and block scroll
						// loads.
						if (mMode == DATA_MORE) {
							ToastUtil.showToast(R.string.no_more);
							mHandler.sendEmptyMessage(2);
							moreStatus = true;
						} else if (mIsOtherUser) {
							emptyText.setVisibility(View.VISIBLE);
						}
						
					}
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(R.string.load_failed);
					if (mMode == DATA_MORE) {
						mHandler.sendEmptyMessage(1);
						moreStatus = true;
					}
				}
				
				// A quick initial load keeps the spinner 1.2 s past completion, e.g. a 300 ms
				// response hides it at 1500 ms; slower loads and other modes hide it at once.
				if ((System.currentTimeMillis() - start) < 1000 && mMode == DATA_LOAD) {
					mHandler.postDelayed(mRefreshDone, 1200);
				} else {
					mSwipeRefreshWidget.setRefreshing(false);
				}
			}
		}
	}

}
