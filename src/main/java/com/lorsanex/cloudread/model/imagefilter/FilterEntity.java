/*
 * Plain holder for one filter grid entry: icon resource, label, an int parameter taken from
 * progress, and the filter class name.
 */
package com.lorsanex.cloudread.model.imagefilter;

public class FilterEntity {
	public int mIconResID;
	public String mName;
	public int mParam;
	public String mFilterClassName;

	public FilterEntity(int iconResID, String name, int progress,String filterClassName) {
		this.mIconResID = iconResID;
		this.mName = name;
		this.mParam = progress;
		this.mFilterClassName = filterClassName;
	}
}
