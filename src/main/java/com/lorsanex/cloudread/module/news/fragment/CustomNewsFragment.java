/*
 * Shows news for one Section, first from a local database cache and then from a remote search
 * endpoint queried by section name and pageNum. LoadDBDataTask fills mNewsInfos from the cache
 * only if it is still empty. A pull from the top, a tap on the empty view or the section's
 * selection requests page 1 and replaces the list. A pull from the bottom advances mPageCount and
 * appends. mNewsInfos is the list shared by the adapter, the cache writer and the result handlers,
 * and a fresh page-1 result is written back to the database under the section id. Selection-time
 * loading runs through loadDataAfterSelected, which setUserVisibleHint triggers.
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
import com.lorsanex.cloudread.module.news.adapter.CustomAdapter;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsSearch;
import com.lorsanex.cloudread.module.news.parser.NewsSearchParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomNewsFragment extends BaseSectionFragment implements
		View.OnClickListener {

	private Context mContext;
	private PullToRefreshListView mNewsList;
	/**
	 * The adapter receives this list at construction. It is cleared on a fresh page-1 success and
	 * appended to on next-page results.
	 */
	private List<NewsInfo> mNewsInfos = new ArrayList<NewsInfo>();
	private CustomAdapter mNewsAdapter;
	private TextView mNoContentButton;
	private View layoutView;
	/**
	 * The page last requested: set to 1 for a fresh load, incremented before a next-page request
	 * and decremented again if that request fails, never below 1.
	 */
	private int mPageCount;

	private RequestJob mJob;

	private static final String NEWS_SITE_ID = "1";
	/**
	 * Overwritten with the site id carried by each successful response.
	 */
	private String mSiteId = NEWS_SITE_ID;
	private static final int REQUEST_NEW_NEWS_LIST = 0;
	private static final int REQUEST_NEXT_NEWS_LIST = 1;
	private static final int INIT_PAGE_INDEX = 1;

	private String mSectionName;

	private String mChannelUrl;

	/**
	 * The Section travels in the arguments Bundle, which Android keeps when it recreates the
	 * fragment; onCreate reads it back, so instances must be created through this method.
	 */
	public static CustomNewsFragment init(Section section) {
		CustomNewsFragment truitonFrag = new CustomNewsFragment();
		// Supply the section as an argument.
		Bundle args = new Bundle();
		args.putSerializable("section", section);
		truitonFrag.setArguments(args);
		return truitonFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSection = (Section) getArguments().getSerializable("section");
		mSectionName = mSection.getName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mContext = getActivity();
		layoutView = inflater.inflate(R.layout.first_news_content, container,
				false);
		mNoContentButton = (TextView) (layoutView.findViewById(R.id.view_empty));
		mNoContentButton.setOnClickListener(this);
		mNewsList = (PullToRefreshListView) layoutView
				.findViewById(R.id.first_news_list);
		mNewsAdapter = new CustomAdapter(mContext, mNewsInfos);
		mNewsList.setAdapter(mNewsAdapter);
		mNewsList.setMode(PullToRefreshBase.Mode.BOTH);
		mNewsList.setOnRefreshListener(this);
		// Hidden until cached or remote items arrive.
		mNewsList.setVisibility(View.INVISIBLE);
		LoadDBDataTask loadDBDataTask = new LoadDBDataTask();
		// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the cache load is
		// given the application's executor instead; older platforms run execute in parallel
		// already.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadDBDataTask.execute(new String[0]);
		} else {
			loadDBDataTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR, new String[0]);
		}

		return layoutView;
	}

	/**
	 * Opens the database on the UI thread, queries the section's cached items in the background
	 * and closes the database when the task finishes.
	 */
	class LoadDBDataTask extends AsyncTask<String, Void, String> {

		NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
		List<NewsInfo> newsInfos = new ArrayList<NewsInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			newsInfoHelper.open();
		}

		@Override
		protected String doInBackground(String... parm) {
			newsInfos = newsInfoHelper.getNewsListInfoByChannelId(String
					.valueOf(mSection.getId()));
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			newsInfoHelper.close();
			// Cached rows are used only if nothing is in the list yet, so a network result that
			// arrived first is not mixed with older cache data.
			if (mNewsInfos.isEmpty()) {
				mNewsInfos.addAll(newsInfos);
			}
			if (mNewsInfos.size() > 0) {
				mNewsAdapter.setList(mNewsInfos);
				mNewsAdapter.notifyDataSetChanged();
				dismissProgress();
				mNewsList.setVisibility(View.VISIBLE);
				mNoContentButton.setVisibility(View.GONE);
				// Puts the list into its refreshing state over the cached items, unless selection
				// has already started a load; loadDataAfterSelected uses the same call instead of
				// doLoadNews when items exist.
				if (!mHasStartLoadedFromSelect && shouldLoad()) {
					mNewsList.setRefreshing();
				}
			} else {
				mNewsList.setVisibility(View.GONE);
			}

		}
	}

	private void doLoadNews(int requestId) {

		// A previous job that is still running is cancelled so its late response cannot land after
		// the new one, and its refresh header is closed.
		if (mJob != null
				&& mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
			mJob.cancelRequest();
			mNewsList.onRefreshComplete();
		}
		// With no connection no request is sent; the empty view appears only if there is nothing
		// cached to show.
		if (!NetStateConect.hasNetWorkConection(mContext)) {
			mNewsList.onRefreshComplete();
			ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
			dismissProgress();
			if (mNewsInfos != null && mNewsInfos.size() <= 0) {
				mNoContentButton.setVisibility(View.VISIBLE);
			}
		} else {
			final String url = "http://api.example/cloudapi/solrsearch/searchFeedChannelNews.htm";
			List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
			nameValueParams.add(new BasicNameValuePair("cns",mSectionName));
			if (requestId == REQUEST_NEW_NEWS_LIST) {
				mPageCount = INIT_PAGE_INDEX;
				nameValueParams.add(new BasicNameValuePair("pageNum", String
						.valueOf(mPageCount)));
				doRequest(url, nameValueParams, REQUEST_NEW_NEWS_LIST);
			} else if (REQUEST_NEXT_NEWS_LIST == requestId) {
				// For example, with page 1 shown a pull from the bottom makes this 2 and requests
				// pageNum 2; onFail brings it back to 1.
				mPageCount++;
				nameValueParams.add(new BasicNameValuePair("pageNum", String
						.valueOf(mPageCount)));
				doRequest(url, nameValueParams, REQUEST_NEXT_NEWS_LIST);
			}
		}
	}

	private void doRequest(String requestUrl,
			List<NameValuePair> nameValuePairs, int requestId) {
		// The request id travels on the job so onSuccess and onFail can tell a fresh load from a
		// next-page load.
		RequestJob job = new RequestJob(requestUrl, nameValuePairs,
				new NewsSearchParser(), 2);
		job.setRequestId(requestId);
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
		// Remembers the job just started so the next doLoadNews can cancel it.
		mJob = job;
	}

	@Override
	public void onSuccess(RequestJob job) {
		NewsSearch message = (NewsSearch) job.getBaseType();
		mSiteId = message.getSiteId();

		// A fresh load replaces the list, while a next-page load keeps the existing items and
		// appends to them.
		if (job.getRequestId() == REQUEST_NEW_NEWS_LIST
				&& mNewsInfos != null) {
			mNewsInfos.clear();
		}

		try {
			ArrayList<NewsInfo> searchList = message.getSearchList();
			int size = searchList.size();
			for (int i = 0; i < size; i++) {
				NewsInfo newsInfo = searchList.get(i);
				// Each item is tagged with the section id, which is the key LoadDBDataTask queries
				// the cache by.
				newsInfo.setChannelId(String.valueOf(mSection.getId()));
				mNewsInfos.add(newsInfo);
			}
			mNewsAdapter.setList(NewsInfo.removeDuplicate(mNewsInfos));
            // Only fresh page-1 results are cached; a Handler built with no arguments binds to the
            // calling thread's looper, so the insert runs there after onSuccess returns.
            if(job.getRequestId() == REQUEST_NEW_NEWS_LIST){
    			Handler handler = new Handler();
    			handler.post(new Runnable() {
    				@Override
    				public void run() {
    					NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
    					newsInfoHelper.open();
    					newsInfoHelper.insertAllNewsInfos(mNewsInfos,
    							String.valueOf(mSection.getId()));
    					newsInfoHelper.close();
    				}
    			});
            }

			if (mNewsInfos.size() > 0) {
				saveLastLoadMills();
				mNewsAdapter.notifyDataSetChanged();
				mNewsList.setVisibility(View.VISIBLE);
				mNoContentButton.setVisibility(View.GONE);
			} else {
				mNewsList.setVisibility(View.GONE);
				mNoContentButton.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		dismissProgress();
		mNewsList.onRefreshComplete();
	}

	@Override
	public void onFail(RequestJob job) {
		// Undoes the increment from doLoadNews so the next pull from the bottom retries the same
		// page; the guard keeps the counter at 1 or above.
		if (job.getRequestId() == REQUEST_NEXT_NEWS_LIST && mPageCount > INIT_PAGE_INDEX) {
			mPageCount--;
		}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_empty:
			showProgress();
			mNoContentButton.setVisibility(View.GONE);
			doLoadNews(REQUEST_NEW_NEWS_LIST);
			break;
		}

	}

	/**
	 * Loads when the inherited shouldLoad says so or when the adapter is empty. Online, existing
	 * items get the refreshing state and an empty list gets a progress indicator and a fresh
	 * request; offline, progress is dismissed and the empty view shows if there are no items.
	 */
	@Override
	public void loadDataAfterSelected() {
		// LoadDBDataTask reads this flag so it does not start another refresh once selection has
		// begun loading.
		mHasStartLoadedFromSelect = true;
		if (layoutView != null) {
			boolean isLoad = shouldLoad();
			if (mNewsAdapter.getList() == null
					|| mNewsAdapter.getList().size() == 0) {
				isLoad = true;
			}
			if (isLoad) {
				if (NetStateConect.hasNetWorkConection(mContext)) {
					if (mNewsAdapter.getList() != null
							&& mNewsAdapter.getList().size() > 0) {
						mNewsList.setRefreshing();
					} else {
						showProgress();
						doLoadNews(REQUEST_NEW_NEWS_LIST);
					}
				} else {
					dismissProgress();
					if (mNewsAdapter.getList() != null
							&& mNewsAdapter.getList().size() > 0) {
						mNewsList.onRefreshComplete();
					} else {
						mNoContentButton.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// View not created yet; retry once the handler runs
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					loadDataAfterSelected();
				}
			});
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			loadDataAfterSelected();
		}
	}

	public PullToRefreshListView getListView() {
		return mNewsList;
	}

	/**
	 * Only swaps the reference; the adapter and refresh listener set in onCreateView stay on the
	 * list view that was there before.
	 */
	public void setListView(PullToRefreshListView listView) {
		this.mNewsList = listView;
	}

}
