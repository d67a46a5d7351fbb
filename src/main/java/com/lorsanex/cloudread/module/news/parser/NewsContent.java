/*
 * Wraps a response body as one string that stays null until setContent is called; nothing here
 * parses or trims it.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * 新闻正文: the whole response text.
 */
public class NewsContent implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
