package com.lorsanex.cloudread.application;

import com.lorsanex.cloudread.model.BaseType;

import java.util.List;
import java.util.Map;

/**
 * Two-level location table: parentCodes in order, parent maps a code to its name, childCodes maps
 * a parent code to its child codes and child maps a child code to its name.
 */
public class LocationInfo implements BaseType {

	private List<String> parentCodes;
	private Map<String, String> parent;
	private Map<String, List<String>> childCodes;
	private Map<String, String> child;

	public List<String> getParentCodes() {
		return parentCodes;
	}

	public void setParentCodes(List<String> parentCodes) {
		this.parentCodes = parentCodes;
	}

	public Map<String, String> getParent() {
		return parent;
	}

	public void setParent(Map<String, String> parent) {
		this.parent = parent;
	}

	public Map<String, List<String>> getChildCodes() {
		return childCodes;
	}

	public void setChildCodes(Map<String, List<String>> childCodes) {
		this.childCodes = childCodes;
	}

	public Map<String, String> getChild() {
		return child;
	}

	public void setChild(Map<String, String> child) {
		this.child = child;
	}
}
