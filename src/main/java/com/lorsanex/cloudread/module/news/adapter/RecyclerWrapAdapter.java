/*
 * Wraps another RecyclerView adapter so that header views come first and footer views come last,
 * with the wrapped adapter's rows between them. getItemViewType, onBindViewHolder and getItemId
 * split positions the same way: rows below the header count are headers, the next rows go to the
 * wrapped adapter shifted by that count, and the rest are footers. Header and footer rows use
 * empty FrameLayout holders, and the stored view is moved into the holder on bind. Until addView
 * sets the wrapped adapter, no row maps to it.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class RecyclerWrapAdapter extends RecyclerView.Adapter {

	protected static final int TYPE_HEADER = 0;
	protected static final int TYPE_ITEM = 1;
	protected static final int TYPE_FOOTER = 2;
	/**
	 * A single static list shared by every instance; addView uses it when the header or footer
	 * list it is given is null.
	 */
	private static final ArrayList<View> EMPTY_INFO_LIST =
        new ArrayList<View>();

	private RecyclerView.Adapter mAdapter;
	protected ArrayList<View> mHeaderViews = new ArrayList<View>();
	private ArrayList<View> mFootViews = new ArrayList<View>();
	
	/**
	 * Replaces the wrapped adapter and both lists. The lists are kept by reference, so later
	 * changes to them change the rows. A null list is swapped for the shared empty list, which
	 * getHeaderViews or getFootViews then returns.
	 */
	public void addView(ArrayList<View> headerViews,ArrayList<View> footViews,
			RecyclerView.Adapter adapter){
		mAdapter = adapter;
		if (headerViews == null) {
		    headerViews = EMPTY_INFO_LIST;
		    mHeaderViews = headerViews;
		} else {
		    // Calling this function with the same value is OK.
		    mHeaderViews = headerViews;
		}
		if (footViews == null) {
		    footViews = EMPTY_INFO_LIST;
		    mFootViews = footViews;
		} else {
		    // Calling this function with the same value is OK.
		    mFootViews = footViews;
		}
	}

    public int getHeadersCount() {
        // A null list counts as zero, so passing null to setHeaderViews means no headers.
        return (mHeaderViews != null && mHeaderViews.size() > 0) ? mHeaderViews.size()
                : 0;
    }

    public int getFootersCount() {
        return (mFootViews != null && mFootViews.size() > 0) ? mFootViews.size()
                : 0;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
			int viewType) {
		// Every header and footer holder is built around an empty container that receives the
		// header or footer view of its position when bound. All other types go to the wrapped
		// adapter, which therefore always receives TYPE_ITEM.
		return viewType == TYPE_HEADER || viewType == TYPE_FOOTER ? new HeaderViewHolder(
				new FrameLayout(parent.getContext())) : dealCreateViewHolder(parent, viewType);
	}

	/**
	 * 该方法用作前期调用子类的方法继续处理
	 * @param parent
	 * @param viewType
	 * @return
	 */
	public RecyclerView.ViewHolder dealCreateViewHolder(final ViewGroup parent,
			int viewType) {
		return mAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int numHeaders = getHeadersCount();
		if (position < numHeaders) { // HEADER
			bindWrapView(holder, mHeaderViews.get(position));
			return;
		}

		// Example: 2 headers, 1 footer and a wrapped count of 10 give adapterCount 7. Position 1
		// is header 1, position 5 is wrapped row 3, and position 9 has adjPosition 7 and so is
		// footer 0.
		int adjPosition = position - numHeaders;
		int adapterCount = 0;
		if (mAdapter != null) {
			// Both the header and the footer counts are subtracted from the wrapped adapter's
			// count before it is compared.
			adapterCount = mAdapter.getItemCount() - getFootersCount()
					- getHeadersCount();
			if (adjPosition < adapterCount) {
				dealBindViewHolder(holder, adjPosition);
				return;
			}
		}
		int footIndex = adjPosition - adapterCount;
		// A position past all footers binds nothing.
		if (footIndex >= 0 && footIndex < getFootersCount()) {
			bindWrapView(holder, mFootViews.get(footIndex));
		}
	}

	private static void bindWrapView(RecyclerView.ViewHolder holder, View view) {
		// Only header and footer holders are filled. A view that is already inside this holder's
		// container is left alone, so binding the same row again does no work.
		if (!(holder instanceof HeaderViewHolder) || view.getParent() == holder.itemView) {
			return;
		}
		FrameLayout container = (FrameLayout) holder.itemView;
		// The container takes the view's own width and height, and gets new RecyclerView params if
		// it has none yet.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			ViewGroup.LayoutParams clp = container.getLayoutParams();
			if (clp == null) {
				container.setLayoutParams(new RecyclerView.LayoutParams(lp.width, lp.height));
			} else {
				clp.width = lp.width;
				clp.height = lp.height;
			}
		}
		// A View can have only one parent, so it is detached from any earlier container, such as
		// another holder that showed it, before it is added here.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.removeAllViews();
		container.addView(view);
	}
	
	/**
	 * 该方法调用前期对adapter进行处理
	 * @param holder
	 * @param position
	 */
	public void dealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		mAdapter.onBindViewHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Uses the same split as onBindViewHolder. Any position that is neither a header nor a
		// wrapped row is TYPE_FOOTER, and with no adapter set that is every position after the
		// headers.
		int numHeader = getHeadersCount();
		if (position < numHeader) {
			return TYPE_HEADER;
		}
		int adjPosition = position - numHeader;
		if (mAdapter != null) {
			int adapterCount = mAdapter.getItemCount() - getFootersCount()
					- getHeadersCount();
			if (adjPosition < adapterCount) {
				return TYPE_ITEM;
			}
		}
		return TYPE_FOOTER;
	}

	@Override
	public long getItemId(int position) {
		int numHeaders = getHeadersCount();
		if (mAdapter != null && position >= numHeaders) {
			int adjPosition = position - numHeaders;
			int adapterCount = mAdapter.getItemCount() - getFootersCount()
					- getHeadersCount();
			if (adjPosition < adapterCount) {
				return mAdapter.getItemId(adjPosition);
			}
		}
		// RecyclerView.NO_ID is returned for header and footer rows.
		return RecyclerView.NO_ID;
	}

	/**
	 * Marks the holders created for header and footer rows; bindWrapView checks for this type
	 * before filling a holder.
	 */
	@SuppressWarnings("rawtypes")
	private static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	public ArrayList<View> getHeaderViews() {
		return mHeaderViews != null ? mHeaderViews : null;
	}

	public void setHeaderViews(ArrayList<View> headerViews) {
		mHeaderViews = headerViews;
	}

	public ArrayList<View> getFootViews() {
		return mFootViews;
	}

	public void setFootViews(ArrayList<View> footViews) {
		mFootViews = footViews;
	}
}
