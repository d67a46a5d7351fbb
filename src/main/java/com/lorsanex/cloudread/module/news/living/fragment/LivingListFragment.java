/*
 * Shows a paged list of entries for one live item in a pull-to-refresh list that can be pulled
 * from either end. VideoListTask does every fetch. One fetch starts when the view is first
 * created, pulling from the start reloads page 1, and pulling from the end asks for the next page.
 * When scheduled, AutoPlayTask also reloads page 1 periodically. mDataMode and pageNo are set
 * before each task starts and read in onPostExecute to decide whether to replace, append or keep
 * videoList, which the adapter shares.
 */
package com.lorsanex.cloudread.module.news.living.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.model.LivingListMessage;
import com.lorsanex.cloudread.model.LivingListMessages;
import com.lorsanex.cloudread.module.news.living.adapter.LivingListAdapter;
import com.lorsanex.cloudread.parser.VideoLivingListParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LivingListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Mode used by AutoPlayTask; onPostExecute neither clears nor appends videoList in this mode.
	 */
	private static final int DATA_LOAD = 0;
	private static final int DATA_REFRESH = 1; // 下拉刷新
	private static final int DATA_MORE = 2; // 上拉加载更多

	/**
	 * Starts as DATA_REFRESH, so the first fetch from initView replaces the list.
	 */
	private int mDataMode = DATA_REFRESH;
	private View mView;
	private Context mContext;

	private PullToRefreshListView mListView;
	private RelativeLayout mNoContentButton;
	private LivingListAdapter mAdapter = null;
	private VideoListTask homeTask;
	private ScheduledExecutorService scheduledExecutorService;
	private static final String LIVEID_BUNDLE = " ";
	/**
	 * The live item id of this instance, set by getInstance or setLivingId.
	 */
	private String mLivingId;
	private int pageNum = 1;
	/**
	 * Page size sent with every request, held as a string for the request parameter.
	 */
	private String pageSize = "10";
	private int pageNo = 1;
	/**
	 * Set true at the start of doInBackground on the task's background thread and false at the end
	 * of onPostExecute. onRefresh and AutoPlayTask check it to avoid starting another fetch.
	 */
	private Boolean isRefresh = false;

	/**
	 * The adapter is built on this list and receives it again through setList.
	 */
	ArrayList<LivingListMessage> videoList = new ArrayList<LivingListMessage>();

	public static LivingListFragment getInstance(String liveID) {
		LivingListFragment fragment = new LivingListFragment();
		fragment.mLivingId = liveID;
		Bundle args = new Bundle();
		args.putString(LIVEID_BUNDLE, liveID);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The id set by getInstance is kept. The arguments are read only when the field is null,
		// as on a fragment re-created from its arguments.
		if (mLivingId == null && getArguments() != null) {
			mLivingId = getArguments().getString(LIVEID_BUNDLE);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("onHiddenChanged", "被 调用 了");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView != null) {
			if (mView.getParent() != null) {
				// A reused view is detached from its old parent, and only the first inflation
				// builds the list and starts the initial fetch.
				ViewGroup parent = (ViewGroup) mView.getParent();
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_living_list, null);
			initView();
			initListener();
		}

		return mView;
	}

	protected void initView() {
		mAdapter = new LivingListAdapter(mContext, videoList);
		mListView = (PullToRefreshListView) mView.findViewById(R.id.listview_message_list);
		mListView.setAdapter(mAdapter);
		// BOTH allows pulling from the start and from the end, which onRefresh maps to reload and
		// load-more.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mNoContentButton = (RelativeLayout) mView.findViewById(R.id.no_content_view);
		homeTask = new VideoListTask();
		homeTask.execute();
	}

	protected void initListener() {
		mListView.setOnRefreshListener(this);
		mNoContentButton.setOnClickListener(this);
	}

	/**
	 * The body is empty, so the visibility hint passed in is not acted on here.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!isRefresh) {
			// The page number and mode change only when a request is started.
			if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				mDataMode = DATA_REFRESH;
				pageNo = 1;
			} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				mDataMode = DATA_MORE;
				pageNo = pageNo + 1;
			}
			// A task still running is cancelled before the new one replaces homeTask, and
			// cancel(true) also interrupts its background thread.
			if (homeTask != null && homeTask.getStatus() == AsyncTask.Status.RUNNING) {
				homeTask.cancel(true);
			}
			homeTask = new VideoListTask();
			homeTask.execute();
		}
	}

	/**
	 * 开启自动播放策略
	 */
	private void startPlay() {
		if (scheduledExecutorService == null)
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first run comes after 3600 seconds and later runs every 3600 seconds. Each call adds
		// another repeating schedule on the same executor.
		scheduledExecutorService.scheduleAtFixedRate(new AutoPlayTask(), 60 * 60, 60 * 60, TimeUnit.SECONDS);
	}

	/**
	 * 停止自动播放策略
	 */
	private void stopPlay() {
		scheduledExecutorService.shutdown();
	}

	private class AutoPlayTask implements Runnable {
		@Override
		public void run() {
			if (!isRefresh) {
				// Page 1 in DATA_LOAD mode, so the reply is handed to the adapter without clearing
				// or appending videoList.
				pageNo = 1;
				mDataMode = DATA_LOAD;
				if (homeTask != null && homeTask.getStatus() == AsyncTask.Status.RUNNING) {
					homeTask.cancel(true);
				}
				homeTask = new VideoListTask();
				homeTask.execute();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears Fragment's private mChildFragmentManager field by reflection. If the field is
			// absent or cannot be written, the exception is rethrown unchecked from onDetach.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private class VideoListTask extends AsyncTask<Object, Integer, LivingListMessages> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected LivingListMessages doInBackground(Object... params) {
			isRefresh = true;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url = "http://live.example/live/api/v1/get/listGuides";
			try {
				List<NameValuePair> nameValueParams = new ArrayList<>();
				nameValueParams.add(new BasicNameValuePair("liveId", mLivingId));
				nameValueParams.add(new BasicNameValuePair("pageSize", pageSize));// 每页记录数
				// pageNo is read when the background work runs, so it carries the value set by
				// whoever started this task.
				nameValueParams.add(new BasicNameValuePair("pageNo", pageNo + ""));// 当前页码
				nameValueParams.add(new BasicNameValuePair("order", "asc"));//顺序
				LivingListMessages newMessage = (LivingListMessages) qm.doHttpRequest(url,
						nameValueParams, new VideoLivingListParser(), 2);
				return newMessage;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Parse, base and I/O failures are printed and yield null, which onPostExecute handles
			// as a failed fetch.
			return null;
		}

		@Override
		protected void onPostExecute(LivingListMessages result) {
			super.onPostExecute(result);
			if (result != null && result.getCode().equals("0")) {
				ArrayList<LivingListMessage> list = result.getList();
				if (list != null && list.size() > 0) {
					// 数据获取成功
					if (mDataMode == DATA_MORE) {
						videoList.addAll(list);
					} else if (mDataMode == DATA_REFRESH) {
						videoList.clear();
						videoList.addAll(list);
					}
					mAdapter.setList(videoList);
					mAdapter.notifyDataSetChanged();
				} else {
					// 数据获取为空
					mAdapter.notifyDataSetChanged();
					// 为空判断是否为加载更多操作
					if (mDataMode == DATA_MORE) {
						// Undoes the increment from onRefresh so the next pull from the end asks
						// for the same page again, e.g. an empty page 3 sets pageNo back to 2, and
						// the next pull requests 3.
						pageNo = pageNo - 1;
						showToast(mContext.getString(R.string.no_more));
					} else {
						showToast(mContext.getString(R.string.no_data));
					}
				}
			} else {
				// 数据获取失败
				mAdapter.notifyDataSetChanged();
				// On failure only a load-more moves its page back and shows an error. A failed
				// reload or timed reload leaves the list unchanged with no message.
				if (mDataMode == DATA_MORE) {
					pageNo = pageNo - 1;
					showToast(mContext.getString(R.string.data_error));
				}
			}
			// On every path the pull indicator is reset and isRefresh cleared, so the next pull or
			// timer run can start a task.
			mListView.onRefreshComplete();
			isRefresh = false;
		}
	}

	public String getLivingId() {
		return mLivingId;
	}

	public void setLivingId(String mLivingId) {
		this.mLivingId = mLivingId;
	}
}
