package com.lorsanex.cloudread.module.me;

/**
 * One row of the points history; time is already formatted as "MM-dd HH:mm".
 */
public class Point {

	private String time;
	private String ruleName;
	private String ruleScore;
	private String scoreBalance;

	public void setTime(String time) {
		this.time = time;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public void setRuleScore(String ruleScore) {
		this.ruleScore = ruleScore;
	}

	public void setScoreBalance(String scoreBalance) {
		this.scoreBalance = scoreBalance;
	}

	public String getTime() {
		return time;
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getRuleScore() {
		return ruleScore;
	}

	public String getScoreBalance() {
		return scoreBalance;
	}
}
