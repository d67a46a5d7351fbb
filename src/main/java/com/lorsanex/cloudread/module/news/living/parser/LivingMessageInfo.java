/*
 * Serializable holder for a live stream's eight string fields, each stored by a plain setter with
 * no checks. Only setters are declared, so this class's own methods give no way to read the values
 * back.
 */
package com.lorsanex.cloudread.module.news.living.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * 直播 stream info (LivingMessageParser).
 */
public class LivingMessageInfo implements BaseType, Serializable {
	/**
	 * A fixed id keeps saved instances loadable as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String code;
	private String appId;
	private String id;
	private String liveId;
	private String relationId;
	private String sourceType;
	private String url;
	private String resolutions;

	public void setCode(String code) {
		this.code = code;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setResolutions(String resolutions) {
		this.resolutions = resolutions;
	}
}
