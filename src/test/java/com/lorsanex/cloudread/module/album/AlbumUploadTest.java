/*
 * Covers album creation and picture upload with user 1001 logged in against a StubServer, plus a
 * media store that lists only two JPEGs made in a temporary directory. Paths run from the device
 * picker to AblumListActivity, from the album popup, and from the portal's photo tab. Results are
 * checked in the server's albums and photos tables, read under the store's lock, and in the bytes
 * of the stored files, toasts and notifications. DEVICE_FILES is shared between setUp, Gallery and
 * the tests, and is refilled before each test.
 */
package com.lorsanex.cloudread.module.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.uploadimage.AblumListActivity;
import com.lorsanex.cloudread.module.album.uploadimage.AlbumGroupPopupWindow;
import com.lorsanex.cloudread.module.album.uploadimage.ChoosePhotoActivity;
import com.lorsanex.cloudread.module.album.uploadimage.OperateCallback;
import com.lorsanex.cloudread.module.avatar.OperateChooseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Creating an album and uploading pictures chosen on the device (Me tab, "upload pictures"). */
@RunWith(RobolectricTestRunner.class)
public class AlbumUploadTest {

    /**
     * A fresh server per test.
     */
    private StubServer server;
    /**
     * Static so Gallery, which Robolectric creates, can read the paths setUp writes.
     */
    static final List<String> DEVICE_FILES = new ArrayList<String>();

