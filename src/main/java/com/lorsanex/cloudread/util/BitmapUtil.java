package com.lorsanex.cloudread.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorsanex.cloudread.constant.SysConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for sharing: encoding to bytes, drawing a view, saving the screenshot.
 */
public class BitmapUtil {

    /** File name of the saved screenshot under SysConstants.LOCALPATH. */
    private static final String SCREENSHOT_NAME = "attitude.jpg";

    /**
     * PNG bytes of the bitmap; recycles it afterwards when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Draws the view, at its laid-out size, into a new RGB_565 bitmap; null when the view has no
     * size yet.
     */
    public static Bitmap convertViewTo565Bitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG to SysConstants.LOCALPATH + "attitude.jpg", the file the share
     * popup sends. A null bitmap writes nothing.
     */
    public static void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File file = new File(SysConstants.LOCALPATH + SCREENSHOT_NAME);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
