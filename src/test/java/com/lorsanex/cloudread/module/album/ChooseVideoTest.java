/*
 * Robolectric tests of ChooseVideoActivity that create small video files in a temporary folder,
 * put their paths in the shared AlbumUploadTest.DEVICE_FILES list and register the AlbumUploadTest
 * Gallery provider under the "media" authority, so the picker's grid lists those files. Each
 * file's duration is set on ShadowMediaMetadataRetriever by path. A test launches the picker
 * through AppHost, waits until the grid has laid out one child per file, clicks each item's choice
 * icon and then the right button, and compares the "PathList" in the result with the files and the
 * shown durations with the expected text. tearDown closes the screens and resets the shadow
 * metadata, so no duration carries over to a later test.
 */
package com.lorsanex.cloudread.module.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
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

    @Before
    public void setUp() throws Exception {
        // Each test gets a new folder, so files from an earlier run never show up in the grid.
        File dir = Files.createTempDirectory("movies").toFile();
        // The list is static and shared with AlbumUploadTest, so entries left by any earlier test
        // would otherwise add items to the grid.
        AlbumUploadTest.DEVICE_FILES.clear();
        String[] names = {"harbour.mp4", "parade.mp4"};
        // Durations are in milliseconds: 65000 is 65 s, shown as "1:05"; 3725000 is 3725 s, that
        // is 1 h 2 min 5 s, shown as "1:2:05", with hours and minutes unpadded.
        String[] durations = {"65000", "3725000"};
        for (int i = 0; i < names.length; i++) {
            File video = new File(dir, names[i]);
            // Only the first eight bytes of an MP4 "ftyp" box are written; the shown duration
            // comes from the shadow retriever, not from these bytes.
            Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            AlbumUploadTest.DEVICE_FILES.add(video.getPath());
            // Metadata is keyed by the exact path, so the same getPath() string is used for the
            // list and the retriever.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, durations[i]);
        }
        // The provider is registered after the files exist and are listed.
        Robolectric.setupContentProvider(AlbumUploadTest.Gallery.class, "media");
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
        // Both counts are needed: the adapter can already hold two items before the grid has
        // created the child views that getChildAt reads below.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2;
            }
        }, 10000);
        // Durations are read in grid order, which the test does not rely on, so they are sorted
        // before the check.
        List<String> durations = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            durations.add(((TextView) grid.getChildAt(i).findViewById(R.id.video_duration)).getText().toString());
            // Clicking the choice icon marks the item as chosen; the right button then returns
            // every chosen path.
            grid.getChildAt(i).findViewById(R.id.ic_choice).performClick();
        }
        picker.findViewById(R.id.right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> chosen = new ArrayList<String>(shadowOf(picker).getResultIntent().getStringArrayListExtra("PathList"));
        // Both lists are sorted, because the picker may return the paths in another order than the
        // device list.
        Collections.sort(chosen);
        List<String> expected = new ArrayList<String>(AlbumUploadTest.DEVICE_FILES);
        Collections.sort(expected);
        assertEquals(expected, chosen);
        // Sorted as strings, "1:05" comes before "1:2:05", matching the expected order.
        Collections.sort(durations);
        assertEquals(java.util.Arrays.asList("1:05", "1:2:05"), durations);
    }

    @Test
    public void aVideoWithoutADurationIsListedAsZeroAndCanBeChosen() throws Exception {
        // The clip goes into the folder setUp made, but gets no duration in the shadow retriever.
        File clip = new File(new File(AlbumUploadTest.DEVICE_FILES.get(0)).getParentFile(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        AlbumUploadTest.DEVICE_FILES.add(clip.getPath());
        final ChooseVideoActivity picker = (ChooseVideoActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), ChooseVideoActivity.class));
        final GridView grid = (GridView) picker.findViewById(R.id.album_gridview);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3;
            }
        }, 10000);
        // Appended last to the device list, the clip is expected as the third adapter item.
        assertEquals(clip.getPath(), grid.getAdapter().getItem(2));
        // With no duration known, the row shows "0:00", and the clip can still be chosen.
        assertEquals("0:00", ((TextView) grid.getChildAt(2).findViewById(R.id.video_duration)).getText().toString());
        grid.getChildAt(2).findViewById(R.id.ic_choice).performClick();
        picker.findViewById(R.id.right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList(clip.getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("PathList"));
    }
}
