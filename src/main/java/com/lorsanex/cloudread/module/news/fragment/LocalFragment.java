/*
 * Shows news for one city at a time, with a weather header above a pull-to-refresh list, and
 * starts from news cached in the database and weather cached as JSON. Each time the fragment
 * becomes visible, mHandler asks the location service for a position. Five seconds later it falls
 * back to a request by the saved city code if no position has set mRegion. LocationTask then
 * either adopts the server's city on first run or offers a switch through a dialog. Pull-down,
 * pull-up and picking a city in the header run LocalTask, which merges results according to the
 * shared mode field; both tasks and the dialog share mCityCode, mLocalList and mPage, and city
 * choices persist in shared preferences.
 */
package com.lorsanex.cloudread.module.news.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.weather.WeatherHeaderView;
import com.lorsanex.cloudread.common.weather.WeatherInfo;
import com.lorsanex.cloudread.common.weather.WeatherInfoParser;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.exception.RedirectsException;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.adapter.LocalAdapter;
import com.lorsanex.cloudread.module.news.parser.LocalMessage;
import com.lorsanex.cloudread.module.news.parser.LocalMessageParser;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.ResultCacheUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocalFragment extends BaseSectionFragment implements
		View.OnClickListener, AMapLocationListener, WeatherHeaderView.OnCitySelectListener {

	protected static final String TAG = "LocalFragment";

	private static final String KEY_SECTION = "section";

	/**
	 * Id of the located city that was last adopted, accepted or declined; LocationTask shows the
	 * switch dialog only when a located city differs from both this id and the current city, so
	 * each located city is asked about once.
	 */
	private static final String KEY_LOCATION = "location_city_id";

	private static final String KEY_CITYNAME ="cityName";

	private static final String KEY_CITYCODE ="cityCode";

	private static final int AMAP_LOCATION = 0;

	private static final int AMAP_LOCATE = 1;

	/**
	 * The WHAT_ values serve both as mHandler message codes (only LOAD and REFRESH are sent) and
	 * as values of mode, which tells LocalTask whether to replace or append its list and whether
	 * to show progress.
	 */
	private static final int WHAT_DID_LOAD = 0;

	private static final int WHAT_DID_REFRESH = 1;

	private static final int WHAT_DID_MORE = 2;

	private static final int WHAT_CITY_CHANGE = 3;

	/** 定位经纬度 **/
	private String mRegion;

	/** 上下文 **/
	private Context mContext;

	/** 频道ID  **/
	private String channelId;

	/** 加载模式 **/
	private int mode = WHAT_DID_LOAD;

	/** 定位服务 **/
	private LocationManagerProxy mAMapLocationManager;

	/** 本地异步任务 **/
	private LocalTask mLocalTask;

	/** 定位获取数据异步任务 **/
	private LocationTask mLocationTask;

	private PullToRefreshListView mListView;

	private LocalAdapter mLocalAdapter;

	/** 本地数据 **/
	private List<NewsInfo> mLocalList = new ArrayList<NewsInfo>();

	/** 无网络时显示 **/
	private RelativeLayout mReloadView;

	/**
	 * Next page sent by a pull-up; the first page is requested with an empty page value, so after
	 * a pull-down this is 2, and each non-empty pull-up result moves it on, e.g. from 2 to 3.
	 */
	private int mPage = 2; // 当前页

	/** 城市code **/
	private String mCityCode;

	/** 城市名称 **/
	private String mCityName;

	/** 天气预报数据 **/
	WeatherInfo mWeatherInfo = new WeatherInfo();

	/** 整个天气layout **/
	private WeatherHeaderView mWeatherHeaderView;

	/**
	 * The section goes into the arguments so onCreate can read it back, including when the system
	 * recreates the fragment.
	 */
	public static LocalFragment newInstance(Section section) {
		LocalFragment fragment = new LocalFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_SECTION, section);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		Bundle bundle = getArguments();

		if (bundle != null) {
			mSection = (Section) bundle.getSerializable(KEY_SECTION);
			// channelId tags every kept news item and selects the cached rows, so database reads
			// and writes both use this section's id.
			channelId = String.valueOf(mSection.getId());
		}
		mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
		// Both default to empty strings; an empty mCityCode marks the first run, and on that run
		// LocationTask adopts the located city without asking.
		mCityCode = SharedPreferencesUtil.readString(KEY_CITYCODE, "");
		mCityName = SharedPreferencesUtil.readString(KEY_CITYNAME, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_local, container,
				false);
		mReloadView = (RelativeLayout) contentView
				.findViewById(R.id.no_content_view);
		mListView = (PullToRefreshListView) contentView
				.findViewById(R.id.listview_local);

		mWeatherHeaderView = new WeatherHeaderView(mContext);
		mWeatherHeaderView.setOnCitySelectListener(this);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.getRefreshableView().addHeaderView(mWeatherHeaderView);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mReloadView.setOnClickListener(this);
		// The adapter is built on mLocalList before getLocalNewsCache fills it, so the notify
		// inside that method reaches the list view.
		mLocalAdapter = new LocalAdapter(mContext, mLocalList);
		mListView.setAdapter(mLocalAdapter);
		mWeatherHeaderView.setCityCode(mCityCode);
		mWeatherHeaderView.setCurLocParentCode(mCityCode);
		getLocalNewsCache();
		getWeatherCache();
		// Region is blank, so weather is asked for by the saved city code; loadWeather may still
		// skip the request.
		String[] params = new String[] { "", "", mCityCode };
		loadWeather(params);
		// A refresh starts here only over cached news and only when shouldLoad allows; an empty
		// list waits for the location flow instead.
		if (mLocalAdapter.getCount() != 0) {
			if (shouldLoad()) {
				mListView.setRefreshing();
			}
		}
		return contentView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible starts the location attempt; WHAT_DID_REFRESH also queues the
		// five-second fallback.
		if (isVisibleToUser) {
			mHandler.sendEmptyMessage(WHAT_DID_REFRESH);
		} else {
			// 当不可见时修改加载模式
			mode = WHAT_DID_LOAD;
			// Hiding stops location updates and cancels a running LocalTask; the code clears its
			// progress and pull indicator here because a cancelled AsyncTask does not reach
			// onPostExecute.
			if (mAMapLocationManager != null) {
				mAMapLocationManager.removeUpdates(this);
			}
			if(mLocalTask != null && mLocalTask.getStatus() == AsyncTask.Status.RUNNING){
				mLocalTask.cancel(true);
				dismissProgress();
				mListView.onRefreshComplete();
			}
		}
	}


	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.no_content_view:
			break;

		default:
			break;
		}
	}

	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs five seconds after the fragment is shown and stops listening either way; a
			// request by the saved city code (or the default city when that is empty) is made only
			// when no position has set mRegion.
			case WHAT_DID_LOAD:
				if (mAMapLocationManager != null) {
					mAMapLocationManager.removeUpdates(LocalFragment.this);
				}
				if (TextUtils.isEmpty(mRegion)) {
					String[] params = new String[] { mRegion, "", mCityCode };
					mLocationTask = new LocationTask();
					mLocationTask.execute(params);
				}

				break;
			// Asks for updates every 5 seconds or 10 metres, then queues WHAT_DID_LOAD as a
			// timeout; onLocationChanged removes the updates after the first usable position.
			case WHAT_DID_REFRESH:
				if (mLocalAdapter != null && mLocalAdapter.getCount() != 0) {
					if (shouldLoad()) {
						mListView.setRefreshing();
					}
				}

				if (mAMapLocationManager != null) {
					mAMapLocationManager.requestLocationData(
							"lbs", 5 * 1000L, 10.0F,
							LocalFragment.this);
				}
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(WHAT_DID_LOAD, 5 * 1000L);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The plain Location callbacks do nothing; only the AMap callback below acts.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a result with error code 0 is used; the region is sent as longitude then latitude,
		// e.g. 116.4 and 39.9 give "116.4,39.9".
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			double lon = amapLocation.getLongitude();
			double lat = amapLocation.getLatitude();
			mRegion = String.valueOf(lon) + "," + String.valueOf(lat);
			// An earlier LocationTask is cancelled so only the newest region's result is handled;
			// the city is left blank so the server decides it from the region.
			if(mLocationTask != null && mLocationTask.getStatus() == AsyncTask.Status.RUNNING){
				mLocationTask.cancel(true);
			}
			String[] params = new String[] { mRegion, "", "" };
			mLocationTask = new LocationTask();
			mLocationTask.execute(params);
			// With mRegion now set, the pending WHAT_DID_LOAD stops listening but starts no second
			// request.
			if (mAMapLocationManager != null) {
				mAMapLocationManager.removeUpdates(this);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		String[] params = new String[3];

		// Pull-down fetches the first page (empty page value) and may reload weather; pull-up
		// sends mPage. Any other mode leaves all three params null.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			mode = WHAT_DID_REFRESH;
			params[0] = mRegion;
			params[1] = "";
			params[2] = mCityCode;
			loadWeather(params);
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			mode = WHAT_DID_MORE;
			params[0] = mRegion;
			params[1] = String.valueOf(mPage);
			params[2] = mCityCode;
		}
		// The earlier LocalTask is cancelled so two results are not merged under the same mode.
		if(mLocalTask != null && mLocalTask.getStatus() == AsyncTask.Status.RUNNING){
			mLocalTask.cancel(true);
		}
		mLocalTask = new LocalTask();
		mLocalTask.execute(params);
	}

	@Override
	public void onDestroy() {
		// A null adapter marks the fragment as gone; both tasks check it in onPostExecute before
		// touching views.
		mLocalAdapter = null;
		// Drops a queued WHAT_DID_LOAD so no LocationTask starts after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (mAMapLocationManager != null) {
			mAMapLocationManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Fetches one page of local news for pull-down, pull-up and city picks; params are region,
	 * page and city code, and mode, read when the result arrives, decides how the result is
	 * merged.
	 */
	class LocalTask extends AsyncTask<String, Void, LocalMessage> {

		String region = "";
		String page = "";
		String city = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress shows only for a first load into an empty list or for a city change;
			// refreshes rely on the pull indicator.
			if ((mLocalAdapter != null && mLocalAdapter.getCount() == 0 && mode == WHAT_DID_LOAD)
					|| mode == WHAT_CITY_CHANGE) {
				showProgress();
			}
		}

		@Override
		protected LocalMessage doInBackground(String... params) {
			LocalMessage localMessage = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				region = params[0];
				page = params[1];
				city = params[2];
				// With neither a region nor a city, a fixed default city code is sent so the
				// request still has a city.
				if (TextUtils.isEmpty(region) && TextUtils.isEmpty(city)) {
					// 无定位且无城市时使用默认城市
					city = "1561100000";
				}
				String dynamicUrl = mSection.getDynamicUrl();
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				NameValuePair pair = new BasicNameValuePair("region", region);
				pairs.add(pair);
				pair = new BasicNameValuePair("page", page);
				pairs.add(pair);
				pair = new BasicNameValuePair("city", city);
				pairs.add(pair);
				localMessage = (LocalMessage) qm.doHttpRequest(dynamicUrl, pairs,
						new LocalMessageParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return localMessage;
		}

		@Override
		protected void onPostExecute(LocalMessage localMessage) {
			super.onPostExecute(localMessage);
			// If onDestroy has run, nothing is updated, not even the pull indicator.
			if (mLocalAdapter != null) {
				dismissProgress();
				if (localMessage != null) {
					saveLastLoadMills();
					String code = localMessage.getCode();
					final ArrayList<NewsInfo> list = filtrateList(localMessage
							.getLocalList());
					if (code.equals("200")) {
						// After a city pick the list is replaced, or left empty because
						// getResultData already cleared it; paging restarts at 2.
						if (mode == WHAT_CITY_CHANGE) {
							if (list != null && list.size() > 0) {
								mLocalList.clear();
								mLocalList.addAll(list);
							} else {
								ToastUtil.showToast(R.string.no_city_news);
							}

							mLocalAdapter.setList(NewsInfo
									.removeDuplicate(mLocalList));
							mLocalAdapter.notifyDataSetChanged();
							// 置下次下拉加载页数
							mPage = 2;
							Handler handler = new Handler();
							// 依附在UI线程上
							handler.post(new Runnable() {
								@Override
								public void run() {
									saveLocalNews(list);
								}
							});
						} else {
							if (list != null && list.size() > 0) {
								// Pull-down and first loads replace both the list and the cache;
								// pull-up appends without caching, so only first pages are written
								// to the database.
								if (mode != WHAT_DID_MORE) {
									mLocalList.clear();
									Handler handler = new Handler();
									// 依附在UI线程上
									handler.post(new Runnable() {
										@Override
										public void run() {
											saveLocalNews(list);
										}
									});
								}
								mLocalList.addAll(list);
								mLocalAdapter
										.setList(NewsInfo
												.removeDuplicate(mLocalList));
								mLocalAdapter.notifyDataSetChanged();
								// Pull-down with items moves mPage to 3, and the reset below puts
								// it back to 2; pull-up from 2 with items leaves it at 3.
								mPage++;
							} else {
								// An empty pull-up leaves mPage unchanged, so the same page is
								// asked for next time.
								if (mode == WHAT_DID_MORE) {
									ToastUtil.showToast(R.string.no_more_news);
								} else {
									ToastUtil.showToast(R.string.no_city_news);
								}
							}
							if (mode == WHAT_DID_REFRESH) {
								mPage = 2;
							}
						}
					} else {
						// After a city pick, a non-200 code still passes an empty list to the
						// cache for this channel, matching the list cleared for the new city.
						if (mode == WHAT_CITY_CHANGE) {
							Handler handler = new Handler();
							// 依附在UI线程上
							handler.post(new Runnable() {
								@Override
								public void run() {
									saveLocalNews(null);
								}
							});
						}
						ToastUtil.showToast(R.string.load_failed);
					}
				} else { // result null 解析异常，网络错误
					if (mode == WHAT_CITY_CHANGE) {
						Handler handler = new Handler();
						// 依附在UI线程上
						handler.post(new Runnable() {
							@Override
							public void run() {
								saveLocalNews(null);
							}
						});
					}
					ToastUtil.showToast(R.string.net_error);

				}
				mListView.onRefreshComplete();
			}
		}

	}

	/**
	 * 过滤可处理的新闻类型
	 */
	private ArrayList<NewsInfo> filtrateList(ArrayList<NewsInfo> list) {
		// Keeps only the five news types that FirstNewsFragment defines and stamps each kept item
		// with this channel's id; null or empty input gives an empty list, never null.
		ArrayList<NewsInfo> filtrateList = new ArrayList<NewsInfo>();

		if (list != null && list.size() > 0) {
			for (NewsInfo info : list) {
				String newsType = info.getTypeId();
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(newsType)
						|| FirstNewsFragment.NEWS_TPYE_PIC.equals(newsType)
						|| FirstNewsFragment.NEWS_TYPE_VIDEO.equals(newsType)
						|| FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(newsType)
						|| FirstNewsFragment.NEWS_TYPE_WEBURL.equals(newsType)) {
					info.setChannelId(channelId);
					filtrateList.add(info);
				}
			}
			return filtrateList;
		}
		// 允许将list中的数据置空
		return filtrateList;
	}

	/**
	 * Sends the same request as LocalTask but runs after a position or the timeout; instead of
	 * paging, it settles which city the fragment shows.
	 */
	class LocationTask extends AsyncTask<String, Void, LocalMessage> {

		String region = "";
		String page = "";
		String city = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress shows whenever the list is empty, whatever the mode.
			if ((mLocalAdapter != null && mLocalAdapter.getCount() == 0)) {
				showProgress();
			}
		}

		@Override
		protected LocalMessage doInBackground(String... params) {
			LocalMessage localMessage = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				region = params[0];
				page = params[1];
				city = params[2];
				if (TextUtils.isEmpty(region) && TextUtils.isEmpty(city)) {
					city = "1561100000";
				}
				String dynamicUrl = mSection.getDynamicUrl();
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				NameValuePair pair = new BasicNameValuePair("region", region);
				pairs.add(pair);
				pair = new BasicNameValuePair("page", page);
				pairs.add(pair);
				pair = new BasicNameValuePair("city", city);
				pairs.add(pair);
				localMessage = (LocalMessage) qm.doHttpRequest(dynamicUrl, pairs,
						new LocalMessageParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return localMessage;
		}

		@Override
		protected void onPostExecute(LocalMessage localMessage) {
			super.onPostExecute(localMessage);
			if (mLocalAdapter != null) {
				dismissProgress();
				if (localMessage != null) {
					String code = localMessage.getCode();
					final String cityId = localMessage.getCityId();
					final ArrayList<NewsInfo> list = filtrateList(localMessage
							.getLocalList());

					if (code.equals("200")) {
						// No city was chosen before, so the server's city is taken without asking
						// and saved as the current, displayed and located city.
						if (TextUtils.isEmpty(mCityCode)) {
							// 第一次加载数据
							mCityName = localMessage.getCityName();
							mWeatherHeaderView.getTvCity().setText(mCityName);
							mCityCode = cityId;
							mWeatherHeaderView.setCityCode(mCityCode);
							mWeatherHeaderView.setCurLocParentCode(mCityCode);
							if (list != null && list.size() > 0) {
								mLocalList.clear();
								mLocalList.addAll(list);
								Handler handler = new Handler();
								// 依附在UI线程上
								handler.post(new Runnable() {
									@Override
									public void run() {
										saveLocalNews(list);
									}
								});
							} else {
								ToastUtil.showToast(R.string.no_city_news);
							}
							mLocalAdapter
									.setList(NewsInfo.removeDuplicate(mLocalList));
							mLocalAdapter.notifyDataSetChanged();
							// 保存城市参数
							SharedPreferencesUtil.saveString(KEY_CITYCODE, cityId);
							SharedPreferencesUtil.saveString(KEY_CITYNAME, mCityName);
							SharedPreferencesUtil.saveString(KEY_LOCATION, cityId);
							// the weather shown was asked for before the fix (default city)
							mWeatherHeaderView.loadWeather("", mCityCode);
							mPage = 2;
						} else {
							// A located city that differs from the current one prompts only if it
							// also differs from the saved located id; e.g. after the user declines
							// city B once, a later position in B stays silent.
							if (!cityId.equals(mCityCode)) {
								String savedCityId = SharedPreferencesUtil
										.readString(KEY_LOCATION, "");
								if (!cityId.equals(savedCityId)) {
										showCityDialog(localMessage);
								}
							} else if (mLocalAdapter.getCount() == 0 && list != null && list.size() > 0) {
								mLocalList.clear();
								mLocalList.addAll(list);
								mLocalAdapter
										.setList(NewsInfo.removeDuplicate(mLocalList));
								mLocalAdapter.notifyDataSetChanged();
								saveLocalNews(list);
								mPage = 2;
							}
						}
					} else {
						ToastUtil.showToast(R.string.load_failed);
					}
				} else { // result null 解析异常，网络错误
					ToastUtil.showToast(R.string.net_error);
				}
				mListView.onRefreshComplete();
			}
		}
	}

	/**
	 * Confirming switches to the located city and uses the news already in localMessage, so no
	 * news request is made; only weather reloads, forced by setting mode to WHAT_CITY_CHANGE
	 * before loadWeather.
	 */
	private void showCityDialog(final LocalMessage localMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.alert));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(mContext.getString(R.string.city_change_dialog_message));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ArrayList<NewsInfo> list = filtrateList(localMessage
								.getLocalList());
						// A running LocalTask is cancelled so a result for the old city cannot
						// land after the switch.
						if (mLocalTask != null && mLocalTask.getStatus() == AsyncTask.Status.RUNNING) {
							mLocalTask.cancel(true);
							dismissProgress();
							mListView.onRefreshComplete();
						}
						mCityCode = localMessage.getCityId();
						mWeatherHeaderView.setCityCode(mCityCode);
						mWeatherHeaderView.setCurLocParentCode(mCityCode);
						mCityName = localMessage.getCityName();
						mLocalList.clear();
						// The cache is replaced before the list is refilled, and an empty list is
						// saved when the new city has no news.
						saveLocalNews(list);
						SharedPreferencesUtil.saveString(KEY_CITYNAME, mCityName);
						SharedPreferencesUtil.saveString(KEY_CITYCODE, mCityCode);
						// 切换城市后也置位置id
						SharedPreferencesUtil.saveString(KEY_LOCATION, mCityCode);

						if (list != null && list.size() > 0) {
							mLocalList.addAll(list);
						} else {
							ToastUtil.showToast(R.string.no_city_news);
						}
						if (mLocalAdapter != null) {
							mLocalAdapter.setList(NewsInfo
									.removeDuplicate(mLocalList));
							mLocalAdapter.notifyDataSetChanged();
						}
						// 置下次下拉加载页数
						mPage = 2;
						mode = WHAT_CITY_CHANGE;
						mWeatherHeaderView.setWeatherData(null);
						String[] params = new String[] { "", "", mCityCode };
						loadWeather(params);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining still records the located city so the same city does not prompt again;
				// the current city stays as it was.
				SharedPreferencesUtil.saveString(KEY_LOCATION, localMessage.getCityId());
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	* 加载天气信息
	*/
	private void loadWeather(String[] requestParams){
		// Weather is requested when shouldLoad allows for the "weather" key with 60, when a city
		// change is under way, or when the held weather lacks code "200"; the time is stamped
		// before the request, not on success, and only element 0 (region) and element 2 (city
		// code) are used.
		if(shouldLoad("weather", 60L)
				|| mode == WHAT_CITY_CHANGE
				|| (mWeatherInfo != null && !"200".equals(mWeatherInfo.getCode()))){
			saveLastLoadMills("weather");
			if(mWeatherHeaderView != null){
				mWeatherHeaderView.loadWeather(requestParams[0],requestParams[2]);
			}

		}
	}

	/**
	 * 获取天气缓存信息
	 */
	private void getWeatherCache() {
		// Reads the last weather JSON stored under "json_weather"; a parse failure is printed and
		// leaves mWeatherInfo and the header unchanged.
		String result = ResultCacheUtil
				.getString("json_weather");
		if (!TextUtils.isEmpty(result)) {
			WeatherInfoParser parser = new WeatherInfoParser(false);
			try {
				mWeatherInfo = parser.parse(result);
				mWeatherHeaderView.setWeatherData(mWeatherInfo);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (RedirectsException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载本地缓存数据
	 */
	private void getLocalNewsCache(){
		// Fills mLocalList with this channel's cached news before any network answer; an empty
		// cache changes nothing.
		NewsInfoHelper helper = new NewsInfoHelper(mContext);
		helper.open();
		List<NewsInfo> list = helper.getNewsListInfoByChannelId(channelId);
		if (list != null && list.size() > 0) {
			mLocalList.clear();
			mLocalList.addAll(list);
			if(mLocalAdapter != null){
				mLocalAdapter.notifyDataSetChanged();
			}
		}
		helper.close();
	}

	/**
	 * 保存本地新闻到数据库
	 */
	private void saveLocalNews(ArrayList<NewsInfo> list) {
		// A null list becomes an empty one, so the helper always receives a list for this channel.
		ArrayList<NewsInfo> newsToSave = list;
		if (list == null) {
			newsToSave = new ArrayList<NewsInfo>();
		}
		NewsInfoHelper helper = new NewsInfoHelper(mContext);
		helper.open();
		helper.insertAllNewsInfos(newsToSave, channelId);
		helper.close();
	}

	@Override
	public void onCitySelected(String cityId,String cityName) {
		// City picks in the header go through getResultData, the same path outside callers use.
		getResultData(cityId,cityName);
	}

	public PullToRefreshListView getListView() {
		return mListView;
	}

	public void setListView(PullToRefreshListView mListView) {
		this.mListView = mListView;
	}

	public void getResultData(String cityCode,String cityName) {
		// mCityCode is "" when nothing was saved, so this comparison always has a value; picking
		// the current city does nothing.
		if (!mCityCode.equals(cityCode)) {
			mCityName = cityName;
			mCityCode = cityCode;
			SharedPreferencesUtil.saveString(KEY_CITYNAME, mCityName);
			SharedPreferencesUtil.saveString(KEY_CITYCODE, mCityCode);
			// 切换城市后也置位置id
			SharedPreferencesUtil.saveString(KEY_LOCATION, mCityCode);
			// 清空本地新闻
			if (mLocalAdapter != null) {
				mLocalAdapter.clear();
				mLocalAdapter.notifyDataSetChanged();
			}
			if (mLocalList != null) {
				mLocalList.clear();
			}
			if (mLocalTask != null && mLocalTask.getStatus() == AsyncTask.Status.RUNNING) {
				mLocalTask.cancel(true);
			}
			// 拉取数据
			mode = WHAT_CITY_CHANGE;
			String[] params = new String[] { "", "", mCityCode };
			// Clearing the header weather and setting mode to WHAT_CITY_CHANGE makes loadWeather
			// fetch the new city's weather at once.
			mWeatherHeaderView.setWeatherData(null);
			loadWeather(params);
			mLocalTask = new LocalTask();
			// The thread pool runs this fetch without waiting behind another AsyncTask queued on
			// the default serial executor.
			mLocalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}
}
