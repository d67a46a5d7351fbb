/*
 * Describes one audio item with an id, source, name, singer, two links and a duration; only the
 * radio link can be read back.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * 新闻音频 (RadioParser "audio" object); duration as sent.
 */
public class Radio implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * A primitive int, so it holds 0 until setDuration runs.
	 */
	private int duration;
	private String source;
	private String radioUrl;
	private String name;
	private String singer;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getRadioUrl() {
		return radioUrl;
	}

	public void setRadioUrl(String radioUrl) {
		this.radioUrl = radioUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
