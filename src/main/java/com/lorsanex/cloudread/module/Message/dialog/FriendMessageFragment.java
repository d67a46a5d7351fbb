/*
 * Shows a pull-to-refresh list of friend messages loaded page by page, and sends confirm or refuse
 * operations on single messages. The view is inflated once and reused. Its first creation starts a
 * reload with a progress indicator. onReload and onLoadMore set m_mode and the isLoading guard,
 * then doFriendMessageRequest sends a RequestJob. onSuccess routes each reply by request id: list
 * replies go to onFriendMessageSuccess, which replaces or appends items and then clears the mode
 * and the guard. A successful operation reply from doOperMsgRequest triggers another reload.
 */
package com.lorsanex.cloudread.module.Message.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.interfaces.ICall;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.Message.adapter.FriendMessageAdapter;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.parser.SimpleParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendMessageFragment extends BaseFragment implements View.OnClickListener,ICall,PullToRefreshBase.OnRefreshListener<ListView>, RequestListener
{
	static final String TAG = "FriendMessageFragment";
	private Context m_context;
	private View m_view;
	private PullToRefreshListView m_listView;
	private FriendMessageAdapter m_adapter = null;
	/**
	 * Set before each list request and cleared only in onFail for list requests or at the end of
	 * onFriendMessageSuccess; while it is true, reload and load-more return at once, so only one
	 * list request is pending.
	 */
	private Boolean isLoading = false;// 是否正在请求
	/**
	 * Next page to fetch: reload resets it to 1 and every non-empty page increments it, so after
	 * pages 1 and 2 have loaded it holds 3 for the next load-more.
	 */
	private int m_pageNum = 1;// 当前页码
	/**
	 * Read by onFriendMessageSuccess to choose between replacing the items (1) and appending to
	 * them (2), then reset to 0.
	 */
	private int m_mode = 0;// 0:初始化默认状态;1:刷新状态;2:加载更多状态
	private RelativeLayout m_noContentButton;// 无数据页面
	public static FriendMessageFragment getInstance() 
	{
		final FriendMessageFragment f = new FriendMessageFragment();
		return f;
	}
	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		m_context = getActivity();
	}
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
		// A reused view must be removed from its old parent before it is returned again, since
		// Android rejects adding a view that already has a parent; the loaded items are kept and
		// no request is repeated.
		if (m_view != null) 
		{
			if (m_view.getParent() != null) 
			{
				((ViewGroup) m_view.getParent()).removeView(m_view);
			}
		}
		else
		{
			m_view = inflater.inflate(R.layout.cloudread_fragment_friend_message,	null);
			initView();
			initListener();
			// Only on first inflation: show progress and load page 1.
			onReload(Boolean.valueOf(true));
		}
		return m_view;
	}
	private void initView() 
	{
		// 适配器初始化
		m_adapter = new FriendMessageAdapter(m_context);
		m_adapter.setOperProxyer(this);
		m_listView = (PullToRefreshListView) m_view.findViewById(R.id.listview_message_list);
		m_listView.setAdapter(m_adapter);
		// Pulling from the start and from the end are both enabled; onRefresh maps them to reload
		// and load-more.
		m_listView.setMode(PullToRefreshBase.Mode.BOTH);// PULL_FROM_END、PULL_FROM_START、BOTH
		m_noContentButton = (RelativeLayout) m_view.findViewById(R.id.no_content_view);
		
	}
	// 初始化监听器
	private void initListener() 
	{
		m_listView.setOnRefreshListener(this);
		// The empty-state view doubles as a retry button, handled in onClick.
		m_noContentButton.setOnClickListener(this);
	}
	// 刷新
	protected void onReload()
	{
		if (isLoading)
		{
			return;
		}
		isLoading = true;
		m_mode = 1;
		m_pageNum = 1;
		doFriendMessageRequest(m_pageNum);

	}
	/**
	 * outerCall true adds the progress indicator; pull-to-refresh calls the no-argument version
	 * instead.
	 */
	public void onReload(final Boolean outerCall)
	{
		if (outerCall) 
		{
			showProgress();
		}
		onReload();
	}
	// 加载更多
	protected void onLoadMore() 
	{
		if (isLoading) 
		{
			return;
		}
		isLoading = true;
		m_mode = 2;
		// Unlike reload, the page is not reset: it is the page after the last one that returned
		// items.
		doFriendMessageRequest(m_pageNum);
	}
	protected void doFriendMessageRequest(final int pageNum) 
	{
		final String url = "http://api.example/cloudapi/mbfront/msgList.xhtm";
		final List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("type", FriendMessageActivity.MESSAGE_TYPE_FRIEND));
		nameValueParams.add(new BasicNameValuePair("pageNo", String.valueOf(pageNum)));
		nameValueParams.add(new BasicNameValuePair("pageSize", FriendMessageActivity.PAGE_SIZE));
		// Replies arrive in onSuccess or onFail on this fragment, told apart by the request id set
		// next.
		final RequestJob requestJob = new RequestJob(url, nameValueParams, new SimpleParser(), 2);
		requestJob.setRequestId(FriendMessageActivity.REQUEST_FRIEND_MESSAGE);// 设置请求标识
		requestJob.setRequestListener(this);
		requestJob.doRequest();
	}
	/**
	 * isOK true sends the confirm mode, false the refuse mode.
	 */
	public void OperMsg(String msgId,String id,Boolean isOK)
	{
		doOperMsgRequest(msgId,id,isOK);
	}
	// 操作消息
	protected void doOperMsgRequest(String msgId,String id,Boolean isOK) 
	{
		final String url = "http://api.example/cloudapi/mbfront/oprMsg.xhtm";
		final List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		// The message id is sent in the "timestamp" parameter and the object id in "objId".
		nameValueParams.add(new BasicNameValuePair("timestamp", msgId));
		nameValueParams.add(new BasicNameValuePair("objId", id));
		nameValueParams.add(new BasicNameValuePair("operMod", isOK?FriendMessageActivity.OPERMOD_CONFIRM:FriendMessageActivity.OPERMOD_REFUSE));
		final RequestJob requestJob = new RequestJob(url, nameValueParams, new ReturnMessageParser(), 2);
		requestJob.setRequestId(FriendMessageActivity.REQUEST_OPER_MESSAGE);// 设置请求标识
		requestJob.setRequestListener(this);
		requestJob.doRequest();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) 
	{
		// The current mode tells which end was pulled; any other mode does nothing.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
		{
			onReload();
		}
		else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) 
		{
			onLoadMore();
		}
		
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.no_content_view:// 重新加载
			onReload(Boolean.valueOf(true));
			break;
		}
		
	}
	@Override
	public void onStartRequest(RequestJob requestJob) {
	}

	@Override
	public void onSuccess(RequestJob requestJob)
	{
		// Both request types share this listener, so the id also decides which parsed type the
		// result is cast to.
		switch (requestJob.getRequestId()) 
		{
		case FriendMessageActivity.REQUEST_FRIEND_MESSAGE:// 好友消息请求
			onFriendMessageSuccess((SimpleMessage) requestJob.getBaseType());
			break;
		case FriendMessageActivity.REQUEST_OPER_MESSAGE:// 操作消息请求
			onOperMessageSuccess((ReturnMessage) requestJob.getBaseType());
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(RequestJob requestJob) 
	{
		// Only list requests release the guard; a failed operation request leaves the state
		// unchanged.
		if (requestJob.getRequestId() == FriendMessageActivity.REQUEST_FRIEND_MESSAGE)
		{
			isLoading = false;
		}
	}
	private void onFriendMessageSuccess(SimpleMessage message) 
	{
		try 
		{
			dismissProgress();
			if (message != null) 
			{
				// A code other than "200" shows a toast, stops the refresh indicator and releases
				// the guard, keeping the current items.
				if (!message.getCode().equals("200")) 
				{
					showToast("数据加载失败");
					m_listView.onRefreshComplete();
					this.m_mode = 0;
					isLoading = false;
					dismissProgress();
					return;
				}
				final java.util.List<Map<String, Object>> list = message.getItemList();
				if (list != null && list.size() > 0) 
				{
					m_noContentButton.setVisibility(View.GONE);
					// Mode 1 replaces the items with the new page; mode 2 merges the page into the
					// adapter's list and passes it through StringUtil.removeDuplicateWithOrder
					// first.
					if (m_mode == 1) {
						m_adapter.setItemList(list);
					} else if (m_mode == 2) {
						final List<Map<String, Object>> newList = m_adapter.getItemList();
						newList.addAll(list);
						m_adapter.setItemList(StringUtil.removeDuplicateWithOrder(newList));
					}
					m_adapter.notifyDataSetChanged();
					// The page advances only when a page held items, so an empty page is requested
					// again on the next load-more.
					m_pageNum++;
				} 
				else 
				{
					// An empty page clears the list only on reload; on load-more the items already
					// shown stay.
					showToast("没有更多数据");
					if (m_mode == 1) {
						m_adapter.clear();
						m_adapter.notifyDataSetChanged();
					}
				}
			} 
			else 
			{
				showToast("网络错误,请检查网络连接");
			}
			// A null adapter list counts as zero; with no items, the retry view is shown.
			final int item_count = m_adapter.getItemList() == null ? 0 : m_adapter.getItemList().size();
			if (item_count ==0) 
			{
				m_noContentButton.setVisibility(View.VISIBLE);
			}
			m_listView.onRefreshComplete();
			this.m_mode = 0;
			isLoading = false;
			dismissProgress();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	private void onOperMessageSuccess(ReturnMessage message) 
	{
		try 
		{
			// Progress is dismissed only when no list request is pending, so a running reload
			// keeps its indicator.
			if (!isLoading) 
			{
				dismissProgress();
			}
			if (message != null) 
			{
				if (message.getCode().equals("200")) {
					// If a list request is still pending, this reload returns at once and the list
					// is not refreshed.
					onReload();
					showToast("请求成功");
				} 
				else 
				{
					showToast("请求失败");
				}
			}
			else
			{
				showToast("网络错误,请检查网络连接");
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	public void showToast(String msg) 
	{
		ToastUtil.showToast(msg,	Toast.LENGTH_LONG);
	}
	@Override
	public void apply(int callbackcode, ArrayList<Object> args) 
	{
		// Code 0 reloads with progress; code 1 shows args.get(0) as a toast and expects a String
		// at index 0.
		switch (callbackcode) 
		{
		case 0:// 重新加载数据
			onReload(Boolean.valueOf(true));
			break;
		case 1:// 显示消息Toast
			showToast((String)args.get(0));
			break;
		default:
			break;
		}
	}
}
