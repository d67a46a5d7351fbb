/*
 * Names the content URI, MIME types, column names and cursor indexes for DaoBase's DISKINFO_TABLE,
 * whose name equals PATH. The column strings match that table's CREATE statement. Each *_COLUMN
 * constant is that column's position in PROJECTION, so a cursor queried with PROJECTION is read by
 * these indexes.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class DiskInforColumn implements BaseColumns {
	public static final String SCHEME = "content://";
	public static final String AUTHORITY = "com.lorsanex.cloudread.transferinfor.provider";
	public static final String PATH = "_disk_info";
	/**
	 * Joins the scheme, AUTHORITY and PATH into the URI a ContentResolver uses for the whole
	 * table.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/"	+ PATH);
	/**
	 * Directory and single-row MIME types, built from the standard cursor dir and item prefixes
	 * followed by AUTHORITY.
	 */
	public static final String CONTENT_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"+ AUTHORITY;
	public static final String CONTENT_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"+ AUTHORITY;
	public static final String ID = "ID";
	public static final String FLAG = "FLAG";
	public static final  String STARTTIME="STARTTIME";
	public static final  String ENDTIME="ENDTIME";
	public static final  String URL="URL";
	public static final  String LOACLPATH="LOACLPATH";
	public static final  String FILETYPE="FILETYPE";
	public static final  String FILELENGTH="FILELENGTH";
	public static final  String TRANSFERSIZE="TRANSFERSIZE";
	public static final  String STATUS="STATUS";
	public static final  String USER="USER";
	
	/**
	 * Order matters: the *_COLUMN indexes below follow this array. For example, URL is fifth, so
	 * URL_COLUMN is 4.
	 */
	public static final String[] PROJECTION = new String[] {
															ID, FLAG, STARTTIME,ENDTIME,URL, 
															LOACLPATH,FILETYPE,FILELENGTH,TRANSFERSIZE,STATUS,USER
															};
	public static final int CODE_ITEM_DATA = 1;
	public static final int CODE_LIST_DATA = 2;
	/**
	 * Reordering PROJECTION without renumbering these makes cursor reads return the wrong column.
	 */
	public static final int ID_COLUMN = 0;
	public static final int FLAG_COLUMN = 1;
	public static final int STARTTIME_COLUMN = 2;
	public static final int ENDTIME_COLUMN = 3;
	public static final int URL_COLUMN = 4;
	public static final int LOACLPATH_COLUMN = 5;
	public static final int FILETYPE_COLUMN=6;
	public static final int FILELENGTH_COLUMN = 7;
	public static final int TRANSFERSIZE_COLUMN = 8;
	public static final int STATUS_COLUMN = 9;
	public static final int USER_COLUMN = 10;
}
