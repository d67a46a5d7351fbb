/*
 * Names the eleven columns of the video news rows and gives each an index equal to its position in
 * PROJECTION. A cursor queried with PROJECTION can then be read by these constants instead of
 * looking columns up by name.
 */
package com.lorsanex.cloudread.db;

public class VideoNewsInfoColumn {
	
	//新闻ID
	public static final String NEWS_ID = "NEWS_ID";
	public static final int NEWS_ID_COLUMN = 0;
	//新闻标题
	public static final String NEWS_TITLE = "NEWS_TITLE";
	public static final int NEWS_TITLE_COLUMN=1;
	//新闻摘要
	public static final String NEWS_SUMMARY = "NEWS_SUMMARY";
	public static final int NEWS_SUMMARY_COLUMN = 2;
	//新闻URL
	public static final String NEWS_URL = "NEWS_URL";
	public static final int NEWS_URL_COLUMN = 3;
	//新闻标题图片
	public static final String NEWS_TITLE_IMG = "NEWS_TITLE_IMG";
	public static final int NEWS_TITLE_IMG_COLUMN = 4;
	//新闻横图文件ID
	public static final String NEWS_FILE_UUID = "NEWS_FILE_UUID";
	public static final int NEWS_FILE_UUID_COLUMN = 5;
	//评论数
	public static final String NEWS_COMM_AMOUNT = "NEWS_COMM_AMOUNT";
	public static final int NEWS_COMM_AMOUNT_COLUMN = 6;
	//评论状态FLAG
	public static final String NEWS_COMM_FLAG ="NEWS_COMM_FLAG";
	public static final int NEWS_COMM_FLAG_COLUMN = 7;
	//新闻频道ID
	public static final String NEWS_CHANNEL_ID = "NEWS_CHANNEL_ID";
	public static final int NEWS_CHANNEL_ID_COLUMN = 8;
	//视频文件地址
	public static final String NEWS_MP4PATH = "NEWS_MP4PATH";
	public static final int NEWS_MP4PATH_COLUMN = 9;
	//分享地址
	public static final String NEWS_SHARE_URL="NEWS_SHARE_URL";
	/**
	 * The highest index is 10, matching the last entry of PROJECTION; a new column must be
	 * appended there and given the next index to keep the two in step.
	 */
	public static final int NEWS_SHARE_URL_COLUMN = 10;
	
	/**
	 * 元数据
	 */
	public static final String[] PROJECTION={
		NEWS_ID,NEWS_TITLE,NEWS_SUMMARY,NEWS_URL,NEWS_TITLE_IMG,NEWS_FILE_UUID,NEWS_COMM_AMOUNT,NEWS_COMM_FLAG,NEWS_CHANNEL_ID,NEWS_MP4PATH,NEWS_SHARE_URL
	};
}
