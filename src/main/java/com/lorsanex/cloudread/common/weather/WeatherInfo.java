/*
 * Holds a city's current weather, its forecast days, PM2.5 values and an ad image and link. Texts
 * are kept as Strings, and three int fields hold drawable ids. The forecast list holds Weather
 * objects, an inner class whose instances belong to a WeatherInfo and are serialized together with
 * it.
 */
package com.lorsanex.cloudread.common.weather;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Current weather of a city plus the forecast days. Serializable because it is passed to
 * WeatherActivity as "weather". The *Res values are drawable ids (0 = none).
 */
public class WeatherInfo implements BaseType, Serializable {

	/**
	 * Fixed at 1; changing it makes stored objects of the old value fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String message;
	private String cityCode;
	private String city;
	/**
	 * Temperature as text, shown as given.
	 */
	private String currentTemper;
	private String currentWind;
	private String currentWindDirection;
	private String currentClimate;
	private String currentClimateDesc;
	/**
	 * Because these are ints, an object whose setter was never called already reads 0.
	 */
	private int currentClimateRes;
	private int smallBgRes;
	private int bigBgRes;
	/**
	 * Day and night temperatures of the current day, as text.
	 */
	private String tempDay;
	private String tempNight;
	/**
	 * Null until setWeathers is called, so callers check before iterating.
	 */
	private ArrayList<Weather> weathers;
	/**
	 * Air quality value and its description, both as text.
	 */
	private String pm2d5Aqi;
	private String pm2d5Desc;
	/**
	 * Ad image and action addresses are separate strings; the action one has only a setter here.
	 */
	private String adImgUrl;
	private String adActionUrl;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCurrentTemper() {
		return currentTemper;
	}

	public void setCurrentTemper(String currentTemper) {
		this.currentTemper = currentTemper;
	}

	public void setCurrentWind(String currentWind) {
		this.currentWind = currentWind;
	}

	public void setCurrentWindDirection(String currentWindDirection) {
		this.currentWindDirection = currentWindDirection;
	}

	public void setCurrentClimate(String currentClimate) {
		this.currentClimate = currentClimate;
	}

	public String getCurrentClimateDesc() {
		return currentClimateDesc;
	}

	public void setCurrentClimateDesc(String currentClimateDesc) {
		this.currentClimateDesc = currentClimateDesc;
	}

	public int getCurrentClimateRes() {
		return currentClimateRes;
	}

	public void setCurrentClimateRes(int currentClimateRes) {
		this.currentClimateRes = currentClimateRes;
	}

	public int getSmallBgRes() {
		return smallBgRes;
	}

	public void setSmallBgRes(int smallBgRes) {
		this.smallBgRes = smallBgRes;
	}

	public int getBigBgRes() {
		return bigBgRes;
	}

	public void setBigBgRes(int bigBgRes) {
		this.bigBgRes = bigBgRes;
	}

	public String getTempDay() {
		return tempDay;
	}

	public void setTempDay(String tempDay) {
		this.tempDay = tempDay;
	}

	public String getTempNight() {
		return tempNight;
	}

	public void setTempNight(String tempNight) {
		this.tempNight = tempNight;
	}

	public ArrayList<Weather> getWeathers() {
		return weathers;
	}

	public void setWeathers(ArrayList<Weather> weathers) {
		this.weathers = weathers;
	}

	public String getPm2d5Aqi() {
		return pm2d5Aqi;
	}

	public void setPm2d5Aqi(String pm2d5Aqi) {
		this.pm2d5Aqi = pm2d5Aqi;
	}

	public String getPm2d5Desc() {
		return pm2d5Desc;
	}

	public void setPm2d5Desc(String pm2d5Desc) {
		this.pm2d5Desc = pm2d5Desc;
	}

	public String getAdImgUrl() {
		return adImgUrl;
	}

	public void setAdImgUrl(String adImgUrl) {
		this.adImgUrl = adImgUrl;
	}

	public void setAdActionUrl(String adActionUrl) {
		this.adActionUrl = adActionUrl;
	}

	/**
	 * One forecast day; week is the day label, set for the first three days only.
	 */
	public class Weather implements Serializable {

		/**
		 * Weather is a non-static inner class, so each instance holds a hidden reference to the
		 * WeatherInfo that created it, is built as info.new Weather(), and is serialized together
		 * with that outer object.
		 */
		private static final long serialVersionUID = 1L;

		private String climate;
		/**
		 * A drawable id as an int; an unset value reads 0.
		 */
		private int climateRes;
		private String tempDay;
		private String tempNight;
		private String windDirection;
		private String wind;
		/**
		 * Null for the days whose label was not set, so callers check before showing it.
		 */
		private String week;

		public void setClimate(String climate) {
			this.climate = climate;
		}

		public int getClimateRes() {
			return climateRes;
		}

		public void setClimateRes(int climateRes) {
			this.climateRes = climateRes;
		}

		public String getTempDay() {
			return tempDay;
		}

		public void setTempDay(String tempDay) {
			this.tempDay = tempDay;
		}

		public String getTempNight() {
			return tempNight;
		}

		public void setTempNight(String tempNight) {
			this.tempNight = tempNight;
		}

		public void setWindDirection(String windDirection) {
			this.windDirection = windDirection;
		}

		public void setWind(String wind) {
			this.wind = wind;
		}

		public String getWeek() {
			return week;
		}

		public void setWeek(String week) {
			this.week = week;
		}
	}
}
