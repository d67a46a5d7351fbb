/*
 * Keeps the adapter's rows in one list owned by the adapter: addAll and clear change it, and
 * getCount, getItem and getItemId read it, with each row's id equal to its position.
 */
package com.lorsanex.cloudread.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list that subclasses read directly; they supply getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected final List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context ctx) {
	}

	/**
	 * Returns false for a null argument and also for an empty list, because ArrayList.addAll
	 * reports false when nothing was added.
	 */
	public boolean addAll(List<? extends T> items) {
		return items != null && list.addAll(items);
	}

	public void clear() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
