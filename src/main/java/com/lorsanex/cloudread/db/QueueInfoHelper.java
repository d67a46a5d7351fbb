/*
 * Saves upload and download queue entries from Queue objects into the table named by
 * QueueColumn.PATH, using QueueColumn's column names. open() must be called first to get the
 * writable database from DaoBase. Update and delete then match rows by the queue's ID column.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.module.offline.service.Queue;

public class QueueInfoHelper {

	private SQLiteDatabase mSqlDB;
	private DaoBase mDbHelper;
	private final Context mContext;

	public QueueInfoHelper(Context context) {
		this.mContext = context;
	}

	public QueueInfoHelper open() {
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
	 * 添加一条上传／下载任务到数据库中
	 * 
	 * @param queue
	 * @return 插入一条数据的ID
	 */
	public long insertQueueInfo(Queue queue) {
		ContentValues tempValues = new ContentValues();
		tempValues.put(QueueColumn.ID, queue.getId());
		tempValues.put(QueueColumn.FLAG, queue.getFlag());
		tempValues.put(QueueColumn.FILELENGTH, queue.getFileLength());
		tempValues.put(QueueColumn.LOCALPATH, queue.getLoaclPath());
		tempValues.put(QueueColumn.TRANSFERSIZE, queue.getTransferSize());
		tempValues.put(QueueColumn.STATUS, queue.getStatus());
		tempValues.put(QueueColumn.STARTTIME, queue.getStartTime());
		// Stays -1 when the insert throws, matching the -1 SQLite itself returns on failure.
		long tempResult = -1;
		try {
			tempResult = mSqlDB.insert(QueueColumn.PATH, null,
					tempValues);
		} catch (Exception e) {
			
		}
		return tempResult;
	}
	
	/**
	 * 更新上传/下载 队列数据库数据 主要更新传输长度和状态字段
	 * @param queue
	 * @return
	 */
	public boolean update(Queue queue) {
		// Only transfer size and status are rewritten; every other column keeps the value written
		// at insert.
		ContentValues tempValues = new ContentValues();
		tempValues.put(QueueColumn.TRANSFERSIZE, queue.getTransferSize());
		tempValues.put(QueueColumn.STATUS, queue.getStatus());
		
		String tempWhereStr = QueueColumn.ID + " = " + queue.getId();
		int tempResult = mSqlDB.update(QueueColumn.PATH,
				tempValues, tempWhereStr, null);
		if (tempResult > 0) {
			return true;
		}

		return false;
	}

	/**
	 * 删除一个上传／下载任务
	 * 
	 * @param queue
	 * @return
	 */
	public boolean deleteQueueInfo(Queue queue) {
		String tempWhereStr = QueueColumn.ID + "="
				+ String.valueOf(queue.getId());

		int tempResult = mSqlDB.delete(QueueColumn.PATH,
				tempWhereStr, null);
		// False when no row has the queue's id, so deleting the same entry twice returns false the
		// second time.
		if (tempResult > 0) {
			return true;
		}

		return false;
	}

}
