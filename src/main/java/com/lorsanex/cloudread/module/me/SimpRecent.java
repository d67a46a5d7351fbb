/*
 * Holds recent-follow avatar URLs and a time marker taken from the first entry.
 */
package com.lorsanex.cloudread.module.me;

import java.util.ArrayList;
import java.util.List;

public class SimpRecent {

	/**
	 * 最新关注的时间标记
	 */
	public String newestTime = "";
	public List<String> mAvatars = new ArrayList<String>();
	
}
