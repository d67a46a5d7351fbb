package com.lorsanex.cloudread.common.moreoptions;

import java.io.Serializable;

/**
 * What is being shared: contentType is the app type (see MoreOptionsPop.getAppType), picPath a local
 * picture file. Serializable because it travels in the "shareInfo" Intent extra.
 */
public class ShareInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String contentType;
	private String contentId;
	private String title;
	private String shareUrl;
	private String summary;
	private String picPath;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
