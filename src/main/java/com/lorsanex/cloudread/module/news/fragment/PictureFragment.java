/*
 * Shows a section's picture news in a pull-to-refresh list, filling it first from the local
 * database and then from the network. onCreateView builds the adapter and starts LoadDBDataTask,
 * which reads the stored groups and their images and gives the adapter a de-duplicated copy. When
 * the page becomes visible, loadDataAfterSelected starts PictureNewsTask, and so does onRefresh.
 * The shared fields mode and page decide whether that task fetches the static URL or the next
 * dynamic page, and whether its results replace or extend the list. Replaced lists are written
 * back to the database.
 */
package com.lorsanex.cloudread.module.news.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.picture.Pictures;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.db.PictureHelper;
import com.lorsanex.cloudread.db.PictureInfoHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.adapter.PictureAdapter;
import com.lorsanex.cloudread.module.news.parser.PictureNews;
import com.lorsanex.cloudread.module.news.parser.PicturesParser;
import com.lorsanex.cloudread.util.NetStateConect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PictureFragment extends BaseSectionFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private static final String TAG = "PictureFragment";

	// 页卡内容
	private View layoutView;

	private PullToRefreshListView mListView;
	private PictureAdapter mPictureAdapter;
	
	// 第几页
	private int page = 1;
	
	// 0：默认加载，1：下拉刷新，2：上拉加载更多
	private int mode = WHAT_DID_LOAD;
	
	/**
	 * The adapter starts on this list, but LoadDBDataTask reassigns mlist to the database result,
	 * and from then on the adapter holds toRelist copies rather than this object.
	 */
	private ArrayList<PictureNews> mlist = new ArrayList<PictureNews>();
	
	/**
	 * These are the values for mode. onRefresh sets REFRESH for a pull from the top and MORE for a
	 * pull from the bottom. Nothing sets mode back to LOAD, so the last pull direction stays in
	 * effect.
	 */
	private static final int WHAT_DID_LOAD = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	
	private Context mContext;
	
	private PictureNewsTask mPictureTask;

	/**
	 * The section goes into the arguments bundle, and onCreate reads it back into mSection.
	 */
	public static PictureFragment init(Section section) {
		PictureFragment pictureFragment = new PictureFragment();
		Bundle args = new Bundle();
		args.putSerializable("section", section);
		pictureFragment.setArguments(args);
		return pictureFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_picture, null);
		mListView = (PullToRefreshListView) layoutView
				.findViewById(R.id.listview_picture);
		
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// mContext is already set because onCreate runs before onCreateView.
		mPictureAdapter = new PictureAdapter(mContext, mlist);
		mListView.setAdapter(mPictureAdapter);
		
		layoutView.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnScrollListener(mScroller);
		
		LoadDBDataTask loadDBDataTask = new LoadDBDataTask();
		// Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on it runs them
		// serially, so the task goes to the shared executor instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadDBDataTask.execute();
		} else {
			loadDBDataTask.executeOnExecutor(
					AppApplication.FULL_TASK_EXECUTOR);
		}
		return layoutView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSection = (Section) getArguments().getSerializable("section");
		mContext = getActivity();
	}
	
	/**
	 * Keeps the first item for each id, in order, and drops later repeats. For example, ids [a, b,
	 * a] give [a, b]. Null or empty input gives a new empty list. ids.contains is a linear search,
	 * so the cost grows with the square of the list size.
	 */
	private ArrayList<PictureNews> toRelist(ArrayList<PictureNews> list){
		ArrayList<PictureNews> relist = new ArrayList<PictureNews>();
		List<String> ids = new ArrayList<String>();
		if(list != null && list.size() > 0){
			for(PictureNews picture : list){
				String id = picture.getId();
				if(!ids.contains(id)){
					ids.add(id);
					relist.add(picture);
				}
			}
			return relist;
		}else{
			return relist;
		}
	}
	
	/**
	 * Both helpers are created with the task object, opened in onPreExecute and closed in
	 * onPostExecute, so each task instance can run only once.
	 */
	class LoadDBDataTask extends AsyncTask<String, Void, String>{

		PictureHelper helper = new PictureHelper(mContext);
		PictureInfoHelper infoHelper = new PictureInfoHelper(mContext);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			helper.open();
			infoHelper.open();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// mlist is replaced on the background thread, and each group gets its images looked up
			// by its id. If the query returns null, onPostExecute passes toRelist(null), which is
			// an empty list, to the adapter.
			mlist = helper.getPictureNews();
			if(mlist != null){
				for(PictureNews pictureNews : mlist){
					String groupId = pictureNews.getId();
					pictureNews.setImgArray(infoHelper.getPictureInfos(groupId));
				}
			}else{
				return null;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String msg) {
			helper.close();
			infoHelper.close();
			// onDestroyView nulls the adapter, so a result that arrives after the view is gone is
			// dropped.
			if(mPictureAdapter != null){
				mPictureAdapter.setItemList(toRelist(mlist));
				mPictureAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * params[0] carries the page number as a string.
	 */
	class PictureNewsTask extends AsyncTask<String, Void, Pictures> {
		private String pageNum;

		@Override
		protected Pictures doInBackground(String... params) {
			Pictures pictures;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				pageNum = params[0];
				// Load-more posts the page number to the dynamic URL. Every other mode fetches the
				// static URL with a "t" value of Math.round(random*20+1000), which is a whole
				// number from 1000 to 1020.
				if(mode == WHAT_DID_MORE){
					//上拉加载
					String dyUrl = mSection.getDynamicUrl();
					List<NameValuePair > paramsList = new ArrayList<NameValuePair >();
					paramsList.add(new BasicNameValuePair("page", pageNum));
					pictures = (Pictures) qm.doHttpRequest(dyUrl, paramsList,
							new PicturesParser(), 2);
				}else{
					String stUrl = mSection.getStaticUrl();
					List<NameValuePair > paramsList = new ArrayList<NameValuePair >();
					paramsList.add(new BasicNameValuePair("t", (Math.round(Math.random() * 20 + 1000))+""));
					pictures = (Pictures) qm.doHttpRequest(stUrl, paramsList,
							new PicturesParser(), 2);
				}
			} catch (Exception e) {
				// Any failure yields null. onPostExecute then leaves the list and page unchanged
				// and only stops the refresh indicator.
				e.printStackTrace();
				return null;
			}
			return pictures;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				// The progress view appears only for a default load into an empty list, not for
				// user pulls.
				if (mPictureAdapter != null && mPictureAdapter.getCount() == 0 && mode == WHAT_DID_LOAD) {
				//第一次进入显示加载进度
					showProgress();
			}
		}

		@Override
		protected void onPostExecute(Pictures result) {
			super.onPostExecute(result);
			if (mPictureAdapter != null) {
				dismissProgress();
				// A refresh resets page to 1, and the increment below then makes it 2 on success,
				// so the next load-more asks for page 2. If the refresh returns nothing, page
				// stays at 1.
				if(mode == WHAT_DID_REFRESH){
					//下拉刷新时将page赋值为1
					page = 1;
				}
				if(result != null){
					final ArrayList<PictureNews> list = result.getItemList();
					if(list != null && list.size() > 0){
						saveLastLoadMills();
						if(mode == WHAT_DID_MORE){
							//上拉加载更多
							ArrayList<PictureNews> newList = mPictureAdapter.getItemList();
							newList.addAll(list);
							mPictureAdapter.setItemList(toRelist(newList));
							mPictureAdapter.notifyDataSetChanged();
						}else{
							//默认加载或者下拉刷新
							mPictureAdapter.setItemList(toRelist(list));
							mPictureAdapter.notifyDataSetChanged();
							// The database write is posted to a Handler created in onPostExecute,
							// which runs on the UI thread, so the write happens after the list
							// update. It stores the un-deduplicated list.
							new Handler().post(new Runnable(){
								@Override
								public void run() {
									PictureHelper helper = new PictureHelper(mContext);
									helper.open();
									helper.insertPicture(list);
									helper.close();
									
									PictureInfoHelper infoHelper = new PictureInfoHelper(mContext);
									infoHelper.open();
									infoHelper.insertPictureInfoList(list);
									infoHelper.close();
								}
							});
						}
						// page rises only after a non-empty response. For example, a load-more of
						// page 2 that succeeds leaves page at 3.
						page = page + 1;
					}else{
						if(mode == WHAT_DID_MORE){
							// An empty load-more shows a toast. An empty default load or refresh
							// keeps the old items.
							showToast("没有更多数据");
						}
					}
				}
				// This runs even when result is null, so the pull indicator stops unless the
				// adapter was nulled.
				mListView.onRefreshComplete();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

	}

	@Override
	public void onDestroyView() {
		// Nulling the adapter makes both tasks' onPostExecute skip their work. The network task is
		// also cancelled, which stops its onPostExecute from running at all.
		mPictureAdapter = null;
		if (mPictureTask != null && mPictureTask.getStatus() == AsyncTask.Status.RUNNING) {
			mPictureTask.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * A pull in any other mode leaves mode as it was. A running task is cancelled so that only the
	 * newest request updates the list.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		//设置模式是加载还是刷新
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			mode = WHAT_DID_REFRESH;
		}else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			mode = WHAT_DID_MORE;
		}
		if (mPictureTask != null && mPictureTask.getStatus() == AsyncTask.Status.RUNNING) {
			mPictureTask.cancel(true);
		}
		mPictureTask = new PictureNewsTask();
		mPictureTask.execute(String.valueOf(page));
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// 加载数据的地方
			loadDataAfterSelected();
		}
	}

	@Override
	public void loadDataAfterSelected() {
		mHasStartLoadedFromSelect = true;
		if (layoutView != null) {
			boolean shouldLoadNet = false;
			if (shouldLoad()) {
				shouldLoadNet = true;
			}
			if (mPictureAdapter != null && mPictureAdapter.getCount() == 0) {
				shouldLoadNet = true;
			}

			if (shouldLoadNet) {
				if (NetStateConect.hasNetWorkConection(mContext)) {
					if (mPictureAdapter != null
							&& mPictureAdapter.getCount() > 0) {
						mListView.setRefreshing();
					} else {
						if (mPictureTask != null && mPictureTask.getStatus() == AsyncTask.Status.RUNNING) {
							mPictureTask.cancel(true);
						}
						page = 1;
						mPictureTask = new PictureNewsTask();
						mPictureTask.execute(String.valueOf(page));
					}
				} else {
					mListView.onRefreshComplete();
				}
			}
		}else{
			// 页卡未加载就执行，则延迟再加载数据
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs again on a later pass of mHandler's queue, by which time onCreateView
					// may have set layoutView.
					loadDataAfterSelected();
				}
			});
		}
	}
	
	
	/**
	 * Pulling from the bottom is enabled only when the list is longer than the screen. For
	 * example, 5 items with 5 visible allow only a pull from the top.
	 */
	private AbsListView.OnScrollListener mScroller = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (totalItemCount > visibleItemCount) {
				if (mListView.getMode() != PullToRefreshBase.Mode.BOTH)
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				if (mListView.getMode() != PullToRefreshBase.Mode.PULL_FROM_START)
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	};

	public PullToRefreshListView getListView() {
		return mListView;
	}

	public void setListView(PullToRefreshListView mListView) {
		this.mListView = mListView;
	}
}
