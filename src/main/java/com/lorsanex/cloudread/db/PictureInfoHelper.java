/*
 * Stores the images of picture news groups in the _picture_info table, keyed by the group id held
 * in PICTURE_ID. Callers construct it, call open() to get a writable database from DaoBase, use
 * the insert, query and delete methods, and then call close(). Every data method uses mSqlDB, so
 * each one fails if open() has not run first. insertPictureInfoList replaces each group's rows
 * inside one transaction by calling delete and then insert for that group.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.common.picture.PictureInfo;
import com.lorsanex.cloudread.module.news.parser.PictureNews;

import java.util.ArrayList;

public class PictureInfoHelper {

	private SQLiteDatabase mSqlDB;
	private DaoBase mDbHelper;
	private final Context mContext;

	public PictureInfoHelper(Context context) {
		this.mContext = context;
	}

	public PictureInfoHelper open() {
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
	 * Runs as one transaction. If any delete or insert throws, endTransaction runs without
	 * setTransactionSuccessful and the whole batch is rolled back, so the method either returns
	 * true or throws, never false. Example: a list of two groups with three and zero images
	 * deletes the old rows of both groups and writes three new ones.
	 */
	public boolean insertPictureInfoList(ArrayList<PictureNews> newsList) {
		try {
			mSqlDB.beginTransaction();
			for (PictureNews tempNews : newsList) {
				String groupId = tempNews.getId();
				ArrayList<PictureInfo> tempImgList = tempNews.getImgArray();
				// 先清除该组已有的图片，再重新写入
				delete(groupId);
				if (tempImgList != null) {
					for (PictureInfo tempImgInfo : tempImgList) {
						// Stamps the group id onto each image, because insert takes PICTURE_ID
						// from getGroupId.
						tempImgInfo.setGroupId(groupId);
						insert(tempImgInfo);
					}
				}
			}
			mSqlDB.setTransactionSuccessful();
			return true;
		} finally {
			mSqlDB.endTransaction();
		}
	}

	public long insert(PictureInfo pictureInfo) {
		ContentValues tempValues = new ContentValues();
		tempValues.put("PICTURE_ID", pictureInfo.getGroupId());
		tempValues.put("PICTURE_SMALL", pictureInfo.getSmall());
		tempValues.put("PICTURE_MIDDLE",
				pictureInfo.getMiddle());
		tempValues.put("PICTURE_ORIGIN",
				pictureInfo.getOrigin());
		tempValues.put("PICTURE_ABSTRACT",
				pictureInfo.getDescription());

		// Returns the new row id, or -1 when SQLite reports that the insert failed.
		long tempResult = mSqlDB.insert("_picture_info", null,
				tempValues);
		return tempResult;

	}

	public ArrayList<PictureInfo> getPictureInfos(String groupId) {
		String tempWhereStr = "PICTURE_ID=?";
		ArrayList<PictureInfo> tempArrList = new ArrayList<PictureInfo>();
		Cursor tempCursor = mSqlDB.query("_picture_info",
				PictureInfoColumn.PROJECTION, tempWhereStr,
				new String[] { String.valueOf(groupId) }, null, null,
				null, null);
		// Reads the columns by fixed index, so the PictureInfoColumn index constants must follow
		// the order of its PROJECTION.
		if (tempCursor.getCount() > 0) {
			tempCursor.moveToFirst();
			while (!tempCursor.isAfterLast()) {
				PictureInfo pictureInfo = new PictureInfo();
				String small = tempCursor
						.getString(PictureInfoColumn.PICTURE_SMALL_COLUMN);
				String middle = tempCursor
						.getString(PictureInfoColumn.PICTURE_MIDDLE_COLUMN);
				String origin = tempCursor
						.getString(PictureInfoColumn.PICTURE_ORIGIN_COLUMN);
				String description = tempCursor
						.getString(PictureInfoColumn.PICTURE_ABSTRACT_COLUMN);
				pictureInfo.setSmall(small);
				pictureInfo.setMiddle(middle);
				pictureInfo.setOrigin(origin);
				pictureInfo.setDescription(description);
				tempArrList.add(pictureInfo);
				tempCursor.moveToNext();
			}
		}
		tempCursor.close();
		return tempArrList;
	}

	public boolean delete(String groupId) {
		String tempWhereStr = "PICTURE_ID=?";

		int tempResult = mSqlDB.delete("_picture_info", tempWhereStr,
				new String[] { String.valueOf(groupId) });
		// True only when at least one row matched, so a group with no stored images returns false
		// without any error.
		if (tempResult > 0) {
			return true;
		}

		return false;
	}

	public boolean truncate() {
		// A null where clause removes every row of the table.
		int tempResult = mSqlDB.delete("_picture_info", null, null);
		if (tempResult > 0) {
			return true;
		}

		return false;
	}

}
