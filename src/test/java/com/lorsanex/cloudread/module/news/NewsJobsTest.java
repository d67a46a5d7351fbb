/*
 * Robolectric tests that drive the app's news features the way a user would, starting from the
 * main screen, against a StubServer started with its shipped data for each test and stopped
 * afterwards. The static helpers act as eyes and fingers: they switch pager pages, walk the
 * visible TextViews of a view tree, scroll lists until a row shows a title, and poll a condition
 * through AppHost.settleUntil until it holds or WAIT runs out. Each test reads the expected
 * titles, ids and counts from tables in server.store() and checks that the screens show them, or
 * that what the app sent ends up in those tables. The server field is shared by every helper that
 * looks data up, so a test may only call titleOf, openArticle or galleryPictures after startServer
 * has run.
 */
package com.lorsanex.cloudread.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.common.video.FullVideoActivity;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.adapter.HomePagerFragmentAdapter;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.NewsFragment;
import com.lorsanex.cloudread.module.news.view.MovableButton;
import com.lorsanex.cloudread.module.news.view.RadioBar;
import com.lorsanex.cloudread.module.news.view.SlidingTabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The news jobs, each from the main screen, on the stub server's data. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /**
     * Upper bound handed to AppHost.settleUntil by waitFor, so every wait in these tests shares
     * this limit.
     */
    static final long WAIT = 20000;

    /**
     * Created anew before each test and stopped after it, so tables changed by one test do not
     * carry over into the next.
     */
    private StubServer server;

    /**
     * Runs before every test, so each test starts with the shipped data and a media player that
     * reports a fixed stream length.
     */
    @Before
    public void startServer() throws Exception {
        // Every titleOf, galleryPictures and store lookup below reads the data this call loads.
        server = StubServer.startWithShippedData();
        // the phone's media player: every stream is 10 s long
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            // Robolectric's shadow player asks this provider about each data source it is given;
            // one answer covers all of them, so any URL the app plays is accepted.
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Robolectric's MediaInfo takes a duration and a preparation delay, both in
                // milliseconds: here 10000 ms long and ready 10 ms after prepare.
                return new ShadowMediaPlayer.MediaInfo(10000, 10);
            }
        });
    }

    /**
     * Runs after every test, including failed ones, so a broken test does not leave screens or the
     * server running.
     */
    @After
    public void stopServer() {
        // Screens are closed before the server stops, so no open screen is still waiting on a
        // request to a server that is gone.
        AppHost.closeAll();
        server.stop();
    }

    // ---- helpers (a user's eyes and fingers) ----

    static AppCompatActivity mainScreen() {
        // Services are bound before the launch, so the main screen finds them as soon as it
        // starts.
        AppHost.bindServices();
        return (AppCompatActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
    }

    /**
     * The news tab is the fragment placed in the center frame of the main screen; the cast fails
     * if another fragment sits there.
     */
    static NewsFragment newsTab(AppCompatActivity main) {
        return (NewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
    }

    /** Shows the page of the pager and hands back its fragment. */
    static Fragment page(AppCompatActivity main, int index) {
        // The pager belongs to the news tab, so only the news tab's channels can be reached
        // through this helper.
        ViewPager pager = newsTab(main).getViewPage();
        // Passing false switches without the scroll animation, and the settle below gives the
        // pager time to create and lay out the page.
        pager.setCurrentItem(index, false);
        AppHost.settle(200);
        // Asks the pager's adapter for the item at that index after the pager has settled on it,
        // so the fragment handed back is the one whose view is now shown.
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /**
     * Depth-first walk that appends the text of each visible TextView in child order; views that
     * are not VISIBLE are skipped together with everything under them, so hidden text is never
     * counted.
     */
    static void collectTexts(View view, List<String> into) {
        // A null root adds nothing, which lets callers pass a fragment view or row that is not
        // there yet and simply get no match.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // No else here: a TextView that is also a ViewGroup would be read and then have its
        // children walked.
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), into);
            }
        }
    }

    /**
     * Collects all visible texts first, then checks them, so the whole tree is walked even when
     * the first text matches.
     */
    static boolean shows(View root, String text) {
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        for (String shown : texts) {
            // A substring match: asking for a word finds it inside a longer title or body, and
            // asking for an empty string matches any visible TextView.
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void waitFor(Callable<Boolean> condition) {
        // A timeout is expected to surface as an AssertionError, which is what the tests below
        // catch when they gather failures instead of stopping at the first one.
        AppHost.settleUntil(condition, WAIT);
    }

    /**
     * Checks again on every poll, so text that appears only after a network answer or a layout
     * pass is still found within WAIT.
     */
    static void waitShown(final View root, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(root, text);
            }
        });
    }

    /** The visible row (a view of the list/recycler) showing the title. */
    static View rowShowing(ViewGroup list, String title) {
        // Only rows that are laid out right now are children of the list, so a row scrolled out of
        // view is not found; null means no visible row matched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, title)) {
                return row;
            }
        }
        return null;
    }

    /** The first channel's list, laid out with the item of that title in view. */
    static View firstChannelRow(AppCompatActivity main, final String title) {
        // Page 0 of the news pager is expected to be the first channel's fragment; the cast fails
        // if another kind of fragment sits there.
        final FirstNewsFragment first = (FirstNewsFragment) page(main, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the adapter holds more than one item; with one item or none the wait
                // runs until WAIT and then fails.
                return first.getmRecyclerView().getListView().getAdapter().getItemCount() > 1;
            }
        });
        // The recycler view is fetched once; the loop below scrolls it one position at a time.
        final RecyclerView list = first.getmRecyclerView().getListView();
        // Scrolls to each position in turn and looks among the rows laid out after a short settle,
        // so a title far down the list is still found; for a five-item list up to five scrolls are
        // made before giving up.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.settle(100);
            View row = rowShowing(list, title);
            if (row != null) {
                return row;
            }
        }
        // Reached when no position brought a row with that title into view.
        throw new AssertionError("no row shows " + title);
    }

    /**
     * Looks the id up in the server's news table, so tests name items by id and stay correct if
     * the shipped titles change; an unknown id fails with the id as message.
     */
    String titleOf(String newsId) {
        for (JSONObject item : server.store().table("news")) {
            if (newsId.equals(item.optString("id"))) {
                return item.optString("title");
            }
        }
        throw new AssertionError(newsId);
    }

    /**
     * The article screen hands its HTML to the WebView through loadDataWithBaseURL, which the
     * shadow records.
     */
    static String pageHtml(Activity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // Before any load the shadow holds null; an empty string lets polling callers keep waiting
        // instead of failing on null.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Opens the article of the first channel's row as a user taps it; waits for its text. */
    Activity openArticle(AppCompatActivity main, String newsId) {
        // The title is read from the server data, then the first channel's row showing it is
        // tapped on its news_view child.
        final String title = titleOf(newsId);
        firstChannelRow(main, title).findViewById(R.id.news_view).performClick();
        // AppHost.follow picks up the screen the tap started; the next line fails the test if it
        // is not the article screen.
        final Activity article = AppHost.follow(main);
        assertTrue(article instanceof NewsContentActivity);
        // The article counts as open only once the HTML loaded into its WebView contains the
        // item's title.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pageHtml(article).contains(title);
            }
        });
        return article;
    }

    // ---- job 1: every channel's feed ----

    private static int tabColour(NewsFragment news, int index) {
        // The tab strip holds one child per channel in pager order, and each child's R.id.tabs
        // TextView carries the colour being checked.
        SlidingTabLayout tabs = (SlidingTabLayout) news.getView().findViewById(R.id.scrollabletabview);
        return ((TextView) tabs.getTabStrip().getChildAt(index).findViewById(R.id.tabs)).getCurrentTextColor();
    }

    @Test
    public void everySubscribedChannelShowsItsServersNewestItems() {
        AppCompatActivity main = mainScreen();
        // The adapter's count is the number of channel pages, and sectionOf maps a page index to
        // its Section.
        HomePagerFragmentAdapter adapter = (HomePagerFragmentAdapter) newsTab(main).getViewPage().getAdapter();
        // only the shown channel's tab is drawn selected, the last one too until it is chosen
        int last = adapter.getCount() - 1;
        // Opaque black marks the selected tab and opaque grey the others; switching to the last
        // page must swap the two colours.
        assertEquals(0xFF000000, tabColour(newsTab(main), 0));
        assertEquals(0xFFAAAAAA, tabColour(newsTab(main), last));
        page(main, last);
        assertEquals(0xFF000000, tabColour(newsTab(main), last));
        assertEquals(0xFFAAAAAA, tabColour(newsTab(main), 0));
        // Failures are gathered per channel, so one run reports every channel whose first item did
        // not show rather than just the first one.
        List<String> missing = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Section section = sectionOf(adapter, i);
            // The first item the store returns for the section's id is the title that channel's
            // page must show.
            List<JSONObject> items = server.store().news(String.valueOf(section.getId()), false);
            // A channel with no items on the server has nothing to check and is skipped without
            // even opening its page.
            if (items.isEmpty()) {
                continue;
            }
            final Fragment fragment = page(main, i);
            final String title = items.get(0).optString("title");
            // Each channel gets its own full WAIT; the caught AssertionError becomes a line naming
            // the section, its template id and the missing title.
            try {
                waitShown(fragment.getView(), title);
            } catch (AssertionError e) {
                missing.add(section.getName() + "(" + section.getTemplateId() + "): " + title);
            }
        }
        // The message lists every channel gathered above, so one failure reports them all.
        assertTrue("not shown: " + missing, missing.isEmpty());
    }

    @Test
    public void subscribedVideoAndTopicChannelsShowTheirItemsAndATopicListsItsArticles() {
        AppCompatActivity main = mainScreen(); // not logged in: nothing is sent
        NewsFragment news = newsTab(main);
        // This button starts the shuffle screen for a result; the shadow records the intent, and
        // the screen is launched from it by hand.
        news.getView().findViewById(R.id.head_layout_showRight).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult shuffleIntent =
                shadowOf(main).getNextStartedActivityForResult();
        ShuffleActivity shuffle = (ShuffleActivity) AppHost.launch(shuffleIntent.intent);
        AppHost.settle(300);
        // Each tap toggles the named channel on the shuffle desk; here two channels are tapped
        // before pressing done.
        tapButton(shuffle.scroller, "视频");
        tapButton(shuffle.scroller, "专题");
        shuffle.doneButton.performClick();
        // Robolectric does not return a result from one screen to another by itself, so RESULT_OK
        // is delivered to the main screen for the recorded request.
        shadowOf(main).receiveResult(shuffleIntent.intent, Activity.RESULT_OK, null);
        AppHost.settle(300);

        HomePagerFragmentAdapter adapter = (HomePagerFragmentAdapter) news.getViewPage().getAdapter();
        // offline the 视频 channel offers its retry; back online, tapping it loads the channel
        int videoPage = 0;
        // Walks pages until the section with id 340 is found; if no page has that id, sectionOf
        // eventually fails with an index error.
        while (sectionOf(adapter, videoPage).getId() != 340) {
            videoPage++;
        }
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) main
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline part.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the phone look offline when the page loads, so it shows its
        // no_content_view instead of items.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View videos = page(main, videoPage).getView();
        final View retry = videos.findViewById(R.id.no_content_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return retry.isShown();
            }
        });
        // The network is restored before the tap, so the retry click starts a load that can
        // succeed.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        waitShown(videos, server.store().news("340", false).get(0).optString("title"));
        int topicPage = -1;
        // Both channels tapped above are checked again one by one; on failure the message lists
        // every visible text of that page.
        for (int i = 0; i < adapter.getCount(); i++) {
            Section section = sectionOf(adapter, i);
            if (section.getId() == 340 || section.getId() == 514) {
                Fragment fragment = page(main, i);
                try {
                    waitShown(fragment.getView(), server.store().news(String.valueOf(section.getId()), false)
                            .get(0).optString("title"));
                } catch (AssertionError e) {
                    List<String> texts = new ArrayList<String>();
                    collectTexts(fragment.getView(), texts);
                    throw new AssertionError(section.getName() + " shows " + texts);
                }
                if (section.getId() == 514) {
                    topicPage = i;
                }
            }
        }
        // The topic channel must be among the pages, or the second half of the test has nothing to
        // open.
        assertTrue(topicPage >= 0);
        AppHost.settle(200);
        // No user is logged in, so changing the channels must not have written a channel order on
        // the server.
        assertTrue(server.store().table("channel_orders").isEmpty());

        // tapping the first topic opens its articles
        Fragment topics = page(main, topicPage);
        // The pull-to-refresh wrapper holds the real ListView; clicks and row lookups go to that
        // inner list.
        ListView list = ((PullToRefreshListView) topics.getView().findViewById(R.id.listview_topic)).getRefreshableView();
        String topicTitle = server.store().news("514", false).get(0).optString("title");
        list.performItemClick(rowShowing(list, topicTitle), 1, 0);
        Activity topic = AppHost.follow(main);
        assertTrue(topic instanceof TopicListActivity);
        // The id of the first topic selects its article rows in the topic_news table.
        String topicId = server.store().news("514", false).get(0).optString("id");
        final ListView articles = ((PullToRefreshListView) topic.findViewById(R.id.listview_topic_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return resultCount(articles) > 0;
            }
        });
        int listed = 0;
        // Every topic_news row for this topic must be found among the adapter's rows, including
        // rows scrolled out of view.
        for (JSONObject row : server.store().table("topic_news")) {
            if (topicId.equals(row.optString("topicId"))) {
                assertTrue(titleOf(row.optString("newsId")), adapterShows(articles, titleOf(row.optString("newsId"))));
                listed++;
            }
        }
        // Equal counts, together with the checks above, mean the list shows exactly the topic's
        // articles and nothing else.
        assertEquals(listed, resultCount(articles));
    }

    /**
     * Reads the adapter's field named sections and takes the Section at the given page index; an
     * index past the end throws.
     */
    static Section sectionOf(HomePagerFragmentAdapter adapter, int index) {
        return ((List<Section>) AppHost.field(adapter, "sections")).get(index);
    }

    // ---- job 2: an article with its tail ----

    @Test
    public void openingAnArticleShowsItsTextRelatedNewsAndCommentPreview() {
        // Item 10004 is opened from the first channel, so it has to be listed there.
        AppCompatActivity main = mainScreen();
        final Activity article = openArticle(main, "10004");
        String html = pageHtml(article);
        // The HTML must link the stylesheet from the app's assets and contain a sentence of the
        // article body.
        assertTrue(html.contains("file:///android_asset/www/css/style.css"));
        assertTrue(html.contains("记者从有关方面获悉：多地出台措施支持小微企业稳岗扩岗"));

        // the page has been drawn: the tail loads
        WebView web = (WebView) article.findViewById(R.id.webView);
        // Robolectric's WebView does not render pages, so the page-finished callback is fired by
        // hand; this is what starts loading the related news and comments.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        final AdapterView<?> related = (AdapterView<?>) article.findViewById(R.id.gv_content_recommend);
        final AdapterView<?> comments = (AdapterView<?>) article.findViewById(R.id.lv_content_comments);
        // Waits until both the related grid and the comment preview have rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return related.getAdapter().getCount() > 0 && comments.getAdapter().getCount() > 0;
            }
        });
        // Exactly four related items are expected for this article.
        assertEquals(4, related.getAdapter().getCount());
        int shownComments = 0;
        // Counts the comments on the server for this article whose content shows in some preview
        // row; rows off screen count as well because adapterShows builds each row.
        for (JSONObject comment : server.store().table("comments")) {
            if ("news-10004".equals(comment.optString("newsId"))
                    && adapterShows(comments, comment.optString("content"))) {
                shownComments++;
            }
        }
        // every preview row shows a comment of this article (a reply shows its parent too)
        assertTrue(shownComments >= comments.getAdapter().getCount());

        // its timeline: an article, a topic, a link and a video, each opening its own screen
        ListView timeline = (ListView) article.findViewById(R.id.lv_content_timeline);
        // The four timeline entries are tapped below by their titles, and each must open a
        // different kind of screen.
        assertEquals(4, timeline.getAdapter().getCount());
        timeline.performItemClick(rowShowing(timeline, titleOf("21101")), 1, 0);
        Activity topic = AppHost.follow(article);
        assertTrue(topic instanceof TopicListActivity);
        final ListView topicNews = ((PullToRefreshListView) topic.findViewById(R.id.listview_topic_list)).getRefreshableView();
        // The topic screen counts as open once it lists the title of item 10002.
        waitShown(topicNews, titleOf("10002"));
        timeline.performItemClick(rowShowing(timeline, titleOf("10011")), 2, 0);
        Activity link = AppHost.follow(article);
        assertTrue(link instanceof LinkTextActivity);
        // For this item the link screen must load the server's share page URL unchanged.
        assertEquals("http://portal.example/cloudnews/share/10011.htm",
                shadowOf((WebView) link.findViewById(R.id.link_webview)).getLastLoadedUrl());
        timeline.performItemClick(rowShowing(timeline, titleOf("10009")), 3, 0);
        Activity video = AppHost.follow(article);
        assertTrue(video instanceof VideoContentActivity);
        // clickMenuItem returns true only when the screen handled the menu item, here by opening a
        // popup whose content is read next.
        assertTrue(shadowOf(video).clickMenuItem(R.id.action_more));
        View extra = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, extra.findViewById(R.id.bt_comment).getVisibility());
        assertEquals(View.VISIBLE, extra.findViewById(R.id.bt_collect).getVisibility());
        // Returns to the article screen, so the font-size step below runs on it.
        AppHost.backTo(article);

        // more -> font size -> the largest: kept in the prefs and the page is redrawn with it
        assertTrue(shadowOf(article).clickMenuItem(R.id.action_more));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bt_fontsize).performClick();
        // The first entry of the font-size dialog is picked; the preference and the regenerated
        // HTML must both reflect it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("super", com.lorsanex.cloudread.util.SharedPreferencesUtil.readString("largemidlesmall", ""));
        // The new HTML must start with the root element carrying the day, Pic and super classes,
        // which shows the page was rebuilt with the chosen size.
        assertTrue(pageHtml(article).startsWith("<!DOCTYPE html><html class='day Pic super"));
    }

    @Test
    public void openingABlogRowLoadsTheBlogsPageFromTheServer() throws Exception {
        AppCompatActivity main = mainScreen();
        HomePagerFragmentAdapter adapter = (HomePagerFragmentAdapter) newsTab(main).getViewPage().getAdapter();
        int blogPage = -1;
        // Keeps the last page whose section id is 884, and -1 when there is none.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (sectionOf(adapter, i).getId() == 884) {
                blogPage = i;
            }
        }
        assertTrue(blogPage >= 0);
        Fragment blogs = page(main, blogPage);
        final JSONObject blog = server.store().news("884", false).get(0);
        final ListView list = ((PullToRefreshListView) blogs.getView().findViewById(R.id.first_news_list))
                .getRefreshableView();
        waitShown(list, blog.optString("title"));
        // The whole row is clicked, not an inner view, unlike the first channel's rows.
        rowShowing(list, blog.optString("title")).performClick();
        Activity page = AppHost.follow(main);
        // the blog channel's rows open the blog's page in the link screen
        assertTrue(page instanceof LinkTextActivity);
        WebView web = (WebView) page.findViewById(R.id.link_webview);
        // The link screen must load the URL stored with the blog item.
        assertEquals(blog.optString("url"), shadowOf(web).getLastLoadedUrl());
        // The page is fetched from the server directly, since the shadow WebView only records the
        // URL and fetches nothing.
        String body = new String(fetch(blog.optString("url")), "UTF-8");
        assertTrue(body.contains(blog.optString("title")));
        assertTrue(body.contains(blog.optString("abstract")));
    }

    @Test
    public void aLinkScreenSendsTheTokenOnlyToTheAppsOwnHostsOverHttps() {
        // Logging in first gives the user a tk value on the server, which the link screen may add
        // to URLs.
        AppHost.loginAs(server, "1001");
        String tk = server.store().user("1001").optString("tk");
        Intent outside = new Intent(RuntimeEnvironment.getApplication(), LinkTextActivity.class);
        // With this isFrom value and an outside address, the URL must be loaded exactly as given.
        outside.putExtra("isFrom", 170);
        outside.putExtra("url", "http://www.baidu.com/s?wd=news");
        Activity forum = AppHost.launch(outside);
        assertEquals("http://www.baidu.com/s?wd=news",
                shadowOf((WebView) forum.findViewById(R.id.link_webview)).getLastLoadedUrl());
        // With no isFrom extra and the app's own share address, the loaded URL must switch to
        // https and carry ?tk= with the logged-in user's value.
        Intent own = new Intent(RuntimeEnvironment.getApplication(), LinkTextActivity.class);
        own.putExtra("url", "http://portal.example/cloudnews/share/10011.htm");
        Activity page = AppHost.launch(own);
        assertEquals("https://portal.example/cloudnews/share/10011.htm?tk=" + tk,
                shadowOf((WebView) page.findViewById(R.id.link_webview)).getLastLoadedUrl());
    }

    @Test
    public void aSpaceTimeLinkOpensWithoutWaitingForItsRecommendation() throws Exception {
        // Counted down only after AppHost.launch returns, so the handler below can tell whether
        // the request came in while the screen was still opening.
        final java.util.concurrent.CountDownLatch opened = new java.util.concurrent.CountDownLatch(1);
        final java.util.concurrent.atomic.AtomicReference<Boolean> answeredAfterOpening =
                new java.util.concurrent.atomic.AtomicReference<Boolean>();
        final String path = "/cloudapi/mbfront/recommend/relative.htm";
        // The real handler is kept so the wrapper can still answer with the real data.
        final stubserver.Handler real = server.routes().find(path);
        server.routes().add(path, new stubserver.Handler() {
            public stubserver.Response handle(stubserver.Request request) throws Exception {
                // await returns true if the latch is counted down within 3 seconds; if launching
                // blocked on this answer, the countdown could only come after the wait, so it
                // would time out and record false.
                answeredAfterOpening.set(opened.await(3, java.util.concurrent.TimeUnit.SECONDS));
                return real.handle(request);
            }
        });
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LinkTextActivity.class);
        link.putExtra("isFrom", 231);
        link.putExtra("newsId", "20102");
        link.putExtra("url", "http://portal.example/cloudnews/share/20102.htm");
        // The launch must return while the wrapped handler is still waiting; after that the latch
        // is released.
        AppHost.launch(link);
        opened.countDown();
        // Waits until the handler has run and recorded its result; the assert then needs that
        // result to be true.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answeredAfterOpening.get() != null;
            }
        });
        assertTrue(answeredAfterOpening.get());
    }

    @Test
    public void aLinkRowOfAnotherInteractiveTypeOpensNothingAndKeepsTheList() throws Exception {
        // The store row is changed before the main screen opens, so the feed the app fetches
        // carries the new typeId and hdType for item 10005.
        for (JSONObject item : server.store().table("news")) {
            if ("10005".equals(item.optString("id"))) {
                item.put("typeId", "14").put("hdType", "320");
            }
        }
        AppCompatActivity main = mainScreen();
        firstChannelRow(main, titleOf("10005")).findViewById(R.id.news_view).performClick();
        // getNextStartedActivity returns null when the tap started no screen, which is what this
        // row must do.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** What the server answers for the url, as the phone's web view gets it. */
    static byte[] fetch(String url) throws Exception {
        // Opens a plain connection to the URL, so the bytes compared are those the server sends,
        // not anything the app stores.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            // Any status other than 200 fails the test before the body is read.
            assertEquals(200, connection.getResponseCode());
            java.io.InputStream in = connection.getInputStream();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KiB at a time and appends the n bytes read, until read returns -1 at the end
            // of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Disconnects even when the status check fails.
            connection.disconnect();
        }
    }

    /** Opens the full-screen player with the phone's sound at 8 of 15: one small swipe up does not turn it down. */
    static Activity playerKeepingTheVolume(Intent full) {
        android.media.AudioManager audio = (android.media.AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.AUDIO_SERVICE);
        // The last argument 0 asks for no volume UI flags; the starting volume 8 is the value the
        // check below must still reach.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 8, 0);
        Activity player = AppHost.launch(full);
        View screen = player.findViewById(R.id.layout_video);
        long now = SystemClock.uptimeMillis();
        // Down at (300, 300), a move to (300, 260) and up there: a 40-pixel swipe upward over the
        // video layout, 100 ms in all.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 260, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 260, 0));
        // The swipe must bring up the volume dialog while leaving the music volume at 8 or higher.
        assertEquals(View.VISIBLE, player.findViewById(R.id.volume_dialog).getVisibility());
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) >= 8);
        return player;
    }

    /** Whether a row the adapter makes shows the text (rows off screen included). */
    static boolean adapterShows(AdapterView<?> list, String text) {
        // Asks the adapter for a fresh view of every position, passing null so no recycled view is
        // reused, and checks it with shows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    // ---- job 3: a video and a picture set ----

    @Test
    public void aVideoPlaysFullScreenAndAPictureSetShowsItsPictures() {
        AppCompatActivity main = mainScreen();
        // Item 10009 is opened from the first channel and must open the video screen.
        firstChannelRow(main, titleOf("10009")).findViewById(R.id.news_view).performClick();
        Activity video = AppHost.follow(main);
        assertTrue(video instanceof VideoContentActivity);
        AppHost.settle(300);
        // Tapping the image starts playback; off wifi a confirm dialog may come first.
        video.findViewById(R.id.image).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog appears only in some network states; when there is none, the full-screen
        // player must start at once.
        if (confirm != null && confirm.isShowing()) { // not on wifi: the user confirms
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.settle(200);
        }
        // The intent for the full-screen player is expected right after the tap or the
        // confirmation.
        Intent full = shadowOf(video).getNextStartedActivity();
        // When no intent was started, the latest toast and dialog are put in the message to show
        // what the screen did instead.
        assertNotNull("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog " + confirm, full);
        assertEquals(FullVideoActivity.class.getName(), full.getComponent().getClassName());
        // The player gets the item's video URL from the server data through the url extra.
        assertEquals("http://media.example/video/10009.mp4", full.getStringExtra("url"));
        Activity player = playerKeepingTheVolume(full);
        assertTrue(shows(player.getWindow().getDecorView(), titleOf("10009")));

        // the newest set of the 图集 channel
        HomePagerFragmentAdapter adapter = (HomePagerFragmentAdapter) newsTab(main).getViewPage().getAdapter();
        // Walks pages until the section with id 325 is found.
        int setsPage = 0;
        while (sectionOf(adapter, setsPage).getId() != 325) {
            setsPage++;
        }
        JSONObject set = server.store().news("325", false).get(0);
        ListView sets = ((PullToRefreshListView) page(main, setsPage).getView().findViewById(R.id.listview_picture))
                .getRefreshableView();
        // The newest set is the first item the store returns for section 325; its row must appear
        // before it can be tapped.
        waitShown(sets, set.optString("title"));
        rowShowing(sets, set.optString("title")).performClick();
        final Activity gallery = AppHost.follow(main);
        assertTrue(gallery instanceof PictureActivity);
        final ViewPager pictures = (ViewPager) gallery.findViewById(R.id.viewpager_picture);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The pager may have no adapter at first; the wait lasts until there is one with
                // at least one page.
                return pictures.getAdapter() != null && pictures.getAdapter().getCount() > 0;
            }
        });
        // The gallery must have one page per entry of the item's imgArr.
        assertEquals(galleryPictures(set.optString("id")), pictures.getAdapter().getCount());
    }

    @Test
    public void savingAPictureOfAGalleryWritesItsBytesToThePicturesFolder() throws Exception {
        // Marks external storage as mounted, so saving has a public pictures directory to write
        // to.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AppCompatActivity main = mainScreen();
        firstChannelRow(main, titleOf("10007")).findViewById(R.id.news_view).performClick();
        final Activity gallery = AppHost.follow(main);
        assertTrue(gallery instanceof PictureActivity);
        final ViewPager pictures = (ViewPager) gallery.findViewById(R.id.viewpager_picture);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the pager's current image view holds a non-empty file, meaning the
                // shown picture was downloaded before saving is tried.
                if (pictures.getAdapter() == null || pictures.getAdapter().getCount() == 0) {
                    return false;
                }
                com.lorsanex.cloudread.view.ZoomImageView shown =
                        ((com.lorsanex.cloudread.module.news.adapter.PicturePagerAdapter) pictures.getAdapter())
                                .getCurImageView();
                return shown != null && shown.getImageFile() != null && shown.getImageFile().length() > 0;
            }
        });
        // The first entry of item 10007's imgArr gives the origin URL fetched for comparison and
        // the middle URL the saved name comes from.
        JSONObject first = null;
        for (JSONObject item : server.store().table("news")) {
            if ("10007".equals(item.optString("id"))) {
                first = item.optJSONArray("imgArr").getJSONObject(0);
            }
        }
        byte[] picture = fetch(first.optString("origin"));

        assertTrue(shadowOf(gallery).clickMenuItem(R.id.action_download));
        String middle = first.optString("middle");
        final java.io.File saved = new java.io.File(new java.io.File(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                gallery.getPackageName()), middle.substring(middle.length() - 10));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saved.isFile();
            }
        });
        // The saved bytes must equal those the server sends for the origin URL.
        assertTrue(java.util.Arrays.equals(picture, java.nio.file.Files.readAllBytes(saved.toPath())));
        waitFor(AppHost.toast(gallery.getString(R.string.cloudread_download_success)));
        // the shown picture's file has gone into the folder: saving it again moves nothing
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.action_download));
        // The second save must end with the failure toast.
        waitFor(AppHost.toast(gallery.getString(R.string.cloudread_download_failed)));
    }

    @Test
    public void savingTheSamePictureAgainKeepsTheCopySavedBefore() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // A three-byte file in the external cache stands for the picture shown on screen.
        java.io.File shown = new java.io.File(app.getExternalCacheDir(), "shown.png");
        byte[] picture = { 1, 2, 3 };
        java.nio.file.Files.write(shown.toPath(), picture);
        // The first save must report success and write the file under its given name.
        assertTrue(com.lorsanex.cloudread.common.picture.WritePicTask.savePic(app, "0007-1.png", shown));
        // the shown picture's file has gone into the folder: the second save moves nothing and keeps the first copy
        com.lorsanex.cloudread.common.picture.WritePicTask.savePic(app, "0007-1.png", shown);
        // Same folder rule as the gallery test: the package name under the public pictures
        // directory.
        java.io.File saved = new java.io.File(new java.io.File(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                app.getPackageName()), "0007-1.png");
        // After both saves the copy still holds the original three bytes.
        assertTrue(java.util.Arrays.equals(picture, java.nio.file.Files.readAllBytes(saved.toPath())));
    }

    /**
     * Counts the imgArr entries of the item with that id; -1 for an unknown id, which no gallery
     * page count can equal.
     */
    int galleryPictures(String newsId) {
        for (JSONObject item : server.store().table("news")) {
            if (newsId.equals(item.optString("id"))) {
                return item.optJSONArray("imgArr").length();
            }
        }
        return -1;
    }

    // ---- job 4: search, paged ----

    @Test
    public void searchingAKeywordShowsMatchesAndPullingUpLoadsTheNextPage() {
        AppCompatActivity main = mainScreen();
        newsTab(main).getView().findViewById(R.id.head_layout_showLeft).performClick();
        Activity search = AppHost.follow(main);
        assertTrue(search instanceof SearchNewsActivity);
        ((EditText) search.findViewById(R.id.search_edittext)).setText("记者");
        search.findViewById(R.id.search_button).performClick();
        final PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.listview_search_news);
        final ListView list = results.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return resultCount(list) > 0;
            }
        });
        // The first answer must hold exactly ten results.
        assertEquals(10, resultCount(list));

        // the user pulls up at the end of the list: the list tells the screen
        results.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
        ((SearchNewsActivity) search).onRefresh(results);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return resultCount(list) > 10;
            }
        });
        // One more page of ten brings the list to exactly twenty.
        assertEquals(20, resultCount(list));
    }

    /**
     * Counts the data rows of a list, with 0 while it has no adapter yet, so polling callers can
     * wait safely.
     */
    static int resultCount(ListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return 0;
        }
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter,
        // whose count includes those views; the wrapped adapter counts only data rows.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getCount();
    }

    // ---- job 5: channels and keyword channels, sent when logged in ----

    @Test
    public void subscribingAChannelAndAddingAKeywordChannelIsKeptSentToTheServerAndBackAtTheNextLogin() throws Exception {
        // Logged in, channel changes are sent to the server, unlike the same steps after logging
        // out later on.
        AppHost.loginAs(server, "1001");
        AppCompatActivity main = mainScreen();
        final NewsFragment news = newsTab(main);
        // The page count before any change is the base for the checks below.
        int before = news.getViewPage().getAdapter().getCount();
        news.getView().findViewById(R.id.head_layout_showRight).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult shuffleIntent =
                shadowOf(main).getNextStartedActivityForResult();
        ShuffleActivity shuffle = (ShuffleActivity) AppHost.launch(shuffleIntent.intent);
        AppHost.settle(300);
        tapButton(shuffle.scroller, "视频");

        // Opens the custom keyword screen from the shuffle desk.
        shuffle.customButtom.performClick();
        Activity custom = AppHost.follow(shuffle);
        assertTrue(custom instanceof ShuffleCustomActivity);
        AppHost.settle(300);
        ((EditText) custom.findViewById(R.id.text_keyword)).setText("城市");
        custom.findViewById(R.id.addButton).performClick();
        custom.findViewById(R.id.left_top_button).performClick();
        // The top-left button must close the keyword screen after the keyword is added.
        assertTrue(custom.isFinishing());

        shuffle.doneButton.performClick();
        assertTrue(shuffle.isFinishing());
        shadowOf(main).receiveResult(shuffleIntent.intent, Activity.RESULT_OK, null);
        AppHost.settle(300);

        // One subscribed channel plus one keyword channel gives two more pages.
        assertEquals(before + 2, news.getViewPage().getAdapter().getCount());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Sending runs in the background, so the wait lasts until exactly one row is in
                // each of the two tables.
                return server.store().table("channel_orders").size() == 1
                        && server.store().table("feed_channels").size() == 1;
            }
        });
        JSONObject order = server.store().table("channel_orders").get(0);
        assertEquals("1001", order.optString("userId"));
        // The channel tapped above, id 340, must be last in the order sent.
        assertTrue(order.optString("cs").endsWith(",340"));
        assertEquals("城市", server.store().table("feed_channels").get(0).optString("cns"));

        // the keyword channel is the last page and shows news on its keyword
        HomePagerFragmentAdapter adapter = (HomePagerFragmentAdapter) news.getViewPage().getAdapter();
        Fragment keywordPage = page(main, adapter.getCount() - 1);
        waitShown(keywordPage.getView(), "城市");

        // logged out, the user drops 视频 and adds the keyword 科技 on this phone (nothing is sent)
        AppHost.launch(new Intent(main, com.lorsanex.cloudread.module.setting.SettingsActivity.class))
                .findViewById(R.id.setting_quit).performClick();
        news.getView().findViewById(R.id.head_layout_showRight).performClick();
        shuffleIntent = shadowOf(main).getNextStartedActivityForResult();
        shuffle = (ShuffleActivity) AppHost.launch(shuffleIntent.intent);
        AppHost.settle(300);
        // Tapping the same channel again drops it, and adding the keyword 科技 adds a page, so the
        // count stays at before + 2.
        tapButton(shuffle.scroller, "视频");
        shuffle.customButtom.performClick();
        custom = AppHost.follow(shuffle);
        AppHost.settle(300);
        ((EditText) custom.findViewById(R.id.text_keyword)).setText("科技");
        custom.findViewById(R.id.addButton).performClick();
        custom.findViewById(R.id.left_top_button).performClick();
        shuffle.doneButton.performClick();
        shadowOf(main).receiveResult(shuffleIntent.intent, Activity.RESULT_OK, null);
        AppHost.settle(300);
        assertEquals(before + 2, news.getViewPage().getAdapter().getCount());

        // logging in again brings back what the server kept: the channel order and 城市 alone
        final Activity login = AppHost.launch(new Intent(main, com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2.class));
        ((EditText) login.findViewById(R.id.input_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.input_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes once the login has gone through.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        AppHost.backTo(main);
        HomePagerFragmentAdapter pages = (HomePagerFragmentAdapter) news.getViewPage().getAdapter();
        StringBuilder shown = new StringBuilder();
        // Joins the ids of every page except the last with commas, for example pages 1, 2 and 340
        // give "1,2,340", which must equal the order kept on the server.
        for (int i = 0; i < pages.getCount() - 1; i++) {
            shown.append(i == 0 ? "" : ",").append(sectionOf(pages, i).getId());
        }
        assertEquals(order.optString("cs"), shown.toString());
        // The last page is the keyword channel, and only 城市 is back: the keyword added while
        // logged out is gone.
        assertEquals("城市", sectionOf(pages, pages.getCount() - 1).getName());
    }

    @Test
    public void theOperationScreensSectionButtonHandsTheShuffleResultToItsOpener() {
        Activity operation = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), com.lorsanex.cloudread.OperationActivity.class));
        operation.findViewById(R.id.btn_section).performClick();
        AppHost.settle(500);
        // The section button must start the shuffle screen and finish the operation screen.
        Intent shuffle = shadowOf(operation).getNextStartedActivity();
        assertEquals(ShuffleActivity.class.getName(), shuffle.getComponent().getClassName());
        // FLAG_ACTIVITY_FORWARD_RESULT makes the shuffle screen's result go to whoever opened the
        // operation screen, since that screen finishes right away.
        assertTrue((shuffle.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(operation.isFinishing());
    }

    /** Taps (touch down and up) the channel button with that name on a shuffle desk. */
    static void tapButton(ViewGroup scroller, String name) {
        // The buttons sit on the scroller's first child; touches are sent to that desk, not to the
        // button itself.
        ViewGroup desk = (ViewGroup) scroller.getChildAt(0);
        for (int i = 0; i < desk.getChildCount(); i++) {
            View child = desk.getChildAt(i);
            // Matches by the name of the button's Section, so a name not on the desk fails with an
            // AssertionError.
            if (child instanceof MovableButton && name.equals(((MovableButton) child).getSection().getName())) {
                // The centre of the button in desk coordinates, for example left 100 and right 200
                // give x = 150.
                float x = (child.getLeft() + child.getRight()) / 2f;
                float y = (child.getTop() + child.getBottom()) / 2f;
                long now = SystemClock.uptimeMillis();
                // Down and up at one point 50 ms apart make a tap, not a drag of the movable
                // button.
                desk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                desk.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                AppHost.settle(100);
                return;
            }
        }
        throw new AssertionError("no channel button " + name);
    }

    // ---- job 6: read history ----

    @Test
    public void anOpenedArticleIsListedInTheReadHistory() {
        AppCompatActivity main = mainScreen();
        Activity article = openArticle(main, "10005");
        // The article screen is closed first, so the history is opened from the main screen.
        article.finish();
        // The personal tab holds the browsing-history entry, tapped once the tab has settled.
        main.findViewById(R.id.radio_personal).performClick();
        AppHost.settle(500);
        main.findViewById(R.id.layout_browsing_history).performClick();
        Activity history = AppHost.follow(main);
        assertTrue(history instanceof ReadNewsActivity);
        waitShown(history.getWindow().getDecorView(), titleOf("10005"));
    }

    // ---- job 7: listening ----

    @Test
    public void listeningToAnItemPlaysTheServersAudioInTheRadioBar() throws Exception {
        AppCompatActivity main = mainScreen();
        String title = titleOf("10006");
        // The row's listen button is tapped instead of the row, so no article screen opens.
        firstChannelRow(main, title).findViewById(R.id.news_listen_button).performClick();
        final RadioBar bar = (RadioBar) newsTab(main).getView().findViewById(R.id.radioBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's player is read from its field once; the wait below watches that same object
        // until it gets a data source.
        final MediaPlayer player = playerOf(bar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(player).getDataSource() != null;
            }
        });
        // The player must have been given the item's audio URL from the server data.
        assertEquals(DataSource.toDataSource("http://media.example/audio/10006.mp3"),
                shadowOf(player).getDataSource());
        assertTrue(shows(bar, title));
    }

    static MediaPlayer playerOf(RadioBar bar) {
        // Reads the bar's field named mediaPlayer, the player whose shadow records the data source
        // set on it.
        return (MediaPlayer) AppHost.field(bar, "mediaPlayer");
    }
}
