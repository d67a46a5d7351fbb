/*
 * Shows a section's news as a pull-to-refresh list, filling it first from rows cached under the
 * section id and then from the network through RequestJob callbacks. doLoadNews picks the static
 * URL for a fresh list or the dynamic URL for the next page, and doRequest registers this fragment
 * as the job's listener. onStartRequest keeps the job so a later load can cancel it. onSuccess
 * parses each JSON entry into mNewsInfos, replacing the list for a fresh load and appending for
 * load-more, and saves fresh lists to the database. A no-content view stands in for an empty list,
 * and tapping it retries.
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
import com.lorsanex.cloudread.module.news.adapter.PolicyAdapter;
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

public class PolicyNewsFragment extends BaseSectionFragment implements
		View.OnClickListener {

	private static final int INIT_PAGE_INDEX = 1;

	/**
	 * These request ids travel on the job, and onSuccess reads them back to choose between
	 * replacing and appending.
	 */
	private static final int REQUEST_NEW_NEWS_LIST = 0;

	private static final int REQUEST_NEXT_NEWS_LIST = 1;

	// 请求数据所要的参数
	private int mPageCount;

	private View layoutView;
	private PullToRefreshListView mPolicyNewsList;

	private PolicyAdapter mPolicyAdapter;

	/**
	 * The adapter is built on this list, and onSuccess and LoadDBDataTask change it in place. On
	 * load-more the adapter gets NewsInfo.removeDuplicate of it instead, while this list keeps
	 * every parsed item.
	 */
	private List<NewsInfo> mNewsInfos = new ArrayList<NewsInfo>();

	private Context mContext;
	private String mChannelUrl;

	// 当网络请求失败的时候就要显示一个按钮更新界面
	private RelativeLayout mNoContentButton;

	//获取数据的请求
	private RequestJob mJob;

	public static PolicyNewsFragment init(Section section) {
		PolicyNewsFragment truitonFrag = new PolicyNewsFragment();
		Bundle args = new Bundle();
		args.putSerializable("section", section);
		truitonFrag.setArguments(args);
		return truitonFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSection = (Section) getArguments().getSerializable("section");
		mChannelUrl = mSection.getUrl();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mContext must be set here, before LoadDBDataTask creates its helper with it.
		mContext = getActivity();
		layoutView = inflater.inflate(R.layout.policy_news_content, container,
				false);
		mNoContentButton = (RelativeLayout) layoutView.findViewById(R.id.no_content_view);
		mNoContentButton.setOnClickListener(this);
		mPolicyNewsList = (PullToRefreshListView) layoutView
				.findViewById(R.id.first_news_list);
		mPolicyAdapter = new PolicyAdapter(mContext, mNewsInfos);
		mPolicyNewsList.setAdapter(mPolicyAdapter);
		mPolicyNewsList.setMode(PullToRefreshBase.Mode.BOTH);
		mPolicyNewsList.setOnRefreshListener(this);
		// The list stays hidden until the cache or the network supplies items.
		mPolicyNewsList.setVisibility(View.INVISIBLE);

		LoadDBDataTask loadDBDataTask = new LoadDBDataTask();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadDBDataTask.execute();
		} else {
			loadDBDataTask.executeOnExecutor(
					AppApplication.FULL_TASK_EXECUTOR);
		}
		return layoutView;
	}

	/**
	 * Cancels any running job and stops the pull indicator first. With no network it shows an
	 * error toast, and it shows the no-content view only if nothing is loaded.
	 */
	private void doLoadNews(int requestId) {
		if (mJob != null
				&& mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
			mJob.cancelRequest();
			mPolicyNewsList.onRefreshComplete();
			// 可以取消之前的请求
		}
		if (!NetStateConect.hasNetWorkConection(mContext)) {
			mPolicyNewsList.onRefreshComplete();
			ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
			dismissProgress();
			if(mNewsInfos != null && mNewsInfos.size() <= 0){
				mNoContentButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (requestId == REQUEST_NEW_NEWS_LIST) {
				// A fresh list resets the counter to 1 before the request is sent.
				mPageCount = INIT_PAGE_INDEX;
				String requestUrl = mSection.getStaticUrl();
				doRequest(requestUrl, null,
						REQUEST_NEW_NEWS_LIST);
			} else if (REQUEST_NEXT_NEWS_LIST == requestId) {
				// The next page is requested and the counter rises once it arrives, e.g. after a
				// refresh (page 1) the first load-more asks for page 2.
				String siteId = "1";
				String requestUrl = mSection.getDynamicUrl();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("siteId", siteId));
				nameValuePairs.add(new BasicNameValuePair("page", String
						.valueOf(mPageCount + 1)));
				doRequest(requestUrl, nameValuePairs,
						REQUEST_NEXT_NEWS_LIST);
			}

		}
	}

	/**
	 * Every request uses FirstNewsParser and sends its callbacks to this fragment.
	 */
	private void doRequest(String requestUrl,
			List<NameValuePair> nameValuePairs, int requestId) {
		RequestJob job = new RequestJob(requestUrl, nameValuePairs,
				new FirstNewsParser(), 2);
		job.setRequestId(requestId);
		job.setRequestListener(this);
		job.doRequest();
	}

	/**
	 * A pull from the top reloads the first page, and a pull from the bottom loads the next one.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			doLoadNews(REQUEST_NEW_NEWS_LIST);
		}else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			doLoadNews(REQUEST_NEXT_NEWS_LIST);
		}
	}

	@Override
	public void onStartRequest(RequestJob job) {
		// The job is kept so that doLoadNews can cancel it if it is still running.
		mJob = job;
	}

	@Override
	public void onSuccess(RequestJob job) {
		if(job.getRequestId() == REQUEST_NEW_NEWS_LIST){
			// The list is cleared only after a fresh load succeeds, so a failed refresh keeps the
			// old items.
			mNewsInfos.clear();
		}
		FirstNewsMessage message = (FirstNewsMessage) job.getBaseType();
		try {
			JSONArray firstNewsArray = message.getFirstNewsList();
			// If any entry fails to parse, control jumps to the catch, and entries added before it
			// stay in mNewsInfos.
			int size = firstNewsArray.length();
			for (int i = 0; i < size; i++) {
				String jsonString = firstNewsArray.getString(i);
				NewsInfo newsInfo = new NewsInfoParser().parse(jsonString);
				newsInfo.setChannelId(String.valueOf(mSection.getId()));
				mNewsInfos.add(newsInfo);
			}
			message.getChannelId();
			if (job.getRequestId() == REQUEST_NEW_NEWS_LIST) {
				mPolicyAdapter.setList(mNewsInfos);
				// The cache write is posted to a Handler, so it runs after this callback returns
				// and saves mNewsInfos as it stands at that point.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						NewsInfoHelper newsInfoHelper = new NewsInfoHelper(
								mContext);
						newsInfoHelper.open();
						newsInfoHelper.insertAllNewsInfos(mNewsInfos,
								String.valueOf(mSection.getId()));
						newsInfoHelper.close();
					}
				});
			} else if (REQUEST_NEXT_NEWS_LIST == job.getRequestId()) {
				// The counter rises only after a successful load-more, so a failed one asks for
				// the same page again next time.
				mPageCount++;
				mPolicyAdapter.setList(NewsInfo.removeDuplicate(mNewsInfos));
			}
			// The list and the no-content view are shown in turn, never both.
			if(mNewsInfos.size() > 0){
				saveLastLoadMills();
				mPolicyAdapter.notifyDataSetChanged();
				mPolicyNewsList.setVisibility(View.VISIBLE);
				mNoContentButton.setVisibility(View.GONE);
			}else{
				mNoContentButton.setVisibility(View.VISIBLE);
				mPolicyNewsList.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPolicyAdapter.notifyDataSetChanged();
			if (mNewsInfos.size() <= 0) {
				mNoContentButton.setVisibility(View.VISIBLE);
				mPolicyNewsList.setVisibility(View.GONE);
			}
		}
		dismissProgress();
		mPolicyNewsList.onRefreshComplete();
	}

	@Override
	public void onFail(RequestJob job)
	{
		// On failure, any items already loaded stay visible.
		if(mNewsInfos.size() > 0){
			mPolicyNewsList.setVisibility(View.VISIBLE);
			mNoContentButton.setVisibility(View.GONE);
		}else{
			mNoContentButton.setVisibility(View.VISIBLE);
			mPolicyNewsList.setVisibility(View.GONE);
		}
		dismissProgress();
		mPolicyNewsList.onRefreshComplete();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.no_content_view:
				// Retrying from the no-content view always reloads the first page.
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
			boolean shouldLoadNet = false;
			if (shouldLoad()) {
				shouldLoadNet = true;
			}
			if (mPolicyAdapter.getList() == null || mPolicyAdapter.getList().size() == 0) {
				shouldLoadNet = true;
			}

			if (shouldLoadNet) {
				if (NetStateConect.hasNetWorkConection(mContext)) {
					if (mPolicyAdapter.getList() != null
							&& mPolicyAdapter.getList().size() > 0) {
						mPolicyNewsList.setRefreshing();
					} else {
						showProgress();
						doLoadNews(REQUEST_NEW_NEWS_LIST);
					}
				} else {
					if (mPolicyAdapter.getList() != null
							&& mPolicyAdapter.getList().size() > 0) {
						mPolicyNewsList.onRefreshComplete();
					}else{
						mNoContentButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}else{
			// 页卡未加载就执行，则延迟再加载数据
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					loadDataAfterSelected();
				}
			});
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// 加载数据的地方
			loadDataAfterSelected();
		}
	}

	/**
	 * Reads the rows cached for this section id on the background thread. The helper is opened in
	 * onPreExecute and closed in onPostExecute.
	 */
	class LoadDBDataTask extends AsyncTask<String, Void, String>{

		NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);

		List<NewsInfo> cachedInfos;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			newsInfoHelper.open();
		}
		
		@Override
		protected String doInBackground(String... params) {

			cachedInfos = newsInfoHelper.getNewsListInfoByChannelId(String
					.valueOf(mSection.getId()));

			return null;
		}
		
		@Override
		protected void onPostExecute(String msg) {
			newsInfoHelper.close();
			// Cached rows fill the list only if the network has not already filled it, so they
			// never overwrite fresher data.
			if (mNewsInfos.size() == 0) {
				mNewsInfos.addAll(cachedInfos);
			}
			if(mNewsInfos.size() > 0){
				mPolicyAdapter.setList(mNewsInfos);
				mPolicyAdapter.notifyDataSetChanged();
				dismissProgress();
				mPolicyNewsList.setVisibility(View.VISIBLE);
				mNoContentButton.setVisibility(View.GONE);
				// A refresh starts from here only when loadDataAfterSelected has not yet run and
				// shouldLoad allows it.
				if (!mHasStartLoadedFromSelect && shouldLoad()) {
					mPolicyNewsList.setRefreshing();
				}
			}else{
				//不显示view
				mPolicyNewsList.setVisibility(View.GONE);
			}
		}
	}
	
	public PullToRefreshListView getListView() {
		return mPolicyNewsList;
	}

	public void setListView(PullToRefreshListView mPolicyNewsList) {
		this.mPolicyNewsList = mPolicyNewsList;
	}
}
