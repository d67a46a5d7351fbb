package com.lorsanex.cloudread.module.interactive;

/**
 * One carousel item of the interactive tab: type "0" is a debate, "1" a vote.
 */
public class Interactive extends BaseInteractive {

	private static final long serialVersionUID = 1L;

	private String type;
	private String publicTime;
	private String positive;
	private String negative;
	private String positiveCount;
	private String negativeCount;
	private String voteMode;
	private String totalSecond;
	private String spendSecond;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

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

	public String getVoteMode() {
		return voteMode;
	}

	public void setVoteMode(String voteMode) {
		this.voteMode = voteMode;
	}

	public void setTotalSecond(String totalSecond) {
		this.totalSecond = totalSecond;
	}

	public void setSpendSecond(String spendSecond) {
		this.spendSecond = spendSecond;
	}
}
