/*
 * Groups a topic's id, title and image with the list of news items that belong to it, all exposed
 * through getters and setters.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专题: id, title, img, and the topic's news (SingleTopicParser).
 */
public class TopicInfo implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String img;
	/**
	 * Kept by reference and null until set, so check for null before iterating.
	 */
	private ArrayList<NewsInfo> itemList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public ArrayList<NewsInfo> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<NewsInfo> itemList) {
		this.itemList = itemList;
	}
}
