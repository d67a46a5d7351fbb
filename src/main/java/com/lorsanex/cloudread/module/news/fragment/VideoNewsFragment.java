/*
 * Shows a section's video news in a pull-to-refresh list, first from rows cached in the database
 * for the section id and then from the network. doLoadNews picks the static URL for a refresh, or
 * the dynamic URL with the next page number for load-more, and hands it to doRequest. doRequest
 * starts a RequestJob that calls back onStartRequest, onSuccess and onFail on this fragment.
 * onSuccess parses each video JSON entry into mNewsInfos and caches refreshed lists. It then
 * switches between the list and a no-content view that also works as a retry button. mNewsInfos is
 * the one list shared by the database task and the request callbacks.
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
import com.lorsanex.cloudread.db.VideoNewsInfoHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.adapter.VideoAdapter;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfoParser;
import com.lorsanex.cloudread.module.news.parser.VideoParser;
import com.lorsanex.cloudread.module.news.parser.Videos;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class VideoNewsFragment extends BaseSectionFragment implements
		View.OnClickListener {
	/**
	 * These ids travel on the RequestJob, so onSuccess can tell whether to replace or append.
	 */
	private static final int REQUEST_NEW_NEWS_LIST = 0;
	private static final int REQUEST_NEXT_NEWS_LIST = 1;
	private static final int INIT_PAGE_INDEX = 1;

	private View layoutView;

	private Context mContext;

	private RelativeLayout mNoContentButton;
	private String mChannelUrl;
	/**
	 * Set by onStartRequest, so that doLoadNews can cancel a job that is still running.
	 */
	private RequestJob mJob;
	/**
	 * Starts non-null so size checks work before the database task fills it.
	 */
	private ArrayList<VideoNewsInfo> mNewsInfos = new ArrayList<VideoNewsInfo>();

	private PullToRefreshListView mVideoNewsList;
	private VideoAdapter mVideoAdapter;
	/**
	 * Last page loaded. A refresh sets it to INIT_PAGE_INDEX and each successful load-more adds
	 * one.
	 */
	private int mPageCount;

	public static VideoNewsFragment init(Section section) {
		VideoNewsFragment truitonFrag = new VideoNewsFragment();
		// Supply val input as an argument.
		Bundle args = new Bundle();
		args.putSerializable("section", section);
		truitonFrag.setArguments(args);
		return truitonFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Expects the fragment to have been built through init, which stores the section under
		// this key.
		mSection = (Section) getArguments().getSerializable("section");
		mChannelUrl = mSection.getUrl();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		layoutView = inflater.inflate(R.layout.video_news_content, container,
				false);
		mNoContentButton = (RelativeLayout) layoutView
				.findViewById(R.id.no_content_view);
		mNoContentButton.setOnClickListener(this);
		mVideoNewsList = (PullToRefreshListView) layoutView.findViewById(R.id.first_news_list);
		mVideoAdapter = new VideoAdapter(mContext, mNewsInfos);
		mVideoNewsList.setAdapter(mVideoAdapter);
		mVideoNewsList.setMode(PullToRefreshBase.Mode.BOTH);
		mVideoNewsList.setOnRefreshListener(this);
		// The list stays hidden until the database task or a request has rows to show.
		mVideoNewsList.setVisibility(View.INVISIBLE);
		// 先去查询数据库数据
		LoadDBDataTask loadDBTask = new LoadDBDataTask();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadDBTask.execute();
		} else {
			loadDBTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);
		}
		return layoutView;
	}

	private void doLoadNews(int requestId) {
		// A running job is cancelled before a new one starts, and its refresh indicator is ended.
		if (null != mJob
				&& mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
			mJob.cancelRequest();
			mVideoNewsList.onRefreshComplete();
		}

		// Without a network no request is made; the no-content view appears only if nothing is
		// shown.
		if (!NetStateConect.hasNetWorkConection(mContext)) {
			mVideoNewsList.onRefreshComplete();
			ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
			dismissProgress();
			if (mNewsInfos != null && mNewsInfos.size() <= 0) {
				mNoContentButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (requestId == REQUEST_NEW_NEWS_LIST) {
				// Refresh restarts paging at 1. Load-more asks for the next page and counts it on
				// success, so the first load-more asks for page 2.
				mPageCount = INIT_PAGE_INDEX;
				doRequest(mSection.getStaticUrl(), null, REQUEST_NEW_NEWS_LIST);
			} else if (REQUEST_NEXT_NEWS_LIST == requestId) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// For example, after two successful load-mores mPageCount is 3 and this request
				// sends page 4. siteId is sent as the fixed value 1.
				nameValuePairs.add(new BasicNameValuePair("siteId", "1"));
				nameValuePairs.add(new BasicNameValuePair("page", String
						.valueOf(mPageCount + 1)));
				doRequest(mSection.getDynamicUrl(), nameValuePairs, REQUEST_NEXT_NEWS_LIST);
			}
		}
	}

	private void doRequest(String requestUrl,
			List<NameValuePair> nameValuePairs, int requestId) {
		// The parser's result is what onSuccess reads back through getBaseType and casts to
		// Videos.
		RequestJob job = new RequestJob(requestUrl, nameValuePairs,
				new VideoParser(), 2);
		job.setRequestId(requestId);
		// The fragment itself receives the job's callbacks.
		job.setRequestListener(this);
		job.doRequest();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Any other current mode starts no request.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			// 刷新
			doLoadNews(REQUEST_NEW_NEWS_LIST);
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			// 加载更多
			doLoadNews(REQUEST_NEXT_NEWS_LIST);

		}
	}

	@Override
	public void onStartRequest(RequestJob job) {
		mJob = job;
	}

	@Override
	public void onSuccess(RequestJob job) {
		// A null adapter means the view is gone, so late results change nothing.
		if (mVideoAdapter != null) {
			if (job.getRequestId() == REQUEST_NEW_NEWS_LIST) {
				// A refresh clears the shared list first, so a parse failure partway through
				// leaves only the items parsed so far.
				mNewsInfos.clear();
			}

			Videos message = (Videos) job.getBaseType();
			try {
				JSONArray videoArray = message.getVideoList();

				int size = videoArray.length();
				for (int i = 0; i < size; i++) {
					// Each array entry is parsed on its own, then tagged with the section id,
					// which the database task uses to look rows up.
					String jsonString = videoArray.getString(i);
					VideoNewsInfo newsInfo = new VideoNewsInfoParser()
							.parse(jsonString);
					newsInfo.setChannelId(String.valueOf(mSection.getId()));
					mNewsInfos.add(newsInfo);
				}

				if (job.getRequestId() == REQUEST_NEW_NEWS_LIST) {
					mVideoAdapter.setList(mNewsInfos);
					// Only refreshed lists are written to the database, posted to run after this
					// callback on the calling thread's looper.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							VideoNewsInfoHelper newsInfoHelper = new VideoNewsInfoHelper(
									mContext);
							newsInfoHelper.open();
							newsInfoHelper.insertAllNewsInfos(mNewsInfos,
									String.valueOf(mSection.getId()));
							newsInfoHelper.close();
						}
					});
				} else if (REQUEST_NEXT_NEWS_LIST == job.getRequestId()) {
					// Load-more counts the page, and the adapter gets removeDuplicate applied to
					// the whole accumulated list.
					mPageCount++;
					mVideoAdapter.setList(VideoNewsInfo
							.removeDuplicate(mNewsInfos));
				}

				// An empty list, for example a refresh that returns no videos, swaps the list for
				// the no-content view.
				if (mNewsInfos.size() > 0) {
					saveLastLoadMills();
					mVideoAdapter.notifyDataSetChanged();
					mVideoNewsList.setVisibility(View.VISIBLE);
					mNoContentButton.setVisibility(View.GONE);
				} else {
					mNoContentButton.setVisibility(View.VISIBLE);
					mVideoNewsList.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// On a parse error the items added before the failure are still shown.
				e.printStackTrace();
				mVideoAdapter.setList(mNewsInfos);
				mVideoAdapter.notifyDataSetChanged();
				if (mNewsInfos.size() <= 0) {
					mNoContentButton.setVisibility(View.VISIBLE);
					mVideoNewsList.setVisibility(View.GONE);
				}
			}

			dismissProgress();
			mVideoNewsList.onRefreshComplete();
		}
	}

	@Override
	public void onFail(RequestJob job) {
		if (mVideoAdapter != null) {
			// A failed request keeps whatever rows exist; only an empty list shows the no-content
			// view.
			if (mNewsInfos.size() > 0) {
				mVideoNewsList.setVisibility(View.VISIBLE);
				mNoContentButton.setVisibility(View.GONE);
			} else {
				mNoContentButton.setVisibility(View.VISIBLE);
				mVideoNewsList.setVisibility(View.GONE);
			}
			dismissProgress();
			mVideoNewsList.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.no_content_view:
			// The no-content view works as a retry: it shows progress, hides itself and runs a
			// refresh.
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
		mHasStartLoadedFromSelect = true;
		if (layoutView != null) {
			boolean shouldLoad = shouldLoad();
			// An empty adapter forces a load whatever shouldLoad() returns.
			if (mVideoAdapter != null && mVideoAdapter.getCount() == 0) {
				shouldLoad = true;
			}
			if (shouldLoad) {
				if (NetStateConect.hasNetWorkConection(mContext)) {
					if (mVideoAdapter != null && mVideoAdapter.getCount() > 0) {
						// With rows already shown, the list is put into its refreshing state
						// instead of a request being started directly.
						mVideoNewsList.setRefreshing();
					} else {
						// With nothing shown, a refresh starts directly under the progress view.
						showProgress();
						doLoadNews(REQUEST_NEW_NEWS_LIST);
					}
				} else {
					mVideoNewsList.onRefreshComplete();
					if (mNewsInfos != null && mNewsInfos.size() <= 0) {
						mNoContentButton.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// Before onCreateView has run there is no list, so the call is re-posted until
			// layoutView exists.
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

	@Override
	public void onDestroyView() {
		// A null adapter marks the view as gone, and the request callbacks check it before
		// touching the views.
		mVideoAdapter = null;
		super.onDestroyView();
	}
	
	/**
	 * 从数据库取数据
	 */
	class LoadDBDataTask extends AsyncTask<String, Void, String> {

		/**
		 * The helper is opened in onPreExecute and closed in onPostExecute, so it spans the
		 * background read.
		 */
		VideoNewsInfoHelper newsInfoHelper = new VideoNewsInfoHelper(mContext);

		private ArrayList<VideoNewsInfo> dbNewsInfos;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			newsInfoHelper.open();
		}

		@Override
		protected String doInBackground(String... parm) {
			// Reads into a local list; onPostExecute fills the shared list only if still empty.
			dbNewsInfos = newsInfoHelper.getNewsListInfoByChannelId(String
					.valueOf(mSection.getId()));
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			newsInfoHelper.close();
			if (mNewsInfos.isEmpty() && dbNewsInfos != null) {
				mNewsInfos.addAll(dbNewsInfos);
			}
			if (mNewsInfos.size() > 0) {
				if (mVideoAdapter != null) {
					mVideoAdapter.setList(mNewsInfos);
					mVideoAdapter.notifyDataSetChanged();
				}

				dismissProgress();
				mVideoNewsList.setVisibility(View.VISIBLE);
				mNoContentButton.setVisibility(View.GONE);

				// If no selection has started a load yet and shouldLoad() is true, a refresh
				// starts on top of the cached rows; otherwise loadDataAfterSelected decides.
				if (!mHasStartLoadedFromSelect && shouldLoad()) {
					mVideoNewsList.setRefreshing();
				}

			} else {
				// With no rows the list is hidden; the no-content view is left as it was.
				mVideoNewsList.setVisibility(View.GONE);
			}
		}
	}
	
	public PullToRefreshListView getListView() {
		return mVideoNewsList;
	}

	public void setListView(PullToRefreshListView mVideoNewsList) {
		this.mVideoNewsList = mVideoNewsList;
	}
}
