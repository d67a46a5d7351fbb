/*
 * Carries one entry's fields between the code that fills it and the screens that show it, with a
 * getter and a setter per field and no checks or conversions. Every field keeps its Java default
 * (0, false or null) until its setter is called, and the whole object, list-row flags included,
 * goes through Java serialization.
 */
package com.lorsanex.cloudread.vdisk.model;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * A cloud-disk file or folder (one row of _file_info), or a local file in the upload browser,
 * where publicUrl holds the local path. isShow, isCheck and isexpand are list-row state only.
 */
public class FileInfo implements BaseType, Serializable {
	/**
	 * Held fixed; changing it makes instances written with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int fileID;
	/**
	 * Only this flag tells folders from files; the other fields are stored as given whatever its
	 * value.
	 */
	private boolean isFolder;
	private int parentID;
	private String createTime;
	private String publicUrl;
	private String fileType;
	/**
	 * The size is text rather than a number, so sorting or adding sizes needs a parse first.
	 */
	private String fileSize;
	private String fileName;
	/**
	 * An ordinary non-transient field, so it is written out with the rest of the object whenever
	 * the object is serialized.
	 */
	private String accessPwd;
	private String storeFile;
	private int folderLevel;
	/**
	 * These three flags are serialized like the data fields, so a copy passed through an Intent or
	 * Bundle keeps its row state.
	 */
	private boolean isShow;
	private boolean isCheck;
	private boolean isexpand;

	public int getFileID() {
		return fileID;
	}

	public void setFileID(int fileID) {
		this.fileID = fileID;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public void setIsFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPublicUrl() {
		return publicUrl;
	}

	public void setPublicUrl(String publicUrl) {
		this.publicUrl = publicUrl;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAccessPwd() {
		return accessPwd;
	}

	public void setAccessPwd(String accessPwd) {
		this.accessPwd = accessPwd;
	}

	public String getStoreFile() {
		return storeFile;
	}

	public void setStoreFile(String storeFile) {
		this.storeFile = storeFile;
	}

	public int getFolderLevel() {
		return folderLevel;
	}

	public void setFolderLevel(int folderLevel) {
		this.folderLevel = folderLevel;
	}

	public boolean getIsShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public boolean getIsexpand() {
		return isexpand;
	}

	public void setIsexpand(boolean isexpand) {
		this.isexpand = isexpand;
	}
}
