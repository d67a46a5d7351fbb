/*
 * Holds one album picture: its server ID, owning album, a creation time string and five picture
 * locations filled from the server's opic, mpic, spic, tpic and qpic URL fields. There is no logic
 * beyond getters and setters.
 */
package com.lorsanex.cloudread.module.album.imagebroswer;

/**
 * 图片
 */
public class ImageItem {

	/**
	 * Sent as photoId when deleting. It stays null for items built from local paths.
	 */
	private String mImageID;
	private String mAlbumID;
	private String mAlbumName;
	private String mStoreFileO;
	/**
	 * The only location the browser displays. A value starting with http is treated as a URL,
	 * anything else as a file path, and empty values are dropped by the adapter.
	 */
	private String mStoreFileM;
	private String mStoreFileS;
	private String mStoreFileT;
	private String mStoreFileQ;
	/**
	 * Kept as the server's string; it is never parsed.
	 */
	private String mCreateTime;
	
	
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
	public String getmImageID() {
		return mImageID;
	}
	public void setmImageID(String mImageID) {
		this.mImageID = mImageID;
	}
	public String getmStoreFileO() {
		return mStoreFileO;
	}
	public void setmStoreFileO(String mStoreFileO) {
		this.mStoreFileO = mStoreFileO;
	}
	public String getmStoreFileM() {
		return mStoreFileM;
	}
	public void setmStoreFileM(String mStoreFileM) {
		this.mStoreFileM = mStoreFileM;
	}
	public String getmStoreFileS() {
		return mStoreFileS;
	}
	public void setmStoreFileS(String mStoreFileS) {
		this.mStoreFileS = mStoreFileS;
	}
	public String getmStoreFileT() {
		return mStoreFileT;
	}
	public void setmStoreFileT(String mStoreFileT) {
		this.mStoreFileT = mStoreFileT;
	}
	public String getmStoreFileQ() {
		return mStoreFileQ;
	}
	public void setmStoreFileQ(String mStoreFileQ) {
		this.mStoreFileQ = mStoreFileQ;
	}
	public String getmCreateTime() {
		return mCreateTime;
	}
	public void setmCreateTime(String mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

}
