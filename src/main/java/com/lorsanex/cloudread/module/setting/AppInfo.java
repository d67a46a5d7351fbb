/*
 * Bean for one entry of the recommended app list. It mixes fields filled from the server with two
 * that the list screen sets itself.
 */
package com.lorsanex.cloudread.module.setting;

/**
 * One recommended app. installed and downloadId are local state kept by the list screen.
 */
public class AppInfo {

	private String id;
	private String icon;
	private String name;
	private String des;
	private String andUrl;
	private String iosUrl;
	private String packageName;
	private String startAct;
	/**
	 * A new AppInfo starts with installed false and downloadId 0. Both change only through their
	 * setters.
	 */
	private boolean installed;
	private long downloadId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getAndUrl() {
		return andUrl;
	}

	public void setAndUrl(String andUrl) {
		this.andUrl = andUrl;
	}

	/**
	 * iosUrl is stored but never read back, because this class has no getter for it.
	 */
	public void setIosUrl(String iosUrl) {
		this.iosUrl = iosUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getStartAct() {
		return startAct;
	}

	public void setStartAct(String startAct) {
		this.startAct = startAct;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}
}
