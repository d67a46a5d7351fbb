/*
 * Robolectric tests that start OperateChooseActivity, answer its camera or gallery request with a
 * 300x200 red JPEG, and follow the flow into a crop screen. GL and the camera are replaced by
 * CameraFilterTest's shadows, and a StubServer holding its shipped data serves user "1001", who is
 * logged in before every test. The album tests reach AlbumCropImageActivity through AppHost.follow
 * and check the saved icon.jpeg and the "PictureList" handed to AblumListActivity. The profile
 * tests build ImageCorpActivity through their own controller, confirm, and check the user record
 * in the server store and the result intent. setUp clears the shadows' static records, and
 * tearDown destroys a controller-built screen before it closes the rest and stops the server.
 */
package com.lorsanex.cloudread.module.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.imagefilter.CameraFilterTest;
import com.lorsanex.cloudread.model.imagefilter.ImageFilterGridView;
import com.lorsanex.cloudread.module.album.uploadimage.AblumListActivity;
import com.lorsanex.cloudread.module.album.uploadimage.AlbumCropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Cropping and filtering a picture and handing it on: to the album upload (AlbumCropImageActivity,
 * from the Me tab's "upload pictures") and to the profile background upload (ImageCorpActivity).
 * GL is the pass-through stand-in of CameraFilterTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the screens decode files by path, which native graphics can't here
@Config(shadows = {CameraFilterTest.ShutterCamera.class, CameraFilterTest.PassThroughGLUtils.class,
        CameraFilterTest.PassThroughGLES20.class})
public class CropTest {

    private StubServer server;
    private File picture;
    // Set only by tests that build ImageCorpActivity with Robolectric themselves; it stays null
    // otherwise, hence the null check in tearDown.
    private ActivityController<ImageCorpActivity> cropScreen;

    @Before
    public void setUp() throws Exception {
        // These static lists of the GL shadows live across tests, so they are cleared so that each
        // test sees only its own uploads and compiled shaders.
        CameraFilterTest.PassThroughGLUtils.UPLOADED.clear();
        CameraFilterTest.PassThroughGLES20.SHADERS.clear();
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
        picture = new File(Files.createTempDirectory("shots").toFile(), "shot.jpg");
        // The colour (200, 40, 40) is what the avatar test later finds, within 12, in the uploaded
        // picture.
        Files.write(picture.toPath(), CameraFilterTest.jpeg(new Color(200, 40, 40), 300, 200));
    }

    @After
    public void tearDown() {
        if (cropScreen != null) {
            // The controller-built screen is taken through pause, stop and destroy in that order
            // before the other screens are closed.
            cropScreen.pause().stop().destroy();
        }
        AppHost.closeAll();
        server.stop();
    }

    // The camera's answer carries the picture's path under the "img" extra.
    private static Intent camerasAnswer(String path) {
        return new Intent().putExtra("img", path);
    }

    @Test
    public void albumPhotoFilteredThenSetBackToTheOriginalIsSavedUnfilteredAndHandedToTheAlbumUpload() throws Exception {
        // "fromAblum" set to true sends the camera result to the album crop screen rather than to
        // ImageCorpActivity.
        Activity chooser = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), OperateChooseActivity.class)
                .putExtra("fromAblum", true));
        chooser.findViewById(R.id.album_operate_takephoto).performClick();
        // The camera is never started; its request is only taken from the shadow and answered with
        // the test picture.
        Intent cameraIntent = shadowOf(chooser).getNextStartedActivity();
        shadowOf(chooser).receiveResult(cameraIntent, Activity.RESULT_OK, camerasAnswer(picture.getPath()));
        final AlbumCropImageActivity crop = (AlbumCropImageActivity) AppHost.follow(chooser);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return loaded(crop);
            }
        }, 10000);
        ImageFilterGridView filters = (ImageFilterGridView) crop.findViewById(R.id.horizontal_grid);
        int sepia = CameraFilterTest.filterPosition("SepiaFilter", 1);
        // Choosing sepia must compile the sepia shader, which shows the filter really was applied
        // before it is undone.
        filters.performItemClick(null, sepia, sepia);
        assertTrue(CameraFilterTest.compiled("sepia.frag"));
        filters.performItemClick(null, 0, 0); // 原图: the save draws the picture without the filter
        // Cleared so that only the shaders compiled by the save are left to check.
        CameraFilterTest.PassThroughGLES20.SHADERS.clear();

        crop.findViewById(R.id.right_button).performClick();
        // The save did draw with GL, since shaders were compiled, but without the sepia shader.
        assertTrue(!CameraFilterTest.PassThroughGLES20.SHADERS.isEmpty() && !CameraFilterTest.compiled("sepia.frag"));
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(AblumListActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> handed = next.getStringArrayListExtra("PictureList");
        assertEquals(1, handed.size());
        // The cropped picture is written as icon.jpeg in the app's files folder, and that single
        // path is handed on.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "icon.jpeg").getPath(), handed.get(0));
        assertTrue(new File(handed.get(0)).length() > 0);
        // After handing the picture on, the crop screen finishes.
        assertTrue(crop.isFinishing());
    }

    @Test
    public void albumPhotoDraggedPartlyOutOfTheViewIsSavedAsTheViewShowsIt() throws Exception {
        Activity chooser = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), OperateChooseActivity.class)
                .putExtra("fromAblum", true));
        chooser.findViewById(R.id.album_operate_takephoto).performClick();
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), Activity.RESULT_OK, camerasAnswer(picture.getPath()));
        final AlbumCropImageActivity crop = (AlbumCropImageActivity) AppHost.follow(chooser);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return loaded(crop);
            }
        }, 10000);
        android.view.View image = crop.findViewById(R.id.corp_imageview);
        // For a 320-wide view this gives 10, so the photo spans 10 to 310.
        int left = (image.getWidth() - 300) / 2; // the 300x200 photo sits in the middle
        // Down inside the photo at x 160, moved to x 60 and lifted there: a drag of 100 to the
        // left, with event times 0, 50 and 100.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 160, 100, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, 60, 100, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 60, 100, 0));
        crop.findViewById(R.id.right_button).performClick();
        java.awt.image.BufferedImage saved = javax.imageio.ImageIO.read(new File(crop.getFilesDir(), "icon.jpeg"));
        // The photo then spans left - 100 to left + 200; the part left of x 0 is cut off, so with
        // left 10 the saved width is 210.
        assertEquals(left + 200, saved.getWidth()); // dragged 100 to the left, past the view's edge
        assertEquals(200, saved.getHeight());
    }

    // The view holds a BitmapDrawable only once the picture has been decoded and set, so this is
    // the test's sign that loading is done.
    private static boolean loaded(AlbumCropImageActivity crop) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) crop.findViewById(R.id.corp_imageview)).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable;
    }

    @Test
    public void backgroundPictureIsCroppedUploadedAndItsAddressReturned() throws Exception {
        // What the home page's background button starts: corp type 0, uploaded.
        Activity chooser = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), OperateChooseActivity.class)
                .putExtra("corp_type", 0));
        // The local option opens the app's own picture chooser, IconChooseActivty, whose answer
        // carries the path under "image_path_loc".
        chooser.findViewById(R.id.album_operate_local).performClick();
        Intent gallery = shadowOf(chooser).getNextStartedActivity();
        assertEquals(IconChooseActivty.class.getName(), gallery.getComponent().getClassName());
        shadowOf(chooser).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("image_path_loc", picture.getPath()));
        // The chooser then starts the crop screen; that intent is used to build it by hand.
        final Intent cropIntent = shadowOf(chooser).getNextStartedActivity();
        // The picture loads before the screen's first layout: the crop rectangle still gets the view's size.
        cropScreen = Robolectric.buildActivity(ImageCorpActivity.class, cropIntent).create();
        AppHost.settle(1000);
        // The screen is kept in cropScreen, so tearDown can take it down.
        final ImageCorpActivity crop = cropScreen.start().resume().visible().get();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                com.lorsanex.cloudread.view.CorpImageView view =
                        (com.lorsanex.cloudread.view.CorpImageView) crop.findViewById(R.id.corp_imageview);
                // The view must have a size and a bitmap before the upload, as the crop rectangle
                // depends on both.
                return view.getWidth() > 0 && view.getHeight() > 0 && view.getBitmap() != null;
            }
        }, 10000);
        crop.findViewById(R.id.confirm_tv).performClick(); // android:onClick="onUpload"
        // The wait is longer here because the confirm button uploads to the stub server before the
        // screen finishes.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return crop.isFinishing();
            }
        }, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent data = shadowOf(crop).getResultIntent();
        // The server's address of the uploaded picture, which must match the user's stored
        // background.
        String net = data.getStringExtra("image_path_net");
        // Read under the store's lock, since the running stub server also uses the store.
        synchronized (server.store()) {
            assertEquals(net, server.store().user("1001").optString("bgImg"));
        }
        // The local copy of the cropped picture is returned as well and must exist.
        assertTrue(new File(data.getStringExtra("image_path_loc")).isFile());
        // The chooser hands the answer on to its caller.
        shadowOf(chooser).receiveResult(cropIntent, Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(net, shadowOf(chooser).getResultIntent().getStringExtra("image_path_net"));
    }

    // The method-level NATIVE mode overrides the class's LEGACY mode for this test alone, so
    // bitmaps carry real pixels to compare.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarPhotoComparesWithTheOriginalAndUploadsTheFilteredPicture() throws Exception {
        // What 我的资料's avatar starts, by the camera: corp type 1, with filters.
        Activity chooser = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), OperateChooseActivity.class)
                .putExtra("corp_type", 1));
        chooser.findViewById(R.id.album_operate_takephoto).performClick();
        Intent camera = shadowOf(chooser).getNextStartedActivity();
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, camerasAnswer(picture.getPath()));
        // As in the background test, the crop screen is built from the intent the chooser started.
        cropScreen = Robolectric.buildActivity(ImageCorpActivity.class, shadowOf(chooser).getNextStartedActivity()).create();
        AppHost.settle(1000);
        final ImageCorpActivity crop = cropScreen.start().resume().visible().get();
        final com.lorsanex.cloudread.view.CorpImageView image =
                (com.lorsanex.cloudread.view.CorpImageView) crop.findViewById(R.id.corp_imageview);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return image.getWidth() > 0 && image.getBitmap() != null;
            }
        }, 10000);
        android.view.View compare = crop.findViewById(R.id.imagefilter_compare_button);
        // The compare button stays hidden until a filter has been chosen.
        assertEquals(android.view.View.INVISIBLE, compare.getVisibility());
        int sepia = CameraFilterTest.filterPosition("SepiaFilter", 2);
        ((ImageFilterGridView) crop.findViewById(R.id.horizontal_grid)).performItemClick(null, sepia, sepia);
        assertEquals(android.view.View.VISIBLE, compare.getVisibility());
        // Kept to check that releasing the compare button brings back this same filtered bitmap.
        android.graphics.Bitmap filtered = shown(image);
        compare.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // While pressed, the view shows the screen's unfiltered mBitmap, compared by identity.
        assertTrue(shown(image) == AppHost.field(crop, "mBitmap"));
        compare.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(shown(image) == filtered && filtered != null);

        crop.findViewById(R.id.confirm_tv).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return crop.isFinishing();
            }
        }, 20000);
        // The avatar's address is stored in the user's "operPic" field; its last path segment
        // names the file under the store's img folder.
        String avatar;
        synchronized (server.store()) {
            avatar = server.store().user("1001").optString("operPic");
        }
        java.awt.image.BufferedImage sent = javax.imageio.ImageIO.read(new File(server.store().dataDir(),
                "img/" + avatar.substring(avatar.lastIndexOf('/') + 1)));
        // The pixel is sampled at a quarter of the width and three quarters of the height of the
        // uploaded picture.
        java.awt.Color middle = new java.awt.Color(sent.getRGB(sent.getWidth() / 4, sent.getHeight() * 3 / 4));
        assertEquals(200, middle.getRed(), 12); // the photo's red, not a blank picture
        // Green near 40 as well confirms the uploaded picture keeps the photo's colours.
        assertEquals(40, middle.getGreen(), 12);
    }

    private static android.graphics.Bitmap shown(android.widget.ImageView view) {
        // The cast assumes the view shows a BitmapDrawable; any other drawable throws a
        // ClassCastException.
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
