/*
 * Shows one section's news in a pull-to-refresh list. When the view is created, cached rows for
 * the section are read from the database in the background, and a refresh starts if they are older
 * than the throttle in BaseSectionFragment. Pulling from the top reloads page one from the
 * section's static URL. Pulling from the bottom requests the next page from its dynamic URL, with
 * mPageCount tracking the last page asked for. Parsed results go into mNewsInfos, the same list
 * the adapter shows, and a fresh first page is written back to the cache. The reload text appears
 * when there is nothing to show.
 */
package com.lorsanex.cloudread.module.news.fragment;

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
import com.lorsanex.cloudread.module.news.adapter.AudioVisualAdapter;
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

public class AudioVisualFragment extends BaseSectionFragment implements View.OnClickListener {

	/**
	 * Page number used for a fresh load; the first "load more" then asks for page 2.
	 */
	private static final int INIT_PAGE_INDEX = 1;

	private static final int REQUEST_NEW_NEWS_LIST = 0;
	private static final int REQUEST_NEXT_NEWS_LIST = 1;

	private AudioVisualAdapter mAdapter;
	private PullToRefreshListView mListView;
	private TextView mReloadView;
	/**
	 * Set through onStartRequest, not doRequest; it lets cancellation and onFail recognise the
	 * request that is still current.
	 */
	private RequestJob mJob;
	/**
	 * Last page requested. It is undone by one when a next-page request is cancelled or fails.
	 * Example: after a first load it is 1, pull from end makes it 2, and a failure brings it back
	 * to 1.
	 */
	private int mPageCount;
	/**
	 * The adapter is built on this same list instance, so changes here show after
	 * notifyDataSetChanged.
	 */
	private List<NewsInfo> mNewsInfos = new ArrayList<NewsInfo>();
	private View layoutView;

