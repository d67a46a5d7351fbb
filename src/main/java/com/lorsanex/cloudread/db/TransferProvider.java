/*
 * Serves the _queue_info table through a ContentProvider, using the shared DaoBase from
 * AppApplication for every call. URIs match one of two codes: the table path for the whole list,
 * or the path with a trailing number for one row. For the single-row form, the id comes from the
 * second path segment and is put ahead of any caller selection as ID=n. insert, delete and update
 * notify observers through the content resolver after writing, while query returns the cursor
 * without registering it for notifications.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.lorsanex.cloudread.application.AppApplication;

/**
 * 设置内容提供者，ContentProvider
 * 
 */
public class TransferProvider extends ContentProvider {
	private Context mContext;

	@Override
	public boolean onCreate() {
		mContext = getContext();
		return true;
	}

	private static final int CODE_LIST_DATA = 1;
	private static final int CODE_OBJECT_DATA = 2;

	// 用来匹配队列表的Uri 或 带ID的单条记录Uri
	private static UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Example: .../_queue_info maps to CODE_LIST_DATA and .../_queue_info/5 maps to
		// CODE_OBJECT_DATA, since # matches one numeric segment.
		uriMatcher.addURI("com.lorsanex.cloudread.provider", "_queue_info", CODE_LIST_DATA);
		uriMatcher.addURI("com.lorsanex.cloudread.provider", "_queue_info" + "/#", CODE_OBJECT_DATA);
	}

	@Override
	public String getType(Uri uri) {
		String contentType = null;
		// Any URI other than these two forms throws IllegalArgumentException.
		switch (uriMatcher.match(uri)) {
		case CODE_LIST_DATA:
			contentType = "vnd.android.cursor.item/com.lorsanex.cloudread.provider";
			break;
		case CODE_OBJECT_DATA:
			contentType = "vnd.android.cursor.dir/com.lorsanex.cloudread.provider";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);

		}
		return contentType;
	};

	private SQLiteDatabase database;

	/**
	 * 向 Queue_Info 中插入一条记录
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Each call fetches the writable database again from the application-wide DaoBase. The
		// field only holds the most recent handle.
		database = AppApplication.getDaoBase().getWritableDatabase();
		long rowId = database.insert("_queue_info", "", values);
		// The returned URI is built from QueueColumn.CONTENT_URI, not from the uri passed in, with
		// the new row id appended. A failed insert appends -1.
		Uri noteUri = ContentUris.withAppendedId(QueueColumn.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	/**
	 * 删除 Queue_Info 中的记录
	 * 
	 * @throws IllegalArgumentException
	 *             if the incoming URI pattern is invalid
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		database = AppApplication.getDaoBase().getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case CODE_LIST_DATA:
			count = database.delete("_queue_info", selection, selectionArgs);
			break;
		case CODE_OBJECT_DATA:
			// Segment 1 is the number after _queue_info. Example: .../_queue_info/7 with selection
			// "A=1" becomes ID=7 AND(A=1).
			String id = uri.getPathSegments().get(1);
			count = database.delete(
					"_queue_info",
					"ID"
							+ "="
							+ id
							+ (!TextUtils.isEmpty(selection) ? " AND(" + selection
									+ ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// Notifies even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * 查询 Queue_info表中的记录
	 * 
	 * @throws IllegalArgumentException
	 *             if the incoming URI pattern is invalid
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		database = AppApplication.getDaoBase().getWritableDatabase();
		Cursor c;
		switch (uriMatcher.match(uri)) {
		case CODE_LIST_DATA: {
			c = database.query("_queue_info", projection, selection,
					selectionArgs, null, null, sortOrder);
		}
			break;
		case CODE_OBJECT_DATA: {
			// Same id extraction and selection merge as in delete.
			String id = uri.getPathSegments().get(1);
			c = database.query(
					"_queue_info",
					projection,
					"ID"
							+ "="
							+ id
							+ (!TextUtils.isEmpty(selection) ? " AND(" + selection
									+ ')' : ""), selectionArgs, null, null, sortOrder);
		}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}

		return c;
	}

	/**
	 * 更新 Queue_info表中的数据
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		database = AppApplication.getDaoBase().getWritableDatabase();
		// The selection applies to the whole table, whichever URI form was passed.
		int count = database.update("_queue_info", values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
