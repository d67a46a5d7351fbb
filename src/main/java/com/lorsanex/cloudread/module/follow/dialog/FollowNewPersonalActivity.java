/*
 * Shows one user's latest broadcasts in a pull-to-refresh list. The title reads as the viewer's
 * own feed when the target user id is missing, empty or equal to the logged-in id. onCreate builds
 * the views, wires the listeners and reads the ids, then calls onReload. Pulling from the top
 * reloads and pulling from the bottom loads more; both set m_mode and send one request whose size
 * grows with m_pageNum. onSuccess routes the reply by request id to onFollowPersonalSuccess, which
 * fills the adapter, advances the page and ends the refresh, and the top-right button opens the
 * portal screen for the user object the adapter holds.
 */
package com.lorsanex.cloudread.module.follow.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.follow.adapter.FollowNewPersonalAdapter;
import com.lorsanex.cloudread.module.me.PortalActivity;
import com.lorsanex.cloudread.parser.SimpleParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人最新广播列表
 */
public class FollowNewPersonalActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RequestListener {
	private PullToRefreshListView m_listView;
	private FollowNewPersonalAdapter m_adapter;
	private RelativeLayout m_btnBack;
	private ImageButton m_btnHome;
	private TextView m_title;

	private String m_loginedUserId = "";
	private String m_userId = "";
	private String m_userNickName = "";
	/**
	 * Next page to ask for; onReload resets it to 1 and it rises only after a reply with at least
	 * one item.
	 */
	private int m_pageNum = 1;
	private Boolean m_isHost = false;
	
	/**
	 * Set before each request so the success handler knows whether it answers a reload or a
	 * load-more.
	 */
	private int m_mode = 0; // 0 default 1 reload 2 more

	private static final int REQUEST_FOLLOW_PERSONAL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cloudread_activity_follow_new_personal);

		// Views come first because initData writes to the adapter and the title, and initData runs
		// before onReload so the request carries the target user id.
		initView();
		
		initListener();

		initData();
		
		onReload();
	}

	protected void initView() {
		m_adapter = new FollowNewPersonalAdapter(this);

		m_listView = (PullToRefreshListView) findViewById(R.id.listview);
		m_listView.setAdapter(m_adapter);
		// BOTH lets the list be pulled from the top and from the bottom; onRefresh tells the two
		// apart by the current mode.
		m_listView.setMode(PullToRefreshBase.Mode.BOTH);
		m_adapter.notifyDataSetChanged();
		
		m_btnHome = (ImageButton) findViewById(R.id.right_top_button);
		
		m_btnHome.setImageResource(R.drawable.btn_my_attention_home);
		m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
		m_title = (TextView) findViewById(R.id.top_title);
	}

	protected void initListener() {
		m_btnHome.setOnClickListener(this);
		m_btnBack.setOnClickListener(this);
		m_listView.setOnRefreshListener(this);
	}

	protected void initData() {
		m_loginedUserId = SharedPreferencesUtil.readString("userId", "");
		
		Intent intent = getIntent();
		
		m_userId = intent.getStringExtra("userId");
		m_userNickName = intent.getStringExtra("nickName");
		// A missing or empty target id means the viewer's own feed, the same as a target equal to
		// the stored logged-in id.
		if (m_userId == null || m_userId.equals("")) {
			m_adapter.setIsHost(true);
			m_isHost = true;
			m_title.setText("我的动态");
		} else {
			if (m_loginedUserId.equals(m_userId)) {
				m_adapter.setIsHost(true);
				m_isHost = true;
				m_title.setText("我的动态");
			} else {
				m_adapter.setIsHost(false);
				m_isHost = false;
				m_title.setText(m_userNickName);
			}
		}
	}

	public void onReload() {
		m_mode = 1;
		showProgress();

		m_pageNum = 1;
		doFollowPersonalRequest(m_pageNum);
	}

	public void onLoadMore() {
		m_mode = 2;
		showProgress();
		doFollowPersonalRequest(m_pageNum);
	}

	// pageSize:响应后的总条数(页码*10条)
	private void doFollowPersonalRequest(int pageNum) {
		// The server is asked for every item up to this page rather than for one page: pageNum 3
		// gives pageSize 30, so each reply can replace the whole list.
		int pageSize = pageNum * Integer.valueOf("10");

		String url = "http://api.example/cloudapi/mbfront/userfollowsVdaa.xhtm";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("targetUserId", m_userId));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));

		RequestJob job = new RequestJob(url, params, new SimpleParser(), 2);
		job.setRequestId(REQUEST_FOLLOW_PERSONAL);
		job.setRequestListener(this);
		job.doRequest();
	}

	@Override
	public void onStartRequest(RequestJob job) {

	}

	@Override
	public void onSuccess(RequestJob job) {
		switch (job.getRequestId()) {
		case REQUEST_FOLLOW_PERSONAL:
			onFollowPersonalSuccess((SimpleMessage) job.getBaseType());
			break;
		}
	}

	private void onFollowPersonalSuccess(SimpleMessage msg) {
		dismissProgress();

		try {
			if (msg != null) {
				// Any code other than "200" shows a toast and ends the refresh animation without
				// touching the list or the page number.
				if (!msg.getCode().equals("200")) {

					showToast("数据加载失败");

					m_listView.onRefreshComplete();
					return;
				}
				List<Map<String, Object>> list = msg.getItemList();
				FollowNewFragment.dataFilter(list);
				if (list != null && list.size() > 0) {
					// Both a reload and a load-more replace the adapter's items, since the reply
					// holds everything from the first page on; an empty list leaves the shown
					// items and m_pageNum unchanged.
					if (m_mode == 1) {
						m_adapter.setItemList(list);
					}
					else if (m_mode == 2) {
						m_adapter.setItemList(list);
					}
					m_adapter.notifyDataSetChanged();
					m_pageNum++;
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
			m_listView.onRefreshComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(RequestJob job) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			onReload();
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			onLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			overridePendingTransition(0, R.anim.slide_right_out);
			break;
		case R.id.right_top_button:
			intentToHome();
			break;
		}
	}
	
	private void intentToHome() {
		// Nothing opens until the adapter holds a user object to wrap in FollowInfo for the portal
		// screen.
		if (m_adapter.getUserVO() == null) {
			showToast("用户个人信息加载失败,请稍候再试");
			return;
		}
		FollowInfo userInfo = new FollowInfo(m_adapter.getUserVO());				
		Bundle b = new Bundle();				
		b.putSerializable("followInfo", userInfo);
		Intent it = new Intent(FollowNewPersonalActivity.this, PortalActivity.class);
		it.putExtras(b);		
		startActivity(it);
	}
}
