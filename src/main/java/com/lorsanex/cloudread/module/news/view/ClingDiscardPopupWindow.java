/*
 * Shows the pop_cling_view layout in a full-screen, focusable popup that uses the OperateAnim
 * animation style. The popup dismisses itself when its root view is tapped.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorsanex.cloudread.R;

public class ClingDiscardPopupWindow extends PopupWindow implements
		View.OnClickListener {
	private View mMenuView;
	private Context mContext;
	private ImageView imageView;

	public ClingDiscardPopupWindow(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_cling_view, null); 
		imageView = (ImageView) mMenuView.findViewById(R.id.cling_image);

		// The listener sits on the root view, so a tap anywhere on the overlay not consumed by a
		// child reaches onClick and closes it.
		mMenuView.setOnClickListener(this);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.OperateAnim);

		// 0x0FFF has a zero alpha byte in ARGB, so the background is fully transparent. A non-null
		// background is still needed because older platform versions only handle back-key and
		// outside-touch dismissal when one is set.
		ColorDrawable dw = new ColorDrawable(0x0FFF);
		setBackgroundDrawable(dw);

	}
	@Override
	public void onClick(View v) {
		
		dismiss();
	}

}
