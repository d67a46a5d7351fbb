/*
 * Holds a parsed guestbook list reply. Only the detail list has a getter, so code and message can
 * be set but are never read back through this class.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 留言 list: code (200 ok), message and the messages.
 */
public class NewMessages implements BaseType, Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int code;
	private String message;
	private ArrayList<NewMessageDetail> newMessageDetailList;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<NewMessageDetail> getNewMessageDetailList() {
		return newMessageDetailList;
	}

	public void setNewMessageDetailList(ArrayList<NewMessageDetail> newMessageDetailList) {
		this.newMessageDetailList = newMessageDetailList;
	}
}
