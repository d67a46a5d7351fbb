/*
 * Serializable data holder for one album, filled by AlbumJsonParser with its id, name, creation
 * time, cover image URI and image count.
 */
package com.lorsanex.cloudread.module.album;

import java.io.Serializable;

public class AlbumItem implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable while the class is unchanged in a compatible
	 * way.
	 */
	private static final long serialVersionUID = 3801222929457879107L;
	/**
	 * An empty value marks the take-photo cell in AlbumGridViewAdapter rather than a real album.
	 */
	private String mAlbumID;
	private String mAlbumName;
	private String mCreateTime;
	private String mCoverImageUri;
	private int mImageCount;
	
	public String getmAlbumID() {
		return mAlbumID;
	}
	public void setmAlbumID(String mAlbumID) {
		this.mAlbumID = mAlbumID;
	}
	public String getmAlbumName() {
		return mAlbumName;
	}
	public void setmAlbumName(String mAlbumName) {
		this.mAlbumName = mAlbumName;
	}
	public String getmCreateTime() {
		return mCreateTime;
	}
	public void setmCreateTime(String mCreateTime) {
		this.mCreateTime = mCreateTime;
	}
	public String getmCoverImageUri() {
		return mCoverImageUri;
	}
	public void setmCoverImageUri(String mCoverImageUri) {
		this.mCoverImageUri = mCoverImageUri;
	}
	public int getmImageCount() {
		return mImageCount;
	}
	public void setmImageCount(int mImageCount) {
		this.mImageCount = mImageCount;
	}
	
	
}
