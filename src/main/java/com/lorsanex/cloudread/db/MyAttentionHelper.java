/*
 * Keeps follow records in the _my_attention SQLite table, matched by the HOST_ID and USER_ID pair;
 * insertMyAttention deletes any existing row for the pair before inserting a new one. open() must
 * run first, because it creates the writable database that every other method uses; close() closes
 * the DaoBase helper. Records arrive as maps keyed userId, title, url and so on, and are written
 * to upper-case columns. CursorToData maps those columns back to the same keys, adds hostId, and
 * returns every value as a string.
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

/**
 * 我的关注表
 */
public class MyAttentionHelper
{
	private static final int MAX_ATTENTION_COUNT = 300;
	private DaoBase mDbHelper;
    private SQLiteDatabase mSqlDB;//数据库
    private final Context mContext;//上下文
    
    public MyAttentionHelper(Context ctx)
    {
    	mContext = ctx;
    }
    
    public MyAttentionHelper open()
    {
    	mDbHelper = new DaoBase(mContext);   	
    	mSqlDB = mDbHelper.getWritableDatabase();
    	
    	return this;
    }
    
    public void close()
    {
    	if (mDbHelper != null)
    	{
    		mDbHelper.close();
    	}
    }
    
    /**
     * Returns the new row id, or -1 when the insert fails or throws. Each field goes through
     * String.valueOf, so a missing key is stored as the text "null". Example: if host h1 already
     * holds userId 7, the call does one delete and one insert, and h1 still has one row for that
     * pair.
     */
    public long insertMyAttention(String hostId, Map<String, Object> data)
    {
    	long ret = -1;
    	
    	if(isHasNewsInfo(hostId, String.valueOf(data.get("userId"))))
    	{
    		delete(hostId, String.valueOf(data.get("userId")));
    	}
    	
    	ContentValues values = new ContentValues();
    	values.put("HOST_ID", hostId);
    	values.put("USER_ID", String.valueOf(data.get("userId")));
    	values.put("USER_NAME", String.valueOf(data.get("userName")));
    	values.put("NICK_NAME", String.valueOf(data.get("nickName")));
    	values.put("AVATAR", String.valueOf(data.get("avatar100")));
    	values.put("USER_TYPE", String.valueOf(data.get("usertype")));
    	values.put("CREATE_TIME", String.valueOf(data.get("createTime")));
    	values.put("BEHAVIOUR_ID", String.valueOf(data.get("contentId")));
    	values.put("BEHAVIOUR_TITLE", String.valueOf(data.get("title")));
    	values.put("MESSAGE_TYPE", String.valueOf(data.get("messageType")));
    	values.put("BEHAVIOUR_PIC", String.valueOf(data.get("imageUrl")));
    	values.put("BEHAVIOUR_URL", String.valueOf(data.get("url")));
    	values.put("BEHAVIOUR_WEIXIN_URL", String.valueOf(data.get("weixinUrl")));
    	// Tests for the key rather than the value, so a key that is present but mapped to null
    	// stores "null" instead of the default "false".
    	values.put("READED", data.keySet().contains("readed") ? String.valueOf(data.get("readed")):"false");
    		
    	try
    	{
    		ret = mSqlDB.insert("_my_attention", null, values);
    	}
    	catch (Exception e)
		{
			// The exception is only printed; ret stays -1, which InsertTask counts as a failure.
			System.out.println(e);
		}
    	
    	return ret;
    }
    
    /**
     * Only the values of datas are inserted; its keys are ignored. Returns the number of maps
     * whose insert gave a row id of 0 or more. For example, 3 maps with one failure give 2, and an
     * empty map gives 0.
     */
    public long insertMyAttentions(String hostId, Map<String, Map<String, Object>> datas)
    {
    	long ret = -1;
    	
    	Collection<Map<String, Object>> tempList = datas.values();
    
    	InsertTask task = new InsertTask();
    	// Called directly rather than through execute(), so the inserts run on this thread and
    	// m_insertCount is final when it is read on the next line.
    	task.doInBackground(tempList, hostId);
    	ret = task.m_insertCount;
    	
    	return ret;
    }
    
    class InsertTask extends AsyncTask<Collection<Map<String, Object>>, Void, Long>
    {
    	private String m_hostId = "";
    	private long m_insertCount = -1;
    	
		@Override
		protected Long doInBackground(Collection<Map<String, Object>>... params)
		{
			m_insertCount = 0;
			
			for (Map<String, Object> map : params[0])
			{
				long tempResult = insertMyAttention(m_hostId, map);
				if(tempResult >= 0)
				{
					m_insertCount++;
				}
			}
			
			return m_insertCount;
		}
		
		/**
		 * Entry point for InsertTask: it sets m_hostId before the varargs override reads it for
		 * every insert.
		 */
		public void doInBackground(Collection<Map<String, Object>> tempList, String hostId)
		{
			m_hostId = hostId;
			
			doInBackground(tempList);
		}
    }
    
