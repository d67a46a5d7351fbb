/*
 * Shows the weather for one area: current conditions, an air-quality reading and a multi-day
 * forecast list, starting from a WeatherInfo passed in the launching intent. onCreate runs
 * initData, initView and setData in that order, because setData writes into the views found by
 * initView and reads the state that initData fills. Choosing the location menu item opens a
 * two-level wheel dialog over the local location tables, and the chosen codes start a background
 * WeatherTask for that city code. When the task finishes it replaces mWeatherInfo, clears the
 * forecast list and calls setData again, so the screen is redrawn from mWeatherInfo.
 */
package com.lorsanex.cloudread.common.weather;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.view.selectWheel.WheelSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 天气 界面
 *
 */
public class WeatherActivity extends BaseActivity implements WheelSelectDialog.OnWheelSelectedListerner {

    private Context mContext;

    private Toolbar mToolbar;
    private LinearLayout mLayoutWeather;
    private ImageView mIvBg;
    private TextView mTvCity;
    private ImageView mImgWeather;
    private TextView mTvTemperature;
    private TextView mTvWeather;
    private ListView mLvWeather;
    private TextView mTvPm2d5;
    private TextView mTvPm2d5Desc;
    private TextView mTvTextPm2d5;
    private View mDivider;

    private WeatherInfo mWeatherInfo;//天气信息
    /**
     * The same list object is handed to the adapter, so clearing or filling it here changes what
     * the list shows once the adapter is notified.
     */
    private ArrayList<WeatherInfo.Weather> mWeathers;//多天天气预报

    private WeatherAdapter mWeatherAdapter;

    private WeatherTask mWeatherTask;

    private WheelSelectDialog mSelectDialog;
    /**
     * Location tables: parent codes in wheel order, parent code to name, parent code to its child
     * codes, and child code to name; onWheelSelected maps wheel positions back through them.
     */
    private List<String> mParentCodes = SysConstants.LOCATION_INFO_FOR_LOCAL.getParentCodes();
    private Map<String, String> mParentMap = SysConstants.LOCATION_INFO_FOR_LOCAL.getParent();
    private Map<String, List<String>> mChildCodes = SysConstants.LOCATION_INFO_FOR_LOCAL.getChildCodes();
    private Map<String, String> mChildMap = SysConstants.LOCATION_INFO_FOR_LOCAL.getChild();

    /**
     * Stays "0" until a WeatherInfo or a wheel choice sets it; isProvince compares it with
     * mCurLocParentCode.
     */
    private String mCityCode = "0";//地区的code
    private String mCityName = "";//地区的name
    private String mCurLocParentCode = "0";//当前切换的地区的父code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_weather);

