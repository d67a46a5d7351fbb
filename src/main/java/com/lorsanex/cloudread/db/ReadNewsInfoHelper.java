/*
 * Keeps a capped history of read news items in the _read_news table of the database opened through
 * DaoBase. open() must be called before any other method, since it sets the shared mSqlDB handle,
 * and close() releases it. insertNewsInfo skips ids that are already stored, trims the table once
 * it reaches MAX_READ_NEWS_COUNT rows by deleting the first row of an unordered query, then writes
 * one row per item. The list readers turn each cursor row back into a ReadNewsInfo through
 * Cursor2NewsInfo. Failures in the queries and in the insert are caught and come back as -1,
 * false, 0, an empty list or null.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.ReadNewsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadNewsInfoHelper {
	/**
	 * Row cap. Once the table holds 300 rows, each new insert first removes one row, so the count
	 * stays at 300 instead of growing.
	 */
	private static final int MAX_READ_NEWS_COUNT = 300;
	private DaoBase mDbHelper;
	/**
	 * Null until open() is called, and every other method reads it.
	 */
	private SQLiteDatabase mSqlDB;
	private final Context mContext;

	public ReadNewsInfoHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * Creates a new DaoBase on each call and opens it for writing. It returns this so a caller can
	 * chain open() onto the constructor.
	 */
	public ReadNewsInfoHelper open() {
		mDbHelper = new DaoBase(mContext);
		mSqlDB = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Does nothing if open() was never called.
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/***
	 * 记录已阅读的文章
	 * 
	 * @param newsInfo
	 * @return 插入行的ID，失败或已存在时为-1
	 */
	public long insertNewsInfo(NewsInfo newsInfo) {
		// -1 covers both a duplicate id and an insert that throws. SQLiteDatabase.insert also
		// returns -1 itself when it fails.
		long result = -1;
		// Duplicates are detected by NEWS_ID as a string, so reading the same item twice keeps its
		// first row and its place in the history.
		if (isHasNewsInfo(String.valueOf(newsInfo.getNewsId()))) {
			return result;
		}
		// The trim runs before the insert, so at 300 rows one row is removed first and the table
		// never goes past the cap through this method.
		deleteLastNewsInfo();
		ContentValues values = new ContentValues();
		values.put("NEWS_ID", String.valueOf(newsInfo.getNewsId()));
		values.put("NEWS_TITLE", newsInfo.getTitle());
		values.put("NEWS_AUTHOR", newsInfo.getAuthor());
		values.put("NEWS_SUMMARY", newsInfo.getSummary());
		values.put("NEWS_URL", newsInfo.getUrl());
		values.put("NEWS_TITLE_IMG", newsInfo.getTitleImg());
		values.put("NEWS_TIME", newsInfo.getTime());
		values.put("NEWS_GROUP", newsInfo.getGroupId());
		// Body text is not kept, so every stored row has an empty content column.
		values.put("NEWS_CONTENT", "");
		values.put("NEWS_SHAREURL", newsInfo.getShareUrl());
		values.put("NEWS_WEIXINRUL", newsInfo.getWeixinUrl());
		values.put("NEWS_UPS", newsInfo.getUps());
		values.put("NEWS_FILE_UUID", newsInfo.getFileUuid());
		values.put("NEWS_COMM_AMOUNT", newsInfo.getCommAmount());
		values.put("NEWS_COMM_FLAG", newsInfo.getCommentFlag());
		values.put("NEWS_ORIGIN", newsInfo.getOrigin());
		values.put("NEWS_PRIORITY", newsInfo.getPriority());
		values.put("NEWS_TYPE_ID", newsInfo.getTypeId());
		values.put("NEWS_TAG", newsInfo.getNewsTag());
		values.put("NEWS_CHANNEL_ID", newsInfo.getChannelId());
		values.put("NEWS_BANNER_TYPE", newsInfo.getBannerType());
		values.put("NEWS_FULLFORMATTIME",newsInfo.getFullFormatTime());
		values.put("NEWS_BANNER_URL", newsInfo.getBanner());
		values.put("NEWS_SHOW_TIME", newsInfo.getShowTime());
		values.put("NEWS_BBSCLICKS", newsInfo.getBbsClicks());
		values.put("NEWS_BBSCOMMENTCOUNT",newsInfo.getBbsCommentCount());
		values.put("NEWS_VIDEO_URL", newsInfo.getVideoUrl());
		// The topic id is stored in the NEWS_THUMBNAILPATH column, and Cursor2NewsInfo reads that
		// column back into setTopicId, so both sides must change together.
		values.put("NEWS_THUMBNAILPATH", newsInfo.getTopicId());
		values.put("NEWS_CHANNEL_NAME", newsInfo.getChannelName());
		values.put("NEWS_IMGARR", newsInfo.getImgArr());
		values.put("NEWS_TIMELINERA", newsInfo.getTimeline());
		try {
			// Returns the new row id, or -1 when SQLite rejects the row. Any exception leaves
			// result at -1.
			result = mSqlDB.insert("_read_news", null, values);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 达到上限时删除最后一条记录
	 */
	private void deleteLastNewsInfo() {
		// Example: with 300 rows stored, 300 >= 300 triggers one delete before the next insert.
		// With 299 rows nothing is removed.
		if (getReadNewsIdCount() >= MAX_READ_NEWS_COUNT) {
			ReadNewsInfo info = getLastReadNewsInfo();
			// Deletes by NEWS_ID, so every row carrying that id is removed.
			delete(String.valueOf(info.getNewsId()));
		}

	}

	/***
	 * 根据newsId判断是否是已存在的新闻
	 * 
	 * @param newsId
	 * @return
	 */
	public boolean isHasNewsInfo(String newsId) {
		boolean exists = false;
		String where = "NEWS_ID=?";
		try {
			// A query that throws leaves exists false, so an error reads as "not yet read".
			Cursor cursor = mSqlDB.query("_read_news",
					null, where, new String[] { String.valueOf(newsId) }, null, null, null);
			if (cursor != null) {
				// Any matching row counts, and none of its columns are read.
				if (cursor.moveToFirst()) {
					exists = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return exists;
	}

	/**
	 * 根据NEWS_ID删除阅读过的新闻
	 */
	public boolean delete(String newsId) {
		// A null id returns false without touching the database. Unlike the queries, SQL errors
		// here are not caught.
		if (newsId == null) {
			return false;
		}
		String where = "NEWS_ID=?";
		int count;
		count = mSqlDB.delete("_read_news", where, new String[] { newsId });
		return count > 0;
	}

	public boolean update(String id) {
		ContentValues values = new ContentValues();
		// The id is concatenated into the WHERE clause rather than bound, so it must be a valid
		// SQL literal such as a plain number.
		String where = "NEWS_ID=" + id;
		int count = mSqlDB.update("_read_news", values, where,
				null);
		return count > 0;
	}

	/**
	 * 获取阅读过新闻的个数
	 * 
	 * @return
	 */
	public int getReadNewsIdCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			// Counts by loading a cursor over every row and taking getCount. A failed query gives
			// 0.
			cursor = mSqlDB.query("_read_news",
					null, null, null, null, null,
					null);
		} catch (Exception e) {
		}
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * 根据频道ID获取已阅读的新闻信息
	 * 
	 * @param channelId
	 * @return
	 */
	public List<ReadNewsInfo> getReadNewsListInfoByChannelId(String channelId) {
		String selection = "NEWS_CHANNEL_ID=?";
		// Highest _id first.
		String sortOrder = "_id DESC";

		// 查询数据库返回结果集
		return selectNewsListInfosFromCursor(null, selection,
				new String[] { String.valueOf(channelId) }, sortOrder);

	}

	/**
	 * 查询所有已阅读的新闻
	 * 
	 * @return
	 */
	public List<ReadNewsInfo> getReadNewsListInfo() {
		// No selection and no order, so rows come back in whatever order SQLite returns them.
		return selectNewsListInfosFromCursor(null, null, null, null);
	}

	/**
	 * 查询数据库
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<ReadNewsInfo> selectNewsListInfosFromCursor(
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = null;
		try {
			// Always queries every column (null projection), because Cursor2NewsInfo looks up each
			// column by name.
			cursor = mSqlDB.query("_read_news",
					null, selection, selectionArgs, null, null,
					sortOrder);
		} catch (Exception e) {
		}
		if (cursor != null) {
			return selectNewsListInfoFromCursor(cursor);
		} else {

			// Collections.emptyList is immutable, so callers must not add to the list returned on
			// this path.
			return Collections.emptyList();
		}
	}

	/**
	 * 从cursor中查询数据返回
	 * 
	 * @param cursor
	 * @return
	 */
	private List<ReadNewsInfo> selectNewsListInfoFromCursor(Cursor cursor) {
		List<ReadNewsInfo> lists = new ArrayList<ReadNewsInfo>();
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ReadNewsInfo newsInfo = new ReadNewsInfo();
					Cursor2NewsInfo(newsInfo, cursor);
					lists.add(newsInfo);
					cursor.moveToNext();
				}
			}
			// The cursor is closed here, so callers must not use it afterwards.
			cursor.close();
		} else {
			lists = Collections.emptyList();
		}
		return lists;

	}

	/**
	 * 查询最后一条记录
	 * 
	 * Unordered rows come oldest first: the first is the last one the history lists (newest
	 * first), the one the cap drops.
	 * @return
	 */
	private ReadNewsInfo getLastReadNewsInfo() {
		Cursor cursor = null;
		try {
			cursor = mSqlDB.query("_read_news",
					null, null, null, null, null,
					null);
		} catch (Exception e) {
		}
		// Gives an empty ReadNewsInfo when the table has no rows. It gives null only when the
		// query itself failed.
		ReadNewsInfo newsInfo = new ReadNewsInfo();
		if (null != cursor) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Cursor2NewsInfo(newsInfo, cursor);
			}
			cursor.close();
		} else {
			newsInfo = null;
		}
		return newsInfo;
	}

	/***
	 * 清除本地所有已阅读过的新闻
	 */
	public boolean truncate() {
		// Deletes every row. Returns false when the table was already empty.
		int count = mSqlDB.delete("_read_news", null, null);
		return count > 0;
	}

	/**
	 * 从cursor里取出NewsListInfo信息
	 * 
	 * @param newsInfo
	 * @param cursor
	 */
	public void Cursor2NewsInfo(ReadNewsInfo newsInfo, Cursor cursor) {

		// Every column is looked up by name, so the cursor must contain all of them.
		// getColumnIndex returns -1 for a missing column.
		newsInfo.setNewsId(cursor.getString(cursor
				.getColumnIndex("NEWS_ID")));
		newsInfo.setTitle(cursor.getString(cursor
				.getColumnIndex("NEWS_TITLE")));
		newsInfo.setAuthor(cursor.getString(cursor
				.getColumnIndex("NEWS_AUTHOR")));
		newsInfo.setSummary(cursor.getString(cursor
				.getColumnIndex("NEWS_SUMMARY")));
		newsInfo.setUrl(cursor.getString(cursor
				.getColumnIndex("NEWS_URL")));
		newsInfo.setTitleImg(cursor.getString(cursor
				.getColumnIndex("NEWS_TITLE_IMG")));
		newsInfo.setTime(cursor.getString(cursor
				.getColumnIndex("NEWS_TIME")));
		newsInfo.setGroupId(cursor.getString(cursor
				.getColumnIndex("NEWS_GROUP")));
		newsInfo.setContent(cursor.getString(cursor
				.getColumnIndex("NEWS_CONTENT")));
		newsInfo.setShareUrl(cursor.getString(cursor
				.getColumnIndex("NEWS_SHAREURL")));
		newsInfo.setWeixinUrl(cursor.getString(cursor
				.getColumnIndex("NEWS_WEIXINRUL")));

		newsInfo.setUps(cursor.getString(cursor
				.getColumnIndex("NEWS_UPS")));
		newsInfo.setFileUuid(cursor.getString(cursor
				.getColumnIndex("NEWS_FILE_UUID")));
		newsInfo.setCommAmount(cursor.getString(cursor
				.getColumnIndex("NEWS_COMM_AMOUNT")));
		newsInfo.setCommentFlag(cursor.getString(cursor
				.getColumnIndex("NEWS_COMM_FLAG")));
		newsInfo.setOrigin(cursor.getString(cursor
				.getColumnIndex("NEWS_ORIGIN")));
		newsInfo.setPriority(cursor.getString(cursor
				.getColumnIndex("NEWS_PRIORITY")));
		newsInfo.setTypeId(cursor.getString(cursor
				.getColumnIndex("NEWS_TYPE_ID")));
		newsInfo.setNewsTag(cursor.getString(cursor
				.getColumnIndex("NEWS_TAG")));
		newsInfo.setChannelId(cursor.getString(cursor
				.getColumnIndex("NEWS_CHANNEL_ID")));
		newsInfo.setBannerType(cursor.getString(cursor
				.getColumnIndex("NEWS_BANNER_TYPE")));
		newsInfo.setFullFormatTime(cursor.getString(cursor
				.getColumnIndex("NEWS_FULLFORMATTIME")));
		newsInfo.setBanner(cursor.getString(cursor
				.getColumnIndex("NEWS_BANNER_URL")));
		newsInfo.setShowTime(cursor.getString(cursor
				.getColumnIndex("NEWS_SHOW_TIME")));
		newsInfo.setBbsClicks(cursor.getString(cursor
				.getColumnIndex("NEWS_BBSCLICKS")));
		newsInfo.setBbsCommentCount(cursor.getString(cursor
				.getColumnIndex("NEWS_BBSCOMMENTCOUNT")));
		newsInfo.setVideoUrl(cursor.getString(cursor
				.getColumnIndex("NEWS_VIDEO_URL")));
		newsInfo.setTopicId(cursor.getString(cursor
				.getColumnIndex("NEWS_THUMBNAILPATH")));
		newsInfo.setChannelName(cursor.getString(cursor
				.getColumnIndex("NEWS_CHANNEL_NAME")));
		newsInfo.setImgArr(cursor.getString(cursor
				.getColumnIndex("NEWS_IMGARR")));
		newsInfo.setTimeline(cursor.getString(cursor
				.getColumnIndex("NEWS_TIMELINERA")));
		// The row's own _id is read as an int, separate from the string NEWS_ID.
		newsInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
	}

}
