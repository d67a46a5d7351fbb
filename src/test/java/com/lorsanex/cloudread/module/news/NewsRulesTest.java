/*
 * Checks four edge rules of the news screens against a stub server that is started with its
 * shipped data before each test and stopped after it. A channel order sent with a token the server
 * no longer holds must fail and store nothing. The first channel must still fill from its local
 * cache once the server is gone. A search with no match must show its empty picture, and an
 * unknown article must show the retry view. Screens are built through NewsJobsTest and AppHost
 * helpers, and every check polls with waitFor until the UI has caught up.
 */
package com.lorsanex.cloudread.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.NewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The rules the news jobs rest on: sync only for a valid sign-in, the cache, empty results, missing pages. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

    /**
     * A test may stop the server itself and set this field to null, which is why teardown checks
     * it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startWithShippedData();
    }

    @After
    public void stopServer() {
        // Screens are closed even when a test has already stopped the server, so the next test
        // starts without open activities.
        AppHost.closeAll();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aChannelOrderWithAnUnknownTokenIsRefusedAndReportedAsNotSynced() throws Exception {
        AppHost.loginAs(server, "1001");
        // Changing the token on the server side leaves the app's saved one unmatched, so the next
        // request that carries it is refused.
        server.store().user("1001").put("tk", "tk-changed"); // the saved token is no longer valid
        AppCompatActivity main = NewsJobsTest.mainScreen();
        NewsFragment news = NewsJobsTest.newsTab(main);
        // The right header button starts the shuffle screen for a result. Its intent is captured
        // because the test must launch that screen itself and later answer the same intent.
        news.getView().findViewById(R.id.head_layout_showRight).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult shuffleIntent =
                shadowOf(main).getNextStartedActivityForResult();
        ShuffleActivity shuffle = (ShuffleActivity) AppHost.launch(shuffleIntent.intent);
        AppHost.settle(300);
        // Tapping a channel changes the order, so done has a new order to sync.
        NewsJobsTest.tapButton(shuffle.scroller, "数说");
        shuffle.doneButton.performClick();
        // Handing RESULT_OK back to the main screen starts the sync. The refused request must end
        // in the failure toast and leave channel_orders empty.
        shadowOf(main).receiveResult(shuffleIntent.intent, Activity.RESULT_OK, null);
        NewsJobsTest.waitFor(AppHost.toast("同步新闻栏目失败"));
        assertTrue(server.store().table("channel_orders").isEmpty());
    }

    @Test
    public void theFirstChannelIsShownFromTheLocalCacheWhenTheServerIsGone() {
        // The first pass runs while the server is up, so the app can fill its local cache for the
        // first channel.
        final AppCompatActivity main = NewsJobsTest.mainScreen();
        final FirstNewsFragment first = (FirstNewsFragment) NewsJobsTest.page(main, 0);
        NewsJobsTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.getmRecyclerView().getListView().getAdapter().getItemCount() > 1;
            }
        });
        // The first title in the store's list for channel 265 is what the cached list must still
        // show at its top.
        String newest = server.store().news("265", false).get(0).optString("title");
        AppHost.closeAll();
        server.stop();
        // With the field null, teardown skips a second stop, and the second main screen below can
        // only load from the cache.
        server = null;

        AppCompatActivity again = NewsJobsTest.mainScreen();
        final FirstNewsFragment cached = (FirstNewsFragment) NewsJobsTest.page(again, 0);
        NewsJobsTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cached.getmRecyclerView().getListView().getAdapter().getItemCount() > 1;
            }
        });
        com.lorsanex.cloudread.module.news.adapter.EventsListAdapter adapter =
                (com.lorsanex.cloudread.module.news.adapter.EventsListAdapter) cached.getmRecyclerView()
                        .getListView().getAdapter();
        NewsInfo top = adapter.getList().get(0);
        assertEquals(newest, top.getTitle());
        // The cache must hold at least a full first page, 20 items, the page size FeedTest checks.
        assertTrue(adapter.getList().size() >= 20);
    }

    @Test
    public void aSearchWithoutMatchesShowsTheNoResultPicture() {
        AppCompatActivity main = NewsJobsTest.mainScreen();
        // The left header button opens search, and AppHost.follow returns the activity that main
        // just started.
        NewsJobsTest.newsTab(main).getView().findViewById(R.id.head_layout_showLeft).performClick();
        final Activity search = AppHost.follow(main);
        ((EditText) search.findViewById(R.id.search_edittext)).setText("没有这样的新闻词");
        search.findViewById(R.id.search_button).performClick();
        NewsJobsTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.imageview_no_search_result).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void anArticleTheServerDoesNotHaveShowsTheRetryView() {
        NewsJobsTest.mainScreen();
        // This hand-built item carries an id for which the stub server has no article.
        NewsInfo info = new NewsInfo();
        info.setNewsId("99999");
        info.setTitle("不存在的文章");
        info.setUrl("http://api.example/cloudnews/content/99999.htm");
        info.setTypeId("6");
        final Activity article = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(),
                NewsContentActivity.class).putExtra("newsInfo", info));
        NewsJobsTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return article.findViewById(R.id.no_content_view).getVisibility() == View.VISIBLE;
            }
        });
        // Besides the retry view, the article page must be left with no HTML at all.
        assertEquals("", NewsJobsTest.pageHtml(article));
    }
}
