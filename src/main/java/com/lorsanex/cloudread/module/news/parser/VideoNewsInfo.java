/*
 * Holds one video news item as plain string fields and converts it to and from NewsInfo, renaming
 * videoUrl to mp4Path and origin to author along the way. The class keeps no shared state. Callers
 * build instances through the setters, one of the three constructors or the static
 * getVideoNewsInfo, and may pass lists through removeDuplicate to drop repeated news ids.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class VideoNewsInfo implements BaseType,Serializable {
	private static final long serialVersionUID = 1L;
	private String newsId;
	private String title; 
	private String author; 
	private String summary; 
	private String url; 
	private String titleImg;
	private String fileUuid;
	private String commAmount;
	private String commentFlag;
	private String channelId;
	/**
	 * Playable video address; it maps to NewsInfo's videoUrl in both conversion directions.
	 */
	private String mp4Path;
	private String shareUrl;	//	分享网址
	private String weixinUrl;
	private String fullFormatTime;
	
	
	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitleImg() {
		return titleImg;
	}
	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}
	public String getFileUuid() {
		return fileUuid;
	}
	public void setFileUuid(String fileUuid) {
		this.fileUuid = fileUuid;
	}
	public String getCommAmount() {
		return commAmount;
	}
	public void setCommAmount(String commAmount) {
		this.commAmount = commAmount;
	}
	public String getCommentFlag() {
		return commentFlag;
	}
	public void setCommentFlag(String commentFlag) {
		this.commentFlag = commentFlag;
	}

	/**
	 * Keeps the first item for each newsId and drops later ones, preserving input order, so ids A,
	 * B, A, C give A, B, C. A null or empty list yields a new empty list, and a null element
	 * throws NullPointerException at getNewsId. Items whose newsId is null count as one id, so
	 * only the first of them survives.
	 */
	public static ArrayList<VideoNewsInfo> removeDuplicate(ArrayList<VideoNewsInfo> list) {
		LinkedHashSet<VideoNewsInfo> unique = new LinkedHashSet<VideoNewsInfo>();
		// Ids are tracked in a list, so each lookup scans every id seen so far. The set only keeps
		// insertion order, because VideoNewsInfo does not override equals and is compared by
		// identity.
		List<String> seenIds = new ArrayList<String>();
		if(list!=null && list.size()>0){
			for(VideoNewsInfo info : list){
				if(!seenIds.contains(info.getNewsId())){
					seenIds.add(info.getNewsId());
					unique.add(info);
				}
			}
		}
		// Copies into a fresh ArrayList, so the caller gets a mutable list separate from the
		// input.
		ArrayList<VideoNewsInfo> result = new ArrayList<VideoNewsInfo>();
		result.addAll(unique);
		return result;
	}
	
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	public String getMp4Path() {
		return mp4Path;
	}
	public void setMp4Path(String mp4Path) {
		this.mp4Path = mp4Path;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
	public String getFullFormatTime() {
		return fullFormatTime;
	}
	public void setFullFormatTime(String fullFormatTime) {
		this.fullFormatTime = fullFormatTime;
	}	
	
	public VideoNewsInfo()
	{
		
	}
	
	/**
	 * Copies the fields shared with NewsInfo; url, channelId and weixinUrl stay null here, so use
	 * getVideoNewsInfo when weixinUrl is needed. A null info throws NullPointerException.
	 */
	public VideoNewsInfo(NewsInfo info)
	{
		this.setNewsId(info.getNewsId());
		this.setFileUuid(info.getFileUuid());
		this.setCommAmount(info.getCommAmount());
		this.setCommentFlag(info.getCommentFlag());
		this.setShareUrl(info.getShareUrl());
		this.setSummary(info.getSummary());
		this.setTitle(info.getTitle());
		this.setTitleImg(info.getTitleImg());
		this.setMp4Path(info.getVideoUrl());
		this.setAuthor(info.getOrigin());
		this.setFullFormatTime(info.getFullFormatTime());
	}
	
	/**
	 * Sets only url; every other field stays null.
	 */
	public VideoNewsInfo(String url)
	{
		this.setUrl(url);
	}
	
	/**
	 * Performs the same field copy as the NewsInfo constructor plus weixinUrl; url and channelId
	 * are not carried over.
	 */
	public static VideoNewsInfo getVideoNewsInfo(NewsInfo info)
	{
		VideoNewsInfo vInfo=new VideoNewsInfo();
		vInfo.setNewsId(info.getNewsId());
		vInfo.setFileUuid(info.getFileUuid());
		vInfo.setCommAmount(info.getCommAmount());
		vInfo.setCommentFlag(info.getCommentFlag());
		vInfo.setShareUrl(info.getShareUrl());
		vInfo.setSummary(info.getSummary());
		vInfo.setTitle(info.getTitle());
		vInfo.setTitleImg(info.getTitleImg());
		vInfo.setMp4Path(info.getVideoUrl());
		vInfo.setAuthor(info.getOrigin());
		vInfo.setFullFormatTime(info.getFullFormatTime());
		vInfo.setWeixinUrl(info.getWeixinUrl());
		return vInfo;
	}
	
	/**
	 * Reverse mapping, with mp4Path going back to videoUrl and author to origin. url and channelId
	 * are not copied, so a round trip through getVideoNewsInfo and back keeps exactly the fields
	 * getVideoNewsInfo copied.
	 */
	public static NewsInfo getNewsInfo(VideoNewsInfo info)
	{
		NewsInfo newsInfo=new NewsInfo();
		newsInfo.setNewsId(info.getNewsId());
		newsInfo.setFileUuid(info.getFileUuid());
		newsInfo.setCommAmount(info.getCommAmount());
		newsInfo.setCommentFlag(info.getCommentFlag());
		newsInfo.setShareUrl(info.getShareUrl());
		newsInfo.setSummary(info.getSummary());
		newsInfo.setTitle(info.getTitle());
		newsInfo.setTitleImg(info.getTitleImg());
		newsInfo.setVideoUrl(info.getMp4Path());
		newsInfo.setOrigin(info.getAuthor());
		newsInfo.setFullFormatTime(info.getFullFormatTime());
		newsInfo.setWeixinUrl(info.getWeixinUrl());
		return newsInfo;
	}
	public String getWeixinUrl() {
		return weixinUrl;
	}
	public void setWeixinUrl(String weixinUrl) {
		this.weixinUrl = weixinUrl;
	}	
	
	
}
