/*
 * Caches a list of Interactive objects in the "_debate_info" table through the DaoBase that
 * DaoBase.getInstance returns. open() must run before any other method because it sets dbHelper.
 * insertInteractives replaces the table's contents by truncating and then inserting each item,
 * with every field mapped to an InteractiveColumn name. getInteractives reads all rows back using
 * InteractiveColumn.PROJECTION and rebuilds the objects from the matching column indices, so
 * writing and reading depend on the same column layout.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.module.interactive.Interactive;

import java.util.ArrayList;

/**
 * 辩题数据库
 *
 */
public class InteractiveHelper {
  /** 日志标签 */
  private static final String TAG = "InteractiveHelper";
  /** 数据库辅助 */
  private DaoBase dbHelper;
  /** 上下文对象 */
  private final Context context;
  
  /**
   * 构造方法
   * @param context
   */
  public InteractiveHelper(Context context) {
    // Only keeps the context; nothing touches the database until open().
    this.context = context;
  }
  
  /**
   * 建立数据库连接对象
   * @return
   */
  public InteractiveHelper open() {
    // dbHelper stays null until this runs, so calling other methods first fails on it.
    dbHelper = DaoBase.getInstance(context);
    return this;
  }
  
  /**
   * 关闭数据库对象
   */
  public void close() {
    if (dbHelper != null) {
      dbHelper.close();
    }
  }  
  
  /**
   * 清空辩题表后写入新的辩题列表
   * @param interactives
   */
  public void insertInteractives(ArrayList<Interactive> interactives) {
      try {
        // A null or empty list returns before truncate, so the rows already stored are kept
        // instead of being cleared.
        if (interactives == null || interactives.size() < 1) {
          return;
        }
        // Clearing first makes the table hold only the new list. Any exception from truncate or an
        // insert is swallowed, which leaves just the rows written up to that point.
        truncate();
        for (int i = 0; i < interactives.size(); i++) {
          insert(interactives.get(i));
        }
      } catch (Exception ex) {
      }
  }
  
  /**
   * 向数据库中添加一条辩题记录
   * @param interactive
   * @return 返回rowId
   */
  public long insert(Interactive interactive) {
      if (interactive == null) {
          // A null item writes nothing and returns 0.
          return 0;
        }
        // 添加的值
        ContentValues initialValues = new ContentValues();
        initialValues.put(InteractiveColumn.DEBATE_ID, interactive.getId());
        initialValues.put(InteractiveColumn.DEBATE_TITLE, interactive.getTitle());
        initialValues.put(InteractiveColumn.DEBATE_TYPE, interactive.getType());
        initialValues.put(InteractiveColumn.DEBATE_PIC, interactive.getPicUrl());
        initialValues.put(InteractiveColumn.DEBATE_STATUS, interactive.getStatus());
        // The user ID column holds getUserName(), and getInteractives reads it back with
        // setUserName(), so both sides must change together.
        initialValues.put(InteractiveColumn.DEBATE_POST_USER_ID, 
                          interactive.getUserName());
        initialValues.put(InteractiveColumn.DEBATE_POST_USER_NAME, 
                          interactive.getUserNickName());
        initialValues.put(InteractiveColumn.DEBATE_POST_USER_IMG, 
                          interactive.getUserImgUrl());
        initialValues.put(InteractiveColumn.DEBATE_TIME, 
                          interactive.getPublicTime());
        initialValues.put(InteractiveColumn.DEBATE_SUPPORT_COUNT, 
                          interactive.getPositiveCount());
        initialValues.put(InteractiveColumn.DEBATE_OPPOSE_COUNT, 
                          interactive.getNegativeCount());
        initialValues.put(InteractiveColumn.DEBATE_SUPPORT, 
                          interactive.getPositive());
        initialValues.put(InteractiveColumn.DEBATE_OPPOSE, 
                          interactive.getNegative());
        initialValues.put(InteractiveColumn.VOTE_MODE, 
                          interactive.getVoteMode());
        initialValues.put(InteractiveColumn.SHARE_URL, 
                          interactive.getShareUrl());
        // Returns whatever DaoBase.insert reports for this row.
        long ret = dbHelper.insert("_debate_info", initialValues);
        return ret;
  }
  
