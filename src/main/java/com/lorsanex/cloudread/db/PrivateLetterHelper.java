/*
 * Keeps, for each host id, a table of users in _private_letter and converts between those rows and
 * maps keyed "hostId", "userId", "userName", "nickName" and "avatar100". open() must run before
 * any data method, since all of them use the writable database it gets from DaoBase. Writes go
 * through insertMyAttention, which replaces an existing host/user row by deleting it and then
 * inserting. insertLetters feeds a whole map of users through insertMyAttention via InsertTask and
 * counts the rows added. getLetterMap reads the rows back into a map keyed by user id.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateLetterHelper {

	private static final int MAX_ATTENTION_COUNT = 300;
	private SQLiteDatabase mSqlDB;
	private DaoBase mDbHelper;
	private final Context mContext;

	public PrivateLetterHelper(Context context) {
		this.mContext = context;
	}

	public PrivateLetterHelper open() {
		mDbHelper = new DaoBase(mContext);
		mSqlDB = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * 添加或修改一个用户的私信信息
	 * 
	 * @param hostId
	 * @param dataInfo
	 * @return 插入行的ID，失败为-1
	 */
	public long insertMyAttention(String hostId, Map<String, Object> dataInfo) {
		// Every value goes through String.valueOf, so a missing map key is stored as the text
		// "null" rather than SQL NULL. Any existing row for the same host and user is deleted
		// first, so repeated calls for one pair leave a single row instead of piling up copies.
		long tempResult = -1;
		String tempUserId = String.valueOf(dataInfo.get("userId"));
		boolean isHasNewsInfo = this.isHasNewsInfo(hostId,
				String.valueOf(dataInfo.get("userId")));
		// 已存在则先删除再添加
		if (isHasNewsInfo) {
			delete(hostId, tempUserId);
		}

		ContentValues tempValues = new ContentValues();
		tempValues.put(PrivateLetterColumn.HOST_ID, hostId);
		tempValues.put(PrivateLetterColumn.USER_ID, tempUserId);
		tempValues.put(PrivateLetterColumn.USER_NAME, String.valueOf(dataInfo.get("userName")));
		tempValues.put(PrivateLetterColumn.NICK_NAME, String.valueOf(dataInfo.get("nickName")));
		tempValues.put(PrivateLetterColumn.AVATAR, String.valueOf(dataInfo.get("avatar100")));
		try {
			// Whether SQLite returns -1 or an exception is thrown, tempResult ends as -1; a thrown
			// exception is only printed.
			tempResult = mSqlDB.insert("_private_letter", null,
					tempValues);
		} catch (Exception e) {
			System.out.println(e);
		}
		return tempResult;
	}

	/**
	 * 添加多个用户的私信信息
	 * 
	 * @param tempDataMap
	 * @return
	 */
	public long insertLetters(String hostId,
			Map<String, Map<String, Object>> tempDataMap) {
		// The caller gets the number of rows the task inserted.
		long insertCount = -1;
		// Only the map's values are used and its keys are ignored, so each value must carry its
		// own "userId".
		Collection<Map<String, Object>> tempList = tempDataMap.values();
		InsertTask insertTask = new InsertTask();
		// Calls the task's overload directly rather than execute(), so all inserts run
		// synchronously on the caller's thread and the count is ready on the next line.
		insertTask.doInBackground(tempList, hostId);
		insertCount = insertTask.m_insertCount;

		return insertCount;
	}

	/**
	 * 私信信息批量插入任务
	 */
	class InsertTask extends
			AsyncTask<Collection<Map<String, Object>>, Void, Long> {

		/**
		 * Host id given to every row of the batch. The two-argument doInBackground sets it before
		 * the real one runs.
		 */
		private String m_hostId = "";
		private long m_insertCount = -1;

		@Override
		protected Long doInBackground(Collection<Map<String, Object>>... params) {
			// Counts only rows whose insert returned a row id, so failed users are skipped, not
			// counted. Only the first collection in params is read. Example: three users where one
			// insert gives -1 yield a count of 2.
			m_insertCount = 0;
			for (Map<String, Object> tempDataInfo : params[0]) {
				long tempResult = insertMyAttention(m_hostId, tempDataInfo);
				if (tempResult >= 0) {
					m_insertCount = m_insertCount + 1;
				}
			}
			return m_insertCount;
		}

		public void doInBackground(
				Collection<Map<String, Object>> tempDataList, String hostId) {
			m_hostId = hostId;
			this.doInBackground(tempDataList);
		}
	}

	/**
	 * Any query exception is swallowed and reported as false, which makes insertMyAttention skip
	 * its delete.
	 */
	public boolean isHasNewsInfo(String hostId, String userId) {
		String tempWhereStr = PrivateLetterColumn.HOST_ID + "=? AND "
				+ PrivateLetterColumn.USER_ID + "=?";
		Cursor tempCursor = null;
		boolean isHasNewsInfo = false;
		try {
			tempCursor = mSqlDB.query("_private_letter", null,
					tempWhereStr, new String[] { String.valueOf(hostId),
							String.valueOf(userId) }, null, null, null);
			if (tempCursor != null) {
				if (tempCursor.moveToFirst()) {
					isHasNewsInfo = true;
				}
				tempCursor.close();
			}
		} catch (Exception e) {
		}

		return isHasNewsInfo;
	}

	/**
	 * 删除指定用户的私信
	 * 
	 * @param userId
	 * @return
	 */
	public boolean delete(String hostId, String userId) {
		String tempWhereStr = PrivateLetterColumn.HOST_ID + "=? AND "
				+ PrivateLetterColumn.USER_ID + "=?";

		int tempResult = mSqlDB.delete("_private_letter", tempWhereStr,
				new String[] { String.valueOf(hostId), String.valueOf(userId) });
		if (tempResult > 0) {
			return true;
		}

		return false;
	}

	/**
	 * 更新指定用户的私信信息
	 * 
	 * @param userId
	 * @return
	 */
	public boolean update(String hostId, String userId) {
		ContentValues tempValues = new ContentValues();

		String tempWhereStr = PrivateLetterColumn.HOST_ID + "=? AND "
				+ PrivateLetterColumn.USER_ID + "=?";
		int tempResult = mSqlDB.update("_private_letter",
				tempValues, tempWhereStr,
				new String[] { String.valueOf(hostId), String.valueOf(userId) });
		if (tempResult > 0) {
			return true;
		}

		return false;
	}

	/**
	 * 获取指定用户的所有私信信息
	 * 
	 * @return hashMap key:userId value:userInfo
	 */
	public HashMap<String, Map<String, Object>> getLetterMap(String hostId) {
		HashMap<String, Map<String, Object>> resultDataMap = new HashMap<String, Map<String, Object>>();
		Cursor tempCursor = null;
		try {
			// Queries every row of the table with no where clause; rows of other hosts are
			// filtered out in CursorToDataList. If the query throws, the cursor stays null and the
			// result is an empty map.
			tempCursor = mSqlDB.query("_private_letter", null, null,
					null, null, null, null);
		} catch (Exception e) {
		}

		List<HashMap<String, Object>> tempDataList = this.CursorToDataList(
				tempCursor, hostId);
		for (HashMap<String, Object> tempDataInfo : tempDataList) {
			// Keys by the stored user id. If two rows share a user id, the later one read replaces
			// the earlier.
			resultDataMap.put(String.valueOf(tempDataInfo.get("userId")),
					tempDataInfo);
		}

		return resultDataMap;
	}

	/**
	 * Closes the cursor it is given, so callers must not use it afterwards. hostId must be
	 * non-null because equals is called on it. A null cursor returns the immutable empty list.
	 */
	protected List<HashMap<String, Object>> CursorToDataList(Cursor cursor,
			String hostId) {
		List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String tempHotsId = cursor.getString(cursor
							.getColumnIndex(PrivateLetterColumn.HOST_ID));
					if (hostId.equals(tempHotsId)) {
						tempList.add(CursorToData(cursor));
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		} else {
			tempList = Collections.emptyList();
		}
		return tempList;
	}

	/**
	 * Reads columns by name, so it works with the all-columns cursor from getLetterMap whatever
	 * the column order.
	 */
	protected HashMap<String, Object> CursorToData(Cursor cursor) {
		HashMap<String, Object> tempData = new HashMap<String, Object>();
		tempData.put("hostId", cursor.getString(cursor.getColumnIndex(PrivateLetterColumn.HOST_ID)));
		tempData.put("userId", cursor.getString(cursor.getColumnIndex(PrivateLetterColumn.USER_ID)));
		tempData.put("userName", cursor.getString(cursor.getColumnIndex(PrivateLetterColumn.USER_NAME)));
		tempData.put("nickName", cursor.getString(cursor.getColumnIndex(PrivateLetterColumn.NICK_NAME)));
		tempData.put("avatar100", cursor.getString(cursor.getColumnIndex(PrivateLetterColumn.AVATAR)));
		return tempData;
	}

}
