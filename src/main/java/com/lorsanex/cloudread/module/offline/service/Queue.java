/*
 * Holds one row of the transfer tables as a plain bean and passes it between Android components as
 * a Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR rebuilds each instance through that constructor.
 */
package com.lorsanex.cloudread.module.offline.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One transfer entry: an offline-news package (_queue_info) or a cloud-disk download/upload
 * (_disk_info). flag: 0 upload, 1 download. status: 0 waiting, 1 running, 2 paused, 3 cancelled,
 * 4 done, 5 failed, 6 download again. url: the storeFile URL of a download, the parent folder
 * id of an upload.
 */
public class Queue implements Parcelable {
	private int id;
	private int flag;
	private String loaclPath;
	/**
	 * Both sizes are longs, so byte counts past Integer.MAX_VALUE (about 2 GB) still fit.
	 */
	private long fileLength;
	private long transferSize;
	private int status;
	private String startTime;
	private String endTime;
	private String url;
	private String fileType;
	private int newsId;
	private boolean isCheck;

	public Queue() {
	}

	/**
	 * The read order must match writeToParcel field for field. Adding or reordering a field means
	 * changing both methods together, or every later field is read from the wrong bytes.
	 */
	protected Queue(Parcel in) {
		id = in.readInt();
		flag = in.readInt();
		loaclPath = in.readString();
		fileLength = in.readLong();
		transferSize = in.readLong();
		status = in.readInt();
		startTime = in.readString();
		endTime = in.readString();
		url = in.readString();
		fileType = in.readString();
		newsId = in.readInt();
		// Any nonzero int reads back as true, which matches the 1 or 0 written for isCheck.
		isCheck = in.readInt() != 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getLoaclPath() {
		return loaclPath;
	}

	public void setLoaclPath(String loaclPath) {
		this.loaclPath = loaclPath;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getTransferSize() {
		return transferSize;
	}

	public void setTransferSize(long transferSize) {
		this.transferSize = transferSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(flag);
		dest.writeString(loaclPath);
		dest.writeLong(fileLength);
		dest.writeLong(transferSize);
		dest.writeInt(status);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(url);
		dest.writeString(fileType);
		dest.writeInt(newsId);
		dest.writeInt(isCheck ? 1 : 0);
	}

	/**
	 * Parcel looks up a public static field named CREATOR to unparcel Queue objects. newArray
	 * backs typed arrays of them.
	 */
	public static final Creator<Queue> CREATOR = new Creator<Queue>() {
		@Override
		public Queue createFromParcel(Parcel in) {
			return new Queue(in);
		}

		@Override
		public Queue[] newArray(int size) {
			return new Queue[size];
		}
	};
}
