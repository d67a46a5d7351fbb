/*
 * Holds the industry table in four fields filled only through setters: parentCodes fixes the order
 * of top-level codes, and the three maps link codes to names and parent codes to their child
 * codes.
 */
package com.lorsanex.cloudread.application;

import com.lorsanex.cloudread.model.BaseType;

import java.util.List;
import java.util.Map;

/**
 * Two-level industry table, same shape as LocationInfo.
 */
public class IndustryInfo implements BaseType {

	private List<String> parentCodes;
	private Map<String, String> parent;
	/**
	 * Keyed by a parent code; the names of the listed child codes are looked up in child.
	 */
	private Map<String, List<String>> childCodes;
	private Map<String, String> child;

	public void setParentCodes(List<String> parentCodes) {
		this.parentCodes = parentCodes;
	}

	public void setParent(Map<String, String> parent) {
		this.parent = parent;
	}

	public void setChildCodes(Map<String, List<String>> childCodes) {
		this.childCodes = childCodes;
	}

	public void setChild(Map<String, String> child) {
		this.child = child;
	}
}
