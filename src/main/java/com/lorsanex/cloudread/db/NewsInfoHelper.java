/*
 * Caches news feed items in the SQLite table _news_info and topic items in _topic_list, copying
 * NewsInfo fields into ContentValues column by column and back out of Cursors. Callers must call
 * open() first. It builds a DaoBase and keeps a writable database in mSqlDB, which every other
 * method uses. Call close() when done. The batch writers run delete-then-insert inside one
 * transaction, so a channel or topic is replaced as a whole or not at all. List items are stored
 * with an empty NEWS_CONTENT; update() fills it later and getNewsContent() reads it back. Readers
 * either page one group by NEWS_ID or select by channel or topic id.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.module.news.parser.NewsContent;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.TopicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsInfoHelper {
    /**
     * Kept so open() can build a fresh DaoBase on every call, including after close().
     */
    private final Context mContext;
    /**
     * Null until open(), which is why close() checks it: closing an instance that was never opened
     * does nothing.
     */
    private DaoBase mDbHelper;
    /**
     * The writable database behind every query and write below. It stays null until open(), so
     * calling any data method before that throws a NullPointerException.
     */
    private SQLiteDatabase mSqlDB;

    /**
     * Only stores the context; no database is created or opened until open().
     */
    public NewsInfoHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns this so construction and opening can be chained. Each call replaces both references
     * without closing the previous helper.
     */
    public NewsInfoHelper open() {
        mDbHelper = new DaoBase(mContext);
        mSqlDB = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * mSqlDB is not cleared here and keeps pointing at the closed database, so call open() again
     * before any further reads or writes.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean insertAllNewsInfos(List<NewsInfo> infos, String channelId) {
        // Replaces one channel's cached list in a single transaction: first the existing rows for
        // channelId are removed, then each item is inserted. Returns true only after the commit is
        // marked. An exception from the check, the delete or an insert step outside
        // insertNewsInfo's own catch skips setTransactionSuccessful. The finally block then rolls
        // everything back, and the exception reaches the caller.
        try {
            mSqlDB.beginTransaction();
            // The existence check loads every row of the channel through
            // getNewsListInfoByChannelId just to see whether the list is non-empty.
            boolean hasChannelRows = isHaveNewsInfoByChannelId(channelId);
            if (hasChannelRows) {
                // Only rows tagged with the channelId argument are removed. An item whose own
                // channel id differs keeps its older rows, and insertNewsInfo then skips it as a
                // duplicate.
                delete(channelId);
            }
            // Inserts run inside the open transaction, so a later duplicate in the same list sees
            // the earlier row and is skipped. For example, [A, B, A] with matching group and
            // channel writes two rows.
            for (NewsInfo info : infos) {
                insertNewsInfo(info);
            }
            mSqlDB.setTransactionSuccessful();
            return true;
        } finally {
            mSqlDB.endTransaction();
        }
    }

    public long insertNewsInfo(NewsInfo newsInfo) {
        // Returns the new row id, or -1 both when a row with the same id, group and channel
        // already exists and when the insert fails. Callers cannot tell those two cases apart from
        // the result.
        long rowId = -1;
        // The id is converted to text so it can be bound as a selection argument next to the group
        // and channel.
        boolean hasNewsInfo = isHasNewsInfo(String.valueOf(newsInfo.getNewsId()), newsInfo.getGroupId(),
                newsInfo.getChannelId());
        if (!hasNewsInfo) {
            ContentValues values = new ContentValues();
            values.put("NEWS_ID", newsInfo.getNewsId());
            values.put("NEWS_TITLE", newsInfo.getTitle());
            values.put("NEWS_AUTHOR", newsInfo.getAuthor());
            values.put("NEWS_SUMMARY", newsInfo.getSummary());
            values.put("NEWS_URL", newsInfo.getUrl());
            values.put("NEWS_TITLE_IMG", newsInfo.getTitleImg());
            values.put("NEWS_TIME", newsInfo.getTime());
            values.put("NEWS_GROUP", newsInfo.getGroupId());
            // Content starts as an empty string. update() fills it later, so getNewsContent on a
            // never-updated item yields "" rather than null.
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
            values.put("NEWS_FULLFORMATTIME", newsInfo.getFullFormatTime());
            values.put("NEWS_BANNER_URL", newsInfo.getBanner());
            values.put("NEWS_SHOW_TIME", newsInfo.getShowTime());
            values.put("NEWS_BBSCLICKS", newsInfo.getBbsClicks());
            values.put("NEWS_BBSCOMMENTCOUNT", newsInfo.getBbsCommentCount());
            values.put("NEWS_VIDEO_URL", newsInfo.getVideoUrl());
            // The topic id is stored in the NEWS_THUMBNAILPATH column. Every reader in this class
            // maps that column back to the topic id, so the writers and readers must change
            // together.
            values.put("NEWS_THUMBNAILPATH", newsInfo.getTopicId());
            values.put("NEWS_CHANNEL_NAME", newsInfo.getChannelName());
            values.put("NEWS_IMGARR", newsInfo.getImgArr());
            values.put("NEWS_TIMELINERA", newsInfo.getTimeline());
            values.put("NEWS_USERID", newsInfo.getUserId());
            values.put("NEWS_INTERACTID", newsInfo.getInteractId());
            values.put("NEWS_HDTYPE", newsInfo.getHdType());
            values.put("NEWS_JOINCOUNT", newsInfo.getJoinCount());

            // A failing insert is swallowed here and rowId stays -1, so one bad row does not abort
            // the insertAllNewsInfos transaction.
            try {
                rowId = mSqlDB.insert("_news_info", null, values);
            } catch (Exception e) {

            }
        }
        return rowId;
    }

    public boolean isHasNewsInfo(String newsId, String newsGroup, String channelId) {
        // True when at least one row matches all three keys. Any query exception is swallowed and
        // reported as false, so insertNewsInfo goes on to attempt the insert.
        String where = "NEWS_ID=? and NEWS_GROUP=? and NEWS_CHANNEL_ID=?";
        // String.valueOf turns a null argument into the text "null", so a null key is compared as
        // that string and never as SQL NULL.
        String[] whereArgs = new String[] { String.valueOf(newsId), String.valueOf(newsGroup),
                String.valueOf(channelId) };
        boolean found = false;
        try {
            Cursor c = mSqlDB.query("_news_info", null, where, whereArgs, null,
                    null, null);
            if (c != null) {
                // moveToFirst returns false on an empty result, so only an actual matching row
                // sets found.
                if (c.moveToFirst()) {
                    found = true;
                }
                c.close();
            }
        } catch (Exception e) {

        }
        return found;
    }

    public boolean delete(String channelId) {
        // Removes every row of the channel, whatever its group. Returns true when one or more rows
        // were deleted.
        String where = "NEWS_CHANNEL_ID=?";
        int value = mSqlDB.delete("_news_info", where, new String[] { String.valueOf(channelId) });
        return value > 0;
    }

    public boolean update(String id, String content) {
        // Matches on NEWS_ID alone, so an item cached under several groups or channels gets the
        // content in all of its rows. Returns false when the id has no cached row yet, and the
        // content is then not stored anywhere.
        ContentValues initialValues = new ContentValues();
        initialValues.put("NEWS_CONTENT", content);
        String where = "NEWS_ID=?";
        int value = mSqlDB.update("_news_info", initialValues, where, new String[] { String.valueOf(id) });
        return value > 0;
    }

    /**
     * 删除新闻列表项
     * 
     * @param newsId
     *            根据newsId删除列表项
     * @param groupId
     *            按分组删除
     * @return true/false
     */
    public boolean deleteNewsListInfo(String newsId, String groupId) {
        // Uses the same paging rule as getNewsListInfo, so a delete and a list read with the same
        // newsId and group target the same rows.
        String where;
        String[] whereArgs;
        where = "NEWS_GROUP=?";
        // Only the exact text "0" clears the whole group; a null newsId throws here. Example:
        // newsId "500" with group "g" runs NEWS_GROUP=? AND NEWS_ID < ? with arguments {"g",
        // "500"}.
        if (!newsId.equals("0")) {
            where += " AND NEWS_ID < ?";
            whereArgs = new String[] { String.valueOf(groupId), newsId };
        } else {
            whereArgs = new String[] { String.valueOf(groupId) };
        }
        // True when at least one row was removed.
        int value = mSqlDB.delete("_news_info", where, whereArgs);
        return value > 0;
    }

    public List<NewsInfo> getNewsListInfoByChannelId(String channelId, String bannerType) {
        // Narrows the channel's rows to one banner type. No sort order is passed, so rows come
        // back in whatever order SQLite returns them.
        String where = "NEWS_CHANNEL_ID=? and NEWS_BANNER_TYPE=?";
        String[] whereArgs = new String[] { String.valueOf(channelId), String.valueOf(bannerType) };
        List<NewsInfo> newsInfos = selectNewsListInfosFromCursor(null, where, whereArgs, null);
        return newsInfos;
    }

    public List<NewsInfo> getNewsListInfoByChannelId(String channelId) {
        // Returns all rows of one channel with every column, NEWS_CONTENT included.
        String where = "NEWS_CHANNEL_ID=?";
        String[] whereArgs = new String[] { String.valueOf(channelId) };
        List<NewsInfo> newsInfos = selectNewsListInfosFromCursor(null, where, whereArgs, null);
        return newsInfos;
    }

    public boolean isHaveNewsInfoByChannelId(String channelId) {
        // Returns false both for an empty channel and for a failed query, because
        // selectNewsListInfosFromCursor maps a failure to an empty list.
        List<NewsInfo> newsInfos = getNewsListInfoByChannelId(channelId);
        if (newsInfos.size() > 0) {
            return true;
        }
        return false;
    }

    private List<NewsInfo> selectNewsListInfosFromCursor(String[] projection, String where, String[] whereArgs,
            String sortOrder) {
        // The query always asks for all columns of _news_info, since it passes null as the column
        // list.
        Cursor c = null;
        try {
            c = mSqlDB.query("_news_info", null, where, whereArgs, null, null,
                    sortOrder);
        } catch (Exception e) {

        }
        List<NewsInfo> newsInfos;
        // If the query threw, c is still null and the result is Collections.emptyList(), which is
        // immutable. Adding to the returned list only works when the query succeeded.
        if (c != null) {
            newsInfos = selectNewsListInfoFromCursor(c);
        } else {
            newsInfos = Collections.emptyList();
        }
        return newsInfos;
    }

    private List<NewsInfo> selectNewsListInfoFromCursor(Cursor c) {
        // Builds one NewsInfo per row through Cursor2NewsInfo, then closes the cursor, so the
        // caller must not use it afterwards. An empty cursor gives an empty but mutable ArrayList.
        List<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
        if (c != null) {
            if (c.getCount() > 0) {
                // moveToFirst followed by isAfterLast visits each row exactly once. The getCount
                // guard skips the walk entirely for an empty result.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    NewsInfo newsInfo = new NewsInfo();
                    Cursor2NewsInfo(newsInfo, c);
                    newsInfos.add(newsInfo);
                    c.moveToNext();
                }
            }
            // Closed on both the empty and the non-empty path.
            c.close();
        } else {
            newsInfos = Collections.emptyList();
        }
        return newsInfos;
    }

    /**
     * Reads one page of a group. newsId "0" asks for the first page. Any other value returns rows
     * with a smaller NEWS_ID, up to limit rows, in the order they were stored (the feed's order).
     * Unlike Cursor2NewsInfo, NEWS_CONTENT is not copied, so the items come back with content unset.
     */
    public ArrayList<NewsInfo> getNewsListInfo(String newsId, String siteId, String newsGroup, int limit) {
        ArrayList<NewsInfo> newsListInfos = new ArrayList<NewsInfo>();
        String where;
        String[] whereArgs;

        where = "NEWS_GROUP=?";

        // Example: newsId "300", group "g", limit 20 selects at most 20 rows of "g" whose NEWS_ID
        // is below 300.
        if (!newsId.equals("0")) {
            where += " AND NEWS_ID < ?";
            whereArgs = new String[] { String.valueOf(newsGroup), newsId };
        } else {
            whereArgs = new String[] { String.valueOf(newsGroup) };
        }

        // Rows are sorted by rowid ascending. The limit is passed as text to SQL LIMIT, so limit 0
        // gives an empty list.
        Cursor cursor = mSqlDB.query("_news_info", NewsInfoColumn.PROJECTION, where, whereArgs, null,
                null, "rowid", String.valueOf(limit));
        // An empty result skips the loop and returns the empty ArrayList built above.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NewsInfo newsListInfo = new NewsInfo();
                String id = cursor.getString(cursor.getColumnIndex("NEWS_ID"));
                String title = cursor.getString(cursor.getColumnIndex("NEWS_TITLE"));
                String author = cursor.getString(cursor.getColumnIndex("NEWS_AUTHOR"));
                String summary = cursor.getString(cursor.getColumnIndex("NEWS_SUMMARY"));
                String url = cursor.getString(cursor.getColumnIndex("NEWS_URL"));
                String titleImg = cursor.getString(cursor.getColumnIndex("NEWS_TITLE_IMG"));
                String time = cursor.getString(cursor.getColumnIndex("NEWS_TIME"));
                String groupName = cursor.getString(cursor.getColumnIndex("NEWS_GROUP"));
                String shareUrl = cursor.getString(cursor.getColumnIndex("NEWS_SHAREURL"));
                String weixinUrl = cursor.getString(cursor.getColumnIndex("NEWS_WEIXINRUL"));
                String ups = cursor.getString(cursor.getColumnIndex("NEWS_UPS"));
                String uuid = cursor.getString(cursor.getColumnIndex("NEWS_FILE_UUID"));
                String commentAmount = cursor.getString(cursor.getColumnIndex("NEWS_COMM_AMOUNT"));
                String commentFlag = cursor.getString(cursor.getColumnIndex("NEWS_COMM_FLAG"));
                String origin = cursor.getString(cursor.getColumnIndex("NEWS_ORIGIN"));
                String priority = cursor.getString(cursor.getColumnIndex("NEWS_PRIORITY"));
                String typeid = cursor.getString(cursor.getColumnIndex("NEWS_TYPE_ID"));
                String newstag = cursor.getString(cursor.getColumnIndex("NEWS_TAG"));
                String channelId = cursor.getString(cursor.getColumnIndex("NEWS_CHANNEL_ID"));
                String newsBannerType = cursor.getString(cursor.getColumnIndex("NEWS_BANNER_TYPE"));
                String fullFormatTime = cursor.getString(cursor.getColumnIndex("NEWS_FULLFORMATTIME"));
                String banner = cursor.getString(cursor.getColumnIndex("NEWS_BANNER_URL"));
                String showTime = cursor.getString(cursor.getColumnIndex("NEWS_SHOW_TIME"));
                String bbsClicks = cursor.getString(cursor.getColumnIndex("NEWS_BBSCLICKS"));
                String bbsCommentCount = cursor.getString(cursor.getColumnIndex("NEWS_BBSCOMMENTCOUNT"));
                String videoUrl = cursor.getString(cursor.getColumnIndex("NEWS_VIDEO_URL"));
                String topicId = cursor.getString(cursor.getColumnIndex("NEWS_THUMBNAILPATH"));
                String channelName = cursor.getString(cursor.getColumnIndex("NEWS_CHANNEL_NAME"));
                String imgarr = cursor.getString(cursor.getColumnIndex("NEWS_IMGARR"));
                String timelineRa = cursor.getString(cursor.getColumnIndex("NEWS_TIMELINERA"));
                String interactId = cursor.getString(cursor.getColumnIndex("NEWS_INTERACTID"));
                String hdType = cursor.getString(cursor.getColumnIndex("NEWS_HDTYPE"));
                String joinCount = cursor.getString(cursor.getColumnIndex("NEWS_JOINCOUNT"));
                newsListInfo.setNewsId(id);
                newsListInfo.setTitle(title);
                newsListInfo.setAuthor(author);
                newsListInfo.setSummary(summary);
                newsListInfo.setUrl(url);
                newsListInfo.setTitleImg(titleImg);
                newsListInfo.setTime(time);
                newsListInfo.setGroupId(groupName);
                newsListInfo.setShareUrl(shareUrl);
                newsListInfo.setWeixinUrl(weixinUrl);
                newsListInfo.setUps(ups);
                newsListInfo.setFileUuid(uuid);
                newsListInfo.setCommAmount(commentAmount);
                newsListInfo.setCommentFlag(commentFlag);
                newsListInfo.setOrigin(origin);
                newsListInfo.setPriority(priority);
                newsListInfo.setTypeId(typeid);
                newsListInfo.setNewsTag(newstag);
                newsListInfo.setChannelId(channelId);
                newsListInfo.setBannerType(newsBannerType);
                newsListInfo.setFullFormatTime(fullFormatTime);
                newsListInfo.setBanner(banner);
                newsListInfo.setShowTime(showTime);
                newsListInfo.setBbsClicks(bbsClicks);
                newsListInfo.setBbsCommentCount(bbsCommentCount);
                newsListInfo.setVideoUrl(videoUrl);
                newsListInfo.setTopicId(topicId);
                newsListInfo.setChannelName(channelName);
                newsListInfo.setImgArr(imgarr);
                newsListInfo.setTimeline(timelineRa);
                newsListInfo.setUserId(cursor.getString(cursor.getColumnIndex("NEWS_USERID")));
                newsListInfo.setInteractId(interactId);
                newsListInfo.setHdType(hdType);
                newsListInfo.setJoinCount(joinCount);
                newsListInfos.add(newsListInfo);
                cursor.moveToNext();
            }
        }
        // Closed after the loop whether or not any rows were read.
        cursor.close();
        return newsListInfos;
    }

    /**
     * 获取新闻内容
     */
    public NewsContent getNewsContent(String newsId) {
        // Stays null when no row has this id. If several rows share the id, for example the same
        // item in two channels, the first row the query returns supplies the content.
        NewsContent newsContent = null;
        String where = "NEWS_ID=?";
        Cursor cursor = mSqlDB.query("_news_info", NewsInfoColumn.PROJECTION, where,
                new String[] { String.valueOf(newsId) }, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            newsContent = new NewsContent();
            // Holds "" until update() has stored content for this id.
            String content = cursor.getString(cursor.getColumnIndex("NEWS_CONTENT"));
            newsContent.setContent(content);
        }
        cursor.close();
        return newsContent;
    }

    public boolean truncate() {
        // Clears only the feed table; rows in _topic_list are kept. Returns true when any row was
        // deleted.
        int value = mSqlDB.delete("_news_info", null, null);
        return value > 0;
    }

    public void Cursor2NewsInfo(NewsInfo newsInfo, Cursor cursor) {
        // Copies every column of the current row into the given object, NEWS_CONTENT included. The
        // cursor must already sit on a row and is not moved, which lets
        // selectNewsListInfoFromCursor drive the iteration.
        newsInfo.setNewsId(cursor.getString(cursor.getColumnIndex("NEWS_ID")));
        newsInfo.setTitle(cursor.getString(cursor.getColumnIndex("NEWS_TITLE")));
        newsInfo.setAuthor(cursor.getString(cursor.getColumnIndex("NEWS_AUTHOR")));
        newsInfo.setSummary(cursor.getString(cursor.getColumnIndex("NEWS_SUMMARY")));
        newsInfo.setUrl(cursor.getString(cursor.getColumnIndex("NEWS_URL")));
        newsInfo.setTitleImg(cursor.getString(cursor.getColumnIndex("NEWS_TITLE_IMG")));
        newsInfo.setTime(cursor.getString(cursor.getColumnIndex("NEWS_TIME")));
        newsInfo.setGroupId(cursor.getString(cursor.getColumnIndex("NEWS_GROUP")));
        newsInfo.setContent(cursor.getString(cursor.getColumnIndex("NEWS_CONTENT")));
        newsInfo.setShareUrl(cursor.getString(cursor.getColumnIndex("NEWS_SHAREURL")));
        newsInfo.setWeixinUrl(cursor.getString(cursor.getColumnIndex("NEWS_WEIXINRUL")));
        newsInfo.setUps(cursor.getString(cursor.getColumnIndex("NEWS_UPS")));
        newsInfo.setFileUuid(cursor.getString(cursor.getColumnIndex("NEWS_FILE_UUID")));
        newsInfo.setCommAmount(cursor.getString(cursor.getColumnIndex("NEWS_COMM_AMOUNT")));
        newsInfo.setCommentFlag(cursor.getString(cursor.getColumnIndex("NEWS_COMM_FLAG")));
        newsInfo.setOrigin(cursor.getString(cursor.getColumnIndex("NEWS_ORIGIN")));
        newsInfo.setPriority(cursor.getString(cursor.getColumnIndex("NEWS_PRIORITY")));
        newsInfo.setTypeId(cursor.getString(cursor.getColumnIndex("NEWS_TYPE_ID")));
        newsInfo.setNewsTag(cursor.getString(cursor.getColumnIndex("NEWS_TAG")));
        newsInfo.setChannelId(cursor.getString(cursor.getColumnIndex("NEWS_CHANNEL_ID")));
        newsInfo.setBannerType(cursor.getString(cursor.getColumnIndex("NEWS_BANNER_TYPE")));
        newsInfo.setFullFormatTime(cursor.getString(cursor.getColumnIndex("NEWS_FULLFORMATTIME")));
        newsInfo.setBanner(cursor.getString(cursor.getColumnIndex("NEWS_BANNER_URL")));
        newsInfo.setShowTime(cursor.getString(cursor.getColumnIndex("NEWS_SHOW_TIME")));
        newsInfo.setBbsClicks(cursor.getString(cursor.getColumnIndex("NEWS_BBSCLICKS")));
        newsInfo.setBbsCommentCount(cursor.getString(cursor.getColumnIndex("NEWS_BBSCOMMENTCOUNT")));
        newsInfo.setVideoUrl(cursor.getString(cursor.getColumnIndex("NEWS_VIDEO_URL")));
        // Reads back the topic id that the insert methods store in this column.
        newsInfo.setTopicId(cursor.getString(cursor.getColumnIndex("NEWS_THUMBNAILPATH")));
        newsInfo.setChannelName(cursor.getString(cursor.getColumnIndex("NEWS_CHANNEL_NAME")));
        newsInfo.setImgArr(cursor.getString(cursor.getColumnIndex("NEWS_IMGARR")));
        newsInfo.setTimeline(cursor.getString(cursor.getColumnIndex("NEWS_TIMELINERA")));
        newsInfo.setUserId(cursor.getString(cursor.getColumnIndex("NEWS_USERID")));
        newsInfo.setInteractId(cursor.getString(cursor.getColumnIndex("NEWS_INTERACTID")));
        newsInfo.setHdType(cursor.getString(cursor.getColumnIndex("NEWS_HDTYPE")));
        newsInfo.setJoinCount(cursor.getString(cursor.getColumnIndex("NEWS_JOINCOUNT")));
    }

    /**
     * 添加专题到数据库
     */
    public boolean insertTopicList(ArrayList<TopicInfo> topicInfos) {
        try {
            // Replaces several topics in one transaction. If any exception escapes, for example
            // from a topic whose item list is null, everything is rolled back and the method
            // returns false. A failing single insert is swallowed inside insertTopic(NewsInfo) and
            // does not trigger that rollback.
            mSqlDB.beginTransaction();
            for (TopicInfo topicInfo : topicInfos) {
                String id = topicInfo.getId();
                ArrayList<NewsInfo> list = topicInfo.getItemList();
                // Deleting before inserting makes each topic a full replacement. If the same topic
                // id appears twice, the second occurrence deletes the first one's rows. For
                // example, [T(a, b), T(c)] with the same id ends with only row c.
                deleteTopic(id);
                for (NewsInfo bean : list) {
                    // The caller's NewsInfo objects are changed in place: their channel id becomes
                    // the topic id, which is what getTopicList and deleteTopic match on.
                    bean.setChannelId(id);
                    insertTopic(bean);
                }
            }
            mSqlDB.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            // The exception is only printed. setTransactionSuccessful was skipped, so
            // endTransaction rolls back and the method falls through to return false.
            e.printStackTrace();
        } finally {
            mSqlDB.endTransaction();
        }
        return false;
    }

    /**
     * 添加专题到数据库
     */
    public boolean insertTopic(String topicId, ArrayList<NewsInfo> newsInfos) {
        try {
            // The single-topic version of insertTopicList: the same delete, tag and insert
            // sequence in its own transaction. Returns true after commit, or false after a
            // rollback.
            mSqlDB.beginTransaction();
            deleteTopic(topicId);
            for (NewsInfo newsInfo : newsInfos) {
                newsInfo.setChannelId(topicId);
                insertTopic(newsInfo);
            }
            mSqlDB.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSqlDB.endTransaction();
        }
        return false;
    }

    /**
     * 添加专题内新闻到数据库
     */
    public long insertTopic(NewsInfo newsInfo) {
        long rowId = -1;
        // Unlike insertNewsInfo, there is no duplicate check, so inserting the same item twice for
        // a topic writes two rows. The batch methods avoid that by deleting the topic first.
        // NEWS_CHANNEL_NAME is not written. Returns the new row id, or -1 on failure.
        ContentValues values = new ContentValues();
        values.put("NEWS_ID", newsInfo.getNewsId());
        values.put("NEWS_TITLE", newsInfo.getTitle());
        values.put("NEWS_AUTHOR", newsInfo.getAuthor());
        values.put("NEWS_SUMMARY", newsInfo.getSummary());
        values.put("NEWS_URL", newsInfo.getUrl());
        values.put("NEWS_TITLE_IMG", newsInfo.getTitleImg());
        values.put("NEWS_TIME", newsInfo.getTime());
        values.put("NEWS_GROUP", newsInfo.getGroupId());
        // Topic items also start with empty content.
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
        values.put("NEWS_FULLFORMATTIME", newsInfo.getFullFormatTime());
        values.put("NEWS_BANNER_URL", newsInfo.getBanner());
        values.put("NEWS_SHOW_TIME", newsInfo.getShowTime());
        values.put("NEWS_BBSCLICKS", newsInfo.getBbsClicks());
        values.put("NEWS_BBSCOMMENTCOUNT", newsInfo.getBbsCommentCount());
        values.put("NEWS_VIDEO_URL", newsInfo.getVideoUrl());
        values.put("NEWS_THUMBNAILPATH", newsInfo.getTopicId());
        values.put("NEWS_IMGARR", newsInfo.getImgArr());
        values.put("NEWS_TIMELINERA", newsInfo.getTimeline());
        values.put("NEWS_USERID", newsInfo.getUserId());
        values.put("NEWS_INTERACTID", newsInfo.getInteractId());
        values.put("NEWS_HDTYPE", newsInfo.getHdType());
        values.put("NEWS_JOINCOUNT", newsInfo.getJoinCount());
        try {
            rowId = mSqlDB.insert("_topic_list", null, values);
        } catch (Exception e) {
            // The exception is printed and swallowed, so rowId stays -1 and any surrounding
            // transaction carries on.
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * 获取专题内新闻列表
     */
    public ArrayList<NewsInfo> getTopicList(String topicId, int limit) {
        // Reads at most limit items of one topic from _topic_list, matched on the channel id that
        // the insert methods set to the topic id. No sort order is given. Channel name and content
        // are never set on the returned items.
        ArrayList<NewsInfo> newsListInfos = new ArrayList<NewsInfo>();
        String where;

        where = "NEWS_CHANNEL_ID=?";

        Cursor cursor = mSqlDB.query("_topic_list", NewsInfoColumn.PROJECTION, where,
                new String[] { String.valueOf(topicId) }, null, null, null, String.valueOf(limit));
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NewsInfo newsListInfo = new NewsInfo();
                String id = cursor.getString(cursor.getColumnIndex("NEWS_ID"));
                String title = cursor.getString(cursor.getColumnIndex("NEWS_TITLE"));
                String author = cursor.getString(cursor.getColumnIndex("NEWS_AUTHOR"));
                String summary = cursor.getString(cursor.getColumnIndex("NEWS_SUMMARY"));
                String url = cursor.getString(cursor.getColumnIndex("NEWS_URL"));
                String titleImg = cursor.getString(cursor.getColumnIndex("NEWS_TITLE_IMG"));
                String time = cursor.getString(cursor.getColumnIndex("NEWS_TIME"));
                String groupName = cursor.getString(cursor.getColumnIndex("NEWS_GROUP"));
                String shareUrl = cursor.getString(cursor.getColumnIndex("NEWS_SHAREURL"));
                String weixinUrl = cursor.getString(cursor.getColumnIndex("NEWS_WEIXINRUL"));
                String ups = cursor.getString(cursor.getColumnIndex("NEWS_UPS"));
                String uuid = cursor.getString(cursor.getColumnIndex("NEWS_FILE_UUID"));
                String commentAmount = cursor.getString(cursor.getColumnIndex("NEWS_COMM_AMOUNT"));
                String commentFlag = cursor.getString(cursor.getColumnIndex("NEWS_COMM_FLAG"));
                String origin = cursor.getString(cursor.getColumnIndex("NEWS_ORIGIN"));
                String priority = cursor.getString(cursor.getColumnIndex("NEWS_PRIORITY"));
                String typeid = cursor.getString(cursor.getColumnIndex("NEWS_TYPE_ID"));
                String newstag = cursor.getString(cursor.getColumnIndex("NEWS_TAG"));
                String channelId = cursor.getString(cursor.getColumnIndex("NEWS_CHANNEL_ID"));
                String newsBannerType = cursor.getString(cursor.getColumnIndex("NEWS_BANNER_TYPE"));
                String fullFormatTime = cursor.getString(cursor.getColumnIndex("NEWS_FULLFORMATTIME"));
                String banner = cursor.getString(cursor.getColumnIndex("NEWS_BANNER_URL"));
                String showTime = cursor.getString(cursor.getColumnIndex("NEWS_SHOW_TIME"));
                String bbsClicks = cursor.getString(cursor.getColumnIndex("NEWS_BBSCLICKS"));
                String bbsCommentCount = cursor.getString(cursor.getColumnIndex("NEWS_BBSCOMMENTCOUNT"));
                String videoUrl = cursor.getString(cursor.getColumnIndex("NEWS_VIDEO_URL"));
                String topId = cursor.getString(cursor.getColumnIndex("NEWS_THUMBNAILPATH"));
                cursor.getString(cursor.getColumnIndex("NEWS_CHANNEL_NAME"));
                String imgarr = cursor.getString(cursor.getColumnIndex("NEWS_IMGARR"));
                String timelineRa = cursor.getString(cursor.getColumnIndex("NEWS_TIMELINERA"));
                String interactId = cursor.getString(cursor.getColumnIndex("NEWS_INTERACTID"));
                String hdType = cursor.getString(cursor.getColumnIndex("NEWS_HDTYPE"));
                String joinCount = cursor.getString(cursor.getColumnIndex("NEWS_JOINCOUNT"));
                newsListInfo.setNewsId(id);
                newsListInfo.setTitle(title);
                newsListInfo.setAuthor(author);
                newsListInfo.setSummary(summary);
                newsListInfo.setUrl(url);
                newsListInfo.setTitleImg(titleImg);
                newsListInfo.setTime(time);
                newsListInfo.setGroupId(groupName);
                newsListInfo.setShareUrl(shareUrl);
                newsListInfo.setWeixinUrl(weixinUrl);
                newsListInfo.setUps(ups);
                newsListInfo.setFileUuid(uuid);
                newsListInfo.setCommAmount(commentAmount);
                newsListInfo.setCommentFlag(commentFlag);
                newsListInfo.setOrigin(origin);
                newsListInfo.setPriority(priority);
                newsListInfo.setTypeId(typeid);
                newsListInfo.setNewsTag(newstag);
                newsListInfo.setChannelId(channelId);
                newsListInfo.setBannerType(newsBannerType);
                newsListInfo.setFullFormatTime(fullFormatTime);
                newsListInfo.setBanner(banner);
                newsListInfo.setShowTime(showTime);
                newsListInfo.setBbsClicks(bbsClicks);
                newsListInfo.setBbsCommentCount(bbsCommentCount);
                newsListInfo.setVideoUrl(videoUrl);
                newsListInfo.setTopicId(topId);
                newsListInfo.setImgArr(imgarr);
                newsListInfo.setTimeline(timelineRa);
                newsListInfo.setUserId(cursor.getString(cursor.getColumnIndex("NEWS_USERID")));
                newsListInfo.setInteractId(interactId);
                newsListInfo.setHdType(hdType);
                newsListInfo.setJoinCount(joinCount);
                newsListInfos.add(newsListInfo);
                cursor.moveToNext();
            }
        }
        // Closed after the loop whether or not any rows were read.
        cursor.close();
        return newsListInfos;
    }

    /**
     * 删除专题
     */
    public boolean deleteTopic(String topicId) {
        // Removes every row stored for the topic. Returns true when at least one existed.
        String where = "NEWS_CHANNEL_ID=?";
        int value = mSqlDB.delete("_topic_list", where, new String[] { String.valueOf(topicId) });
        return value > 0;
    }
}
