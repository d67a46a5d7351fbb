/*
 * Describes one lottery activity. A single class serves both the online list and the local shake
 * chance, so any field a given use never sets stays null, or 0 for the int actCount. Names, times,
 * status, image and link are plain text set through setters.
 */
package com.lorsanex.cloudread.common.lottery;

import com.lorsanex.cloudread.model.BaseType;

/**
 * A lottery activity: an online activity from the list request, or a local shake chance
 * (actCount = chances left) stored in _lottery_info.
 */
public class Lottery implements BaseType {

	private String code;
	private String message;
	private String sysId;
	private String sysName;
	private String openState;
	private String actNo;
	private String actName;
	/**
	 * Begin and end times are stored as text; comparing two of them as strings orders them by time
	 * only if both use the same fixed-width format.
	 */
	private String actBeginTime;
	private String actEndTime;
	private String actStatus;
	private String actStatusDes;
	/**
	 * Image address and page address are separate strings; neither is derived from the other.
	 */
	private String actImgURL;
	private String actUrl;
	private String actCreateTime;
	/**
	 * An int, so an unset value reads 0, the same as no chances left.
	 */
	private int actCount;
	private String type;
	/**
	 * Text, unlike the int actCount, so a caller doing arithmetic parses it first and handles
	 * null.
	 */
	private String count;
	/**
	 * Text as well; parse it before adding or comparing points.
	 */
	private String spendPoint;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public void setOpenState(String openState) {
		this.openState = openState;
	}

	public String getActNo() {
		return actNo;
	}

	public void setActNo(String actNo) {
		this.actNo = actNo;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getActBeginTime() {
		return actBeginTime;
	}

	public void setActBeginTime(String actBeginTime) {
		this.actBeginTime = actBeginTime;
	}

	public String getActEndTime() {
		return actEndTime;
	}

	public void setActEndTime(String actEndTime) {
		this.actEndTime = actEndTime;
	}

	public String getActStatus() {
		return actStatus;
	}

	public void setActStatus(String actStatus) {
		this.actStatus = actStatus;
	}

	public void setActStatusDes(String actStatusDes) {
		this.actStatusDes = actStatusDes;
	}

	public String getActImgURL() {
		return actImgURL;
	}

	public void setActImgURL(String actImgURL) {
		this.actImgURL = actImgURL;
	}

	public String getActUrl() {
		return actUrl;
	}

	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}

	public void setActCreateTime(String actCreateTime) {
		this.actCreateTime = actCreateTime;
	}

	public int getActCount() {
		return actCount;
	}

	public void setActCount(int actCount) {
		this.actCount = actCount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getSpendPoint() {
		return spendPoint;
	}

	public void setSpendPoint(String spendPoint) {
		this.spendPoint = spendPoint;
	}
}
