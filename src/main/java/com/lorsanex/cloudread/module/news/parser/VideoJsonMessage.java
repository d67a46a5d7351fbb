/*
 * Holds one video's description: a numeric id, title, text, image and cover paths, and two video
 * file paths, set field by field through setters.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * Video description (VideoJsonParser).
 */
public class VideoJsonMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A long, so ids past the int range still fit; it holds 0 until setId runs.
	 */
	private long id;
	private String title;
	private String description;
	private String imgPath;
	private String flvPath;
	private String coverPath;
	private String mp4Path;

	public void setId(long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setFlvPath(String flvPath) {
		this.flvPath = flvPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void setMp4Path(String mp4Path) {
		this.mp4Path = mp4Path;
	}
}
