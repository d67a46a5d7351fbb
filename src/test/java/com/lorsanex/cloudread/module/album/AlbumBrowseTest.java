package com.lorsanex.cloudread.module.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.imagebroswer.ImageBrowserActivity;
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
 * A user's albums by day in the photos tab of the portal page (PortalFragment, which no screen
 * of the app opens yet: the test hosts it as its code expects), an album's photos, and the
 * owner's deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumBrowseTest {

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

    /** The own portal page, on the tab with the given label. */
    static PortalFragment openPortalTab(ActivityController<FragmentActivity> host, String tab) {
        FragmentActivity activity = host.get();
        PortalFragment portal = PortalFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, portal).commitNow();
        AppHost.settle(300);
        ViewGroup tabs = (ViewGroup) portal.getView().findViewById(R.id.portalInfoTabsView1);
        clickText(tabs, tab);
        return portal;
    }

    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list position of the album row of a day ("今" for today, else the day of month). */
    static Integer dayRow(ListView list, String day) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row == null ? null : (TextView) row.findViewById(R.id.album_createtime_day);
            if (text != null && day.equals(text.getText().toString())) {
                return i;
            }
        }
        return null;
    }

    private int photosOf(String albumId) {
        int n = 0;
        synchronized (server.store()) {
            for (JSONObject photo : server.store().table("photos")) {
                if (albumId.equals(photo.optString("albumId"))) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void albumsShowByDayAnAlbumOpensItsPhotosAndTheOwnerDeletesAPhotoAndAnAlbum() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        PortalFragment portal = openPortalTab(host, host.get().getString(R.string.photo));
        final ListView list = ((HeadZoomPullToRefreshListView) portal.getView().findViewById(R.id.listview_portal))
                .getRefreshableView();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dayRow(list, "10") != null;
            }
        }, 10000);
        // Rows after the headers: today (the upload tile), 2026-12-14, 2026-12-10, then padding.
        assertTrue(dayRow(list, "今") < dayRow(list, "14") && dayRow(list, "14") < dayRow(list, "10"));
        View dec14 = list.getAdapter().getView(dayRow(list, "14"), null, list);
        assertEquals("12/2026", ((TextView) dec14.findViewById(R.id.album_createtime_month)).getText().toString());
        GridView dec14Albums = (GridView) dec14.findViewById(R.id.album_gridview);
        assertEquals(2, dec14Albums.getAdapter().getCount());
        View dec10 = list.getAdapter().getView(dayRow(list, "10"), null, list);
        GridView dec10Albums = (GridView) dec10.findViewById(R.id.album_gridview);
        AlbumItem city = (AlbumItem) dec10Albums.getAdapter().getItem(0);
        assertEquals("城市风景", city.getmAlbumName());
        assertEquals(2, city.getmImageCount());

        // Open the album and delete its first photo.
        dec10Albums.performItemClick(null, 0, 0);
        final ImageBrowserActivity browser = (ImageBrowserActivity) AppHost.follow(host.get());
        final TextView page = (TextView) browser.findViewById(R.id.browser_page);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1/2".equals(page.getText().toString())
                        && ((android.support.v4.view.ViewPager) browser.findViewById(R.id.browser_viewpager))
                                .getAdapter().getCount() == 2;
            }
        }, 10000);
        browser.findViewById(R.id.browser_del).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1/1".equals(page.getText().toString());
            }
        }, 10000);
        assertEquals(1, photosOf("5001"));

        // Delete the empty album of 2026-12-14.
        View dec14Row = list.getAdapter().getView(dayRow(list, "14"), null, list);
        GridView grid = (GridView) dec14Row.findViewById(R.id.album_gridview);
        View cell = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View each = grid.getAdapter().getView(i, null, grid);
            if ("空相册".equals(((TextView) each.findViewById(R.id.album_gridview_albumname)).getText().toString())) {
                cell = each;
            }
        }
        cell.findViewById(R.id.album_gridview_albumdel).performClick();
        PopupWindow confirm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.album_del_confirm).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.store()) {
                    for (JSONObject album : server.store().table("albums")) {
                        if ("5003".equals(album.optString("id"))) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }, 10000);
        assertTrue(shadowOf(browser).getNextStartedActivity() == null);
    }

    @Test
    public void anotherUsersAlbumIsListedButItsPhotosCannotBeDeleted() throws Exception {
        // reader2 has one album; reader1 may not delete its photo.
        JSONObject page = new JSONObject(AlbumUploadTest.get(
                "http://api.example/cloudapi/mbfront/album/strangerAlbumList.htm?strangerId=1002&pageNo=1&pageSize=10"));
        assertEquals(1, page.getJSONObject("content").getJSONArray("itemList").length());
        JSONObject refused = new JSONObject(AlbumUploadTest.post(
                "https://api.example/cloudapi/mbfront/album/deletePhoto.xhtm", "photoId=7004&tk=tk-1001"));
        assertEquals(403, refused.getInt("code"));
        assertEquals(1, photosOf("5004"));
    }
}
