/*
 * Declares the eleven column names of a section table with their positions, indexes 0 to 10 in
 * PROJECTION's order, so a cursor queried with PROJECTION can be read by fixed index.
 */
package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

public class NewsSectionColumn implements BaseColumns
{
	public static final String SECTION_ID = "SECTION_ID";
	public static final int SECTION_ID_COLUMN = 0;
	public static final String SECTION_NAME = "SECTION_NAME";
	public static final int SECTION_NAME_COLUMN = 1;
	public static final String SECTION_URL = "SECTION_URL";
	public static final int SECTION_URL_COLUMN = 2;
	public static final String SECTION_ORDER = "SECTION_ORDER";
	public static final int SECTION_ORDER_COLUMN = 3;
	public static final String SECTION_TYPE_ID = "SECTION_TYPE_ID";
	public static final int SECTION_TYPE_ID_COLUMN = 4;
	public static final String SECTION_SUBSCRIBED = "SECTION_SUBSCRIBED";
	public static final int SECTION_SUBSCRIBED_COLUMN = 5;
	
	/**
	 * Unlike the other constants, the column text here is SECTION_TEMPLATEID, with no underscore
	 * before ID. Raw SQL must use that spelling, while code keeps using the SECTION_TEMPLATE_ID
	 * constant.
	 */
	public static final String SECTION_TEMPLATE_ID = "SECTION_TEMPLATEID";
	public static final int SECTION_TEMPLATE_ID_COLUMN = 6;
	public static final String SECTION_STATICURL = "SECTION_STATICURL";
	public static final int SECTION_STATICURL_COLUMN = 7;
	public static final String SECTION_DYNAMICURL = "SECTION_DYNAMICURL";
	public static final int SECTION_DYNAMICURL_COLUMN = 8;
	public static final String SECTION_IS_NEW = "SECTION_IS_NEW";
	public static final int SECTION_IS_NEW_COLUMN = 9;
	public static final String SECTION_IS_TOP = "SECTION_IS_TOP";
	public static final int SECTION_IS_TOP_COLUMN = 10;
	
	/**
	 * SECTION_TEMPLATE_ID sits at entry 6 here, matching SECTION_TEMPLATE_ID_COLUMN.
	 */
	public static final String[] PROJECTION = new String[] { SECTION_ID, SECTION_NAME,   
		 											         SECTION_URL, SECTION_ORDER, SECTION_TYPE_ID,
		 											         SECTION_SUBSCRIBED, SECTION_TEMPLATE_ID, SECTION_STATICURL,
		 											         SECTION_DYNAMICURL, SECTION_IS_NEW, SECTION_IS_TOP}; 

}
