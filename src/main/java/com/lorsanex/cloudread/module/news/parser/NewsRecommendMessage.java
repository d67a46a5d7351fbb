/*
 * Holds a recommendation reply: a code and message that are only stored, and a news list that
 * stays null until set and is returned as the same list object.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相关推荐 response: code, message and the news list.
 */
public class NewsRecommendMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private ArrayList<NewsInfo> newsList;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNewsList(ArrayList<NewsInfo> newsList) {
		this.newsList = newsList;
	}

	public ArrayList<NewsInfo> getNewsList() {
		return newsList;
	}
}
