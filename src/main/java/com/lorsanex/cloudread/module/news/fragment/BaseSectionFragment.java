/*
 * Base for news section fragments. It supplies empty request and refresh callbacks for subclasses
 * to override, and a load throttle kept in shared preferences. Each save stores the current time
 * under a key ending in "UpdateTime", and shouldLoad reports whether more than the interval has
 * passed since then.
 */
package com.lorsanex.cloudread.module.news.fragment;

import android.content.Context;
import android.os.Handler;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

public class BaseSectionFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		RequestListener {

	protected Section mSection;
	protected Context mContext;
	protected String mChannelUrl;
	/**
	 * The handler is bound to the looper of the thread that creates the fragment, and subclasses
	 * use it to retry work until their view exists.
	 */
	protected Handler mHandler = new Handler();

	/**
	 * Set by subclasses once a load has begun because the section was selected.
	 */
	protected boolean mHasStartLoadedFromSelect = false;

	public void loadDataAfterSelected() {

	}

	@Override
	public void onStartRequest(RequestJob requestJob) {

	}

	@Override
	public void onSuccess(RequestJob requestJob) {

	}

	@Override
	public void onFail(RequestJob requestJob) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	public void saveLastLoadMills() {
		// The key is the section id followed by "UpdateTime", which shouldLoad reads back.
		SharedPreferencesUtil.saveString(mSection.getId() + "UpdateTime", String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * A missing key reads as "0", so the first check is true. Example: saved at 100000 ms and
	 * checked at 125000 ms gives 25000, which is not above 30000, so no load.
	 */
	public boolean shouldLoad() {
		return (System.currentTimeMillis() - Long.parseLong(
				SharedPreferencesUtil.readString(mSection.getId() + "UpdateTime", "0"))) > 30000;
	}
	public void saveLastLoadMills(String key) {
		SharedPreferencesUtil.saveString(key + "UpdateTime", String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Same check with a caller-chosen key prefix and an interval in milliseconds.
	 */
	public boolean shouldLoad(String key, long interval) {
		return (System.currentTimeMillis() - Long.parseLong(
				SharedPreferencesUtil.readString(key + "UpdateTime", "0"))) > interval;
	}
}
