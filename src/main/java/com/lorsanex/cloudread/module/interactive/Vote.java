/*
 * Serializable holder for one vote interaction as the server describes it, kept entirely in
 * strings: mode, choice limits, times, flags, the total count and a list of options.
 * SortVoteAdapter parses total and each option's count into ints when drawing progress bars, and
 * passes the whole object to VoteDetailActivity in an Intent.
 */
package com.lorsanex.cloudread.module.interactive;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 投票互动
 */
public class Vote extends BaseInteractive {
	/**
	 * Serialization compares this fixed value, so stored or passed votes stay readable while the
	 * field layout remains compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Status code and message from the reply that carried this vote.
	 */
	private String code;
	private String message;
	
	// 投票模式 如：单选、多选 1:单选 2：多选
	private String voteMode;

	// 可投票数
	private String maxChoice;

	// 可投票选项
	private String minChoice;
	// 投票开始时间
	private String startTime;
	// 投票结束时间
	private String endTime;
	// 登录标识
	private String isLogin;
	// 是否允许选项投票或取消 0：不允许1：允许
	private String isVote;
	// 票总数
	private String total;
	private String isUserLimit;
	private String userLimitTime;

	/**
	 * May be null; SortVoteAdapter reads only the first two entries and needs at least two to show
	 * any.
	 */
	private ArrayList<VoteOption> voteOptions;
	
	private String voteStatus;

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

	public String getVoteMode() {
		return voteMode;
	}

	public void setVoteMode(String voteMode) {
		this.voteMode = voteMode;
	}

	public String getMaxChoice() {
		return maxChoice;
	}

	public void setMaxChoice(String maxChoice) {
		this.maxChoice = maxChoice;
	}

	public String getMinChoice() {
		return minChoice;
	}

	public void setMinChoice(String minChoice) {
		this.minChoice = minChoice;
	}

	/**
	 * Vote keeps its own startTime and endTime fields, so these overrides read and write those
	 * fields rather than any storage in BaseInteractive.
	 */
	@Override
	public String getStartTime() {
		return startTime;
	}

	@Override
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	@Override
	public String getEndTime() {
		return endTime;
	}

	@Override
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}

	public String getIsVote() {
		return isVote;
	}

	public void setIsVote(String isVote) {
		this.isVote = isVote;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getIsUserLimit() {
		return isUserLimit;
	}

	public void setIsUserLimit(String isUserLimit) {
		this.isUserLimit = isUserLimit;
	}

	public String getUserLimitTime() {
		return userLimitTime;
	}

	public void setUserLimitTime(String userLimitTime) {
		this.userLimitTime = userLimitTime;
	}

	public ArrayList<VoteOption> getVoteOptions() {
		return voteOptions;
	}

	public void setVoteOptions(ArrayList<VoteOption> voteOptions) {
		this.voteOptions = voteOptions;
	}

	
	public String getVoteStatus() {
		return voteStatus;
	}

	public void setVoteStatus(String voteStatus) {
		this.voteStatus = voteStatus;
	}

	/**
	 * As a non-static inner class, each option can only be created from a Vote instance and holds
	 * a reference to it, so serializing an option also writes its enclosing vote; the Serializable
	 * marker lets the option list travel with the vote.
	 */
	class VoteOption implements BaseType, Serializable {

		private static final long serialVersionUID = 1L;
		// 选项内容
		private String optionContent;
		// 选项索引
		private String optionIndex;
		// 投票选项id
		private String optionId;
		// 投票id
		private String optionVoteId;
		// 投票选项得票数
		private String optionCount;
		// 选项图片
		private String optionPic;
		// 选项缩略图
		private String optionPicSmall;

		public String getOptionContent() {
			return optionContent;
		}

		public void setOptionContent(String optionContent) {
			this.optionContent = optionContent;
		}

		public String getOptionIndex() {
			return optionIndex;
		}

		public void setOptionIndex(String optionIndex) {
			this.optionIndex = optionIndex;
		}

		public String getOptionId() {
			return optionId;
		}

		public void setOptionId(String optionId) {
			this.optionId = optionId;
		}

		public String getOptionVoteId() {
			return optionVoteId;
		}

		public void setOptionVoteId(String optionVoteId) {
			this.optionVoteId = optionVoteId;
		}

		/**
		 * Returned as a string; callers that need a number parse it themselves, and
		 * SortVoteAdapter treats a non-numeric value as 0.
		 */
		public String getOptionCount() {
			return optionCount;
		}

		public void setOptionCount(String optionCount) {
			this.optionCount = optionCount;
		}

		public String getOptionPic() {
			return optionPic;
		}

		public void setOptionPic(String optionPic) {
			this.optionPic = optionPic;
		}

		public String getOptionPicSmall() {
			return optionPicSmall;
		}

		public void setOptionPicSmall(String optionPicSmall) {
			this.optionPicSmall = optionPicSmall;
		}

	}
}
