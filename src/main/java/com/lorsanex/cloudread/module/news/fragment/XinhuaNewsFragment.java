/*
 * Shows one news section as a pull-to-refresh list: onCreateView first fills it from the local
 * database, then a pull from the top fetches page one from the section's static URL and a pull
 * from the bottom fetches the next page from its dynamic URL. Request results come back to this
 * fragment through onStartRequest, onSuccess and onFail, are parsed into NewsInfo items filtered
 * by type, and a fresh first page is written back to the database. mNewsInfos and mBannerNewsInfo
 * back the adapter, and mPageCount tracks the last requested page. Loading starts when the section
 * becomes visible, retried through mHandler until the view exists.
 */
package com.lorsanex.cloudread.module.news.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.adapter.XinhuaNewsAdapter;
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

public class XinhuaNewsFragment extends BaseSectionFragment implements OnClickListener {
	
	/**
	 * Request ids stored on each RequestJob and compared in onSuccess and onFail to tell a
	 * first-page load from a next-page load.
	 */
	private static final int REQUEST_NEW_NEWS_LIST = 0;
	private static final int REQUEST_NEXT_NEWS_LIST = 1;
	private static final int INIT_PAGE_INDEX = 1;
	private Context mContext;
	private View layoutView;
	
	/** 新闻内容区域 */
	private PullToRefreshListView mNewsList;
	/** 新闻内容adapter */
	private XinhuaNewsAdapter mNewsAdapter;
	
	private RequestJob mJob;
	/**
	 * Page number of the latest request: reset to 1 for a new list, raised before each next-page
	 * request, lowered again when that request fails.
	 */
	private int mPageCount;
	private List<NewsInfo> mNewsInfos = new ArrayList<NewsInfo>();
	private NewsInfo mBannerNewsInfo;
	private String mChannelUrl;
	private TextView mNoContentButton;
	/**
	 * Id of the thread that last ran onResume or setUserVisibleHint(true); onSuccess and
	 * LoadDBDataTask skip their view updates when their callback runs on a different thread.
	 */
	private long mCurrentThreadId;
	
