package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.util.DisplayUtil;

/**
 * One tab of the portal page (feed, photos, footprints, messages). PortalFragment shows the tab's
 * adapter in its shared list and passes refreshes, clicks and activity results on to it.
 */
public abstract class PortalView {

	public PortalView() {
	}

	/**
	 * First load of the tab. The handler gets a message when the load has finished.
	 */
	public abstract void initData(String userId, String userName, Handler handler);

	/**
	 * PULL_FROM_START reloads, PULL_FROM_END loads more.
	 */
	public abstract void onRefresh(PullToRefreshBase.Mode mode);

	public abstract void onItemClick(int position);

	public abstract BaseAdapter getAdapter();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Total height of the adapter's rows, measured at screen width. The subclasses compare it
	 * with the screen height to pad a short list, so counting stops once the screen is filled.
	 */
	protected int getItemsHeight() {
		BaseAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		int total = 0;
		int screenHeight = Integer.MAX_VALUE;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount() && total < screenHeight; i++) {
			View item = adapter.getView(i, null, null);
			if (item == null) {
				continue;
			}
			if (i == 0) {
				Context context = item.getContext();
				screenHeight = DisplayUtil.getScreenHeight(context);
				widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenWidth(context),
						View.MeasureSpec.EXACTLY);
			}
			// A row with a fixed height (such as the padding row) keeps it.
			ViewGroup.LayoutParams params = item.getLayoutParams();
			int heightSpec;
			if (params != null && params.height > 0) {
				heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
			} else {
				heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			}
			item.measure(widthSpec, heightSpec);
			total += item.getMeasuredHeight();
		}
		return total;
	}
}
