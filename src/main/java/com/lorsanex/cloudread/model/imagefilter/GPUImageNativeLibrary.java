/*
 * Loads the KImagefilter native library when the class is initialised and declares two native
 * methods that fill an int array from a byte array of the given width and height.
 */
package com.lorsanex.cloudread.model.imagefilter;

public class GPUImageNativeLibrary {
    static {
        System.loadLibrary("KImagefilter");
    }

    public static native void YUVtoARBG(byte[] data, int width, int height,
            int[] out);
    
    public static native void YUVtoRBGA(byte[] data, int width, int height,
            int[] out);
}
