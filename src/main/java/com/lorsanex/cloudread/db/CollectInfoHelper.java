/*
 * Saves the user's collected news items into the "_collect_info" table, reads them back a page at
 * a time, and deletes them by news id. Call open first, because every data method goes through
 * mDbHelper and only open sets it. On save, each XuanCollectInfo becomes a ContentValues map keyed
 * by CollectInfoColumn names. On read, each cursor row is copied by column position into a new
 * XuanCollectInfo, and the list is wrapped in a XuanCollectPage.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.TextUtils;

import com.lorsanex.cloudread.module.news.parser.XuanCollectInfo;
import com.lorsanex.cloudread.module.news.parser.XuanCollectPage;

import java.util.ArrayList;

public class CollectInfoHelper {

	/**
	 * Null until open runs; insert, queryCollectinfos and deleteCollect would throw on it before
	 * then.
	 */
	private DaoBase mDbHelper;
	private Context mContext;

	public CollectInfoHelper(Context context) {
		mContext = context;
	}

	/**
	 * 打开数据库
	 * 
	 * @return
	 */
	public CollectInfoHelper open(Context context) {
		mDbHelper = DaoBase.getInstance(context);
		return this;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Lets close run safely even if open was never called.
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * 保存收藏列表
	 * 
	 * @method saveCollects
	 * @param collectList
	 *            收藏列表
	 * @return 全部保存成功返回true
	 */
	public boolean saveCollects(ArrayList<XuanCollectInfo> collectList) {
		// Only an exception sets this to false. The loop stops at the first one, rows inserted
		// before it stay, and later items are skipped. An empty list returns true. A null list
		// throws inside the try and returns false.
		Boolean flag = true;
		try {
			for (XuanCollectInfo item : collectList) {
				insert(item);
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public Long insert(XuanCollectInfo collectInfo) {
		ContentValues values = new ContentValues();
		// The news id also goes into COLLECT_ID, which is why deleteCollect can remove a row by
		// its news id.
		values.put(CollectInfoColumn.COLLECT_ID, collectInfo.getNewsId());
		values.put(CollectInfoColumn.COLLECT_NEWS_ID, collectInfo.getNewsId());
		values.put(CollectInfoColumn.COLLECT_NEWS_TITLE,
				collectInfo.getTitle());
		values.put(CollectInfoColumn.COLLECT_AUTHOR, collectInfo.getAuthor());
		values.put(CollectInfoColumn.COLLECT_RELEASE_DATE,
				collectInfo.getTime());
		values.put(CollectInfoColumn.COLLECT_TITLEIMG,
				collectInfo.getTitleImg());
		values.put(CollectInfoColumn.COLLECT_ABSTRACT,
				collectInfo.getSummary());
		values.put(CollectInfoColumn.COLLECT_SHAREURL,
				collectInfo.getShareUrl());
		values.put(CollectInfoColumn.COLLECT_WEIXINURL,
		        collectInfo.getWeixinUrl());
		values.put(CollectInfoColumn.COLLECT_URL, collectInfo.getUrl());
		values.put(CollectInfoColumn.COLLECT_DATE,
		        collectInfo.getCollectDate());
		values.put(CollectInfoColumn.COLLECT_FILE_UUID,
		        collectInfo.getFileUuid());
		values.put(CollectInfoColumn.COLLECT_COMM_AMOUNT,
		        collectInfo.getCommAmount());
		values.put(CollectInfoColumn.COLLECT_COMM_FLAG,
		        collectInfo.getCommentFlag());
		values.put(CollectInfoColumn.COLLECT_TIMELINE,
		        collectInfo.getTimeline());
		// Returns whatever DaoBase.insert reports for the new row.
		return mDbHelper.insert("_collect_info", values);
	}

	/**
	 * 分页方式查询本地收藏表，并填充XuanCollectPage数据类
	 * 
	 * @method queryCollectinfos
	 * @param int pagesize--每页记录数，比如20条
	 * @param int
	 *            pageNo--请求的页数值，比如第一页，则传参1
	 * @return
	 */
	public XuanCollectPage queryCollectinfos(int pagesize, int pageNo) {
		XuanCollectPage collectPage = null;
		SQLiteDatabase sdb = mDbHelper.getReadableDatabase();
		// A null column list selects every column in table order, so the *_COLUMN positions must
		// match that order. The limit is "offset,count": pagesize 20 and pageNo 3 give "40,20",
		// which skips 40 rows and returns rows 41 to 60. There is no orderBy, so row order is
		// whatever SQLite returns.
		Cursor cursor = sdb.query("_collect_info", null, null,
				null, null, null, null, String.valueOf((pageNo - 1) * pagesize)
						+ "," + String.valueOf(pagesize));
		try {
			if (cursor != null) {
				// An empty page returns null, not a page with an empty list.
				if (cursor.getCount() > 0) {
					collectPage = new XuanCollectPage();
					ArrayList<XuanCollectInfo> collectList = new ArrayList<XuanCollectInfo>();
					cursor.moveToFirst();
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
							.moveToNext()) {
						XuanCollectInfo newsInfo = new XuanCollectInfo();
						newsInfo.setCollectId(cursor.getString(CollectInfoColumn.COLLECT_ID_COLUMN));
						newsInfo.setNewsId(cursor.getString(CollectInfoColumn.COLLECT_NEWS_ID_COLUMN));
						String collect_abstract = cursor.getString(CollectInfoColumn.COLLECT_ABSTRACT_COLUMN);
						// Null or empty text becomes "" before it is converted.
						if(TextUtils.isEmpty(collect_abstract)){
                            collect_abstract="";
                        }
						// Html.fromHtml strips the stored markup, so the item holds plain text.
						newsInfo.setSummary(Html.fromHtml(collect_abstract).toString());
						newsInfo.setAuthor(cursor.getString(CollectInfoColumn.COLLECT_AUTHOR_COLUMN));
						newsInfo.setCollectDate(cursor.getString(CollectInfoColumn.COLLECT_DATE_COLUMN));
						newsInfo.setTime(cursor.getString(CollectInfoColumn.COLLECT_RELEASE_DATE_COLUMN));
						newsInfo.setShareUrl(cursor.getString(CollectInfoColumn.COLLECT_SHAREURL_COLUMN));
						String collect_title = cursor.getString(CollectInfoColumn.COLLECT_NEWS_TITLE_COLUMN);
						if(TextUtils.isEmpty(collect_title)){
                            collect_title="";
                        }
						newsInfo.setTitle(Html.fromHtml(collect_title).toString());
						newsInfo.setTitleImg(cursor.getString(CollectInfoColumn.COLLECT_TITLEIMG_COLUMN));
						newsInfo.setUrl(cursor.getString(CollectInfoColumn.COLLECT_URL_COLUMN));
						newsInfo.setWeixinUrl(cursor.getString(CollectInfoColumn.COLLECT_WEIXINURL_COLUMN));
						newsInfo.setFileUuid(cursor.getString(CollectInfoColumn.COLLECT_FILE_UUID_COLUMN));
						newsInfo.setCommAmount(cursor.getString(CollectInfoColumn.COLLECT_COMM_AMOUNT_COLUMN));
						newsInfo.setCommentFlag(cursor.getString(CollectInfoColumn.COLLECT_COMM_FLAG_COLUMN));
						newsInfo.setTimeline(cursor.getString(CollectInfoColumn.COLLECT_TIMELINE_COLUMN));
						collectList.add(newsInfo);
					}
					collectPage.setItemlist(collectList);
				}
			}
		} catch (Exception e) {
			// Errors are only printed. A failure partway through the loop returns a page whose
			// item list was never set.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sdb != null) {
				// Closes the database handle from getReadableDatabase; the DaoBase instance itself
				// stays referenced in mDbHelper.
				sdb.close();
			}
		}
		return collectPage;
	}

	/**
	 * 根据值新闻ID删除单条收藏记录
	 * 
	 * @method deleteCollect
	 * @param String
	 *            newsid--新闻ID
	 * @return
	 */
	public boolean deleteCollect(String newsid) {
		String where = "COLLECT_ID=?";
		int flag = mDbHelper
				.delete("_collect_info", where, new String[] { String.valueOf(newsid) });
		// True when at least one row was removed; duplicate rows with the same id are all deleted
		// together.
		if (flag > 0) {
			return true;
		} else {
			return false;
		}
	}
}
