/*
 * A full-width menu popup with four entries; each tap starts one screen: offline reading, saved
 * items, reading history or settings. The constructor inflates the menu, routes all four clicks to
 * this window and sets the size, focus, animation and background, so the caller only has to show
 * it.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.ReadNewsActivity;
import com.lorsanex.cloudread.module.news.XuanCollectActivity;
import com.lorsanex.cloudread.module.offline.MyOfflineActivity;
import com.lorsanex.cloudread.module.setting.SettingsActivity;

public class OperatePopupWindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;

	private View mMenuView;

	private TextView mOperateOffline;

	private TextView mOperateSave;

	private TextView mOperateHistory;

	private TextView mOperateSetting;

	public OperatePopupWindow(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root size attributes are ignored; setWidth and
		// setHeight below set the size instead.
		mMenuView = inflater.inflate(R.layout.pop_operate_view, null);
		mOperateOffline = ((TextView) mMenuView
				.findViewById(R.id.operate_offline_view));
		mOperateSave = ((TextView) mMenuView
				.findViewById(R.id.operate_save_view));
		mOperateHistory = ((TextView) mMenuView
				.findViewById(R.id.operate_history_view));
		mOperateSetting = ((TextView) mMenuView
				.findViewById(R.id.operate_setting_view));
		mOperateOffline.setOnClickListener(this);
		mOperateSave.setOnClickListener(this);
		mOperateHistory.setOnClickListener(this);
		mOperateSetting.setOnClickListener(this);

		setContentView(mMenuView);

		setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable, so the popup takes key events such as back while it is open.
		setFocusable(true);

		setAnimationStyle(R.style.OperateAnim);

		// A non-null background drawable lets a PopupWindow dismiss on back press and outside
		// touch on older Android versions.
		ColorDrawable dw = new ColorDrawable(Color.WHITE);

		setBackgroundDrawable(dw);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.operate_offline_view: // 离线阅读
			mContext.startActivity(new Intent().setClass(mContext,
					MyOfflineActivity.class));
			break;
		case R.id.operate_save_view: // 收藏
			mContext.startActivity(new Intent().setClass(mContext,
					XuanCollectActivity.class));
			break;
		case R.id.operate_history_view: // 浏览历史
			mContext.startActivity(new Intent().setClass(mContext,
					ReadNewsActivity.class));
			break;
		case R.id.operate_setting_view: // 设置
			mContext.startActivity(new Intent().setClass(mContext,
					SettingsActivity.class));
			break;
		default:
			break;
		}
	}

}
