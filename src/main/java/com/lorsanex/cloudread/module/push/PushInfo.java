/*
 * Holds one parsed push notification. Only url has a getter, so content, type and id are set and
 * kept for serialization but never read through this class.
 */
package com.lorsanex.cloudread.module.push;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * 推送 info: url path (u), text (d), type (t), id (i).
 */
public class PushInfo implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String content;
	private String type;
	private String id;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}
}
