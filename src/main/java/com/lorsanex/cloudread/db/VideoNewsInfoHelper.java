/*
 * Caches video news lists per channel in the _video_news_info table. open creates a DaoBase and a
 * writable database that every other method uses, so it must be called first. A news row is
 * identified by the pair of NEWS_ID and NEWS_CHANNEL_ID: inserts skip pairs already present, and
 * insertAllNewsInfos replaces one channel's rows inside a transaction. Reads go through
 * selectNewsListInfosFromCursor and selectNewsListInfoFromCursor, which turn each cursor row into
 * a VideoNewsInfo with Cursor2NewsInfo and close the cursor.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoNewsInfoHelper {
	private final Context mContext;
	private DaoBase mDbHelper;
	private SQLiteDatabase mSqlDB;

	public VideoNewsInfoHelper(Context context) {
		mContext = context;
	}

	public  VideoNewsInfoHelper open() {
		mDbHelper = new DaoBase(mContext);
		mSqlDB = mDbHelper.getWritableDatabase();
		return this;
	}

	public  void close() {
		if (mDbHelper != null)
			mDbHelper.close();
	}

	/**
	 * 批量插入视频新闻记录，先删除该频道下已有的记录
	 * 
	 * @param newsListInfos
	 * @param channelId
	 * @return
	 */
	public  boolean insertAllNewsInfos(ArrayList<VideoNewsInfo> newsListInfos, String channelId) {
		try {
			mSqlDB.beginTransaction();
			// Existing rows of the channel are removed inside the same transaction as the inserts
			// below. The inserted rows carry their own getChannelId, not channelId.
			if (isHaveNewsInfoByChannelId(channelId)) {
				delete(channelId);
			}
			for (VideoNewsInfo newsInfo : newsListInfos) {
				// -1 alone is not a failure, since insertNewsInfo also returns -1 for a row
				// already present, such as a news id repeated in the list. Only when the row is
				// still missing does the method return false. That skips setTransactionSuccessful,
				// so endTransaction rolls back the delete and every earlier insert.
				if (insertNewsInfo(newsInfo) == -1
						&& !isHasNewsInfo(String.valueOf(newsInfo.getNewsId()), newsInfo.getChannelId())) {
					return false;
				}
			}
			mSqlDB.setTransactionSuccessful();
		} finally {
			mSqlDB.endTransaction();
		}
		// An empty list still commits the delete, leaving the channel with no rows, and returns
		// true.
		return true;
	}

	/**
	 * 插入视频新闻记录到_video_news_info表
	 * 
	 * @param newsInfo
	 * @return
	 */
	public long insertNewsInfo(VideoNewsInfo newsInfo) {
		// Returns -1 when the NEWS_ID and channel pair already exists or when insert throws, since
		// the exception is caught; otherwise returns the new row id.
		long rowId = -1;
		boolean isHasNews = isHasNewsInfo(String.valueOf(newsInfo.getNewsId()), newsInfo.getChannelId());
		if (!isHasNews) {
			ContentValues values = new ContentValues();
			values.put(VideoNewsInfoColumn.NEWS_ID, newsInfo.getNewsId());
			values.put(VideoNewsInfoColumn.NEWS_TITLE, newsInfo.getTitle());
			values.put(VideoNewsInfoColumn.NEWS_SUMMARY, newsInfo.getSummary());
			values.put(VideoNewsInfoColumn.NEWS_URL, newsInfo.getUrl());
			values.put(VideoNewsInfoColumn.NEWS_TITLE_IMG, newsInfo.getTitleImg());
			values.put(VideoNewsInfoColumn.NEWS_MP4PATH, newsInfo.getMp4Path());
			values.put(VideoNewsInfoColumn.NEWS_FILE_UUID, newsInfo.getFileUuid());
			values.put(VideoNewsInfoColumn.NEWS_COMM_AMOUNT, newsInfo.getCommAmount());
			values.put(VideoNewsInfoColumn.NEWS_COMM_FLAG, newsInfo.getCommentFlag());
			values.put(VideoNewsInfoColumn.NEWS_CHANNEL_ID, newsInfo.getChannelId());
			try {
				rowId = mSqlDB.insert("_video_news_info", null, values);
			} catch (Exception e) {
			}
		}
		return rowId;
	}

	/*
	 * 是否有该新闻，将newsId和channelId一起考虑
	 */
	public boolean isHasNewsInfo(String newsId, String newsChannelId) {
		boolean state = false;
		String whereClause = VideoNewsInfoColumn.NEWS_ID + "=? and " + VideoNewsInfoColumn.NEWS_CHANNEL_ID + "=?";
		try {
			// Only whether a first row exists matters. A query exception leaves state false, so
			// errors read as not present.
			Cursor cursor = mSqlDB.query("_video_news_info", null, whereClause,
					new String[] { newsId, newsChannelId }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					state = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			
		}
		return state;
	}

	/**
	 * 删除_video_news_info表中某一频道下所有的数据
	 * 
	 * @param channelId
	 * @return
	 */
	public boolean delete(String channelId) {
		String whereClause = VideoNewsInfoColumn.NEWS_CHANNEL_ID + "=?";
		int count = mSqlDB.delete("_video_news_info",
				whereClause, new String[] { channelId });
		return (count > 0) ? true : false;
	}

	/**
	 * 更新_video_news_info表中指定新闻的记录
	 * 
	 * @param id
	 * @param content
	 * @return
	 */
	public  boolean update(String id, String content) {
		boolean state = false;

		ContentValues values = new ContentValues();
		String whereClause = VideoNewsInfoColumn.NEWS_ID + "=?";
		int count = mSqlDB.update("_video_news_info", values,
				whereClause, new String[] { id });
		state = (count > 0) ? true : false;
		return state;
	}

	/**
	 * 获取_video_news_info表中，某一频道下所有的新闻列表
	 * 
	 * @param channelId
	 * @return
	 */
	public  ArrayList<VideoNewsInfo> getNewsListInfoByChannelId(String channelId) {
		String selection = "NEWS_CHANNEL_ID=?";
		// Rows come back ordered by NEWS_ID descending.
		String sortOrder = "NEWS_ID DESC";
		// The cast holds because selectNewsListInfosFromCursor returns an ArrayList on both paths:
		// a new one after a failed query, or the list built from a non-null cursor.
		return (ArrayList<VideoNewsInfo>) selectNewsListInfosFromCursor(null, selection,
				new String[] { channelId }, sortOrder);
	}

	/**
	 * 返回_video_news_info表中是否有该频道下的新闻列表
	 * 
	 * @param channelId
	 * @return
	 */
	public  boolean isHaveNewsInfoByChannelId(String channelId) {
		boolean state = false;
		// Loads and converts the whole channel list only to test whether it has at least one
		// entry.
		ArrayList<VideoNewsInfo> newsListInfo = getNewsListInfoByChannelId(channelId);
		if (newsListInfo.size() > 0) {
			state = true;
		}
		return state;
	}


	private  List<VideoNewsInfo> selectNewsListInfosFromCursor(
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = null;
		try {
			// The projection argument is not passed on; all columns are fetched, which
			// Cursor2NewsInfo needs because it finds columns by name.
			cursor = mSqlDB.query("_video_news_info",
					null, selection, selectionArgs, null, null, sortOrder);
		} catch (Exception e) {
			
		}
		return (cursor == null) ? new ArrayList<VideoNewsInfo>()
				: selectNewsListInfoFromCursor(cursor);
	}

	private  List<VideoNewsInfo> selectNewsListInfoFromCursor(Cursor cursor) {
		List<VideoNewsInfo> newsListInfos = new ArrayList<VideoNewsInfo>();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					VideoNewsInfo newsListInfo = new VideoNewsInfo();
					Cursor2NewsInfo(newsListInfo, cursor);
					newsListInfos.add(newsListInfo);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} else {
			// Reached only when cursor is null; Collections.emptyList is immutable, so callers
			// must not add to it.
			newsListInfos = Collections.<VideoNewsInfo> emptyList();
		}
		return newsListInfos;
	}

	/**
	 * 清空_video_news_info表中所有数据
	 * 
	 * @return
	 */
	public boolean truncate() {
		int count = mSqlDB.delete("_video_news_info", null, null);
		return (count > 0) ? true : false;
	}
	
	/**
	 * cursor当前行转化为VideoNewsInfo
	 * 
	 * @param newsInfo
	 * @param cursor
	 */
	public void Cursor2NewsInfo(VideoNewsInfo newsInfo, Cursor cursor) {
		// Reads the row the cursor is currently on and finds each column with getColumnIndex, so
		// the result does not depend on the column order of the query.
		newsInfo.setNewsId(cursor.getString(cursor.getColumnIndex(VideoNewsInfoColumn.NEWS_ID)));
		newsInfo.setTitle(cursor.getString(cursor.getColumnIndex(VideoNewsInfoColumn.NEWS_TITLE)));
		newsInfo.setSummary(cursor.getString(cursor.getColumnIndex(VideoNewsInfoColumn.NEWS_SUMMARY)));
		newsInfo.setUrl(cursor.getString(cursor.getColumnIndex(VideoNewsInfoColumn.NEWS_URL)));
		newsInfo.setTitleImg(cursor.getString(cursor.getColumnIndex(VideoNewsInfoColumn.NEWS_TITLE_IMG)));
		newsInfo.setFileUuid(cursor.getString(cursor.getColumnIndex(VideoNewsInfoColumn.NEWS_FILE_UUID)));
		newsInfo.setCommAmount(cursor.getString(cursor.getColumnIndex(VideoNewsInfoColumn.NEWS_COMM_AMOUNT)));
		newsInfo.setCommentFlag(cursor.getString(cursor.getColumnIndex(VideoNewsInfoColumn.NEWS_COMM_FLAG)));
		newsInfo.setChannelId(cursor.getString(cursor.getColumnIndex(VideoNewsInfoColumn.NEWS_CHANNEL_ID)));
		newsInfo.setMp4Path(cursor.getString(cursor.getColumnIndex(VideoNewsInfoColumn.NEWS_MP4PATH)));
	}
}
