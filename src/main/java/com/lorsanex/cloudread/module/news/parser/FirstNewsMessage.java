/*
 * Model for the home page result, filled by FirstNewsParser. It keeps the raw "list" and "banner"
 * arrays together with their parsed NewsInfo forms, plus the channel and site ids.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 首页的焦点图和常规新闻
 */

public class FirstNewsMessage implements BaseType,Serializable {

	private static final long serialVersionUID = 1L;

	private String channelId;

	private String siteId;

	/**
	 * Raw banner array. Only its first element is also parsed, into mBannerNewsInfo.
	 */
	private JSONArray bannerArray;

	private JSONArray firstNewsList;
	
	/**
	 * Starts as an empty list, so the getter returns an empty list rather than null when the
	 * response had no "list" key.
	 */
	private ArrayList<NewsInfo> mNewsInfos = new ArrayList<NewsInfo>();
	
	/**
	 * Stays null when there was no banner key or when the banner array was empty.
	 */
	private NewsInfo mBannerNewsInfo;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public JSONArray getBannerArray() {
		return bannerArray;
	}

	public void setBannerArray(JSONArray bannerArray) {
		this.bannerArray = bannerArray;
	}

	public JSONArray getFirstNewsList() {
		return firstNewsList;
	}

	public void setFirstNewsList(JSONArray firstNewsList) {
		this.firstNewsList = firstNewsList;
	}

	public ArrayList<NewsInfo> getmNewsInfos() {
		return mNewsInfos;
	}

	public void setmNewsInfos(ArrayList<NewsInfo> mNewsInfos) {
		this.mNewsInfos = mNewsInfos;
	}

	public NewsInfo getmBannerNewsInfo() {
		return mBannerNewsInfo;
	}

	public void setmBannerNewsInfo(NewsInfo mBannerNewsInfo) {
		this.mBannerNewsInfo = mBannerNewsInfo;
	}

}
