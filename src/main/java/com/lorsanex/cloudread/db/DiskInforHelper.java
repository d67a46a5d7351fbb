/*
 * Keeps rows of the "_queue_info" table in step with Queue objects, using a writable SQLite
 * database opened through a new DaoBase. open() must be called before any insert, update or
 * delete, because it is the only place mSqlDB is set. insertQueueInfo writes all seven Queue
 * fields, update rewrites only transfer size and status for the row with that ID, and
 * deleteQueueInfo removes the row with that ID.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.module.offline.service.Queue;

/**
 * 存储每个缓存信息
 */
public class DiskInforHelper {

  /** 数据库操作对象 */
  private DaoBase mDbHelper;

  /** 数据库 */
  private SQLiteDatabase  mSqlDB;

  /** 上下文对象 */
  private final Context mContext;

  /**
   * 构造方法
   * @param context
   */
  public DiskInforHelper(Context context) {
    mContext = context;
  }

  /**
   * 建立数据库连接对象
   * @return
   */
  public DiskInforHelper open() {
      // Each call builds a fresh DaoBase instead of asking for a shared one, so calling open()
      // twice leaves the earlier helper open.
      mDbHelper = new DaoBase(mContext);
      mSqlDB = mDbHelper.getWritableDatabase();
      return this;
  }

  /**
   * 关闭数据库
   */
  public void close() {
    // Guards against close() before open(); mSqlDB itself is not reset, so a later call needs
    // open() again.
    if (mDbHelper != null)
      mDbHelper.close();
  }

  /**
   * 插入一条数据
   * @param queueResource
   * @return 主键
   */
  public long insertQueueInfo(Queue queueResource) {
    ContentValues initialValues = new ContentValues();
    initialValues.put("ID", queueResource.getId());
    initialValues.put("FLAG", queueResource.getFlag());
    initialValues.put("FILELENGTH", 
                      queueResource.getFileLength());
    initialValues.put("LOCALPATH", 
                      queueResource.getLoaclPath());
    initialValues.put("TRANSFERSIZE", 
                      queueResource.getTransferSize());
    initialValues.put("STATUS", queueResource.getStatus());
    initialValues.put("STARTTIME", 
                      queueResource.getStartTime());
    // Stays -1 when insert fails or throws, since SQLiteDatabase.insert also reports an error row
    // id as -1.
    long ret = -1;
    try {
      ret = mSqlDB.insert("_queue_info", null, initialValues);
    } catch (Exception ex) {
    }
    return ret;
  }

  /**
   * 更新操作
   * @param queueResource
   * @return 是否更新成功
   */
  public boolean update(Queue queueResource) {
    ContentValues initialValues = new ContentValues();
    initialValues.put("TRANSFERSIZE", 
                      queueResource.getTransferSize());
    initialValues.put("STATUS", queueResource.getStatus());
    // The ID is joined into the SQL text with no bound argument, so an id of 7 gives the clause
    // "ID = 7".
    String whereString = "ID" + " = " + queueResource.getId();
    int ret = mSqlDB.update(
      "_queue_info", 
      initialValues, 
      whereString, 
      null);
    
    // False when no row has that ID, because zero rows changed.
    return ret > 0;
  }

  /**
   * 删除一条资源信息
   * @param queueResource
   * @return 是否删除成功
   */
  public boolean deleteQueueInfo(Queue queueResource) {
    String whereStr = "ID" + 
                     "=" + 
                     String.valueOf(queueResource.getId());
    // Same ID match as update; false when nothing was removed.
    int ret = mSqlDB.delete("_queue_info", whereStr, null);
    return ret > 0;
  }
}
