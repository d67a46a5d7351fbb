/*
 * Shows a pull-to-refresh news list for one Section, first from the local database and then from
 * the network. onCreateView starts a background database load, and when cached items exist the
 * list appears and may start a refresh. Pulling from the top reloads page one from the section's
 * static URL and saves it to the database. Pulling from the bottom asks the dynamic URL for the
 * next page. RequestJob callbacks update the shared mNewsInfos, the adapter and the empty-state
 * view. Becoming visible runs loadDataAfterSelected, which re-posts itself through mHandler until
 * the view exists.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.adapter.NewSpaceTimeNewsAdapter;
import com.lorsanex.cloudread.module.news.parser.NewSpaceTimeNewsInfoParser;
import com.lorsanex.cloudread.module.news.parser.NewSpaceTimeNewsMessage;
import com.lorsanex.cloudread.module.news.parser.NewSpaceTimeNewsParser;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * @Description：时空新闻主题
 */
public class NewSpaceTimeFragment extends BaseSectionFragment implements View.OnClickListener {
    
    private Context mContext;
    
    /**
     * Request ids are set on each RequestJob and read back in onSuccess to tell a reload from a
     * next-page fetch.
     */
    private final static int REQUEST_NEW_NEWS_LIST = 0;//初始加载
    private final static int REQUEST_NEXT_NEWS_LIST = 1;//加载下一页
    private final static int INIT_PAGE_INDEX=1;
    
    private PullToRefreshListView mNewSpaceTimeNewsList;
    private NewSpaceTimeNewsAdapter mNewSpaceTimeAdapter;
    /**
     * One list shared by the adapter, the database load and the request callbacks. It is changed
     * in place, so the adapter sees updates after notifyDataSetChanged.
     */
    private List<NewsInfo> mNewsInfos = new ArrayList<NewsInfo>();
    /**
     * Last page loaded. It is reset to 1 on a reload and raised only after a next-page success, so
     * a failed next-page request asks for the same page again. For example, after a reload and two
     * next-page successes it is 3, and the next request asks for page 4.
     */
    private int mPageCount;
    /**
     * Set in onStartRequest so that doLoadNews can cancel a running request before starting
     * another.
     */
    private RequestJob mJob;
    private View layoutView;
    private RelativeLayout mNoContentButton;
    
