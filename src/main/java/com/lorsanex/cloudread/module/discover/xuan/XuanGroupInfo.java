/*
 * Holds one group entry of a XuanGroup reply: its groupName, which callers read, and its groupFlag
 * string.
 */
package com.lorsanex.cloudread.module.discover.xuan;

/**
 * One friend group.
 */
public class XuanGroupInfo {

	private String groupName;
	private String groupFlag;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupFlag(String groupFlag) {
		this.groupFlag = groupFlag;
	}
}