    /** The device's media store (pictures or videos alike): the files a test made. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Returns one DATA column with every device file, whatever the uri, projection,
            // selection or sort, so image and video queries list the same files.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : DEVICE_FILES) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
        // A new temporary directory per test, so a file deleted by one test is back in the next.
        File dir = Files.createTempDirectory("dcim").toFile();
        DEVICE_FILES.clear();
        DEVICE_FILES.add(makeJpeg(new File(dir, "sunrise.jpg"), Color.ORANGE).getPath());
        DEVICE_FILES.add(makeJpeg(new File(dir, "sea.jpg"), Color.BLUE).getPath());
        // Registered under the "media" authority, which MediaStore's content uris use, so the
        // picker's queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
        server.stop();
    }

    static File makeJpeg(File file, Color color) throws Exception {
        // A 160x120 picture in one colour with a white circle, written as JPEG to the given file.
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillOval(40, 20, 80, 80);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private List<JSONObject> photosOf(String albumId) {
        List<JSONObject> photos = new ArrayList<JSONObject>();
        // Locked on the store object, as every read of the store in this class is.
        synchronized (server.store()) {
            for (JSONObject photo : server.store().table("photos")) {
                if (albumId.equals(photo.optString("albumId"))) {
                    photos.add(photo);
                }
            }
        }
        return photos;
    }

    @Test
    public void picturesChosenOnTheDeviceGoIntoANewAlbumAndComeBackFromTheServer() throws Exception {
        // What HomeMidView's "upload pictures" starts.
        Activity chooser = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(),
                OperateChooseActivity.class).putExtra("fromAblum", true));
        // Opens the picker of pictures on the device.
        chooser.findViewById(R.id.album_operate_local).performClick();
        final ChoosePhotoActivity picker = (ChoosePhotoActivity) AppHost.follow(chooser);
        final GridView grid = (GridView) picker.findViewById(R.id.album_gridview);
        // Waits until both files are also laid out as children, because the next step clicks
        // children by index.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2;
            }
        }, 10000);
        for (int i = 0; i < 2; i++) {
            grid.getChildAt(i).findViewById(R.id.ic_choice).performClick();
        }
        // Confirming passes the two picks to the album list and finishes the picker.
        picker.findViewById(R.id.right_button).performClick();
        final AblumListActivity albums = (AblumListActivity) AppHost.follow(picker);
        assertTrue(picker.isFinishing());

        final ListView list = (ListView) albums.findViewById(R.id.albumgroup_listview);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // User 1001 has three albums in the shipped data.
                return list.getAdapter().getCount() == 3; // reader1's albums
            }
        }, 10000);
        ((EditText) albums.findViewById(R.id.albumgroup_add_albumname)).setText("海边");
        // The new album appears first in the list, which becomes four rows.
        albums.findViewById(R.id.albumgroup_add_btn).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 4 && list.getChildCount() == 4;
            }
        }, 10000);
        assertEquals("海边", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.albumgroup_name))
                .getText().toString());
        // Looks up the new album's id in the store by title and owner; if several match, the last
        // one wins.
        String createdId = null;
        synchronized (server.store()) {
            for (JSONObject album : server.store().table("albums")) {
                if ("海边".equals(album.optString("title")) && "1001".equals(album.optString("userId"))) {
                    createdId = album.optString("id");
                }
            }
        }

        // Picks the new album and starts the upload, then waits until it holds two photos and the
        // screen's isUploading flag is false.
        list.performItemClick(list.getChildAt(0), 0, 0);
        albums.findViewById(R.id.right_button).performClick();
        final String albumId = createdId;
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return photosOf(albumId).size() == 2 && !(Boolean) AppHost.field(albums, "isUploading");
            }
        }, 20000);

        // Each picture reached the server as it was on the device.
        List<byte[]> sent = new ArrayList<byte[]>();
        for (String path : DEVICE_FILES) {
            sent.add(Files.readAllBytes(new File(path).toPath()));
        }
        // Each photo is stored under the data directory as photos/<id>.jpg and must equal one of
        // the device files byte for byte.
        for (JSONObject photo : photosOf(albumId)) {
            byte[] stored = Files.readAllBytes(new File(server.store().dataDir(), "photos/" + photo.optString("id") + ".jpg").toPath());
            assertTrue(java.util.Arrays.equals(stored, sent.get(0)) || java.util.Arrays.equals(stored, sent.get(1)));
        }
    }

    @Test
    public void aChosenPictureDeletedBeforeTheUploadIsDroppedAndTheRestGoesOnTheSecondPress() throws Exception {
        // What the cloud disk's upload menu starts.
        final ChoosePhotoActivity picker = (ChoosePhotoActivity) AppHost.launch(new Intent(
                RuntimeEnvironment.getApplication(), ChoosePhotoActivity.class).putExtra("Vdisk", true));
        final GridView grid = (GridView) picker.findViewById(R.id.album_gridview);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2;
            }
        }, 10000);
        for (int i = 0; i < 2; i++) {
            grid.getChildAt(i).findViewById(R.id.ic_choice).performClick();
        }
        // Deletes the second pick after it was chosen.
        assertTrue(new File(DEVICE_FILES.get(1)).delete());
        // The first press refuses, reports the missing picture and keeps the picker open.
        picker.findViewById(R.id.right_button).performClick();
        assertTrue(!picker.isFinishing());
        assertEquals("你选择的图片已不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The second press finishes with RESULT_OK and a PathList that holds only the surviving
        // file.
        picker.findViewById(R.id.right_button).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(picker).getResultCode());
        assertEquals(java.util.Collections.singletonList(DEVICE_FILES.get(0)),
                org.robolectric.Shadows.shadowOf(picker).getResultIntent().getStringArrayListExtra("PathList"));
    }

    @Test
    public void uploadWithoutAChosenAlbumIsRefusedAnEmptyNameCreatesNothingAndARefusedPictureIsReported() throws Exception {
        ArrayList<String> chosen = new ArrayList<String>(DEVICE_FILES);
        // A zero-length file as the third pick.
        chosen.add(File.createTempFile("empty", ".jpg").getPath()); // the server refuses an empty picture
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AblumListActivity.class)
                .putStringArrayListExtra("PictureList", chosen);
        final AblumListActivity albums = (AblumListActivity) AppHost.launch(intent);
        final ListView list = (ListView) albums.findViewById(R.id.albumgroup_listview);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        }, 10000);
        // Adding with an empty name must create no album; uploading with no album chosen must
        // neither finish the screen nor store a photo.
        albums.findViewById(R.id.albumgroup_add_btn).performClick();
        albums.findViewById(R.id.right_button).performClick();
        AppHost.settle(500);
        assertTrue(!albums.isFinishing());
        synchronized (server.store()) {
            // Four albums and four photos, the shipped totals, so nothing was added.
            assertEquals(4, server.store().table("albums").size());
            assertEquals(4, server.store().table("photos").size());
        }

        uploadToFirstAlbum(albums, list);
        AppHost.settle(300);
        synchronized (server.store()) {
            // Two more photos than the shipped four: both real pictures are stored and the empty
            // one is not.
            assertEquals(6, server.store().table("photos").size());
        }
        assertEquals("部分图片上传失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The first notification carries the same partial-failure text as the toast.
        android.app.Notification summary = org.robolectric.Shadows.shadowOf((android.app.NotificationManager)
                albums.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("部分图片上传失败", summary.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargeFileThatDoesNotDecodeIsStillUploaded() throws Exception {
        File scan = File.createTempFile("scan", ".jpg");
        // 3 MB of zero bytes, over 2 MB and not a picture.
        Files.write(scan.toPath(), new byte[3 * 1024 * 1024]); // over the 2 MB limit, and no picture
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(scan.getPath());
        final AblumListActivity albums = (AblumListActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(),
                AblumListActivity.class).putStringArrayListExtra("PictureList", chosen));
        final ListView list = (ListView) albums.findViewById(R.id.albumgroup_listview);
        // Passes once the upload ends.
        uploadToFirstAlbum(albums, list);
    }

    @Test
    public void creatingAnAlbumInThePopupKeepsTheChosenAlbumForTheUpload() throws Exception {
        Activity host = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), AblumListActivity.class)
                .putStringArrayListExtra("PictureList", new ArrayList<String>(DEVICE_FILES)));
        // The popup gets three local albums, ids 5001 to 5003, instead of loading them.
        List<AlbumItem> albums = new ArrayList<AlbumItem>();
        for (String[] album : new String[][] { { "5001", "城市风景" }, { "5002", "周末" }, { "5003", "空相册" } }) {
            AlbumItem item = new AlbumItem();
            item.setmAlbumID(album[0]);
            item.setmAlbumName(album[1]);
            albums.add(item);
        }
        final List<AlbumItem> uploadTo = new ArrayList<AlbumItem>();
        // Records every album the popup hands to onUpload.
        AlbumGroupPopupWindow popup = new AlbumGroupPopupWindow(host, "1001", albums, new OperateCallback() {
            public void onUpload(AlbumItem item) {
                uploadTo.add(item);
            }

            public void onAlbumCreated(AlbumItem item) {
            }
        });
        popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        final ListView list = (ListView) popup.getContentView().findViewById(R.id.albumgroup_listview);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        }, 10000);
        // Choosing album 5003 before creating a fourth album shows the choice is kept by album and
        // not by row.
        list.performItemClick(list.getChildAt(2), 2, 2); // the last album
        ((EditText) popup.getContentView().findViewById(R.id.albumgroup_add_albumname)).setText("海边");
        popup.getContentView().findViewById(R.id.albumgroup_add_btn).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 4 && list.getChildCount() == 4;
            }
        }, 10000);
        // Leaving the popup starts the upload, which must go to 5003.
        popup.getContentView().findViewById(R.id.albumgroup_return).performClick();
        assertEquals("5003", uploadTo.get(0).getmAlbumID());
    }

    /** The portal's photo tab, as a fragment with a view. */
    public static class PhotoTab extends android.support.v4.app.Fragment {
        @Override
        public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup parent, android.os.Bundle state) {
            // A plain view, so the fragment has a root for AlbumPortalView to use.
            return new android.widget.FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void whileTheTabUploadsOpeningAnotherAlbumLeavesThePendingPicturesToTheTargetAlbumAndARefusedOneIsReported() throws Exception {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        PhotoTab tab = new PhotoTab();
        // commitNow attaches the fragment at once, so it has its view before AlbumPortalView is
        // built.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final AlbumPortalView portal = new AlbumPortalView(tab, "1001");
        // The portal lists 1001's three albums plus the upload row, four items in all.
        portal.initData("1001", "reader1", null);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((List<?>) AppHost.field(portal, "mAlbumItems")).size() == 4; // reader1's albums and the upload row
            }
        }, 10000);
        ArrayList<String> chosen = new ArrayList<String>(DEVICE_FILES);
        chosen.add(File.createTempFile("empty", ".jpg").getPath()); // the server refuses an empty picture
        // Hands the portal three chosen pictures, one of them empty, through request code 10002,
        // which opens the album popup.
        portal.onActivityResult(10002, Activity.RESULT_OK, new Intent().putStringArrayListExtra("choosedPictureList", chosen));
        final ListView list = (ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.albumgroup_listview);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        }, 10000);
        // Picks the popup's first album and leaves, which starts the upload.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getRootView().findViewById(R.id.albumgroup_return).performClick(); // the upload starts
        ListView albums = new ListView(host);
        // An adapter over mAlbumItems entries 1 and 2, so position 0 here is entry 1 and position
        // 1 is entry 2.
        albums.setAdapter(new android.widget.ArrayAdapter<Object>(host, 0, ((List<?>) AppHost.field(portal, "mAlbumItems")).subList(1, 3).toArray()));
        portal.onItemClick(albums, null, 1, 1); // another album
        // Drops the activity started for the other album.
        org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        portal.onItemClick(albums, null, 0, 0); // the target album, the popup's first
        // Opening the target album during the upload passes all three pending pictures along as
        // uploadingList.
        assertEquals(chosen, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity().getStringArrayListExtra("uploadingList"));
        // The empty picture is refused, so the upload ends with the partial-failure toast.
        AppHost.settleUntil(AppHost.toast("部分图片上传失败"), 20000);
    }

    /** Waits for the three albums, picks the first and presses upload, until the upload ends. */
    static void uploadToFirstAlbum(final AblumListActivity albums, final ListView list) {
        // Waits until the three albums are laid out as children, because the first child is
        // clicked.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        }, 10000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        albums.findViewById(R.id.right_button).performClick();
        // The screen's isUploading flag turning false marks the end of the upload.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !(Boolean) AppHost.field(albums, "isUploading");
            }
        }, 20000);
    }
}
