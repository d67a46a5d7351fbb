/*
 * Turns the weather service's JSON response into a WeatherInfo. parseInner optionally caches the
 * raw text and reads the code and message. When a content object is present, it also reads the
 * city, live conditions, the forecast list, PM2.5 and the advertisement fields. The first forecast
 * entry fills the summary fields as well, and its numeric climate code is mapped to a description,
 * an icon resource and small and large backgrounds by three helpers. All three fold codes 32 to 99
 * into 32.
 */
package com.lorsanex.cloudread.common.weather;

import android.text.TextUtils;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;
import com.lorsanex.cloudread.util.ResultCacheUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfoParser extends AbstractParser<WeatherInfo> {

	/**
	 * Passed to getBgRes to choose between the small and the large background drawable.
	 */
	private static final boolean SMALL = true;
	private static final boolean BIG = false;
	
	/**
	 * Day labels for the first three forecast entries; later entries get no label.
	 */
	private String[] weeks = {"今  天", "明  天", "后  天"};
	private boolean mNeedCache = false;
	
	/**
	 * Caching is on when this constructor is used.
	 */
	public WeatherInfoParser() {
		mNeedCache = true;
	}
	
	public WeatherInfoParser(boolean needCache) {
		mNeedCache = needCache;
	}
	
	@Override
	protected WeatherInfo parseInner(String response) throws JSONException, IOException, BaseException, ParseException {
		
		// The raw text is cached before parsing, so it is stored even when parsing below throws.
		if (mNeedCache) {
			ResultCacheUtil.setString("json_weather", response);
		}
		JSONObject js = new JSONObject(response);
		WeatherInfo weatherInfo = new WeatherInfo();
		weatherInfo.setCode(getString(js, "code"));
		weatherInfo.setMessage(getString(js, "message"));
		// Code and message are always filled. Without content the result carries only those two,
		// and the header then shows no weather parts.
		if(!TextUtils.isEmpty(getString(js, "content"))){
			// Each nested object is taken back out as text by getString and parsed again with new
			// JSONObject, so a value that is not JSON object text throws JSONException.
			JSONObject json = new JSONObject(getString(js, "content"));
			weatherInfo.setCityCode(getString(json, "cityId")); 
			weatherInfo.setCity(getString(json, "cityName")); 
	
			JSONObject weatherJson = new JSONObject(getString(json, "weatherinfo"));
			JSONObject liveJson = new JSONObject(getString(weatherJson, "live"));
			
			weatherInfo.setCurrentTemper(getString(liveJson, "currentTemperature")); 
			weatherInfo.setCurrentWind(getString(liveJson, "currentWind")); 
			weatherInfo.setCurrentWindDirection(getString(liveJson, "currentWindDirection"));
			
			ArrayList<WeatherInfo.Weather> weathers = new ArrayList<WeatherInfo.Weather>();
			
			if (weatherInfo != null) {
				JSONArray weatherJsonArray = weatherJson.getJSONArray("weather");
				for (int i = 0; i < weatherJsonArray.length(); i++) {
					JSONObject wJsonObject = weatherJsonArray.getJSONObject(i);
					WeatherInfo.Weather weather = weatherInfo.new Weather();
					String climate = getString(wJsonObject, "climate");
					String tempDay = getString(wJsonObject, "temperatureDay");
					String tempNight = getString(wJsonObject, "temperatureNight");
					// Only the first entry fills the summary fields that the header displays.
					if (i == 0) {
						weatherInfo.setCurrentClimate(climate);
						weatherInfo.setCurrentClimateDesc(getClimateDesc(climate));
						weatherInfo.setCurrentClimateRes(getClimateRes(climate));
						weatherInfo.setSmallBgRes(getBgRes(climate, SMALL));
						weatherInfo.setBigBgRes(getBgRes(climate, BIG));
						weatherInfo.setTempDay(tempDay);
						weatherInfo.setTempNight(tempNight);
					}
					weather.setClimate(climate);
					weather.setClimateRes(getClimateRes(climate));
					weather.setTempDay(tempDay);
					weather.setTempNight(tempNight);
					weather.setWindDirection(getString(wJsonObject, "windDirection"));
					weather.setWind(getString(wJsonObject, "wind"));
					// Entries past the third have no label, because weeks holds only three.
					if (i <= 2) {
						weather.setWeek(weeks[i]);
					}
					weathers.add(weather);
				}
			}
			
			weatherInfo.setWeathers(weathers);
			
			JSONObject pm2d5Json = new JSONObject(getString(json, "pm2.5"));
			weatherInfo.setPm2d5Aqi(getString(pm2d5Json, "aqi")); 
			weatherInfo.setPm2d5Desc(getString(pm2d5Json, "desc"));
			
			JSONObject adJson = new JSONObject(getString(json, "advertisement"));
			weatherInfo.setAdImgUrl(getString(adJson, "img_url")); 
			weatherInfo.setAdActionUrl(getString(adJson, "action_url")); 
		}
		return weatherInfo;
	}

	/**
	 * Codes 32 to 99 share slot 32, and any index outside climateImgs yields 0. A non-numeric code
	 * throws NumberFormatException from Integer.parseInt.
	 */
	private int getClimateRes(String climate) {
		int res = 0;
		if (!TextUtils.isEmpty(climate)) {
			int index = Integer.parseInt(climate);
			if (index >= 32 && index <= 99) {
				index = 32;
			}
			if (index >= 0 && index < SysConstants.climateImgs.length) {
				res = SysConstants.climateImgs[index];
			}
		}
		return res;
	}

	/**
	 * Uses the same folding and bounds as getClimateRes but returns an empty string when no
	 * description exists.
	 */
	private String getClimateDesc(String climate) {
		String desc = "";
		if (!TextUtils.isEmpty(climate)) {
			int index = Integer.parseInt(climate);
			if (index >= 32 && index <= 99) {
				index = 32;
			}
			if (index >= 0 && index < SysConstants.climateDesc.length) {
				desc = SysConstants.climateDesc[index];
			}
		}
		return desc;
	}
	
	/**
	 * Maps climate ranges to backgrounds: 1 and below give sunny, 2 gives overcast, 3–12 and 21–24
	 * give rain, 13–17 and 26–28 give snow, 18, 29, 30 and the folded 32 give haze, and 20 and 31
	 * give dust storm. Codes 19, 25 and 100 or above match no range and return 0, which the header
	 * replaces with the sunny drawable. For example, "45" folds to 32 and gives the haze image.
	 */
	private int getBgRes(String climate, boolean small) {
		int res = 0;
		if (!TextUtils.isEmpty(climate)) {
			int climateIndex = Integer.parseInt(climate);
			if (climateIndex >= 32 && climateIndex <= 99) {
				climateIndex = 32;
			}
			if (climateIndex <= 1) {
				if (small) {
					res = R.drawable.bg_weather_sun;
				} else {
					res = R.drawable.bg_weather_sun_big;
				}
			} else if (climateIndex == 2) {
				if (small) {
					res = R.drawable.bg_weather_overcast;
				} else {
					res = R.drawable.bg_weather_overcast_big;
				}
			} else if (climateIndex >= 3 && climateIndex <= 12
					|| climateIndex >= 21 && climateIndex <= 24) {
				if (small) {
					res = R.drawable.bg_weather_rain;
				} else {
					res = R.drawable.bg_weather_rain_big;
				}
			} else if (climateIndex >= 13 && climateIndex <= 17
					|| climateIndex >= 26 && climateIndex <= 28) {
				if (small) {
					res = R.drawable.bg_weather_snow;
				} else {
					res = R.drawable.bg_weather_snow_big;
				}
			} else if (climateIndex == 18 || climateIndex == 29
					|| climateIndex == 30 || climateIndex == 32) {
				if (small) {
					res = R.drawable.bg_weather_haze;
				} else {
					res = R.drawable.bg_weather_haze_big;
				}
			} else if (climateIndex == 20 || climateIndex == 31) {
				if (small) {
					res = R.drawable.bg_weather_duststorm;
				} else {
					res = R.drawable.bg_weather_duststorm_big;
				}
			}
		}
		return res;
	}

}
