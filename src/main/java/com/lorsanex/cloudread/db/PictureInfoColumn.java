/*
 * Names the columns of a picture info table, namely a news id, the small, middle and original
 * image and a description, and gives each one its index in PROJECTION. A cursor queried with
 * PROJECTION can then be read by these constants, so both must stay in the same order.
 */
package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

public class PictureInfoColumn  implements BaseColumns {

	/** 新闻id**/
	public final static String PICTURE_ID = "PICTURE_ID";
	public final static int PICTURE_ID_COLUMN = 0;
	/** 图片(小图)*/
	public final static String PICTURE_SMALL = "PICTURE_SMALL";
	public final static int PICTURE_SMALL_COLUMN = 1;
	/** 图片(中图)**/
	public final static String PICTURE_MIDDLE = "PICTURE_MIDDLE";
	public final static int PICTURE_MIDDLE_COLUMN = 2;
	/** 图片(原图)**/
	public final static String PICTURE_ORIGIN = "PICTURE_ORIGIN";
	public final static int PICTURE_ORIGIN_COLUMN = 3;
	/** 图片描述**/
	public final static String PICTURE_ABSTRACT = "PICTURE_ABSTRACT";
	public final static int PICTURE_ABSTRACT_COLUMN = 4;

	/** 用于提取sql语句 **/
	public static final String[] PROJECTION = new String[] {
			PICTURE_ID, 	/*0*/
			PICTURE_SMALL, 	/*1*/
			PICTURE_MIDDLE, 	/*2*/
			PICTURE_ORIGIN, 	/*3*/
			PICTURE_ABSTRACT, 	/*4*/
	};
}
