/*
 * Shows the users who follow a target user, either the logged-in user or the userId passed in the
 * intent, in a list that refreshes from the top and loads more from the bottom. Pages of 10 are
 * requested, and each reply comes back to onSuccess or onFail, which pick the handler by request
 * id. m_mode decides whether a page replaces or extends the adapter's list. m_pageNum moves
 * forward only when a page has items. Row actions call attend, or showAlert and then unattend
 * after confirmation. A successful unfollow removes the record from the shared
 * MyAttentionProcessor and reloads the list.
 */
package com.lorsanex.cloudread.module.Friend.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.Friend.adapter.AttentionAttendMeAdapter;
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

public class AttentionAttendMeActivity extends BaseActivity implements OnClickListener,OnRefreshListener<ListView>,RequestListener{
	/**
	 * Request ids tagged on each RequestJob so the shared listener callbacks can tell the replies
	 * apart.
	 */
	private final static int REQUEST_ATTEND_ME_LIST=0;
	private final static int REQUEST_UNATTEND=1;
	private final static int REQUEST_ATTEND=2;
	private PullToRefreshListView m_listView;
	private AttentionAttendMeAdapter m_adapter;
	private TextView m_title;
	private RelativeLayout m_btnBack;
	private ImageButton m_btnRefresh;
	private ImageView image_noresult;
	
	private AlertDialog.Builder m_alertDialog;
	private MyAttentionProcessor m_processor=null;
	/**
	 * Changing this through setIsLoading also shows or hides the progress indicator.
	 */
	private Boolean m_isLoading=false;
	public Boolean getIsLoading() {
		return m_isLoading;
	}
	public void setIsLoading(Boolean isLoading) {
		this.m_isLoading = isLoading;
		// 显示progress
		if(isLoading)showProgress(); else dismissProgress();
	}
	private int m_pageNum=1;
	private int m_mode=0;			//0 有更新  1 下拉刷新 2 上拉加载	
	
