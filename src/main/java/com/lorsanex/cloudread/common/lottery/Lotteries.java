/*
 * Holds the activity list reply: a String code and message, and the activities as Lottery objects.
 */
package com.lorsanex.cloudread.common.lottery;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * Reply of the activity list request.
 */
public class Lotteries implements BaseType {

	private String code;
	private String message;
	/**
	 * Null until setLotteries is called, so callers check before iterating.
	 */
	private ArrayList<Lottery> lotteries;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<Lottery> getLotteries() {
		return lotteries;
	}

	public void setLotteries(ArrayList<Lottery> lotteries) {
		this.lotteries = lotteries;
	}
}
