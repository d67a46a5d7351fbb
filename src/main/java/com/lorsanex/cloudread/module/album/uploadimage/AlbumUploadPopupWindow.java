/*
 * Builds a full-screen popup with two upload-source buttons and a cancel button. The caller's
 * listener handles both source buttons and must tell them apart by view ID, while cancel only
 * dismisses the popup.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorsanex.cloudread.R;

/**
 * 上传图片方式选择弹窗
 */
public class AlbumUploadPopupWindow extends PopupWindow
{
    private View mPopupView;

    private Button mUploadBtn;
    private Button mCancelBtn;
    private Button mLocal;

    public AlbumUploadPopupWindow(Activity context, View.OnClickListener listener)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopupView = inflater.inflate(R.layout.album_operate_popupwindow, null);
        mUploadBtn = (Button) mPopupView.findViewById(R.id.album_operate_takephoto);
        mLocal = (Button) mPopupView.findViewById(R.id.album_operate_local);
        
        mCancelBtn = (Button) mPopupView.findViewById(R.id.album_operate_cancel);
        // One caller listener serves both the take-photo and the local buttons. The caller decides
        // what each does and whether to dismiss the popup.
        mLocal.setOnClickListener(listener);
        mUploadBtn.setOnClickListener(listener);
        
        // Cancel is handled here and does nothing but close the popup.
        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        this.setContentView(mPopupView);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setTouchable(true);
        // A background drawable is set so the outside-touch and focus settings above take effect
        // on the popup.
        ColorDrawable dw = new ColorDrawable(0xd0383838);
        this.setBackgroundDrawable(dw);
    }
}
