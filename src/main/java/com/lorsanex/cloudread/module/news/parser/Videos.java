/*
 * Carries a result code and the raw JSON array of video entries from a list response; the entries
 * stay as JSONArray elements until a caller reads them.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

import org.json.JSONArray;

public class Videos implements BaseType,Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private JSONArray videoList;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public JSONArray getVideoList() {
		return videoList;
	}
	public void setVideoList(JSONArray videoList) {
		this.videoList = videoList;
	}
	
	
}
