/*
 * A plain holder for a create-album result with a response code, an album ID and an album name.
 * The setters do no validation, and the parser fills only the code and the ID.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

public class CreateAlbumResponse {
	
	private String mAlbumID;
	private String mRespCode;
	private String mAlbumName;
	
	public String getmRespCode() {
		return mRespCode;
	}
	public void setmRespCode(String mRespCode) {
		this.mRespCode = mRespCode;
	}
	public String getmAlbumName() {
		return mAlbumName;
	}
	public void setmAlbumName(String mAlbumName) {
		this.mAlbumName = mAlbumName;
	}
	public String getmAlbumID() {
		return mAlbumID;
	}
	public void setmAlbumID(String mAlbumID) {
		this.mAlbumID = mAlbumID;
	}
	
	
}
