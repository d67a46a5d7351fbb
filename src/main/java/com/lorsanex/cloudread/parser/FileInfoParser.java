/*
 * Parses one response object into a FileInfo: it converts the folder level, id and parent id to
 * ints, derives the folder flag from the type field, and copies the remaining fields as strings.
 */
package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.vdisk.model.FileInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfoParser extends AbstractParser<FileInfo> {

    private static final boolean DEBUG = false;

    @Override
    public FileInfo parseInner(final String response) throws JSONException, IOException, BaseException, ParseException {
        final FileInfo fileInfo = new FileInfo();
        final JSONObject json = new JSONObject(response);

        int folderLevel = 0;
        // An absent key keeps the level at 0; the key is spelled "forderLevel" in the response.
        String tempLevel = getString(json, "forderLevel");//对于从服务器端取得的数据中有该数据的情况，取得或给定初始化的初始值
        if (!tempLevel.equals("")) {
            // A present but non-numeric value throws NumberFormatException, which parse does not
            // convert.
            folderLevel = Integer.valueOf(tempLevel);
        }

        // id is required: if it is missing, getString gives "", and Integer.valueOf("") throws
        // NumberFormatException.
        final int fileID = Integer.valueOf(getString(json, "id"));
        final String type = getString(json, "type");//类型 （0:文件夹 1:文件）
        // Only the exact string "0" marks a folder; any other value, including "" for a missing
        // type, means a file.
        final boolean isFolder = (type != null && type.equals("0")) ? true : false;
        // parentId has the same rule as id: it must be present and numeric.
        final int parentID = Integer.valueOf(getString(json, "parentId"));
        final String createTime = getString(json, "createTime");
        final String publicUrl = getString(json, "publicUrl");
        final String fileType = getString(json, "fileType");
        final String fileSize = getString(json, "fileSize");
        final String fileName = getString(json, "fileName");
        final String accessPwd = getString(json, "accessPsw");
        final String storeFile = getString(json, "storeFile");

        fileInfo.setFolderLevel(folderLevel);
        fileInfo.setFileID(fileID);
        fileInfo.setIsFolder(isFolder);
        fileInfo.setParentID(parentID);
        fileInfo.setCreateTime(createTime);
        fileInfo.setPublicUrl(publicUrl);
        fileInfo.setFileType(fileType);
        fileInfo.setFileSize(fileSize);
        fileInfo.setFileName(fileName);
        fileInfo.setAccessPwd(accessPwd);
        fileInfo.setStoreFile(storeFile);

        return fileInfo;
    }
}
