/*
 * Single-row picker of image filters: init merges caller entries with the built-in list, then
 * setData sizes the grid so every entry fits in one row of fixed-width columns. onItemClick
 * updates the adapter's selection state and returns the chosen entry, and it needs init to have
 * run first because the adapter is created there.
 */
package com.lorsanex.cloudread.model.imagefilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片滤镜控件
 */
public class ImageFilterGridView extends GridView {

	private Context mContext;
	private FilterAdapter mFilterAdapter;
	private List<FilterEntity> mImageFilters = new ArrayList<FilterEntity>();

	public ImageFilterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// A transparent selector hides the default press highlight; selection is shown through
		// changeViewStatus instead.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void setData() {
		mFilterAdapter = new FilterAdapter(mContext, mImageFilters);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int colWidth = (int) (70*density);
		int hSpace = (int) (5*density);
		ViewGroup.LayoutParams gridParams = getLayoutParams();
		// Width is n columns plus n-1 gaps; for example, 3 entries at density 2 give 3*(140+10)-10
		// = 440 px. Layout params must already exist.
		int width = mImageFilters.size()*(colWidth + hSpace) - hSpace;
		gridParams.width = width;
		setLayoutParams(gridParams);
		setColumnWidth(colWidth);
		setHorizontalSpacing(hSpace);
		setStretchMode(GridView.NO_STRETCH);
		// One column per entry keeps every filter on a single row.
		setNumColumns(mImageFilters.size());
		setAdapter(mFilterAdapter);
	}

	public void init(List<FilterEntity> extra) {
		// Clearing first lets init be called again without duplicating entries.
		mImageFilters.clear();
		mImageFilters.addAll(extra);
		mImageFilters.addAll(FiltersLoader.sFiters);
		setData();
	}

	public FilterEntity onItemClick(int position) {
		mFilterAdapter.changeViewStatus(position);
		return mImageFilters.get(position);
	}

}
