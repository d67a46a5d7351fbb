/*
 * Shows a paged, pull-to-refresh list of accounts for one follow type, with a second search list
 * that can be swapped into the same ListView. Each page is fetched by an AsyncTask started from
 * loadFollows or searchKeyword, which passes page number, page size and type as string parameters.
 * When the page arrives, onPostExecute replaces the list on the first page or appends to it
 * otherwise, advances the page counter, and sets the pull mode from whether a full page came back.
 * Pulling from the start reloads page one, and pulling from the end asks for the next page of
 * whichever list is showing. Leaving search on back or pause restores the normal adapter.
 */
package com.lorsanex.cloudread.module.follow;

import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowListFragment extends BaseFragment implements OnClickListener, OnRefreshListener<ListView> {
	
	public static final int FOLLOW_TYPE_INDI = 0;
	public static final int FOLLOW_TYPE_SIKE = 1;
	public static final int FOLLOW_TYPE_INC = 10;
	
	public static final int FOLLOW_TYPE_ORG = 20; // 机构
	public static final int FOLLOW_TYPE_Med = 30; // 媒体
	public static final int FOLLOW_TYPE_Oth = 40; // 其他
	
	
	public static final int FOLLOW_TYPE_WO_GUANZHU = 50; // 我的关注
	public static final int FOLLOW_TYPE_GUANZHU_WO = 60; // 关注我的

	private View view = null;
	
	/**
	 * Holds one of the constants above; the two per-user types (FOLLOW_TYPE_WO_GUANZHU,
	 * FOLLOW_TYPE_GUANZHU_WO) make the load task use per-user requests, and every other value is
	 * sent as typecode.
	 */
	public int followType = FOLLOW_TYPE_INDI;
	
	
	private FollowAdapter adapter;
	private FollowAdapter searchAdapter;
	
	private PullToRefreshListView listView;
	private loadFollowTask loadTask;
	private SearchFollowTask searchTask;
	
	private View mReload;

	
	private boolean searchMode = false;
	/**
	 * Counts the pages already loaded into adapter; the next request asks for pageNo+1, and 0
	 * makes the next result replace the list instead of appending.
	 */
	private int pageNo = 0;
	private int pageSize = 20;
	/**
	 * Set after each successful load when the page came back full, which keeps pull-from-end
	 * enabled.
	 */
	private boolean shouldLoadMoreFollow = false;
	
	private int searchPageNo = 0;
	private int searchPageSize = 10;
	private boolean shouldLoadMoreSearch = false;
	private String keywords = "";
	
	@Override
	public void setArguments(Bundle args) {
		// Read before super so onCreateView already sees the type; a missing key gives 0, which is
		// FOLLOW_TYPE_INDI.
		followType = args.getInt("followType");
		super.setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept in the field so loaded rows survive the view being
		// recreated; on later calls it is first detached from its old parent, since a View cannot
		// have two parents.
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_follow_list, null);
			listView = (PullToRefreshListView) view.findViewById(R.id.followlist);
			listView.setMode(Mode.BOTH);
			listView.setOnRefreshListener(this);
			
			mReload = view.findViewById(R.id.view_child_follow_reload);
			mReload.setOnClickListener(this);
			
			adapter = new FollowAdapter(getActivity(),false);
			
			// Only the "my follows" type builds its search adapter with the flag set to true.
			if(followType == FOLLOW_TYPE_WO_GUANZHU){
				searchAdapter = new FollowAdapter(getActivity(),true);
			} else {
				searchAdapter = new FollowAdapter(getActivity(),false);
			}
			listView.setAdapter(adapter);
			// pageNo starts at 0, so the first request is for page 1.
			loadFollows(pageNo+1);
		} else {
			if(view.getParent() != null) {
				ViewGroup vg = (ViewGroup) view.getParent();
				vg.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onStop() {
		hideInput();
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_child_follow_reload:
			// Hidden while retrying; the load task shows it again if the list is still empty
			// afterwards.
			mReload.setVisibility(View.GONE);
			reload();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 切换到搜索模式，并请求第一页搜索结果
	 * @param keywords
	 * 
	 */
	private void startSearch(String keywords) {
		// Resetting to 0 makes the search task's onPostExecute replace the list rather than append
		// to it.
		searchPageNo = 0;
		switch2Search();
		searchKeyword(keywords,searchPageNo+1);
	}
	
	private void reload() {
		// With pageNo back at 0 the result replaces everything: after three pages (60 rows), a
		// pull from start fetches page 1 and leaves only its 20 rows.
		pageNo = 0;
		loadFollows(pageNo+1);
	}
	
	/**
	 * Returns true when the back press was used up leaving search mode, so the caller should not
	 * act on it; otherwise false.
	 */
	public boolean doBackAction() {
		// 先收输入法，如果在查询，再返回不查询的状态
		boolean ret = false;
		if(searchMode) {
			switch2Normal();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 切换到正常关注，收输入法
	 */
	private void switch2Normal() {
		if(searchMode) {
			listView.setMode(Mode.BOTH);
			searchMode = false;
			hideInput();
			listView.setAdapter(adapter);
		} 
	}
	
	/**
	 * 切换到搜索模式
	 */
	private void switch2Search() {
		// The search list is cleared on every new search, even when already in search mode, so
		// rows from an old keyword do not mix with new ones.
		if(searchAdapter != null) {
			if(searchAdapter.getList() != null) {
				searchAdapter.getList().clear();
			}
		}
		
		if(!searchMode) {
			// Search results only page forward, so pull from start is turned off.
			listView.setMode(Mode.PULL_FROM_END);
			searchMode = true;
			listView.setAdapter(searchAdapter);
		}
	}
	
	private void hideInput() {
	}
	
	/**
	 * 可能暂停的时候在搜索状态
	 */
	@Override
	public void onPause() {
		switch2Normal();
		super.onPause();
	}

	private void searchKeyword(String kw,int spageNo) {
		hideInput();
		// A search still running is cancelled before a new one starts; a cancelled AsyncTask does
		// not reach onPostExecute, so its page is not added to the list.
		if(searchTask != null) {
			if(searchTask.getStatus() == Status.RUNNING) {
				searchTask.cancel(true);
			}
		}
		searchTask = new SearchFollowTask();
		// doInBackground reads these by index: keyword, page number, page size, type.
		searchTask.execute(kw,String.valueOf(spageNo),String.valueOf(searchPageSize),String.valueOf(followType));
	}
	
	private void loadMore() {
		if(searchMode) {
			if(!TextUtils.isEmpty(keywords)) {
				searchKeyword(keywords,searchPageNo+1);
			}
		} else {
			loadFollows(pageNo+1);
		}
	}
	
	private void loadFollows(int pNo) {
		loadTask = new loadFollowTask();
		// loadFollowTask reads these by index: page number, page size, type.
		loadTask.execute(String.valueOf(pNo),String.valueOf(pageSize),String.valueOf(followType));
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from start reloads the normal list; a pull from end goes to loadMore, which
		// chooses the list by searchMode.
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			reload();
		} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			loadMore();
		}
	}

	class SearchFollowTask extends AsyncTask<String, Integer, FollowPage> {

		@Override
		protected void onPreExecute() {
			mReload.setVisibility(View.GONE);
			// The full-screen progress and hidden list are used only while nothing is shown yet;
			// on later pages the pull indicator alone marks the load.
			if(searchAdapter != null && searchAdapter.getCount() == 0) {
				showProgress();
				listView.setVisibility(View.GONE);
			}
			super.onPreExecute();
		}
		
		@Override
		protected FollowPage doInBackground(String... params) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url = "http://cloud.example/cloudapi/mbfront/feedaccounts/search.xhtm";
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("nickName",params[0]));
			nvps.add(new BasicNameValuePair("pageNo",params[1]));
			nvps.add(new BasicNameValuePair("pageSize",params[2]));
			nvps.add(new BasicNameValuePair("typecode",params[3]));

			FollowPage fPage = null;
			try {
				// Any exception leaves fPage null, which onPostExecute handles as an empty result.
				fPage = (FollowPage) qm.doHttpRequest(url, nvps, new FollowPageParser(),1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fPage;
		}

		@Override
		protected void onPostExecute(FollowPage result) {
			super.onPostExecute(result);
			listView.setVisibility(View.VISIBLE);
			if(result != null && result.getFollowList() != null) {
				if(searchPageNo == 0) {
					searchAdapter.setList(result.getFollowList());
				} else {
					searchAdapter.getList().addAll(result.getFollowList());
				}
				
				searchPageNo++;
				
				// A full page (10 of 10) means more may exist; a short one (7) ends paging. After
				// a failed request the previous value is kept.
				shouldLoadMoreSearch = result.getFollowList().size() ==searchPageSize? true:false;
				
				if(searchMode && searchAdapter != null) {
					searchAdapter.notifyDataSetChanged();
				}
			} else {
				Log.i("follow", "Search_Empty");
			}
			listView.onRefreshComplete();
			dismissProgress();
			
			if(shouldLoadMoreSearch) {
				listView.setMode(Mode.PULL_FROM_END);
			} else {
				// With no more results both pulls are disabled until a new search starts.
				listView.setMode(Mode.DISABLED);
			}
			
		}

	}
	
	
	class loadFollowTask extends AsyncTask<String, Integer, FollowPage> {

		@Override
		protected void onPreExecute() {
			mReload.setVisibility(View.GONE);
			if(adapter != null && adapter.getCount() == 0) {
				showProgress();
				listView.setVisibility(View.GONE);
			}
			super.onPreExecute();
		}
		
		@Override
		protected FollowPage doInBackground(String... params) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url ;
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The type arrives as a string, so it is compared with the constants' string forms;
			// the two per-user types send the stored userId as targetUserId instead of typecode.
			if(params[2].equals(String.valueOf(FOLLOW_TYPE_WO_GUANZHU))){// 我的关注
				url = "http://cloud.example/cloudapi/mbfront/feedaccounts/nodefollows2.htm";
				nvps.add(new BasicNameValuePair("pageNo",params[0]));
				nvps.add(new BasicNameValuePair("pageSize",params[1]));
				nvps.add(new BasicNameValuePair("targetUserId",SharedPreferencesUtil.readString("userId", "")));
				
			}else if(params[2].equals(String.valueOf(FOLLOW_TYPE_GUANZHU_WO))){// 关注我的
				url = "http://cloud.example/cloudapi/mbfront/feedaccounts/getFollowsToNode2.htm";
				nvps.add(new BasicNameValuePair("pageNo",params[0]));
				nvps.add(new BasicNameValuePair("pageSize",params[1]));
				nvps.add(new BasicNameValuePair("targetUserId",SharedPreferencesUtil.readString("userId", "")));
			}else{
				url = "http://cloud.example/cloudapi/mbfront/feedaccounts.xhtm";
				nvps.add(new BasicNameValuePair("pageNo",params[0]));
				nvps.add(new BasicNameValuePair("pageSize",params[1]));
				nvps.add(new BasicNameValuePair("typecode",params[2]));
			}

			FollowPage fPage = null;
			try {
				fPage = (FollowPage) qm.doHttpRequest(url, nvps, new FollowPageParser(),2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fPage;
		}

		@Override
		protected void onPostExecute(FollowPage result) {
			super.onPostExecute(result);
			listView.setVisibility(View.VISIBLE);
			if(result != null && result.getFollowList() != null) {
				if(pageNo == 0) {
					adapter.setList(result.getFollowList());
				} else {
					adapter.getList().addAll(result.getFollowList());
				}
				
				// Advanced only on success, so after a failure the next pull asks for the same
				// page again.
				pageNo ++;
				
				shouldLoadMoreFollow = result.getFollowList().size() == pageSize?true:false;
				
				if(!searchMode && adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if(result.getFollowList().size() == 0){
					ToastUtil.showToast("没有返回数据", Toast.LENGTH_LONG);
				}
				
				
			} else {
				Log.i("follow", "Empty_");
			}
			// The reload button shows whenever the list is still empty, including after a failed
			// first load, so the user can retry from page 1.
			if(adapter.getList().size() == 0) {
				mReload.setVisibility(View.VISIBLE);
			} else {
				mReload.setVisibility(View.GONE);
			}
			listView.onRefreshComplete();
			dismissProgress();
			
			// The normal list always keeps pull from start for refreshing; pull from end is added
			// only after a full page, such as 20 of 20.
			if(shouldLoadMoreFollow) {
				listView.setMode(Mode.BOTH);
			} else {
				listView.setMode(Mode.PULL_FROM_START);
			}
		}

		
	}


}
