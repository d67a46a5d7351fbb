/*
 * Holds the raw space-time news JSON array set by NewSpaceTimeNewsParser, with no per-item
 * parsing. The array stays null until it is set.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * 时空新闻 model
 */

public class NewSpaceTimeNewsMessage  implements BaseType,Serializable  {
	
	private JSONArray newSpaceTimeNewsArray;

	private static final long serialVersionUID = 1L;

	public JSONArray getNewSpaceTimeNewsArray() {
		return newSpaceTimeNewsArray;
	}

	public void setNewSpaceTimeNewsArray(JSONArray newSpaceTimeNewsArray) {
		this.newSpaceTimeNewsArray = newSpaceTimeNewsArray;
	}

	
	
	
}
