/*
 * Contract for building a tab view for each position and switching a tab between its selected and
 * unselected look.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.view.View;

import com.lorsanex.cloudread.module.news.view.SlidingTabStrip;

public interface TabAdapter {

	public View getView(int position);
	public View getView(int position, SlidingTabStrip mTabStrip);
	
	public void setViewChange(int position, boolean isChange);

}
