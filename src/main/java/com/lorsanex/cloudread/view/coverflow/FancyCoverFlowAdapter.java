package com.lorsanex.cloudread.view.coverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for FancyCoverFlow. Subclasses build their cards in getCoverFlowItem; the card's layout
 * params must be FancyCoverFlow.LayoutParams (or none).
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int position, View reusableView, ViewGroup parent) {
		View item = getCoverFlowItem(position, reusableView, parent);
		if (item.getLayoutParams() != null
				&& !(item.getLayoutParams() instanceof FancyCoverFlow.LayoutParams)) {
			ViewGroup.LayoutParams lp = item.getLayoutParams();
			item.setLayoutParams(new FancyCoverFlow.LayoutParams(lp.width, lp.height));
		}
		return item;
	}

	/**
	 * @param reuseableView a card previously returned for this flow, or null
	 */
	public abstract View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup);
}
