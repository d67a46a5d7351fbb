/*
 * Shows the logged-in user's recent private-letter conversations in a pull-to-refresh list. On
 * create it fills the adapter from a cached JSON reply, and each resume starts a fresh page-1
 * request. Pulling down reloads from page 1, and pulling up appends the next page. Replies and
 * delete results come back through the RequestListener callbacks, which route by request id. The
 * flags m_isLoading and m_mode and the page counter are shared state that these callbacks reset.
 */
package com.lorsanex.cloudread.module.privateLetter.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.exception.RedirectsException;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.Friend.dialog.FriendFriendsListActivity;
import com.lorsanex.cloudread.module.privateLetter.adapter.PLetterLettersListAdapter;
import com.lorsanex.cloudread.parser.SimpleParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 私信对话列表: 登录后请求最近联系人列表, 支持下拉刷新、加载更多和删除一条对话记录。
 */
public class PLetterLettersListActivity extends BaseActivity implements OnClickListener, OnRefreshListener<ListView>, RequestListener {
	private static final String PREFERENCES_KEY = "pLetter_lettersList_cache_"; // 私信列表缓存的SharedPreferences键前缀
	/**
	 * Request ids let onSuccess and onFail tell a list reply from a delete reply, since both jobs
	 * report to this same listener.
	 */
	private static final int REQUEST_LETTERS_LIST = 0;
	private static final int REQUEST_DELETE = 1;
	
	private PullToRefreshListView m_listView;
	private PLetterLettersListAdapter m_adapter;
	private Button m_btnRight;
	private RelativeLayout m_btnLeft;
	private View m_loading;
	
	/**
	 * Toggled by onDeleteModeButtonClick and pushed into the adapter so rows can switch between
	 * browse and delete display.
	 */
	private Boolean m_deleteMode = false;
	/**
	 * Guard that stops onReload and onLoadMore from starting a second list request while one is in
	 * flight. It is cleared after a list reply or failure is handled, or when a delete fails.
	 */
	private Boolean m_isLoading = false;
	
	private String m_loginedUserId;
	
	/**
	 * m_pageNum is the next page to fetch, and m_mode picks how a reply is applied: 1 replaces the
	 * list, 2 appends, 0 is idle. For example, a reload sends page 1 and, on a non-empty reply,
	 * moves to 2, so the next load-more sends page 2.
	 */
	private int m_pageNum = 1, m_mode = 0; // 当前的页数, 加载的模式
	private String m_lastRequestTime = "0";
	private static final int MAX_LETTER_COUNT = 300; // 记录的私信最大的数目
	
	/**
	 * initView must run before initListener because the listeners attach to the views it looks up,
	 * and initData needs the adapter it creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cloudread_activity_pletter_letters_list);
		initView();
		initListener();
		initData();
	}
	
	/**
	 * Reloading on every resume also refreshes the list after returning from the friend list
	 * opened by the right button.
	 */
	@Override
	public void onResume() {
		super.onResume();
		onReload();
	}

