package com.lorsanex.cloudread.module.me;

import java.util.List;

/**
 * One page of the points history; pointDesUrl is the "how to earn points" page.
 */
public class Points {

	private String code;
	private String message;
	private String pageNo;
	private String pageSize;
	private String pointDesUrl;
	private List<Point> pointList;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPointDesUrl() {
		return pointDesUrl;
	}

	public void setPointDesUrl(String pointDesUrl) {
		this.pointDesUrl = pointDesUrl;
	}

	public List<Point> getPointList() {
		return pointList;
	}

	public void setPointList(List<Point> pointList) {
		this.pointList = pointList;
	}
}