    public static NewSpaceTimeFragment init(Section section) {
    	NewSpaceTimeFragment truitonFrag = new NewSpaceTimeFragment();
        Bundle args = new Bundle();
        // The section travels in the arguments Bundle, and onCreate reads it back.
        args.putSerializable("section", section);
        truitonFrag.setArguments(args);
        return truitonFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSection must be set before onCreateView starts the database task, because that task
        // reads its id.
        mSection = (Section) getArguments().getSerializable("section");
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        layoutView = inflater.inflate(R.layout.fragment_newsspacetime, container, false);
        mNoContentButton = (RelativeLayout)layoutView.findViewById(R.id.no_content_view);
        mNoContentButton.setOnClickListener(this);
        mNewSpaceTimeNewsList = (PullToRefreshListView)layoutView.findViewById(R.id.first_news_list);

        mNewSpaceTimeAdapter = new NewSpaceTimeNewsAdapter(mContext, mNewsInfos);
		mNewSpaceTimeNewsList.setAdapter(mNewSpaceTimeAdapter);
		// BOTH allows pulls from the start and the end, which onRefresh maps to a reload and a
		// next page.
		mNewSpaceTimeNewsList.setMode(PullToRefreshBase.Mode.BOTH);
		mNewSpaceTimeNewsList.setOnRefreshListener(this);
		// Hidden until cached or fetched items arrive.
		mNewSpaceTimeNewsList.setVisibility(View.INVISIBLE);
		
		LoadDBDataTask loadDBDataTask = new LoadDBDataTask();
		// executeOnExecutor exists only from Honeycomb on, so older versions fall back to
		// execute().
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadDBDataTask.execute();
		} else {
			loadDBDataTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);
		}
        return layoutView;
    }
    
    class LoadDBDataTask extends AsyncTask<String, Void, String> {
    	/**
    	 * Created when the task is built, opened in onPreExecute and closed at the end of
    	 * onPostExecute, so it stays open across the background query.
    	 */
    	NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
    	List<NewsInfo> mCachedInfos;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			newsInfoHelper.open();
		}

		@Override
		protected String doInBackground(String... parm) {
			
			// This loads into a separate list, which onPostExecute adds to mNewsInfos on the main
			// thread when no items have arrived yet.
			mCachedInfos = newsInfoHelper.getNewsListInfoByChannelId(String.valueOf(mSection.getId()));
			
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			// The cache fills only an empty list, so items that already arrived from the network
			// are not doubled or replaced.
			if (mNewsInfos.isEmpty()) {
				mNewsInfos.addAll(mCachedInfos);
			}

			if (mNewsInfos.size() > 0) {
				if (mNewSpaceTimeAdapter != null) {
					mNewSpaceTimeAdapter.setList(mNewsInfos);
					mNewSpaceTimeAdapter.notifyDataSetChanged();
				}
				dismissProgress();
				mNewSpaceTimeNewsList.setVisibility(View.VISIBLE);
				mNoContentButton.setVisibility(View.GONE);

				// A pull refresh after showing cached items starts only if selection has not
				// already begun a load and shouldLoad() allows it.
				if (!mHasStartLoadedFromSelect && shouldLoad()) {
					mNewSpaceTimeNewsList.setRefreshing();
				}
			} else {
				mNewSpaceTimeNewsList.setVisibility(View.GONE);
			}
			newsInfoHelper.close();
		}
	}
    
    /**
     * 根据情况加载数据
     * @param requestId 请求方式
     */
	private void doLoadNews(int requestId){
		//中断当前请求
		if (mJob != null && mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
			// Cancels a running job so its result does not mix with the new request, and
			// onRefreshComplete resets the pull header.
			mJob.cancelRequest();
			mNewSpaceTimeNewsList.onRefreshComplete();
		}
		
		if (!NetStateConect.hasNetWorkConection(mContext)) {//无网络
			mNewSpaceTimeNewsList.onRefreshComplete();
			ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
			dismissProgress();
			// Without a network, the empty-state button appears only when no items are shown.
			if (mNewsInfos != null && mNewsInfos.size() <= 0) {
				mNoContentButton.setVisibility(View.VISIBLE);
			}
		}  else if( requestId == REQUEST_NEW_NEWS_LIST ){//刷新
			// A reload resets the page index before the request and uses the static URL with no
			// parameters.
			mPageCount = INIT_PAGE_INDEX;
			String requestUrl = mSection.getStaticUrl();
			doRequest(requestUrl, null,REQUEST_NEW_NEWS_LIST);
		}
		else if( REQUEST_NEXT_NEWS_LIST==requestId ){//加载下一页

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("siteId", "1"));
			// Asks for the page after the last one loaded, so mPageCount 1 requests page 2.
			parameters.add(new BasicNameValuePair("page", String.valueOf(mPageCount + 1)));
			String dynamicUrl = mSection.getDynamicUrl();
			doRequest(dynamicUrl, parameters, REQUEST_NEXT_NEWS_LIST);
		}
	}
	
	/**
	 * 向后台请求数据
	 * @param requestUrl 请求地址
	 * @param parameters 参数
	 * @param requestId 请求方式
	 */
	private void doRequest(String requestUrl,List<NameValuePair> parameters, int requestId){
		RequestJob job=new RequestJob(requestUrl, parameters
				, new NewSpaceTimeNewsParser(), 2);
		job.setRequestId(requestId);
		// The request id travels with the job, and this fragment receives onStartRequest,
		// onSuccess and onFail for it.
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
	
	@Override
	public void onStartRequest(RequestJob job) {
		mJob = job;
	}

	@Override
	public void onSuccess(RequestJob job) {
		if (mNewSpaceTimeAdapter != null) {
			
			// The list is cleared only on a successful reload, so a failed reload keeps the old
			// items.
			if (job.getRequestId() == REQUEST_NEW_NEWS_LIST) {
				mNewsInfos.clear();
			}
			
			NewSpaceTimeNewsMessage message = (NewSpaceTimeNewsMessage) job.getBaseType();
			try {
				JSONArray newsArray = message.getNewSpaceTimeNewsArray();
				for (int i = 0, len = newsArray.length(); i < len; i++) {
					String json = newsArray.getString(i);
					NewsInfo info = new NewSpaceTimeNewsInfoParser().parse(json);
					// Each item is tagged with the section id, the same key the database load
					// queries by.
					info.setChannelId(String.valueOf(mSection.getId()));
					mNewsInfos.add(info);
				}
				if (job.getRequestId() == REQUEST_NEW_NEWS_LIST) {
					mNewSpaceTimeAdapter.setList(mNewsInfos);
					//保存到本地
					Handler handler = new Handler();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
							newsInfoHelper.open();
							newsInfoHelper.insertAllNewsInfos(mNewsInfos, String.valueOf(mSection.getId()));
							newsInfoHelper.close();
						}
					});
				} else if (REQUEST_NEXT_NEWS_LIST == job.getRequestId()) {
					// New items are appended to mNewsInfos, and the adapter gets
					// NewsInfo.removeDuplicate of that list.
					mNewSpaceTimeAdapter.setList(NewsInfo.removeDuplicate(mNewsInfos));
					// The page counter advances only after the page parses without an exception.
					mPageCount++;
				}
				
				if (mNewsInfos.size() > 0) {
					
					for (int i = 0; i < mNewsInfos.size(); i++) {
						 NewsInfo newsInfo = mNewsInfos.get(i);
					}
					
					saveLastLoadMills();
					mNewSpaceTimeAdapter.notifyDataSetChanged();
					mNewSpaceTimeNewsList.setVisibility(View.VISIBLE);
					mNoContentButton.setVisibility(View.GONE);
				} else {
					mNoContentButton.setVisibility(View.VISIBLE);
					mNewSpaceTimeNewsList.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse failure, items added before the failure stay and are shown.
				mNewSpaceTimeAdapter.setList(mNewsInfos);
				mNewSpaceTimeAdapter.notifyDataSetChanged();
			}
			dismissProgress();
			mNewSpaceTimeNewsList.onRefreshComplete();
		}
	}

	@Override
	public void onFail(RequestJob job) {
		// The adapter is null after onDestroyView, so a result arriving once the view is gone
		// changes nothing.
		if (mNewSpaceTimeAdapter != null) {
			if (mNewsInfos.size() > 0) {
				mNewSpaceTimeNewsList.setVisibility(View.VISIBLE);
				mNoContentButton.setVisibility(View.GONE);
			} else {
				mNoContentButton.setVisibility(View.VISIBLE);
				mNewSpaceTimeNewsList.setVisibility(View.GONE);
			}
			dismissProgress();
			mNewSpaceTimeNewsList.onRefreshComplete();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_content_view:// 需要刷新
			// Tapping the empty state shows progress and does a full reload.
			showProgress();
			mNoContentButton.setVisibility(View.GONE);
			//刷新数据并保存到本地
			doLoadNews(REQUEST_NEW_NEWS_LIST);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void loadDataAfterSelected() {
		mHasStartLoadedFromSelect = true;
		if (null != layoutView) {
			boolean shouldLoad = shouldLoad();
			if (mNewSpaceTimeAdapter != null && mNewSpaceTimeAdapter.getCount() == 0) {//如果未加载数据，忽略刷新间隔
				shouldLoad = true;
			}
			if (shouldLoad) {
				if (NetStateConect.hasNetWorkConection(mContext)) {
					// With items on screen, setRefreshing shows the pull header and fires
					// onRefresh. Without items, a progress view shows and the reload starts
					// directly.
					if (mNewSpaceTimeAdapter != null && mNewSpaceTimeAdapter.getCount() > 0) {
						mNewSpaceTimeNewsList.setRefreshing();
					} else {
						showProgress();
						doLoadNews(REQUEST_NEW_NEWS_LIST);
					}
				} else {
					mNewSpaceTimeNewsList.onRefreshComplete();
					if (mNewsInfos != null && mNewsInfos.size() <= 0) {
						mNoContentButton.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// layoutView is null before onCreateView, so the call is posted again through mHandler
			// until the view exists.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					loadDataAfterSelected();
				}
			});
		}
	}
	
	/**
	 * 初次加载时调用此方法激活Fragment加载数据
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loading is triggered only when the fragment becomes visible, not when it is hidden.
		if (isVisibleToUser) {
			loadDataAfterSelected();
		}
	}
	
	@Override
	public void onDestroyView() {
		// Clearing the adapter makes later onSuccess and onFail calls skip all view updates.
		mNewSpaceTimeAdapter = null;
		super.onDestroyView();
    }
	public PullToRefreshListView getListView() {
		return mNewSpaceTimeNewsList;
	}

	public void setListView(PullToRefreshListView listView) {
		this.mNewSpaceTimeNewsList = listView;
	}
}
