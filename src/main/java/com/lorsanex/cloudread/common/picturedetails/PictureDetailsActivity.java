/*
 * Shows one image full screen from the "picUrl" intent extra, using either a zoomable still-image
 * view or a GIF player, and lets the user save the still image. onCreate picks the mode once: a
 * URL containing "gif" anywhere goes to the GIF player, and everything else goes through
 * displayImage. displayImage shows progress until the zoom view reports loaded or failed, and
 * shows a reload view on failure or an empty URL. m_mode, set through setMode, later tells onClick
 * whether a download needs a WritePicTask or only a toast.
 */
package com.lorsanex.cloudread.common.picturedetails;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.picture.WritePicTask;
import com.lorsanex.cloudread.util.GIFPlayer;
import com.lorsanex.cloudread.view.ZoomImageView;

public class PictureDetailsActivity extends BaseActivity implements OnClickListener {
    static final String TAG = "PictureDetailsActivity";

    private String mImgUrl;
    private ImageButton btnPicBack, btnPicDownload;
    private ZoomImageView imgViewPic;
    private GIFPlayer imgViewGIF;

    private View mReload;

    private int m_mode = 0;  ///0:图片  1：gif


    /**
     * Stores the mode and shows exactly one of the two views; a value other than 0 or 1 is stored
     * but leaves both views as they were.
     */
    private void  setMode(int mode)
    {
        this.m_mode = mode;
        switch (mode)
        {
            case 0:
                imgViewPic.setVisibility(View.VISIBLE);
                imgViewGIF.setVisibility(View.GONE);
                break;
            case 1:
                imgViewPic.setVisibility(View.GONE);
                imgViewGIF.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudread_picture_details);

        mImgUrl = getIntent().getStringExtra("picUrl");

        btnPicBack = (ImageButton) findViewById(R.id.imgbt_pic_details_back);
        btnPicDownload = (ImageButton) findViewById(R.id.imgbt_pic_details_download);

        imgViewPic = (ZoomImageView) findViewById(R.id.imageview_pic_details);
        imgViewGIF = (GIFPlayer)findViewById(R.id.imageview_gif_details);

        mReload = findViewById(R.id.view_picture_detail_reload) ;

        imgViewPic.setOnClickListener(this);
        btnPicBack.setOnClickListener(this);
        btnPicDownload.setOnClickListener(this);
        mReload.setOnClickListener(this);

        // The test is a plain substring match, so a URL such as ".../gifts/a.jpg" is also sent to
        // the GIF player.
        if (mImgUrl != null && mImgUrl.contains("gif")) {
            setMode(1);
            imgViewGIF.loadGIF(mImgUrl);
        } else {
            setMode(0);
            showProgress();
            mReload.setVisibility(View.GONE) ;
            displayImage() ;
        }
    }

    private void displayImage(){
        // A null or empty URL skips loading and shows the reload view at once.
        if (!TextUtils.isEmpty(mImgUrl)) {
            showProgress();
            // The listener is set before setImageUrl so that the callbacks of this load end the
            // progress display.
            imgViewPic.setImageLoadListener(new ZoomImageView.ImageLoadListener() {
                @Override
                public void onInitOK() {
                    dismissProgress();

                }

                @Override
                public void onInitError(ZoomImageView.ErrorType errorType) {
                    // On failure the reload view is shown; tapping it goes through onClick back
                    // into displayImage.
                    dismissProgress();
                    mReload.setVisibility(View.VISIBLE);
                }
            });
            imgViewPic.setImageUrl(mImgUrl);
        } else {
            dismissProgress();
            mReload.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbt_pic_details_download:

                // In GIF mode GIFPlayer has already saved the GIF to the gallery folder when it
                // loaded it, so only the success toast is shown.
                if (m_mode != 0)
                {
                    this.showToast(R.string.cloudread_download_success);
                    return;
                }

                // Takes at most the last 10 characters of the final path segment as the file name,
                // e.g. ".../abcdef1234.jpg" gives "ef1234.jpg". mImgUrl must be non-null.
                String fileName = mImgUrl.substring(mImgUrl.lastIndexOf('/') + 1);
                if (fileName.length() > 10) {
                    fileName = fileName.substring(fileName.length() - 10);
                }

                if (imgViewPic != null) {
                    // The task is started and not kept, so finishing the activity does not cancel
                    // a save in progress.
                    WritePicTask task = new WritePicTask(this, imgViewPic.getImageFile());
                    task.execute(fileName);
                }
                break;
            case R.id.view_picture_detail_reload:{

                // Hides the reload view and repeats the same load path onCreate uses for still
                // images.
                mReload.setVisibility(View.GONE) ;
                showProgress();
                displayImage();
                break;
            }
            // A tap on the image itself closes the activity, the same as the back button.
            case R.id.imageview_pic_details:
            case R.id.imgbt_pic_details_back:
                finish();
                break;
        }
    }


    private static Bitmap convertViewToBitmap(ZoomImageView view) {
        return null;
    }
}
