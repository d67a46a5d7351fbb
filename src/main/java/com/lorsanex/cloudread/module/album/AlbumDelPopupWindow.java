/*
 * Builds a full-screen confirm popup for deleting an album. The confirm button runs the caller's
 * listener, and setDelItem attaches the album to delete as that button's tag; the cancel button
 * only dismisses.
 */
package com.lorsanex.cloudread.module.album;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorsanex.cloudread.R;

public class AlbumDelPopupWindow extends PopupWindow {
	private View mPopupView;
	private Button mConfirm;
	private Button mCancelBtn;

	public AlbumDelPopupWindow(Activity context,
			View.OnClickListener confirmListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mPopupView = inflater.inflate(R.layout.album_del_popupwindow, null);
		mConfirm = (Button) mPopupView.findViewById(R.id.album_del_confirm);
		mCancelBtn = (Button) mPopupView.findViewById(R.id.album_del_cancel);
		// The caller's listener receives the confirm button as v, so it can read the album from
		// v.getTag().
		mConfirm.setOnClickListener(confirmListener);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(mPopupView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Together with the background drawable set below, these let touches outside the popup and
		// the back key close it.
		setOutsideTouchable(true);

		// 实例化一个ColorDrawable颜色为半透明
		this.setFocusable(true);
		this.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xd0383838);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		View view = mPopupView
				.findViewById(R.id.album_setting_alpha);
		// An alpha of 0 makes this view's background fully transparent; the layout must give it a
		// background, or getBackground returns null.
		view.getBackground().setAlpha(0);
	}
	public void setDelItem(AlbumItem item){
		
		// Must be called before the confirm button is pressed; otherwise the listener reads
		// whatever tag was last set, or null.
		mConfirm.setTag(item);
		
	}
}
