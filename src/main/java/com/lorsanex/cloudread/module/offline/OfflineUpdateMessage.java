/*
 * Holds a reply: a status code string, a message and a list of OfflineDetails, each set and read
 * through accessors. getMsgList returns the held list itself, which is null until setMsgList is
 * called.
 */
package com.lorsanex.cloudread.module.offline;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 离线栏目更新信息 (OfflineUpdateMessageParser); code "0" means success.
 */
public class OfflineUpdateMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private ArrayList<OfflineDetails> msgList;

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

	public ArrayList<OfflineDetails> getMsgList() {
		return msgList;
	}

	public void setMsgList(ArrayList<OfflineDetails> msgList) {
		this.msgList = msgList;
	}
}
