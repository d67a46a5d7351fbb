package com.lorsanex.cloudread.model.imagefilter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A shader pass drawing one texture on a full-screen quad. The shaders are asset file names.
 * The plain filter (default.vert + default.frag) shows the image unchanged.
 * Everything except the constructors and the set* helpers must run on the GL thread.
 */
public class GPUImageFilter {

    protected static final String DEFAULT_VERTEX_SHADER = "default.vert";
    /** Full-screen quad as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
    static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Texture coordinates that copy a texture as it is (used between passes). */
    static final float[] TEXTURE_IDENTITY = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final String mVertexShader;
    private final String mFragmentShader;
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    protected int mProgram;
    private int mAttribPosition;
    private int mAttribTextureCoordinate;
    private int mUniformTexture;
    protected int mOutputWidth;
    protected int mOutputHeight;
    private boolean mIsInitialized;

    public GPUImageFilter() {
        this(DEFAULT_VERTEX_SHADER, "default.frag");
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /** Compiles the program in the current GL context (again after a context change). */
    public final void init() {
        onInit();
        mIsInitialized = true;
    }

    protected void onInit() {
        mProgram = GLES20ShaderUtil.loadProgram(GLES20ShaderUtil.loadFromAssets(mVertexShader),
                GLES20ShaderUtil.loadFromAssets(mFragmentShader));
        mAttribPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mAttribTextureCoordinate = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        mUniformTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
    }

    public final void destroy() {
        mIsInitialized = false;
        GLES20.glDeleteProgram(mProgram);
        onDestroy();
    }

    protected void onDestroy() {
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /** Draws textureId into the bound frame buffer over the current viewport. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mProgram);
        runPendingOnDrawTasks();
        if (!mIsInitialized || textureId == GLES20ShaderUtil.NO_TEXTURE) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mAttribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mUniformTexture, 0);
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mAttribPosition);
        GLES20.glDisableVertexAttribArray(mAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Hook to bind extra textures or uniforms just before drawing. */
    protected void onDrawArraysPre() {
    }

    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    /** Queues a GL call for the next draw, after this filter's program is in use. */
    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    protected void setFloat(final String uniform, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, uniform), value);
            }
        });
    }

    protected void setFloatVec4(final String uniform, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, uniform), 1, value, 0);
            }
        });
    }
}
