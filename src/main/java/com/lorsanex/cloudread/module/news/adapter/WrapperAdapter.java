/*
 * Lets an adapter that wraps another expose the RecyclerView adapter inside.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.support.v7.widget.RecyclerView;

public interface WrapperAdapter {
		
		public RecyclerView.Adapter getWrappedAdapter();
}
