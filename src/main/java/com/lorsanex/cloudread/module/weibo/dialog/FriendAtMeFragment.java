/*
 * Shows a pull-to-refresh list of posts in which the logged-in user is mentioned, fetched page by
 * page from the server using the stored user id. Pulling from the top reloads page 1 and replaces
 * the list. Pulling from the bottom requests the next page and appends it. `isLoading` blocks
 * overlapping requests, and `m_mode` tells `onAtMeSuccess` whether to replace or append; both are
 * reset on success and on failure. As an `ICall`, it also runs commands from the adapter's
 * callback proxy: reload, toast, or remove an item by content id.
 */
package com.lorsanex.cloudread.module.weibo.dialog;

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
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.follow.FollowPage;
import com.lorsanex.cloudread.module.follow.FollowPageParser;
import com.lorsanex.cloudread.module.weibo.adapter.FriendAtMeAdapter;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendAtMeFragment extends BaseFragment 
		implements 
		View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		RequestListener,
		ICall{
	
	static final String TAG = "FriendAtMeFragment";

	public static final int CB_RELOAD = 0;
	public static final int CB_TOAST = 1;
	
	private FriendAtMeAdapter m_adapter = null;
	private PullToRefreshListView m_listView;
	private RelativeLayout m_noContentButton;
	
	private Context m_context;
	private View m_view;
	/**
	 * Set before each request and cleared only in `onFail` or the `finally` of `onAtMeSuccess`, so
	 * a pull that starts while a request is pending is ignored.
	 */
	private Boolean isLoading = false;
	
	//0为初始行为,1为刷新,2为载入更多
	private int m_pageNum = 1;	
	/**
	 * Read by `onAtMeSuccess` and set back to 0 once each response has been handled. `m_pageNum`
	 * holds the next page to fetch.
	 */
	private int m_mode = 0;		
	private String m_loginedUserId="";

	public static FriendAtMeFragment getInstance() {
		FriendAtMeFragment f = new FriendAtMeFragment();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across view re-creation. It is detached from its old parent,
		// because a view can have only one parent, and no second initial load runs.
		View view = m_view;
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			return view;
		}

		view = inflater.inflate(
				R.layout.cloudread_fragment_friend_message, null);
		m_view = view;
		
		// Order matters: `initView` creates the views that `initListener` wires up, and `initData`
		// must load the user id before the first request is built.
		initView();
		initListener();
		initData();
		
		onReload(true);
		
		return m_view;
	}


	protected void initView() {
		m_adapter = new FriendAtMeAdapter(m_context);
		m_adapter.setCallbackProxyer(this);
		m_listView = (PullToRefreshListView) m_view.findViewById(R.id.listview_message_list);
		m_listView.setAdapter(m_adapter);
		m_listView.setMode(PullToRefreshBase.Mode.BOTH);
		m_noContentButton = (RelativeLayout) m_view.findViewById(R.id.no_content_view);
	}

	protected void initListener() {
		m_listView.setOnRefreshListener(this);
		m_noContentButton.setOnClickListener(this);
	}

	protected void initData() {
		m_loginedUserId = SharedPreferencesUtil.readString("userId", "");
	}
	
	/**
	 * Only outside callers pass true to show the progress overlay; pull-to-refresh calls the
	 * no-argument version, since the list shows its own indicator.
	 */
	public void onReload(Boolean outerCall){
		if (outerCall){
			showProgress();
		}
		onReload();
	}
	
	protected void onReload(){
		if (isLoading) {
			return;
		}
		isLoading = true;
		//0为初始行为,1为刷新,2为载入更多
		m_mode = 1;
		// A reload always starts again from the first page.
		m_pageNum = 1;
		doAtMeRequest(m_pageNum);
	}
	
	protected void onLoadMore(){
		if (isLoading) {
			return;
		}
		isLoading = true;
		//0为初始行为,1为刷新,2为载入更多
		m_mode = 2;
		// `m_pageNum` already points past the last page received; after a reload that returns
		// items it is 2, so load-more asks for page 2.
		doAtMeRequest(m_pageNum);
	}
	
	protected void doAtMeRequest(int pageNum){
		
		String url = "http://api.example/cloudapi/mbfront/weibo/pageWeiBoByAt.htm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("userId", m_loginedUserId));
		nameValueParams.add(new BasicNameValuePair("pageNo", String.valueOf(pageNum)));
		nameValueParams.add(new BasicNameValuePair("pageSize", "10"));
		
		RequestJob job = new RequestJob(url, nameValueParams, new FollowPageParser(), 2);
		// Request id 2 sends the response to `onAtMeSuccess` through `onSuccess`.
		job.setRequestId(2);
		job.setRequestListener(this);
		job.doRequest();
	}
	
	public void doTestRequest(){
	}
	
	@Override
	public void onStartRequest(RequestJob requestJob) {
		
	}

	@Override
	public void onSuccess(RequestJob requestJob) {
		switch (requestJob.getRequestId()) {
		case 2:
			onAtMeSuccess((FollowPage)requestJob.getBaseType());
			break;
		case 3:
			onTestSuccess((FollowPage)requestJob.getBaseType());
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(RequestJob requestJob) {
		// A failure leaves the items as they were and only clears the loading state, so the next
		// pull can run.
		m_listView.onRefreshComplete();
		m_mode = 0;
		isLoading = false;
		dismissProgress();
	}
	
	protected void onTestSuccess(FollowPage msg) {
		
	}
	
	protected void onAtMeSuccess(FollowPage msg) {
		try{
			dismissProgress();
			if (msg != null) {
	
				if (msg.getCode().equals("200")) {
					ArrayList<FollowInfo> list = msg.getFollowList();
					if (list != null && list.size() > 0) {
						m_noContentButton.setVisibility(View.GONE);
						// Mode 1 (reload) replaces the list; mode 2 (load more) appends.
						if (m_mode == 1)
						{
							m_adapter.setItemList(list);
						}
						else if (m_mode==2)
						{
							List<FollowInfo> newList = m_adapter.getItemList();
							if (newList == null) {
								newList = new ArrayList<FollowInfo>();
							}
							newList.addAll(list);
							// The merged list goes through `StringUtil.removeDuplicateWithOrder`
							// before it replaces the adapter's list.
							m_adapter.setItemList(StringUtil.removeDuplicateWithOrder(newList));
						}
						m_adapter.notifyDataSetChanged();
						// The page advances only when a non-empty page arrives, so an empty
						// load-more asks for the same page again next time.
						m_pageNum ++;
					}else{
						showToast("没有更多数据");
						// An empty reload clears the list; an empty load-more keeps what is shown.
						if (m_mode == 1)
						{
							m_adapter.clear();
							m_adapter.notifyDataSetChanged();
						}
					}
				}else{
					showToast("数据加载失败");
				}
			} else {
				showToast("网络错误,请检查网络连接");
			}
			//判断是否无内容
			if (m_adapter.getItemList() == null || m_adapter.getItemList().size() ==0 ){
				m_noContentButton.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs even if an exception was caught, so the list's refresh indicator and
			// `isLoading` never stay stuck.
			m_listView.onRefreshComplete();
			m_mode = 0;
			isLoading = false;
			dismissProgress();
		}
	}

		protected void deleteItem(String weiboId){
			List<FollowInfo> items = m_adapter.getItemList();
			Boolean found = false;
			// Goes backwards so that removing an element does not shift the indices still to be
			// visited. Every item with a matching content id is removed.
			for (int i = items.size()-1;i>-1;i--){
				if (weiboId.equals(items.get(i).getContentId())){
					items.remove(i);
					found = true;
				}
			}
			if (found){
				m_adapter.notifyDataSetChanged();
			}
		}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {	
		// Which edge was pulled picks reload or load-more.
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			onReload();
		}else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			onLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_content_view:
			// Tapping the no-content view retries the first page with the progress overlay.
			onReload(true);
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void showToast(String msg){
		ToastUtil.showToast(msg, Toast.LENGTH_LONG);
	}
	
	@Override
	public void apply(int command, ArrayList<Object> list) {
		switch (command) {
		case CB_RELOAD: {
                onReload(true);
			break;
		}
		case CB_TOAST: {
			showToast((String)list.get(0));
			break;
		}
                // Command 2 has no constant here; `PortalWeiboView` sends it with the deleted
                // post's content id.
                case 2: {
                        deleteItem((String)list.get(0));
                        break;
                }
		default:
			break;
		}
	}
}
