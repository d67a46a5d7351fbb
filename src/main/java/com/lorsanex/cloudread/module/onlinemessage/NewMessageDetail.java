/*
 * Holds one message as displayed in the online message list: who sent it, to whom, its text, any
 * answer, audio attachment and timestamps. It also carries the list of replies under it.
 * NewMessageListView reads and changes these objects through plain getters and setters. It
 * implements Serializable, so whole objects, reply list included, can be serialized.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

class NewMessageDetail implements BaseType,Serializable{
	/**
	 * Fixed serial version, so serialized instances stay readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String messageId;
	private String userId;
	private String nickName;
	private String senderId;
	private String senderNick;
	private String senderUserName;
	private String senderUserType;
	private String userName;
	private String UserImgUrl;
	private String content;
	private String answer;
	private String answerTimeStr;
	private String createdTimeStr;
	/**
	 * A primitive int, so it reads as 0 until set.
	 */
	private int secure;
	/**
	 * In NewMessageListView the playback timer compares this path with the current playing URL to
	 * decide whether to update the countdown on screen.
	 */
	private String audioPath;
	private String audioDuration;
	/**
	 * Defaults to false for real messages; the list view keeps one instance with this set to true
	 * as a filler row, and the adapter can use the flag to tell the two apart.
	 */
	private Boolean isEmpty=false;
	/**
	 * No default list is created here, so the getter returns null until the setter runs; the list
	 * view's reply delete calls remove on this list directly.
	 */
	private ArrayList<MessageReplyDetail> MessageReplyDetailList;

	public String getSenderUserName() {
		return senderUserName;
	}
	public void setSenderUserName(String senderUserName) {
		this.senderUserName = senderUserName;
	}
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSenderUserType() {
		return senderUserType;
	}
	public void setSenderUserType(String senderUserType) {
		this.senderUserType = senderUserType;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAnswerTimeStr() {
		return answerTimeStr;
	}
	public void setAnswerTimeStr(String answerTimeStr) {
		this.answerTimeStr = answerTimeStr;
	}
	public String getSenderId() {
		return senderId;
	}
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	public String getSenderNick() {
		return senderNick;
	}
	public void setSenderNick(String senderNick) {
		this.senderNick = senderNick;
	}
	public String getCreatedTimeStr() {
		return createdTimeStr;
	}
	public void setCreatedTimeStr(String createdTimeStr) {
		this.createdTimeStr = createdTimeStr;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public int getSecure() {
		return secure;
	}
	public void setSecure(int secure) {
		this.secure = secure;
	}
	public String getUserImgUrl() {
		return UserImgUrl;
	}
	public void setUserImgUrl(String userImgUrl) {
		UserImgUrl = userImgUrl;
	}
	public Boolean getIsEmpty() {
		return isEmpty;
	}
	public void setIsEmpty(Boolean isEmpty) {
		this.isEmpty = isEmpty;
	}
	public ArrayList<MessageReplyDetail> getMessageReplyDetailList() {
		return MessageReplyDetailList;
	}
	public void setMessageReplyDetailList(
			ArrayList<MessageReplyDetail> messageReplyDetailList) {
		MessageReplyDetailList = messageReplyDetailList;
	}
	public String getAudioPath() {
		return audioPath;
	}
	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
	public String getAudioDuration() {
		return audioDuration;
	}
	public void setAudioDuration(String audioDuration) {
		this.audioDuration = audioDuration;
	}
	

}
