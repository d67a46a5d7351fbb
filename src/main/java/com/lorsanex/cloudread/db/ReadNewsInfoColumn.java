/*
 * Gives the cursor positions used to read a news row, such as title, author, URL, comment counts
 * and image list, as indices 1 to 31. The column names come from NewsInfoColumn, which this class
 * extends. Each field is read by a fixed index, so these numbers must stay in step with the column
 * order of the query that produces the cursor.
 */
package com.lorsanex.cloudread.db;

/**
 * Positions run from 1 to 31 with no gaps, but the banner URL (23) is declared before the full
 * format time (22), so go by the numbers rather than the declaration order.
 */
public class ReadNewsInfoColumn extends NewsInfoColumn {

	/**
	 * No index 0 is declared here; the first field read by position is the news id at 1.
	 */
	public static final int NEWS_ID_COLUMN = 1;

	// news的title
	public static final int NEWS_TITLE_COLUMN = 2;

	// news的作者
	public static final int NEWS_AUTHOR_COLUMN = 3;

	// news的摘要
	public static final int NEWS_SUMMARY_COLUMN = 4;

	// news的url地址
	public static final int NEWS_URL_COLUMN = 5;

	// news的标题图片地址
	public static final int NEWS_TITLE_IMG_COLUMN = 6;

	// news的发布时间
	public static final int NEWS_TIME_COLUMN = 7;

	// news的group
	public static final int NEWS_GROUP_COLUMN = 8;

	// news的内容
	public static final int NEWS_CONTENT_COLUMN = 9;

	// news的分享连接
	public static final int NEWS_SHAREURL_COLUMN = 10;

	// news的微信连接
	public static final int NEWS_WEIXINRUL_COLUMN = 11;

	// 顶踩
	public static final int NEWS_UPS_COLUMN = 12;

	// news的FileUUID
	public static final int NEWS_FILE_UUID_COLUMN = 13;

	// 评论数
	public static final int NEWS_COMM_AMOUNT_COLUMN = 14;

	// 评论标识
	public static final int NEWS_COMM_FLAG_COLUMN = 15;

	// news的来源
	public static final int NEWS_ORIGIN_COLUMN = 16;

	// news的优先级
	public static final int NEWS_PRIORITY_COLUMN = 17;

	// news的类型Id
	public static final int NEWS_TYPE_ID_COLUMN = 18;

	// news的标签
	public static final int NEWS_TAG_COLUMN = 19;

	// news的栏目Id
	public static final int NEWS_CHANNEL_ID_COLUMN = 20;

	// news的位置标识
	public static final int NEWS_BANNER_TYPE_COLUMN = 21;

	// news的连接地址
	public static final int NEWS_BANNER_URL_COLUMN = 23;

	// news的全称时间
	public static final int NEWS_FULLFORMATTIME_COLUMN = 22;

	// news的显示类型
	public static final int NEWS_SHOW_TIME_COLUMN = 24;

	// news的视频地址
	public static final int NEWS_VIDEO_URL_COLUMN = 25;

	// news的缩略图地址
	public static final int NEWS_THUMBNAILPATH_COLUMN = 26;

	// news的BBS点击数
	public static final int NEWS_BBSCLICKS_COLUMN = 27;

	// news的BBS评论数
	public static final int NEWS_BBSCOMMENTCOUNT_COLUMN = 28;

	// news 的channelName
	public static final int NEWS_CHANNEL_NAME_COLUMN = 29;

	// news 的图片列表 imgArray
	public static final int NEWS_IMGARR_COLUMN = 30;

	// news 的时间轴
	public static final int NEWS_TIMELINERA_COLUMN = 31;
	
}
