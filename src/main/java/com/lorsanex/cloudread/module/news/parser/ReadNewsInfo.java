package com.lorsanex.cloudread.module.news.parser;

/**
 * 浏览记录 (one row of _read_news); id is the row's _id.
 */
public class ReadNewsInfo extends NewsInfo {
	private static final long serialVersionUID = 1L;
	private int id;

	public void setId(int id) {
		this.id = id;
	}
}
