/*
 * Wraps the recommended app list as a BaseType. The list stays null until setList is called.
 */
package com.lorsanex.cloudread.module.setting;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * The recommended app list.
 */
public class AppInfos implements BaseType {

	private ArrayList<AppInfo> list;

	public ArrayList<AppInfo> getList() {
		return list;
	}

	public void setList(ArrayList<AppInfo> list) {
		this.list = list;
	}
}
