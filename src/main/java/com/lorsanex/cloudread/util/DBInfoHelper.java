/*
 * Static wrappers that open a database helper, run one query or write, and close the helper in a
 * finally block even when the call fails.
 */
package com.lorsanex.cloudread.util;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.lorsanex.cloudread.db.NewsSectionHelper;
import com.lorsanex.cloudread.db.QueueInfoHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.offline.service.Queue;

import java.util.ArrayList;

public class DBInfoHelper {

	/**
	 * 获得频道列表数据
	 * @param context
	 * @return
	 */
	public static ArrayList<Section> getNewsSectionList(Context context) {
		ArrayList<Section> sectionList = null;
		try {
			NewsSectionHelper helper = new NewsSectionHelper(context);
			helper.open();
			try {
				sectionList = helper.getSectionsListInfo(1);
			} finally {
				helper.close();
			}
		} catch (Exception e) {
			return null;
		}
		// Callers get null for a failure, a null result or an empty list alike, so a non-null
		// return always holds at least one section.
		return ((sectionList == null || sectionList.size() == 0) ? null : sectionList);
	}
	
	/**
	 * 更新消息队列数据
	 * @param context
	 * @param info
	 */
	public static void updateQueueInfo(Context context, Queue info) {
		try {
			QueueInfoHelper helper = new QueueInfoHelper(context);
			helper.open();
			try {
				helper.update(info);
			} finally {
				helper.close();
			}
		} catch (Exception e) {
			Log.e("DBInfoHelper", "updateQueueInfo failed", e);
		}
	}
	
	/**
	 * 插入消息队列数据
	 * @param context
	 * @param info
	 */
	public static void addQueueInfo(Context context, Queue info) {
		try {
			QueueInfoHelper helper = new QueueInfoHelper(context);
			helper.open();
			try {
				helper.insertQueueInfo(info);
			} finally {
				helper.close();
			}
		} catch (SQLiteException e) {
			Log.e("DBInfoHelper", "addQueueInfo failed", e);
		}
	}
}
