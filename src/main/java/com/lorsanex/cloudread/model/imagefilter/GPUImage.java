/*
 * Runs a GPUImageFilter over the camera preview or over bitmaps. For the camera, Renderer is both
 * the GLSurfaceView renderer and the preview callback: each frame is queued with runOnDraw,
 * converted from NV21 and uploaded on the GL thread in the next onDrawFrame, then drawn through
 * the filter on a quad scaled to fill the view. Other threads reach GL state only through that
 * queue, which setUpCamera and setFilter also use. For bitmaps, render either runs
 * Renderer.capture on the GL thread and waits, or builds an offscreen EGL context on the calling
 * thread; both end in drawToBitmap.
 */
package com.lorsanex.cloudread.model.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Applies a GPUImageFilter either to a camera preview shown in a GLSurfaceView (setGLSurfaceView,
 * setUpCamera) or to a bitmap (setImage, getBitmapWithFilterApplied). Bitmaps are rendered on the
 * GLSurfaceView's GL thread when there is one, else in an offscreen EGL context on the caller's
 * thread.
 */
public class GPUImage {

    /**
     * Called on the UI thread by saveToPictures with the written file's Uri and the path it was
     * given.
     */
    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri, String path);
    }

    /**
     * Made once in the constructor and kept, since a GLSurfaceView accepts its renderer only once.
     */
    private final Renderer mRenderer;
    private GLSurfaceView mGlSurfaceView;
    /**
     * The filter last set; without a view it is the one renderOffscreen initializes and destroys
     * on each render.
     */
    private GPUImageFilter mFilter;
    private Bitmap mCurrentBitmap;

    public GPUImage(Context context) {
        // Must come before new GPUImageFilter(), since filters need the shader context to be set.
        GLES20ShaderUtil.setContextInstance(context);
        mFilter = new GPUImageFilter();
        mRenderer = new Renderer(mFilter);
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
        mRenderer.setFilter(mFilter); // a filter set before the view came draws from the first frame
        // The ES version must be set before setRenderer, and setRenderer may be called only once
        // per view, so this method is meant to run once.
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setRenderer(mRenderer);
        // Draws only on requestRender; onPreviewFrame asks for a draw per accepted frame, so the
        // screen updates at the camera's pace.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.requestRender();
    }

    /** Starts the preview; degrees turn the frame clockwise, the flips apply after turning. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Maps degrees to the Rotation at index degrees / 90 mod 4, so 270 gives index 3 and 450
        // gives index 1; a value off the 90 grid is rounded down (100 gives 1), and a negative
        // value gives a negative index and an ArrayIndexOutOfBoundsException. setGLSurfaceView
        // must already have run, since the view is used here.
        Rotation rotation = Rotation.values()[(degrees / 90) % 4];
        mRenderer.setUpCamera(camera, rotation, flipHorizontal, flipVertical);
        mGlSurfaceView.requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
        // Without a view the filter is only stored; a later setGLSurfaceView or the offscreen path
        // picks it up.
        if (mGlSurfaceView != null) {
            mRenderer.setFilter(filter);
            mGlSurfaceView.requestRender();
        }
    }

    public void setImage(Bitmap bitmap) {
        // Kept by reference; nothing is rendered until getBitmapWithFilterApplied is called.
        mCurrentBitmap = bitmap;
    }

    /** The image from setImage through the current filter, as a new bitmap (null without image). */
    public Bitmap getBitmapWithFilterApplied() {
        return mCurrentBitmap == null ? null : render(mCurrentBitmap);
    }

    /** Filters the bitmap and writes it as JPEG to path in the background; the listener runs on
     * the UI thread once the file is written. */
    public void saveToPictures(final Bitmap bitmap, final String path,
            final OnPictureSavedListener listener) {
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                // Runs on the AsyncTask's worker thread, so without a view the offscreen EGL
                // context is made on that thread.
                Bitmap result = render(bitmap);
                if (result == null) {
                    return null;
                }
                File file = new File(path);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG at quality 90, so the alpha channel of the rendered bitmap is dropped.
                    result.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    return Uri.fromFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Uri uri) {
                // A failed render or write ends with no callback at all.
                if (uri != null && listener != null) {
                    listener.onPictureSaved(uri, path);
                }
            }
        }.execute();
    }

    /**
     * With a view, the work must run on its GL thread because the filter's GL objects live in that
     * context; the caller blocks up to 10 s for the result, and a timeout, an interruption or an
     * exception in capture yields null. A call from the GL thread itself would block the very task
     * it waits for until the timeout ends.
     */
    private Bitmap render(final Bitmap bitmap) {
        if (mGlSurfaceView == null) {
            return renderOffscreen(mFilter, bitmap);
        }
        FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return mRenderer.capture(bitmap);
            }
        });
        mGlSurfaceView.queueEvent(task);
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Renders in a throw-away EGL pbuffer context made current on this thread. */
    private static Bitmap renderOffscreen(GPUImageFilter filter, Bitmap bitmap) {
        // Everything is set up anew for each call: the display, an 8-bit RGBA ES 2.0 config able
        // to make pbuffers, a context and a surface.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // With no matching config nothing is rendered, and null is returned before any context
        // exists.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return null;
        }
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The 1 x 1 pbuffer only lets the context be made current; the image itself goes into the
        // frame buffer drawToBitmap creates.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        try {
            // This context shares nothing with a view's, so the filter builds its GL objects here.
            filter.init();
            return drawToBitmap(filter, bitmap);
        } finally {
            // Runs on success and on exceptions; the filter is destroyed while its context is
            // still current, then the surface and context are released.
            filter.destroy();
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }
    }

    /** Draws the bitmap through an initialized filter into a frame buffer of the bitmap's size
     * and reads it back; needs a current GL context. */
    private static Bitmap drawToBitmap(GPUImageFilter filter, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Output goes into a texture of the bitmap's own size, not the view's, so the result keeps
        // the input's resolution.
        int[] frameBuffer = GLES20ShaderUtil.createFrameBuffer(width, height);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Kept in an array so glDeleteTextures can free it after the read.
        int[] input = {GLES20ShaderUtil.loadTexture(bitmap)};
        filter.onOutputSizeChanged(width, height); // before binding: a group unbinds its new frame buffers

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        // A transparent clear, so pixels the filter leaves undrawn read back with alpha 0.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Flipped vertically, since glReadPixels returns the bottom row first.
        filter.onDraw(input[0], GLES20ShaderUtil.toFloatBuffer(GPUImageFilter.CUBE),
                GLES20ShaderUtil.toFloatBuffer(textureCoordinates(Rotation.NORMAL, false, true)));
        // Four bytes per pixel in RGBA order, the byte layout of an ARGB_8888 bitmap, so
        // copyPixelsFromBuffer takes them as they are.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

        // Frame buffer 0 is bound again, but the viewport stays at the bitmap size; capture resets
        // it for the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20ShaderUtil.deleteFrameBuffer(frameBuffer);
        GLES20.glDeleteTextures(1, input, 0);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.copyPixelsFromBuffer(pixels);
        return result;
    }

    /**
     * Texture coordinates for GPUImageFilter.CUBE showing a texture whose row 0 is the image top:
     * turned clockwise by rotation, then mirrored as seen on screen.
     */
    private static float[] textureCoordinates(Rotation rotation, boolean flipHorizontal,
            boolean flipVertical) {
        float[][] corners = {{0f, 1f}, {1f, 1f}, {1f, 0f}, {0f, 0f}}; // image BL, BR, TR, TL
        int[] cubeCorners = {0, 1, 3, 2}; // CUBE vertices BL, BR, TL, TR
        float[] coordinates = new float[8];
        // Each CUBE vertex picks an image corner: flipHorizontal swaps left and right (xor 1 maps
        // BL to BR and TR to TL), flipVertical swaps top and bottom (3 minus maps BL to TL and BR
        // to TR), and the rotation ordinal steps along BL, BR, TR, TL. With ordinal 0 and no flips
        // the result is 0,1, 1,1, 0,0, 1,0; with ordinal 1 the bottom-left vertex samples (1,1),
        // the image's bottom-right, as a quarter turn clockwise needs.
        for (int i = 0; i < 4; i++) {
            int corner = cubeCorners[i];
            if (flipHorizontal) {
                corner ^= 1;
            }
            if (flipVertical) {
                corner = 3 - corner;
            }
            float[] c = corners[(corner + rotation.ordinal()) % 4];
            coordinates[2 * i] = c[0];
            coordinates[2 * i + 1] = c[1];
        }
        return coordinates;
    }

    /** Camera NV21 frame to RGBA pixels (bytes R, G, B, A in memory), BT.601. */
    private static void nv21ToRgba(byte[] yuv, int width, int height, int[] out) {
        // The Y plane comes first (width x height bytes), then one interleaved V,U pair per 2 x 2
        // block, so row j reads its pairs from frameSize + (j / 2) * width and each pair of rows
        // shares them.
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uv = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                // Fixed point scaled by 1024: the BT.601 factors 1.164, 1.596, 0.813, 0.391 and
                // 2.018 become 1192, 1634, 833, 400 and 2066, and clamping to 262143 (2^18 - 1)
                // before >> 10 keeps each channel within 0-255. E.g. Y 235 with U = V = 128 gives
                // y = 219 * 1192 = 261048, so r = g = b = 261048 >> 10 = 254.
                int y = Math.max((yuv[j * width + i] & 0xff) - 16, 0) * 1192;
                // A V,U pair is read on each even column and kept for the odd column after it.
                if ((i & 1) == 0) {
                    v = (yuv[uv++] & 0xff) - 128;
                    u = (yuv[uv++] & 0xff) - 128;
                }
                int r = Math.min(Math.max(y + 1634 * v, 0), 262143) >> 10;
                int g = Math.min(Math.max(y - 833 * v - 400 * u, 0), 262143) >> 10;
                int b = Math.min(Math.max(y + 2066 * u, 0), 262143) >> 10;
                out[j * width + i] = 0xff000000 | (b << 16) | (g << 8) | r;
            }
        }
    }

    /** Draws the latest camera frame through the filter; all GL work runs on the GL thread. */
    private class Renderer implements GLSurfaceView.Renderer, Camera.PreviewCallback {

        /**
         * The only hand-off from other threads to the GL thread: the camera and UI threads add
         * tasks under its lock, and the GL thread runs them at the start of onDrawFrame or
         * capture. A non-empty queue also makes onPreviewFrame drop frames.
         */
        private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
        private GPUImageFilter mGLFilter;
        /**
         * The texture holding the last uploaded frame; before the first frame NO_TEXTURE is passed
         * to the filter's onDraw as is.
         */
        private int mTextureId = GLES20ShaderUtil.NO_TEXTURE;
        private SurfaceTexture mSurfaceTexture;
        /**
         * Conversion buffer reused across frames and reallocated only when the pixel count
         * changes.
         */
        private int[] mRgba;
        /**
         * Preview size read in setUpCamera on the caller's thread and copied into each frame's
         * task.
         */
        private int mPreviewWidth;
        private int mPreviewHeight;
        /**
         * Size of the texture in mTextureId; a width of 0 means no frame in this context yet,
         * which also holds off adjustImageScaling.
         */
        private int mImageWidth;
        private int mImageHeight;
        /**
         * View size from onSurfaceChanged, which capture restores after drawing a bitmap.
         */
        private int mOutputWidth;
        private int mOutputHeight;
        private Rotation mRotation = Rotation.NORMAL;
        /**
         * Replaced by a scaled copy in adjustImageScaling, which works on a clone so
         * GPUImageFilter.CUBE itself stays unchanged.
         */
        private FloatBuffer mCubeBuffer = GLES20ShaderUtil.toFloatBuffer(GPUImageFilter.CUBE);
        /**
         * Starts upright with no mirroring until setUpCamera's task swaps in the camera's rotation
         * and flips.
         */
        private FloatBuffer mTextureBuffer = GLES20ShaderUtil.toFloatBuffer(
                textureCoordinates(Rotation.NORMAL, false, false));

        /**
         * Starts with the filter the GPUImage was built with; onSurfaceCreated initializes it.
         */
        Renderer(GPUImageFilter filter) {
            mGLFilter = filter;
        }

        @Override
        public void onSurfaceCreated(GL10 unused, javax.microedition.khronos.egl.EGLConfig config) {
            // A new context: objects of an earlier one are gone.
            mTextureId = GLES20ShaderUtil.NO_TEXTURE;
            // With mImageWidth at 0 the next uploadFrame sees a size change and creates a fresh
            // texture, and since mTextureId is already NO_TEXTURE it deletes nothing.
            mImageWidth = 0;
            if (mSurfaceTexture != null) {
                // Its texture belonged to the old context, so it is released and cleared;
                // setUpCamera's task makes a new one only when this is null.
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            // The current filter needs fresh GL objects in every new context.
            mGLFilter.init();
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            mOutputWidth = width;
            mOutputHeight = height;
            GLES20.glViewport(0, 0, width, height);
            // The filter learns the new size before adjustImageScaling rescales the quad for it.
            mGLFilter.onOutputSizeChanged(width, height);
            adjustImageScaling();
        }

        @Override
        public void onDrawFrame(GL10 unused) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Queued work runs before drawing, so a frame upload or filter change queued earlier
            // shows in this same draw.
            runPendingOnDrawTasks();
            mGLFilter.onDraw(mTextureId, mCubeBuffer, mTextureBuffer);
            if (mSurfaceTexture != null) {
                mSurfaceTexture.updateTexImage(); // drains the preview stream; frames come as NV21
            }
        }

        /** Called on the thread that opened the camera; drops frames while one is pending. */
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            // Copied into the task, so the upload uses the preview size set when this frame
            // arrived.
            final int width = mPreviewWidth;
            final int height = mPreviewHeight;
            synchronized (mRunOnDraw) {
                // Any queued task, whether a frame, a camera setup or a filter change, makes this
                // frame be skipped, so frames never pile up faster than the GL thread draws them.
                if (!mRunOnDraw.isEmpty()) {
                    return;
                }
            }
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    uploadFrame(data, width, height);
                }
            });
            // Each accepted frame asks for one draw, and that draw runs the upload.
            mGlSurfaceView.requestRender();
        }

        void setUpCamera(final Camera camera, final Rotation rotation, final boolean flipHorizontal,
                final boolean flipVertical) {
            // Read now on the caller's thread, so the size is known before the first frame
            // arrives.
            Camera.Size size = camera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    mRotation = rotation;
                    mTextureBuffer = GLES20ShaderUtil.toFloatBuffer(
                            textureCoordinates(rotation, flipHorizontal, flipVertical));
                    // A quarter turn swaps which frame side faces the view's width, so the quad is
                    // rescaled; before the first frame mImageWidth is 0 and this returns at once.
                    adjustImageScaling();
                    // The camera is given a SurfaceTexture on a generated texture as its preview
                    // target; it is made once and kept across calls.
                    if (mSurfaceTexture == null) {
                        int[] textures = new int[1];
                        GLES20.glGenTextures(1, textures, 0);
                        mSurfaceTexture = new SurfaceTexture(textures[0]);
                    }
                    try {
                        camera.setPreviewTexture(mSurfaceTexture);
                        // The renderer takes the frames itself; the picture drawn comes from these
                        // callbacks through uploadFrame, not from the SurfaceTexture.
                        camera.setPreviewCallback(Renderer.this);
                        camera.startPreview();
                    } catch (Exception e) { // IOException, or the camera was released meanwhile
                        e.printStackTrace();
                    }
                }
            });
        }

        void setFilter(final GPUImageFilter filter) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    // Swapped on the GL thread, so the old filter's GL objects are destroyed in
                    // the context that made them and the new one is initialized and sized for the
                    // view before the draw that follows.
                    GPUImageFilter old = mGLFilter;
                    mGLFilter = filter;
                    if (old != null) {
                        old.destroy();
                    }
                    filter.init();
                    filter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
                }
            });
        }

        /** Runs on the GL thread: filters a bitmap with the current filter, then restores the
         * screen size. */
        Bitmap capture(Bitmap bitmap) {
            // Pending tasks run first, so a filter set just before the capture is the one applied.
            runPendingOnDrawTasks();
            Bitmap result = drawToBitmap(mGLFilter, bitmap);
            // drawToBitmap left the viewport and filter size at the bitmap's; both go back to the
            // view's for the next onDrawFrame.
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
            mGLFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            return result;
        }

        private void uploadFrame(byte[] data, int width, int height) {
            // E.g. a 640 x 480 preview needs 307200 ints, and the array is kept as long as that
            // count stays the same.
            if (mRgba == null || mRgba.length != width * height) {
                mRgba = new int[width * height];
            }
            nv21ToRgba(data, width, height, mRgba);
            if (width != mImageWidth || height != mImageHeight) {
                // The old texture has the old size, which glTexSubImage2D cannot fill, so it is
                // deleted and loadTexture makes one of the new size.
                if (mTextureId != GLES20ShaderUtil.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);
                    mTextureId = GLES20ShaderUtil.NO_TEXTURE;
                }
                mImageWidth = width;
                mImageHeight = height;
                adjustImageScaling();
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // loadTexture returns a new id when given NO_TEXTURE, or the same id after updating it
            // in place.
            mTextureId = GLES20ShaderUtil.loadTexture(IntBuffer.wrap(mRgba), width, height, mTextureId);
        }

        /** Scales the quad so that the (turned) frame fills the view, cropping the overflow. */
        private void adjustImageScaling() {
            // Needs both the view size and a frame; onSurfaceChanged, setUpCamera's task and
            // uploadFrame each call it, and the call made once both sizes are known does the
            // scaling.
            if (mOutputWidth == 0 || mImageWidth == 0) {
                return;
            }
            boolean turned = mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270;
            float imageWidth = turned ? mImageHeight : mImageWidth;
            float imageHeight = turned ? mImageWidth : mImageHeight;
            // E.g. a 1080 x 1920 view and a 640 x 480 frame turned a quarter to 480 x 640: scale =
            // max(2.25, 3) = 3, scaleX = 480 * 3 / 1080 = 1.33 and scaleY = 1, so the quad reaches
            // past the left and right edges and a quarter of the frame's width, an eighth per
            // side, is cut off.
            float scale = Math.max(mOutputWidth / imageWidth, mOutputHeight / imageHeight);
            float scaleX = imageWidth * scale / mOutputWidth;
            float scaleY = imageHeight * scale / mOutputHeight;
            float[] cube = GPUImageFilter.CUBE.clone();
            for (int i = 0; i < cube.length; i += 2) {
                cube[i] *= scaleX;
                cube[i + 1] *= scaleY;
            }
            mCubeBuffer = GLES20ShaderUtil.toFloatBuffer(cube);
        }

        /** Runs the tasks queued so far, outside the lock so that frames can queue meanwhile. */
        private void runPendingOnDrawTasks() {
            LinkedList<Runnable> tasks;
            // The copy is taken and the queue cleared under the lock; tasks added while these run
            // wait for the next call, and an emptied queue lets onPreviewFrame accept a new frame
            // at once.
            synchronized (mRunOnDraw) {
                tasks = new LinkedList<Runnable>(mRunOnDraw);
                mRunOnDraw.clear();
            }
            for (Runnable task : tasks) {
                task.run();
            }
        }

        /**
         * Appended in call order, so tasks run in the order they were queued.
         */
        private void runOnDraw(Runnable runnable) {
            synchronized (mRunOnDraw) {
                mRunOnDraw.addLast(runnable);
            }
        }
    }
}
