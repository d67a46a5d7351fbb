/*
 * Serializable page result. The code, message and page number can only be set, and only the item
 * list can be read back. Items are CollectFollowInfo entries in the order the list holds them.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 关注收藏 page: code, message, page and the items.
 */
public class CollectFollowPage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private String page;
	private ArrayList<CollectFollowInfo> itemlist;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPage(String page) {
		this.page = page;
	}

	/**
	 * Returns the stored list itself, or null if setItemlist was never called; changes made
	 * through it show in this page.
	 */
	public ArrayList<CollectFollowInfo> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<CollectFollowInfo> itemlist) {
		this.itemlist = itemlist;
	}
}
