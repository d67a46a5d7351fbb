/*
 * Exposes the _file_info table through a ContentProvider. URIs under the provider authority match
 * as either the whole table (code 1) or one row by numeric FILE_ID (code 2). Each operation
 * fetches the database from the DaoBase held by AppApplication at call time and runs the SQL;
 * writes then notify observers of the URI so they can refresh.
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

public class VdiskInfoProvider extends ContentProvider {
	/**
	 * # in the second pattern matches only digits, so _file_info/42 gives code 2. _file_info/abc
	 * matches nothing, and methods that switch on the code throw IllegalArgumentException for it.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.lorsanex.cloudread.fileinfor.provider", "_file_info",
				1);
		uriMatcher.addURI("com.lorsanex.cloudread.fileinfor.provider", "_file_info/#",
				2);

	}

	private SQLiteDatabase database;
	private Context mContext;

	@Override
	public boolean onCreate() {
		mContext = getContext();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/com.lorsanex.cloudread.fileinfor.provider";
		case 2:
			return "vnd.android.cursor.item/com.lorsanex.cloudread.fileinfor.provider";
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		database = AppApplication.getDaoBase().getReadableDatabase();
		long id = database.insert("_file_info", "", values);
		// The uri argument is not consulted; the row id is appended to
		// VdiskInfoColumn.CONTENT_URI, and a failed insert yields -1 as that id.
		Uri noteUri = ContentUris.withAppendedId(VdiskInfoColumn.CONTENT_URI,
				id);
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		database = AppApplication.getDaoBase().getReadableDatabase();
		database.beginTransaction();
		int count = 0;
		try {
			for (ContentValues value : values) {
				// Rows whose insert returns -1 are skipped without aborting, so the count can be
				// lower than values.length.
				if (database.insert("_file_info", "", value) != -1) {
					count++;
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		database = AppApplication.getDaoBase().getReadableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = database.delete("_file_info", selection,
					selectionArgs);
			break;

		case 2:
			// Path segments of _file_info/42 are [_file_info, 42], so this takes 42 and the clause
			// becomes FILE_ID=42, with any caller selection ANDed in brackets.
			String id = uri.getPathSegments().get(1);
			count = database.delete(
					"_file_info",
					"FILE_ID="
							+ id
							+ (!TextUtils.isEmpty(selection) ? " AND("
									+ selection + ")" : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		database = AppApplication.getDaoBase().getReadableDatabase();
		Cursor c;
		switch (uriMatcher.match(uri)) {
		case 1:
			c = database.query("_file_info", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case 2:
			String id = uri.getPathSegments().get(1);
			c = database.query("_file_info", projection,
					"FILE_ID="
							+ id
							+ (!TextUtils.isEmpty(selection) ? " AND("
									+ selection + ")" : ""), selectionArgs,
					null, null, sortOrder);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		database = AppApplication.getDaoBase().getReadableDatabase();
		// The URI code is not checked here, so the caller's selection applies to the whole table
		// even for an item URI.
		int count = database.update("_file_info", values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