  /**
   * 删除全部辩题记录
   * @return 是否删除成功
   */
  public boolean truncate() {
    // A null where clause removes every row; the result is false when the table was already empty.
    int ret = dbHelper.delete("_debate_info", null, null);
    return ret > 0;
  }
  
  /**
   * 获取全部辩题信息
   * @return 返回辩题数组
   */
  public ArrayList<Interactive> getInteractives() {
    ArrayList<Interactive> interactives = new ArrayList<Interactive>();
        
    Cursor dbCursor = null;
    // Fetched outside the try, so a failure to open the database reaches the caller instead of
    // being printed.
    SQLiteDatabase sdb = dbHelper.getReadableDatabase();
    try {
        dbCursor = sdb.query("_debate_info", 
                                InteractiveColumn.PROJECTION, 
                                null, 
                                null, 
                                null, 
                                null, 
                                null);
        // An empty table yields an empty list, never null.
        if ((dbCursor != null) && 
            (dbCursor.getCount() > 0)) {
            // The cursor starts before the first row, so moveToNext visits each row once.
            while (dbCursor.moveToNext()) {
                Interactive info = new Interactive();
                // Every field, counts included, is read as a String at its PROJECTION index.
                String id = dbCursor.getString(InteractiveColumn.DEBATE_ID_COLUMN);
                String title = dbCursor.getString(InteractiveColumn.DEBATE_TITLE_COLUMN);
                String type = 
                        dbCursor.getString(InteractiveColumn.DEBATE_TYPE_COLUMN);
                String picUrl = dbCursor.getString(InteractiveColumn.DEBATE_PIC_COLUMN);
                String status = 
                        dbCursor.getString(InteractiveColumn.DEBATE_STATUS_COLUMN);
                String userName = 
                        dbCursor.getString(InteractiveColumn.DEBATE_POST_USER_ID_COLUMN);
                String userNickName = 
                        dbCursor.getString(InteractiveColumn.DEBATE_POST_USER_NAME_COLUMN);
                String userImgUrl = 
                        dbCursor.getString(InteractiveColumn.DEBATE_POST_USER_IMG_COLUMN);
                String publicTime = 
                        dbCursor.getString(InteractiveColumn.DEBATE_TIME_COLUMN);
                String positiveCount = 
                        dbCursor.getString(InteractiveColumn.DEBATE_SUPPORT_COUNT_COLUMN);
                String negativeCount = 
                        dbCursor.getString(InteractiveColumn.DEBATE_OPPOSE_COUNT_COLUMN);
                String positive = 
                        dbCursor.getString(InteractiveColumn.DEBATE_SUPPORT_COLUMN);
                String negative = 
                        dbCursor.getString(InteractiveColumn.DEBATE_OPPOSE_COLUMN);
                String voteMode = 
                        dbCursor.getString(InteractiveColumn.VOTE_MODE_COLUMN);
                String shareUrl = 
                        dbCursor.getString(InteractiveColumn.SHARE_URL_COLUMN);
                
                info.setId(id);
                info.setTitle(title);
                info.setType(type);
                info.setPicUrl(picUrl);
                info.setStatus(status);
                info.setUserName(userName);
                info.setUserNickName(userNickName);
                info.setUserImgUrl(userImgUrl);
                info.setPublicTime(publicTime);
                info.setPositiveCount(positiveCount);
                info.setNegativeCount(negativeCount);
                info.setPositive(positive);
                info.setNegative(negative);
                info.setVoteMode(voteMode);
                info.setShareUrl(shareUrl);
                interactives.add(info);
              }
        }
    } catch (Exception ex) {
      // After an error the method still returns the rows it rebuilt before the failure.
      ex.printStackTrace();
    } finally {
      if (dbCursor != null) {
        dbCursor.close();
      }
      // The database handle is closed along with the cursor after every read.
      if (sdb != null) {
        sdb.close();
      }
    }
    return interactives;
  }
}
