/*
 * Names the columns of the local table of collected news items and gives each one a fixed position
 * in a cursor row. PROJECTION lists the columns in order, and each *_COLUMN constant is a position
 * that CollectInfoHelper passes to Cursor getters when it reads a row back. The String constants
 * are the table's real column names, used as ContentValues keys on insert and in where clauses.
 */
package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

/**
 * 收藏内容表
 *
 */
public class CollectInfoColumn implements BaseColumns {
	public static final String[] PROJECTION = new String[] {
	        _ID, /*0*/
	        CollectInfoColumn.COLLECT_ID,/*1*/
	        CollectInfoColumn.COLLECT_NEWS_ID,/*2*/
	        CollectInfoColumn.COLLECT_NEWS_TITLE,/*3*/
	        CollectInfoColumn.COLLECT_AUTHOR,/*4*/
	        CollectInfoColumn.COLLECT_RELEASE_DATE,/*5*/
	        CollectInfoColumn.COLLECT_TITLEIMG,/*6*/
	        CollectInfoColumn.COLLECT_ABSTRACT,/*7*/
	        CollectInfoColumn.COLLECT_SHAREURL,/*8*/
	        CollectInfoColumn.COLLECT_WEIXINURL,/*9*/
	        CollectInfoColumn.COLLECT_URL,/*10*/
	        CollectInfoColumn.COLLECT_DATE,/*11*/
	        CollectInfoColumn.COLLECT_FILE_UUID,/*12*/
	        CollectInfoColumn.COLLECT_COMM_AMOUNT,/*13*/
	        CollectInfoColumn.COLLECT_COMM_FLAG,/*14*/
	        CollectInfoColumn.COLLECT_TIMELINE/*15*/
	};

	/**
	 * 收藏Id
	 */
	public static final int COLLECT_ID_COLUMN = 1;
	/**
	 * CollectInfoHelper.insert fills this column with the news id, and deleteCollect matches rows
	 * on it.
	 */
	public static final String COLLECT_ID = "COLLECT_ID";

	/**
	 * 收藏内容的新闻Id
	 */
	public static final int COLLECT_NEWS_ID_COLUMN = 2;
	public static final String COLLECT_NEWS_ID = "COLLECT_NEWS_ID";

	/**
	 * 收藏内容的标题
	 */
	public static final int COLLECT_NEWS_TITLE_COLUMN = 3;
	public static final String COLLECT_NEWS_TITLE = "COLLECT_NEWS_TITLE";

	/**
	 * 收藏内容的作者
	 */
	public static final int COLLECT_AUTHOR_COLUMN = 4;
	public static final String COLLECT_AUTHOR = "COLLECT_AUTHOR";

	/**
	 * 收藏内容的时间
	 */
	public static final int COLLECT_RELEASE_DATE_COLUMN = 5;
	public static final String COLLECT_RELEASE_DATE = "COLLECT_RELEASE_DATE";

	/**
	 * 标题图片
	 */
	public static final int COLLECT_TITLEIMG_COLUMN = 6;
	public static final String COLLECT_TITLEIMG = "COLLECT_TITLEIMG";

	/**
	 * 摘要
	 */
	public static final int COLLECT_ABSTRACT_COLUMN = 7;
	public static final String COLLECT_ABSTRACT = "COLLECT_ABSTRACT";

	/**
	 * 详情原文分享url
	 */
	public static final int COLLECT_SHAREURL_COLUMN = 8;
	public static final String COLLECT_SHAREURL = "COLLECT_SHAREURL";

	/**
	 * 详情微信原文分享url
	 */
	public static final int COLLECT_WEIXINURL_COLUMN = 9;
	public static final String COLLECT_WEIXINURL = "COLLECT_WEIXINURL";

	/**
	 * 详情原文url
	 */
	public static final int COLLECT_URL_COLUMN = 10;
	public static final String COLLECT_URL = "COLLECT_URL";

	/**
	 * 收藏日期
	 */
	public static final int COLLECT_DATE_COLUMN = 11;
	public static final String COLLECT_DATE = "COLLECT_DATE";
	
	/**
     * 文件UUID
     */
    public static final int COLLECT_FILE_UUID_COLUMN = 12;
    /**
     * SQL and ContentValues use the string value, not the constant's name. Renaming the constant
     * is harmless, but changing the string changes which table column is read and written.
     */
    public static final String COLLECT_FILE_UUID = "BANNER_FILE_UUID";
    
    /**
     * 评论总数
     */
    public static final int COLLECT_COMM_AMOUNT_COLUMN = 14;
    /**
     * Stored under the string value shown, like the file UUID column above.
     */
    public static final String COLLECT_COMM_AMOUNT = "BANNER_COMM_AMOUNT";
    
    /**
     * 评论标识
     */
    public static final int COLLECT_COMM_FLAG_COLUMN = 15;
    /**
     * Read back as a string by CollectInfoHelper, whatever type the table column has.
     */
    public static final String COLLECT_COMM_FLAG = "BANNER_COMM_FLAG";
    
	/**
	 * 收藏新闻的TIMELINE
	 */
	public static final int COLLECT_TIMELINE_COLUMN = 13;
	public static final String COLLECT_TIMELINE = "COLLECT_TIMELINE";
}
