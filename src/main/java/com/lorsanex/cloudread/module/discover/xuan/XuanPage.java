/*
 * Holds one page of a paged article reply: status code and message, the page number, page size and
 * total count, and the XuanInfo items of that page.
 */
package com.lorsanex.cloudread.module.discover.xuan;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * One page of shared articles; itemlist stays null when the reply has none.
 */
public class XuanPage implements BaseType {

	private String code;
	private String message;
	/**
	 * The three paging numbers are primitives, so each reads 0 until its setter runs.
	 */
	private int pageNo;
	private int pageSize;
	private int totalCount;
	/**
	 * Because this stays null rather than empty when the reply has no items, test getItemlist()
	 * for null before looping over it.
	 */
	private ArrayList<XuanInfo> itemlist;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public ArrayList<XuanInfo> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<XuanInfo> itemlist) {
		this.itemlist = itemlist;
	}
}
