/*
 * Shows a private-message conversation between the logged-in user and one target user, and lets
 * the user load it, page through it, send a message and clear the history through three server
 * requests. onCreate reads both identities from shared preferences and the launching intent, and
 * onResume then starts a reload. Every RequestJob reports back to this activity as its
 * RequestListener, and onSuccess and onFail route each result by request id to a handler. Two
 * fields are shared between the list requests and their handlers: m_isLoading blocks overlapping
 * loads, and m_mode tells the handler whether to replace the list (1) or append to it (2).
 */
package com.lorsanex.cloudread.module.privateLetter.dialog;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.comments.NewsCommentAdapter.ShowSubmitCommListerner;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.privateLetter.adapter.PLetterPersonalAdapter;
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

public class PLetterPersonalActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener<ListView>, RequestListener,
		ShowSubmitCommListerner {
	/**
	 * Request ids stored on each RequestJob; onSuccess and onFail switch on them, so the three
	 * values must stay distinct.
	 */
	private final static int REQUEST_LETTERS_LIST = 0;
	private final static int REQUEST_POST_LETTER = 1;
	private final static int REQUEST_CLEAR_LETTER = 2;
	private String m_loginedUserId; // 当前登录用户的用户id
	private String m_hostNickName = ""; // 当前登录用户的昵称
	private String m_hostAvatar = ""; // 当前登录用户的头像
	private String m_targetId = ""; // 所聊的这个人的用户id
	private String m_targetNickName = ""; // 所聊的这个人的昵称
	private String m_targetAvatar = ""; // 所聊的这人的头像
	/**
	 * Set true by onReload and onLoadMore before a list request, and reset by the list and send
	 * handlers. While it is true, further reloads and pulls to load more do nothing.
	 */
	private Boolean m_isLoading = false;
	private PullToRefreshListView m_listView;
	private PLetterPersonalAdapter m_adapter;
	private InputMethodManager im;
	private Button m_btnRight;
	private RelativeLayout m_btnLeft;
	private LinearLayout m_inputLayout;
	private View m_loading;
	private TextView m_title, m_time;
	/**
	 * m_mode is 0 when idle, 1 during a reload that replaces the list, and 2 during a load-more
	 * that appends to it; the list handlers set it back to 0.
	 */
	private int m_pageNum = 1, m_mode = 0;
	private EditText m_input;
	private Button m_btnSend;
	/**
	 * Taken from m_adapter.getLastTime() after each non-empty list response and used as the
	 * load-more cursor. It stays null until the first such response.
	 */
	private Long m_lastRequestTime = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_pletter_personal);
		initView();
		initListener();
		initData();
	}

	public void onResume() {
		super.onResume();
		onReload();
	}

	/**
	 * Builds five fixed message maps keyed f_id, fromUserNickName, time and context: three from
	 * one sender id and two from another.
	 */
	private List<Map<String, Object>> initTestData() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Map<String, Object> tempData0 = new HashMap<String, Object>();
		tempData0.put("f_id", "4944021");
		tempData0.put("fromUserNickName", "典子");
		tempData0.put("time", "14292年5月22日 11:40");
		tempData0.put("context", "这里是..地球?");
		result.add(tempData0);
		
		Map<String, Object> tempData1 = new HashMap<String, Object>();
		tempData1.put("f_id", "4944021");
		tempData1.put("fromUserNickName", "典子");
		tempData1.put("time", "14292年5月22日 11:42");
		tempData1.put("context",
				"\u4e00\u7247\u9ed1\u6697\u554a.\u6587\u5b57\u53ef\u80fd\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f.");
		result.add(tempData1);
		
		Map<String, Object> tempData2 = new HashMap<String, Object>();
		tempData2.put("f_id", "4944021");
		tempData2.put("fromUserNickName", "典子");
		tempData2.put("time", "14292年5月22日 11:45");
		tempData2.put("context", "人类,灭亡了么?");
		result.add(tempData2);
		
		Map<String, Object> tempData3 = new HashMap<String, Object>();
		tempData3.put("f_id", "用户0");
		tempData3.put("fromUserNickName", "大家");
		tempData3.put("time", "14292年5月22日 11:50");
		tempData3.put("context", "欢迎回来.");
		result.add(tempData3);
		
		Map<String, Object> tempData4 = new HashMap<String, Object>();
		tempData4.put("f_id", "用户0");
		tempData4.put("fromUserNickName", "大家");
		tempData4.put("time", "14292年5月22日 11:51");
		tempData4.put(
				"context",
				"\u6587\u5b57\u53ef\u80fd\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f\u5f88\u957f.");
		result.add(tempData4);
		return result;
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		// Kept in a field so that showSoftInput and closeSoftInput can null-check it before use.
		im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		m_adapter = new PLetterPersonalAdapter(this);
		m_listView = (PullToRefreshListView) findViewById(R.id.listview_letters);
		m_listView.setAdapter(m_adapter);
		// BOTH allows pulling from either end, and onRefresh tells the two apart to choose between
		// a reload and a load-more.
		m_listView.setMode(Mode.BOTH);
		m_adapter.notifyDataSetChanged();

		m_btnRight = (Button) findViewById(R.id.right_button);
		m_btnRight.setText("清空");
		m_btnRight.setTextColor(getResources().getColor(R.color.black));
		m_btnRight.setVisibility(View.VISIBLE);
		m_btnLeft = (RelativeLayout) findViewById(R.id.left_top_button);
		m_btnLeft.setVisibility(View.VISIBLE);
		m_title = (TextView) findViewById(R.id.top_title);
		m_time = (TextView) findViewById(R.id.txt_time);
		m_input = (EditText) findViewById(R.id.txt_input);
		m_btnSend = (Button) findViewById(R.id.btn_send);
		m_inputLayout = (LinearLayout) findViewById(R.id.layout_input);
	}

	private void initListener() {
		m_btnLeft.setOnClickListener(this);
		m_btnRight.setOnClickListener(this);
		m_listView.setOnRefreshListener(this);
		m_btnSend.setOnClickListener(this);
	}

	private void initData() {
		// Both values fall back to an empty string when nothing is stored.
		m_loginedUserId = SharedPreferencesUtil.readString("userId", "");
		m_hostNickName = SharedPreferencesUtil.readString("nickName", "");
		Intent intent = getIntent();
		// getStringExtra returns null for an absent extra, so these can replace the "" defaults
		// with null.
		m_targetNickName = intent.getStringExtra("targetNickName");
		m_targetId = intent.getStringExtra("targetId");
		m_hostAvatar = intent.getStringExtra("hostAvatar");
		m_targetAvatar = intent.getStringExtra("targetAvatar");
		m_title.setText(m_targetNickName);
		m_time.setText("");
		// Passes both sides' ids, names and avatars to the adapter before any list data arrives.
		m_adapter.setUserData(m_loginedUserId, m_hostNickName, m_hostAvatar,
				m_targetId, m_targetNickName, m_targetAvatar);
	}

	private void onReload() {
		if (!m_isLoading) {
			// Nothing loads and no progress is shown unless loginFlag is true.
			boolean login = SharedPreferencesUtil.readBoolean("loginFlag",
					false);
			if (login) {
				m_isLoading = true;
				showProgress();
				m_pageNum = 1;
				m_mode = 1;
				// A null time leaves out the c_time parameter, so the request carries only
				// contactsId.
				doLettersListRequest(null);
			}
		}
	}

	private void onLoadMore() {
		if (!m_isLoading) {
			boolean login = SharedPreferencesUtil.readBoolean("loginFlag",
					false);
			if (login) {
				m_isLoading = true;
				showProgress();
				m_mode = 2;
				// If no load has succeeded yet, m_lastRequestTime is null and the request is sent
				// without c_time. The results are still appended and run through the duplicate
				// filter.
				doLettersListRequest(m_lastRequestTime);
			}
		}
	}

	// 清空资料
	private void onClearLetter() {
		// No m_isLoading check is made here, so a clear can be sent while a list request is still
		// pending.
		doClearChatHistoryRequest();
		showProgress();
	}

	// 清空资料 request
	private void doClearChatHistoryRequest() {
		String url = "https://chat.example/cloudapi/mbfront/chat/clearChatHistory.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("targetUserId", m_targetId));
		RequestJob job = new RequestJob(url, nameValueParams,
				new SimpleParser(), 2);
		job.setRequestId(REQUEST_CLEAR_LETTER);
		job.setRequestListener(this);
		job.doRequest();
	}

	// 发送信件
	private void onPostLetter() {
		doPostLetterRequest(m_input.getText().toString());
		showProgress();
		closeSoftInput();
	}

	// 信件列表request
	private void doLettersListRequest(Long lastTime) {
		String url = "https://chat.example/cloudapi/mbfront/chat/getChat.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		// Null and zero both leave out c_time. For example, a last time of 1700 is sent as c_time
		// "1699".
		if(lastTime != null && lastTime != 0L){
			nameValueParams.add(new BasicNameValuePair("c_time", String.valueOf(lastTime - 1)));
		}
		nameValueParams.add(new BasicNameValuePair("contactsId", m_targetId));
		RequestJob job = new RequestJob(url, nameValueParams,
				new SimpleParser(), 2);
		job.setRequestId(REQUEST_LETTERS_LIST);
		job.setRequestListener(this);
		job.doRequest();
	}

	// 信件列表返回
	private void onLettersListSuccess(SimpleMessage msg) {
		try {
			if (msg != null) {
				if (msg.getCode().equals("200")) {
					List<Map<String, Object>> list = msg.getItemList();
					if (list != null && list.size() > 0) {
						if(m_mode == 1){
							m_adapter.setItemList(list);
						} else if(m_mode == 2){
							// Appends the new page to the adapter's current list and passes the
							// merged list through removeDuplicateWithOrder before it is set back.
							List<Map<String, Object>> newList = m_adapter.getItemList();
							newList.addAll(list);
							m_adapter.setItemList(StringUtil.removeDuplicateWithOrder(newList));
						}
						m_adapter.notifyDataSetChanged();
						m_pageNum++;
						// Becomes the c_time cursor for the next load-more.
						m_lastRequestTime = m_adapter.getLastTime();
					} else {
						showToast("没有更多数据");
						// An empty reply to a reload empties the shown list, while an empty reply
						// to a load-more keeps what is already shown.
						if (m_mode == 1) {
							m_adapter.clear();
							m_adapter.notifyDataSetChanged();
						}
					}
				} else {
					// A non-200 code does its own reset and returns early, skipping the shared
					// tail below.
					showToast("数据加载失败");
					m_mode = 0;
					dismissProgress();
					m_listView.onRefreshComplete();
					m_isLoading = false;
					return;
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
			// The shared tail runs after a 200 response, with or without items, and after a null
			// message.
			m_pageNum++;
			m_listView.onRefreshComplete();
			dismissProgress();
			m_mode = 0;
			m_isLoading = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 信件数据发送request
	private void doPostLetterRequest(String content) {
		String url = "https://chat.example/cloudapi/mbfront/chat/sendChatMessage.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("t_id", m_targetId));
		nameValueParams.add(new BasicNameValuePair("content", content));
		RequestJob job = new RequestJob(url, nameValueParams,
				new SimpleParser(), 2);
		job.setRequestId(REQUEST_POST_LETTER);
		job.setRequestListener(this);
		job.doRequest();
	}

	// 信件数据发送返回
	private void onPostLetterSuccess(SimpleMessage msg) {
		try {
			if (msg != null) {
				// m_isLoading is cleared first because onReload does nothing while it is true. The
				// reload's list handler then dismisses the progress shown by onPostLetter.
				if (msg.getCode().equals("200")) {
					showToast("发送成功");
					m_isLoading = false;
					onReload();
				} else {
					showToast("发送失败");
					dismissProgress();
					m_isLoading = false;
					return;
				}
			} else {
				showToast("网络错误,请检查网络连接");
				dismissProgress();
				m_isLoading = false;
			}
			// Reached on success and on a null message, but not on a non-200 code, which returns
			// early and keeps the typed text.
			setEditState("", "写私信");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 清空信件数据返回
	private void onClearLetterSuccess(SimpleMessage msg) {
		try {
			if (msg != null) {
				if (msg.getCode().equals("200")) {
					showToast("清除成功");
					m_adapter.setItemList(null);
					m_adapter.notifyDataSetChanged();
				} else {
					showToast("操作异常,请重试.");
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This sits after the try/catch, so the progress is dismissed even when a handler step
		// throws.
		dismissProgress();
		m_isLoading = false;
	}

	@Override
	public void onStartRequest(RequestJob job) {
	}

	@Override
	public void onSuccess(RequestJob job) {
		// Each of the three jobs is built with a SimpleParser, and each parsed result is cast to
		// SimpleMessage before it is dispatched.
		switch (job.getRequestId()) {
		case REQUEST_LETTERS_LIST:
			onLettersListSuccess((SimpleMessage) job.getBaseType());
			break;
		case REQUEST_POST_LETTER:
			onPostLetterSuccess((SimpleMessage) job.getBaseType());
			break;
		case REQUEST_CLEAR_LETTER:
			onClearLetterSuccess((SimpleMessage) job.getBaseType());
			break;
		}
	}

	@Override
	public void onFail(RequestJob job) {
		System.out.println("fail");
		// A failed send resets the input and loading state here, a failed list request resets
		// the loading state, and a failed clear dismisses the progress.
		switch (job.getRequestId()) {
		case REQUEST_LETTERS_LIST: {
			m_mode = 0;
			dismissProgress();
			m_listView.onRefreshComplete();
			m_isLoading = false;
			showToast("网络错误,请检查网络连接");
		}
			break;
		case REQUEST_POST_LETTER: {
			setEditState("", "写私信");
			dismissProgress();
			m_listView.onRefreshComplete();
			m_isLoading = false;
			showToast("发送失败");
		}
			break;
		// A failed clear only hides the progress, with no toast and no change to the list.
		case REQUEST_CLEAR_LETTER:
			dismissProgress();
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Because the mode is BOTH, getCurrentMode reports which end was pulled: the start reloads
		// and the end loads more.
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			onReload(); // 刷新
		} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			onLoadMore(); // 加载更多
		}
	}

	@Override
	public void onClick(View v) {
		// Matches the ids of the back button, the clear button and the send button wired in
		// initListener.
		switch (v.getId()) {
		case R.id.left_top_button: {
			finish();
		}
			break;
		case R.id.right_button: {
			onClearLetter(); // 清空信件
		}
			break;
		case R.id.btn_send: {
			onPostLetter(); // 发送信件
		}
			break;
		}
	}

	/**
	 * Ignores the positions, parent id and nickname it receives. It empties the input, sets the
	 * prompt hint and toggles the keyboard.
	 */
	@Override
	public void onShowSubmitComm(int groupPosition, int childPosition,
			String parentId, String nickName) {
		setEditState("", "请输入私信内容");
		showSoftInput();
	}

	/**
	 * Used to reset the input field after a send finishes and when the prompt opens.
	 */
	private void setEditState(String text, String hint) {
		m_input.setText(text);
		m_input.setHint(hint);
	}

	/** 打开软键盘 */
	private void showSoftInput() {
		if (im != null) {
			// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown,
			// so calling it while the keyboard is open closes it.
			im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 关闭软键盘 */
	private void closeSoftInput() {
		if (im != null) {
			// Hides the keyboard using the input field's window token, which requires m_input to
			// be attached to a window.
			im.hideSoftInputFromWindow(m_input.getWindowToken(), 0);
		}
	}
}
