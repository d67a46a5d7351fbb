package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

/**
 * 记录热门专题页面的列，数据库中计数从0开始
 * 
 */
public class TopicInfoColumn implements BaseColumns {
	/**
	 * 专题ID
	 */
	public static final String TOPIC_ID = "TOPIC_ID";

	/**
	 * 专题ID所在列
	 */
	public static final int TOPIC_ID_COLUMN = 0;

	/**
	 * 专题标题
	 */
	public static final String TOPIC_TITLE = "TOPIC_TITLE";

	/**
	 * 专题标题所在列
	 */
	public static final int TOPIC_TITLE_COLUMN = 1;

	/**
	 * 专题图标&标题上的图标
	 */
	public static final String TOPIC_IMG = "TOPIC_IMG";
	/**
	 * column 2
	 */
	public static final int TTOPIC_IMG_COLUMN = 2;
	/**
	 * 数据库的投影
	 */
	public static final String[] PROJECTION = { TOPIC_ID, TOPIC_TITLE,
			TOPIC_IMG };

}
