/*
 * Serializable result for a city's local news: response code, message, city id and name, and a
 * list of NewsInfo. All fields except the message can be read back through getters; none is
 * validated, and any may stay null if never set.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 本地新闻 response: code, message, city and the news list.
 */
public class LocalMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private String cityId;
	private String cityName;
	private ArrayList<NewsInfo> localList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * Returns the stored list reference, so it is null when setLocalList was never called, and
	 * edits through it change this object's list.
	 */
	public ArrayList<NewsInfo> getLocalList() {
		return localList;
	}

	public void setLocalList(ArrayList<NewsInfo> localList) {
		this.localList = localList;
	}
}
