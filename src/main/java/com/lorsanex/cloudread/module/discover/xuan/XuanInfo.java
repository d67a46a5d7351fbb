/*
 * Holds one feed article, extending NewsInfo with issue dates, author details, image addresses,
 * comments and original-source fields. It is a plain holder: each getter returns its field as last
 * set, and setters store list references without copying.
 */
package com.lorsanex.cloudread.module.discover.xuan;

import com.lorsanex.cloudread.common.comments.NewsComment;
import com.lorsanex.cloudread.module.footprint.FootprintRecord;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;

import java.util.ArrayList;

public class XuanInfo extends NewsInfo {

    private static final long serialVersionUID = 1L;
    
    /**
     * String fields start as empty strings, so their getters return "" rather than null until set;
     * the two lists, privateShare and footprint start as null.
     */
    private String issueDate = "";
    private String issueLongDate = "";
    
    private String contentId = "";
    private String content = "";

    private String userType = "";
    private String userId = "";
    private String userName = "";
    private String nickName = "";

    private String operPic50 = "";
    private String operPic100 = "";
    private String operPic120 = "";

    private String smallpicUrl = "";
    private String middlepicUrl = "";
    private String originalPicUrl = "";

    /**
     * The field name starts with a capital letter; the setter assigns it without this, which works
     * because the parameter name differs in case.
     */
    private ArrayList<NewsComment> NewsCommentList;

    /**
     * Kept as text, not a number, so any arithmetic needs parsing first.
     */
    private String repeateUserNumber = "";
    private String shareMessage = "";

    private String appType = "";
    private String originalTitle = "";
    private String originalTime = "";
    private String originalName = "";
    private ArrayList<String> picList;
    private String privateShare;
    
    private FootprintRecord footprint;
    
    /**
     * XuanFriendHomeActivity sends the last entry's issue date back as the lastTime cursor for the
     * next page, so the string is passed on unchanged.
     */
    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getIssueLongDate() {
        return issueLongDate;
    }

    public void setIssueLongDate(String issueLongDate) {
        this.issueLongDate = issueLongDate;
    }
    
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Overrides NewsInfo's content accessors to use this class's own field, without calling the
     * superclass versions.
     */
    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Like the content accessors, these keep userId in this class's own field and do not call
     * NewsInfo's versions.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOperPic50() {
        return operPic50;
    }

    public void setOperPic50(String operPic50) {
        this.operPic50 = operPic50;
    }

    public String getOperPic100() {
        return operPic100;
    }

    public void setOperPic100(String operPic100) {
        this.operPic100 = operPic100;
    }

    public String getOperPic120() {
        return operPic120;
    }

    public void setOperPic120(String operPic120) {
        this.operPic120 = operPic120;
    }
    
    public String getSmallpicUrl() {
        return smallpicUrl;
    }

    public void setSmallpicUrl(String smallpicUrl) {
        this.smallpicUrl = smallpicUrl;
    }

    public String getMiddlepicUrl() {
        return middlepicUrl;
    }

    public void setMiddlepicUrl(String middlepicUrl) {
        this.middlepicUrl = middlepicUrl;
    }

    public String getOriginalPicUrl() {
        return originalPicUrl;
    }

    public void setOriginalPicUrl(String originalPicUrl) {
        this.originalPicUrl = originalPicUrl;
    }

    /**
     * Returns null until set; XuanCommAdapter's constructor treats a null list as empty and keeps
     * its own empty list.
     */
    public ArrayList<NewsComment> getNewsCommentList() {
        return NewsCommentList;
    }

    public void setNewsCommentList(ArrayList<NewsComment> newsCommentList) {
        NewsCommentList = newsCommentList;
    }

    public String getRepeateUserNumber() {
        return repeateUserNumber;
    }

    public void setRepeateUserNumber(String repeateUserNumber) {
        this.repeateUserNumber = repeateUserNumber;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getOriginalTime() {
        return originalTime;
    }

    public void setOriginalTime(String originalTime) {
        this.originalTime = originalTime;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

	/**
	 * Stored and returned by reference, so changes made through the returned list show up in this
	 * object.
	 */
	public ArrayList<String> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}

	public String getPrivateShare() {
		return privateShare;
	}

	public void setPrivateShare(String privateShare) {
		this.privateShare = privateShare;
	}

	/**
	 * Starts null, so callers must check before use.
	 */
	public FootprintRecord getFootprint() {
		return footprint;
	}

	public void setFootprint(FootprintRecord footprint) {
		this.footprint = footprint;
	}

    
}
