package com.lorsanex.cloudread.model.imagefilter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Runs filters in sequence: each pass but the last draws into a frame buffer whose texture is the
 * next pass's input; the last pass draws into the frame buffer that was bound by the caller.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> mFilters;
    private final FloatBuffer mCubeBuffer = GLES20ShaderUtil.toFloatBuffer(CUBE);
    private final FloatBuffer mTextureBuffer = GLES20ShaderUtil.toFloatBuffer(TEXTURE_IDENTITY);
    private int[][] mFrameBuffers;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
    }

    @Override
    protected void onInit() {
        mFrameBuffers = null; // ids of an earlier context are not ours to delete
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    protected void onDestroy() {
        deleteFrameBuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        deleteFrameBuffers();
        mFrameBuffers = new int[mFilters.size() - 1][];
        for (int i = 0; i < mFrameBuffers.length; i++) {
            mFrameBuffers[i] = GLES20ShaderUtil.createFrameBuffer(width, height);
        }
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    /** The first pass gets the caller's geometry; later passes copy their input as it is. */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized() || mFrameBuffers == null) {
            return;
        }
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int input = textureId;
        for (int i = 0; i < mFilters.size(); i++) {
            boolean last = i == mFilters.size() - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? target[0] : mFrameBuffers[i][0]);
            if (!last) {
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            mFilters.get(i).onDraw(input, i == 0 ? cubeBuffer : mCubeBuffer,
                    i == 0 ? textureBuffer : mTextureBuffer);
            if (!last) {
                input = mFrameBuffers[i][1];
            }
        }
    }

    private void deleteFrameBuffers() {
        if (mFrameBuffers != null) {
            for (int[] frameBuffer : mFrameBuffers) {
                GLES20ShaderUtil.deleteFrameBuffer(frameBuffer);
            }
            mFrameBuffers = null;
        }
    }
}
