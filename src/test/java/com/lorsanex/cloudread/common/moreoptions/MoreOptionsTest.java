/*
 * Drives an article's share and more-options popups against a fresh stub server, through the tap
 * helper. tap opens a menu, finds the button in the latest popup, asserts that it is visible and
 * clicks it. Outcomes are checked in several places: toasts, the server's news, likes, favorites,
 * shares and vdisk_saves tables, local helpers, and intents the screen starts. Other tests cover
 * the My Favourites screens: their news and follow tabs, the edit mode that deletes a row, and
 * deleting two rows one after the other from the favourites list. AppHost.follow and
 * AppHost.launch move the test from one screen to the next.
 */
package com.lorsanex.cloudread.common.moreoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.comments.CommentsTest;
import com.lorsanex.cloudread.db.CollectInfoHelper;
import com.lorsanex.cloudread.db.NewsUpsInfoHelper;
import com.lorsanex.cloudread.module.Friend.dialog.FriendFriendsListActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.news.CollectActivity;
import com.lorsanex.cloudread.module.news.XuanCollectActivity;
import com.lorsanex.cloudread.module.news.adapter.CollectFollowAdapter;
import com.lorsanex.cloudread.module.news.adapter.CollectNewsAdapter;
import com.lorsanex.cloudread.module.news.adapter.XuanCollectAdapter;
import com.lorsanex.cloudread.module.news.fragment.CollectFollowFragment;
import com.lorsanex.cloudread.module.news.fragment.CollectNewsFragment;
import com.lorsanex.cloudread.module.news.parser.CollectFollowInfo;
import com.lorsanex.cloudread.module.news.parser.UpsComment;
import com.lorsanex.cloudread.module.news.parser.XuanCollectInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** An article's more-options sheet, reached from the main screen: like, favourites, sharing. */
@RunWith(RobolectricTestRunner.class)
public class MoreOptionsTest {

    /**
     * ARTICLE is the article title reused from CommentsTest, and ARTICLE_ID is its news id.
     * SHARE_URL is what the share intents, the editor text and the server rows must carry.
     */
    private static final String ARTICLE = CommentsTest.ARTICLE;
    private static final String ARTICLE_ID = "10004";
    private static final String SHARE_URL = "http://portal.example/cloudnews/share/10004.htm";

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

