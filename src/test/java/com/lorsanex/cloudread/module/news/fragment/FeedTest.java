/*
 * Drives the first news channel of the main screen against a stub server and compares the titles
 * in its list adapter with the store's items for channel 265. The first load must show the first
 * 20 in order, and a load-more must append the rest. A failed next page must be asked for again by
 * the following load-more, and an empty channel must end on the no-more footer. firstChannel
 * builds the screen, shownTitles reads the adapter's list, and each step waits with settleUntil up
 * to 20000.
 */
package com.lorsanex.cloudread.module.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.module.news.adapter.EventsListAdapter;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Handler;
import stubserver.Request;
import stubserver.Response;
import stubserver.StubServer;

/** The first channel on the main screen, fed by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startWithShippedData();
    }

    @After
    public void stopServer() {
        AppHost.closeAll();
        server.stop();
    }

    private FirstNewsFragment firstChannel() {
        // Services are bound before SlidingActivity starts, the same order OfflineReadingTest uses
        // in its setup.
        AppHost.bindServices();
        AppCompatActivity main = (AppCompatActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
        // The news fragment sits in center_frame. instantiateItem at position 0 hands back the
        // pager's first page, creating it if it is not there yet.
        ViewPager pager = ((NewsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.center_frame)).getViewPage();
        return (FirstNewsFragment) pager.getAdapter().instantiateItem(pager, 0);
    }

    private List<String> shownTitles(FirstNewsFragment first) {
        List<String> titles = new ArrayList<String>();
        // Reads the adapter's backing list, so the result holds only the items loaded so far and
        // is empty before the first response.
        for (NewsInfo info : ((EventsListAdapter) first.getmRecyclerView().getListView().getAdapter()).getList()) {
            titles.add(info.getTitle());
        }
        return titles;
    }

    @Test
    public void firstChannelShowsTheServersItemsInOrderAndTheNextPageAddsTheRest() {
        List<String> expected = new ArrayList<String>();
        // The expected order is the store's order for channel 265.
        for (JSONObject item : server.store().news("265", false)) {
            expected.add(item.optString("title"));
        }
        final FirstNewsFragment first = firstChannel();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !shownTitles(first).isEmpty();
            }
        }, 20000);
        // The first response fills exactly one page. With 30 stored items, for example, titles 0
        // to 19 must be shown, in the store's order.
        assertEquals(expected.subList(0, 20), shownTitles(first));

        // onLoadMore is called directly rather than by scrolling the list.
        first.onLoadMore();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shownTitles(first).size() > 20;
            }
        }, 20000);
        // After one more page the whole store list matches, so that page must hold every remaining
        // item with no repeats.
        assertEquals(expected, shownTitles(first));
    }

    private static boolean noMoreShown(FirstNewsFragment first) {
        // Reads the private mTvEmpty view by reflection. Visible means the list is showing its
        // no-more footer.
        return ((View) AppHost.field(first.getmRecyclerView(), "mTvEmpty")).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgainByTheNextLoadMore() {
        List<String> expected = new ArrayList<String>();
        for (JSONObject item : server.store().news("265", false)) {
            expected.add(item.optString("title"));
        }
        // the first next-page request fails, later ones are answered
        final String feed = "/cloudapi/ydsy/index_vSixthBanner.htm";
        // The real handler is kept so the wrapper can pass every other request on to it.
        final Handler real = server.routes().find(feed);
        final AtomicInteger pages = new AtomicInteger();
        server.routes().add(feed, new Handler() {
            public Response handle(Request request) throws Exception {
                // Only requests with a page parameter are counted, so the first load always
                // reaches the real handler. Trace: the first load is answered, the first load-more
                // sets pages to 1 and gets 500, and the second load-more sets pages to 2 and is
                // answered.
                if (request.params().containsKey("page") && pages.incrementAndGet() == 1) {
                    return Response.text(500, "busy");
                }
                return real.handle(request);
            }
        });
        final FirstNewsFragment first = firstChannel();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !shownTitles(first).isEmpty();
            }
        }, 20000);

        first.onLoadMore();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the failed request has happened and the footer shows for it.
                return pages.get() == 1 && noMoreShown(first);
            }
        }, 20000);
        // The failure must leave the first page exactly as it was.
        assertEquals(expected.subList(0, 20), shownTitles(first));

        first.onLoadMore();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends either when the rest arrives or when a second page request has
                // also ended on the footer. The assertion below then tells the two apart, since
                // only the first keeps the full list.
                return shownTitles(first).size() > 20
                        || (pages.get() == 2 && noMoreShown(first));
            }
        }, 20000);
        assertEquals(expected, shownTitles(first));
    }

    @Test
    public void channelWithoutItemsEndsWithTheNoMoreFooter() {
        // Every news row of channel 265 is removed through the iterator, so the feed answers with
        // no items.
        Iterator<JSONObject> items = server.store().table("news").iterator();
        while (items.hasNext()) {
            if ("265".equals(items.next().optString("channelId"))) {
                items.remove();
            }
        }
        final FirstNewsFragment first = firstChannel();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return first.getView().findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE;
            }
        }, 20000);
        assertTrue(shownTitles(first).isEmpty());
    }
}
