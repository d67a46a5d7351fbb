package com.lorsanex.cloudread.module.news.parser;

import java.io.Serializable;

/**
 * Holds two timestamp strings, attennst and xwqnst, that NewMessageTimestampParser fills from the
 * "content" object. Both are null until set.
 */
public class NewMessageTimestamp implements Serializable{
	private static final long serialVersionUID = 3801222929457879107L;
	
	private String mAttennst;
	private String mXwqnst;

	
	
	public String getAttennst() {
		return mAttennst;
	}
	public void setAttennst(String mAttennst) {
		this.mAttennst = mAttennst;
	}
	public String getXwqnst() {
		return mXwqnst;
	}
	public void setXwqnst(String mXwqnst) {
		this.mXwqnst = mXwqnst;
	}
	
	
}
