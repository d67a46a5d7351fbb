package com.lorsanex.cloudread.module.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.uploadimage.ChooseVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Picking videos on the device, as the cloud disk's upload menu offers it (result "PathList"). */
@RunWith(RobolectricTestRunner.class)
public class ChooseVideoTest {

    private static final List<String> DEVICE_VIDEOS = new ArrayList<String>();

    /** The device's video gallery: the files this test made. */
    public static class Videos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media.DATA});
            for (String path : DEVICE_VIDEOS) {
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
        File dir = Files.createTempDirectory("movies").toFile();
        DEVICE_VIDEOS.clear();
        String[] names = {"harbour.mp4", "parade.mp4"};
        String[] durations = {"65000", "3725000"};
        for (int i = 0; i < names.length; i++) {
            File video = new File(dir, names[i]);
            Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            DEVICE_VIDEOS.add(video.getPath());
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, durations[i]);
        }
        Robolectric.setupContentProvider(Videos.class, "media");
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
        ShadowMediaMetadataRetriever.reset();
    }

    @Test
    public void chosenVideosComeBackAsThePathList() {
        final ChooseVideoActivity picker = (ChooseVideoActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), ChooseVideoActivity.class));
        final GridView grid = (GridView) picker.findViewById(R.id.album_gridview);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2;
            }
        }, 10000);
        List<String> durations = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            durations.add(((TextView) grid.getChildAt(i).findViewById(R.id.video_duration)).getText().toString());
            grid.getChildAt(i).findViewById(R.id.ic_choice).performClick();
        }
        picker.findViewById(R.id.right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> chosen = new ArrayList<String>(shadowOf(picker).getResultIntent().getStringArrayListExtra("PathList"));
        Collections.sort(chosen);
        List<String> expected = new ArrayList<String>(DEVICE_VIDEOS);
        Collections.sort(expected);
        assertEquals(expected, chosen);
        Collections.sort(durations);
        assertEquals(java.util.Arrays.asList("1:05", "1:2:05"), durations);
    }
}
