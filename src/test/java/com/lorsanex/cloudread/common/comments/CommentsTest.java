/*
 * Drives an article's comment screen through the real UI against a stub server seeded with its
 * shipped data. Public static helpers open the main screen and wait for the first channel's list
 * to show a row with a given title. They tap that row to reach NewsContentActivity, then open
 * NewsCommentActivity from the article's "more" popup. The tests check that hot comments come
 * before the latest ones and how paging adds the rest. They also check that posts and replies are
 * stored with the right user, article and parent, and that a half-typed reply survives a scroll. A
 * logged-out post must lead to login, and the server must keep one up per user. Expected texts are
 * looked up in the server's comments table by commentId rather than written into the test.
 */
package com.lorsanex.cloudread.common.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.NewsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** An article's comments, reached from the main screen: reading, posting, replying, ups. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** The first list item of the first channel; the data set has 15 comments on it. */
    public static final String ARTICLE = "多地出台措施支持小微企业稳岗扩岗";
    /**
     * This is the newsId the server records for a comment posted on ARTICLE.
     */
    static final String ARTICLE_UUID = "news-10004";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server, so comments and ups made by one test are not seen by the
        // next.
        server = StubServer.startWithShippedData();
    }

    @After
    public void stopServer() {
        AppHost.closeAll();
        server.stop();
    }

    /** Main screen, first channel, tap the row with this title: the article screen. */
    public static Activity openArticle(String title) {
        return openArticle(openMain(), title);
    }

    public static AppCompatActivity openMain() {
        // Services are bound before the main screen is launched, as in the other start paths.
        AppHost.bindServices();
        return (AppCompatActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
    }

    public static Activity openArticle(AppCompatActivity main, String title) {
        // The main screen shows NewsFragment in center_frame by default, and its pager holds one
        // fragment per channel.
        ViewPager pager = ((NewsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.center_frame)).getViewPage();
        // instantiateItem for position 0 hands back the first channel's fragment, so its list can
        // be read without swiping.
        final FirstNewsFragment first = (FirstNewsFragment) pager.getAdapter().instantiateItem(pager, 0);
        final RecyclerView list = first.getmRecyclerView().getListView();
        // A one-element array lets the anonymous Callable pass the found row out, since it can
        // only capture final locals.
        final View[] row = new View[1];
        final String wanted = title;
        // Polls for up to 20000 ms until the feed has loaded and the wanted row is laid out on
        // screen.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                row[0] = findRow(list, R.id.news_title, wanted);
                return row[0] != null;
            }
        }, 20000);
        // The click goes to news_view inside the row, not to the row itself.
        row[0].findViewById(R.id.news_view).performClick();
        // follow returns the activity that main started, here the article screen.
        Activity article = AppHost.follow(main);
        assertTrue(article instanceof NewsContentActivity);
        return article;
    }

    /** The on-screen row (a child of the list) whose TextView textId shows text. */
    public static View findRow(ViewGroup list, int textId, String text) {
        // Only the children currently attached to the list are searched. An item scrolled off
        // screen is not found, which is why tapComment scrolls to it first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = (TextView) child.findViewById(textId);
            // A child without textId, such as a header, is skipped. contentEquals compares against
            // any CharSequence, including styled text.
            if (label != null && text.contentEquals(label.getText())) {
                return child;
            }
        }
        return null;
    }

    public static PopupWindow latestPopup() {
        // Returns the most recently shown popup in the application, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The article's "more" sheet, then its comment button. */
    static NewsCommentActivity openComments(Activity article) {
        // Clicking action_more opens the sheet as a popup, and the comment button is then looked
        // up inside it.
        shadowOf(article).clickMenuItem(R.id.action_more);
        latestPopup().getContentView().findViewById(R.id.bt_comment).performClick();
        Activity comments = AppHost.follow(article);
        assertTrue(comments instanceof NewsCommentActivity);
        return (NewsCommentActivity) comments;
    }

    static PullToRefreshListView listView(Activity comments) {
        return (PullToRefreshListView) comments.findViewById(R.id.listview_news_comments);
    }

    static NewsCommentAdapter adapter(Activity comments) {
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so
        // the comment adapter is unwrapped first.
        ListAdapter adapter = listView(comments).getRefreshableView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (NewsCommentAdapter) adapter;
    }

    /**
     * Lists every comment's text in adapter order, including rows not on screen.
     */
    static List<String> shown(Activity comments) {
        List<String> texts = new ArrayList<String>();
        for (NewsComment comment : adapter(comments).getList()) {
            texts.add(comment.getNewsCommentDetail().getContent());
        }
        return texts;
    }

    /**
     * Waits until there are at least count rows, not exactly count, for up to 20000 ms.
     */
    static void waitForRows(final Activity comments, final int count) {
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return adapter(comments).getCount() >= count;
            }
        }, 20000);
    }

    /**
     * Returns the first stored row with this content while holding the store's lock, or null if
     * none matches.
     */
    private JSONObject storedComment(String content) {
        synchronized (server.store()) {
            for (JSONObject row : server.store().table("comments")) {
                if (content.equals(row.optString("content"))) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored text for a commentId, or null if none matches, so tests can name comments
     * by id.
     */
    private String contentOf(String commentId) {
        for (JSONObject row : server.store().table("comments")) {
            if (commentId.equals(row.optString("commentId"))) {
                return row.optString("content");
            }
        }
        return null;
    }

    /** Taps the shown comment with this text, opening its up/reply/copy popup. */
    private PopupWindow tapComment(Activity comments, final String text) {
        final ListView list = listView(comments).getRefreshableView();
        // The ListView position is the adapter index plus the header count. For example, index 5
        // with one header scrolls to position 6, which brings the row on screen for findRow.
        list.setSelection(shown(comments).indexOf(text) + list.getHeaderViewsCount());
        final View[] row = new View[1];
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                row[0] = findRow(list, R.id.tv_newscomment, text);
                return row[0] != null;
            }
        }, 10000);
        // Tapping layout_comment opens the up/reply/copy popup, which is then returned as the
        // latest popup.
        row[0].findViewById(R.id.layout_comment).performClick();
        return latestPopup();
    }

    @Test
    public void commentsShowTheHotOnesFirstThenTheLatestAndTheNextPageAddsTheRest() {
        final NewsCommentActivity comments = openComments(openArticle(ARTICLE));
        waitForRows(comments, 1);

        List<String> shown = shown(comments);
        // hot: the most upped first (30, 21, 12, 8, 6 ups); then the 10 newest of 15
        assertEquals(15, shown.size());
        assertEquals(contentOf("50002"), shown.get(0));
        assertEquals(contentOf("50010"), shown.get(1));
        assertEquals(contentOf("50014"), shown.get(4));
        assertEquals(contentOf("50015"), shown.get(5));
        // commentType is 0 for a hot row and 1 for a latest row, so the latest ones begin at index
        // 5.
        assertEquals(0, adapter(comments).getList().get(0).getCommentType());
        assertEquals(1, adapter(comments).getList().get(5).getCommentType());
        // the reply shows the comment it answers as a floor
        assertEquals(contentOf("50014"),
                adapter(comments).getList().get(5).getNewsCommentDetails().get(1).getContent());

        // With the mode set to pull from the end, onRefresh is expected to fetch the next page.
        // The 5 older comments are added after the 15 rows, making 20, and the oldest, 50001, ends
        // up last at index 19.
        listView(comments).setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        comments.onRefresh(listView(comments));
        waitForRows(comments, 20);
        assertEquals(contentOf("50001"), shown(comments).get(19));

        // A further page request with nothing left must set mNoMore and add no rows, so the count
        // stays at 20.
        comments.onRefresh(listView(comments));
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return comments.mNoMore;
            }
        }, 10000);
        assertEquals(20, adapter(comments).getCount());
    }

    @Test
    public void aPostedCommentAndAReplyAreKeptByTheServerAndComeBackInTheList() {
        // The user is logged in before the screens open, so the post is made as user 1001.
        AppHost.loginAs(server, "1001");
        Activity article = openArticle(ARTICLE);
        final NewsCommentActivity comments = openComments(article);
        // The full first page is waited for before posting, so the new comment is not mixed into
        // the initial load.
        waitForRows(comments, 15);

        ((EditText) comments.findViewById(R.id.et_write_comment)).setText("第一次在这里留言，支持！");
        comments.findViewById(R.id.bt_commit_comment).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown(comments).contains("第一次在这里留言，支持！");
            }
        }, 10000);
        // The server must have stored the post with the logged-in user and this article's id.
        JSONObject mine = storedComment("第一次在这里留言，支持！");
        assertNotNull(mine);
        assertEquals("1001", mine.optString("userId"));
        assertEquals(ARTICLE_UUID, mine.optString("newsId"));
        assertEquals("评论发送成功", ShadowToast.getTextOfLatestToast());

        // reply to the comment "我们这边是按人头算的。" (itself a reply)
        tapComment(comments, contentOf("50015")).getContentView()
                .findViewById(R.id.bt_comment_reply).performClick();
        // Choosing reply puts the author of the answered comment at the end of the input hint.
        EditText write = (EditText) comments.findViewById(R.id.et_write_comment);
        assertTrue(write.getHint().toString().endsWith("清风徐来"));
        write.setText("谢谢解答");
        comments.findViewById(R.id.bt_commit_comment).performClick();
        // This waits on the server's table, not the list, because the stored row is what the next
        // check reads.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return storedComment("谢谢解答") != null;
            }
        }, 10000);
        // parentId ties the reply to the comment it answers.
        assertEquals("50015", storedComment("谢谢解答").optString("parentId"));

        // a fresh visit reads both back from the server, the reply with its three floors
        final NewsCommentActivity again = openComments(article);
        waitForRows(again, 15);
        List<NewsComment> list = adapter(again).getList();
        int at = shown(again).indexOf("谢谢解答");
        assertTrue(at >= 0);
        assertTrue(shown(again).contains("第一次在这里留言，支持！"));
        List<NewsCommentDetail> floors = list.get(at).getNewsCommentDetails();
        // The answered comment is itself a reply, so the new reply carries three floors, with
        // 50015 as the last one.
        assertEquals(3, floors.size());
        assertEquals(contentOf("50015"), floors.get(2).getContent());
        // The nickname shown is the one the server returns for user 1001.
        assertEquals("晨读者", list.get(at).getNewsCommentDetail().getNickName());
    }

    @Test
    public void aReplyTypedBeforeScrollingTheListIsKept() {
        final NewsCommentActivity comments = openComments(openArticle(ARTICLE));
        waitForRows(comments, 15);
        // The reply target is set before typing, so both the text and the target must survive the
        // scroll.
        tapComment(comments, contentOf("50015")).getContentView()
                .findViewById(R.id.bt_comment_reply).performClick();
        EditText write = (EditText) comments.findViewById(R.id.et_write_comment);
        write.setText("写到一半的回复");

        AbsListView rows = listView(comments).getRefreshableView();
        // A scroll that starts and then comes to rest must leave the typed text and the reply hint
        // unchanged.
        comments.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        comments.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("写到一半的回复", write.getText().toString());
        assertTrue(write.getHint().toString().endsWith("清风徐来"));
    }

    @Test
    public void aUserNotLoggedInIsSentToLogInAndNothingIsPosted() {
        final NewsCommentActivity comments = openComments(openArticle(ARTICLE));
        waitForRows(comments, 15);
        // The table size is taken after loading, so only a post from this test could change it.
        int before = server.store().table("comments").size();

        ((EditText) comments.findViewById(R.id.et_write_comment)).setText("匿名说两句");
        comments.findViewById(R.id.bt_commit_comment).performClick();

        // Committing while logged out starts the login screen and shows a toast instead of
        // posting.
        Intent login = shadowOf(comments).getNextStartedActivity();
        assertEquals(LoginActivityNew2.class.getName(), login.getComponent().getClassName());
        assertEquals("登录后才能发表评论", ShadowToast.getTextOfLatestToast());
        // The settle gives any request time to reach the server before the table size is compared.
        AppHost.settle(300);
        assertEquals(before, server.store().table("comments").size());
    }

    @Test
    public void upOnACommentRaisesItsCountOnceAndTheServerRefusesASecondUpByTheSameUser() {
        // User 1002 is logged in, so the up is recorded against that user.
        AppHost.loginAs(server, "1002");
        Activity article = openArticle(ARTICLE);
        final NewsCommentActivity comments = openComments(article);
        waitForRows(comments, 15);

        final Button up = (Button) tapComment(comments, contentOf("50012")).getContentView()
                .findViewById(R.id.bt_comment_up);
        // The button label starts at a count of 0 for 50012.
        assertEquals("0赞", up.getText().toString());
        up.performClick();
        // This waits for the label to show 1, which means the server's answer has been applied to
        // the screen.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1赞".equals(up.getText().toString());
            }
        }, 10000);
        // The server's row must now hold exactly one up.
        assertEquals(1, commentRow("50012").optInt("upAmount"));
        // the same screen does not offer it again
        Button again = (Button) tapComment(comments, contentOf("50012")).getContentView()
                .findViewById(R.id.bt_comment_up);
        // The same screen disables the button after an up, so it cannot be sent twice from there.
        assertFalse(again.isEnabled());

        // a later visit may tap it, but the server keeps one up per user
        final NewsCommentActivity later = openComments(article);
        waitForRows(later, 15);
        final Button laterUp = (Button) tapComment(later, contentOf("50012")).getContentView()
                .findViewById(R.id.bt_comment_up);
        assertEquals("1赞", laterUp.getText().toString());
        laterUp.performClick();
        // The button is enabled again once the server's refusal has been handled, and the wait
        // watches for that.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return laterUp.isEnabled();
            }
        }, 10000);
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        // The refused second up leaves the stored count at 1.
        assertEquals(1, commentRow("50012").optInt("upAmount"));
    }

    /**
     * Returns the whole stored row for a commentId, or null if none matches, so the test can read
     * fields such as upAmount.
     */
    private JSONObject commentRow(String commentId) {
        for (JSONObject row : server.store().table("comments")) {
            if (commentId.equals(row.optString("commentId"))) {
                return row;
            }
        }
        return null;
    }
}
