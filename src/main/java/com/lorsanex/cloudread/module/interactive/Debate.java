/*
 * Holds a debate motion, with its positive and negative sides and the count for each, or a point
 * posted in a debate, with the id and title of that debate and, when it answers another point,
 * that point's id, poster and title and which side it took.
 */
package com.lorsanex.cloudread.module.interactive;

/**
 * A debate (motion) or one point posted in a debate. userName holds the poster's id and
 * userNickName the displayed name; the parent fields describe the point replied to.
 */
public class Debate extends BaseInteractive {

	/**
	 * Its own serial version lets a Debate passed as an Intent extra read back with the same
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String positive;
	private String negative;
	/**
	 * The counts are strings: "12" plus "3" concatenates to "123", so parse both before adding or
	 * comparing to get 15.
	 */
	private String positiveCount;
	private String negativeCount;
	private String postTime;
	private boolean end;
	/**
	 * Its setter is setIsPositive, which keeps it apart from setPositive, the setter for the
	 * positive side's text.
	 */
	private boolean isPositive;
	private String debateId;
	private String debateTitle;
	private String parentId;
	private String parentUserId;
	private String parentUserName;
	private String parentTitle;
	/**
	 * A primitive, so it reads false when never set, the same as an explicit false.
	 */
	private boolean parentIsPositive;

	public String getPositive() {
		return positive;
	}

	public void setPositive(String positive) {
		this.positive = positive;
	}

	public String getNegative() {
		return negative;
	}

	public void setNegative(String negative) {
		this.negative = negative;
	}

	public String getPositiveCount() {
		return positiveCount;
	}

	public void setPositiveCount(String positiveCount) {
		this.positiveCount = positiveCount;
	}

	public String getNegativeCount() {
		return negativeCount;
	}

	public void setNegativeCount(String negativeCount) {
		this.negativeCount = negativeCount;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public void setIsPositive(boolean isPositive) {
		this.isPositive = isPositive;
	}

	public String getDebateId() {
		return debateId;
	}

	public void setDebateId(String debateId) {
		this.debateId = debateId;
	}

	public String getDebateTitle() {
		return debateTitle;
	}

	public void setDebateTitle(String debateTitle) {
		this.debateTitle = debateTitle;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setParentUserId(String parentUserId) {
		this.parentUserId = parentUserId;
	}

	public String getParentUserName() {
		return parentUserName;
	}

	public void setParentUserName(String parentUserName) {
		this.parentUserName = parentUserName;
	}

	public String getParentTitle() {
		return parentTitle;
	}

	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}

	public boolean isParentIsPositive() {
		return parentIsPositive;
	}

	public void setParentIsPositive(boolean parentIsPositive) {
		this.parentIsPositive = parentIsPositive;
	}
}
