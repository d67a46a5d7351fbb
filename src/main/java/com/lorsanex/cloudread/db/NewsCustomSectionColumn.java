/*
 * Names the three columns of the custom-section table. Each *_COLUMN index equals its name's
 * position in PROJECTION, so a cursor queried with PROJECTION can be read by index.
 */
package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

public class NewsCustomSectionColumn implements BaseColumns
{
	public static final String SECTION_ID = "SECTION_ID";
	public static final int SECTION_ID_COLUMN = 0;
	public static final String SECTION_NAME = "SECTION_NAME";
	public static final int SECTION_NAME_COLUMN = 1;
	public static final String SECTION_ORDER = "SECTION_ORDER";
	public static final int SECTION_ORDER_COLUMN = 2;
	
	public static final String[] PROJECTION = new String[] { SECTION_ID, SECTION_NAME,   
		 											         SECTION_ORDER }; 

}
