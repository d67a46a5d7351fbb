/*
 * Holds one page of comments: the row and page totals, the current page number and the comments on
 * this page, all set by a parser and read through getters.
 */
package com.lorsanex.cloudread.common.comments;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of comments (NewsCommentsParser).
 */
public class NewsComments implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private int totalRows;
	/**
	 * Text while totalPage is an int, so a last-page check parses it first, e.g. "3" becomes 3 and
	 * is compared with totalPage 3.
	 */
	private String currentPage;
	private int totalPage;
	/**
	 * Null until setNewsCommentList is called, so callers check before iterating.
	 */
	private ArrayList<NewsComment> newsCommentList;

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public ArrayList<NewsComment> getNewsCommentList() {
		return newsCommentList;
	}

	public void setNewsCommentList(ArrayList<NewsComment> newsCommentList) {
		this.newsCommentList = newsCommentList;
	}
}
