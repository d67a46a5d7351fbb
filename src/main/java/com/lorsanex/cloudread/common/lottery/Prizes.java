/*
 * Holds the winning-record reply: a String code and message, and the records as Prize objects.
 */
package com.lorsanex.cloudread.common.lottery;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * Reply of the winning record request.
 */
public class Prizes implements BaseType {

	private String code;
	private String message;
	/**
	 * Null until setPrizes is called, so callers check before iterating.
	 */
	private ArrayList<Prize> prizes;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<Prize> getPrizes() {
		return prizes;
	}

	public void setPrizes(ArrayList<Prize> prizes) {
		this.prizes = prizes;
	}
}
