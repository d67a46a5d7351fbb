/*
 * An abstract adapter over BaseListAdapter for elements of type T. It passes the context to the
 * parent constructor, and its addAll hands the whole given list to the parent's addAll and returns
 * that result.
 */
package com.lorsanex.cloudread.adapter;

import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class BaseObservableListAdapter<T> extends BaseListAdapter<T>{
	
	public BaseObservableListAdapter(Context ctx) {
		super(ctx);
	}

    @Override
    public boolean addAll(List<? extends T> list) {
        HashSet<T> mTempBeans = new HashSet<T>();
        Iterator<? extends T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T bean = iterator.next();
            mTempBeans.add(bean);
        }
        return super.addAll(list);
    }
}
