/*
 * Holds an image folder's name, creation time, ID and file paths.
 */
package com.lorsanex.cloudread.module.album;

import java.util.ArrayList;

public class ImageFolderInfo {

	public String folderName;	
	public String createTime;
	public String id;
	public ArrayList<String> filePathes = new ArrayList<String>();
}
