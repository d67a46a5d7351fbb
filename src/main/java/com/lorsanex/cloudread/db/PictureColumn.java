/*
 * Names the columns of the _picture table that PictureHelper writes and reads, and gives each its
 * position in PROJECTION. PictureHelper queries with PROJECTION and reads values by these index
 * constants, so the order of PROJECTION and the numbers must match; e.g. PICTURE_URL is read at
 * index 7, its last entry.
 */
package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

/**
 * 图片新闻数据库属性
 *
 */
public class PictureColumn implements BaseColumns {

	/** 图片id**/
	public final static String PICTURE_ID = "PICTURE_ID";
	/**
	 * PictureHelper reads this column with getLong and turns it back into a string.
	 */
	public final static int PICTURE_ID_COLUMN = 0;
	/** 图片标题*/
	public final static String PICTURE_TITLE = "PICTURE_TITLE";
	public final static int PICTURE_TITLE_COLUMN = 1;
	/** 图片摘要**/
	public final static String PICTURE_SUMMARY = "PICTURE_SUMMARY";
	public final static int PICTURE_SUMMARY_COLUMN = 2;
	/** 图片地址**/
	public final static String PICTURE_TITLEIMG = "PICTURE_TITLEIMG";
	public final static int PICTURE_TITLEIMG_COLUMN = 3;
	/** 图片fileUuid**/
	public final static String PICTURE_FILEUUID = "PICTURE_FILEUUID";
	public final static int PICTURE_FILEUUID_COLUMN = 4;
	/** 图片评论数**/
	public final static String PICTURE_COMMAMOUNT = "PICTURE_COMMAMOUNT";
	public final static int PICTURE_COMMAMOUNT_COLUMN = 5;
	/** 图片可评论标识**/
	public final static String PICTURE_COMMENTFLAG = "PICTURE_COMMENTFLAG";
	public final static int PICTURE_COMMENTFLAG_COLUMN = 6;
	/** 图片url**/
	public final static String PICTURE_URL = "PICTURE_URL";
	public final static int PICTURE_URL_COLUMN = 7;
	/** 用于提取sql语句 **/
	public static final String[] PROJECTION = new String[] {
			PICTURE_ID, 	/*0*/
			PICTURE_TITLE, 	/*1*/
			PICTURE_SUMMARY, 	/*2*/
			PICTURE_TITLEIMG, 	/*3*/
			PICTURE_FILEUUID, 	/*4*/
			PICTURE_COMMAMOUNT, /*5*/
			PICTURE_COMMENTFLAG,	/*6*/
			PICTURE_URL	/*7*/
	};
}
