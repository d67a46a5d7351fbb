/*
 * Holds one page of a follow or dynamics list reply: status code and message, the lastTime cursor,
 * a type code, a background image and signature, and the FollowInfo rows of the page.
 */
package com.lorsanex.cloudread.module.follow;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * One page of a follow / dynamics list; lastTime is the cursor of the next page.
 */
public class FollowPage implements BaseType {

	private String code;
	private String message;
	/**
	 * Kept as the raw string from the reply and handed back unchanged to request the following
	 * page.
	 */
	private String lastTime;
	private String typeCode;
	private String bgImg;
	private String signature;
	/**
	 * Null until set; stored and returned by reference, so changes by a caller show in this page.
	 */
	private ArrayList<FollowInfo> followList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public ArrayList<FollowInfo> getFollowList() {
		return followList;
	}

	public void setFollowList(ArrayList<FollowInfo> followList) {
		this.followList = followList;
	}
}
