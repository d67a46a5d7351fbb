package com.lorsanex.cloudread.module.footprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.AlbumBrowseTest;
import com.lorsanex.cloudread.module.me.PortalFragment;
import com.lorsanex.cloudread.view.HeadZoomPullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The footprints tab of the own portal page (hosted as in AlbumBrowseTest): pages of 20, delete,
 * and one footprint on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class FootprintListTest {

    private StubServer server;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        AppHost.closeAll();
        server.stop();
    }

    /** Footprint rows shown (the padding row, whose id is its height, left out). */
    private static int records(ListView list) {
        FootprintAdapter adapter = (FootprintAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 2) { // a footprint row (not the empty or padding row)
                n++;
            }
        }
        return n;
    }

    @Test
    public void ownFootprintsComeInPagesOneIsDeletedAndOneOpensOnTheMap() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        PortalFragment portal = PortalFragment.newInstance(null);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, portal).commitNow();
        AppHost.settle(300);
        AlbumBrowseTest.clickText(portal.getView().findViewById(R.id.portalInfoTabsView1),
                host.get().getString(R.string.footprint));
        HeadZoomPullToRefreshListView pull = (HeadZoomPullToRefreshListView) portal.getView()
                .findViewById(R.id.listview_portal);
        final ListView list = pull.getRefreshableView();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return records(list) == 20;
            }
        }, 10000);
        // A pull from the end: PortalFragment.loadMore passes it to the tab.
        ((FootprintPortalView) AppHost.field(portal, "mFootprintPortalView")).onRefresh(PullToRefreshBase.Mode.PULL_FROM_END);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return records(list) == 25;
            }
        }, 10000);

        FootprintAdapter adapter = (FootprintAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        final FootprintRecord newest = (FootprintRecord) adapter.getItem(0);
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.footprint_del_image).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return records(list) == 24;
            }
        }, 10000);
        synchronized (server.store()) {
            for (JSONObject mark : server.store().table("footmarks")) {
                assertEquals(false, newest.getmID().equals(mark.optString("id")));
            }
        }

        FootprintRecord second = (FootprintRecord) adapter.getItem(0);
        adapter.getView(0, null, list).findViewById(R.id.footprint_layout).performClick();
        Intent map = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(FootprintMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(second.getmLatitude(), map.getDoubleExtra("key_footprint_latitude", 0), 1e-9);
        FootprintMapActivity shown = (FootprintMapActivity) AppHost.launch(map);
        assertEquals(second.getmPOIName(), map.getStringExtra("key_footprint_title"));
        assertEquals(false, shown.isFinishing());
    }
}
