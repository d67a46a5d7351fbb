/*
 * Holds one offline news item: an int id and six strings (title, author, abstract, origin, a
 * full-format time and a time). Each field is filled through its own setter and stays null or 0
 * until set. The class implements BaseType and Serializable.
 */
package com.lorsanex.cloudread.module.offline;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * 离线新闻 (OfflineNewsParser).
 */
public class OfflineNewsMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String author;
	private String mabstract;
	private String origin;
	private String fullFormatTime;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setMabstract(String mabstract) {
		this.mabstract = mabstract;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setFullFormatTime(String fullFormatTime) {
		this.fullFormatTime = fullFormatTime;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
