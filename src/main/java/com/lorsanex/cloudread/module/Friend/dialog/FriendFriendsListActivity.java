/*
 * Shows the user's friends in a pull-to-refresh list that pages from a remote service, with a
 * nickname search layer, a confirmation dialog for removing friends, and a share mode.
 * Friend-list, unfriend and make-friend calls go out as RequestJob objects with this activity as
 * listener. onSuccess routes each response by request id to a handler that updates the adapter and
 * the shared paging state in m_pageNum, m_mode and isLoading. Search runs on its own in
 * SearchFriendTask, which fills searchAdapter and keeps its own page counter. initData must run
 * before initView, because the share flag decides how the adapter is wired and whether the search
 * bar shows.
 */
package com.lorsanex.cloudread.module.Friend.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.dictionary.ModelStorage;
import com.lorsanex.cloudread.common.moreoptions.ShareInfo;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.Friend.adapter.FriendFindFriendsAdapter;
import com.lorsanex.cloudread.module.Friend.adapter.FriendFriendsListAdapter;
import com.lorsanex.cloudread.module.follow.EEditText;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.parser.SimpleParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 好友列表及好友搜索
 */
public final class FriendFriendsListActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener<ListView>, RequestListener,FriendFriendsListAdapter.OnShareListener {

	/**
	 * Request id for make-friend jobs; onSuccess sends it to the same handler as unfriend
	 * responses.
	 */
	public static final int REQUEST_MAKE_FRIEND = 2;
	
	/**
	 * Main friend list; pulls from either edge reach onRefresh.
	 */
	private PullToRefreshListView m_listView;
	private FriendFriendsListAdapter m_adapter;

	private RelativeLayout m_btnBack;
	private ImageButton m_btnFindFriends;
	private Button m_btnUnfriend;
	private Button m_btnRefresh;
	
	private ImageView image_noresult;

	/**
	 * One builder is kept for every confirmation; the positive button reads m_alertingId at click
	 * time, not when the builder was set up.
	 */
	private AlertDialog.Builder m_alertDialog;
	/**
	 * Id of the friend waiting for confirmation; it is reset to empty after the positive button
	 * acts.
	 */
	private String m_alertingId = "";

	/**
	 * Lets onReload and onLoadMore start only one friend-list request at a time; it is cleared in
	 * onFriendsListSuccess and onFail.
	 */
	private Boolean isLoading = false;
	/**
	 * Next friend-list page to request. It starts at 1 and grows only after a non-empty page
	 * arrives, so an empty page is asked for again on the next pull-up.
	 */
	private int m_pageNum = 1;
	/**
	 * 1 means the pending response replaces the list (reload) and 2 means it is appended (load
	 * more); 0 until the first request.
	 */
	private int m_mode = 0;

	private ModelStorage m_storage = null;

	/**
	 * Request ids let onSuccess and onFail tell responses apart.
	 */
	private static final int REQUEST_FRIENDS_LIST = 0;
	private static final int REQUEST_UNFRIEND = 1;
	
