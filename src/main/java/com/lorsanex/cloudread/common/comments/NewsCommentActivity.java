/*
 * Shows a paged list of comments for one article, lets the signed-in user post a comment or a
 * reply, and reports the comment count back to the caller as the activity result. onCreate reads
 * the article id and type from the intent, builds the pull-to-refresh list and loads page 1.
 * Pulling from the start reloads page 1; pulling from the end requests the next page.
 * NewsCommentTask fetches a hot list (page 1, type 230 only) and the latest list, and fillContent
 * appends both to mNewsCommentList, which the adapter shares. A submit runs SubmitCommentTask,
 * whose reply goes through handleResult; on success the new comment is inserted into the list
 * locally instead of reloading.
 */
package com.lorsanex.cloudread.common.comments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.util.BuileGestureExt;
import com.lorsanex.cloudread.util.LogUtils;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the submit button's click listener, the list's refresh and scroll listener, and the
 * adapter's callback when the user taps reply on a comment (onShowSubmitComm).
 */
public class NewsCommentActivity extends BaseActivity implements
		View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>,AbsListView.OnScrollListener,NewsCommentAdapter.ShowSubmitCommListerner{
	
	private static final String TAG = "NewsCommentActivity";
	
	/**
	 * Largest comment length accepted by submitComm: 1000 characters pass, 1001 are refused with a
	 * toast naming this limit.
	 */
	private static final int MAX_NUM = 1000;
	
	/**
	 * HOT and LATEST select the parser mode in NewsCommentTask; LATEST is also the comment type
	 * given to a locally inserted comment.
	 */
	private static final int HOT = 0;						//热门评论
	private static final int LATEST = 1;					//最新评论
	
	private Context mContext;
	
	private NewsCommentAdapter mCommentAdapter;
	private PullToRefreshListView mNewslv;
  
	private String mFileUuid;																//文章UUid
	
	/**
	 * 1-based. It is raised before a load-more request and lowered again in onPostExecute if that
	 * request fails, so the same page is asked for on the next pull.
	 */
	private int mPageNo=1;																	//页码
	/**
	 * Overwritten by every non-null response in fillContent, so when hot and latest both arrive
	 * the latest list's total is the one kept.
	 */
	private int mTotalAmount=0;																//总评论条数
	/**
	 * Set when a response holds no entries; it blocks further load-more requests until a pull from
	 * the start clears it.
	 */
	public boolean mNoMore = false;															//无更多数据标志
	/**
	 * While false, an empty result calls submitComm with no parent id. That prompts a login when
	 * signed out, or posts whatever text is already in the box.
	 */
	public boolean mIsPullRefresh = false;													//上拉刷新标志
	private ArrayList<NewsComment> mNewsCommentList ;										//评论信息列表
	
	/**
	 * Sent as the "type" parameter on every request. 230 turns on the hot list on page 1 and the
	 * extra shareToWb parameter on submit.
	 */
	private int mMessageType;																//评论消息类型
	
	private String mUsername;																//当前登录用户的userName
	private String mNickName;																//当前登录用户的nickName
	
	private String mUserImg = "";															//用户头像地址
	/**
	 * Index where the latest section starts, equal to the size of the last hot list loaded; it
	 * stays 0 if none was loaded. Example: a hot list of 3 entries makes a new comment go in at
	 * index 3, ahead of the first latest entry.
	 */
	private int mLatestPosition;															//最新评论位置行
	
	private Handler mHandler = new Handler();
	/**
	 * -1 means no reply target. onShowSubmitComm sets both positions, and handleResult resets them
	 * after any submit result.
	 */
	private int mReplyGroupPosition = -1;									//回复评论时所点击评论所在父位置
	private int mReplyChildPosition = -1;									//回复评论时所点击评论所在子位置
	/**
	 * Id of the comment being replied to, empty for a top-level comment; the commit button passes
	 * it to submitComm.
	 */
	private String mParentId="";
	
	/**
	 * Holds only the most recent load; setData and onDestroy cancel it when it is still running.
	 */
	private AsyncTask newsCommentTask;
	
	private Toolbar mToolbar;
	/**
	 * 提交评论按钮、评论编辑框、键盘
	 */
	private Button mBtCommit;
	private EditText mEtWrite;
	
	private InputMethodManager im;
	
	PopupWindow pop;
	
	/**
	 * 监听评论滑动手势
	 */
	private GestureDetector mGestureDetector;
	
	private TextView mTvNoMore;														//评论无数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		im=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		setContentView(R.layout.cloudread_activity_news_comments);
		// initData must run before initView, because the adapter is built with mMessageType.
		initData();
		initView();
		
		// Only gesture result 3 is acted on; it behaves like the back key, slide-out animation
		// included.
		mGestureDetector = new BuileGestureExt(this,
				new BuileGestureExt.OnGestureResult() {
					@Override
					public void onGestureResult(int direction) {
						switch (direction) {
						 case 3:
							 onBackPressed();
							 break;

						default:
							break;
						 }
					}
				}).Buile();
		setData(mPageNo);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the closing activity uses the slide-right exit animation.
		overridePendingTransition(0, R.anim.slide_right_out);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = this.getIntent();
		mFileUuid = intent.getStringExtra("fileUuid");
		// A missing or empty extra leaves the type at 0, which is then mapped to 230. A
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(intent.getStringExtra("messageType"))) {
			mMessageType = Integer.valueOf(intent.getStringExtra("messageType"));
		}
		if (mMessageType==0 || mMessageType == 14 || mMessageType == 11) {
			mMessageType = 230;
		}
		mPageNo=1;
		mNoMore=false;
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.news_comment);
       
		mNewslv = (PullToRefreshListView) findViewById(R.id.listview_news_comments);
		mTvNoMore = (TextView)findViewById(R.id.no_comment);
		mTvNoMore.setVisibility(View.GONE);
		
		mBtCommit=(Button)findViewById(R.id.bt_commit_comment);
		mEtWrite=(EditText)findViewById(R.id.et_write_comment);
		mBtCommit.setOnClickListener(this);
		mNewsCommentList = new ArrayList<NewsComment>();
		// The adapter receives the same list instance that fillContent and showSubmitCatchData
		// later change.
		mCommentAdapter = new NewsCommentAdapter(mContext,mNewsCommentList,this,mMessageType);
		mNewslv.setAdapter(mCommentAdapter);
		// BOTH turns on pulling from the start and from the end; onRefresh branches on which one
		// was used.
		mNewslv.setMode(PullToRefreshBase.Mode.BOTH);
		mNewslv.setOnRefreshListener(this);
		mNewslv.setOnScrollListener(this);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		// The up button finishes without the slide animation that onBackPressed adds.
		case android.R.id.home:finish();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}
	
	/**
	 * 请求数据
	 */
	private void setData(int pageNo) {
		// 判断线程是否存在
		if (newsCommentTask != null
				&& newsCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
			// Only a task in RUNNING state is cancelled; a cancelled AsyncTask does not deliver
			// onPostExecute, so its stale page never reaches the list.
			newsCommentTask.cancel(true);
		}
		newsCommentTask = new NewsCommentTask();
		newsCommentTask.execute(pageNo);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity is given to the gesture detector, and its return value is
		// passed on.
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * 填充数据
	 */
	public void fillContent(NewsComments[] result) {
		// Page 1 replaces the list. Hot entries (index 0) are then appended before latest ones
		// (index 1), so hot items fill positions 0 to mLatestPosition-1.
		if(mPageNo==1){
			mNewsCommentList.clear();
		}
		for (int i = 0; i < result.length; i++) {
			NewsComments newsComments = result[i];
			// A missing response or a response without a list is skipped without changing the
			// total.
			if (newsComments == null || newsComments.getNewsCommentList() == null) continue;
			mTotalAmount = newsComments.getTotalRows();
			mNewsCommentList.addAll(newsComments.getNewsCommentList());
		}
		
		setResultData (mTotalAmount);
		if (mNewsCommentList != null) {
			mCommentAdapter.setList(mNewsCommentList);
			mCommentAdapter.notifyDataSetChanged();
		}
	}
	
	private void setResultData (int amount) {
    	Intent data = new Intent();
    	data.putExtra("commAmount", String.valueOf(amount));
    	// The result code is 119 and the count travels as a string under "commAmount". It is
    	// rewritten after each fill, so the caller gets the last value when this activity closes.
    	setResult(119, data);
	}
	
	@Override
	public void showToast(int messageId) {
		this.showToast(this.getString(messageId));
	}

	@Override
	public void showToast(String description) {
		ToastUtil.showToast(description, Toast.LENGTH_LONG);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Only result code 11 is handled, by the same handleResult path that SubmitCommentTask
		// uses.
		case 11:
			handleResult(data);
            break;
		default:
			break;
		}
		
	}
	
	/**
	 * 处理登录返回后业务
	 * @param data
	 */
	private void handleResult(Intent data) {
		if(data!=null){
			// Reads the same three extras that SubmitCommentTask.onPostExecute puts in.
			NewsCommentSubmitMessage returnMessage = (NewsCommentSubmitMessage) data.getSerializableExtra("SubmitCommMsg");
			String content = data.getStringExtra("content");
			String parentId = data.getStringExtra("parentId");
			if (returnMessage != null) {
				// Code "200" clears the text, the parent id and the reply hint, then shows the new
				// comment locally.
				if (returnMessage.getCode().equals("200")) {
					mTvNoMore.setVisibility(View.GONE);
					setEditState("","",getString(R.string.write_comment));
					showToast(R.string.comment_submit_success);
					showSubmitCatchData(parentId, content);
				} else {
                    // Code "302" opens the login prompt. Every failure code also shows a toast
                    // with the server description, or with the bare code when the description is
                    // empty.
                    if (returnMessage.getCode().equals("302")) {
                    	showLogin(mContext, R.string.comment_no_login, 0);
					}
                    if(!TextUtils.isEmpty(returnMessage.getDescription())){
                    	showToast(getString(R.string.comment_prompt)+returnMessage.getDescription());
                    }else{
                    	showToast(getString(R.string.comment_prompt)+returnMessage.getCode());
                    }
				}
			} else {
				showToast(getString(R.string.comment_submit_failed)
						+ getString(R.string.net_check));
			}
			// Reply positions are cleared whatever the outcome, so a later top-level comment is
			// not attached to an old target.
			mReplyGroupPosition = -1;
			mReplyChildPosition = -1;
		}
	}
	
	/**
	 * The parent id stored here is what the next press of the commit button submits with.
	 */
	private void setEditState(String parentId,String content,String hint){
		mParentId=parentId;
		mEtWrite.setText(content);
		mEtWrite.setHint(hint);
	}
	
	//数据显示成功后,暂存起来,刷新回来后可删除
	private void showSubmitCatchData(String parentId,String content){
		// Builds the new entry from the user fields cached by submitComm, using the nickname if
		// present and otherwise the user name. For a reply it copies the thread being answered. If
		// the parent is the top-level comment at mReplyGroupPosition, its sub-replies are copied
		// and then the comment itself. If the parent is child mReplyChildPosition, children 0
		// through that index are copied; for example, replying to child 1 copies children 0 and 1.
		if (mNewsCommentList != null) {
			final NewsComment newNewsComment = new NewsComment();
			final NewsCommentDetail newNcd = new NewsCommentDetail();
			newNewsComment.setCommentType(LATEST);
			String name = mNickName;
			if(TextUtils.isEmpty(name)){
				name = mUsername;
			}
			newNcd.setNickName(name);
			newNcd.setUserImgUrl(mUserImg);
			// Comment time is stored as epoch milliseconds in string form.
			newNcd.setCommentTime(String.valueOf(System.currentTimeMillis()));
			newNcd.setContent(content);
			newNewsComment.setNewsCommentDetail(newNcd);
			if(!TextUtils.isEmpty(parentId)){
				if( mReplyGroupPosition != -1 && mReplyGroupPosition < mNewsCommentList.size() ){
					final NewsComment nc = mNewsCommentList.get(mReplyGroupPosition) ;
					// The detail list is created before matching, so a reply whose parent is not
					// found still carries an empty thread.
					newNewsComment.setNewsCommentDetails(new ArrayList<NewsCommentDetail>());
					if( parentId.equals(nc.getNewsCommentDetail().getCommentId()) ){
						if(nc.getNewsCommentDetails() != null ){
							newNewsComment.getNewsCommentDetails().addAll(nc.getNewsCommentDetails());
						}
						newNewsComment.getNewsCommentDetails().add(nc.getNewsCommentDetail());
					}else if( mReplyChildPosition != -1 //子评论折叠列表收起了
							&& nc.getNewsCommentDetails() != null //子评论折叠列表为空
							&& mReplyChildPosition < nc.getNewsCommentDetails().size()//子评论折叠列表下表越界异常
							&& parentId.equals( nc.getNewsCommentDetails().get(mReplyChildPosition).getCommentId())/*针对回复回复，在最新评论或者热门评论展开了子评论折叠列表，在子评论中回复*/){
						for (int i = 0; i <= mReplyChildPosition; i++) {
							newNewsComment.getNewsCommentDetails().add(nc.getNewsCommentDetails().get(i));
						}
					}
				}
			}
			
			//设置添加当前提交评论的数据层位置
			mNewsCommentList.add(mLatestPosition,newNewsComment);
			// The entry pushed down one place gets type -1, so within the latest section only the
			// new head carries LATEST.
			if (mNewsCommentList.size() > mLatestPosition+1) {
				NewsComment nc = mNewsCommentList.get(mLatestPosition + 1);
				nc.setCommentType(-1);
			}
			
			mCommentAdapter.setList(mNewsCommentList);
			mCommentAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit_comment:
			submitComm(mParentId);
			break;
		default:
			break;
		}	
	}

	@Override
	public void onShowSubmitComm(int groupPosition,int childPosition ,final String parentId,String nickName) {
		mReplyGroupPosition = groupPosition;
		mReplyChildPosition = childPosition;
		setEditState(parentId,"",getString(R.string.reply_comment)+nickName);
		showSoftInput();
	}
	
	//提交评论信息
	private void submitComm(String parentId){
		// Login state is read from shared preferences. Signed out, the cached user fields are
		// blanked and the login prompt is shown. Signed in, the user id, nickname and picture are
		// cached for the local insert in showSubmitCatchData.
		boolean login = SharedPreferencesUtil.readBoolean("loginFlag", false);
		//判断是否登录
		if(login==false){
			mUsername = "";
			mNickName = "";
			mUserImg = "";
			showLogin(mContext, R.string.comment_no_login, 0);
		}else{
			mUsername = SharedPreferencesUtil.readString("id", "");
			mNickName = SharedPreferencesUtil.readString("nickName","");
			mUserImg = SharedPreferencesUtil.readString("operPic","");
			if( mEtWrite.getText().length() > MAX_NUM) {
				showToast(getString(R.string.comment_submit_tips) + MAX_NUM);
				return;
		    }
			String content = mEtWrite.getText().toString();
			// Text that is empty or only whitespace sends nothing and shows no message; otherwise
			// the request starts and the keyboard is hidden.
			if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
				 SubmitCommentTask submitCommentTask = new SubmitCommentTask();
				 String[] params = {mFileUuid,content,parentId};
				 submitCommentTask.execute(params);
				 closeSoftInput();
			}
		}
	}
	
	/**
	 * 开启键盘
	 */
	public void showSoftInput() {
		if (im != null) {
				// toggleSoftInput flips the keyboard's visibility, so calling it while the
				// keyboard is already showing hides it.
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
	/**
	 * 关闭键盘
	 */
	public void closeSoftInput() {
		if (im != null) {
			im.hideSoftInputFromWindow(mEtWrite.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change of scroll state hides the keyboard. The adapter's scroll flag is true while
		// touching or flinging and false when idle.
		LogUtils.d("onScrollStateChanged :" + scrollState);
		closeSoftInput();
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mCommentAdapter.setScrollFlag(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mCommentAdapter.setScrollFlag(true);
			break;
		default:
			mCommentAdapter.setScrollFlag(false);
			break;
		}
       
	}
	
	
	//向服务器发送请求获取评论信息
	class NewsCommentTask extends AsyncTask<Object, Integer, NewsComments[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A task cancelled before it starts only removes the refresh header. Otherwise the
			// progress dialog appears just for a first load into an empty list that was not
			// started by a pull.
			if (isCancelled()) {
				// 除去头部局
				mNewslv.onRefreshComplete();
			} else if(mCommentAdapter.getCount()==0 && !mNewslv.isRefreshing()){
				showProgress();
			}
		}

		@Override
		protected NewsComments[] doInBackground(Object... params) {
			int pageNo = (Integer) params[0];
			// Slot 0 holds the hot list and slot 1 the latest list. A parse, base or IO exception
			// returns null instead, which onPostExecute treats as a network failure.
			NewsComments[] results = new NewsComments[2];
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
				nameValuePairs.add(new BasicNameValuePair("newsId", mFileUuid));
				nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(mMessageType)));
				// 用户热门评论数据加载(热门评论)
				NewsComments newsComments;
				if (pageNo <= 1) {
					if (mMessageType == 230) {
						newsComments = (NewsComments) qm
								.doHttpRequest(
										"http://comments.example/cloudapi/mbfront/commentsHot.htm",
										nameValuePairs,
										new NewsCommentsParser(HOT),
										2);
						// Without a hot list the count is reported as 0 at once, and
						// mLatestPosition keeps its earlier value.
						if (newsComments != null
								&& newsComments.getNewsCommentList() != null) {
							results[0] = newsComments;
							mLatestPosition = newsComments.getNewsCommentList()
									.size();
						} else {
							mTotalAmount = 0;
							setResultData(mTotalAmount);
						}
					}
				}
				// 全部评论加载(最新评论)
				nameValuePairs.add(new BasicNameValuePair("pid", String.valueOf(pageNo)));
				newsComments = (NewsComments) qm
						.doHttpRequest("http://comments.example/cloudapi/mbfront/newsCommAll.htm",
								nameValuePairs, new NewsCommentsParser(LATEST),
								2);
				results[1] = newsComments;
				
			} catch (ParseException e) {
				e.printStackTrace();
				results = null;
			} catch (BaseException e) {
				e.printStackTrace();
				results = null;
			} catch (IOException e) {
				e.printStackTrace();
				results = null;
			}
			return results;
		}

		@Override
		protected void onPostExecute(NewsComments[] result) {
			super.onPostExecute(result);
			dismissProgress();
			if (result == null) {
				// Rolls back the page raised by onRefresh. Example: a failed request for page 3
				// leaves mPageNo at 2, so the next pull asks for page 3 again.
				if (mPageNo > 1) {
					mPageNo--;
				}
				showToast(R.string.net_check);
				mNewslv.onRefreshComplete();
				return;
			}
			//如果有一个有数据
			if((result[0]!=null&&result[0].getNewsCommentList()!=null && result[0].getNewsCommentList().size()>0) 
					|| result[1]!=null&&result[1].getNewsCommentList()!=null &&result[1].getNewsCommentList().size()>0){
			    fillContent(result);
			}else{
				mNoMore = true; 
				// The empty-state text appears only when nothing at all is loaded. On a load that
				// did not come from a pull, submitComm runs with no parent id.
				if (mNewsCommentList.size() == 0) {
					mTvNoMore.setVisibility(View.VISIBLE);
					if (!mIsPullRefresh){
						submitComm("");
					}
				}
				showToast(R.string.comments_nomore);
			}
			// The refresh header or footer is finished on both the data and the no-data path.
			mNewslv.onRefreshComplete();
		}
	}
	
	
	//提交评论及子评论给服务器
	class SubmitCommentTask extends  AsyncTask<String, Integer, NewsCommentSubmitMessage>{
		/**
		 * Kept from the params so onPostExecute can return the content and parent id to
		 * handleResult along with the reply.
		 */
		private String parentId;
		private String content;
		private String fileUuid;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
		@Override
		protected NewsCommentSubmitMessage doInBackground(String... params) {
			// Params are expected in the order article id, content, parent id, matching
			// submitComm.
			fileUuid = params[0];
			content = params[1];
			parentId=params[2];
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			NewsCommentSubmitMessage newsCommentSubmitMessage=null;
				if (!TextUtils.isEmpty(content)) {
                     try {
                    	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
     					 nameValuePairs.add(new BasicNameValuePair("newsId", fileUuid));
     					 nameValuePairs.add(new BasicNameValuePair("content", content));
     					 nameValuePairs.add(new BasicNameValuePair("parentId", parentId));
    					 nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(mMessageType)));
    					 // Type 230 adds shareToWb set to "0" to the submit request.
    					 if (mMessageType == 230) {
							 nameValuePairs.add(new BasicNameValuePair("shareToWb","0"));
						 }
						 newsCommentSubmitMessage = (NewsCommentSubmitMessage) qm
										.doHttpRequest(
												"http://comments.example/cloudapi/mbfront/adComment.xhtm",
												nameValuePairs,
												new NewsCommentSubmitParser(),
												1);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (BaseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}	
			}
			// Stays null when an exception is caught or the content is empty; onPostExecute then
			// shows the submit-failed toast.
			return newsCommentSubmitMessage;
		}
		@Override
		protected void onPostExecute(NewsCommentSubmitMessage result) {
			dismissProgress();
				if (result != null) {
					Intent data = new Intent();
					data.putExtra("SubmitCommMsg", result);
					data.putExtra("parentId", parentId);
					data.putExtra("content", content);
					// The reply goes through handleResult in the same intent form used for result
					// code 11.
					handleResult(data);
				} else {
					showToast(getString(R.string.comment_submit_failed)+ getString(R.string.net_check));
				}
		}
	}

	
	//设置下拉刷新
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling from the start reloads page 1 and allows load-more again. The old entries stay
		// until fillContent clears them when page 1 data arrives.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			 mPageNo=1;
			 mNoMore=false;
			 mIsPullRefresh = true;
			 setData(mPageNo);
		}else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			if (!mNoMore) {
				mPageNo++;
				setData(mPageNo);
			}else {
				showToast(R.string.comments_nomore);
				// With no more pages the footer is closed after 300 ms through a new Handler
				// created on the main thread, rather than by a request.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mNewslv.onRefreshComplete();
					}
				}, 300);
			}
		}
	}
   
	@Override
	public void onDestroy() {
	    // Only the running comment load is cancelled here before the activity is torn down.
	    if (newsCommentTask != null && newsCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
			newsCommentTask.cancel(true);
		}
		super.onDestroy();
		
	}

}