    /*@return false 没有，true有*/
    public boolean isHasNewsInfo(String hostId, String id)
    {
    	// True only when a row matches both host and user; a query exception is swallowed and
    	// reads as false.
    	boolean bFlag = false;
        String where = "HOST_ID=? AND USER_ID=?";
        String[] whereArgs = new String[] { String.valueOf(hostId), String.valueOf(id) };
        try {
        	
            Cursor cursor = mSqlDB.query("_my_attention", null, where, whereArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bFlag = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return bFlag;
    }
    
    /*
     * 删除关注信息
     */
    public boolean delete(String hostId, String id)
    {
    	// True when at least one row was removed. An exception from delete is not caught here, so
    	// it also propagates out of insertMyAttention.
    	boolean bResult = false;
        String where = "HOST_ID=? AND USER_ID=?";
        String[] whereArgs = new String[] { String.valueOf(hostId), String.valueOf(id) };
        int ret = mSqlDB.delete("_my_attention", where, whereArgs);
        bResult = ret > 0;
        
        return bResult;
    }
    
    /**
     * Marks the pair as read by storing the string "true" in READED; returns false when no row
     * matched.
     */
    public boolean update(String hostId, String id)
    {
    	ContentValues values = new ContentValues();
    	values.put("READED", "true");
    	
    	String where = "HOST_ID=? AND USER_ID=?";
    	String[] whereArgs = new String[] { String.valueOf(hostId), String.valueOf(id) };
		return mSqlDB.update("_my_attention", values, where, whereArgs) > 0;
    }
    
    //-------------查询---------
    public HashMap<String, Map<String, Object>> getMyAttentionMap(String hostId)
    {
    	// Reads the whole table and leaves host filtering to CursorToDataList; a failed query
    	// leaves cursor null and yields an empty map. Rows that share a userId collapse to the
    	// last one read.
    	HashMap<String, Map<String, Object>> resultDataMap = new HashMap<String, Map<String, Object>>();
    	
    	Cursor cursor = null;
    	try
    	{
    		cursor = mSqlDB.query("_my_attention", null, null, null, null, null, null);
    	}
    	catch(Exception e)
    	{}
    	
    	List<HashMap<String, Object>> tempDataList = CursorToDataList(cursor, hostId);
    	
    	for(HashMap<String, Object> data: tempDataList)
    	{
    		resultDataMap.put(String.valueOf(data.get("userId")), data);
    	}
    	
    	return resultDataMap;
    }
    
    /**
     * Keeps the rows whose HOST_ID equals hostId, which must be non-null, and closes the cursor. A
     * null cursor gives Collections.emptyList(), which is immutable.
     */
    protected List<HashMap<String, Object>> CursorToDataList(Cursor cursor, String hostId)
	 {
		List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					if(hostId.equals(cursor.getString(cursor.getColumnIndex("HOST_ID"))))
					{
						tempList.add(CursorToData(cursor));//添加到临时列表
					}
				}
			}
			
			cursor.close();
		}
		else
		{
			tempList = Collections.emptyList();//空链表
		}
		return tempList;
	}
	
	/**
	 * Inverse of the column mapping in insertMyAttention; getString reads every column, so each
	 * value comes back as a String.
	 */
	protected HashMap<String, Object> CursorToData(Cursor cursor)
	{
		HashMap<String, Object> tempData = new HashMap<String, Object>();
		
		tempData.put("hostId", cursor.getString(cursor.getColumnIndex("HOST_ID")));//将从cursor里面取出的数据放到链表里
		tempData.put("userId", cursor.getString(cursor.getColumnIndex("USER_ID")));
		tempData.put("userName", cursor.getString(cursor.getColumnIndex("USER_NAME")));
		tempData.put("nickName", cursor.getString(cursor.getColumnIndex("NICK_NAME")));
		tempData.put("avatar100", cursor.getString(cursor.getColumnIndex("AVATAR")));
		tempData.put("usertype", cursor.getString(cursor.getColumnIndex("USER_TYPE")));
		tempData.put("createTime", cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
		tempData.put("contentId", cursor.getString(cursor.getColumnIndex("BEHAVIOUR_ID")));
		tempData.put("title", cursor.getString(cursor.getColumnIndex("BEHAVIOUR_TITLE")));
		tempData.put("messageType", cursor.getString(cursor.getColumnIndex("MESSAGE_TYPE")));
		tempData.put("imageUrl", cursor.getString(cursor.getColumnIndex("BEHAVIOUR_PIC")));
		tempData.put("url", cursor.getString(cursor.getColumnIndex("BEHAVIOUR_URL")));
		tempData.put("weixinUrl", cursor.getString(cursor.getColumnIndex("BEHAVIOUR_WEIXIN_URL")));
		tempData.put("readed", cursor.getString(cursor.getColumnIndex("READED")));

		return tempData;
	}
	
    
}
