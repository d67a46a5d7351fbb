/*
 * Runs the photo path from the avatar chooser through CameraActivity and GPUImage on three
 * Robolectric shadows registered in @Config. ShutterCamera answers the shutter with the JPEG in
 * its static field. PassThroughGLUtils records each bitmap the app uploads as a texture, and
 * PassThroughGLES20 copies the matching bitmap into glReadPixels' buffer, so the saved photo
 * carries the original colours. setUp clears the shared static lists, fills the picture and
 * registers a camera; tearDown closes activities and removes the camera. compiled() tells whether
 * a shader asset's exact source was passed to glShaderSource.
 */
package com.lorsanex.cloudread.model.imagefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.avatar.OperateChooseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowGLES20;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Taking a photo through the filtered preview. The camera is Robolectric's shadow camera, whose
 * shutter here delivers a JPEG this test made; GL does not draw under Robolectric, so a plain
 * stand-in passes the picture through: a texture upload is kept and read back as the frame
 * buffer's pixels (the filter's shaders are compiled, not run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraFilterTest.ShutterCamera.class, CameraFilterTest.PassThroughGLUtils.class,
        CameraFilterTest.PassThroughGLES20.class})
public class CameraFilterTest {

    /** The shadow camera, with a shutter that hands over the picture given to it. */
    @Implements(Camera.class)
    public static class ShutterCamera extends ShadowCamera {
        /**
         * Static, because Robolectric creates the shadow instances itself; setUp fills it before
         * each test.
         */
        public static byte[] picture;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Focus succeeds at once, so a capture that waits for focus goes straight on.
            callback.onAutoFocus(true, null);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // Only the JPEG callback receives the picture; the shutter and raw callbacks are never
            // called.
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, null);
            }
        }
    }

    /** Keeps the bitmaps uploaded as textures. */
    @Implements(GLUtils.class)
    public static class PassThroughGLUtils {
        /**
         * A copy-on-write list, so the loop in glReadPixels cannot fail with a
         * concurrent-modification error if another upload is added while it iterates.
         */
        public static final List<Bitmap> UPLOADED = new CopyOnWriteArrayList<Bitmap>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // Only records the bitmap; no texture is made.
            UPLOADED.add(bitmap);
        }
    }

    /** Reads back the last uploaded bitmap of the frame buffer's size; records shader sources. */
    @Implements(GLES20.class)
    public static class PassThroughGLES20 extends ShadowGLES20 {
        public static final List<String> SHADERS = new CopyOnWriteArrayList<String>();

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            // Keeps the full source text so compiled() can match an asset string for string.
            SHADERS.add(source);
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type,
                Buffer pixels) {
            // Walks the whole list, so the last uploaded bitmap of exactly width by height wins.
            Bitmap source = null;
            for (Bitmap bitmap : PassThroughGLUtils.UPLOADED) {
                if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                    source = bitmap;
                }
            }
            // With no bitmap of that size the buffer is left as it was.
            if (source == null) {
                return;
            }
            ByteBuffer out = (ByteBuffer) pixels;
            // Written in the byte order of this host's bitmaps (RGBA on a device, often BGRA here).
            Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            probe.setPixel(0, 0, 0xffff0000);
            ByteBuffer order = ByteBuffer.allocate(4);
            probe.copyPixelsToBuffer(order);
            boolean redFirst = (order.get(0) & 0xff) == 0xff;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int c = source.getPixel(col, row);
                    // Four bytes per pixel in row-major order; for width 320, pixel (2, 1) starts
                    // at (1 * 320 + 2) * 4 = 1288.
                    int at = (row * width + col) * 4;
                    // c is an ARGB int, so red is its third byte and blue its lowest; with red
                    // first, the test colour (30, 120, 200) is written 30, 120, 200, 255.
                    out.put(at, (byte) (redFirst ? c >> 16 : c));
                    out.put(at + 1, (byte) (c >> 8));
                    out.put(at + 2, (byte) (redFirst ? c : c >> 16));
                    out.put(at + 3, (byte) (c >>> 24));
                }
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // The static lists would otherwise carry uploads and shader sources from the previous
        // test.
        PassThroughGLUtils.UPLOADED.clear();
        PassThroughGLES20.SHADERS.clear();
        // A single back-facing camera at id 0 with orientation 90, so the camera screen finds one
        // to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // 320x240, the size the saved file is later checked against, in the colour whose corner
        // values are checked.
        ShutterCamera.picture = jpeg(new Color(30, 120, 200), 320, 240);
    }

    @After
    public void tearDown() {
        // Removes the camera info so the next test registers its own.
        AppHost.closeAll();
        ShadowCamera.clearCameraInfo();
    }

    /** A JPEG of one colour with a white square in the middle. */
    public static byte[] jpeg(Color color, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        // A 20x20 white square centred in the image; for 320x240 it covers x 150 to 169 and y 110
        // to 129, so pixel (10, 10) keeps the base colour.
        g.fillRect(width / 2 - 10, height / 2 - 10, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The position of a built-in filter in a grid that starts with the given number of extras. */
    public static int filterPosition(String className, int extras) {
        // The position is extras plus the filter's index in FiltersLoader.sFiters; a filter at
        // index 3 with one extra cell is at 4. An unknown class name fails the test.
        for (int i = 0; i < FiltersLoader.sFiters.size(); i++) {
            if (FiltersLoader.sFiters.get(i).mFilterClassName.equals(className)) {
                return extras + i;
            }
        }
        throw new AssertionError(className);
    }

    public static boolean compiled(String shaderAsset) throws Exception {
        // Reads the asset as UTF-8 and looks for exactly that string among the recorded shader
        // sources.
        java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(shaderAsset);
        String source = new String(readAll(in), "UTF-8");
        return PassThroughGLES20.SHADERS.contains(source);
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Stops when read returns 0 or -1, then closes the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void photoTakenWithAFilterChosenComesBackAsTheImgPath() throws Exception {
        Activity chooser = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), OperateChooseActivity.class)
                .putExtra("need_upload", false));
        chooser.findViewById(R.id.album_operate_takephoto).performClick();
        // The activity the chooser started, which must be the camera screen.
        final CameraActivity camera = (CameraActivity) AppHost.follow(chooser);
        assertTrue(!camera.isFinishing()); // the camera opened

        ImageFilterGridView filters = (ImageFilterGridView) camera.findViewById(R.id.horizontal_grid);
        // One extra cell comes before the built-in filters; the position and the id are passed as
        // the same number.
        int hue = filterPosition("HueFilter", 1);
        filters.performItemClick(null, hue, hue);
        camera.findViewById(R.id.button_capture).performClick();
        // Finishing the camera screen marks the end of the capture and save.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return camera.isFinishing();
            }
        }, 20000);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("img");
        assertNotNull(path);
        byte[] file = java.nio.file.Files.readAllBytes(new File(path).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(file, 0, file.length);
        // The saved photo keeps the captured picture's 320x240 size.
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());
        // Red and blue near the corner must be within 12 of 30 and 200, allowing for JPEG loss.
        // The GL calls only copy pixels through, so the hue filter leaves the colours unchanged
        // here.
        int corner = saved.getPixel(10, 10);
        assertEquals(30, (corner >> 16) & 0xff, 12);
        assertEquals(200, corner & 0xff, 12);
        assertTrue("the hue filter's shader was compiled", compiled("hue.frag"));
        // The delete also fails the test if no file was written at the path.
        assertTrue(new File(path).delete());
    }

    @Test
    public void aFilterSetBeforeTheViewIsAttachedIsTheOneThatDraws() throws Exception {
        // The filter is set before a GLSurfaceView is attached. Producing a filtered bitmap
        // afterwards must still compile the hue shader, which shows that filter is the one used.
        GPUImage image = new GPUImage(RuntimeEnvironment.getApplication());
        image.setFilter(new HueFilter());
        image.setGLSurfaceView(new android.opengl.GLSurfaceView(RuntimeEnvironment.getApplication()));
        image.setImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        assertNotNull(image.getBitmapWithFilterApplied());
        assertTrue("the hue filter's shader was compiled", compiled("hue.frag"));
    }
}
