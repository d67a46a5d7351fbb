/*
 * Holds a version string and a url list, filled through its setters; as a BaseType a parser can
 * return it, and it is Serializable.
 */
package com.lorsanex.cloudread.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Download info: version (cjVersion) and urls (cjUrls).
 */
public class DownLoadMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String version;
	private ArrayList<String> urls;

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}
}