    /**
     * Creates a new instance of XinhuaNewsFragment, providing the section as an
     * argument.
     */
    public static XinhuaNewsFragment init(Section section) {
    	// The section travels as a Serializable argument so onCreate can read it back, also when
    	// the system re-creates the fragment from its arguments.
    	XinhuaNewsFragment truitonFrag = new XinhuaNewsFragment();

        Bundle args = new Bundle();
        args.putSerializable("section", section);
        truitonFrag.setArguments(args);

        return truitonFrag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Requires the argument set by init; a fragment built another way has no arguments and
    	// fails here.
    	mSection = (Section) getArguments().getSerializable("section");
    	mChannelUrl = mSection.getUrl();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		layoutView = inflater.inflate(R.layout.first_news_content, container, false);
		mNoContentButton = (TextView) layoutView.findViewById(R.id.view_empty);
		mNoContentButton.setOnClickListener(this);
		
		mNewsList = (PullToRefreshListView) layoutView.findViewById(R.id.first_news_list);
		mNewsAdapter = new XinhuaNewsAdapter(mContext, mNewsInfos, mBannerNewsInfo);
		mNewsAdapter.setChannel(false);
		mNewsList.setAdapter(mNewsAdapter);
		mNewsList.setMode(Mode.BOTH);
		mNewsList.setOnRefreshListener(this);
		// Hidden until cached or fetched items exist; LoadDBDataTask, onSuccess and onFail decide
		// when it becomes visible.
		mNewsList.setVisibility(View.INVISIBLE);

		//获取数据库中存储的数据
		LoadDBDataTask loadDBDataTask = new LoadDBDataTask();
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial thread, so the
		// task goes to the application's executor instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadDBDataTask.execute();
		} else {
			loadDBDataTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);
		}
		return layoutView;
	}
	
	private void doLoadNews(int requestId) {
		// Cancels a running request so an older response cannot land after the new one, and ends
		// the refresh indicator it started.
		if(null != mJob && mJob.getRequestTask().getStatus() == Status.RUNNING) {
			mJob.cancelRequest();
			mNewsList.onRefreshComplete();
		}
		// Without network the load stops here; the retry view appears only when nothing at all has
		// been loaded.
		if(!NetStateConect.hasNetWorkConection(mContext)) {
			mNewsList.onRefreshComplete();
			ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
			dismissProgress();
			if(null != mNewsInfos && mNewsInfos.size() <= 0) { // 存在"重新加载"则显示
				mNoContentButton.setVisibility(View.VISIBLE);
			}
			return;
		}
		// Example: after pages 1 and 2 are loaded mPageCount is 2, so a pull from the bottom sends
		// page=3.
		if(requestId == REQUEST_NEW_NEWS_LIST) {
			mPageCount = INIT_PAGE_INDEX;
			doRequest(mSection.getStaticUrl(), null, REQUEST_NEW_NEWS_LIST);
		} else if (REQUEST_NEXT_NEWS_LIST == requestId) {
			mPageCount++;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("siteId", "1"));
			nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(mPageCount)));
			doRequest(mSection.getDynamicUrl(), nameValuePairs, REQUEST_NEXT_NEWS_LIST);
			
		}
	}
	
	private void doRequest(String requestUrl, List<NameValuePair> nameValuePairs, int requestId) {
		// This fragment is the listener, so results arrive in onStartRequest, onSuccess and
		// onFail, keyed by the request id set below.
		RequestJob job = new RequestJob(requestUrl, nameValuePairs, new FirstNewsParser(), 2);
		job.setRequestId(requestId);
		job.setRequestListener(this);
		job.doRequest();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Any other mode starts no request.
		if(refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			doLoadNews(REQUEST_NEW_NEWS_LIST);
		} else if(refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			doLoadNews(REQUEST_NEXT_NEWS_LIST);
		}
	}
	
	@Override
	public void onStartRequest(RequestJob job) {
		// Kept so doLoadNews can cancel it if another pull starts while it runs.
		mJob = job;
	}

	@Override
	public void onSuccess(RequestJob job) {
		// onDestroyView sets the adapter to null, so a response arriving after the view is gone is
		// ignored entirely.
		if(null != mNewsAdapter) {
			FirstNewsMessage message = (FirstNewsMessage) job.getBaseType();
			try{
				JSONArray firstNewsArray = message.getFirstNewsList();
				if(job.getRequestId() == REQUEST_NEW_NEWS_LIST) {
						// Old items are dropped only when the new first page has items; an empty
						// response leaves the current list in place.
						if(firstNewsArray.length() > 0) {
							mNewsInfos.clear();
							mBannerNewsInfo = null;
						}
				}
				for(int i = 0, size = firstNewsArray.length(); i < size; i++) {
					String newsJsonStr = firstNewsArray.getString(i);
					NewsInfoParser newsParser = new NewsInfoParser();
					NewsInfo news = newsParser.parse(newsJsonStr);
					// Items whose type id is not in this set are dropped; kept ones get the
					// section id and banner type "1", the flag LoadDBDataTask reads back for list
					// items.
					if(FirstNewsFragment.NEWS_TYPE_NEWS.equals(news.getTypeId())
							|| FirstNewsFragment.NEWS_TPYE_PIC.equals(news.getTypeId())
							|| FirstNewsFragment.NEWS_TYPE_VIDEO.equals(news.getTypeId())
							|| FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(news.getTypeId())
							|| FirstNewsFragment.NEWS_TYPE_WEBURL.equals(news.getTypeId())
							|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(news.getTypeId())
							|| FirstNewsFragment.TYPE_SPACE_TIME.equals(news.getTypeId())
							|| FirstNewsFragment.TYPE_AD.equals(news.getTypeId())
							|| FirstNewsFragment.TYPE_LIVING.equals(news.getTypeId())
							) {
						news.setChannelId(String.valueOf(mSection.getId()));
						news.setBannerType("1");
						mNewsInfos.add(news);
					}
				}
				message.getChannelId();
				// Only the first element of the banner array is used; it is tagged "0" and stored
				// ahead of the list items, so the database holds the banner followed by all items
				// for this section.
				if(job.getRequestId() == REQUEST_NEW_NEWS_LIST) {
					final ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
					if(null != message.getBannerArray()) {
						JSONArray bannerArray = message.getBannerArray();
						if(bannerArray.length() > 0) {
							String newsInfoStr = bannerArray.getString(0);
							NewsInfoParser newsInfoParser = new NewsInfoParser();
							mBannerNewsInfo = newsInfoParser.parse(newsInfoStr);
							mBannerNewsInfo.setChannelId(String.valueOf(mSection.getId()));
							//轮播，标志位为0
							mBannerNewsInfo.setBannerType("0");
							mNewsAdapter.setList(mNewsInfos, mBannerNewsInfo);
							list.add(mBannerNewsInfo);
						} else {
							mNewsAdapter.setList(mNewsInfos);
						}
					} else {
						mNewsAdapter.setList(mNewsInfos);
					}
					list.addAll(mNewsInfos);
					
					// A Handler built here posts to the current thread's looper, so the database
					// write runs after this callback returns, on the same thread.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
							newsInfoHelper.open();
							newsInfoHelper.insertAllNewsInfos(list, String.valueOf(mSection.getId()));
							newsInfoHelper.close();
						}
					});
				} else if(REQUEST_NEXT_NEWS_LIST == job.getRequestId()) {
					// Next-page items were appended to mNewsInfos above; the adapter receives the
					// result of NewsInfo.removeDuplicate applied to that list.
					mNewsAdapter.setList(NewsInfo.removeDuplicate(mNewsInfos));
				}
				
				// With items, the view is refreshed only when this callback runs on the thread
				// recorded in mCurrentThreadId; with none, the retry view replaces the list.
				if(mNewsInfos.size() > 0) {
					if(Thread.currentThread().getId() == mCurrentThreadId){
						saveLastLoadMills();
						mNewsAdapter.notifyDataSetChanged();
						mNewsList.setVisibility(View.VISIBLE);
						mNoContentButton.setVisibility(View.GONE);
					}
				} else {
					mNewsList.setVisibility(View.GONE);
					mNoContentButton.setVisibility(View.VISIBLE);
				}
			} catch(Exception e) {
				e.printStackTrace();
				mNewsAdapter.notifyDataSetChanged();
				onFail(job);
			}
			dismissProgress();
			mNewsList.onRefreshComplete();
		}
	}

	@Override
	public void onFail(RequestJob job) {
		// Example: a failed request for page 3 brings mPageCount back to 2, so the next pull asks
		// for page 3 again; it never goes below 1.
		if(job.getRequestId() == REQUEST_NEXT_NEWS_LIST && mPageCount > INIT_PAGE_INDEX) {
			mPageCount--;
		}
		if(null != mNewsAdapter) {
			if(mNewsInfos.size() > 0) {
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
		switch (v.getId()) {
		// The retry view hides itself, shows progress and reloads the first page.
		case R.id.view_empty:
			showProgress();
			mNoContentButton.setVisibility(View.GONE);
			doLoadNews(REQUEST_NEW_NEWS_LIST);
			break;
		}
		
	}

	@Override
	public void loadDataAfterSelected() {
		// Tells LoadDBDataTask that loading has already been started, so it does not start a
		// second refresh after showing cached data.
		mHasStartLoadedFromSelect = true;
		// 视图未创建时，稍后重试
		if(layoutView != null){
			// An empty adapter forces a load even when shouldLoad says otherwise; with items on
			// screen the list's own refreshing state is used instead of the progress indicator.
			boolean needLoad = shouldLoad();
			if(null != mNewsAdapter && mNewsAdapter.getCount() == 0) {
				needLoad = true;
			}
			if (needLoad) {
				if(NetStateConect.hasNetWorkConection(mContext)) {
					if(null != mNewsAdapter && mNewsAdapter.getCount() > 0 ) {
						mNewsList.setRefreshing();
					} else {
						showProgress();
						doLoadNews(REQUEST_NEW_NEWS_LIST);
					}
				} else {
					mNewsList.onRefreshComplete();
					if(null != mNewsInfos && mNewsInfos.size() <= 0) { // 存在"重新加载"则显示
						mNoContentButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}else{
			// Before onCreateView has run, the method re-posts itself on mHandler and keeps doing
			// so until layoutView is set.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					loadDataAfterSelected();
				}
			});
		}
		
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	// Recorded so later callbacks can compare their thread against the one that resumed the
    	// fragment.
    	mCurrentThreadId = Thread.currentThread().getId();
    }

    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			loadDataAfterSelected();
			mCurrentThreadId = Thread.currentThread().getId();
		}
	}
	

	@Override
	public void onDestroyView() {
		// mNewsInfos survives, so a re-created view gets the loaded items back through
		// LoadDBDataTask.
		mNewsAdapter = null;
		super.onDestroyView();
	}

	public PullToRefreshListView getListView() {
		return mNewsList;
	}

	public void setListView(PullToRefreshListView mNewsList) {
		this.mNewsList = mNewsList;
	}
	

	class LoadDBDataTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Created with the task, opened in onPreExecute on the calling thread, read in the
		 * background and closed in onPostExecute.
		 */
		NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
		List<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
		List<NewsInfo> bannerNewsInfos = new ArrayList<NewsInfo>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			newsInfoHelper.open();
		}
		
		@Override
	    protected String doInBackground(String... parm) {
			// 轮播
			bannerNewsInfos = newsInfoHelper.getNewsListInfoByChannelId(String.valueOf(mSection.getId()), "0");// 获取缓存数据
			// 非轮播
			newsInfos = newsInfoHelper.getNewsListInfoByChannelId(String.valueOf(mSection.getId()), "1");// 获取缓存数据
			return null;
	    }
	 
	    @Override
	    protected void onPostExecute(String msg) {
	    	newsInfoHelper.close();
	    	// mNewsInfos takes only the list items, and only while it is empty (a re-created view
	    	// keeps the items already loaded). The adapter gets them plus the first banner.
			if(mNewsInfos.isEmpty()) {
				mNewsInfos.addAll(newsInfos);
			}
			// Only the first cached banner is shown; when no items and no banner exist the list
			// stays hidden and the retry view is not shown here.
			if(mNewsInfos.size() > 0 || !bannerNewsInfos.isEmpty()) {
				if(Thread.currentThread().getId() == mCurrentThreadId){
					mBannerNewsInfo = bannerNewsInfos.isEmpty() ? null : bannerNewsInfos.get(0);
					if(mNewsAdapter != null){
						mNewsAdapter.setList(mNewsInfos, mBannerNewsInfo);
						mNewsAdapter.notifyDataSetChanged();
					}
					dismissProgress();
					mNewsList.setVisibility(View.VISIBLE);
					mNoContentButton.setVisibility(View.GONE);
					// Cached data is followed by a refresh only when selection has not already
					// started one and the base class reports that a load is due.
					if(!mHasStartLoadedFromSelect && shouldLoad()){
						mNewsList.setRefreshing();
					}
				}
				
			} else {
				mNewsList.setVisibility(View.GONE);
			}
	    }
	}
}
