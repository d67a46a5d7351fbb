/*
 * Shows a paged, pull-to-refresh list of the accounts one user follows, and lets the viewer
 * unfollow an entry after a confirmation dialog. onCreate builds the views and dialog, picks the
 * target user and header title from the intent and stored login id, then starts a first-page load.
 * List and unfollow requests both report back through the RequestListener callbacks and are told
 * apart by request id. m_mode, m_pageNum and m_isLoading are shared between the reload, load-more
 * and success paths. They decide whether a page replaces or extends the adapter's list.
 */
package com.lorsanex.cloudread.module.Friend.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.Friend.adapter.AttentionMyAttentionAdapter;
import com.lorsanex.cloudread.module.Friend.adapter.MyAttentionProcessor;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.parser.SimpleParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AttentionMyAttentionActivity extends BaseActivity implements
				View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>,RequestListener {
	
	private MyAttentionProcessor m_processor = null;
	//返回按钮
	private RelativeLayout m_btnBack;
	//刷新按钮
	private ImageButton m_btnRefresh;
	//pull to refresh ListView
	private PullToRefreshListView m_listView;
	//adapter
	private AttentionMyAttentionAdapter m_adapter;
	private ImageView image_noresult;
	//是否在加载
	private Boolean m_isLoading = false;
	private TextView m_title;
	//加载第几页
	private int m_pageNum = 1;
	/**
	 * Which kind of list request is in flight: 0 before any request, 1 for a reload that replaces
	 * the list, and 2 for a load-more that appends to it. onMyAttentionListSuccess branches on
	 * this value.
	 */
	private int m_mode = 0;
		
	public Boolean getIsLoading() {
		return m_isLoading;
	}

	/**
	 * Keeps the flag and the progress indicator in step, so callers should use this setter rather
	 * than assigning m_isLoading directly.
	 */
	public void setIsLoading(Boolean isLoading) {
		m_isLoading = isLoading;
		if(isLoading){
			showProgress();
		}
		else{
			dismissProgress();	
		}
	}

	/**
	 * 请求我的关注列表
	 */
	private static final int REQUEST_MY_ATTENTION_LIST = 0;
	/**
	 * 取关
	 */
	private static final int REQUEST_UNATTEND = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_attention_my_attention);
		initView();
		initListener();
		initData();
		onReload();
	}
	
	
	
	
	/**
	 * Built once in initView and reused by showAlert. The user id it acts on is passed through
	 * m_alertingId rather than bound into the listener.
	 */
	private AlertDialog.Builder m_alertDialog;
	protected void initView(){
		m_adapter = new AttentionMyAttentionAdapter(this);
		m_btnBack = (RelativeLayout)findViewById(R.id.left_top_button);
		m_btnRefresh = (ImageButton)findViewById(R.id.right_top_button);
		m_btnRefresh.setImageResource(R.drawable.bg_button_refresh);
		m_listView = (PullToRefreshListView)findViewById(R.id.listview_my_attention_list);
		m_listView.setAdapter(m_adapter);
		m_listView.setMode(PullToRefreshBase.Mode.BOTH);
		image_noresult = (ImageView)findViewById(R.id.imageview_my_attention_list_noresult);
		m_title = (TextView) findViewById(R.id.top_title);
		m_adapter.notifyDataSetChanged();
		m_alertDialog = new AlertDialog.Builder(this);
		m_alertDialog.setTitle("确定取消关注");
		m_alertDialog.setNegativeButton("取消",null);
		m_alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a non-empty pending id triggers an unfollow. The id is cleared afterwards
				// either way, so a stale id cannot be reused by a later confirm.
				if(m_alertingId!=null&&!m_alertingId.equals("")){
					unattend(m_alertingId);
				}
				m_alertingId = "";
				
				
			}
		});
		
		m_processor = MyAttentionProcessor.getInstance(this);
	}
	
	private Object getContext() {
		return null;
	}




	protected void initListener(){
		m_btnBack.setOnClickListener(this);
		m_btnRefresh.setOnClickListener(this);
		m_listView.setOnRefreshListener(this);
	}
	
	private String m_userId = "";
	private String m_loginedUserId = "";
	protected void initData(){
		m_loginedUserId = SharedPreferencesUtil.readString("userId", "");
		m_userId = getIntent().getStringExtra("userId");
		
		// A missing or empty intent userId, or one equal to the logged-in id, means the viewer is
		// looking at their own list. The adapter's host flag and the title follow from that.
		if(m_userId==null||m_userId.equals("")){
			m_adapter.setIsHost(true);
			m_title.setText("我的关注");
		}else{
			if(m_loginedUserId.equals(m_userId)){
				m_adapter.setIsHost(true);
				m_title.setText("我的关注");
			}else{
				m_adapter.setIsHost(false);
				m_title.setText("他的关注");
			}
		}
		m_loginedUserId = SharedPreferencesUtil.readString("userId", "");
		// The processor is keyed to the logged-in user, not to the user whose list is shown.
		m_processor.setHostId(m_loginedUserId);
		
		//加载基础数据
		m_processor.initBaseData();
	}
	
	/**
	 * Falls back to the logged-in user when no userId came with the intent. For example, a null
	 * extra plus a stored id of "42" sends targetUserId=42.
	 */
	public String getTargetUserId(){
		if(m_userId!=null&&!m_userId.equals("")){
			return m_userId;
		}else{
			return m_loginedUserId;
		}
	}
	
	public void unattend(String userId){
		showProgress();
		doUnattendRequest(userId);
	}
	
	private String m_alertingId = "";
	private String m_unattendingId = "";
	/**
	 * Only records the id and shows the dialog. The unfollow itself runs from the dialog's
	 * positive button.
	 */
	public void showAlert(String userId){
		if(m_alertDialog!=null){
			m_alertingId = userId;
			m_alertDialog.show();
		}
	}
	
	/**
	 * The spinner is turned on only when nothing is loading and either the list is empty or the
	 * view is not already showing its own pull indicator. The page reset and request always
	 * happen, so a reload can start while another request is pending.
	 */
	protected void onReload(){
		if(!getIsLoading() && (m_adapter.getItemList()==null || m_adapter.getItemList().size()==0
				|| m_listView.getState()!=PullToRefreshBase.State.REFRESHING)){
			setIsLoading(true);
		}
		m_mode = 1;
		m_pageNum = 1;
		doMyAttentionListRequest(m_pageNum);
	}
	
	/**
	 * Ignores a pull-up while a load is running, but still ends the pull animation so the view
	 * does not stay stuck in its refreshing state.
	 */
	protected void onLoadMore(){
		if(getIsLoading()){
			m_listView.onRefreshComplete();
			return;
		}
		m_mode = 2;
		// Asks for m_pageNum as it stands: after page 1 loads it is 2, so the first load-more
		// requests page 2.
		doMyAttentionListRequest(m_pageNum);
	}
	
	
	
	

	/**
	 * 请求我的关注列表
	 */
	protected void doMyAttentionListRequest(int pageNum){
		String url = "http://api.example/cloudapi/mbfront/feedaccounts/nodefollows2.htm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("pageNo",String.valueOf(pageNum)));
		// The page size is fixed at 10 here. Paging works only by the pageNo counter kept in this
		// activity.
		nameValueParams.add(new BasicNameValuePair("pageSize","10"));
		nameValueParams.add(new BasicNameValuePair("targetUserId",getTargetUserId()));
		
		RequestJob job=new RequestJob(url,nameValueParams,new SimpleParser(),2);
		job.setRequestId(REQUEST_MY_ATTENTION_LIST);
		job.setRequestListener(this);
		job.doRequest();
	}
	
	protected void doUnattendRequest(String userId){
		String url = "http://api.example/cloudapi/mbfront/deletefollow.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("targetuid",userId));
		
		RequestJob job=new RequestJob(url,nameValueParams,new ReturnMessageParser(),2);
		job.setRequestId(REQUEST_UNATTEND);
		job.setRequestListener(this);
		job.doRequest();
		// The user is removed from the processor once the server confirms the unfollow.
		m_unattendingId = userId;
	}
	
	

	@Override
	public void onStartRequest(RequestJob job) {
		switch(job.getRequestId()){
		case REQUEST_MY_ATTENTION_LIST:{
			break;
		}
		}
	}

	@Override
	public void onSuccess(RequestJob job) {
		// Each response is routed by the request id set when the job was built, so the two request
		// types can share one listener.
		switch(job.getRequestId()){
		case REQUEST_MY_ATTENTION_LIST:{
			onMyAttentionListSuccess((SimpleMessage)job.getBaseType());
			break;
		}
		case REQUEST_UNATTEND:{
			onUnAttendSuccess((ReturnMessage)job.getBaseType());
			break;
		}
		}
	}

	@Override
	public void onFail(RequestJob job) {
		switch(job.getRequestId()){
		case REQUEST_MY_ATTENTION_LIST:{
			setIsLoading(false);
			m_listView.onRefreshComplete();
			break;
		}
		case REQUEST_UNATTEND:{
			// Leaves the progress indicator up if a list load is still running, since both paths
			// share the same indicator.
			if(!getIsLoading()){
				dismissProgress();
			}
			break;
		}
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Initial-mode BOTH enables both directions. Pulling from the top reloads page 1, and
		// pulling from the bottom appends the next page.
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			onReload();
		}else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			onLoadMore();
		}
	}
	
	@SuppressWarnings("unused")
	protected void onMyAttentionListSuccess(SimpleMessage msg){
		try {
			setIsLoading(false);
			if(msg != null){
				if(msg.getCode().equals("200") ){
					List<Map<String, Object>> list = msg.getItemList();
					if(list !=null && list.size() > 0){
						// In mode 1 the response replaces the list. In mode 2 it is appended to
						// the current items. Both go through removeDuplicateWithOrder, so repeated
						// entries across pages are dropped in order.
						if(m_mode ==1 ){
							//第一次加载
							m_adapter.setItemList(StringUtil.removeDuplicateWithOrder(list));
						}else if(m_mode ==2){
							//加载更多
							List<Map<String, Object>> newList = m_adapter.getItemList();
							newList.addAll(list);
							m_adapter.setItemList(StringUtil.removeDuplicateWithOrder(newList));
						}
						m_adapter.notifyDataSetChanged();
						// Advances only after a non-empty page, so an empty load-more leaves the
						// counter where it was and the same page is asked for again next time.
						m_pageNum++;
					}else {
						//暂无数据
						showToast("没有更多数据");
						// An empty first page clears the old items. An empty load-more keeps what
						// is already shown.
						if(m_mode ==1 ){
							//第一次加载
							m_adapter.clear();
							m_adapter.notifyDataSetChanged();
						}
					}
					
				}else{
					showToast("数据加载失败");
					m_listView.onRefreshComplete();
					// Returns early, so the refresh is completed here instead of at the shared
					// call below.
					return;
				}
			}
			else{
				showToast("网络错误,请检查网络连接");
			}
			m_listView.onRefreshComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	protected void onUnAttendSuccess(ReturnMessage msg){
		try {
			if(!getIsLoading()){
				dismissProgress();
			}
			if(msg != null){
				if(msg.getCode().equals("200") ){
					// Removes the unfollowed id from the processor before reloading, so the
					// refreshed list starts again from page 1.
					m_processor.deleteData(m_unattendingId);
					onReload();
					showToast("请求成功");
				}else{
					showToast("请求失败");
				}
			}
			else{
				showToast("网络错误,请检查网络连接");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_top_button:{
			// Reports RESULT_OK to the caller and sets the exit animation before the activity
			// finishes.
			setResult(RESULT_OK);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			finish();
			break;
		}
		case R.id.right_top_button:{
			onReload();
			break;
		}
		}
	}

}
