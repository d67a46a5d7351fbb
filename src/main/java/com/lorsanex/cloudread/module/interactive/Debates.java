package com.lorsanex.cloudread.module.interactive;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * Reply of the debate and debate point list requests.
 */
public class Debates implements BaseType {

	private String code;
	private String message;
	private ArrayList<Debate> debateList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<Debate> getDebateList() {
		return debateList;
	}

	public void setDebateList(ArrayList<Debate> debateList) {
		this.debateList = debateList;
	}
}
