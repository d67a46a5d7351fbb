/*
 * Runs the check-in flow on SignLocationActivity, which lists places from a file named by the
 * "amap.poi.file" system property. The place list is narrowed by search text, and picking a place
 * opens SignPublishActivity. Publishing there must add one footmark row for the user to the
 * server's store. The test compares the count of rows before and after, and checks the fields of
 * the newest row.
 */
package com.lorsanex.cloudread.module.footprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Checking in: the places within 500 m of the position (the AMap stand-ins read stubs/places.json
 * and the default position, central Beijing), filtered, and the check-in posted to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /**
     * A new server is created in setUp for each test, after the place-file property has been set.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The property must be set before the activity is launched so that the place search can
        // find the file. Making the path absolute ties it to the current working directory.
        System.setProperty("amap.poi.file", new File("stubs/places.json").getAbsolutePath());
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
        server.stop();
    }

    /**
     * Reads the title of every item in the list's current adapter. It reflects filtered contents
     * and needs no laid-out rows, since each item is cast to PoiItemDetail.
     */
    private List<String> shown(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((com.amap.api.services.poisearch.PoiItemDetail) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Iterates the "footmarks" table while holding the store's monitor and copies the matching
     * rows out. This lets the caller read them after the lock is released without the table
     * changing underneath.
     */
    private List<JSONObject> marksOf(String userName) {
        List<JSONObject> marks = new ArrayList<JSONObject>();
        synchronized (server.store()) {
            for (JSONObject mark : server.store().table("footmarks")) {
                if (userName.equals(mark.optString("userName"))) {
                    marks.add(mark);
                }
            }
        }
        return marks;
    }

    @Test
    public void nearbyPlaceIsFilteredPickedAndTheCheckInIsStoredAsPrivate() {
        // What the Me tab's check-in button starts.
        final SignLocationActivity map = (SignLocationActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), SignLocationActivity.class));
        final ListView list = (ListView) map.findViewById(R.id.poi_list);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits for at least four places, settles, and then requires exactly
                // four. Any duplicate or extra place arriving late would make the size check fail.
                return list.getAdapter().getCount() >= 4;
            }
        }, 10000);
        AppHost.settle(300);
        List<String> near = shown(list);
        assertEquals(4, near.size()); // each place once; the farther ones are left out
        assertTrue(near.containsAll(java.util.Arrays.asList("天安门城楼", "天安门广场", "中山公园", "劳动人民文化宫")));

        ((EditText) map.findViewById(R.id.poi_search_edit)).setText("tam"); // pinyin initials of 天安门
        // The filtered titles are sorted before comparing, because the test does not fix the order
        // of the hits.
        assertEquals(java.util.Arrays.asList("天安门城楼", "天安门广场"), sortedCopy(shown(list)));
        // The index is looked up in the filtered list, because that is the one the click position
        // refers to.
        int square = shown(list).indexOf("天安门广场");
        AppHost.settle(200);
        // The click passes the adapter's own row view for that position and uses the index as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(square, null, list), square, square);

        // The screen that the item click started, which must be SignPublishActivity.
        final SignPublishActivity publish = (SignPublishActivity) AppHost.follow(map);
        assertEquals("天安门广场", ((android.widget.TextView) publish.findViewById(R.id.sign_poi_name)).getText().toString());
        ((EditText) publish.findViewById(R.id.sign_content_edit)).setText("看升旗");
        publish.findViewById(R.id.access_layout).performClick(); // 私密
        assertEquals("私密", ((android.widget.TextView) publish.findViewById(R.id.access_name)).getText().toString());
        // The count taken before publishing makes the later check relative to whatever reader1
        // rows the shipped data holds.
        final int before = marksOf("reader1").size();
        publish.findViewById(R.id.right_button).performClick();
        // The publish screen finishing marks that the post has completed.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return publish.isFinishing();
            }
        }, 10000);
        List<JSONObject> marks = marksOf("reader1");
        assertEquals(before + 1, marks.size());
        // The last matching row is taken as the new one, since rows are appended to the table.
        JSONObject mine = marks.get(marks.size() - 1);
        assertEquals("看升旗", mine.optString("content"));
        assertEquals("天安门广场", mine.optString("address"));
        // "1" is the type that the private access choice must produce.
        assertEquals("1", mine.optString("type"));
        // The latitude is compared to within 1e-6 degrees.
        assertEquals(39.905690, mine.optDouble("lat"), 1e-6);
    }

    /**
     * Sorts a copy so that the list passed in keeps its order.
     */
    private static List<String> sortedCopy(List<String> in) {
        List<String> copy = new ArrayList<String>(in);
        java.util.Collections.sort(copy);
        return copy;
    }
}
