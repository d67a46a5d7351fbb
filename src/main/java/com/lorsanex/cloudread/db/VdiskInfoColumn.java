/*
 * Names the columns of the _file_info table, plus the content URI and MIME types for a provider
 * under the authority com.lorsanex.cloudread.fileinfor.provider. Each *_COLUMN index is a position
 * in PROJECTION, so a cursor queried with that projection can be read by index. The constants and
 * PROJECTION must stay in the same order.
 */
package com.lorsanex.cloudread.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 记录vdisk表的列，数据库中计数从0开始
 * 
 */
public class VdiskInfoColumn implements BaseColumns {
    /**
     * TYPE has index 1 while FILE_ID, declared after it, has index 0. The indexes follow
     * PROJECTION, not declaration order.
     */
    public static final String TYPE = "TYPE";

    public static final String FILE_ID = "FILE_ID";

    public static final String PARENTID = "PARENTID";

    public static final String CREAGE_TIME = "CREAGE_TIME";

    public static final String PUBLIC_URL = "PUBLIC_URL";

    public static final String FILE_TYPE = "FILE_TYPE";

    public static final String FILE_SIZE = "FILE_SIZE";

    public static final String FILE_NAME = "FILE_NAME";

    public static final String ACCESS_PSW = "ACCESS_PSW";

    public static final String FOLDER_LEVEL = "FOLDER_LEVEL";

    public static final String STOREFILE = "STOREFILE";

    /**
     * column 0
     */
    public static final int FILE_ID_COLUMN = 0;

    /**
     * type column 1
     */
    public static final int TYPE_COLUMN = 1;

    /**
     * parent id column 2
     */
    public static final int PARENTID_COLUMN = 2;

    /**
     * creage time column 3
     */
    public static final int CREAGE_TIME_COLUMN = 3;

    /**
     * public url column 4
     */
    public static final int PUBLIC_URL_COLUMN = 4;

    /**
     * file type column 5
     */
    public static final int FILE_TYPE_COLUMN = 5;

    /**
     * file size column 6
     */
    public static final int FILE_SIZE_COLUMN = 6;

    /**
     * file name column 7
     */
    public static final int FILE_NAME_COLUMN = 7;

    /**
     * ACCESS_PSW, FOLDER_LEVEL and STOREFILE come after FILE_NAME, at 8, 9 and 10.
     */
    public static final int ACCESS_PSW_COLUMN = 8;

    public static final int FOLDER_LEVEL_COLUMN = 9;

    public static final int STOREFILE_COLUMN = 10;

    public static final String PATH = "_file_info";

    /**
     * Listed in the order of the *_COLUMN constants, from FILE_ID at 0 to STOREFILE at 10.
     * Inserting a name here shifts every later index.
     */
    public static final String[] PROJECTION = {
            FILE_ID, TYPE, PARENTID, CREAGE_TIME, PUBLIC_URL, FILE_TYPE,
            FILE_SIZE, FILE_NAME, ACCESS_PSW, FOLDER_LEVEL, STOREFILE };

    /**
     * Match codes for the single-row URI and the list URI.
     */
    public static final int CODE_ITEM_DATA = 1;

    public static final int CODE_LIST_DATA = 2;

    public static final String SCHEME = "content://";

    public static final String AUTHORITY = "com.lorsanex.cloudread.fileinfor.provider";

    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/"
            + PATH);

    /**
     * MIME type for one row; CONTENT_LIST below is the type for many rows.
     */
    public static final String CONTENT_ITEM = "vnd.android.cursor.item/" + AUTHORITY;

    public static final String CONTENT_LIST = "vnd.android.cursor.dir/" + AUTHORITY;

}
