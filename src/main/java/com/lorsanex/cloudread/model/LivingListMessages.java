/*
 * Holds one page of posts with its reply code and page numbers; currentPage and totalPage have
 * setters only and stay 0 until set.
 */
package com.lorsanex.cloudread.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of live guide posts.
 */
public class LivingListMessages implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private int currentPage;
	private int totalPage;
	/**
	 * Null until setList is called; getList returns the stored list itself.
	 */
	private ArrayList<LivingListMessage> list;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public ArrayList<LivingListMessage> getList() {
		return list;
	}

	public void setList(ArrayList<LivingListMessage> list) {
		this.list = list;
	}
}
