/*
 * Shows one news section as a pull-to-refresh list. On view creation it first fills the list from
 * the local database, then fetches from the network through RequestJob with FirstNewsParser. The
 * results come back through onStartRequest, onSuccess and onFail. mNewsInfos is the one list that
 * the cache task, the request callbacks and BlogNewsAdapter all share. Pulling from the start
 * reloads page one from the section's static URL, replaces the list and rewrites the cache.
 * Pulling from the end asks the dynamic URL for the next page and appends it. UI updates are gated
 * on the thread id recorded in onResume and setUserVisibleHint.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.adapter.BlogNewsAdapter;
import com.lorsanex.cloudread.module.news.parser.FirstNewsMessage;
import com.lorsanex.cloudread.module.news.parser.FirstNewsParser;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsInfoParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 
 * 描述 博客-新闻频道
 *
 */
public class BlogNewsFragment extends BaseSectionFragment implements
		View.OnClickListener{

	private Context mContext;
	/**
	 * A fresh load resets the counter to this value, and load-more sends mPageCount + 1, so the
	 * first load-more asks for page 2.
	 */
	private static final int INIT_PAGE_INDEX = 1;
	/**
	 * Request ids tell onSuccess whether to replace the list (0) or append to it (1).
	 */
	private static final int REQUEST_NEW_NEWS_LIST = 0;
	private static final int REQUEST_NEXT_NEWS_LIST = 1;

	private static final String SITE_ID = "1";

	/**
	 * Last page merged into the list; it advances only in onSuccess, so a failed load-more asks
	 * for the same page again.
	 */
	private int mPageCount;

	private View layoutView;
	private PullToRefreshListView mNewsList;
	/**
	 * BlogNewsAdapter is built on this same list, so later changes to it show up after
	 * notifyDataSetChanged.
	 */
	private List<NewsInfo> mNewsInfos = new ArrayList<NewsInfo>();
	private BlogNewsAdapter mNewsAdapter;
	private TextView mNoContentButton;
	/**
	 * Latest job reported by onStartRequest, kept so a still-running request can be cancelled
	 * before a new one starts.
	 */
	private RequestJob mJob;

	private String mChannelUrl;
	
	/**
	 * The section travels in the arguments Bundle so that onCreate can read it back, including
	 * when the framework recreates the fragment.
	 */
	public static BlogNewsFragment init(Section section){
		BlogNewsFragment truitonFrag = new BlogNewsFragment();

	    Bundle args = new Bundle();
	    args.putSerializable("section", section);
	    truitonFrag.setArguments(args);
	    
	    return truitonFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This requires creation through init; without arguments, getArguments() returns null
		// here.
		mSection = (Section)getArguments().getSerializable("section");
		mChannelUrl = mSection.getUrl();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		layoutView = inflater.inflate(R.layout.first_news_content, container,
				false);
		
		mNoContentButton = (TextView) layoutView.findViewById(R.id.view_empty);
		mNoContentButton.setOnClickListener(this);

		mNewsList = (PullToRefreshListView) layoutView.findViewById(R.id.first_news_list);
		mNewsAdapter = new BlogNewsAdapter(mContext,
				mNewsInfos);
		mNewsAdapter.setChannel(false);
		mNewsList.setAdapter(mNewsAdapter);
		// BOTH enables pulls from either end, and onRefresh routes each pull by its current mode.
		mNewsList.setMode(PullToRefreshBase.Mode.BOTH);
		mNewsList.setOnRefreshListener(this);
		// The list stays hidden until the cache task or onSuccess has items to show.
		mNewsList.setVisibility(View.INVISIBLE);
		
		//首次进入加载缓存
		LoadDBDataTask loadDBDataTask = new LoadDBDataTask();
		// executeOnExecutor exists only from API 11, so older devices use execute and newer ones
		// run on the application's shared executor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadDBDataTask.execute();
		} else {
			loadDBDataTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);
		}
		return layoutView;
	}

	private void doLoadNews(int requestId) {
		// Only one request stays in flight, and the refresh indicator of the cancelled one is
		// ended here.
		if (mJob != null
				&& mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
			mJob.cancelRequest();
			mNewsList.onRefreshComplete();
		}

		// When offline, the refresh ends at once, and the empty view appears only if nothing is
		// cached.
		if (!NetStateConect.hasNetWorkConection(mContext)) {
			mNewsList.onRefreshComplete();

			ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
			dismissProgress();
			if (mNewsInfos != null && mNewsInfos.size() <= 0) {
				mNoContentButton.setVisibility(View.VISIBLE);
			}
		} else{
			if (requestId == REQUEST_NEW_NEWS_LIST) {
				// A fresh load restarts paging and calls the static URL with no parameters.
				mPageCount = INIT_PAGE_INDEX;
				doRequest(mSection.getStaticUrl(),null, REQUEST_NEW_NEWS_LIST);
			} else if (REQUEST_NEXT_NEWS_LIST == requestId) {
				// The next page number is requested; the counter advances once the request succeeds.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("siteId", SITE_ID));
				nameValuePairs.add(new BasicNameValuePair("page", String
						.valueOf(mPageCount + 1)));
				doRequest(mSection.getDynamicUrl(),nameValuePairs,REQUEST_NEXT_NEWS_LIST);
			}
		}
	}
	
	private void doRequest(String url,List<NameValuePair> params,int requestId){
		RequestJob job = new RequestJob(url, params,
				new FirstNewsParser(), 2);
		job.setRequestId(requestId);
		// This fragment receives onStartRequest, onSuccess and onFail for the job.
		job.setRequestListener(this);
		job.doRequest();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			doLoadNews(REQUEST_NEW_NEWS_LIST);
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			doLoadNews(REQUEST_NEXT_NEWS_LIST);
		}

	}

	public void onStartRequest(RequestJob job) {
		mJob = job;
	}

	public void onSuccess(RequestJob job) {

		if (mNewsAdapter != null) {
			FirstNewsMessage message = (FirstNewsMessage) job.getBaseType();

			try {

				JSONArray firstNewsArray = message.getFirstNewsList();

				// The list is cleared only when a fresh load returned items, so an empty response
				// keeps what was shown.
				if (job.getRequestId() == REQUEST_NEW_NEWS_LIST && firstNewsArray.length() > 0) {
					mNewsInfos.clear();
				}

				for (int i = 0, size = firstNewsArray.length(); i < size; i++) {

					String jsonString = firstNewsArray.getString(i);
					NewsInfo newsInfo = new NewsInfoParser()
							.parse(jsonString);
					// Only items whose type id matches one of six FirstNewsFragment types are
					// kept. Each is stamped with the section id and "1", the same value
					// LoadDBDataTask passes when it reads the cache back.
					if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(newsInfo
							.getTypeId())
							|| FirstNewsFragment.NEWS_TPYE_PIC.equals(newsInfo
									.getTypeId())
							|| FirstNewsFragment.NEWS_TYPE_VIDEO.equals(newsInfo
									.getTypeId())
							|| FirstNewsFragment.NEWS_TYPE_SUBJECT
									.equals(newsInfo.getTypeId())
							|| FirstNewsFragment.NEWS_TYPE_WEBURL
							.equals(newsInfo.getTypeId()) || FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL
							.equals(newsInfo.getTypeId())
							) {
						newsInfo.setChannelId(String.valueOf(mSection.getId()));
						newsInfo.setBannerType("1");
						mNewsInfos.add(newsInfo);
					}
				}
				message.getChannelId();
				if (job.getRequestId() == REQUEST_NEW_NEWS_LIST) {
					// A snapshot is taken so the posted database write does not see later changes
					// to mNewsInfos.
					final ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
					mNewsAdapter.setList(mNewsInfos);

					list.addAll(mNewsInfos);
					// Handler() binds to the current thread's looper, so the cache write runs on
					// this thread after the callback returns.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							NewsInfoHelper newsInfoHelper = new NewsInfoHelper(
									mContext);
							newsInfoHelper.open();
							newsInfoHelper.insertAllNewsInfos(list, String.valueOf(mSection.getId()));
							newsInfoHelper.close();
						}
					});
					
				} else if (REQUEST_NEXT_NEWS_LIST == job.getRequestId()) {
					// Paging advances only on success, and the adapter gets
					// NewsInfo.removeDuplicate applied to the whole accumulated list.
					mPageCount = mPageCount + 1;
					mNewsAdapter.setList(NewsInfo.removeDuplicate(mNewsInfos));
				}
				if (mNewsInfos.size() > 0) {
					
					// The view is refreshed only if this callback runs on the thread recorded in
					// onResume or setUserVisibleHint.
					if(Thread.currentThread().getId() == mCurrentThreadId){
						saveLastLoadMills();
						mNewsAdapter.notifyDataSetChanged();
						mNewsList.setVisibility(View.VISIBLE);
						mNoContentButton.setVisibility(View.GONE);
					}
				} else {
					// An empty result leaves only the tap-to-retry view.
					mNewsList.setVisibility(View.GONE);
					mNoContentButton.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Progress and the pull indicator are cleared even when parsing threw.
			dismissProgress();
			mNewsList.onRefreshComplete();
		}

	}

	public void onFail(RequestJob job) {

		// onDestroyView nulls the adapter, so callbacks that arrive after the view is gone do
		// nothing.
		if (mNewsAdapter != null) {

			if (mNewsInfos.size() > 0) {
				mNewsList.setVisibility(View.VISIBLE);
				mNoContentButton.setVisibility(View.GONE);
			} else {
				mNewsList.setVisibility(View.GONE);
				mNoContentButton.setVisibility(View.VISIBLE);
			}
			dismissProgress();
			mNewsList.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.view_empty:
			// Tapping the empty view hides it and reloads page one under the progress dialog.
			showProgress();
			mNoContentButton.setVisibility(View.GONE);
			doLoadNews(REQUEST_NEW_NEWS_LIST);
			break;

		default:
			break;
		}
	}

	@Override
	public void loadDataAfterSelected() {
		// This flag stops LoadDBDataTask from starting a second refresh once selection has begun
		// loading. An empty adapter forces a load even when shouldLoad() says no. With items
		// shown, the refresh runs through the list's own indicator; otherwise a progress dialog is
		// used.
		mHasStartLoadedFromSelect = true;
		if(layoutView != null){
			boolean shouldLoad = shouldLoad();
			if(mNewsAdapter != null && mNewsAdapter.getCount() == 0){
				shouldLoad = true;
			}
			if(shouldLoad){
				if (NetStateConect.hasNetWorkConection(mContext)) {
					if(mNewsAdapter != null && mNewsAdapter.getCount() > 0){
						mNewsList.setRefreshing();
					}else{
						showProgress();
						doLoadNews(REQUEST_NEW_NEWS_LIST);
					}
				} else {
					mNewsList.onRefreshComplete();
					if (mNewsInfos != null && mNewsInfos.size() <= 0) {
						mNoContentButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}else{
			
			// Before onCreateView has run, the call reposts itself through mHandler until the view
			// exists.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					loadDataAfterSelected();
				}
			});
		}
	}
	
	/**
	 * Thread id recorded in onResume and when the fragment becomes visible, compared by the
	 * UI-update paths.
	 */
	private long mCurrentThreadId;
	
	@Override
	public void onResume() {
		super.onResume();
		mCurrentThreadId = Thread.currentThread().getId();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			loadDataAfterSelected();
			mCurrentThreadId = Thread.currentThread().getId();
		}
	}

	@Override
	public void onDestroyView() {
		// A null adapter marks the view as destroyed for the request callbacks and the cache task.
		mNewsAdapter = null;
		
		super.onDestroyView();
	}
	
	
	/**
	 * The helper is opened on the calling thread in onPreExecute, queried in the background, and
	 * closed in onPostExecute. Items read with "0" are placed before those read with "1".
	 */
	class LoadDBDataTask extends AsyncTask<String, Void, String> {

		NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
		List<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
		List<NewsInfo> bannerNewsInfos = new ArrayList<NewsInfo>();
		
		public LoadDBDataTask() {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			newsInfoHelper.open();
		}
		
		@Override
		protected String doInBackground(String... parm) {
			
			bannerNewsInfos = newsInfoHelper.getNewsListInfoByChannelId(String.valueOf(mSection.getId()), "0");
			newsInfos = newsInfoHelper.getNewsListInfoByChannelId(String.valueOf(mSection.getId()), "1");

			return null;
		}
		
		@Override
		protected void onPostExecute(String msg) {
			newsInfoHelper.close();

			// Cached rows are used only if the list is still empty, so a network result that
			// arrived first is not overwritten.
			if (mNewsInfos.isEmpty()) {
				mNewsInfos.addAll(bannerNewsInfos);
				mNewsInfos.addAll(newsInfos);
			}
			
			if(mNewsInfos.size() > 0){
				
				if(Thread.currentThread().getId() == mCurrentThreadId){
					if (mNewsAdapter != null) {
						mNewsAdapter.setList(mNewsInfos);
						mNewsAdapter.notifyDataSetChanged();
					}					
					dismissProgress();
					mNewsList.setVisibility(View.VISIBLE);
					mNoContentButton.setVisibility(View.GONE);
					// If selection has not started a load and shouldLoad() allows it, a refresh
					// follows the cached display.
					if(!mHasStartLoadedFromSelect && shouldLoad()){
						mNewsList.setRefreshing();
					}
				}
			}else{			
				mNewsList.setVisibility(View.GONE);
			}
		}
	}

	public PullToRefreshListView getListView(){
		return mNewsList;
	}
	
	public void setListView(PullToRefreshListView mNewsList){
		this.mNewsList = mNewsList;
	}
}
