/*
 * Names the columns of the _upsinfo table used by NewsUpsInfoHelper and pairs each with its index
 * in PROJECTION, so a cursor queried with PROJECTION can be read by these index constants; adding
 * a column needs both entries, kept in step.
 */
package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

/**
 * 赞评论 DB助手类
 * 
 */
public class NewsUpsInfoColumn implements BaseColumns {

	/** newsId:新闻id **/
	public final static String NEWS_ID = "NEWS_ID";
	public final static int NEWS_ID_COLUMN = 0;
	
	/** 赞/踩  **/
	public final static String UPS_LIKE = "UPS_LIKE";
	public final static int UPS_LIKE_COLUMN = 1;
	
	/**赞评论总数 */
	public final static String UPS_COUNT = "UPS_COUNT";
	public final static int UPS_COUNT_COLUMN = 2;
	
	/** 操作赞和评论的用户id **/
	public final static String UPS_USER_ID = "UPS_USER_ID";
	public final static int UPS_USER_ID_COLUMN = 3;

	/** 用于提取sql语句 **/
	public static final String[] PROJECTION = new String[] {  
			NEWS_ID, /* 0 */
			UPS_LIKE, /* 1 */
			UPS_COUNT, /* 2 */
			UPS_USER_ID /* 3 */
	};	
}
