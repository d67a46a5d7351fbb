/*
 * Holds two ints, a channel id and a news id, read and written through getters and setters. Both
 * stay 0 until they are set.
 */
package com.lorsanex.cloudread.module.offline;

import java.io.Serializable;

/**
 * 离线栏目的最新新闻id (an item of OfflineUpdateMessage.msgList); newsId -1 means none.
 */
public class OfflineDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	private int channelId;
	private int newsId;

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}
}
