/*
 * Shows a pull-to-refresh list of either recommended users or nickname search results, both loaded
 * page by page from remote endpoints, and sends friend requests for listed users. onCreate binds
 * the views, attaches listeners and loads recommended page 1. Recommend and search each set
 * m_status, m_mode (1 replaces the list, 2 appends) and the page, then start a RequestJob that
 * first cancels the other kind's pending job. onSuccess routes each response by request id to a
 * handler. Those handlers fill or extend the adapter, advance m_pageNum, end the refresh, clear
 * isLoading and dismiss the progress indicator.
 */
package com.lorsanex.cloudread.module.Friend.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.Friend.adapter.FriendFindFriendsAdapter;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.parser.SimpleParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Deprecated
public final class FriendFindFriendsActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RequestListener {

	private RelativeLayout m_btnBack;

	private ImageButton m_btnRefresh;

	private Button m_btnSearch;

	private Button m_btnDelete;

	private EditText m_inputSearch;

	private FriendFindFriendsAdapter m_adapter;

	private PullToRefreshListView m_listView;

	private TextView m_recommendText;

	private View m_recommendLine;

	private ProgressBar m_loading;

	private ImageView imageview_friends_search_nothing;

	/**
	 * Request ids set on each RequestJob; onSuccess and onFail switch on them to route the
	 * response.
	 */
	private static final int REQUEST_RECOMMEND_FRIENDS = 0;

	private static final int REQUEST_SEARCH_FRIENDS = 1;

	private static final int REQUEST_MAKE_FRIEND = 2;

	/**
	 * Values held by m_status; onRefresh compares m_status with STATUS_SEARCH to choose search
	 * paging or recommend paging.
	 */
	private int STATUS_RECOMMEND = 0;
	private int STATUS_SEARCH = 1;

	/**
	 * Set when a recommend or search starts, and cleared by their handlers or by onFail for those
	 * requests. The make-friend handlers dismiss the progress indicator only while it is false, so
	 * they don't hide a list load that is still running.
	 */
	private Boolean isLoading = false;

	private RequestJob recommendRequest = null;
	private RequestJob searchRequest = null;

	/**
	 * Next page to request. It is incremented only after a non-empty page, so with page 1 loaded
	 * it holds 2, and a pull from the end asks for page 2.
	 */
	private int m_pageNum = 1;

	/**
	 * 1 replaces the adapter list with the response and 2 appends to it; 0 only until the first
	 * load sets it.
	 */
	private int m_mode = 0;

	private int m_status = STATUS_RECOMMEND;
	/**
	 * Keyword of the last search that returned a non-empty page; onSearch compares against it to
	 * decide whether to continue paging or restart. Recommend clears it.
	 */
	private String m_lastKeyword = "";

	/**
	 * 重寫onCreate 方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_friend_find_friends);
		 // initView must run first because initListener attaches listeners to the fields it
		 // assigns.
		 initView();
		initListener();
		showProgress();
		onReload();
	}

	protected void initView() {
		m_adapter = new FriendFindFriendsAdapter(FriendFindFriendsActivity.this);
		m_listView = (PullToRefreshListView) findViewById(R.id.listview_search_friends);
		m_listView.setAdapter(m_adapter);
		// Only pull-from-end at first; onRecommend and onSearch switch the list to BOTH.
		m_listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
		m_btnSearch = (Button) findViewById(R.id.btn_search_friends);
		m_btnDelete = (Button) findViewById(R.id.button_search_friends_delete);
		m_btnRefresh = (ImageButton) findViewById(R.id.right_top_button);
		m_btnRefresh.setImageResource(R.drawable.bg_button_refresh);
		m_inputSearch = (EditText) findViewById(R.id.edittext_friends_search);
		m_recommendText = (TextView) findViewById(R.id.txt_recommend);
		m_recommendLine = findViewById(R.id.line_recommend);
		m_loading = (ProgressBar) findViewById(R.id.loading);
		imageview_friends_search_nothing = (ImageView) findViewById(R.id.imageview_friends_search_nothing);
		((TextView) findViewById(R.id.top_title)).setText("找好友");
		m_adapter.notifyDataSetChanged();
	}

	protected void initListener() {
		m_btnBack.setOnClickListener(this);
		m_btnSearch.setOnClickListener(this);
		m_btnDelete.setOnClickListener(this);
		m_btnRefresh.setOnClickListener(this);
		this.m_listView.setOnRefreshListener(this);
	}

	@Deprecated
	protected List<Map<String, Object>> initTestData() {
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 15; i++) {
			Map<String, Object> user = new HashMap<String, Object>();
			String s = "好友" + (int) (Math.random() * (100));
			user.put("id", "tempId");
			user.put("headImgURL", "");
			user.put("loginName", "tempId");
			user.put("nickName", "tempId");
			user.put("sex", "11");
			user.put("relation", "1");
			itemList.add(user);
		}
		return itemList;
	}

	/**
	 * Finds the first row whose "id", as a string, equals userId and sets its "relation" to "3"
	 * when hasMade is true, else "1". With no match the list is left as it was, but the adapter is
	 * still notified.
	 */
	protected void changeRelation(String userId, Boolean hasMade) {
		List<Map<String, Object>> itemList = m_adapter.getItemList();
		for (int i = 0; i < itemList.size(); i++) {
			if (String.valueOf(itemList.get(i).get("id")).equals(userId)) {
				itemList.get(i).put("relation", hasMade ? "3" : "1");
				break;
			}
		}
		m_adapter.notifyDataSetChanged();
	}