	/**
	 * Share data read from the launching intent; handed to the adapter only in share mode.
	 */
	private ShareInfo mShareInfo;
	private boolean mIsShare = false;
	//==============
	private View layout_fragments;
	private View layout_search;
	private FriendFindFriendsAdapter searchAdapter;
	private PullToRefreshListView listView;
	private RelativeLayout searchLayout;
	private View searchView = null;
	private Button searchButton = null;
	private Button delButton = null;
	private EEditText searchBox = null;
	/**
	 * Original left padding of the search box, restored by searchAnimateIn.
	 */
	int leftPadding;
	/**
	 * 4dp converted to pixels: the padding used while the search icon is slid away.
	 */
	int initLeft;
	AnimatorSet searchAnimatorSet;
	private String keywords = "";
	/**
	 * Number of search pages already loaded; the next request asks for searchPageNo + 1, so 0
	 * means none are loaded yet.
	 */
	private int searchPageNo = 0;
	private int searchPageSize = 20;
	/**
	 * Set when the last search page came back full; it decides whether pull-up loading of search
	 * results stays on.
	 */
	private boolean shouldLoadMoreSearch = false;
	/**
	 * Latest search task, kept so that a running one can be cancelled before a new one starts.
	 */
	private SearchFriendTask searchTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_friend_friends_list);
		// initData comes first because initView reads mIsShare.
		initData();
		initView();
		initListener();
		// This progress indicator is dismissed by onFriendsListSuccess or onFail when the first
		// page returns.
		showProgress();
		onReload();
	}

	private void initData() {
		Intent intent = getIntent();
		
		mIsShare = intent.getBooleanExtra("share",false);
		mShareInfo =(ShareInfo)intent.getSerializableExtra("shareInfo");
	}
	
	@SuppressLint("ResourceAsColor")
	protected void initView() {
		m_adapter = new FriendFriendsListAdapter(this);
		// Only in share mode does the adapter get the share info and this activity as callback,
		// which leads to onShared.
		if(mIsShare){
			m_adapter.setShareInfo(mShareInfo);
			m_adapter.setOnShareListener(this);
		}
		m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
		m_btnFindFriends = (ImageButton) findViewById(R.id.right_top_button);
		m_btnFindFriends.setImageResource(R.drawable.bg_button_search_entrance);
		m_btnFindFriends.setVisibility(View.INVISIBLE);

		m_btnUnfriend = (Button) findViewById(R.id.right_button);
		m_btnUnfriend.setTextColor(getResources().getColor(R.color.black));
		m_btnUnfriend.setText("删除好友");
		m_btnUnfriend.setVisibility(View.VISIBLE);

		m_listView = (PullToRefreshListView) findViewById(R.id.listview_friends_list);
		m_listView.setAdapter(m_adapter);
		// BOTH lets a pull-down reload and a pull-up load the next page, as told apart in
		// onRefresh.
		m_listView.setMode(Mode.BOTH);

		image_noresult = (ImageView) this
				.findViewById(R.id.imageview_friends_list_noresult);

		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText("好友列表");
		m_adapter.notifyDataSetChanged();

		m_storage = ModelStorage.getInstance();
		
		//===========search
		layout_fragments = findViewById(R.id.friends_list);
		layout_search = findViewById(R.id.layout_search);

		searchAdapter = new FriendFindFriendsAdapter(this);
		/**
		 * 搜索到的
		 */
		listView = (PullToRefreshListView) findViewById(R.id.search_list);
		listView.setAdapter(searchAdapter);
		// Search results only page forward; onPostExecute switches to DISABLED once a short page
		// shows there is no more.
		listView.setMode(Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreSearch();
			}
		});
		
		searchLayout = (RelativeLayout) this.findViewById(R.id.layout_search_title);
		
		// In share mode the search bar is hidden, so only the friend list can be used.
		if(mIsShare){
			searchLayout.setVisibility(View.GONE);
		} else {
			searchLayout.setVisibility(View.VISIBLE);
		}
		
		searchView = this.findViewById(R.id.search_icon);

		searchButton = (Button) this.findViewById(R.id.searchButton);
		delButton = (Button) this.findViewById(R.id.del_search_text);

		delButton.setVisibility(View.INVISIBLE);

		searchBox = (EEditText) this.findViewById(R.id.search_follow_input);

		searchButton.setOnClickListener(this);
		delButton.setOnClickListener(this);

		searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The icon slides out only when focus reaches an empty box, so returning to an
				// existing keyword does not animate it again.
				if (hasFocus) {
					if (searchBox.getText().toString().trim().length() == 0) {
						searchAnimateOut();
					}
				}
			}
		});
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only for non-blank text; text that is only whitespace
				// counts as empty.
				if (searchBox.getText().toString().trim().length() > 0) {
					delButton.setVisibility(View.VISIBLE);
				} else {
					delButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchBox.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME search action with non-blank text starts a fresh search and consumes the
				// event; returning false leaves other actions to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (searchBox.getText().toString().trim().length() > 0) {
						startSearch(searchBox.getText().toString().trim());
						return true;
					}
				}
				return false;
			}
		});
		// Captured before any animation changes the padding, so searchAnimateIn can restore the
		// true original.
		leftPadding = searchBox.getPaddingLeft();
		initLeft = DisplayUtil.dip2px(4f, this);
		//====================
		m_alertDialog = new AlertDialog.Builder(this);
		m_alertDialog.setIcon(R.drawable.icon_alert);
		m_alertDialog.setTitle("确定要删除好友么?");
		m_alertDialog.setNegativeButton("取消", null);
		m_alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int i) {
						// Unfriends only when an id was stored by showAlert, then clears it
						// whatever the outcome.
						if (m_alertingId != null && !m_alertingId.equals("")) {
							unfriend(m_alertingId);
						}
						m_alertingId = "";
					}
				});

	}

	/**
	 * Builds 15 sample user maps whose id, loginName and nickName share one label made from a
	 * random number from 0 to 99, so two entries may get the same id.
	 */
	protected List<Map<String, Object>> initTestData() {
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 15; ++i) {
			HashMap<String, Object> user = new HashMap<String, Object>();
			String tempId = "好友" + ((int) (100 * Math.random())) + "";
			user.put("id", tempId);
			user.put("loginName", tempId);
			user.put("nickName", tempId);
			user.put("headImgURL", "");
			itemList.add(user);
		}
		return itemList;
	}

	protected void initListener() {
		m_btnBack.setOnClickListener(this);
		m_btnFindFriends.setOnClickListener(this);
		m_btnUnfriend.setOnClickListener(this);
		m_listView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for back, delete mode, search, clearing the box and opening the
		// find-friends screen.
		switch (v.getId()) {
		case R.id.left_top_button:
			onFinish();
			break;
		case R.id.right_button:
			onDeleteModeButtonClick();
			break;
		case R.id.searchButton:
			// The search button ignores blank input, matching the IME action handler.
			if (searchBox.getText().toString().trim()
					.length() > 0) {
				startSearch(searchBox.getText().toString().trim());
			}
			break;
		case R.id.del_search_text:
			searchBox.setText("");
			delButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.right_top_button:
			// Opens FriendFindFriendsActivity, using REQUEST_FRIENDS_LIST as the request code.
			intentToFindFriends();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the Back key to onFinish; it returns true for every key, so each key-up is consumed
	 * here.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onFinish();
		return true;
	}

	private void onFinish() {
		// 返回前一页
		if (layout_search.getVisibility() == View.VISIBLE) {
			layout_search.setVisibility(View.GONE);
			layout_fragments.setVisibility(View.VISIBLE);
		} else {
			setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.slide_right_out);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// getCurrentMode tells which edge was pulled: the start reloads and the end loads the next
		// page.
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			onReload();
		} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			onLoadMore();
		}
	}

	/**
	 * Resets to page 1 in mode 1, so the response replaces the whole list.
	 */
	protected void onReload() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		m_mode = 1;
		m_pageNum = 1;
		doFriendsListRequest(m_pageNum);
	}

	/**
	 * Keeps m_pageNum as it is: after a reload that loaded page 1 it holds 2, so this asks for
	 * page 2.
	 */
	protected void onLoadMore() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		m_mode = 2;
		doFriendsListRequest(m_pageNum);
	}

	/**
	 * Sends pageNo with a fixed pageSize of 20; the response is parsed into a SimpleMessage and
	 * returned to onSuccess or onFail under REQUEST_FRIENDS_LIST.
	 */
	protected void doFriendsListRequest(int pageNum) {
		String url = "http://api-host.example/cloudapi/mbfront/userFriends.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();

		nameValueParams.add(new BasicNameValuePair("pageNo", String
				.valueOf(pageNum)));
		nameValueParams.add(new BasicNameValuePair("pageSize", "20"));
		RequestJob job = new RequestJob(url, nameValueParams,
				new SimpleParser(), 2);
		job.setRequestId(REQUEST_FRIENDS_LIST);
		job.setRequestListener(this);
		job.doRequest();
	}

	protected void intentToFindFriends() {
		Intent intent = new Intent();
		intent.setClass(this, FriendFindFriendsActivity.class);
		this.startActivityForResult(intent, REQUEST_FRIENDS_LIST);
	}

	/**
	 * The progress shown here is dismissed in onUnfriendSuccess.
	 */
	public void unfriend(String id) {
		showProgress();
		doUnfriendRequest(id);
	}

	/**
	 * Stores the target id and then shows the dialog; its positive button uses and clears that id.
	 */
	public void showAlert(String id) {
		if (m_alertDialog != null) {
			m_alertingId = id;
			m_alertDialog.show();
		}
	}

	public void makeFriend(String id) {
		showProgress();
		doMakeFriendRequest(id);
	}

	protected void doUnfriendRequest(String id) {
		String url = "http://api-host.example/cloudapi/mbfront/removeFriend.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("targetUserId", id));
		RequestJob job = new RequestJob(url, nameValueParams,
				new ReturnMessageParser(), 2);
		job.setRequestId(REQUEST_UNFRIEND);
		job.setRequestListener(this);
		job.doRequest();
	}

	protected void doMakeFriendRequest(String userId) {
		String url = "http://api-host.example/cloudapi/mbfront/makeFriend.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("targetUserId", userId));
		RequestJob job = new RequestJob(url, nameValueParams,
				new ReturnMessageParser(), 2);
		// The job carries the target user id as its tag.
		job.setTag(userId);
		job.setRequestId(REQUEST_MAKE_FRIEND);
		job.setRequestListener(this);
		job.doRequest();
	}

	@Override
	public void onStartRequest(RequestJob job) {

	}

	@Override
	public void onSuccess(RequestJob job) {
		// Routes each response by the request id set when its job was built.
		switch (job.getRequestId()) {
		case REQUEST_FRIENDS_LIST:
			onFriendsListSuccess((SimpleMessage) job.getBaseType());
			break;
		case REQUEST_UNFRIEND:
		case REQUEST_MAKE_FRIEND:
			onUnfriendSuccess((ReturnMessage) job.getBaseType());
			break;
		default:
			break;
		}
	}

	protected void onFriendsListSuccess(SimpleMessage msg) {
		try {
			if (msg != null) {
				// The status code is compared as the string "200".
				if (msg.getCode().equals("200")) {
					List<Map<String, Object>> list = msg.getItemList();
					if (list != null && list.size() > 0) {
						// In mode 1 the page replaces the list; in mode 2 it is appended to the
						// list from getItemList and passed through
						// StringUtil.removeDuplicateWithOrder before being set back.
						if (m_mode == 1) {
							m_adapter.setItemList(list);
						} else if (m_mode == 2) {
							List<Map<String, Object>> newList = m_adapter
									.getItemList();
							newList.addAll(list);
							m_adapter
									.setItemList(StringUtil
											.removeDuplicateWithOrder(newList));
						}
						m_adapter.notifyDataSetChanged();
						// The page counter grows only here, after a non-empty page.
						m_pageNum++;
					} else {
						showToast("没有更多数据");
						// An empty page during a reload means no friends, so the list is cleared;
						// during load-more the existing items stay.
						if (m_mode == 1) {
							m_adapter.clear();
							m_adapter.notifyDataSetChanged();
						}
					}
				} else {
					// A non-200 code does the same cleanup as the end of this method and returns
					// early, leaving m_pageNum unchanged.
					showToast("数据加载失败");
					m_listView.onRefreshComplete();
					isLoading = false;
					dismissProgress();
					return;
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
			// Reached after a 200 response and after a null message.
			m_listView.onRefreshComplete();
			isLoading = false;
			dismissProgress();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void onUnfriendSuccess(ReturnMessage msg) {
		try {
			dismissProgress();
			if (msg != null) {
				// On success for either unfriend or make-friend, the progress is shown again for
				// the reload, searchAdapter is told via changeHasMade(true), and the friend list
				// is fetched from page 1.
				if (msg.getCode().equals("200")) {
					showProgress();
					searchAdapter.changeHasMade(true);
					onReload(); // refresh friend list
					showToast("请求成功");
				} else {
					showToast("请求失败");
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onFail(RequestJob job) {
		// Only friend-list failures reset the pull indicator, the loading flag and the progress
		// here.
		if (job.getRequestId() == REQUEST_FRIENDS_LIST) {
			m_listView.onRefreshComplete();
			isLoading = false;
			dismissProgress();
		}
	}

	@Override
	public void showToast(String text) {
		ToastUtil.showToast(text, Toast.LENGTH_LONG);
	}
	
	
	/**
	 * Runs one search page off the main thread; params are keyword, page number and page size, in
	 * that order.
	 */
	class SearchFriendTask extends AsyncTask<String, android.R.integer, SimpleMessage> {
		protected void onPreExecute() {
			// Progress is shown and the list hidden only when no results are on screen, as for a
			// first page; a load-more keeps the list visible.
			if (searchAdapter != null && searchAdapter.getCount() == 0) {
				showProgress();
				listView.setVisibility(View.GONE);
			}
			super.onPreExecute();
		};
		
		protected SimpleMessage doInBackground(String... params) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url = "http://api-host.example/cloudapi/mbfront/seachFriend.xhtm";

			List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
			nameValueParams.add(new BasicNameValuePair("nickName", params[0]));
			nameValueParams.add(new BasicNameValuePair("currentPage", params[1]));
			nameValueParams.add(new BasicNameValuePair("pageSize", params[2]));
			SimpleMessage message = null;
			try {
				// Any exception is swallowed and null is returned, which onPostExecute treats as
				// no results.
				message = (SimpleMessage) qm.doHttpRequest(url, nameValueParams,
						new SimpleParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return message;
		};
		
		protected void onPostExecute(SimpleMessage result) {
			super.onPostExecute(result);
			listView.setVisibility(View.VISIBLE);
			if (result != null && result.getItemList() != null) {
				// searchPageNo 0 means a new search, so results replace the list; later pages are
				// appended and deduplicated in order.
				if (searchPageNo == 0) {
					searchAdapter.setItemList(result.getItemList());
				} else {
					List<Map<String, Object>> newList = searchAdapter
							.getItemList();
					newList.addAll(result.getItemList());
					searchAdapter.setItemList(StringUtil
							.removeDuplicateWithOrder(newList));
				}
				searchAdapter.notifyDataSetChanged();
				searchPageNo++;
				// A full page of 20, the same as searchPageSize, suggests more may follow: 20
				// items keep pull-up on, 7 items turn it off. On a null result the flag keeps its
				// previous value.
				shouldLoadMoreSearch = (result.getItemList().size() == Integer
						.valueOf("20")) ? true : false;
			} else {
				Log.i("search friends", "Search_Empty");
			}
			listView.onRefreshComplete();
			dismissProgress();
			if (shouldLoadMoreSearch) {
				listView.setMode(Mode.PULL_FROM_END);
			} else {
				listView.setMode(Mode.DISABLED);
			}
		};
	}
	/*
	 * 搜索关键字
	 */
	private void startSearch(String kw) {
		// Hides the keyboard, resets to page 0 and shows the search layer; page 1 is requested
		// because the request uses searchPageNo + 1.
		hideInput();
		searchPageNo = 0;
		switch2Search();
		keywords = kw;
		searchKeyword(keywords, searchPageNo + 1);
	}
	
	private void switch2Search() {
		layout_fragments.setVisibility(View.GONE);
		layout_search.setVisibility(View.VISIBLE);
	}

	/**
	 * Undoes switch2Search and also clears the keyword, the box, focus and the loaded results.
	 */
	private void switch2Normal() {
		layout_fragments.setVisibility(View.VISIBLE);
		layout_search.setVisibility(View.GONE);
		keywords = "";
		searchBox.setText("");
		searchBox.clearFocus();
		searchAdapter.getItemList().clear();
		searchAdapter.notifyDataSetInvalidated();
	}

	private void searchKeyword(String kw, int spageNo) {
		// Cancelling the running task means its onPostExecute is not run, so an older response
		// cannot overwrite the new search's results.
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
		}
		searchTask = new SearchFriendTask();
		searchTask.execute(kw, String.valueOf(spageNo),
				String.valueOf(searchPageSize), String.valueOf(1));
	}

	/**
	 * Reuses the stored keyword, not the current box text, so editing the box does not change
	 * which query pages forward.
	 */
	private void loadMoreSearch() {
		searchKeyword(keywords, searchPageNo + 1);
	}
	

	/**
	 * Any exception, such as from a null current focus, is swallowed, so hiding the keyboard never
	 * stops the search.
	 */
	private void hideInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive(searchBox)) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Cancels a running set first so the two animations do not fight, then moves the icon back to
	 * zero translation and the padding back to leftPadding over 300 ms.
	 */
	private void searchAnimateIn() {
		if (searchAnimatorSet != null && searchAnimatorSet.isRunning()) {
			searchAnimatorSet.cancel();
		}
		searchAnimatorSet = new AnimatorSet();
		Animator searchAnimator = ObjectAnimator.ofFloat(searchView, "translationX", searchView.getTranslationX(), 0);
		Animator paddingAnimator = ObjectAnimator.ofInt(searchBox,"paddingLeft", searchBox.getPaddingLeft(), leftPadding);
		
		ArrayList<Animator> animators = new ArrayList<Animator>();
		animators.add(searchAnimator);
		animators.add(paddingAnimator);
		searchAnimatorSet.playTogether(animators);
		searchAnimatorSet.setDuration(300);
		searchAnimatorSet.start();
	}
	
	private void searchAnimateOut() {
		if (searchAnimatorSet != null && searchAnimatorSet.isRunning()) {
			searchAnimatorSet.cancel();
		}
		searchAnimatorSet = new AnimatorSet();
		// Moving by minus the icon's left plus its width puts its right edge at the parent's left
		// edge: left 12 and width 40 give -52.
		Animator searchAnimator = ObjectAnimator.ofFloat(searchView, "translationX", searchView.getTranslationX(), -searchView.getLeft() - searchView.getWidth());
		Animator paddingAnimator = ObjectAnimator.ofInt(searchBox,"paddingLeft", searchBox.getPaddingLeft(), initLeft);
		
		ArrayList<Animator> animators = new ArrayList<Animator>();
		animators.add(searchAnimator);
		animators.add(paddingAnimator);
		searchAnimatorSet.playTogether(animators);
		searchAnimatorSet.setDuration(300);
		searchAnimatorSet.start();
	}
	@Override
	public void onShared() {
		// Called once the adapter reports a completed share, and closes the activity.
		finish();
		
	}
	
	private void onDeleteModeButtonClick(){
		// Toggles delete mode; the label names the other mode, so in delete mode it reads 发私信 to
		// switch back.
		m_adapter.setDeleteMode(!m_adapter.getDeleteMode());
		m_btnUnfriend.setText(m_adapter.getDeleteMode() ? "发私信" : "删除好友");
		m_adapter.notifyDataSetChanged();
	}
}
