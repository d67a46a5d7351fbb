/*
 * Offers four upload actions: pick photos, pick a video, switch the file list into upload mode, or
 * create a folder. Every action casts mContext to FileListActivity, so the view must be inflated
 * with that activity as its context, or a tap throws ClassCastException. After any tap the close
 * listener runs, so the hosting popup can dismiss.
 */
package com.lorsanex.cloudread.common.moreoptions;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.uploadimage.ChoosePhotoActivity;
import com.lorsanex.cloudread.module.album.uploadimage.ChooseVideoActivity;
import com.lorsanex.cloudread.vdisk.FileListActivity;

public class UploadView extends LinearLayout implements View.OnClickListener{
	private static final String TAG = "UploadView";
	private TextView mBtPicture;
	private TextView mBtVideo;
	private TextView mBtAll;
	private TextView mBtNewFolder;
	private Context mContext;
	private UploadOptionsPop.OnCloseListener mOnCloseListener;

	public void setOnCloseListener(UploadOptionsPop.OnCloseListener onCloseListener) {
		this.mOnCloseListener = onCloseListener;
	}

	public UploadView(Context context) {
		super(context);
		initView(context);
	}

	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.upload_view, this);
		mBtPicture = (TextView) findViewById(R.id.bt_picture);
		mBtVideo = (TextView) findViewById(R.id.bt_video);
		mBtAll = (TextView) findViewById(R.id.bt_all);
		mBtNewFolder = (TextView) findViewById(R.id.bt_new_folder);
		
		mBtPicture.setOnClickListener(this);
		mBtVideo.setOnClickListener(this);
		mBtAll.setOnClickListener(this);
		mBtNewFolder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_picture:
			Intent intent = new Intent();
			// Only the photo picker gets the Vdisk flag. The request codes 888 and 999 come back
			// with the results to FileListActivity, telling photo and video picks apart.
			intent.putExtra("Vdisk", true);
			intent.setClass(mContext, ChoosePhotoActivity.class);
			((FileListActivity) mContext).startActivityForResult(intent, 888);
			break;
		case R.id.bt_video:
			Intent intent1 = new Intent();
			intent1.setClass(mContext, ChooseVideoActivity.class);
			((FileListActivity) mContext).startActivityForResult(intent1, 999);
			break;
		case R.id.bt_all:
			((FileListActivity) mContext).changeMode(FileListActivity.MODE.UPLOAD);
			break;
		case R.id.bt_new_folder:
			((FileListActivity) mContext).createFoder();
			break;
		}
		// Fires after every tap, including ids without a case.
		if (mOnCloseListener != null) {
			mOnCloseListener.onClose();
		}
	}
}
