package com.lorsanex.cloudread.constant;

import android.os.Environment;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.IndustryInfo;
import com.lorsanex.cloudread.application.LocationInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide values: the local file root, the emoticon set, the weather codes, and the industry
 * and region lists that AppApplication loads from the assets at start-up.
 */
public class SysConstants {

	/**
	 * The app's folder on external storage, ending in "/": article CSS/JS, offline packages
	 * (offline/), cloud-disk downloads (per user name), screenshots. Also read by HtmlUtil.
	 */
	public static String LOCALPATH = Environment.getExternalStorageDirectory().getPath()
			+ "/XinhuaNews/";

	/** From assets/industry.json; null until the start-up task has loaded it. */
	public static IndustryInfo INDUSTRY_INFO;
	/** From assets/world_mobile.json; null until loaded. */
	public static LocationInfo LOCATION_INFO;
	/** From assets/world_mobile_for_local.json (the weather city picker); null until loaded. */
	public static LocationInfo LOCATION_INFO_FOR_LOCAL;

	/** Day keys of the album lists. */
	public static final DateFormat sAlbumDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/** The emoticon codes in panel order (six to a row); each is a key of RESMAPs. */
	public static final String[] RESLists = new String[] {
			"[微笑]", "[大笑]", "[害羞]", "[偷笑]", "[调皮]", "[可爱]",
			"[得意]", "[惊讶]", "[疑问]", "[晕]", "[酷]", "[流泪]",
			"[大哭]", "[生气]", "[抓狂]", "[委屈]", "[睡觉]", "[鄙视]",
			"[亲亲]", "[爱心]", "[心碎]", "[鼓掌]", "[赞]", "[玫瑰]" };

	/** Emoticon code to its image. */
	public static final Map<String, Integer> RESMAPs = new HashMap<String, Integer>();

	static {
		int[] images = new int[] {
				R.drawable.emotion_smile, R.drawable.emotion_laugh, R.drawable.emotion_shy,
				R.drawable.emotion_snicker, R.drawable.emotion_naughty, R.drawable.emotion_cute,
				R.drawable.emotion_proud, R.drawable.emotion_surprised, R.drawable.emotion_question,
				R.drawable.emotion_dizzy, R.drawable.emotion_cool, R.drawable.emotion_tears,
				R.drawable.emotion_cry, R.drawable.emotion_angry, R.drawable.emotion_crazy,
				R.drawable.emotion_wronged, R.drawable.emotion_sleep, R.drawable.emotion_disdain,
				R.drawable.emotion_kiss, R.drawable.emotion_heart, R.drawable.emotion_broken_heart,
				R.drawable.emotion_applause, R.drawable.emotion_good, R.drawable.emotion_rose };
		for (int i = 0; i < RESLists.length; i++) {
			RESMAPs.put(RESLists[i], images[i]);
		}
	}

	/**
	 * Weather text by climate code 0-31; index 32 stands for every code from 32 to 99 (haze,
	 * 53). See WeatherInfoParser.
	 */
	public static final String[] climateDesc = new String[] {
			"晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪", "小雨",
			"中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪",
			"大雪", "暴雪", "雾", "冻雨", "沙尘暴", "小到中雨", "中到大雨", "大到暴雨",
			"暴雨到大暴雨", "大暴雨到特大暴雨", "小到中雪", "中到大雪", "大到暴雪", "浮尘", "扬沙", "强沙尘暴",
			"霾" };

	/** Weather icon by climate code, indexed as climateDesc. */
	public static final int[] climateImgs = new int[] {
			R.drawable.climate_sunny, R.drawable.climate_cloudy, R.drawable.climate_overcast,
			R.drawable.climate_shower, R.drawable.climate_thunder, R.drawable.climate_thunder,
			R.drawable.climate_sleet, R.drawable.climate_light_rain,
			R.drawable.climate_rain, R.drawable.climate_rain, R.drawable.climate_rainstorm,
			R.drawable.climate_rainstorm, R.drawable.climate_rainstorm, R.drawable.climate_snow_shower,
			R.drawable.climate_snow, R.drawable.climate_snow,
			R.drawable.climate_snowstorm, R.drawable.climate_snowstorm, R.drawable.climate_fog,
			R.drawable.climate_sleet, R.drawable.climate_dust, R.drawable.climate_light_rain,
			R.drawable.climate_rain, R.drawable.climate_rainstorm,
			R.drawable.climate_rainstorm, R.drawable.climate_rainstorm, R.drawable.climate_snow,
			R.drawable.climate_snow, R.drawable.climate_snowstorm, R.drawable.climate_dust,
			R.drawable.climate_dust, R.drawable.climate_dust,
			R.drawable.climate_haze };
}
