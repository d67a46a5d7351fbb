/*
 * Opens FootprintActivity for user 1001 and checks that the loading overlay, the latest dialog, is
 * dismissed after the load. One test does this with shipped footprints and one with an emptied
 * "footmarks" table. Each test holds the store's monitor while the screen opens, so the server's
 * answer is delayed and the overlay is up first. With no data, a no-data picture row must show
 * instead.
 */
package com.lorsanex.cloudread.module.footprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The signed-in user's footprint list (FootprintActivity), against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FootprintListTest {

    /**
     * Replaced for every test in setUp.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
        server.stop();
    }

    private FootprintActivity open() {
        return (FootprintActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), FootprintActivity.class));
    }

    @Test
    public void theLoadingOverlayGoesOnceTheFootprintsAreIn() {
        final FootprintActivity footprints;
        synchronized (server.store()) { // a slow answer: the list is drawn while the request waits
            footprints = open();
            AppHost.settle(300);
        }
        // The test waits for at least 20 rows to reach the list before it checks the overlay.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.adapterOf(footprints, R.id.footprint_listview).getCount() >= 20;
            }
        }, 20000);
        AppHost.settle(300);
        // After the rows arrive, the most recent dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withNoFootprintsTheNoDataPictureShowsInsteadOfTheOverlay() {
        final FootprintActivity footprints;
        synchronized (server.store()) {
            // The table is emptied inside the lock, before the activity's request can be answered.
            server.store().table("footmarks").clear();
            footprints = open(); // the overlay is drawn while the request waits
            AppHost.settle(300);
        }
        // The "no more data" toast is the sign that the empty answer was handled.
        AppHost.settleUntil(AppHost.toast("没有更多数据"), 20000);
        AppHost.settle(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // getRefreshableView yields the inner ListView; the loop stops at the first child that
        // contains the no-data image.
        ListView list = ((PullToRefreshListView) footprints.findViewById(R.id.footprint_listview)).getRefreshableView();
        View picture = null;
        for (int i = 0; picture == null && i < list.getChildCount(); i++) {
            picture = list.getChildAt(i).findViewById(R.id.imageview_no_portal_data);
        }
        assertEquals(View.VISIBLE, picture.getVisibility());
    }
}
