/*
 * Holds the reply to a friend group request: a status code and message, a count, and the list of
 * XuanGroupInfo groups, of which callers read the code and the list.
 */
package com.lorsanex.cloudread.module.discover.xuan;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * Reply of the friend group request.
 */
public class XuanGroup implements BaseType {

	private String code;
	private String message;
	private int count;
	/**
	 * The list is stored and returned by reference, so a caller that changes the returned list
	 * changes this reply too.
	 */
	private ArrayList<XuanGroupInfo> itemlist;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<XuanGroupInfo> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<XuanGroupInfo> itemlist) {
		this.itemlist = itemlist;
	}
}
