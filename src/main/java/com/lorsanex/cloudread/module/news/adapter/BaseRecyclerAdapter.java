package com.lorsanex.cloudread.module.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Base for RecyclerView adapters whose holders look up their row's views with findView.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Holder that finds (and caches) child views of its row by id.
	 */
	public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
		private final SparseArray<View> mViews = new SparseArray<View>();

		public BaseRecyclerViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Returns the child view with this id in the row, or null when the row has none.
		 */
		protected View findView(int id) {
			View view = mViews.get(id);
			if (view == null) {
				view = itemView.findViewById(id);
				mViews.put(id, view);
			}
			return view;
		}
	}
}
