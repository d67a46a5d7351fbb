/*
 * Wraps the GL ES 2.0 calls the image filters need: reading shader text from assets, compiling and
 * linking programs, and making textures and texture-backed frame buffers. Every GL method needs a
 * GL context current on the calling thread, and the asset and resource readers need sContext from
 * setContextInstance. newTexture leaves its texture bound, and loadTexture and createFrameBuffer
 * rely on that binding for the upload that follows. createFrameBuffer returns a {frame buffer,
 * texture} pair that deleteFrameBuffer frees together.
 */
package com.lorsanex.cloudread.model.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL ES 2.0 helpers: shader sources from assets, program, texture and frame buffer creation.
 * setContextInstance must run before any filter is built or initialized.
 */
public class GLES20ShaderUtil {

    /**
     * Marker for "no texture yet": loadTexture(Buffer, ...) creates a texture when handed it, and
     * GPUImage's renderer resets its texture id to it when a GL context is recreated.
     */
    public static final int NO_TEXTURE = -1;
    private static final String TAG = "GLES20ShaderUtil";
    /**
     * The application context, so the static field does not hold on to an activity; null until
     * setContextInstance runs, and the two loaders throw NullPointerException before then.
     */
    private static Context sContext;

    public static void setContextInstance(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Bitmap loadBimapFromRes(int resId) {
        return BitmapFactory.decodeResource(sContext.getResources(), resId);
    }

    /** Reads a shader file from the assets root, e.g. "default.vert". */
    public static String loadFromAssets(String name) {
        InputStream in = null;
        try {
            in = sContext.getAssets().open(name);
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 1 KB reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Rethrown unchecked so callers need no checked handler; a missing shader file fails
            // at once.
            throw new RuntimeException("Cannot read shader " + name, e);
        } finally {
            if (in != null) {
                // A failure to close is ignored, since the text has already been read or the read
                // has already failed.
                try { in.close(); } catch (IOException e) { }
            }
        }
    }

    /**
     * Returns the shader name, or 0 after logging the compiler log and deleting the shader; GL
     * never uses 0 as a shader name, so loadProgram tests for it.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles and links a program; returns 0 (and logs) on failure. */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Deleting after the link only flags the shaders; GL frees them once the program holding
        // them is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A link failure logs the program log, deletes the program and returns 0, the same failure
        // value loadShader uses.
        if (status[0] == 0) {
            Log.e(TAG, "Link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /** Creates a bound, linearly filtered, edge-clamped texture. */
    private static int newTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering without mipmaps and clamped edges, which ES 2.0 requires for textures
        // whose sides are not powers of two, such as camera frames.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** Uploads a bitmap (row 0 at t = 0) into a new texture. */
    public static int loadTexture(Bitmap bitmap) {
        int texture = newTexture();
        // Size and format come from the bitmap; the bitmap is left to the caller and is not
        // recycled here.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    /** Uploads RGBA pixels; reuses usedTexture (same size) unless it is NO_TEXTURE. */
    public static int loadTexture(Buffer rgba, int width, int height, int usedTexture) {
        // The reuse path goes through glTexSubImage2D, which cannot change the size, so a caller
        // whose frame size changed must delete its texture and pass NO_TEXTURE, as GPUImage's
        // uploadFrame does.
        if (usedTexture == NO_TEXTURE) {
            usedTexture = newTexture();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexture);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        }
        return usedTexture;
    }

    /** Returns {frameBuffer, texture}: an RGBA texture of the given size attached to a frame buffer. */
    public static int[] createFrameBuffer(int width, int height) {
        int texture = newTexture();
        // Null data reserves width x height RGBA storage without filling it; drawing into the
        // frame buffer fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // Both are unbound before returning, so the caller must bind the frame buffer itself
        // before drawing into it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new int[] {frameBuffers[0], texture};
    }

    public static void deleteFrameBuffer(int[] frameBuffer) {
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        // Index 1 of the pair from createFrameBuffer is its texture, so one call frees both
        // objects.
        GLES20.glDeleteTextures(1, frameBuffer, 1);
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        // Four bytes per float in a direct buffer of native byte order, which GL reads from native
        // memory; the position goes back to 0 so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
