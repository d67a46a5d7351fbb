/*
 * Holds the result of a news search as NewsSearchParser fills it: four string values read from the
 * top level of the response and the list of parsed NewsInfo items. It has no logic of its own.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新闻查询搜索信息
 */
public class NewsSearch implements BaseType, Serializable {
    private static final long serialVersionUID = 1L;
    private String siteId;
    private String pageNum;
    private String trsflag;
    private String channelId;
    /**
     * The getter returns this list itself, not a copy, so a caller's changes are seen by this
     * object.
     */
    private ArrayList<NewsInfo> searchList;
    
	public String getSiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public String getPageNum() {
		return pageNum;
	}
	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}
	public String getTrsflag() {
		return trsflag;
	}
	public void setTrsflag(String trsflag) {
		this.trsflag = trsflag;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public ArrayList<NewsInfo> getSearchList() {
		return searchList;
	}
	public void setSearchList(ArrayList<NewsInfo> searchList) {
		this.searchList = searchList;
	}
}
