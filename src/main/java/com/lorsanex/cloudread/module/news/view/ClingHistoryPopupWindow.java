/*
 * Builds the same full-screen, focusable, tap-to-dismiss popup as the other cling windows, but
 * from pop_cling_history_view. The constructor also moves the operate_history_view image by
 * caller-supplied right and bottom margins, given in pixels.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorsanex.cloudread.R;

public class ClingHistoryPopupWindow extends PopupWindow implements
		View.OnClickListener 
	{
		private View mMenuView;
		private Context mContext;
		private ImageView imageView;
		
		public ClingHistoryPopupWindow(Context context,int marginRight,int marginBottom) {
			super(context);
			mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.pop_cling_history_view, null); 
			imageView = (ImageView) mMenuView.findViewById(R.id.operate_history_view);
			// The cast requires the image's parent in the layout to be a RelativeLayout, otherwise
			// a ClassCastException is thrown here. Only the right and bottom margins are
			// overwritten; the others keep their layout values.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.rightMargin = marginRight;
			layoutParams.bottomMargin = marginBottom;
			mMenuView.setOnClickListener(this);
			// Assigning the edited params back makes the image request a new layout, so the
			// margins take effect.
			imageView.setLayoutParams(layoutParams);
			setContentView(mMenuView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setAnimationStyle(R.style.OperateAnim);

			// The ARGB value 0x0FFF has alpha 0, which gives a transparent background. A non-null
			// background is required on older platform versions for back-key and outside-touch
			// dismissal.
			ColorDrawable dw = new ColorDrawable(0x0FFF);
			setBackgroundDrawable(dw);

		}

		@Override
		public void onClick(View v) {
			dismiss();
		}

	}