	private String m_userId="";						//  被查询的人员Id
	private String m_loginedUserId="";				//	登录的用户Id
	/**
	 * Id waiting for confirmation in the unfollow dialog; it is cleared after the positive button
	 * is pressed.
	 */
	private String m_alertingId="";
	/**
	 * Kept so onUnAttendSuccess knows which record to delete locally; a second unfollow before the
	 * first reply overwrites it.
	 */
	private String m_unattendingId="";
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.cloudread_activity_attention_attend_me);
	     
	     // initView creates the adapter and processor that initData uses, so this order is
	     // required.
	     initView();
	     initListener();
	     initData();
	     onReload();
	}
	
	protected void initView() {
		m_adapter=new AttentionAttendMeAdapter(this);
		m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
		m_btnRefresh = (ImageButton) findViewById(R.id.right_top_button);
		m_btnRefresh.setImageResource(R.drawable.bg_button_refresh);
		m_listView=(PullToRefreshListView) findViewById(R.id.listview_attend_me_list);
		m_listView.setAdapter(m_adapter);
		// Enables pulling at both ends; onRefresh routes each direction to reload or load-more.
		m_listView.setMode(Mode.BOTH);
		image_noresult=(ImageView)findViewById(R.id.imageview_attend_me_list_noresult);
		m_title=(TextView) findViewById(R.id.top_title);
		m_adapter.notifyDataSetChanged();
		
		m_alertDialog=new AlertDialog.Builder(this);
		m_alertDialog.setTitle("确定取消关注");
		m_alertDialog.setNegativeButton("取消", null);
		m_alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(m_alertingId!=null&&!m_alertingId.equals("")){
					unattend(m_alertingId);
				}
				m_alertingId="";
			}
		});
		//同步信息
		m_processor=MyAttentionProcessor.getInstance(this);
	}
	protected void initListener() {
		m_btnBack.setOnClickListener(this);
		m_btnRefresh.setOnClickListener(this);
		m_listView.setOnRefreshListener(this);
	}
	protected void initData() {
		m_loginedUserId=SharedPreferencesUtil.readString("userId", "");		//登录用户
		m_userId=getIntent().getStringExtra("userId");						//查看用户
		
		// 是否个人的粉丝界面
		if(m_userId!=null&&!m_userId.equals("")){			//有userId
			if(m_loginedUserId.equals(m_userId)){			//与登录用ID相同时
				m_adapter.setIsHost(true);
				m_title.setText("关注我");
			}else{
				m_adapter.setIsHost(false);
				m_title.setText("关注他");
			}
		}else{
			m_adapter.setIsHost(true);
			m_title.setText("关注我");
		}
		// 初始化数据
		m_loginedUserId=SharedPreferencesUtil.readString("userId", "");
		// The processor is always hosted on the logged-in user, even when another user's followers
		// are shown. initBaseData reads the database on this thread.
		m_processor.setHostId(m_loginedUserId);
		m_processor.initBaseData();
	}
	
	protected String getTargetUserId(){
		// For example, an empty or null m_userId falls back to the logged-in id.
		return m_userId!=null&&!m_userId.equals("")?m_userId:m_loginedUserId;
	}
	
	public void showAlert(String id){
		if(m_alertDialog!=null){
			m_alertingId=id;
			m_alertDialog.show();
		}
	}
	
	public void attend(String id){
		showProgress();
		doAttendRequest(id);
	}
	public void unattend(String id){
		showProgress();
		doUnattendRequest(id);
	}
	protected void onReload() {
		// The progress indicator is raised only when no load is running and either the list is
		// empty or the pull header is not already refreshing. This avoids two indicators, but the
		// request below is sent either way.
		if(!getIsLoading()&&(m_adapter.getItemList()==null||m_adapter.getItemList().size()==0
				||m_listView.getState()!=State.REFRESHING)){
			setIsLoading(true);				//队列标记加载标记
		}
		// A reload always restarts at page 1 in replace mode.
		m_mode=1;
		m_pageNum=1;
		doAttendMeListRequest(m_pageNum);
	}
	protected void onLoadMore() {
		// A load-more during another load is dropped, but the pull gesture is still completed so
		// its indicator stops.
		if(getIsLoading()){
			m_listView.onRefreshComplete();
			return;
		}
		
		m_mode=2;
		// m_pageNum already points at the next page, since each non-empty page increments it;
		// after a successful reload it is 2.
		doAttendMeListRequest(m_pageNum);
	}
	
	/**
	 * 获取关注我的列表
	 * @param pageNum
	 */
	protected void doAttendMeListRequest(int pageNum){
		String url="http://xuan.news.cn/cloudapi/mbfront/feedaccounts/getFollowsToNode2.htm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("pageNo", String.valueOf(pageNum)));
		nameValueParams.add(new BasicNameValuePair("pageSize", "10"));
		nameValueParams.add(new BasicNameValuePair("targetUserId", this.getTargetUserId()));
		RequestJob job = new RequestJob(url, nameValueParams, new SimpleParser(),2);
		job.setRequestId(REQUEST_ATTEND_ME_LIST);
		job.setRequestListener(this);
		job.doRequest();
	}
	/**
	 * 取消关注
	 * @param id
	 */
	protected void doUnattendRequest(String id){
		String url="http://xuan.news.cn/cloudapi/mbfront/deletefollow.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("targetuid", id));
		RequestJob job = new RequestJob(url, nameValueParams, new ReturnMessageParser(),2);
		job.setRequestId(REQUEST_UNATTEND);
		job.setRequestListener(this);
		// Set before the request goes out so the id is in place when the reply arrives.
		m_unattendingId=id;
		job.doRequest();
	}
	/**
	 * 关注
	 * @param id
	 */
	protected void doAttendRequest(String id){
		String url="http://xuan.news.cn/cloudapi/mbfront/createfollow.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("targetuid", id));
		RequestJob job = new RequestJob(url, nameValueParams, new ReturnMessageParser(),2);
		job.setRequestId(REQUEST_ATTEND);
		job.setRequestListener(this);
		job.doRequest();
	}
	@Override
	public void onStartRequest(RequestJob job) {
		
	}
	@Override
	public void onSuccess(RequestJob job) {
		switch (job.getRequestId()) {
		case REQUEST_ATTEND_ME_LIST:			// 获取好友列表
			// The parsed result is cast to the type produced by the parser given to that job.
			onAttendMeListSuccess((SimpleMessage)job.getBaseType());
			break;
		case REQUEST_UNATTEND:					// 取消关注
			onUnAttendSuccess((ReturnMessage)job.getBaseType());
			break;
		case REQUEST_ATTEND:					// 关注
			onAttendSuccess((ReturnMessage)job.getBaseType());
			break;
		default:
			break;
		}
	}
	@Override
	public void onFail(RequestJob job) {
		// A failed list load clears the loading state; other failures hide the progress only when
		// no list load still holds it.
		if(job.getRequestId()==REQUEST_ATTEND_ME_LIST){
			setIsLoading(false);
			m_listView.onRefreshComplete();
		}else if(!getIsLoading()){
			dismissProgress();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(refreshView.getCurrentMode()==Mode.PULL_FROM_START){
			onReload();																		//下拉刷新
		}else if(refreshView.getCurrentMode()==Mode.PULL_FROM_END){
			onLoadMore();																	//上拉加载
		}
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.left_top_button:
				// Returns RESULT_OK to the caller and applies the slide-out transition before
				// closing.
				setResult(RESULT_OK);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				finish();
				break;
			case R.id.right_top_button:
				onReload();
				break;
		}
	}
	/**
	 * 获取好友列表成功
	 * @param msg
	 */
	protected void onAttendMeListSuccess(SimpleMessage msg){
		try{
			setIsLoading(false);
			if(msg!=null){
				if(msg.getCode().equals("200")){
					List<Map<String, Object>> list = msg.getItemList();
					if(list != null && list.size() > 0){
						// Mode 1 replaces the list. Mode 2 appends to the adapter's existing list
						// in place, passing both the new page and the combined list through
						// StringUtil.removeDuplicateWithOrder.
						if(m_mode==1){
							m_adapter.setItemList(list);
						}else if(m_mode==2){
							List<Map<String,Object>> newList = m_adapter.getItemList();
							newList.addAll(StringUtil.removeDuplicateWithOrder(list));
							m_adapter.setItemList(StringUtil.removeDuplicateWithOrder(newList));
						}
						m_adapter.notifyDataSetChanged();
						// An empty page does not advance, so the next load-more asks for the same
						// page again.
						m_pageNum++;
					}else{
						showToast("没有更多数据");
						// An empty reply clears the list only on reload; on load-more the shown
						// items stay.
						if(m_mode==1){
							m_adapter.clear();
							m_adapter.notifyDataSetChanged();
						}
					}
				}else{
					showToast("数据加载失败");
				}
			}else{
				showToast("网络错误,请检查网络连接");
			}
			// Runs on every path except an exception, so the pull header always finishes.
			m_listView.onRefreshComplete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
     * 获取取消关注成功
     * @param msg
     */
    protected void onUnAttendSuccess(ReturnMessage msg){
        try{
            // Leaves the progress shown while a list load is running, since that load will dismiss
            // it.
            if(!getIsLoading()){
                dismissProgress();
            }
            if(msg!=null){
                if(msg.getCode().equals("200")){
                    // 更新本地数据
                    m_processor.deleteData(m_unattendingId);
                    onReload();
                    showToast("请求成功");
                }else{
                    showToast("请求失败");
                }
            }else{
                showToast("网络错误,请检查网络连接");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 获取关注成功
     * @param msg
     */
    protected void onAttendSuccess(ReturnMessage msg){
        try{
            if(!getIsLoading()){
                dismissProgress();
            }
            if(msg!=null){
                if(msg.getCode().equals("200")){
                    onReload();
                    showToast("请求成功");
                    // lastAttendTime is stored only once, from the first successful follow, while
                    // it is still empty.
                    if(SharedPreferencesUtil.readString("lastAttendTime", "").isEmpty()){
                        SharedPreferencesUtil.saveString("lastAttendTime", msg.getCurrentTime());
                    }
                }else{
                    showToast("请求失败");
                }
            }else{
                showToast("网络错误,请检查网络连接");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
