/*
 * Bottom-anchored popup that holds an UploadView and a cancel button, and that declares the
 * listener interfaces the view uses. Construct it, then call show(). It closes on cancel, and also
 * whenever UploadView reports a tap through OnCloseListener, so each upload action dismisses it.
 */
package com.lorsanex.cloudread.common.moreoptions;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorsanex.cloudread.R;

/**
 * @Description 上传选项
 *
 */
public class UploadOptionsPop extends PopupWindow implements View.OnClickListener {
	private Context mContext;
	private UploadView mUploadView;
	private ExtraOptionsView mExtraView;
	private Button mCancel;
	private View mPopView;
	private String mFileuuid;
	private OnRefreshListener mOnRefreshListener;
	private OnTextSizeChangeListener mOnTextSizeChangeListener;
	private OnListenClickListener mOnListenClickListener;


	public void setOnListenClickListener(
			OnListenClickListener mOnListenClickListener) {
		this.mOnListenClickListener = mOnListenClickListener;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setOnTextSizeChangeListener(
			OnTextSizeChangeListener onTextSizeChangeListener) {
		this.mOnTextSizeChangeListener = onTextSizeChangeListener;
	}

	public UploadOptionsPop(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		// Inflated with a null parent, so the root's layout params are not applied. The width and
		// height set below decide the size.
		mPopView = LayoutInflater.from(mContext).inflate(R.layout.upload_options_pop,
				null);
		setContentView(mPopView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(android.R.style.Animation_InputMethod);
		// Opaque white background. setFocusable(true) lets the popup take focus while it is shown.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setFocusable(true);
		mUploadView = (UploadView) mPopView.findViewById(R.id.upload_view);
		mExtraView = (ExtraOptionsView) mPopView
				.findViewById(R.id.extra_options_view);
		mCancel = (Button) mPopView.findViewById(R.id.option_cancel);
		mCancel.setOnClickListener(this);
		// Every UploadView tap ends with this callback, so choosing any action also dismisses the
		// popup.
		mUploadView.setOnCloseListener(new OnCloseListener() {

			@Override
			public void onClose() {
				dismiss();
			}
		});
	}

	public void setFileuuid(String fileuuid){
		this.mFileuuid = fileuuid;
	}
	
	public void show(){
		// Shows at the bottom edge with zero offset, at full width.
		showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option_cancel:
			dismiss();
			break;
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnTextSizeChangeListener {
		public void onTextSizeChanged();
	}

	/**
	 * Implemented by callers of UploadView.setOnCloseListener. ShareView uses MoreOptionsPop's
	 * interface of the same name instead.
	 */
	public interface OnCloseListener {
		public void onClose();
	}

	public interface OnListenClickListener {
		public void onListenClick();
	}
}