	/**
	 * The section travels in the arguments, and onCreate reads it back. Later code dereferences
	 * mSection, so the fragment is expected to be created this way.
	 */
	public static AudioVisualFragment init(Section section) {
		AudioVisualFragment fragment = new AudioVisualFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", section);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			mSection = (Section) bundle.getSerializable("section");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_audio_visual, container, false);
		return layoutView;
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (PullToRefreshListView) view.findViewById(R.id.news_listview);
		mReloadView = (TextView) view.findViewById(R.id.no_content_text);

		// BOTH enables pull from the top (reload) and from the bottom (next page); onRefresh tells
		// them apart by the current mode.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mReloadView.setOnClickListener(this);

		mAdapter = new AudioVisualAdapter(getActivity(), mNewsInfos);
		mListView.setAdapter(mAdapter);

		LoadDBDataTask loadDBDataTask = new LoadDBDataTask();
		// From Honeycomb on, execute runs tasks one after another, so the application's executor
		// is used instead and the cache read is not queued behind other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadDBDataTask.execute();
		} else {
			loadDBDataTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);
		}

	}

	private void doLoadNews(int requestId) {
		// A request still running is abandoned before a new one starts, so two responses never
		// write into mNewsInfos at once.
		if (mJob != null && mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
			RequestJob cancelledJob = mJob;
			// mJob is cleared before cancelRequest, so a failure callback for the cancelled job no
			// longer matches mJob and onFail does not decrement the page a second time.
			mJob = null;
			cancelledJob.cancelRequest();
			// The cancelled page never arrived, so the increment made for it is taken back.
			if (cancelledJob.getRequestId() == REQUEST_NEXT_NEWS_LIST) {
				mPageCount--;
			}
			mListView.onRefreshComplete();
		}
		// 判断有无网络
		if (!NetStateConect.hasNetWorkConection(mContext)) {
			mListView.onRefreshComplete();
			ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
			dismissProgress();
			// With rows already shown, the toast is enough; the reload text appears only when the
			// list is empty.
			if (mNewsInfos == null || mNewsInfos.size() > 0) {
				return;
			} else {
				mReloadView.setVisibility(View.VISIBLE);
			}
		} else {
			if (requestId == REQUEST_NEW_NEWS_LIST) {
				mPageCount = INIT_PAGE_INDEX;
				// A fresh load sends no parameters to the static URL.
				doRequest(mSection.getStaticUrl(), null, REQUEST_NEW_NEWS_LIST);
			} else if (REQUEST_NEXT_NEWS_LIST == requestId) {
				// The page is advanced before the request, and onFail or a later cancellation
				// undoes it if the page does not arrive.
				mPageCount++;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("siteId", "1"));
				nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(mPageCount)));
				doRequest(mSection.getDynamicUrl(), nameValuePairs, REQUEST_NEXT_NEWS_LIST);
			}

		}
	}

	private void doRequest(String requestUrl, List<NameValuePair> nameValuePairs, int requestId) {
		RequestJob requestJob = new RequestJob(requestUrl, nameValuePairs, new NewSpaceTimeNewsParser(), 2);
		requestJob.setRequestId(requestId);
		requestJob.setRequestListener(this);
		requestJob.doRequest();
	}

	@Override
	public void onStartRequest(RequestJob requestJob) {
		mJob = requestJob;
	}

	@Override
	public void onSuccess(RequestJob requestJob) {
		// The adapter is nulled in onDestroyView, so this stops a late response from touching
		// views that are gone.
		if (mAdapter == null) {
			return;
		}
		if (requestJob.getRequestId() == REQUEST_NEW_NEWS_LIST) {
			// Only a fresh load discards the old rows; a next page is appended to them.
			mNewsInfos.clear();
		}

		NewSpaceTimeNewsMessage message = (NewSpaceTimeNewsMessage) requestJob.getBaseType();

		try {
			JSONArray dataArray = message.getNewSpaceTimeNewsArray();
			NewsInfo entity = null;
			for (int i = 0, size = dataArray.length(); i < size; i++) {
				String itemStr = dataArray.getString(i);
				NewSpaceTimeNewsInfoParser parser = new NewSpaceTimeNewsInfoParser();
				entity = parser.parse(itemStr);
				// Entries whose newsId is "0" are skipped, and each kept entry is stamped with the
				// section id used as the cache key.
				if (!"0".equals(String.valueOf(entity.getNewsId()))) {// 接口数据错误
					entity.setChannelId(String.valueOf(mSection.getId()));
					mNewsInfos.add(entity);
				}
			}

			if (requestJob.getRequestId() == REQUEST_NEW_NEWS_LIST) {
				mAdapter.setList(mNewsInfos);
				// The post runs the cache write later on this thread's looper, after onSuccess has
				// returned, and it reads mNewsInfos as it is then.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
						newsInfoHelper.open();
						newsInfoHelper.insertAllNewsInfos(mNewsInfos, String.valueOf(mSection.getId()));
						newsInfoHelper.close();
					}
				});
			} else if (REQUEST_NEXT_NEWS_LIST == requestJob.getRequestId()) {
				// After a next page the adapter shows the result of NewsInfo.removeDuplicate on
				// the combined rows.
				mAdapter.setList(NewsInfo.removeDuplicate(mNewsInfos));
			}
			if (mNewsInfos.size() > 0) {
				// The time is saved only when rows were obtained, so an empty answer does not hold
				// back the next load for the 30-second window.
				saveLastLoadMills();
				mAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				mReloadView.setVisibility(View.GONE);
			} else {
				mReloadView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If parsing fails partway, a fresh load still shows whatever rows were parsed before
			// the error.
			if (requestJob.getRequestId() == REQUEST_NEW_NEWS_LIST) {
				mAdapter.setList(mNewsInfos);
				mAdapter.notifyDataSetChanged();
			}
			if (mNewsInfos.size() == 0) {
				mReloadView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
		dismissProgress();
		mListView.onRefreshComplete();
	}

	@Override
	public void onFail(RequestJob requestJob) {
		// Only the current job undoes its page increment; a job already cancelled in doLoadNews
		// was undone there.
		if (requestJob == mJob && requestJob.getRequestId() == REQUEST_NEXT_NEWS_LIST) {
			mPageCount--;
		}
		if (mAdapter == null) {
			return;
		}
		if (mNewsInfos.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mReloadView.setVisibility(View.GONE);
		} else {
			mReloadView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		dismissProgress();
		mListView.onRefreshComplete();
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.no_content_text:
			// The reload text is hidden while the full-screen progress covers the new first-page
			// request.
			super.showProgress();
			mReloadView.setVisibility(View.GONE);
			doLoadNews(REQUEST_NEW_NEWS_LIST);
			break;
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Called as the section becomes the visible page, so loading waits until the user
			// reaches it.
			loadDataAfterSelected();
		}
	}

	@Override
	public void loadDataAfterSelected() {
		// The flag tells LoadDBDataTask that loading has started here, so it does not start its
		// own refresh.
		mHasStartLoadedFromSelect = true;

		// Before onCreateView has run, the call is posted to the handler again and retried until
		// the layout exists.
		if (layoutView != null) {
			boolean loadable = this.shouldLoad();
			// An empty list always loads, even inside the 30-second window from shouldLoad.
			if (null != mAdapter && mAdapter.getCount() == 0) {
				loadable = true;
			}
			if (!loadable) {
				return;
			} else {
				if (NetStateConect.hasNetWorkConection(mContext)) {
					if (null != mAdapter && mAdapter.getCount() > 0) {
						// With rows on screen, the list's own refreshing state is used instead of
						// the full-screen progress.
						mListView.setRefreshing();
					} else {
						showProgress();
						doLoadNews(REQUEST_NEW_NEWS_LIST);
					}
				} else {
					mListView.onRefreshComplete();
					dismissProgress();
					if (mNewsInfos == null || mNewsInfos.size() > 0) {
						return;
					} else {
						mReloadView.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					loadDataAfterSelected();
				}
			});
		}

	}

	@Override
	public void onDestroyView() {
		// The null adapter is the signal onSuccess and onFail check to ignore responses after the
		// view is destroyed.
		mAdapter = null;
		super.onDestroyView();
	}

	public PullToRefreshListView getListView() {
		return mListView;
	}

	public void setListView(PullToRefreshListView mListView) {
		this.mListView = mListView;
	}

	class LoadDBDataTask extends AsyncTask<String, Void, String> {
		/**
		 * The helper is created when the task object is built in onViewCreated; it is opened in
		 * onPreExecute and closed at the end of onPostExecute, both on the UI thread.
		 */
		NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
		List<NewsInfo> cachedInfos;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			newsInfoHelper.open();
		}

		@Override
		protected String doInBackground(String... parm) {
			// The cached rows are read off the UI thread. onPostExecute adds them to mNewsInfos only
			// if nothing has been loaded yet.
			cachedInfos = newsInfoHelper.getNewsListInfoByChannelId(String.valueOf(mSection.getId()));
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			// Rows that a network load has already put in the list win over the cache.
			if (mNewsInfos.size() == 0) {
				mNewsInfos.addAll(cachedInfos);
			}
			if (mNewsInfos.size() > 0) {
				if (mAdapter != null) {
					mAdapter.setList(mNewsInfos);
					mAdapter.notifyDataSetChanged();
				}
				dismissProgress();
				mListView.setVisibility(View.VISIBLE);
				mReloadView.setVisibility(View.GONE);
				// A refresh starts from here only if no select-driven load has begun and the
				// section's last load is older than 30 seconds.
				if (!mHasStartLoadedFromSelect && AudioVisualFragment.this.shouldLoad()) {
					mListView.setRefreshing();
				}
			} else {
				mListView.setVisibility(View.GONE);
			}
			newsInfoHelper.close();
		}
	}
}
