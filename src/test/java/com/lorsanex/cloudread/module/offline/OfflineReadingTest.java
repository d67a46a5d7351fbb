/*
 * Runs offline reading end to end against a stub server, with external storage mounted and the
 * network set to wifi before each test. The offline screen's switch downloads each listed
 * channel's package, and the wait ends when finished reports as many completed rows as there are
 * channels. A channel's list is then read from its package and checked against the store. The
 * server is stopped before an article opens, and webView finds the article's WebView so its loaded
 * content can be checked.
 */
package com.lorsanex.cloudread.module.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.module.news.OfflineNewsContentActivity;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Offline reading: the channels' packages downloaded on wifi, a channel's list and an article read offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineReadingTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startWithShippedData();
        // Services, mounted storage and wifi are all set up before any test opens the offline
        // screen.
        AppHost.bindServices();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.lorsanex.cloudread.vdisk.DiskTest.onWifi();
    }

    @After
    public void stopServer() {
        AppHost.closeAll();
        server.stop();
    }

    /** Finished packages (status 4) in _queue_info. */
    static int finished() {
        // Queries the app's provider for _queue_info rows whose STATUS is "4" and returns their
        // count. The cursor is closed before returning.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.lorsanex.cloudread.provider/_queue_info"), null, "STATUS = ? ",
                new String[] { "4" }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Searches the view tree depth first and returns the first WebView in child order, or null
     * when there is none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void downloadsTheChannelsAndReadsAnArticleOffline() throws Exception {
        final MyOfflineActivity offline = (MyOfflineActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), MyOfflineActivity.class));
        final ListView channels = (ListView) offline.findViewById(R.id.download_List);
        // on a fresh install, a channel tapped before any download asks for its download first
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        assertEquals("请先下载该栏目！", ShadowToast.getTextOfLatestToast());
        ((CompoundButton) offline.findViewById(R.id.button_offline_switch)).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter may still be null or empty at first. The wait ends when every listed
                // channel has a finished row, for example 5 channels and 5 rows, within 30000.
                return channels.getAdapter() != null && channels.getAdapter().getCount() > 0
                        && finished() == channels.getAdapter().getCount();
            }
        }, 30000);
        com.lorsanex.cloudread.module.offline.service.Queue first =
                (com.lorsanex.cloudread.module.offline.service.Queue) channels.getAdapter().getItem(0);
        // Each package is saved as LOCALPATH + "offline/" + the channel id + ".zip".
        assertTrue(new File(SysConstants.LOCALPATH + "offline/" + first.getId() + ".zip").isFile());

        // the channel's list, read from the package
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        // The list activity is the one the offline screen started on the tap.
        final Activity list = AppHost.follow(offline);
        assertTrue(list instanceof OfflineNewsListActivity);
        final ListView items = (ListView) list.findViewById(R.id.offline_download_List);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return items.getAdapter().getCount() > 0;
            }
        }, 10000);
        // The expected list is the store's news for that channel's id, compared by count and by
        // the first title.
        List<JSONObject> news = server.store().news(String.valueOf(first.getId()), false);
        assertEquals(news.size(), items.getAdapter().getCount());
        assertEquals(news.get(0).optString("title"), ((NewsInfo) items.getAdapter().getItem(0)).getTitle());

        // an article, from the package alone
        server.stop();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Activity article = AppHost.follow(list);
        assertTrue(article instanceof OfflineNewsContentActivity);
        AppHost.settle(300);
        WebView page = webView(article.getWindow().getDecorView());
        assertNotNull(page);
        // The page may be loaded either as data with a base URL or from a URL, so whichever was
        // used is checked. String.valueOf turns a missing URL into "null", which then fails the
        // contains check.
        String shown = shadowOf(page).getLastLoadDataWithBaseURL() != null
                ? shadowOf(page).getLastLoadDataWithBaseURL().data : String.valueOf(shadowOf(page).getLastLoadedUrl());
        // The shown text is passed as the message, so a failure prints what the page actually
        // loaded.
        assertTrue(shown, shown.contains(news.get(0).optString("abstract")));
    }
}
