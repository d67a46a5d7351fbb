package com.lorsanex.cloudread.vdisk.model;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * Answer of the cloud-disk folder-create and upload calls: code "1" is success, "10" means log in
 * again; on success message holds the new file or folder id, name the stored name.
 */
public class FileMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private String name;
	private String createTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
