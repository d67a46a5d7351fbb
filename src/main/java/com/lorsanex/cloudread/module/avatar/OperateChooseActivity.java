/*
 * Shows a menu for taking a photo, picking a local image or cancelling, and sends the chosen image
 * on to a crop screen. The fromAblum extra decides the route. When it is set, the local picker and
 * AlbumCropImageActivity are started without waiting for a result and this screen closes.
 * Otherwise the picker and ImageCorpActivity are started for results, and the crop result is
 * passed back to this activity's own caller.
 */
package com.lorsanex.cloudread.module.avatar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.imagefilter.CameraActivity;
import com.lorsanex.cloudread.module.album.uploadimage.AlbumCropImageActivity;
import com.lorsanex.cloudread.module.album.uploadimage.ChoosePhotoActivity;

public class OperateChooseActivity extends Activity implements View.OnClickListener {
	private Button mUploadBtn;
	private Button mLocal;
	private Button mCancelBtn;
    /**
     * Read once in onCreate; false when the extra is absent.
     */
    private Boolean fromAblum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_operate_popupwindow);

		mUploadBtn = (Button) this.findViewById(R.id.album_operate_takephoto);
		mLocal = (Button) this.findViewById(R.id.album_operate_local);
		mCancelBtn = (Button) this.findViewById(R.id.album_operate_cancel);
        fromAblum = this.getIntent().getBooleanExtra("fromAblum", false);

		mLocal.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_operate_takephoto:
			// 拍照
			Intent cameraIntent = new Intent(this, CameraActivity.class);
			// The request codes are 20481 for the camera, 20482 for the picker and 20483 for
			// cropping.
			startActivityForResult(cameraIntent, 1024 * 20 + 1);
			break;
		case R.id.album_operate_local:
			// 本地
            if(fromAblum){
                Intent it = new Intent(OperateChooseActivity.this, ChoosePhotoActivity.class);
                startActivity(it);
                finish();
            }else{
                Intent galleryIntent = new Intent(this, IconChooseActivty.class);
                startActivityForResult(galleryIntent, 1024 * 20 + 2);
            }
			break;
		case R.id.album_operate_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, from any of the three requests, cancels and closes this
		// screen, so backing out of the camera or the crop screen ends the whole flow.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1024 * 20 + 1) {
				// The camera returns its path under "img" and passes needFilter false, which makes
				// ImageCorpActivity show the filter grid.
				String path = data.getStringExtra("img");
				corpImage(path, false);
			} else if (requestCode == 1024 * 20 + 2) {
				String path = data.getStringExtra("image_path_loc");
				corpImage(path, true);
			} else if (requestCode == 1024 * 20 + 3) {
				// The crop result, with its local and network paths, is passed on unchanged.
				setResult(RESULT_OK, data);
				finish();
			}
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void corpImage(String path, boolean needFilter) {
		if(fromAblum) {

            Intent intent = new Intent(OperateChooseActivity.this,
                    AlbumCropImageActivity.class);
            intent.putExtra("image_path_loc", path);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(OperateChooseActivity.this,
                    ImageCorpActivity.class);
            intent.putExtra("image_path_loc", path);
            // Defaults of true and 0 match the ones ImageCorpActivity applies when these extras
            // are missing.
            intent.putExtra("need_upload", getIntent().getBooleanExtra(
                    "need_upload", true));
            intent.putExtra("corp_type", getIntent().getIntExtra("corp_type", 0));
            if (!needFilter){
                intent.putExtra("corp_type_nofilter", 0);
            }
            startActivityForResult(intent, 1024 * 20 + 3);
        }
	}
}
