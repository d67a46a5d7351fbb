package com.lorsanex.cloudread.model.imagefilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * A filter with a second input: the bitmap is bound as inputImageTexture2 and sampled with the
 * same texture coordinates as the image (default.vert).
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    private Bitmap mBitmap;
    private int mTexture2Id = GLES20ShaderUtil.NO_TEXTURE;
    private int mUniformTexture2;

    public GPUImageTwoInputFilter(String fragmentShader) {
        super(DEFAULT_VERTEX_SHADER, fragmentShader);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mUniformTexture2 = GLES20.glGetUniformLocation(mProgram, "inputImageTexture2");
        mTexture2Id = GLES20ShaderUtil.NO_TEXTURE;
        uploadBitmap();
    }

    /** The bitmap is kept (not recycled) so that it can be uploaded again in a new GL context. */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (isInitialized()) {
            uploadBitmap();
        }
    }

    private void uploadBitmap() {
        final Bitmap bitmap = mBitmap;
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (mTexture2Id != GLES20ShaderUtil.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[] {mTexture2Id}, 0);
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                mTexture2Id = GLES20ShaderUtil.loadTexture(bitmap);
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture2Id);
        GLES20.glUniform1i(mUniformTexture2, 3);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void onDestroy() {
        if (mTexture2Id != GLES20ShaderUtil.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[] {mTexture2Id}, 0);
            mTexture2Id = GLES20ShaderUtil.NO_TEXTURE;
        }
    }
}