	private List<Map<String, Object>> initTestData() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 5; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("userId", "userId" + i);
			item.put("nickName", "用户" + i);
			item.put("context", "私信内容内容内容内容");
			item.put("time", "14292年5月22日 11:40");
			item.put("contactIcon", null);
			item.put("userIcon", null);
			result.add(item);
		}
		return result;
	}

	@SuppressLint("ResourceAsColor") private void initView() {
		m_adapter = new PLetterLettersListAdapter(this);
		m_adapter.setParent(this);
		m_listView = (PullToRefreshListView)findViewById(R.id.listview_letters_list);
		m_listView.setAdapter(m_adapter);
		// BOTH enables pulling from the start and from the end, which onRefresh maps to reload and
		// load-more.
		m_listView.setMode(Mode.BOTH);
		m_adapter.notifyDataSetChanged();
		m_btnRight = (Button)findViewById(R.id.right_button);
		m_btnRight.setText("发起私信");
		m_btnRight.setTextColor(getResources().getColor(R.color.black));
		m_btnRight.setVisibility(View.VISIBLE);
		m_btnLeft = (RelativeLayout)findViewById(R.id.left_top_button);
		m_btnLeft.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.top_title)).setText("私信");
	}

	private void initListener() {
		m_btnLeft.setOnClickListener(this);
		m_btnRight.setOnClickListener(this);
		m_listView.setOnRefreshListener(this);
	}
	
	/**
	 * Shows the cached reply stored under the prefix plus user id before any network data arrives.
	 * Parse errors are only printed, leaving the adapter empty.
	 */
	private void initData() {
		// 读取当前登录用户缓存的私信列表:
		m_loginedUserId = SharedPreferencesUtil.readString("userId", "");
		if (m_loginedUserId != null && m_loginedUserId != "") {
			String lastJson = SharedPreferencesUtil.readString(PREFERENCES_KEY+m_loginedUserId, "");
			if(lastJson!=""){
				SimpleMessage msg = null;
				try {
					msg = new SimpleParser().parse(lastJson);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (RedirectsException e) {
					e.printStackTrace();
				} catch (BaseException e) {
					e.printStackTrace();
				}
				// Only a cache with at least one item replaces the adapter's list.
				if (msg != null && msg.getItemList().size() > 0) {
					m_adapter.setItemList(msg.getItemList());
				}
				m_adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Does nothing unless loginFlag is set. It resets to page 1 in replace mode, so a successful
	 * reply discards the currently shown rows.
	 */
	private void onReload() {
		if(!m_isLoading){
			boolean login= SharedPreferencesUtil.readBoolean("loginFlag", false);
			if (login) {
				m_isLoading = true;
				showProgress();
				m_pageNum = 1;
				m_mode = 1;
				doLettersListRequest(m_pageNum, true);
			}
		}
	}

	/**
	 * Keeps m_pageNum as left by the last non-empty reply, so an empty reply makes the next pull
	 * retry the same page.
	 */
	private void onLoadMore() {
		if(!m_isLoading){
			boolean login= SharedPreferencesUtil.readBoolean("loginFlag", false);
			if (login) {
				m_isLoading = true;
				showProgress();
				m_mode = 2;
				doLettersListRequest(m_pageNum, false);
			}
		}
	}

	/**
	 * The outcome is handled by onDeleteSuccess, which reloads the list on success.
	 */
	public void onDelete(String targetUserId) {
		doDeleteRequest(targetUserId);
		showProgress();
	} 

	/**
	 * Only pageNum is sent. The SimpleParser result comes back through onSuccess tagged
	 * REQUEST_LETTERS_LIST.
	 */
	private void doLettersListRequest(int pageNum, Boolean needCookie) { 
		String url = "http://cloudread.example/cloudapi/mbfront/chat/recentContact.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		RequestJob job = new RequestJob(url, nameValueParams, new SimpleParser(), 2);
		job.setRequestId(REQUEST_LETTERS_LIST); 
		job.setRequestListener(this);
		job.doRequest();
	}

	public void doDeleteRequest(String userId) {
		String url = "";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("delUserId", String.valueOf(userId)));
		RequestJob job = new RequestJob(url, nameValueParams, new SimpleParser(), 2);
		job.setRequestId(REQUEST_DELETE); 
		job.setRequestListener(this);
		job.doRequest();
	}

	/**
	 * A non-"200" code resets the loading state and returns early. An empty page clears the list
	 * only in reload mode, so an empty load-more keeps the rows already shown.
	 */
	private void onLettersListSuccess(SimpleMessage msg) {
		try{
			if(msg!=null){
				if(!msg.getCode().equals("200")){
					showToast("数据加载失败");
					m_mode = 0;
					dismissProgress();
					m_listView.onRefreshComplete();
					m_isLoading = false;
					return;
				}
				List<Map<String, Object>> list = msg.getItemList();
				if (list != null && list.size() > 0) {
					if (m_mode == 1) {
						m_adapter.setItemList(list); 
					} else if (m_mode == 2) {
						List<Map<String, Object>> newList = m_adapter.getItemList();
						newList.addAll(list);
						// The appended page is merged with the existing rows and passed through
						// StringUtil.removeDuplicateWithOrder before display.
						m_adapter.setItemList(StringUtil.removeDuplicateWithOrder(newList));
					}
					m_adapter.notifyDataSetChanged();
					m_pageNum++;
				}else{
					showToast("没有更多数据");
					if (m_mode == 1) {
						m_adapter.clear();
						m_adapter.notifyDataSetChanged();
					}
				}
			}else{
				showToast("网络错误,请检查网络连接");
			}
			// Shared cleanup for both the null-reply and parsed-reply paths, ending the pull
			// animation and releasing the loading guard.
			m_listView.onRefreshComplete();
			dismissProgress();
			m_mode = 0;
			m_isLoading = false;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * On success it calls onReload, which fetches page 1 again but only proceeds if no list
	 * request is currently loading.
	 */
	private void onDeleteSuccess(SimpleMessage msg) {
		try{
			if(msg!=null){
				if(!msg.getCode().equals("200")){
					showToast("删除失败");
					m_isLoading = false;
					dismissProgress();
				}else{
					showToast("删除成功");
					onReload(); // 重新获取一次加载数据
				}
			}else{
				showToast("网络错误,请检查网络连接");
				dismissProgress();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onStartRequest(RequestJob job) {
	}

	/**
	 * Both request types use SimpleParser, which is why the parsed result is cast to
	 * SimpleMessage.
	 */
	@Override
	public void onSuccess(RequestJob job) {
		switch (job.getRequestId()) {
		case REQUEST_LETTERS_LIST:
			onLettersListSuccess((SimpleMessage) job.getBaseType());
			break;
		case REQUEST_DELETE:
			onDeleteSuccess((SimpleMessage) job.getBaseType());
			break;
		default:
			break;
		}
	}

	/**
	 * Only list failures touch the refresh widget and loading state. The progress indicator is
	 * dismissed for either request.
	 */
	@Override
	public void onFail(RequestJob job) {
		if (job.getRequestId() == REQUEST_LETTERS_LIST) {
			m_listView.onRefreshComplete();
			m_mode = 0;
			m_isLoading = false;
		}
		dismissProgress();
	}

	/**
	 * The pull direction decides the action: from the start reloads, from the end loads more.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			onReload();
		} else if(refreshView.getCurrentMode() == Mode.PULL_FROM_END){
			onLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break; 
		case R.id.right_button:
			intentToFriendsList(); // 发起私信
			break;
		default:
			break;
		}
	}

	/**
	 * The button label names the mode the next tap switches to, so it reads "浏览" while delete mode
	 * is on.
	 */
	private void onDeleteModeButtonClick() {
		m_deleteMode = !m_deleteMode;
		m_btnRight.setText(m_deleteMode?"浏览":"删除");
		m_adapter.setDeleteMode(m_deleteMode);
		m_adapter.notifyDataSetChanged();
	}
	

	private void intentToFriendsList() {
		Intent intent = new Intent();
		intent.setClass(this, FriendFriendsListActivity.class);
		startActivity(intent);
	}
}
