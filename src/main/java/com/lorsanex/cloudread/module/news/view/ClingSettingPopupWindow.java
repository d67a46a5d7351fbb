/*
 * Shows pop_cling_setting_view in a full-screen, focusable popup with the OperateAnim animation.
 * It dismisses on a tap on its root view. No Context or child view is kept after construction.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorsanex.cloudread.R;

public class ClingSettingPopupWindow extends PopupWindow implements
		View.OnClickListener {
	private View mMenuView;

	public ClingSettingPopupWindow(Context context) {
		super(context); 
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_cling_setting_view, null);

		// A tap anywhere on the root view not consumed by a child closes the popup via onClick.
		mMenuView.setOnClickListener(this);
		
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.OperateAnim);

		// The alpha byte of 0x0FFF is zero, so the background is transparent. It is set so older
		// platform versions still handle back-key and outside-touch dismissal.
		ColorDrawable dw = new ColorDrawable(0x0FFF);
		setBackgroundDrawable(dw);

	}
 

	@Override
	public void onClick(View v) {
		
		dismiss();
	}

}
