/*
 * Serves the "_disk_info" table to other components through a content provider. A static
 * UriMatcher gives code 1 for the bare table path (every row) and code 2 for the path plus a
 * number (the row with that ID). query, getType and delete branch on that code and throw for other
 * URIs. Every operation fetches the database from AppApplication's DaoBase on each call, and
 * insert, delete and update notify the content resolver so observers of the URI can re-query.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lorsanex.cloudread.application.AppApplication;

public class DiskInforProvider extends ContentProvider {
    /*******************Data members********************/
    /**上下文对象*/
    private Context mContext;
    /**SQLite操作对象*/
    private SQLiteDatabase database;
    /*******************Data members********************/

    /*********************UriMatcher Data members*********************/
    private static UriMatcher uriMatcher;
    /**
     * getType returns this for code 1, the list form.
     */
    private static final String MULTIPLE_LINES=
            "vnd.android.cursor.dir/com.lorsanex.cloudread.transferinfor.provider";
    /**
     * getType returns this for code 2, the single row form.
     */
    private static final String SINGLE_LINE=
            "vnd.android.cursor.item/com.lorsanex.cloudread.transferinfor.provider";
    static {
        // With NO_MATCH as the root, a URI that fits neither pattern matches as -1 and falls into
        // the default branches.
        uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.lorsanex.cloudread.transferinfor.provider",
                            "_disk_info",
                            1);
        // "#" matches only a numeric segment: "_disk_info/12" gives 2, while "_disk_info/abc"
        // matches nothing.
        uriMatcher.addURI("com.lorsanex.cloudread.transferinfor.provider",
                        "_disk_info"+"/#",
                        2);
    }
    /*********************UriMatcher Data members*********************/

    /************************Constructor************************/
    public DiskInforProvider() {
    }
    /************************Constructor************************/

    /***************************Override methods***************************/
    @Override
    public boolean onCreate() {
        mContext=getContext();
        // Returning true tells the system the provider loaded; no database work happens here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        database=AppApplication.getDaoBase().getReadableDatabase();
        SQLiteQueryBuilder builder=new SQLiteQueryBuilder();
        builder.setTables("_disk_info");
        // Strict mode makes the builder check the caller's projection and selection before running
        // them.
        builder.setStrict(true);
        switch(uriMatcher.match(uri)){
            case 1:
                return builder.query(database,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    null,
                                    null,
                                    sortOrder);
            case 2:
                long id=ContentUris.parseId(uri);
                // For ".../_disk_info/12" this adds "ID=12", which the builder ANDs with the
                // caller's selection.
                builder.appendWhere("ID="+id);
                return builder.query(database,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    null,
                                    null,
                                    sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI"+uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        String type=null;
        switch (uriMatcher.match(uri)) {
            case 1:
                type=MULTIPLE_LINES;
                break;
            case 2:
                type=SINGLE_LINE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI"+uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        database = AppApplication.getDaoBase().getWritableDatabase();
        // The URI code is not checked here, so any URI inserts into "_disk_info".
        long rowId = database.insert("_disk_info","",values);
        // Built from DiskInforColumn.CONTENT_URI, not the incoming URI; a failed insert gives
        // rowId -1, so the URI ends in "-1".
        Uri noteUri = ContentUris.withAppendedId(DiskInforColumn.CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(noteUri, null);
        return noteUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        database = AppApplication.getDaoBase().getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = database.delete("_disk_info", selection, selectionArgs);
                break;
            case 2:
                long id = ContentUris.parseId(uri);
                // For ID 5 and selection "STATUS=?" the clause becomes "ID=5 AND(STATUS=?)"; an
                // empty selection leaves just "ID=5".
                count = database.delete("_disk_info", "ID=" + id
                                + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""), selectionArgs);
                break;
            default:
                    throw new IllegalArgumentException("Unknown URI" + uri );
        }
        // Notifies on the URI the caller passed, whether for the whole table or a single row.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        database = AppApplication.getDaoBase().getWritableDatabase();
        // As in delete, an ID in the URI limits the update to that row, with the caller's
        // selection kept in parentheses inside the AND.
        if (uriMatcher.match(uri) == 2) {
            selection = DatabaseUtils.concatenateWhere(selection, "ID=?");
            // The ID goes last, matching the "ID=?" placeholder that concatenateWhere puts after
            // the caller's selection. Any other URI, including one with no match, passes the
            // caller's selection through as it is.
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] { String.valueOf(ContentUris.parseId(uri)) });
        }
        int count = database.update("_disk_info",
                                        values,
                                        selection,
                                        selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
