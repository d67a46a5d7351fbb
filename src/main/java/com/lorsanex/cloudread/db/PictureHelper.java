/*
 * Caches a list of picture news in the _picture table. open() creates a new DaoBase and takes its
 * writable database, which every other method uses, so it must run first. insertPicture replaces
 * the whole table in one transaction, and getPictureNews reads back at most ten rows into
 * PictureNews objects by the PictureColumn indexes.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.module.news.parser.PictureNews;

import java.util.ArrayList;

/**
 * 图片新闻数据库帮助类
 */
public class PictureHelper {

	private final Context mContext;
	/**数据库持有者**/
	private DaoBase mDbHelper;
	/** 数据库内容**/
	private SQLiteDatabase mSqlDB;
	
	public PictureHelper(Context context) {
		this.mContext = context;
	}
	
	public PictureHelper open(){
		mDbHelper = new DaoBase(mContext);
		mSqlDB = mDbHelper.getWritableDatabase();
		return this;
	}
	public void close(){
		if(mDbHelper != null){
			mDbHelper.close();
		}
	}
	
	/**
	 * 插入图片信息列表
	 * @param picList
	 * @return
	 */
	public boolean insertPicture(ArrayList<PictureNews> picList)  {
		// The table is wiped and refilled in one transaction. If anything throws, such as a null
		// list in the loop, the finally block ends the transaction unmarked, the old rows are kept
		// and the exception propagates.
		try{			
			mSqlDB.beginTransaction();
			truncate();
			//插入图片信息
			for (PictureNews pic : picList) {
				insert(pic);
			}
			mSqlDB.setTransactionSuccessful();
			return true;
		}finally{
			
			mSqlDB.endTransaction();			
		}
	}
	
	public long insert(PictureNews pictureNews) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(PictureColumn.PICTURE_ID,pictureNews.getId());
		initialValues.put(PictureColumn.PICTURE_TITLE,pictureNews.getTitle());
		initialValues.put(PictureColumn.PICTURE_SUMMARY,pictureNews.getSummary());
		initialValues.put(PictureColumn.PICTURE_TITLEIMG,pictureNews.getTitleImg());
		initialValues.put(PictureColumn.PICTURE_FILEUUID,pictureNews.getFileUuid());
		initialValues.put(PictureColumn.PICTURE_COMMAMOUNT,pictureNews.getCommAmount());
		initialValues.put(PictureColumn.PICTURE_COMMENTFLAG,pictureNews.getCommentFlag());
		initialValues.put(PictureColumn.PICTURE_URL,pictureNews.getClientUrl());
		
		// Returns the new row id, or -1 when SQLite rejects the row; insertPicture ignores this
		// value.
		return mSqlDB.insert("_picture", null, initialValues);
	}

	public ArrayList<PictureNews> getPictureNews(){
		ArrayList<PictureNews> picNewsList = new ArrayList<PictureNews>();
		// 最多读取10条
		Cursor cursor =mSqlDB.query("_picture",
				PictureColumn.PROJECTION, null, null, null, null, null, String.valueOf(10));
		// The query has no ORDER BY, so SQLite decides which ten rows come back; an empty table
		// yields an empty list.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				PictureNews pictureNews = new PictureNews();
				Long id = cursor.getLong(PictureColumn.PICTURE_ID_COLUMN);
				String title = cursor.getString(PictureColumn.PICTURE_TITLE_COLUMN); 
				String summary = cursor.getString(PictureColumn.PICTURE_SUMMARY_COLUMN);
				String titleImg = cursor.getString(PictureColumn.PICTURE_TITLEIMG_COLUMN);
				String fileUuid = cursor.getString(PictureColumn.PICTURE_FILEUUID_COLUMN);
				String commAmount = cursor.getString(PictureColumn.PICTURE_COMMAMOUNT_COLUMN);
				String commentFlag = cursor.getString(PictureColumn.PICTURE_COMMENTFLAG_COLUMN);
				String clientUrl = cursor.getString(PictureColumn.PICTURE_URL_COLUMN);
				
				// The id is read as a long and converted back to text, because PictureNews holds
				// ids as strings.
				pictureNews.setId(String.valueOf(id));
				pictureNews.setTitle(title);
				pictureNews.setSummary(summary);
				pictureNews.setTitleImg(titleImg);
				pictureNews.setFileUuid(fileUuid);
				pictureNews.setCommAmount(commAmount);
				pictureNews.setCommentFlag(commentFlag);
				pictureNews.setClientUrl(clientUrl);
				
				picNewsList.add(pictureNews);
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return picNewsList;
	}
	 
	/**
	 * 删除全部
	 * @return
	 */
	public boolean truncate(){
		// Deletes every row and returns false when the table was already empty.
		int ret = mSqlDB.delete("_picture", null, null);
		return ret>0;
	}
}
