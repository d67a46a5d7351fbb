/*
 * Holds a gallery list reply: a String code and the items as PictureNews objects, set by a parser
 * and Serializable with the rest of the object.
 */
package com.lorsanex.cloudread.common.picture;

import com.lorsanex.cloudread.model.BaseType;
import com.lorsanex.cloudread.module.news.parser.PictureNews;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图集 list (PicturesParser).
 */
public class Pictures implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	/**
	 * Null until setItemList is called, so callers check before iterating.
	 */
	private ArrayList<PictureNews> itemList;

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<PictureNews> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<PictureNews> itemList) {
		this.itemList = itemList;
	}
}
