package com.lorsanex.cloudread.model;

import java.util.ArrayList;

/**
 * A list of parsed items that is itself a BaseType, so GroupParser can return it.
 */
public class Group<T extends BaseType> extends ArrayList<T> implements BaseType {
	private static final long serialVersionUID = 1L;
}
