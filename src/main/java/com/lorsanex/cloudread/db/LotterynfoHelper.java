/*
 * Stores lottery activity rows in "_lottery_info" through the DaoBase that DaoBase.getInstance
 * returns. open() must run before any other method because it sets dbHelper. update, delete and
 * getLotteryInfo select rows by ACT_NO through a bound "?" argument, and truncate clears the whole
 * table. The read methods rebuild Lottery objects using the positions in LotteryInfoColumn and
 * return null when no row is found.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.common.lottery.Lottery;

import java.util.ArrayList;

public class LotterynfoHelper {
    
    private static final String TAG = "LotterynfoHelper";

    /** 数据库辅助 */
    private DaoBase dbHelper;

    /** 上下文对象 */
    private final Context context;

    /**
     * 构造方法
     * 
     * @param context
     */
    public LotterynfoHelper(Context context) {
        this.context = context;
    }

    /**
     * 建立数据库连接对象
     * 
     * @return
     */
    public LotterynfoHelper open() {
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
     * 向数据库中添加一条红包抽奖记录
     * 
     * @param lottery
     * @return 返回rowId
     */
    public long insert(Lottery lottery) {
        long ret = 0;
        // A null lottery writes nothing and returns 0.
        if (lottery == null) {
            return ret;
        }
        // 添加的值
        ContentValues initialValues = new ContentValues();
        initialValues.put(LotteryInfoColumn.ACT_NO, lottery.getActNo());
        initialValues.put(LotteryInfoColumn.ACT_NAME, lottery.getActName());
        initialValues.put(LotteryInfoColumn.ACT_BEGIN_TIME, lottery.getActBeginTime());
        initialValues.put(LotteryInfoColumn.ACT_END_TIME, lottery.getActEndTime());
        initialValues.put(LotteryInfoColumn.ACT_IMG_URL, lottery.getActImgURL());
        initialValues.put(LotteryInfoColumn.ACT_COUNT, lottery.getActCount());
        // The result is whatever DaoBase.insert reports for this row.
        ret = dbHelper.insert("_lottery_info", initialValues);
        return ret;
    }
    
    /**
     * 更新参与红包抽奖的次数
     */
    public int update(String actNo, int actCount) {
        int ret = 0;
        // ACT_NO is bound as an argument. String.valueOf turns a null actNo into the text "null",
        // so it matches only rows whose ACT_NO is that text.
        String whereClause = LotteryInfoColumn.ACT_NO + 
                         "=?";
        ContentValues values = new ContentValues();
        values.put(LotteryInfoColumn.ACT_COUNT, actCount);
        // Passes back DaoBase.update's result for rows with this ACT_NO; only ACT_COUNT changes.
        ret = dbHelper.update("_lottery_info", values, whereClause, new String[] { String.valueOf(actNo) });
        return ret;
      }
    
    /**
     * 删除一条红包抽奖信息
     * @param act_no
     * @return 是否删除成功
     */
    public boolean delete(String act_no) {
      String whereStr = LotteryInfoColumn.ACT_NO + 
                       "=?";
      int ret = dbHelper.delete("_lottery_info", whereStr, new String[] { String.valueOf(act_no) });
      // True only when DaoBase.delete reports more than zero rows for this ACT_NO.
      return ret > 0;
    }
        
    /**
     * 删除全部红包抽奖记录
     * 
     * @return 是否删除成功
     */
    public boolean truncate() {
        // A null where clause clears every row; the result is false when the table was already
        // empty.
        int ret = dbHelper.delete("_lottery_info", null, null);
        return ret > 0;
    }
    
    /**
     * 查询一条参与红包抽奖的信息
     * 
     * @return 返回红包抽奖信息，没有时返回null
     */
    public Lottery getLotteryInfo(String act_no) {
        Lottery lottery = null;
        String whereClause = LotteryInfoColumn.ACT_NO + 
                        "=?";
        Cursor dbCursor = null;
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();
        try {
            dbCursor = sdb.query("_lottery_info", LotteryInfoColumn.PROJECTION, whereClause,
                            new String[] { String.valueOf(act_no) }, null, null, null);
            // Only the first matching row is used when several share an ACT_NO.
            if ((dbCursor != null ) && (dbCursor.getCount() > 0 ) && dbCursor.moveToFirst()) {
                    lottery = new Lottery();
                    String actName = dbCursor.getString(LotteryInfoColumn.ACT_NAME_COLUMN);
                    String actBeginTime = dbCursor.getString(LotteryInfoColumn.ACT_BEGIN_TIME_COLUMN);
                    String actEndTime = dbCursor.getString(LotteryInfoColumn.ACT_END_TIME_COLUMN);
                    String actImgURL = dbCursor.getString(LotteryInfoColumn.ACT_IMG_URL_COLUMN);
                    // The count is read with getInt, while the other fields come back as strings.
                    int actCount = dbCursor.getInt(LotteryInfoColumn.ACT_COUNT_COLUMN);
  
                    // ACT_NO is taken from the argument rather than the cursor.
                    lottery.setActNo(act_no);
                    lottery.setActName(actName);
                    lottery.setActBeginTime(actBeginTime);
                    lottery.setActEndTime(actEndTime);
                    lottery.setActImgURL(actImgURL);
                    lottery.setActCount(actCount);
            }
        } catch (Exception ex) {
            // If a read fails after the Lottery object is created, that object is still returned,
            // possibly with fields left unset.
            ex.printStackTrace();
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
            if (sdb != null) {
                // The database handle is closed along with the cursor after every read.
                sdb.close();
            }
        }
        return lottery;
    }
    
    /**
     * 查询所有参与红包抽奖的信息
     * 
     * @return 返回红包抽奖信息数组，没有记录时返回null
     */
    public ArrayList<Lottery> getLotteryInfos() {
        // Stays null when the table is empty, so callers must check for null rather than for an
        // empty list.
        ArrayList<Lottery> lotteryInfos = null;
        Cursor dbCursor = null;
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();
        try {
            dbCursor = sdb.query("_lottery_info", LotteryInfoColumn.PROJECTION, null, null, null,
                            null, null);
            if ((dbCursor != null) && (dbCursor.getCount() > 0)) {
                lotteryInfos = new ArrayList<Lottery>();
                while (dbCursor.moveToNext()) {
                    Lottery lottery = new Lottery();
                    String actNo = dbCursor.getString(LotteryInfoColumn.ACT_NO_COLUMN);
                    String actName = dbCursor.getString(LotteryInfoColumn.ACT_NAME_COLUMN);
                    String actBeginTime = dbCursor.getString(LotteryInfoColumn.ACT_BEGIN_TIME_COLUMN);
                    String actEndTime = dbCursor.getString(LotteryInfoColumn.ACT_END_TIME_COLUMN);
                    String actImgURL = dbCursor.getString(LotteryInfoColumn.ACT_IMG_URL_COLUMN);
                    int actCount = dbCursor.getInt(LotteryInfoColumn.ACT_COUNT_COLUMN);
                    
                    lottery.setActNo(actNo);
                    lottery.setActName(actName);
                    lottery.setActBeginTime(actBeginTime);
                    lottery.setActEndTime(actEndTime);
                    lottery.setActImgURL(actImgURL);
                    lottery.setActCount(actCount);
                    lotteryInfos.add(lottery);
                }
            }
        } catch (Exception ex) {
            // After an error, the list holds the rows rebuilt before the failure, or is null if
            // the failure came before the list was created.
            ex.printStackTrace();
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
            if (sdb != null) {
                sdb.close();
            }
        }
        return lotteryInfos;
    }
}
