package com.lorsanex.cloudread.module.interactive;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * Reply of the carousel list request.
 */
public class Interactives implements BaseType {

	private String code;
	private String message;
	private ArrayList<Interactive> interactiveList;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<Interactive> getInteractiveList() {
		return interactiveList;
	}

	public void setInteractiveList(ArrayList<Interactive> interactiveList) {
		this.interactiveList = interactiveList;
	}
}
