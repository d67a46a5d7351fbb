package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;
import com.lorsanex.cloudread.model.mapnews.MarkerData;

import java.io.Serializable;

/**
 * Model for one map-annotated news item. The String fields default to "" rather than null, so
 * their getters return an empty string until set.
 */
public class MapNewsInfo implements BaseType, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Known values for type. Nothing in this class checks that type holds one of them.
	 */
	public final static String TYPE_TEXT = "text";
	public final static String TYPE_PIC = "pic";
	public final static String TYPE_VID = "vid";
	private String title = "";
	private String typeData = "";
	private String typeData2 = "";
	private String desc = "";
	private String url = "";
	private String date = "";
	private String locusName = "";
	private String weiXinUrl = "";
	private String videoCover = "";
	/**
	 * Both image sizes are kept as the raw strings from the response.
	 */
	private String imgSize = "";
	private String imgSize2 = "";
	private String type = "";

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the typeData
	 */
	public String getTypeData() {
		return typeData;
	}

	/**
	 * @param typeData
	 *            the typeData to set
	 */
	public void setTypeData(String typeData) {
		this.typeData = typeData;
	}

	/**
	 * @return the typeData2
	 */
	public String getTypeData2() {
		return typeData2;
	}

	/**
	 * @param typeData2
	 *            the typeData2 to set
	 */
	public void setTypeData2(String typeData2) {
		this.typeData2 = typeData2;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		// MapNewsInfoParser fills this from the response key "timeStart".
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the locusName
	 */
	public String getLocusName() {
		return locusName;
	}

	/**
	 * @param locusName
	 *            the locusName to set
	 */
	public void setLocusName(String locusName) {
		this.locusName = locusName;
	}

	/**
	 * Null until setMarkerData is called. MapNewsInfoParser always sets it from "lng" and "lat".
	 */
	private MarkerData markerData;

	/**
	 * @return the markerData
	 */
	public MarkerData getMarkerData() {
		return markerData;
	}

	/**
	 * @param markerData
	 *            the markerData to set
	 */
	public void setMarkerData(MarkerData markerData) {
		this.markerData = markerData;
	}

	/**
	 * Filled from the response key "weixinUrl", which differs in case from the field name.
	 */
	public String getWeiXinUrl() {
		return weiXinUrl;
	}

	public void setWeiXinUrl(String weiXinUrl) {
		this.weiXinUrl = weiXinUrl;
	}

	public String getVideoCover() {
		return videoCover;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	public String getImgSize() {
		return imgSize;
	}

	public void setImgSize(String imgSize) {
		this.imgSize = imgSize;
	}

	public String getImgSize2() {
		return imgSize2;
	}

	public void setImgSize2(String imgSize2) {
		this.imgSize2 = imgSize2;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
