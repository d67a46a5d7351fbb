/*
 * Builds directory path strings under an app data folder, for pictures, cache, database and the
 * app folder itself.
 */
package com.lorsanex.cloudread.constant;

import android.os.Environment;

import java.io.File;

public interface FileStorage {
	
	static final String ARECORD_NAME = "Android" + File.separator + "data" + File.separator
			+ "com.xinhuanews" + File.separator + "files";
	static final String SECOND_NAME = "pic";
	static final String CACHE_DIR_NAME = "cache";
	static final String DB_DIR_NAME = "db";
	/**
	 * Evaluated once when the interface is first initialized; with a storage root of /sdcard this
	 * gives /sdcard/Android/data/<package>/files/pic/, and the trailing separator lets a file name
	 * be appended directly.
	 */
	static final String ARECORD_DIR = Environment.getExternalStorageDirectory()
			+ File.separator + ARECORD_NAME + File.separator + SECOND_NAME + File.separator;
	static final String ARECORD_CACHE_DIR = Environment.getExternalStorageDirectory()
			+ File.separator + ARECORD_NAME + File.separator + CACHE_DIR_NAME + File.separator;
	/**
	 * Unlike the two paths above, these two start with a separator but have no storage root, so a
	 * caller must prepend one.
	 */
	static final String ARECORD_DB_DIR = File.separator + ARECORD_NAME + File.separator + DB_DIR_NAME + File.separator;
	static final String ARECORD_APP_DIR = File.separator + ARECORD_NAME + File.separator;
	
}
