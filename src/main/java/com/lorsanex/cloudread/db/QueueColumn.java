package com.lorsanex.cloudread.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class QueueColumn implements BaseColumns {

	public static final String AUTHORITY = "com.lorsanex.cloudread.provider";
	public static final String SCHEME = "content://";
	// 上传下载队列路径
	public static final String PATH = "_queue_info";
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/"
			+ PATH);

	/**
	 * The mime type of a directory of items.
	 */
	public static final String CONTENT_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/" + AUTHORITY;

	/**
	 * The mime type of a single item.
	 */
	public static final String CONTENT_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/" + AUTHORITY;

	// 下载项id
	public static final String ID = "ID";
	/**
	 * Each *_COLUMN value is a position in PROJECTION. Reorder the two together or cursor reads
	 * will pick the wrong field.
	 */
	public static final int ID_COLUMN = 0;

	// 文件类型标志
	public static final String FLAG = "FLAG";
	public static final int FLAG_COLUMN = 1;

	// 本地路径
	public static final String LOCALPATH = "LOCALPATH";
	public static final int LOCALPATH_COLUMN = 2;

	// 文件长度
	public static final String FILELENGTH = "FILELENGTH";
	public static final int FILELENGTH_COLUMN = 3;

	// 传输长度
	public static final String TRANSFERSIZE = "TRANSFERSIZE";
	public static final int TRANSFERSIZE_COLUMN = 4;

	// 任务状态
	public static final String STATUS = "STATUS";
	public static final int STATUS_COLUMN = 5;

	// 开始时间
	public static final String STARTTIME = "STARTTIME";
	public static final int STARTTIME_COLUMN = 6;

	// 新闻id
	public static final String NEWSID = "NEWSID";
	public static final int NEWSID_COLUMN = 7;

	public static final String[] PROJECTION = new String[] { ID, FLAG,
			LOCALPATH, FILELENGTH, TRANSFERSIZE, STATUS, STARTTIME, NEWSID };

	/**
	 * The content URI match code for a directory of items.
	 * 
	 */
	public static final int CODE_LIST_DATA = 2;

	/**
	 * The content URI match code for a single item.
	 */
	public static final int CODE_ITEM_DATA = 1;

}
