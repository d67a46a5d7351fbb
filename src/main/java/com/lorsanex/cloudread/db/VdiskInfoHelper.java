/*
 * Keeps a local SQLite table of cloud-disk file and folder entries in step with FileInfo objects.
 * open must run first, since it fetches the shared DaoBase and stores its database handle in
 * sqlDB, which every other method uses; close releases the helper. Writes map each FileInfo field
 * to a column, with the folder flag stored as TYPE 1 or 0. Reads rebuild FileInfo objects from
 * cursors queried with VdiskInfoColumn.PROJECTION. saveAllFileInfo replaces the whole table in one
 * transaction, while the lookups select by FILE_ID or PARENTID to walk the folder tree.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.vdisk.model.FileInfo;

import java.util.ArrayList;

public class VdiskInfoHelper
{
    private final Context      context;

    /**
     * Set by open; sqlDB stays null until then, so calling any query or write first throws a
     * NullPointerException.
     */
    private DaoBase            dbHelper;
    private SQLiteDatabase     sqlDB;

    public VdiskInfoHelper(Context context)
    {
        this.context = context;
    }

    /**
     * Returns this so a caller can chain open with a call, for example new
     * VdiskInfoHelper(ctx).open().getAllFileInfo().
     */
    public VdiskInfoHelper open()
    {
        dbHelper = DaoBase.getInstance(context);
        sqlDB = dbHelper.getReadableDatabase();
        return this;
    }

    public void close()
    {
        if (dbHelper != null)
            dbHelper.close();
    }


    public long insert(FileInfo fileInfo)
    {
        ContentValues values = new ContentValues();
        values.put("FILE_ID", fileInfo.getFileID());
        // Folders are stored as TYPE 1 and files as 0; the read methods map only 1 back to a
        // folder, so both sides must keep this encoding.
        values.put("TYPE", fileInfo.isFolder() ? 1 : 0);
        values.put("PARENTID", fileInfo.getParentID());
        values.put("CREAGE_TIME", fileInfo.getCreateTime());
        values.put("PUBLIC_URL", fileInfo.getPublicUrl());
        values.put("FILE_TYPE", fileInfo.getFileType());
        values.put("FILE_SIZE", fileInfo.getFileSize());
        values.put("FILE_NAME", fileInfo.getFileName());
        values.put("ACCESS_PSW", fileInfo.getAccessPwd());
        values.put("FOLDER_LEVEL", fileInfo.getFolderLevel());
        values.put("STOREFILE", fileInfo.getStoreFile());

        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted.
        return sqlDB.insert("_file_info", null, values);
    }

    /**
     * Replaces the table contents with list. The truncate and all inserts share one transaction,
     * so an exception partway rolls back and the old rows stay. An insert that fails by returning
     * -1 does not stop the loop, and the method still returns true; an empty list leaves the table
     * empty.
     */
    public boolean saveAllFileInfo(ArrayList<FileInfo> list)
    {
        try {
            sqlDB.beginTransaction();
            this.truncate();
            for (FileInfo fileInfo : list) {
                this.insert(fileInfo);
            }
            // Marking success before the finally block is what lets endTransaction commit rather
            // than roll back.
            sqlDB.setTransactionSuccessful();
            return true;
        } finally {
            sqlDB.endTransaction();
        }
    }

    public ArrayList<FileInfo> getAllFileInfo()
    {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();

        // The fixed _COLUMN indices read below are positions in this projection, so they must
        // match the order of VdiskInfoColumn.PROJECTION.
        Cursor cursor = sqlDB.query("_file_info", VdiskInfoColumn.PROJECTION, null, null, null, null, null);

        if (cursor.getCount() > 0)
        {
            // Walks forward from the first row until isAfterLast, creating one FileInfo per row;
            // with no rows the list stays empty.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                FileInfo fileInfo = new FileInfo();
                int fileid = cursor.getInt(VdiskInfoColumn.FILE_ID_COLUMN);
                int type = cursor.getInt(VdiskInfoColumn.TYPE_COLUMN);
                // Any TYPE value other than 1, including 0, is read back as a file.
                boolean isfolder = (type == 1) ? true : false;
                int parentid = cursor.getInt(VdiskInfoColumn.PARENTID_COLUMN);
                String createtime = cursor.getString(VdiskInfoColumn.CREAGE_TIME_COLUMN);
                String publicurl = cursor.getString(VdiskInfoColumn.PUBLIC_URL_COLUMN);
                String filetype = cursor.getString(VdiskInfoColumn.FILE_TYPE_COLUMN);
                String filesize = cursor.getString(VdiskInfoColumn.FILE_SIZE_COLUMN);
                String filename = cursor.getString(VdiskInfoColumn.FILE_NAME_COLUMN);
                String accesspwd = cursor.getString(VdiskInfoColumn.ACCESS_PSW_COLUMN);
                int folderlevel = cursor.getInt(VdiskInfoColumn.FOLDER_LEVEL_COLUMN);
                String storefile = cursor.getString(VdiskInfoColumn.STOREFILE_COLUMN);

                fileInfo.setFileID(fileid);
                fileInfo.setIsFolder(isfolder);
                fileInfo.setParentID(parentid);
                fileInfo.setCreateTime(createtime);
                fileInfo.setPublicUrl(publicurl);
                fileInfo.setFileType(filetype);
                fileInfo.setFileSize(filesize);
                fileInfo.setFileName(filename);
                fileInfo.setAccessPwd(accesspwd);
                fileInfo.setFolderLevel(folderlevel);
                fileInfo.setStoreFile(storefile);

                list.add(fileInfo);
                cursor.moveToNext();
            }
        }

        // Closing here releases the cursor even when no rows matched.
        cursor.close();
        return list;
    }

    /**
     * Rewrites every column except FILE_ID, which selects the row. Returns false when no row has
     * that FILE_ID, and no row is inserted in that case.
     */
    public boolean update(FileInfo fileInfo)
    {
        ContentValues values = new ContentValues();
        int type = (fileInfo.isFolder() == true) ? 1 : 0;
        values.put("TYPE", type);
        values.put("PARENTID", fileInfo.getParentID());
        values.put("CREAGE_TIME", fileInfo.getCreateTime());
        values.put("PUBLIC_URL", fileInfo.getPublicUrl());
        values.put("FILE_TYPE", fileInfo.getFileType());
        values.put("FILE_SIZE", fileInfo.getFileSize());
        values.put("FILE_NAME", fileInfo.getFileName());
        values.put("ACCESS_PSW", fileInfo.getAccessPwd());
        values.put("FOLDER_LEVEL", fileInfo.getFolderLevel());
        values.put("STOREFILE", fileInfo.getStoreFile());

        String whereClause = "FILE_ID=" + fileInfo.getFileID();

        return (sqlDB.update("_file_info", values, whereClause, null) > 0) ? true : false;
    }


    /**
     * Returns true when at least one row with this FILE_ID was removed, false when none matched.
     */
    public boolean delete(int fileID)
    {
        String whereClause = "FILE_ID=" + String.valueOf(fileID);

        int count = sqlDB.delete("_file_info", whereClause, null);

        return (count > 0) ? true : false;
    }

    public ArrayList<FileInfo> getFileListInfo(int parentId)
    {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();

        String whereClause = "PARENTID=" + String.valueOf(parentId);
        // TYPE DESC lists folders (1) before files (0); within each group rows with the larger
        // CREAGE_TIME come first, compared as the column's stored values.
        String orderBy = "TYPE DESC,CREAGE_TIME DESC";
        Cursor cursor = sqlDB.query("_file_info", VdiskInfoColumn.PROJECTION, whereClause, null, null, null, orderBy);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FileInfo fileInfo = new FileInfo();

                int fileid = cursor.getInt(VdiskInfoColumn.FILE_ID_COLUMN);
                int type = cursor.getInt(VdiskInfoColumn.TYPE_COLUMN);
                boolean isfolder = false;

                if (type == 1)
                {
                    isfolder = true;
                }
                else
                {
                    isfolder = false;
                }

                String createtime = cursor.getString(VdiskInfoColumn.CREAGE_TIME_COLUMN);
                String publicurl = cursor.getString(VdiskInfoColumn.PUBLIC_URL_COLUMN);
                String filetype = cursor.getString(VdiskInfoColumn.FILE_TYPE_COLUMN);
                String filesize = cursor.getString(VdiskInfoColumn.FILE_SIZE_COLUMN);
                String filename = cursor.getString(VdiskInfoColumn.FILE_NAME_COLUMN);
                String accesspwd = cursor.getString(VdiskInfoColumn.ACCESS_PSW_COLUMN);
                int folderlevel = cursor.getInt(VdiskInfoColumn.FOLDER_LEVEL_COLUMN);
                String storefile = cursor.getString(VdiskInfoColumn.STOREFILE_COLUMN);

                fileInfo.setFileID(fileid);
                fileInfo.setIsFolder(isfolder);
                // The query already filters on PARENTID equal to parentId, so the argument is used
                // instead of reading that column.
                fileInfo.setParentID(parentId);
                fileInfo.setCreateTime(createtime);
                fileInfo.setPublicUrl(publicurl);
                fileInfo.setFileType(filetype);
                fileInfo.setFileSize(filesize);
                fileInfo.setFileName(filename);
                fileInfo.setAccessPwd(accesspwd);
                fileInfo.setFolderLevel(folderlevel);
                fileInfo.setStoreFile(storefile);

                list.add(fileInfo);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }


    /**
     * Returns only the sub-folders of the given parent folder.
     */
    public ArrayList<FileInfo> getFolderListInfo(int parentId)
    {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();

        // Adding TYPE=1 keeps only folders, so the TYPE DESC part of the ordering has no effect
        // here and rows come out by CREAGE_TIME descending.
        String whereClause = "PARENTID=" + String.valueOf(parentId) + " AND TYPE=1";
        String orderBy = "TYPE DESC,CREAGE_TIME DESC";
        Cursor cursor = sqlDB.query("_file_info", VdiskInfoColumn.PROJECTION, whereClause, null, null, null, orderBy);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FileInfo fileInfo = new FileInfo();

                int fileid = cursor.getInt(VdiskInfoColumn.FILE_ID_COLUMN);
                int type = cursor.getInt(VdiskInfoColumn.TYPE_COLUMN);
                boolean isfolder = false;

                if (type == 1)
                {
                    isfolder = true;
                }
                else
                {
                    isfolder = false;
                }

                String createtime = cursor.getString(VdiskInfoColumn.CREAGE_TIME_COLUMN);
                String publicurl = cursor.getString(VdiskInfoColumn.PUBLIC_URL_COLUMN);
                String filetype = cursor.getString(VdiskInfoColumn.FILE_TYPE_COLUMN);
                String filesize = cursor.getString(VdiskInfoColumn.FILE_SIZE_COLUMN);
                String filename = cursor.getString(VdiskInfoColumn.FILE_NAME_COLUMN);
                String accesspwd = cursor.getString(VdiskInfoColumn.ACCESS_PSW_COLUMN);
                int folderlevel = cursor.getInt(VdiskInfoColumn.FOLDER_LEVEL_COLUMN);
                String storefile = cursor.getString(VdiskInfoColumn.STOREFILE_COLUMN);

                fileInfo.setFileID(fileid);
                fileInfo.setIsFolder(isfolder);
                fileInfo.setParentID(parentId);
                fileInfo.setCreateTime(createtime);
                fileInfo.setPublicUrl(publicurl);
                fileInfo.setFileType(filetype);
                fileInfo.setFileSize(filesize);
                fileInfo.setFileName(filename);
                fileInfo.setAccessPwd(accesspwd);
                fileInfo.setFolderLevel(folderlevel);
                fileInfo.setStoreFile(storefile);

                list.add(fileInfo);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }


    /**
     * Returns null when no row has this FILE_ID; if several did, only the first row the cursor
     * returns is used.
     */
    public FileInfo getfileInfo(int fileId)
    {
        FileInfo fileInfo = null;

        String whereClause = "FILE_ID=" + String.valueOf(fileId);
        Cursor cursor = sqlDB.query("_file_info", VdiskInfoColumn.PROJECTION, whereClause, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            fileInfo = new FileInfo();
            
            int fileid = cursor.getInt(VdiskInfoColumn.FILE_ID_COLUMN);
            
            int type = cursor.getInt(VdiskInfoColumn.TYPE_COLUMN);
            boolean isfolder = (type == 1) ? true : false;
            int parentid = cursor.getInt(VdiskInfoColumn.PARENTID_COLUMN);
            String createtime = cursor.getString(VdiskInfoColumn.CREAGE_TIME_COLUMN);
            String publicurl = cursor.getString(VdiskInfoColumn.PUBLIC_URL_COLUMN);
            String filetype = cursor.getString(VdiskInfoColumn.FILE_TYPE_COLUMN);
            String filesize = cursor.getString(VdiskInfoColumn.FILE_SIZE_COLUMN);
            String filename = cursor.getString(VdiskInfoColumn.FILE_NAME_COLUMN);
            String accesspwd = cursor.getString(VdiskInfoColumn.ACCESS_PSW_COLUMN);
            int folderlevel = cursor.getInt(VdiskInfoColumn.FOLDER_LEVEL_COLUMN);
            String storefile = cursor.getString(VdiskInfoColumn.STOREFILE_COLUMN);

            fileInfo.setFileID(fileid);
            fileInfo.setIsFolder(isfolder);
            fileInfo.setParentID(parentid);
            fileInfo.setCreateTime(createtime);
            fileInfo.setPublicUrl(publicurl);
            fileInfo.setFileType(filetype);
            fileInfo.setFileSize(filesize);
            fileInfo.setFileName(filename);
            fileInfo.setAccessPwd(accesspwd);
            fileInfo.setFolderLevel(folderlevel);
            fileInfo.setStoreFile(storefile);
        }

        cursor.close();
        return fileInfo;
    }

    /**
     * Returns the FILE_ID of the first row whose PARENTID is 0, or 0 when no such row exists. With
     * several top-level rows, which one comes first is not fixed, because the query has no ORDER
     * BY.
     */
    public int getTopFileId()
    {
        int fileid = 0;
      
        String whereClause = "PARENTID= 0";
        Cursor cursor = sqlDB.query("_file_info", VdiskInfoColumn.PROJECTION, whereClause, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            fileid = cursor.getInt(VdiskInfoColumn.FILE_ID_COLUMN);
        }
        cursor.close();
        return fileid;
    }

    /**
     * Deletes every row. The result is true only if at least one row existed, so an already empty
     * table gives false.
     */
    public boolean truncate()
    {
        int count = sqlDB.delete("_file_info", null, null);

        return (count > 0) ? true : false;
    }

  
}
