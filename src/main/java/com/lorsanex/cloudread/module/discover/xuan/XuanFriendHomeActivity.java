/*
 * Shows the article feed shared by one user, either the signed-in user or a friend, under a
 * profile header. A pull from the end loads more, and a header pull reloads from the start.
 * onCreate reads the userName and userId extras and builds the views, then setData starts
 * XuanHeadTask for the profile and MyFriendNewsTask for a page of articles. fillData merges each
 * page into mXuanList, and mLastTime keeps the issue date of the last article so the next page can
 * be requested.
 */
package com.lorsanex.cloudread.module.discover.xuan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.Friend.dialog.FriendGroupDialog;
import com.lorsanex.cloudread.module.me.myInfo.XuanUserInfo;
import com.lorsanex.cloudread.module.me.myInfo.XuanUserInfoParser;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.view.HeadZoomPullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class XuanFriendHomeActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>,HeadZoomPullToRefreshListView.HeadRefreshListener{
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private HeadZoomPullToRefreshListView mNewsListView;
	private ImageView mImgLoading;
	
	private TextView mTvTitle;
	private RelativeLayout mBtBack;
	private ImageButton mBtGroup;
	
	private XuanAdapter mAdapter;
	private MyFriendNewsTask myFriendNewsTask;
	private Context mContext;
	
	private String mUserName;
	private String mUserId;
	private String mGroupName;
	
	private int mMode = WHAT_DID_REFRESH;
	/**
	 * Paging cursor: an empty value means the first page, because the request leaves out lastTime
	 * when it is empty.
	 */
	private String mLastTime = "";
	
	private RelativeLayout mLayoutHead;
	
	private ArrayList<XuanInfo> mXuanList;
	
	private static final int PAGESIZE = 10;
	
	private boolean mNoMore = false;
	
	private TextView mTvNoUserinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		resetStatus();
		Intent intent = getIntent();
		mUserName = intent.getStringExtra("userName");
		mUserId = intent.getStringExtra("userId");
		
		setContentView(R.layout.xuan_myfriend_act);
		initView();
		setData(mMode, mLastTime);
	}

	private void resetStatus() {
		mLastTime = "";
		mNoMore = false;
		mMode = WHAT_DID_REFRESH;
	}
	
	private void initView() {
		mLayoutHead = (RelativeLayout) findViewById(R.id.myfriend_layout_head);
		mLayoutHead.bringToFront();
		
		mBtBack = (RelativeLayout) findViewById(R.id.left_top_button);
		mTvTitle = (TextView) findViewById(R.id.top_title);
		mBtGroup = (ImageButton) findViewById(R.id.right_top_button);
		
		mTvTitle.setText(R.string.myfriend);
		mBtGroup.setImageResource(R.drawable.xuan_bg_group);
		
		// Hides the group button on one's own feed, found by comparing the userId extra with the
		// stored signed-in id; the extra must be present because equals is called on it.
		if(mUserId.equals(SharedPreferencesUtil.readString("userId", ""))) {
			mBtGroup.setVisibility(View.GONE);
		}
		
		mImgLoading = (ImageView) findViewById(R.id.xuan_loading);
		mImgLoading.bringToFront();
		mNewsListView = (HeadZoomPullToRefreshListView) findViewById(R.id.myfriend_listview);
		mTvNoUserinfo = (TextView) findViewById(R.id.no_userinfo);
		mTvNoUserinfo.setVisibility(View.GONE);
		
		mBtBack.setOnClickListener(this);
		mBtGroup.setOnClickListener(this);
		
		mXuanList = new ArrayList<XuanInfo>();
		
		mAdapter = new XuanAdapter(mContext, "xuan_friend", mXuanList);
		mNewsListView.setAdapter(mAdapter);
		mNewsListView.setLoadingView(mImgLoading);
		
		mNewsListView.setOnRefreshListener(this);
		mNewsListView.setOnHeadRefreshListener(this);
	}
	
	/**
	 * Each call refetches the profile along with an article page, including when loading more.
	 */
	private void setData(int mode, String lastTime) {
		
		XuanHeadTask headTask = new XuanHeadTask();
		headTask.execute();
		
		myFriendNewsTask = new MyFriendNewsTask(mode, lastTime);
		myFriendNewsTask.execute();
	}
	
	public void fillData(int mode, XuanPage result) {
		
		// mXuanList is cleared before the result is checked, so a refresh that returns nothing
		// leaves it empty.
		if(mode == WHAT_DID_REFRESH) {
			mXuanList.clear();
		}
		
		if(result != null) {
			ArrayList<XuanInfo> xuanInfos = result.getItemlist();
			if(xuanInfos != null) {
				mTvNoUserinfo.setVisibility(View.GONE);
				if(mode == WHAT_DID_REFRESH) {
					// A refresh takes the returned list object as mXuanList instead of copying
					// into the old one; setList below hands the new object to the adapter.
					mXuanList = xuanInfos;
				} else {
					mXuanList.addAll(xuanInfos);
				}
				
				mAdapter.setList(mXuanList);
				
			}
		}
		
		mAdapter.notifyDataSetChanged();
		
		// The header is passed again after every load so the zooming list has the adapter's
		// current header background and its original height.
		mNewsListView.setHeadView(mAdapter.getHeadBg(), mAdapter.getHeadBgOriHeight());
	}
	
	public void setGroupName(String groupName){
		mGroupName = groupName;
	}

	class MyFriendNewsTask extends AsyncTask<String, Integer, XuanPage> {
		
		private int mode;
		private String lastTime;
		
		public MyFriendNewsTask(int mode, String lastTime){
			this.mode = mode;
			this.lastTime = lastTime;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!mNewsListView.isRefreshing()){
				mNewsListView.showLoading();
			}
		}

		@Override
		protected XuanPage doInBackground(String... params) {
			
			String url = "";
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			XuanPage xuanPage = null;
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Each request asks for ten articles; lastTime is added only after an earlier page has
			// set it.
			nameValuePairs.add(new BasicNameValuePair("pagesize", String.valueOf(PAGESIZE)));
			if (!TextUtils.isEmpty(lastTime)) {
				nameValuePairs.add(new BasicNameValuePair("lastTime", lastTime));
			}
			
			try {
				// Own feed and friend feed use different endpoints; only the friend request
				// carries the friend's name and id.
				if(mUserId.equals(SharedPreferencesUtil.readString("userId", ""))) {
					url = "http://xuan.news.cn/cloudapi/mbfront/getSelfArticle.xhtm";
					xuanPage = (XuanPage) qm.doHttpRequest(url, nameValuePairs, new XuanPageParser(), 1);
				} else {
					
					nameValuePairs.add(new BasicNameValuePair("friendName", mUserName));
					nameValuePairs.add(new BasicNameValuePair("friendId", mUserId));
					
					url = "http://xuan.news.cn/cloudapi/mbfront/getSharedArticleByFriend.xhtm";
					xuanPage = (XuanPage) qm.doHttpRequest(url, nameValuePairs, new XuanPageParser(), 1);
				}
				
			} catch (ParseException e1) {
				// Any parse, server or network error is printed and the task returns null, which
				// onPostExecute reports as a network problem.
				e1.printStackTrace();
			} catch (BaseException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return xuanPage;
		}
		
		@Override
		protected void onPostExecute(XuanPage result) {
			super.onPostExecute(result);
			
			// Checked in order: null, a non-empty page, a 405 code, and then anything else as the
			// end of the feed. Example: a page whose last item has issue date D sets mLastTime to
			// D, and the next pull from the end sends lastTime=D.
			if(result == null) {
				showToast(R.string.net_check);
			} else if(result != null && result.getItemlist() != null && result.getItemlist().size() > 0) {
				mNoMore = false;
				mLastTime = result.getItemlist().get(result.getItemlist().size()-1).getIssueDate();
			} else if(result != null && "405".equals(result.getCode())) {
				showToast(R.string.no_permission);
				finish();
			} else {
				mNoMore = true;
				showToast(R.string.no_more);
			}
			
			// fillData runs in every case so the list and header are redrawn, and both loading
			// indicators are cleared afterwards.
			fillData(mode, result);

			mNewsListView.dismissLoading();
			mNewsListView.onRefreshComplete();
		}
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break;
		case R.id.right_top_button:
			// The dialog gets the group name that XuanHeadTask loaded; if the dialog reports a
			// change when dismissed, the static XuanActivity.mNeedRefresh flag is set.
			final FriendGroupDialog groupDialog = FriendGroupDialog.getInstance(this);
            groupDialog.setData(mUserName, mGroupName);
            groupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (groupDialog.isChanged()) {
                        XuanActivity.mNeedRefresh = true;
                    }
                }
            });
            groupDialog.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only a pull from the end is handled here, as a load-more from the current cursor;
		// reloading from the top goes through onHeadRefresh.
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			mMode = WHAT_DID_MORE;
			setData(mMode, mLastTime);
			mNewsListView.hideLoadingView();
		}
	}

	@Override
	public void onHeadRefresh() {
		// Clears the cursor and switches to refresh mode before loading, so the first page
		// replaces the list.
		resetStatus();
		setData(mMode, mLastTime);
	}
	
	class XuanHeadTask extends AsyncTask<Void, Void, XuanUserInfo>{

		@Override
		protected XuanUserInfo doInBackground(Void... params) {
			String url = "";
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			XuanUserInfo userInfo = null;
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			try {
				// Own profile and friend profile come from different endpoints; only the friend
				// request sends the friend's name and id.
				if(mUserId.equals(SharedPreferencesUtil.readString("userId", ""))) {
					url = "http://xuan.news.cn/cloudapi/mbfront/getUserInfo.xhtm";
					userInfo = (XuanUserInfo) qm.doHttpRequest(url, nameValuePairs, new XuanUserInfoParser(), 2);
				} else {
					url = "http://xuan.news.cn/cloudapi/mbfront/getFriendInfo.xhtm";
					nameValuePairs.add(new BasicNameValuePair("friendName", mUserName));
					nameValuePairs.add(new BasicNameValuePair("friendId", mUserId));
					userInfo = (XuanUserInfo) qm.doHttpRequest(url, nameValuePairs, new XuanUserInfoParser(), 1);
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (BaseException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return userInfo;
		}
		
		@Override
		protected void onPostExecute(XuanUserInfo result) {
			super.onPostExecute(result);
			
			// Only a 200 code counts as success. Then the title becomes the nickname, the intent's
			// user name is copied onto the result, and the group name is kept for the group
			// dialog. Otherwise the no-info notice shows only when mXuanList holds no articles
			// yet.
			if(result != null && "200".equals(result.getCode())) {
				
				mTvTitle.setText(result.getNickName());
				result.setUserName(mUserName);
				mGroupName = result.getGroupName();
				mAdapter.setHead(result);
				mAdapter.notifyDataSetChanged();
				mTvNoUserinfo.setVisibility(View.GONE);
			} else if(mXuanList != null && mXuanList.size() > 0){
				mTvNoUserinfo.setVisibility(View.GONE);
			} else {
				mTvNoUserinfo.setVisibility(View.VISIBLE);
			}
		}
	}
}
