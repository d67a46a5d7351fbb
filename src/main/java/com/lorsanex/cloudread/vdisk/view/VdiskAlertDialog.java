/*
 * A full-screen confirmation popup with a title, a tip and cancel/confirm buttons, which reports
 * the user's choice through a DataCallback when it closes. The buttons set isChange and then
 * dismiss, and the overridden dismiss forwards isChange to the callback. Every way of closing the
 * popup therefore reports a result, which is false unless confirm was pressed.
 */
package com.lorsanex.cloudread.vdisk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

public class VdiskAlertDialog extends PopupWindow implements View.OnClickListener{
	
	private String tips;
	private String content;
	private Context mContext;
	private View conentView,empty_view;
	/**
	 * Starts false, so closing without pressing a button reports false.
	 */
	private Boolean isChange = false;
	private DataCallback dataCallback;
	private Button mCancelView,mSureView;
	
	 /** 
     * @param context 视图所需的Activity 
     * @param tips 提示文字 
     * @param content 传入视图显示的数据 
     * @param callback Dialog接口回调获取返回数据 
     */ 
	public VdiskAlertDialog(Context context,String tips,String content,DataCallback callback) {
		super();
		mContext = context;
		setCallBack(callback);
		this.tips = tips;
		this.content = content;
		inintView();
		setupListener();
	}
	
	private void inintView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.alertdialog_location, null);
		TextView titleView = (TextView) conentView.findViewById(R.id.tv_title);
		TextView tipsView = (TextView) conentView.findViewById(R.id.tv_tip);
		// The tips text goes into tv_tip and the content text into tv_title.
		tipsView.setText(tips);
		titleView.setText(content);
		mCancelView = (Button) conentView.findViewById(R.id.bt_cancle);
		mSureView = (Button) conentView.findViewById(R.id.bt_sure);
        setContentView(conentView);  
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);  
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);  
        setFocusable(true);
        setOutsideTouchable(true);  
        update();
        // Translucent black at alpha 0x60, about 38 percent, drawn behind the content; with
        // focusable and outside-touchable set, the back key and outside touches close the popup.
        ColorDrawable dw = new ColorDrawable(0x60000000);
        setBackgroundDrawable(dw);
        empty_view = conentView.findViewById(R.id.empty_view);
        empty_view.setOnClickListener(this);
	}
	
	private void setupListener() {
		mCancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isChange = false;
				dismiss();
			}
		});
		mSureView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isChange = true;
				dismiss();
			}
		});
	}
	
	private void setCallBack(DataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}
	
	/** 
     * 显示popupWindow 
     */ 
	public void show() {
		showAtLocation(conentView, Gravity.CENTER, 0,0);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The callback is optional; without one the popup just closes.
		if(dataCallback!=null) {
			dataCallback.onChoice(isChange);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
		
	}
	
}
