/*
 * Holds one map or timeline news reply: an id, an image link, a link string and a list of
 * MapNewsInfo entries, plus a timeline flag, a time scale, a type and a title.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.List;

/**
 * 地图/时间线新闻 response. type (0 address, 1 time) and title are set by the screens.
 */
public class MapNewsMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String picUrl;
	private String weixinurl;
	/**
	 * Stored by reference: setInfoList keeps the caller's list, so later changes to it show
	 * through getInfoList; null until set.
	 */
	private List<MapNewsInfo> infoList;
	private boolean hasTimeline;
	private int timeScale;
	/**
	 * Stays 0 until setType runs, which counts as the address kind.
	 */
	private int type;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getWeixinurl() {
		return weixinurl;
	}

	public void setWeixinurl(String weixinurl) {
		this.weixinurl = weixinurl;
	}

	public List<MapNewsInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<MapNewsInfo> infoList) {
		this.infoList = infoList;
	}

	public void setHasTimeline(boolean hasTimeline) {
		this.hasTimeline = hasTimeline;
	}

	public void setTimeScale(int timeScale) {
		this.timeScale = timeScale;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