	protected void onReload() {
		onRecommend();
	}
	
	
	protected void onRecommend() {
		onRecommend(1);
	}

	/**
	 * A pageNum of 1 or less gives mode 1 (replace) and anything larger gives mode 2 (append). For
	 * example, onLoadMore with m_pageNum 3 requests page 3 and appends it. Clearing the input and
	 * m_lastKeyword makes the next search start at page 1.
	 */
	protected void onRecommend(int pageNum) {
		if(isLoading == false){
			isLoading = true;
		}
		m_status = STATUS_RECOMMEND;
		if (m_status == STATUS_RECOMMEND) {
			m_listView.setMode(PullToRefreshBase.Mode.BOTH);
			m_recommendText.setVisibility(View.VISIBLE);
			m_recommendLine.setVisibility(View.VISIBLE);
			m_pageNum = pageNum;
			if (m_pageNum <= 1)
				m_mode = 1;
			else
				m_mode = 2;
			m_inputSearch.setText("");
			 m_lastKeyword="";
			doRecommendFriendRequest(m_pageNum);
		}
	}
	
	/**
	 * Cancelling a pending search keeps a late search response from replacing the recommendations.
	 * The job is stored so a later search can cancel it in turn.
	 */
	protected void doRecommendFriendRequest(int pageNum) {
		if(searchRequest != null){
			searchRequest.cancelRequest();
		}
		String url = "http://cloud.example/cloudapi/mbfront/recommendUser.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("pageSize", "10"));
		nameValueParams.add(new BasicNameValuePair("pageNo", String
				.valueOf(pageNum)));
		RequestJob job = new RequestJob(url, nameValueParams,
				new SimpleParser(), 2);
		job.setRequestId(REQUEST_RECOMMEND_FRIENDS);
		job.setRequestListener(this);
		recommendRequest = job;
		job.doRequest();
	}

	protected void onLoadMore() {
		onRecommend(m_pageNum);
	}

	protected void onSearch(int aimPage) {
		if(isLoading == false){
			isLoading = true;
		}
		m_status = STATUS_SEARCH;
		if (m_status == STATUS_SEARCH) {
			m_listView.setMode(PullToRefreshBase.Mode.BOTH);
			m_recommendText.setVisibility(View.GONE);
			m_recommendLine.setVisibility(View.GONE);
			//为搜索关键字
			if(aimPage > 1 && m_lastKeyword.equals(m_lastKeyword = m_inputSearch.getText().toString())){
				m_mode = 2;
			}else{
			showProgress();
			m_pageNum = 1;
			m_mode = 1;
			}
			doSearchFriendsRequest(m_inputSearch.getText().toString(), m_pageNum);
		}
	}

	/**
	 * Mirrors the recommend request, but cancels the recommend job and names the page parameter
	 * currentPage instead of pageNo.
	 */
	protected void doSearchFriendsRequest(String nickName,  int pageNum) {
		if(recommendRequest != null){
			recommendRequest.cancelRequest();
		}
		String url = "http://cloud.example/cloudapi/mbfront/seachFriend.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("nickName", nickName));
		nameValueParams.add(new BasicNameValuePair("currentPage", String
				.valueOf(pageNum)));
		nameValueParams.add(new BasicNameValuePair("pageSize", "10"));
		RequestJob job = new RequestJob(url, nameValueParams,
				new SimpleParser(), 2);
		job.setRequestId(REQUEST_SEARCH_FRIENDS);
		job.setRequestListener(this);
		searchRequest = job;
		job.doRequest();
	}

	protected void onSearch() {
		onSearch(1);
	}

	/**
	 * Shows progress, then sends the request for the given user.
	 */
	public void makeFriend(String userId) {
		showProgress();
		doMakeFriendRequest(userId);
	}

