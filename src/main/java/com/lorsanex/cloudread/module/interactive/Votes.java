package com.lorsanex.cloudread.module.interactive;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * Reply of the vote list and vote detail requests.
 */
public class Votes implements BaseType {

	private String code;
	private String message;
	private ArrayList<Vote> voteList;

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

	public ArrayList<Vote> getVoteList() {
		return voteList;
	}

	public void setVoteList(ArrayList<Vote> voteList) {
		this.voteList = voteList;
	}
}
