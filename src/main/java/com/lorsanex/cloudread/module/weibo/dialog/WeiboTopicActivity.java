/*
 * Lists posts for a topic read from the "uid" query parameter of the launching Intent's data URI.
 * onCreate wires the views, then reloads page 1. Pulls from the top reload and pulls from the
 * bottom fetch m_pageNum. Both paths go through doTopicRequest, whose RequestJob reports back to
 * onSuccess, which passes the parsed page to onTopicSuccess. That method replaces or appends items
 * according to m_mode, then resets the mode and the loading flag.
 */
package com.lorsanex.cloudread.module.weibo.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.interfaces.ICall;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.follow.FollowPage;
import com.lorsanex.cloudread.module.follow.FollowPageParser;
import com.lorsanex.cloudread.module.weibo.adapter.FriendAtMeAdapter;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboTopicActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RequestListener, ICall {

	public static final int REQUEST_TOPIC_LIST = 0;
	private RelativeLayout m_btnBack;
	private PullToRefreshListView m_listView;
	private RelativeLayout m_noContentButton;
	private TextView m_title;
	/**
	 * Stays empty unless initData finds a non-empty topic, in which case talkName is sent empty.
	 */
	private String m_topic = "";
	private Boolean isLoading = false;
	private int m_pageNum = 1;
	/**
	 * 1 replaces the list, 2 appends to it, and 0 is set once a response has been handled.
	 */
	private int m_mode = 0; // 当前模式
	private FriendAtMeAdapter m_adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_weibo_topic);
		initView();
		initListener();
		// initData must follow initView, because it writes to m_title and m_adapter.
		initData();
		onReload();
	}

	protected void initView() {
		m_adapter = new FriendAtMeAdapter(this);
		m_adapter.setCallbackProxyer(this);
		m_listView = (PullToRefreshListView) findViewById(R.id.listview_topic_list);
		m_listView.setAdapter(m_adapter);
		// BOTH enables both pull directions, and onRefresh tells them apart.
		m_listView.setMode(PullToRefreshBase.Mode.BOTH);
		m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
		m_noContentButton = (RelativeLayout) findViewById(R.id.no_content_view);
		m_title = (TextView) findViewById(R.id.top_title);
		m_title.setText("话题");
	}

	protected void initListener() {
		m_btnBack.setOnClickListener(this);
		m_noContentButton.setOnClickListener(this);
		m_listView.setOnRefreshListener(this);
	}

	protected void initData() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			// For example, a URI ending in ?uid=abc sets the title and the adapter's topic to abc.
			String topic = uri.getQueryParameter("uid");
			if (topic != null && !topic.isEmpty()) {
				m_topic = topic;
				m_title.setText(topic);
				m_adapter.setCurrentTopic(m_topic);
			}
		}
	}

	protected void onReload() {
		if (!isLoading) {
			// isLoading becomes true here and false again at the end of onTopicSuccess.
			isLoading = true;
		}
		// Only a reload shows the progress view; loading more relies on the pull indicator.
		showProgress();
		m_mode = 1;
		m_pageNum = 1;
		doTopicRequest(m_pageNum);
	}

	protected void onLoadMore() {
		if (!isLoading) {
			isLoading = true;
		}
		m_mode = 2;
		doTopicRequest(m_pageNum);
	}

	protected void doTopicRequest(int pageNum) {
		String url = "http://cloud.example/cloudapi/mbfront/weibo/pageWeiBoByTopic.htm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("talkName", m_topic));
		nameValueParams
				.add(new BasicNameValuePair("pageNo", String.valueOf(pageNum)));
		nameValueParams.add(new BasicNameValuePair("pageSize", "10"));
		RequestJob job = new RequestJob(url, nameValueParams,
				new FollowPageParser(), 1);
		// The request id lets onSuccess route this job's parsed result to onTopicSuccess.
		job.setRequestId(REQUEST_TOPIC_LIST);
		job.setRequestListener(this);
		job.doRequest();
	}

	/**
	 * msg may be null. A non-null msg with a list either replaces the items or appends and re-sets
	 * them, depending on m_mode.
	 */
	protected void onTopicSuccess(FollowPage msg) {
		try {
			dismissProgress();
			// Any code other than "200" keeps the list and page number as they were.
			if (msg != null && !msg.getCode().equals("200")) {
				showToast("数据加载失败");
			} else if (msg != null) {
				ArrayList<FollowInfo> list = msg.getFollowList();
				if (list != null && list.size() > 0) {
					m_noContentButton.setVisibility(View.GONE);
					if (m_mode == 1) {
						m_adapter.setItemList(list);
					} else if (m_mode == 2) {
						List<FollowInfo> newList = m_adapter.getItemList();
						// The combined list is passed through StringUtil.removeDuplicateWithOrder,
						// and its result becomes the adapter's list.
						newList.addAll(list);
						m_adapter.setItemList(StringUtil
								.removeDuplicateWithOrder(newList));
					}
					m_adapter.notifyDataSetChanged();
					// Both modes advance the page, so after a reload the next "more" asks for page
					// 2.
					m_pageNum++;
				} else {
					showToast("没有更多数据");
					// An empty reload clears the items; an empty "more" keeps the current ones.
					if (m_mode == 1) {
						m_adapter.clear();
						m_adapter.notifyDataSetChanged();
					}
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
			// The empty-state view appears whenever the adapter ends up empty in any branch, and
			// is hidden only when a non-empty page arrives; clicking it reloads.
			if (m_adapter.getItemList() == null
					|| m_adapter.getItemList().size() == 0) {
				m_noContentButton.setVisibility(View.VISIBLE);
			}
			// Ends the pull animation, whichever direction started it.
			m_listView.onRefreshComplete();
			m_mode = 0;
			isLoading = false;
			dismissProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void deleteItem(String weiboId) {
		List<FollowInfo> items = m_adapter.getItemList();
		Boolean found = false;
		// Walks backwards so removals don't skip elements; every item with a matching content id
		// is removed.
		for (int i = (items.size() - 1); i > -1; i--) {
			if (weiboId.equals(items.get(i).getContentId())) {
				items.remove(i);
				found = true;
			}
		}
		if (found) {
			m_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void apply(int callback, ArrayList<Object> args) {
		// CB_RELOAD restarts at page 1; for CB_TOAST and code 2, args.get(0) must be a String.
		switch (callback) {
		case FriendAtMeFragment.CB_RELOAD:
			onReload();
			break;
		case FriendAtMeFragment.CB_TOAST:
			showToast((String) args.get(0));
			break;
		case 2:
			deleteItem((String) args.get(0));
			break;
		default:
			break;

		}
	}

	@Override
	public void onStartRequest(RequestJob job) {

	}

	@Override
	public void onSuccess(RequestJob job) {
		// Only REQUEST_TOPIC_LIST is handled; its result is cast to FollowPage.
		switch (job.getRequestId()) {
		case REQUEST_TOPIC_LIST:
			onTopicSuccess((FollowPage) job.getBaseType());
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(RequestJob job) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pull direction picks between a full reload and appending the next page.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			onReload();
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			onLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		// The back button closes the activity; the empty-state view reloads page 1.
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.left_top_button:
			finish();
			break;
		case R.id.no_content_view:
			onReload();
			break;
		default:
			break;
		}
	}
}
