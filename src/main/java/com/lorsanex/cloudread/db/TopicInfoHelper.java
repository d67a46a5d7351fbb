/*
 * Caches a list of topics (id, title, image) in the _topic_info table, replacing the whole set on
 * each save. open() must be called first to set mSqlDB. insertTopics clears the table and inserts
 * every item inside one transaction. getTopicInfoList reads back at most 10 rows by the fixed
 * column positions from TopicInfoColumn.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.module.news.parser.TopicInfo;

import java.util.ArrayList;

public class TopicInfoHelper {
    private DaoBase mDbHelper;

    private SQLiteDatabase mSqlDB;

    private final Context mContext;

    public TopicInfoHelper(Context context) {
        this.mContext = context;
    }

    public TopicInfoHelper open() {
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
     * 清空后批量插入
     * 
     * @return
     */
    public boolean insertTopics(final ArrayList<TopicInfo> lists) {
        try {
            // The truncate and all inserts share one transaction. If anything throws before
            // setTransactionSuccessful, endTransaction rolls back and the old rows stay.
            mSqlDB.beginTransaction();
            truncate();
            for (TopicInfo info : lists) {
                insert(info);
            }
            mSqlDB.setTransactionSuccessful();
            // Returns true once the loop finishes; the row id that each insert returns is not
            // checked.
            return true;
        } finally {
            mSqlDB.endTransaction();
        }
    }

    /**
     * 插入
     * 
     * @return
     */
    public long insert(final TopicInfo topicInfo) {
        ContentValues values = new ContentValues();
        values.put(TopicInfoColumn.TOPIC_ID, topicInfo.getId());
        values.put(TopicInfoColumn.TOPIC_IMG, topicInfo.getImg());
        values.put(TopicInfoColumn.TOPIC_TITLE, topicInfo.getTitle());
        return mSqlDB.insert("_topic_info", null, values);
    }

    /**
     * 获得
     * 
     * @return
     */
    public ArrayList<TopicInfo> getTopicInfoList() {
        ArrayList<TopicInfo> lists = new ArrayList<TopicInfo>();
        // The limit "10" caps the list at ten rows. The projection order fixes the indexes 0, 1
        // and 2 read below.
        Cursor cur = mSqlDB.query("_topic_info",
                TopicInfoColumn.PROJECTION, null, null, null,
                null, null, String.valueOf(10));

        if (cur.getCount() > 0) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                TopicInfo info = new TopicInfo();
                // The id is read as a long and turned back into a string, e.g. a stored 42 becomes
                // "42".
                Long id = cur.getLong(TopicInfoColumn.TOPIC_ID_COLUMN);
                String title = cur.getString(TopicInfoColumn.TOPIC_TITLE_COLUMN);
                String img = cur.getString(TopicInfoColumn.TTOPIC_IMG_COLUMN);
                info.setId(String.valueOf(id));
                info.setTitle(title);
                info.setImg(img);
                lists.add(info);
                cur.moveToNext();
            }
        }
        cur.close();
        return lists;
    }

    /***
     * 清除本地
     */
    public boolean truncate() {
        int count = mSqlDB.delete("_topic_info", null, null);
        return count > 0;
    }
}
