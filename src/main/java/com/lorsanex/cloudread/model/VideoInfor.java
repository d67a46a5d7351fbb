/*
 * Serializable value object for a single video entry: four string fields set and read through
 * plain accessors, with no checks, so any field stays null until its setter is called.
 */
package com.lorsanex.cloudread.model;

import java.io.Serializable;

public class VideoInfor implements BaseType,Serializable {
	private static final long serialVersionUID = 1L;
	private String mp4Url;//视频URL
	private String thumbnail;//图片URL
	private String cutPic;//截图URL
	private String videoId;//视频id号码
	public String getMp4Url() {
		return mp4Url;
	}
	public void setMp4Url(String mp4Url) {
		this.mp4Url = mp4Url;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getCutPic() {
		return cutPic;
	}
	public void setCutPic(String cutPic) {
		this.cutPic = cutPic;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

    
}
