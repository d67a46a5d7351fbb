/*
 * A callback contract that passes an AlbumItem to the listener on upload and when a new album is
 * created.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import com.lorsanex.cloudread.module.album.AlbumItem;

public interface OperateCallback {
	void onUpload(AlbumItem album);
	void onAlbumCreated(AlbumItem newAlbum);
}
