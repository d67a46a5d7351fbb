/*
 * Holds one row of the follow and dynamics lists: the user and, for a dynamics row, the item
 * itself with its texts, links, pictures, comment count and type. The Map constructor fills only
 * the four user fields from a friend list row and leaves the rest null; the no-argument
 * constructor serves rows filled through the setters. FollowPage carries a list of these, and
 * getId ties each entry to its user.
 */
package com.lorsanex.cloudread.module.follow;

import com.lorsanex.cloudread.module.footprint.FootprintRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * A followed user and / or one item of his dynamics (messageType: 20 blog, 30/31 pictures,
 * 40 video, 60 microblog, 120 footprint, 170 forum, 290 media). Serializable because it is
 * passed to PortalActivity as "followInfo". empty marks the filler row of short lists.
 */
public class FollowInfo implements Serializable {

	/**
	 * A fixed serial version lets an entry written into the "followInfo" extra read back in
	 * PortalActivity with the same class.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String nickName;
	private String userType;
	private String avatar;
	/**
	 * abztract, orginalPicUrl and orginalTime keep those spellings in their accessor names too, so
	 * a rename must change field, getter and setter together.
	 */
	private String abztract;
	/**
	 * A primitive, so an entry reads as not followed until setFollowed(true) is called.
	 */
	private boolean followed;
	private String issueDate;
	private String createTime;
	private String title;
	private String content;
	private String orginalPicUrl;
	private String smallPicUrl;
	private String middlePicUrl;
	private String contentId;
	private String url;
	private String webUrl;
	private String weixinUrl;
	private String imageUrl;
	private String videoUrl;
	private String operPicLow;
	private String operPicMiddle;
	private String operPicHigh;
	/**
	 * The type codes listed above are kept as text, so compare with equals against strings such as
	 * "60", not as numbers.
	 */
	private String messageType;
	private String originalTitle;
	private String orginalTime;
	private String originalName;
	private String parentName;
	/**
	 * Stored and returned by reference; a caller that edits the list edits this entry.
	 */
	private ArrayList<String> picList;
	private String blogForward;
	/**
	 * BlogSource is Serializable itself, so a forwarded item can still travel inside the Intent
	 * extra.
	 */
	private BlogSource blogSource;
	private String commAmount;
	private String typeName;
	private FootprintRecord footprintRecord;
	/**
	 * False by default, so only rows marked with setEmpty(true) count as filler.
	 */
	private boolean empty;

	/**
	 * Leaves every field null or false until the setters fill them.
	 */
	public FollowInfo() {
	}

	/**
	 * Builds the user part from a friend list row (keys userId, loginName, nickName, userType).
	 */
	public FollowInfo(Map<String, Object> vo) {
		// Each value passes through valueOf: a missing key gives "" rather than null, and a number
		// becomes its text, for example an Integer 1024 gives "1024"; the map itself must not be
		// null.
		userId = valueOf(vo.get("userId"));
		// The row's loginName key fills userName.
		userName = valueOf(vo.get("loginName"));
		nickName = valueOf(vo.get("nickName"));
		userType = valueOf(vo.get("userType"));
	}

	private static String valueOf(Object o) {
		// Null maps to the empty string, anything else to its String.valueOf text, so a Long 42
		// yields "42".
		return o == null ? "" : String.valueOf(o);
	}

	public String getUserId() {
		return userId;
	}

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

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAbztract() {
		return abztract;
	}

	public void setAbztract(String abztract) {
		this.abztract = abztract;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrginalPicUrl() {
		return orginalPicUrl;
	}

	public void setOrginalPicUrl(String orginalPicUrl) {
		this.orginalPicUrl = orginalPicUrl;
	}

	public String getSmallPicUrl() {
		return smallPicUrl;
	}

	public void setSmallPicUrl(String smallPicUrl) {
		this.smallPicUrl = smallPicUrl;
	}

	public void setMiddlePicUrl(String middlePicUrl) {
		this.middlePicUrl = middlePicUrl;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getWeixinUrl() {
		return weixinUrl;
	}

	public void setWeixinUrl(String weixinUrl) {
		this.weixinUrl = weixinUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setOperPicLow(String operPicLow) {
		this.operPicLow = operPicLow;
	}

	public String getOperPicMiddle() {
		return operPicMiddle;
	}

	public void setOperPicMiddle(String operPicMiddle) {
		this.operPicMiddle = operPicMiddle;
	}

	public void setOperPicHigh(String operPicHigh) {
		this.operPicHigh = operPicHigh;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setOriginalTitle(String originalTitle) {
		this.originalTitle = originalTitle;
	}

	public void setOrginalTime(String orginalTime) {
		this.orginalTime = orginalTime;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public ArrayList<String> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}

	public String getBlogForward() {
		return blogForward;
	}

	public void setBlogForward(String blogForward) {
		this.blogForward = blogForward;
	}

	public BlogSource getBlogSource() {
		return blogSource;
	}

	public void setBlogSource(BlogSource blogSource) {
		this.blogSource = blogSource;
	}

	public String getCommAmount() {
		return commAmount;
	}

	public void setCommAmount(String commAmount) {
		this.commAmount = commAmount;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public FootprintRecord getFootprintRecord() {
		return footprintRecord;
	}

	public void setFootprintRecord(FootprintRecord footprintRecord) {
		this.footprintRecord = footprintRecord;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	/**
	 * Follow state is kept per user, so the id of an entry is its user id.
	 */
	public String getId() {
		// Two dynamics items by the same user share this id; an entry built with the no-argument
		// constructor and no setUserId returns null, while one built from a map lacking userId
		// returns "".
		return userId;
	}
}
