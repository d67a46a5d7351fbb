/*
 * Keeps the like flag, like count and user id for each news item in the _upsinfo table, using the
 * DaoBase that open() gets from getInstance; open() must therefore come before the other calls.
 * Writes go through DaoBase's insert, update and delete helpers, while the two lookups open a
 * readable database directly and read columns by the NewsUpsInfoColumn indexes. saveUpsInfos
 * drives a batch inside one DaoBase transaction: for each news item it fetches the stored row with
 * getUpsInfo, then either inserts a new row or raises its count through updateUpsCount.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.UpsComment;

import java.util.ArrayList;

/**
 * 新闻赞评论操作帮助器类
 * 
 */
public class NewsUpsInfoHelper {
	
	private static final String TAG = "NewsUpsInfoHelper";
	private final Context context;
	/**数据库持有者**/
	private DaoBase dbHelper;
	
	public NewsUpsInfoHelper(Context context) {
		this.context = context;
	}
	
	public NewsUpsInfoHelper open(){
		
		dbHelper = DaoBase.getInstance(context);

		return this;
	}
	public void close(){
		if(dbHelper !=null){
			dbHelper.close();
		}
	}
	
	public long insert(UpsComment upsInfo){
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(NewsUpsInfoColumn.NEWS_ID, upsInfo.getNewsId());
			
		initialValues.put(NewsUpsInfoColumn.UPS_LIKE, upsInfo.isLike() ? true: false);
		initialValues.put(NewsUpsInfoColumn.UPS_COUNT, upsInfo.getCount());
		initialValues.put(NewsUpsInfoColumn.UPS_USER_ID, upsInfo.getUserId());
		return dbHelper.insert("_upsinfo", initialValues);
		
	}
	
	/**
	 * 按照newsId删除
	 * @param newsId
	 * @return
	 */
	public boolean delete(Long newsId){
		String selection = NewsUpsInfoColumn.NEWS_ID +"=?";
		int ret = dbHelper.delete("_upsinfo", selection, new String[] { String.valueOf(newsId) });
		return ret>0;
	}
	
	/**
	 * For each news item, a row is inserted if none exists. Otherwise the stored count is raised
	 * only when the new count is larger. Counts are decimal strings, and empty counts as 0. A null
	 * list commits an empty transaction. A failed batch is rolled back and returns false.
	 */
	public boolean saveUpsInfos(ArrayList<NewsInfo> dataList)  {
		try{			
			dbHelper.beginTransaction();
			if (dataList != null){
				for (NewsInfo newsInfo : dataList) {
					UpsComment upsInfo = new UpsComment();
					upsInfo.setNewsId(newsInfo.getNewsId());
					upsInfo.setCount(newsInfo.getUps());
					UpsComment stored = getUpsInfo(upsInfo.getNewsId());
					if(stored == null){
						// Only the news id and the count have been set on upsInfo before this
						// insert.
						insert(upsInfo);
					}else{
						// E.g. a stored "5" with a new "8" gives 8 > 5 and updates the row to "8",
						// while a new "3" leaves it at "5".
						int newCount = 0;
						int storedCount = 0;
						if (!TextUtils.isEmpty(newsInfo.getUps())){
							newCount = Integer.valueOf(newsInfo.getUps());
						}
						if (!TextUtils.isEmpty(stored.getCount())){
							storedCount = Integer.valueOf(stored.getCount());
						}
						//仅当新数字大于当前的数字时才更新
						if(newCount > storedCount){
							updateUpsCount(upsInfo.getNewsId(), upsInfo.getCount());
						} 
					}
				}
			}
			dbHelper.setTransactionSuccessful();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.endTransaction();			
		}
		return false;
	}
	
	public boolean update(UpsComment upsInfo){
		ContentValues initialValues = new ContentValues();
		// Writes the like flag as 1 or 0, which getUpsInfo reads back with == 1. An empty user id
		// is left out, so the stored one is kept.
		initialValues.put(NewsUpsInfoColumn.UPS_LIKE, upsInfo.isLike() ? 1: 0);
		initialValues.put(NewsUpsInfoColumn.UPS_COUNT, upsInfo.getCount());
		if(!TextUtils.isEmpty(upsInfo.getUserId())){
			initialValues.put(NewsUpsInfoColumn.UPS_USER_ID, upsInfo.getUserId());
		}
		
		String selection = NewsUpsInfoColumn.NEWS_ID +"=?";
		int count = dbHelper.update("_upsinfo", initialValues, selection,
				new String[] { String.valueOf(upsInfo.getNewsId()) });
		return count>0;
	}
	
	/**
	 * Changes only the count column and leaves the like flag and user id as they are; returns
	 * false when no row has this news id.
	 */
	public boolean updateUpsCount(String newsId,String upsCount){
		ContentValues initialValues = new ContentValues();
		initialValues.put(NewsUpsInfoColumn.UPS_COUNT, upsCount);
		
		String selection = NewsUpsInfoColumn.NEWS_ID +"=?";
		int count = dbHelper.update("_upsinfo", initialValues, selection,
				new String[] { String.valueOf(newsId) });
		return count>0;
	}

	/**
	 * Reports whether any row has this news id; a query error yields false, and the readable
	 * database is closed in every case.
	 */
	public boolean newsUpsExist(String newsId){
		String selection = NewsUpsInfoColumn.NEWS_ID +"=?";
		Cursor cursor = null;
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		try {
			cursor = sdb.query("_upsinfo",NewsUpsInfoColumn.PROJECTION,
					 selection, new String[] { String.valueOf(newsId) }, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(sdb != null){
				sdb.close();
			}
		}
		return false;
	}
	
	/**
	 * Returns null when no row matches or the query fails; otherwise it returns the first matching
	 * row as an UpsComment.
	 */
	public UpsComment getUpsInfo(String newsId){
		UpsComment upsInfo = null;
		String selection = NewsUpsInfoColumn.NEWS_ID +"=?";
		Cursor cursor = null;
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		try {
			cursor = sdb.query("_upsinfo",NewsUpsInfoColumn.PROJECTION,
					 selection, new String[] { String.valueOf(newsId) }, null, null, null);
			if(cursor != null && cursor.getCount()>0){
				cursor.moveToFirst();
				upsInfo = new UpsComment();
				String preNewsId = cursor.getString(NewsUpsInfoColumn.NEWS_ID_COLUMN);
				boolean isLike = (cursor.getInt(NewsUpsInfoColumn.UPS_LIKE_COLUMN))==1;
				String count = cursor.getString(NewsUpsInfoColumn.UPS_COUNT_COLUMN);
				String userId = cursor.getString(NewsUpsInfoColumn.UPS_USER_ID_COLUMN);
				
				upsInfo.setNewsId(preNewsId);
				upsInfo.setLike(isLike);
				upsInfo.setCount(count);
				upsInfo.setUserId(userId);
				
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			// Closing is skipped while the database is in a transaction, which lets saveUpsInfos
			// call this method in the middle of its batch.
			if(sdb != null && !sdb.inTransaction()){
				sdb.close();
			}
		}
		return upsInfo;
	}
	
	/**
	 * 删除全部
	 * @return
	 */
	public boolean truncate(){
		// Deletes every row and returns false when the table was already empty.
		int ret = dbHelper.delete("_upsinfo", null, null);
		return ret>0;
	}
	
}
