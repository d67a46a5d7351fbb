/*
 * Holds one prize entry, used both for a draw result and for one record of the winning history.
 * All twenty-two fields are Strings set by a parser, so numbers such as score, points and level
 * arrive as text, and fields one use never sets stay null.
 */
package com.lorsanex.cloudread.common.lottery;

import com.lorsanex.cloudread.model.BaseType;

/**
 * A draw result (luckDraw reply) or one record of the winning history.
 */
public class Prize implements BaseType {

	private String code;
	private String message;
	/**
	 * A code with its description text next to it; callers read both through their getters.
	 */
	private String prizeCode;
	private String prizeCodeDes;
	private String userName;
	/**
	 * Text; parse it before doing arithmetic with it.
	 */
	private String userScore;
	private String userPhone;
	private String userIp;
	/**
	 * prizeNo, prizeName and prizeImgUrl are independent strings; a missing image address does not
	 * affect the name.
	 */
	private String prizeNo;
	private String prizeName;
	private String prizeImgUrl;
	private String prizeType;
	private String prizeMemo;
	private String prizeLevel;
	/**
	 * Time stored as text with no parsing here.
	 */
	private String prizeTime;
	/**
	 * Record id of a history entry; it stays null when the setter is never called.
	 */
	private String recordId;
	private String actNo;
	private String actName;
	/**
	 * Points spent, as text; callers parse before summing.
	 */
	private String spendPoint;
	/**
	 * Held as text, so checks compare its exact string value.
	 */
	private String grantState;
	private String type;
	private String trophyCode;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPrizeCode() {
		return prizeCode;
	}

	public void setPrizeCode(String prizeCode) {
		this.prizeCode = prizeCode;
	}

	public String getPrizeCodeDes() {
		return prizeCodeDes;
	}

	public void setPrizeCodeDes(String prizeCodeDes) {
		this.prizeCodeDes = prizeCodeDes;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public void setPrizeNo(String prizeNo) {
		this.prizeNo = prizeNo;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}

	public String getPrizeImgUrl() {
		return prizeImgUrl;
	}

	public void setPrizeImgUrl(String prizeImgUrl) {
		this.prizeImgUrl = prizeImgUrl;
	}

	public String getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(String prizeType) {
		this.prizeType = prizeType;
	}

	public void setPrizeMemo(String prizeMemo) {
		this.prizeMemo = prizeMemo;
	}

	public void setPrizeLevel(String prizeLevel) {
		this.prizeLevel = prizeLevel;
	}

	public void setPrizeTime(String prizeTime) {
		this.prizeTime = prizeTime;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setActNo(String actNo) {
		this.actNo = actNo;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getSpendPoint() {
		return spendPoint;
	}

	public void setSpendPoint(String spendPoint) {
		this.spendPoint = spendPoint;
	}

	public String getGrantState() {
		return grantState;
	}

	public void setGrantState(String grantState) {
		this.grantState = grantState;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTrophyCode() {
		return trophyCode;
	}

	public void setTrophyCode(String trophyCode) {
		this.trophyCode = trophyCode;
	}
}