    /** Opens the article's sheet (menu share or more) and taps one of its buttons. */
    private static void tap(Activity article, int menuId, int buttonId) {
        shadowOf(article).clickMenuItem(menuId);
        // The button must be visible before the click, so a hidden button fails here instead of
        // being clicked silently.
        View button = CommentsTest.latestPopup().getContentView().findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    private static void waitForToast(final String text) {
        // The same wait as elsewhere, with a 10000 limit, ending when the given toast text
        // appears.
        AppHost.settleUntil(AppHost.toast(text), 10000);
    }

    /**
     * Returns the first row of the table whose two keys both match, or null. The loop holds the
     * store's monitor while it walks the list. optString gives "" for a missing key, so an empty
     * value also matches rows that lack the key.
     */
    private JSONObject row(String table, String key, String value, String key2, String value2) {
        synchronized (server.store()) {
            for (JSONObject row : server.store().table(table)) {
                if (value.equals(row.optString(key)) && value2.equals(row.optString(key2))) {
                    return row;
                }
            }
        }
        return null;
    }

    private JSONObject news(String id) {
        // Passes the same key twice to reuse the two-key lookup.
        return row("news", "id", id, "id", id);
    }

    @Test
    public void likingAnArticleIsSentOnceAndStoredSoASecondLikeIsRefused() {
        AppHost.loginAs(server, "1001");
        Activity article = CommentsTest.openArticle(ARTICLE);

        // The first like is sent and stored. The server's ups count for the article becomes "1",
        // and the local record holds the like together with user 1001.
        tap(article, R.id.action_more, R.id.bt_ups);
        waitForToast("点赞成功");
        assertEquals("1", news(ARTICLE_ID).optString("ups"));
        NewsUpsInfoHelper helper = new NewsUpsInfoHelper(article).open();
        UpsComment stored = helper.getUpsInfo(ARTICLE_ID);
        helper.close();
        assertTrue(stored.isLike());
        assertTrue(stored.getUserId().contains("1001"));

        ShadowToast.reset();
        tap(article, R.id.action_more, R.id.bt_ups);
        // Checked right after the tap with no settling. The refusal comes from the locally stored
        // like rather than from a server reply.
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        AppHost.settle(300);
        assertEquals("1", news(ARTICLE_ID).optString("ups"));
        // A single likes row and ups still at "1" show that the second tap reached nothing on the
        // server.
        assertEquals(1, server.store().table("likes").size());
    }

    private static <T> T fragment(AppCompatActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type; the AssertionError names the type if
        // none is found.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(Fragment fragment) {
        // PullToRefreshListView wraps the real ListView that holds the rows.
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.listview_message_list))
                .getRefreshableView();
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Headers or footers wrap the adapter in a HeaderViewListAdapter; the wrapped one is the
        // app's adapter.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                : adapter;
    }

    private static List<String> newsTitles(CollectNewsFragment fragment) {
        List<String> titles = new ArrayList<String>();
        List<XuanCollectInfo> items = ((CollectNewsAdapter) adapter(list(fragment))).getItemList();
        // A null item list counts as empty, so polls can run before the data arrives.
        for (XuanCollectInfo item : items == null ? new ArrayList<XuanCollectInfo>() : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void anArticleAddedToFavouritesComesBackInMyFavouritesWhoseEditModeDeletesIt() {
        AppHost.loginAs(server, "1001");
        AppCompatActivity main = CommentsTest.openMain();
        Activity article = CommentsTest.openArticle(main, ARTICLE);

        tap(article, R.id.action_more, R.id.bt_collect);
        waitForToast("收藏成功");
        // The favourite must now be a server row for this user and article.
        assertNotNull(row("favorites", "userId", "1001", "cId", ARTICLE_ID));

        // back on the main screen: me, my favourites
        main.findViewById(R.id.radio_personal).performClick();
        AppHost.settle(200);
        main.findViewById(R.id.tv_collection).performClick();
        // Follows the activity the main screen just started, which must be the favourites screen.
        final AppCompatActivity collect = (AppCompatActivity) AppHost.follow(main);
        assertTrue(collect instanceof CollectActivity);
        final CollectNewsFragment newsTab = fragment(collect, CollectNewsFragment.class);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return newsTitles(newsTab).size() == 2;
            }
        }, 20000);
        // The article just added comes first, then the title of shipped news 10006.
        assertEquals(Arrays.asList(ARTICLE, news("10006").optString("title")), newsTitles(newsTab));
        final CollectFollowFragment followTab = fragment(collect, CollectFollowFragment.class);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<CollectFollowInfo> items = ((CollectFollowAdapter) adapter(list(followTab))).getItemList();
                return items != null && items.size() == 1;
            }
        }, 20000);
        assertEquals("城市观察：老街区的新生活",
                ((CollectFollowAdapter) adapter(list(followTab))).getItemList().get(0).getTitle());

        // edit mode: each row offers delete instead of share
        collect.findViewById(R.id.right_button).performClick();
        // A one-element array lets the anonymous Callable hand the found row back to the test.
        final View[] row = new View[1];
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The row is looked up again on each poll, because entering edit mode redraws the
                // rows.
                row[0] = CommentsTest.findRow(list(newsTab), R.id.news_title, ARTICLE);
                return row[0] != null && row[0].findViewById(R.id.delete_img).getVisibility() == View.VISIBLE;
            }
        }, 10000);
        // In edit mode the share icon must be hidden while delete shows.
        assertEquals(View.GONE, row[0].findViewById(R.id.collect_share).getVisibility());
        row[0].findViewById(R.id.delete_img).performClick();
        waitForToast("已取消收藏");
        assertEquals(Arrays.asList(news("10006").optString("title")), newsTitles(newsTab));
        // The deletion removes the row from the list and from the server.
        assertNull(row("favorites", "userId", "1001", "cId", ARTICLE_ID));
    }

    @Test
    public void shareToMyPageToAFriendAndToTheCloudDiskIsKeptByTheServer() throws Exception {
        // Seeds a friendship so that user 1002 shows up in 1001's friend list.
        server.store().table("friends").add(new JSONObject().put("userId", "1001").put("friendId", "1002"));
        AppHost.loginAs(server, "1001");
        Activity article = CommentsTest.openArticle(ARTICLE);

        tap(article, R.id.action_share, R.id.bt_xuan);
        waitForToast("已分享到炫");
        // Sharing to one's own page leaves toUserId empty or absent; either matches "" here.
        JSONObject mine = row("shares", "userId", "1001", "toUserId", "");
        assertEquals(ARTICLE_ID, mine.optString("contentId"));
        assertEquals(SHARE_URL, mine.optString("url"));

        tap(article, R.id.action_share, R.id.bt_friend);
        final Activity friends = AppHost.follow(article);
        assertTrue(friends instanceof FriendFriendsListActivity);
        final ListView friendList = ((PullToRefreshListView) friends.findViewById(R.id.listview_friends_list))
                .getRefreshableView();
        final View[] friend = new View[1];
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the row as the list draws it (the list here is not laid out by the test host)
                ListAdapter rows = friendList.getAdapter();
                // Takes the first adapter row that has a layout_content view and keeps that view
                // to click.
                for (int i = 0; i < rows.getCount(); i++) {
                    View content = rows.getView(i, null, friendList).findViewById(R.id.layout_content);
                    if (content != null) {
                        friend[0] = content;
                        return true;
                    }
                }
                return false;
            }
        }, 20000);
        // Reset because the friend share shows the same toast text as the first share.
        ShadowToast.reset();
        friend[0].performClick();
        waitForToast("已分享到炫");
        assertEquals(ARTICLE_ID, row("shares", "userId", "1001", "toUserId", "1002").optString("contentId"));

        tap(article, R.id.action_share, R.id.bt_clouddisk);
        waitForToast("已分享到云盘");
        assertNotNull(row("vdisk_saves", "userId", "1001", "contentId", ARTICLE_ID));
        // A second save of the same article must fail, and the size of 1 shows that it was not
        // stored twice.
        tap(article, R.id.action_share, R.id.bt_clouddisk);
        waitForToast("分享到云盘失败");
        assertEquals(1, server.store().table("vdisk_saves").size());
    }

    @Test
    public void systemChooserWeChatAndTheShareTextEditor() {
        // No login in this test; these actions stay on the device.
        Activity article = CommentsTest.openArticle(ARTICLE);

        tap(article, R.id.action_share, R.id.bt_more);
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose subject is the prefix plus the title and
        // whose text ends with a space and the share URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("云阅读: " + ARTICLE, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + SHARE_URL));

        // the WeChat stand-in answers that WeChat is not installed
        tap(article, R.id.action_share, R.id.bt_weixin);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(article, R.id.action_share, R.id.bt_circle);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        tap(article, R.id.action_share, R.id.bt_sina);
        Activity editor = AppHost.follow(article);
        assertTrue(editor instanceof ShareNewsActivity);
        EditText text = (EditText) editor.findViewById(R.id.edittext_share_msg);
        // The editor is prefilled with the prefix, the title and the URL joined by spaces.
        String expected = "云阅读: " + ARTICLE + " " + SHARE_URL;
        assertEquals(expected, text.getText().toString());
        TextView count = (TextView) editor.findViewById(R.id.textview_num);
        // The limit is 140 characters, so the count shows 140 minus the length of the prefilled
        // text.
        assertEquals("还可输入" + (140 - expected.length()) + "个字", count.getText().toString());
        StringBuilder tooLong = new StringBuilder();
        // 15 times 10 characters gives 150, which is 10 over the limit, as the next assertion
        // expects.
        for (int i = 0; i < 15; i++) {
            tooLong.append("一二三四五六七八九十");
        }
        text.setText(tooLong);
        assertEquals("已超出10个字", count.getText().toString());
        shadowOf(editor).clickMenuItem(R.id.action_done);
        // Done with too much text is refused with a toast instead of sending.
        assertEquals("字数超出限制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutLoginFavouritesAndSharingSendToLogInFirst() {
        Activity article = CommentsTest.openArticle(ARTICLE);
        // Each action without login starts the login screen instead of acting.
        tap(article, R.id.action_more, R.id.bt_collect);
        assertEquals(LoginActivityNew2.class.getName(),
                shadowOf(article).getNextStartedActivity().getComponent().getClassName());
        tap(article, R.id.action_share, R.id.bt_xuan);
        assertEquals(LoginActivityNew2.class.getName(),
                shadowOf(article).getNextStartedActivity().getComponent().getClassName());
        // Only the latest toast is checked, and it comes from the second tap.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        AppHost.settle(300);
        // After settling, favorites still holds its 3 shipped rows and shares is still empty, so
        // nothing reached the server.
        assertEquals(3, server.store().table("favorites").size());
        assertTrue(server.store().table("shares").isEmpty());
    }

    /** The row of the favourites list that shows the title, or null while it is not laid out. */
    private static View favouriteRow(ListView list, String title) {
        // Only rows that are actually laid out are searched. The inner layout_collect_item is
        // returned because the long clicks in this test go to that view.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView shown = (TextView) row.findViewById(R.id.tv_collect_title);
            if (shown != null && title.equals(shown.getText().toString())) {
                return row.findViewById(R.id.layout_collect_item);
            }
        }
        return null;
    }

    @Test
    public void deletingTwoFavouritesOneAfterTheOtherRemovesJustThoseTwo() {
        // Seeds three local favourites. Each value comes from i; for example, i = 2 gives id
        // "10002" and a title ending in 2.
        CollectInfoHelper helper = new CollectInfoHelper(RuntimeEnvironment.getApplication());
        helper.open(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 3; i++) {
            XuanCollectInfo info = new XuanCollectInfo();
            info.setNewsId("1000" + i);
            info.setTitle("收藏" + i);
            info.setTime("2025-06-1" + i + " 10:00");
            helper.insert(info);
        }
        helper.close();
        Activity favourites = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), XuanCollectActivity.class));
        final ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.collect_listview)).getRefreshableView();
        final XuanCollectAdapter adapter = (XuanCollectAdapter) AppHost.adapterOf(favourites, R.id.collect_listview);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until all three items are loaded and the third one's row is on screen.
                return adapter.getCount() == 3 && favouriteRow(list, adapter.getItem(2).getTitle()) != null;
            }
        }, 20000);
        // Titles are taken from the adapter's order rather than from the insert order.
        String first = adapter.getItem(0).getTitle();
        String second = adapter.getItem(1).getTitle();
        String third = adapter.getItem(2).getTitle();

        // the first row's delete is confirmed; the second row's is asked before the first is done
        favouriteRow(list, first).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        favouriteRow(list, second).performLongClick();
        // Kept now, because the dialogs opened later would replace the latest one.
        AlertDialog confirmSecond = ShadowAlertDialog.getLatestAlertDialog();
        // The first delete must land before the second is confirmed, so the second dialog then
        // acts on a list that has already shrunk.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 2;
            }
        }, 20000);
        confirmSecond.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 1;
            }
        }, 20000);
        // Only the third favourite remains, so each confirmation removed its own row.
        assertEquals(third, adapter.getItem(0).getTitle());
    }
}