	protected void doMakeFriendRequest(String userId) {
		String url = "http://cloud.example/cloudapi/mbfront/makeFriend.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("targetUserId", userId));
		RequestJob job = new RequestJob(url, nameValueParams,
				new ReturnMessageParser(), 2);
		// The tag carries the user id through to onSuccess, which passes it to the make-friend
		// handler.
		job.setTag(userId);
		job.setRequestId(REQUEST_MAKE_FRIEND);
		job.setRequestListener(this);
		job.doRequest();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Both the refresh and delete buttons go back to recommended page 1, which also empties
		// the search box. The search button does nothing while the input is empty.
		switch (v.getId()) {
		case R.id.right_top_button:
			showProgress();
			onReload();
			break;
		case R.id.left_top_button:
			this.finish();
			break;
		case R.id.btn_search_friends:
			if (!m_inputSearch.getText().toString().equals("")) {
				showProgress();
				onSearch();
			}
			break;
		case R.id.button_search_friends_delete:
			showProgress();
			onReload();
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.handmark.pulltorefresh.library.PullToRefreshBase$OnRefreshListener
	 * #onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from the start restarts the current list at page 1, and a pull from the end
		// fetches page m_pageNum of the same list.
		if (m_status == STATUS_SEARCH) {
			if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				onSearch();
			} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				onSearch(m_pageNum);
			}
		} else {
			if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				onReload();
			} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				onLoadMore();
			}
		}
	}

	@Override
	public void onStartRequest(RequestJob request) {
	}

	@Override
	public void onSuccess(RequestJob job) {
		// Each cast matches the parser that job was built with: SimpleParser for recommend and
		// search, ReturnMessageParser for make-friend.
		switch (job.getRequestId()) {
		case REQUEST_RECOMMEND_FRIENDS:
			onRecommendFriendsSuccess((SimpleMessage) job.getBaseType());
			break;
		case REQUEST_SEARCH_FRIENDS:
			onSearchFriendsSuccess((SimpleMessage) job.getBaseType());
			break;
		case REQUEST_MAKE_FRIEND:
			onMakeFriendsSuccess((ReturnMessage) job.getBaseType(),
					(String) job.getTag());
			break;
		}
	}

	/**
	 * Only a "200" code with a non-empty list changes the rows and advances the page. An empty
	 * page clears the rows only in mode 1, so an empty extra page keeps the rows already loaded.
	 * Every branch then ends the refresh and clears isLoading. If an exception is thrown first,
	 * that cleanup is skipped.
	 */
	private void onRecommendFriendsSuccess(SimpleMessage msg) {
		try {
			if (msg != null) {
				if (!msg.getCode().equals("200")) {
					showToast("数据加载失败");
				} else {
					List<Map<String, Object>> list = msg.getItemList();
					if (list != null && list.size() > 0) {
						if (m_mode == 1){
							m_adapter.setItemList(list);
						} else if (m_mode == 2) {
							List<Map<String, Object>> newList = m_adapter
									.getItemList();
							newList.addAll(list);
							m_adapter
									.setItemList(StringUtil.removeDuplicateWithOrder(newList));
						}
						m_pageNum++;
						m_adapter.notifyDataSetChanged();
					} else{
						showToast("暂无数据");
						if (m_mode == 1) {
							m_adapter.clear();
							m_adapter.notifyDataSetChanged();
						}
					}
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
			m_lastKeyword = "";
			m_listView.onRefreshComplete();
			isLoading = false;
			dismissProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the recommend handler, except that a non-"200" code cleans up and returns
	 * early. The keyword is saved only after a non-empty page, so a later pull from the end
	 * continues only that search.
	 */
	private void onSearchFriendsSuccess(SimpleMessage msg) {
		try {
			if (msg != null) {
				if (!msg.getCode().equals("200")) {
					showToast("数据加载失败");
					m_listView.onRefreshComplete();
					isLoading = false;
					dismissProgress();
					return;
				} else {
					List<Map<String, Object>> list = msg.getItemList();
					if (list != null && list.size() > 0) {
						if (m_mode == 1)
							m_adapter.setItemList(list);
						else if (m_mode == 2) {
							List<Map<String, Object>> newList = m_adapter
									.getItemList();
							newList.addAll(list);
							m_adapter
									.setItemList(StringUtil
											.removeDuplicateWithOrder(newList));
						}
						m_adapter.notifyDataSetChanged();
						m_pageNum++;
						m_lastKeyword = m_inputSearch.getText().toString();
					} else {
						showToast("没有更多数据");
						if (m_mode == 1) {
							m_adapter.clear();
							m_adapter.notifyDataSetChanged();
						}
					}
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
			m_listView.onRefreshComplete();
			isLoading = false;
			dismissProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request outcome goes to the adapter's changeHasMade: false for a non-"200" code and true
	 * for "200". A null message changes nothing in the adapter.
	 */
	private void onMakeFriendsSuccess(ReturnMessage msg, String userId) {
		try {
			if (!isLoading) {
				dismissProgress();
			}
			if (msg != null) {
				if (!msg.getCode().equals("200")) {
					showToast(msg.getMessage());
					m_adapter.changeHasMade(false);
				} else {
					showToast("请求成功");
					m_adapter.changeHasMade(true);
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success it shows progress and reloads recommended page 1, so the list reflects the new
	 * relation.
	 */
	private void onMakeFriendsSuccess(ReturnMessage msg) {
		try {
			if (!isLoading) {
				dismissProgress();
			}
			if (msg != null) {
				if (!msg.getCode().equals("200")) {
					showToast("请求失败");
				} else {
					showToast("请求成功");
					showProgress();
					onReload();
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a recommend or search failure, the refresh ends and isLoading clears, so progress is
	 * dismissed. For a make-friend failure, isLoading is left as it is, and progress stays up
	 * while a list load is running.
	 */
	@Override
	public void onFail(RequestJob request) {
		if (request.getRequestId() != REQUEST_MAKE_FRIEND) {
			m_listView.onRefreshComplete();
			isLoading = false;
		}
		if (!isLoading) {
			dismissProgress();
		}
	}
}
