/*
 * Lets the user take a photo with a live filtered preview, saves it to a cache file, and returns
 * its path and URI as the activity result. onCreate connects GPUImage to the GLSurfaceView and
 * fills the filter grid with one "original" entry. onResume opens the camera through the inner
 * CameraLoader and onPause releases it, so the camera is held only while the activity is in the
 * foreground. The capture button either takes the picture at once or autofocuses first. Choosing a
 * filter builds its class by name through reflection.
 */
package com.lorsanex.cloudread.model.imagefilter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private GPUImage mGPUImage;
    private CameraLoader mCamera;
    private GLSurfaceView mSurfaceView;
    private CameraHelper mCameraHelper;
    private ImageFilterGridView mImageFilterGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.button_capture).setOnClickListener(this);
        
        // Must run before any filter is constructed, because DarkenBlendFilter loads its bitmap
        // through GLES20ShaderUtil in its constructor.
        GLES20ShaderUtil.setContextInstance(getApplicationContext());
        
        mGPUImage = new GPUImage(this);
        mSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        mGPUImage.setGLSurfaceView(mSurfaceView);

        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
        
        mImageFilterGridView = (ImageFilterGridView) this.findViewById(R.id.horizontal_grid);  
        List<FilterEntity> extra = new ArrayList<FilterEntity>();
        // "original" is the class name that onItemClick maps to a plain GPUImageFilter without any
        // reflective lookup.
        extra.add(new FilterEntity(R.drawable.filter_ori, "原图", 0, "original"));
        mImageFilterGridView.init(extra);
        mImageFilterGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCamera.onPause();
    }

    /**
     * Capture flow: the picture callback shows a toast, stops the preview, decodes the JPEG bytes
     * and hands the bitmap to GPUImage to save. The save listener then returns the result and
     * closes the activity.
     */
    private void takePicture() {
    	try {
			mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {

			    @Override
			    public void onPictureTaken(byte[] data, Camera camera) {
			    	ToastUtil.showToast("正在存储，请稍等...", Toast.LENGTH_LONG);
			    	mCamera.mCameraInstance.stopPreview();
			        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			        String fileName = null;
			        // Uses the external cache directory when storage is mounted, otherwise the
			        // internal cache; the file is named after the current time in milliseconds.
			        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			        	fileName = getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
			        } else {
			        	fileName = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
			        }
			        mGPUImage.saveToPictures(bitmap, fileName, new GPUImage.OnPictureSavedListener() {
			
			            @Override
			            public void onPictureSaved(Uri uri, String path) {
			                // The caller reads the saved path from the "img" extra and the URI
			                // from the intent data.
			                Intent data = new Intent();
			                data.putExtra("img", path);
			                data.setData(uri);
			                setResult(Activity.RESULT_OK,data);
			                System.gc();
			                finish();
			            }
			        });
			    }
			});
    	} catch(OutOfMemoryError | Exception e){ // 捕获由于内存不足导致的异常
    		ToastUtil.showToast("内存不足，重启应用重试", Toast.LENGTH_LONG);
    	}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_capture:
                // In continuous-picture mode, which setUpCamera enables when it is supported, the
                // camera focuses by itself. Otherwise autofocus runs first, and the picture is
                // taken whether or not focusing succeeded.
                if(mCamera.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    takePicture();
                } else  {
                    mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            takePicture();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Owns the Camera and the current camera id. mCameraInstance is null between onPause and
     * onResume and after a failed open, and the outer class reads it directly.
     */
    private class CameraLoader {

        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // The camera must be released before the next one opens. Ids cycle modulo the camera
            // count: with 2 cameras, 0 becomes 1 and then 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        @SuppressLint("InlinedApi")
		private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if(mCameraInstance==null) {
            	ToastUtil.showToast("摄像头不可用或者权限被禁止",Toast.LENGTH_LONG);
            	setResult(Activity.RESULT_CANCELED);
            	finish();
            	return;
            }
            Camera.Parameters parameters = mCameraInstance.getParameters();
            
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE); // API >= 14
            }
            
            setPreviewAndPictureSize(parameters);
            // Sets the rotation recorded for the saved JPEG; the preview orientation is computed
            // separately below.
            parameters.setRotation(90);
            // A rejected parameter set is ignored, so the camera keeps its earlier settings.
            try {
            	mCameraInstance.setParameters(parameters);
            } catch(Error | Exception e){}
            
            int orientation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this,
                    mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        }

        /**
         * For preview and for pictures, picks the supported size with the largest width strictly
         * below the screen height. Example: with a screen height of 1920 and widths 1920, 1280 and
         * 640, the differences are 0, -640 and -1280; 0 is excluded, so 1280 wins. If no width
         * qualifies, the first listed size is kept.
         */
        private void setPreviewAndPictureSize(Camera.Parameters parameters) {
        	int sHeight = DisplayUtil.getScreenHeight(getApplicationContext()); // 相机尺寸按横屏计算，宽度对应屏幕高度
        	List<Camera.Size> sizesPre = parameters.getSupportedPreviewSizes();
        	int dmin = -10000;
        	Camera.Size previewSize = sizesPre.get(0);
        	for(Camera.Size size : sizesPre) {
        		int d = size.width-sHeight;
        		if(d<0 && d>dmin) {
        			dmin = d;
        			previewSize = size;
        		}
        	}
        	
        	try {
        		parameters.setPreviewSize(previewSize.width, previewSize.height); // 设置最佳的预览尺寸
        	} catch(Error | Exception e){
        	}
        	
        	List<Camera.Size> sizesPic = parameters.getSupportedPictureSizes();
        	dmin = -10000;
        	Camera.Size pictureSize = sizesPic.get(0);
        	for(Camera.Size size : sizesPic) {
        		int d = size.width-sHeight;
        		if(d<0 && d>dmin) {
        			dmin = d;
        			pictureSize = size;
        		}
        	}
        	try {
        		parameters.setPictureSize(pictureSize.width, pictureSize.height); // 设置最佳的拍照尺寸
        	} catch(Error | Exception e){}
        }

        /**
         * Returns null on any exception, which setUpCamera turns into a cancelled result.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * Clears the preview callback before release, and nulls the field so a repeated call does
         * nothing.
         */
        private void releaseCamera() {
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }
    }

	/**
	 * "original" selects a plain GPUImageFilter. Any other name is resolved in this package and
	 * created through its no-arg constructor. Only the three reflection exceptions are caught, and
	 * those leave the current filter unchanged; other exceptions, such as a cast failure,
	 * propagate.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FilterEntity fe = mImageFilterGridView.onItemClick(position);
		Class<?> filterClass;
		try {
			String filterName = fe.mFilterClassName;
			if(filterName.equals("original")) {
				mGPUImage.setFilter(new GPUImageFilter());
			} else {
				filterClass = Class
						.forName("com.lorsanex.cloudread.model.imagefilter." + filterName);
				GPUImageFilter filter = (GPUImageFilter) filterClass.newInstance();
				mGPUImage.setFilter(filter);
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
