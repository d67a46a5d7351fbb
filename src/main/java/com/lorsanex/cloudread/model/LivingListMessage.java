/*
 * Holds one post of a paged list as a parser sets it: an author name with two avatar urls, text, a
 * count kept as a string, picture urls, video entries and a flag the screen can toggle. Getters
 * hand back the stored lists themselves, so edits through them change this object.
 */
package com.lorsanex.cloudread.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One live guide post (VideoLivingListParser). releaseType "0" text, "1" pictures, "3" video.
 */
public class LivingListMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String time;	// publishAt, epoch ms
	private String content;
	private String upNum;
	private String liveId;
	private String name;
	private String avatar50Url;
	private String avatar180Url;
	/**
	 * Held as a string, so callers compare it with equals against "0", "1" or "3".
	 */
	private String releaseType;
	/**
	 * Null until setImageUrl is called; no copy is made on set or get.
	 */
	private ArrayList<String> imageUrl;
	private ArrayList<VideoInfor> videoList;
	/**
	 * False until setIsZan is called.
	 */
	private boolean isZan;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUpNum(String upNum) {
		this.upNum = upNum;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar50Url() {
		return avatar50Url;
	}

	public void setAvatar50Url(String avatar50Url) {
		this.avatar50Url = avatar50Url;
	}

	public void setAvatar180Url(String avatar180Url) {
		this.avatar180Url = avatar180Url;
	}

	public String getReleaseType() {
		return releaseType;
	}

	public void setReleaseType(String releaseType) {
		this.releaseType = releaseType;
	}

	public ArrayList<String> getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(ArrayList<String> imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ArrayList<VideoInfor> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<VideoInfor> videoList) {
		this.videoList = videoList;
	}

	public boolean getIsZan() {
		return isZan;
	}

	public void setIsZan(boolean isZan) {
		this.isZan = isZan;
	}
}
