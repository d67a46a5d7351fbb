/*
 * Holds one page of a collection list: the reply code, message and page marker as strings, plus
 * the page's items.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人收藏 page: code, message, page and the items.
 */
public class XuanCollectPage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private String page;
	/**
	 * Kept by reference; null until setItemlist runs, so check before iterating.
	 */
	private ArrayList<XuanCollectInfo> itemlist;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public ArrayList<XuanCollectInfo> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<XuanCollectInfo> itemlist) {
		this.itemlist = itemlist;
	}
}