        initData();
        initView();
        setData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the running fetch means its onPostExecute is not called, so a late result
        // cannot write into this activity's views after it is destroyed.
        if (mWeatherTask != null) {
            mWeatherTask.cancel(true);
        }
        super.onDestroy();
    }

    private void initData() {
        mWeatherInfo = (WeatherInfo) getIntent().getSerializableExtra("weather");
        if (mWeatherInfo != null) {
            mWeathers = mWeatherInfo.getWeathers();
            mCityCode = mWeatherInfo.getCityCode();
            // The parent code starts equal to the city code, which is the same condition
            // isProvince checks after a failed fetch.
            mCurLocParentCode = mCityCode;
            mCityName = mWeatherInfo.getCity();

        }
        // A non-null list keeps the adapter's getCount and the later clear calls working when the
        // intent carried no forecast.
        if (mWeathers == null) {
            mWeathers = new ArrayList<WeatherInfo.Weather>();
        }
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_weather);

        mLayoutWeather = (LinearLayout) findViewById(R.id.layout_weather);
        mIvBg = (ImageView) findViewById(R.id.iv_bg);
        mTvCity = (TextView) findViewById(R.id.tv_city);
        mImgWeather = (ImageView) findViewById(R.id.img_weather);
        mTvTemperature = (TextView) findViewById(R.id.tv_temperature);
        mTvWeather = (TextView) findViewById(R.id.tv_weather);
        mTvPm2d5 = (TextView) findViewById(R.id.tv_pm2d5);
        mTvPm2d5Desc = (TextView) findViewById(R.id.tv_pm2d5_desc);
        mTvTextPm2d5 = (TextView) findViewById(R.id.tv_text_pm2d5);
        mLvWeather = (ListView) findViewById(R.id.lv_weathers);
        mDivider = findViewById(R.id.view_divider);

        // The adapter gets the same list reference as mWeathers rather than a copy.
        mWeatherAdapter = new WeatherAdapter(this, mWeathers);
        mLvWeather.setAdapter(mWeatherAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_weather, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Stays true for the two handled items; only the default branch takes its result from the
        // superclass.
        boolean isHandled = true;

        switch (id) {
            case R.id.action_loc:
                showSelectDialog(R.string.select_location_for_local);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }


    private void setData() {
        mTvCity.setText(mCityName);

        if (mWeatherInfo != null) {
            //有天气信息
            mDivider.setVisibility(View.VISIBLE);
            try {
                // A background resource id of 0 means none was set, so the sun images are used
                // instead.
                if (mWeatherInfo.getBigBgRes() != 0) {
                    Picasso.with(mContext)
                            .load(mWeatherInfo.getBigBgRes())
                            .placeholder(mWeatherInfo.getBigBgRes())
                            .fit()
                            .into(mIvBg);
                } else {
                    Picasso.with(mContext)
                            .load(R.drawable.bg_weather_sun)
                            .placeholder(R.drawable.bg_weather_sun_big)
                            .fit()
                            .into(mIvBg);
                }
            } catch (Error e) {
                // If loading the background throws an Error, the layout falls back to a plain
                // color background.
                mLayoutWeather.setBackgroundResource(R.color.head_bg_color);
            }

            if (!TextUtils.isEmpty(mWeatherInfo.getCity())) {
                mTvCity.setText(mWeatherInfo.getCity());
            }
            mImgWeather.setImageResource(mWeatherInfo.getCurrentClimateRes());

            // An empty current temperature is treated as missing data: the divider is hidden and a
            // toast shown, while the other fields are still filled.
            if (!TextUtils.isEmpty(mWeatherInfo.getCurrentTemper())) {
                mTvTemperature.setText(new StringBuilder(mWeatherInfo.getCurrentTemper())
                        .append("℃")
                );
            } else {
                mDivider.setVisibility(View.INVISIBLE);
                mTvTemperature.setText("");
                showToast("没有获取到天气信息");
            }

            mTvWeather.setText(mWeatherInfo.getCurrentClimateDesc());
            if (!TextUtils.isEmpty(mWeatherInfo.getPm2d5Aqi())) {
                mTvTextPm2d5.setVisibility(View.VISIBLE);
            } else {
                mTvTextPm2d5.setVisibility(View.INVISIBLE);
            }
            mTvPm2d5.setText(mWeatherInfo.getPm2d5Aqi());
            mTvPm2d5Desc.setText(mWeatherInfo.getPm2d5Desc());

            if (mWeatherAdapter != null) {
                // The list is swapped only when the response carried one; otherwise the adapter
                // keeps the list onPostExecute just cleared.
                if (mWeatherInfo.getWeathers() != null) {
                    mWeathers = mWeatherInfo.getWeathers();
                    mWeatherAdapter.setList(mWeathers);
                }
                mWeatherAdapter.notifyDataSetChanged();
            }

        } else {
            //没有天气信息
            mImgWeather.setImageResource(0);
            // Without weather info every field is blanked so nothing from the previous area stays
            // on screen.
            mTvTemperature.setText("");
            mTvWeather.setText("");
            mDivider.setVisibility(View.INVISIBLE);
            mTvTextPm2d5.setVisibility(View.INVISIBLE);
            mTvPm2d5.setText("");
            mTvPm2d5Desc.setText("");
            if (mWeatherAdapter != null) {
                mWeathers.clear();
                mWeatherAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 选择切换城市 dialog *
     */
    private void showSelectDialog(int selectTitle) {
        // The dialog is built once and reused; its title, listener and starting selection are set
        // again on each show, so it opens on the current parent and city codes.
        if (mSelectDialog == null) {
            mSelectDialog = new WheelSelectDialog(mContext);
        }
        mSelectDialog.showView(getString(selectTitle));
        mSelectDialog.setWheelSelectedListerner(this);
        mSelectDialog.setSelectedView(mParentCodes, mParentMap, mChildCodes, mChildMap, mCurLocParentCode, mCityCode);
    }

    @Override
    public void onWheelSelected(int selectParent, int selectChild) {
        // Wheel positions are mapped through the tables, e.g. selectParent 2 and selectChild 0
        // take the third parent code, then the first child code listed under it, then that child's
        // name.
        mCurLocParentCode = mParentCodes.get(selectParent);
        mCityCode = mChildCodes.get(mCurLocParentCode).get(selectChild);
        mCityName = mChildMap.get(mCityCode);

        // Only one fetch runs at a time; cancelling the older one keeps its result from
        // overwriting the newer choice.
        if (mWeatherTask != null
                && mWeatherTask.getStatus() == AsyncTask.Status.RUNNING) {
            mWeatherTask.cancel(true);
        }
        mWeatherTask = new WeatherTask();
        mWeatherTask.execute(mCityCode);
    }

    /*若获取天气失败，判断是否是省级*/
    public boolean isProvince() {
        boolean isProvince = false;
        // True only when a non-empty city code equals the current parent code, meaning the parent
        // entry itself was chosen, and it is none of the six listed codes.
        if(!TextUtils.isEmpty(mCityCode)
                && mCurLocParentCode.equals(mCityCode)
                && !"1561100000".equals(mCityCode)
                && !"1561200000".equals(mCityCode)
                && !"1563100000".equals(mCityCode)
                && !"1565000000".equals(mCityCode)
                && !"1568100000".equals(mCityCode)
                && !"1568200000".equals(mCityCode)
                ){
            isProvince = true;
        }
        return isProvince;
    }

    /**
     * Fetches weather for one city code: a progress indicator is shown before, the request runs
     * off the main thread, and the result is applied on the main thread.
     */
    class WeatherTask extends AsyncTask<String, Void, WeatherInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected WeatherInfo doInBackground(String... params) {
            WeatherInfo weatherInfo = null;
            try {
                QuareManager qm = AppApplication.getInstance().getQuareManager();

                // params[0] is the city code from onWheelSelected; region is sent empty.
                String city = params[0];
                List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
                nameValueParams.add(new BasicNameValuePair("region", ""));
                nameValueParams.add(new BasicNameValuePair("city", city));
                // The response is turned into a WeatherInfo by WeatherInfoParser.
                weatherInfo = (WeatherInfo) qm.doHttpRequest("http://weather-api.example/cloudapi//web/getWeather.htm",
                        nameValueParams, new WeatherInfoParser(false), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return weatherInfo;
        }

        @Override
        protected void onPostExecute(WeatherInfo result) {
            super.onPostExecute(result);
            dismissProgress();
            mWeatherInfo = result;
            // A response whose code is not "200" is dropped for a province-level choice with a
            // fixed toast; otherwise it is kept and its message, if any, is shown, e.g. code "500"
            // with a non-empty message on a city choice toasts that message and still calls
            // setData.
            if(result != null && !"200".equals(result.getCode())){
                if(isProvince()){
                    mWeatherInfo = null;
                    showToast(com.lorsanex.cloudread.R.string.provinceNoWeather);
                } else if (!TextUtils.isEmpty(result.getMessage())) {
                    //不是200，无本地天气，提示message
                    showToast(result.getMessage());
                }
            }
            // Clearing first means a result without a forecast list shows no days instead of the
            // previous area's.
            if (mWeathers != null) {
                //清空list
                mWeathers.clear();
            }
            setData();
        }
    }
}
