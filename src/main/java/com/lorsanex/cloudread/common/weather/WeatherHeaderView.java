/*
 * Shows a header with the city, the date, the lunar day, PM2.5, temperature, a climate icon and an
 * optional ad image, and lets the user change city through a two-level wheel dialog. loadWeather
 * starts a WeatherTask that fetches and parses weather on a background pool. Its onPostExecute
 * stores the result in mWeatherInfo and hands it to setWeatherData, which redraws every part of
 * the header. Wheel selections update mCurLocParentCode and mCityCode and are reported to the
 * OnCitySelectListener; the view does not load weather on selection by itself. isProvince reads
 * those same two codes to decide how a non-200 response is handled.
 */
package com.lorsanex.cloudread.common.weather;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.picturedetails.PictureDetailsActivity;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.util.CalendarUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.selectWheel.WheelSelectDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeatherHeaderView extends RelativeLayout implements View.OnClickListener,
		WheelSelectDialog.OnWheelSelectedListerner {

	private Context mContext;
	private WeatherTask mWeatherTask;
	private WeatherInfo mWeatherInfo;
	private WheelSelectDialog mSelectDialog;

	private TextView tvCity;
	private TextView tvDate;
	private TextView tvCalendar;
	private TextView tvPm2d5;
	private TextView tvPm2d5Desc;
	private TextView tvTemper;
	private TextView tvWeather;
	private LinearLayout layoutPm2d5;
	private LinearLayout layoutWeather;
	private RelativeLayout layoutTemper;
	private Button btChange;
	private ImageView ivBg;
	private ImageView imgWeather;
	private ImageView imgAd;
	private AlphaAnimation mAnimationTemp;
	private AlphaAnimation mAnimationAd;
	private RelativeLayout mView;

	/**
	 * The four location tables are read once when the view is built and shared by the wheel dialog
	 * and onWheelSelected, so their index order must match what the dialog shows.
	 */
	private List<String> mParentCodes = SysConstants.LOCATION_INFO_FOR_LOCAL.getParentCodes();
	private Map<String, String> mParentMap = SysConstants.LOCATION_INFO_FOR_LOCAL.getParent();
	private Map<String, List<String>> mChildCodes = SysConstants.LOCATION_INFO_FOR_LOCAL.getChildCodes();
	private Map<String, String> mChildMap = SysConstants.LOCATION_INFO_FOR_LOCAL.getChild();
	/**
	 * Starts as "0" until a caller or a wheel selection sets a real parent code.
	 */
	private String mCurLocParentCode = "0";
	private String mCityCode;
	private OnCitySelectListener mOnCitySelectListener;
	
	public void setOnCitySelectListener(OnCitySelectListener onCitySelectListener){
		this.mOnCitySelectListener = onCitySelectListener;
	}
	
	public void setCurLocParentCode(String code){
		mCurLocParentCode = code;
	}
	
	public void setCityCode(String code){
		mCityCode = code;
	}
	
	public interface OnCitySelectListener {
		public void onCitySelected(String areaCode, String cityName);
	}
	
	public WeatherHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
		// mWeatherInfo is still null here, so the header starts with the city from preferences,
		// today's dates, hidden weather parts and the default sunny background.
		setWeatherData(mWeatherInfo);
	}
	
	public WeatherHeaderView(Context context) {
		super(context);
		mContext = context;
		initView(context);
		setWeatherData(mWeatherInfo);
	}

	private void initView(Context context) {
		
		mView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.weather_head_view, this);
		
		layoutWeather = (LinearLayout) findViewById(R.id.layout_localnews_weather);
		ivBg = (ImageView) findViewById(R.id.iv_bg);
		tvCity = (TextView) findViewById(R.id.textview_localnews_city);
		tvDate = (TextView) findViewById(R.id.textview_localnews_date);
		tvCalendar = (TextView) findViewById(R.id.textview_localnews_lunar);
		tvPm2d5 = (TextView) findViewById(R.id.tv_pm2d5);
		tvPm2d5Desc = (TextView) findViewById(R.id.tv_pm2d5_desc);
		imgWeather = (ImageView) findViewById(R.id.img_weather);
		tvTemper = (TextView) findViewById(R.id.tv_temperature);
		tvWeather = (TextView) findViewById(R.id.tv_weather);
		btChange = (Button) findViewById(R.id.bt_change_city);
		imgAd = (ImageView) findViewById(R.id.img_ad);
		layoutPm2d5 = (LinearLayout) findViewById(R.id.layout_pm2d5);
		layoutTemper = (RelativeLayout) findViewById(R.id.layout_weather);

		btChange.setOnClickListener(this);

		setAnimation();
	}

	public void setAnimation() {
		// Each fade runs only once: setWeatherData clears mAnimationTemp after the temperature
		// block uses it and clears mAnimationAd after the ad loads, so later refreshes appear
		// without fading unless setAnimation is called again.
		mAnimationTemp = new AlphaAnimation(0.1f, 1.0f);
		mAnimationTemp.setDuration(1000);
		mAnimationAd = new AlphaAnimation(0.1f, 1.0f);
		mAnimationAd.setDuration(1000);
	}

	public void setWeatherData(WeatherInfo weatherInfo) {
		mWeatherInfo = weatherInfo;
		tvCity.setText(SharedPreferencesUtil.readString("cityName", ""));
		String systemDate = CalendarUtil.getStringData();
		Calendar d = Calendar.getInstance(Locale.CHINA);
		String lunar = CalendarUtil.getCurrentDay(d);
		tvDate.setText(systemDate);
		tvCalendar.setText(lunar);
		// Every weather part is reset before it is filled, so values, click listeners and a
		// still-pending ad load from an earlier call do not carry over when the new data lacks
		// them.
		layoutPm2d5.setVisibility(View.INVISIBLE);
		layoutTemper.setVisibility(View.INVISIBLE);
		imgAd.setVisibility(View.INVISIBLE);
		Picasso.with(mContext).cancelRequest(imgAd);
		imgAd.setOnClickListener(null);
		layoutWeather.setOnClickListener(null);
		if (weatherInfo != null) {
			if (!TextUtils.isEmpty(weatherInfo.getCity())) {
				tvCity.setText(weatherInfo.getCity());
			}
			// An Error thrown while starting the background load, rather than an Exception, falls
			// back to a plain background colour.
			try {
				// A zero resource means the parser matched no climate range, so the sunny drawable
				// is used instead.
				if (weatherInfo.getSmallBgRes() != 0) {
					Picasso.with(mContext).load(weatherInfo.getSmallBgRes())
							.placeholder(weatherInfo.getSmallBgRes()).fit().into(ivBg);
				} else {
					Picasso.with(mContext).load(R.drawable.bg_weather_sun)
							.placeholder(R.drawable.bg_weather_sun).fit().into(ivBg);
				}
			} catch (Error e) {
				layoutWeather.setBackgroundResource(R.color.head_bg_color);
			}

			layoutWeather.setOnClickListener(this);

			// The PM2.5 block fades in with mAnimationTemp as well; on the first pass it is still
			// set, because only the temperature block below clears it.
			if (!TextUtils.isEmpty(weatherInfo.getPm2d5Aqi())) {
				layoutPm2d5.setVisibility(View.VISIBLE);
				if (mAnimationTemp != null) {
					layoutPm2d5.startAnimation(mAnimationTemp);
				}
				tvPm2d5.setText(weatherInfo.getPm2d5Aqi());
				tvPm2d5Desc.setText(weatherInfo.getPm2d5Desc());
			}
			// Both temperatures are required; for example tempDay "25" and tempNight "18" show as
			// "25 ~ 18℃".
			if (!TextUtils.isEmpty(weatherInfo.getTempDay())
					&& !TextUtils.isEmpty(weatherInfo.getTempNight())) {
				layoutTemper.setVisibility(View.VISIBLE);
				if (mAnimationTemp != null) {
					layoutTemper.startAnimation(mAnimationTemp);
					mAnimationTemp = null;
				}
				imgWeather.setImageResource(weatherInfo.getCurrentClimateRes());
				tvTemper.setText(weatherInfo.getTempDay() + " ~ " + weatherInfo.getTempNight() + "℃");
				tvWeather.setText(weatherInfo.getCurrentClimateDesc());
			}
			// The ad stays hidden and unclickable until Picasso reports success, so a failed
			// download leaves no clickable empty area.
			if (!TextUtils.isEmpty(weatherInfo.getAdImgUrl())) {
				Picasso.with(mContext).load(weatherInfo.getAdImgUrl()).fit()
						.into(imgAd, new Callback() {

							@Override
							public void onError() {

							}

							@Override
							public void onSuccess() {
								imgAd.setVisibility(View.VISIBLE);
								if (mAnimationAd != null) {
									imgAd.startAnimation(mAnimationAd);
								}
								mAnimationAd = null;
								imgAd.setOnClickListener(WeatherHeaderView.this);
							}
						});
			}
		} else {
			// With no data, only the default background is loaded and the weather area keeps no
			// click listener.
			Picasso.with(mContext).load(R.drawable.bg_weather_sun)
					.placeholder(R.drawable.bg_weather_sun).fit().into(ivBg);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_localnews_weather:
			// The detail screen opens only when it has something to show: a day temperature or a
			// PM2.5 value.
			if (mWeatherInfo != null 
					&& (!TextUtils.isEmpty(mWeatherInfo.getTempDay())
							|| !TextUtils.isEmpty(mWeatherInfo.getPm2d5Aqi()))) {
				Intent intent = new Intent(mContext, WeatherActivity.class);
				intent.putExtra("weather", mWeatherInfo);
				mContext.startActivity(intent);
			}
			break;
		case R.id.bt_change_city:
			showSelectDialog(R.string.select_location_for_local);
			break;
		case R.id.img_ad: {
			Intent intent = new Intent(mContext, PictureDetailsActivity.class);
			intent.putExtra("picUrl", mWeatherInfo.getAdImgUrl());
			mContext.startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	public void showSelectDialog(int titleId) {
		// The dialog is created once and reused; the listener and the current parent and city
		// codes are passed again on every show, so the dialog always gets the latest selection.
		if (mSelectDialog == null) {
			mSelectDialog = new WheelSelectDialog(mContext);
		}
		mSelectDialog.showView(mContext.getString(titleId));
		mSelectDialog.setWheelSelectedListerner(this);
		mSelectDialog.setSelectedView(mParentCodes, mParentMap, mChildCodes, mChildMap, mCurLocParentCode, mCityCode);
	}

	@Override
	public void onWheelSelected(int parentIndex, int childIndex) {
		if(mParentCodes == null){
			return;
		}
		// The indices point into the same lists the dialog was given: parentIndex picks from
		// mParentCodes, and childIndex picks from that parent's child list, so indices (1, 0) give
		// the second parent code and its first child.
		mCurLocParentCode = mParentCodes.get(parentIndex);
		if(mChildCodes == null){
			return ;
		}
		mCityCode = mChildCodes.get(mCurLocParentCode).get(childIndex);
		// If mChildMap is null, the codes still change but the listener is not told; a code
		// missing from the map is reported with a null name.
		if(mChildMap != null){
			String name = mChildMap.get(mCityCode);
			if(mOnCitySelectListener != null){
				mOnCitySelectListener.onCitySelected(mCityCode, name);
			}
		}
	}

	public void loadWeather(String region, String city) {
		// Only a running task is cancelled; cancel(true) stops its onPostExecute from running, so
		// a slow older request cannot overwrite a newer result. doInBackground reads only the
		// first two parameters.
		if (mWeatherTask != null && mWeatherTask.getStatus() == AsyncTask.Status.RUNNING) {
			mWeatherTask.cancel(true);
		}
		mWeatherTask = new WeatherTask();
		mWeatherTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, region, city, null);
	}

	class WeatherTask extends AsyncTask<String, Void, WeatherInfo> {

		@Override
		protected WeatherInfo doInBackground(String... params) {
			// Stays null on any exception, which onPostExecute passes on as no data.
			WeatherInfo weatherInfo = null;
			try {
				QuareManager qm = AppApplication.getInstance().getQuareManager();
				String region = params[0];
				String city = params[1];
				// When neither a region nor a city is given, a fixed city code is requested
				// instead.
				if(TextUtils.isEmpty(region) && TextUtils.isEmpty(city)){
					city = "1561100000";
				}
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("region", region));
				nameValueParams.add(new BasicNameValuePair("city", city));
				String url = "http://weather.example/cloudapi//web/getWeather.htm";
				// The parser made with the no-argument constructor also caches the raw response
				// text.
				weatherInfo = (WeatherInfo) qm.doHttpRequest(url, nameValueParams,
						new WeatherInfoParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return weatherInfo;
		}

		@Override
		protected void onPostExecute(WeatherInfo result) {
			super.onPostExecute(result);
			// A null result or a "200" result goes straight to setWeatherData. For any other code
			// the result is kept and its message is shown, unless the current selection is a
			// province, in which case the data is dropped.
			mWeatherInfo = result;
			if (result != null && !"200".equals(result.getCode())) {
				if(isProvince()){//省级没有天气
					mWeatherInfo = null;
					showToast(R.string.provinceNoWeather);
				}else if(!TextUtils.isEmpty(result.getMessage())){//其他错误
					showToast(result.getMessage());
				}
			}
			setWeatherData(mWeatherInfo);
		}
	}
	
	
	/**
	 * Returns true when the selected city code equals its parent code, meaning a top-level entry
	 * itself was chosen; the six listed codes are exceptions and count as cities. For example, if
	 * both codes are "1561100000" the result is false, because that code is in the list.
	 */
	public boolean isProvince(){
		if(TextUtils.isEmpty(mCityCode)){
			return false;//没有选择城市不属于返回省级
		}
		if (mCurLocParentCode.equals(mCityCode) && 
				!("1561100000".equals(mCityCode)
						||"1561200000".equals(mCityCode)
						||"1563100000".equals(mCityCode)
						||"1565000000".equals(mCityCode)
						||"1568100000".equals(mCityCode)
						||"1568200000".equals(mCityCode))) {
			return true;
		}
		return false;
	}
	
	public void showToast(String text){
		ToastUtil.showToast(text, Toast.LENGTH_LONG);
	}
	
	public void showToast(int stringId){
		showToast(mContext.getString(stringId));
	}
	
	public TextView getTvCity() {
		return tvCity;
	}

	/**
	 * Replacing this view changes where setWeatherData writes the city name.
	 */
	public void setTvCity(TextView tvCity) {
		this.tvCity = tvCity;
	}
}
