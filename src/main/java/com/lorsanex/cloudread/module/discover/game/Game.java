/*
 * Holds one game of the game list: id, type, title, url, picUrl and time can all be set, but only
 * title, url and picUrl can be read back, so the rest stay write-only.
 */
package com.lorsanex.cloudread.module.discover.game;

/**
 * One game of the game list.
 */
public class Game {

	private String id;
	private String type;
	private String title;
	private String url;
	private String picUrl;
	private String time;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
