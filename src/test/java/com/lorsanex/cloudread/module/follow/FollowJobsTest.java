/*
 * Drives the follow screens against a StubServer started from its shipped data, signed in as user
 * 1001. Each test launches the followed-users feed and polls with AppHost.settleUntil until the
 * asynchronous load shows the expected nicknames. It then reaches the more-follows and manage
 * screens through AppHost.follow, which hands back the activity that the last click started.
 * Results are checked two ways: in the list adapters on screen and in the server's "follows"
 * table, which the follows helper reads.
 */
package com.lorsanex.cloudread.module.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.Friend.adapter.AttentionMyAttentionNewAdapter;
import com.lorsanex.cloudread.module.follow.dialog.FollowNewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Job 1: following accounts (more follows with search, manage follows) and the followed users' feed. */
@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {

    /**
     * A new server is created for every test in start, so rows a test adds to the store do not
     * carry over to the next test.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        // The server must be running before loginAs, which is given this server to sign in
        // against.
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
    }

    @After
    public void stop() {
        // Every launched activity is closed before the server that the activities load from is
        // stopped.
        AppHost.closeAll();
        server.stop();
    }

    /**
     * Returns the nickName of every item in the feed adapter, in adapter order. It returns an
     * empty list while the adapter's item list is still null, so polling conditions can call it
     * before the first load arrives. String.valueOf turns a missing nickname into the text "null"
     * instead of throwing.
     */
    private List<String> feedNames(Activity feed) {
        List<String> names = new ArrayList<String>();
        List<Map<String, Object>> items = ((AttentionMyAttentionNewAdapter) AppHost.adapterOf(feed, R.id.listview_my_attention_list)).getItemList();
        if (items != null) {
            for (Map<String, Object> item : items) {
                names.add(String.valueOf(item.get("nickName")));
            }
        }
        return names;
    }

    /**
     * Scans the store's "follows" table and returns true at the first row whose userId and
     * targetUserId both match. optString gives an empty string for a missing field, so rows
     * without these keys simply do not match.
     */
    private boolean follows(String userId, String targetUserId) {
        for (JSONObject row : server.store().table("follows")) {
            if (row.optString("userId").equals(userId) && row.optString("targetUserId").equals(targetUserId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an explicit intent on the Robolectric application and starts the screen through
     * AppHost.
     */
    private Activity launch(Class<? extends Activity> type) {
        return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    @Test
    public void searchAnAccountByNicknameFollowItAndSeeItsPostsInTheFeed() {
        // The feed must first show the account that user 1001 already follows; only then does the
        // absence check below say something.
        final Activity feed = launch(FollowNewActivity.class);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedNames(feed).contains("城市日报");
            }
        }, 20000);
        // The searched account must be missing before the follow, so its appearance later can only
        // come from the new follow.
        assertFalse(feedNames(feed).contains("夜行客"));

        // "加关注" opens more follows; search by nickname and tap the follow button of the hit
        feed.findViewById(R.id.right_button).performClick();
        // This is the screen the right_button click started, and the test requires it to be
        // MoreFollowActivity.
        final Activity more = AppHost.follow(feed);
        assertEquals(MoreFollowActivity.class, more.getClass());
        ((EditText) more.findViewById(R.id.search_follow_input)).setText("夜行");
        more.findViewById(R.id.searchButton).performClick();
        // The adapter is fetched once and filled asynchronously by the search; the test waits for
        // exactly one hit.
        final FollowAdapter hits = (FollowAdapter) AppHost.adapterOf(more, R.id.searched_followlist);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return hits.getCount() == 1;
            }
        }, 20000);
        assertEquals("夜行客", ((FollowInfo) hits.getItem(0)).getNickName());
        // getView with a null convertView builds a fresh row bound to item 0, so its follow button
        // acts on that hit without any list layout.
        View row = hits.getView(0, null, null);
        row.findViewById(R.id.follow).performClick();
        // Both the server row and the adapter item's followed flag are awaited, because either one
        // can change before the other.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return follows("1001", "1002") && ((FollowInfo) hits.getItem(0)).isFollowed();
            }
        }, 20000);

        // the followed user's posts now reach the feed, which shows the newest one
        final Activity again = launch(FollowNewActivity.class);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedNames(again).contains("夜行客");
            }
        }, 20000);
        // Every feed item of user 1002 must carry that user's newest post as its title.
        for (Map<String, Object> item : ((AttentionMyAttentionNewAdapter) AppHost.adapterOf(again, R.id.listview_my_attention_list)).getItemList()) {
            if ("1002".equals(item.get("userId"))) {
                assertEquals("今晚的#城市夜景#很美 @晨读者", item.get("title"));
            }
        }
    }

    @Test
    public void manageFollowsListsMineAndUnfollowsOne() throws Exception {
        // Seeds the follow of 1002 straight into the store before any screen loads, so both the
        // feed and the manage list start with two followed accounts.
        server.store().table("follows").add(new JSONObject().put("userId", "1001").put("targetUserId", "1002").put("time", 1765000200000L));
        final Activity feed = launch(FollowNewActivity.class);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedNames(feed).contains("城市日报") && feedNames(feed).contains("夜行客");
            }
        }, 20000);
        // The more-follows screen is launched directly; its right_button leads on to the manage
        // screen.
        final Activity more = launch(MoreFollowActivity.class);
        more.findViewById(R.id.right_button).performClick();
        final Activity manage = AppHost.follow(more);
        assertEquals(ManageFollowActivity.class, manage.getClass());
        final FollowAdapter mine = (FollowAdapter) AppHost.adapterOf(manage, R.id.followlist);
        // The manage list is filled asynchronously; the test waits for both followed accounts
        // before checking the row order.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return mine.getCount() == 2;
            }
        }, 20000);
        assertEquals("城市日报", ((FollowInfo) mine.getItem(1)).getNickName());
        // Tapping follow on a row that is already followed must raise a confirmation dialog
        // instead of unfollowing at once.
        mine.getView(1, null, null).findViewById(R.id.follow).performClick();
        // unfollowing asks first
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !((FollowInfo) mine.getItem(1)).isFollowed();
            }
        }, 20000);
        // The store must then hold no follow from 1001 to 2001, the target of the row just
        // unfollowed.
        assertFalse(follows("1001", "2001"));

        // the feed opened again keeps the other account's post, drops this one's and ends its progress
        final Activity again = launch(FollowNewActivity.class);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedNames(again).contains("夜行客");
            }
        }, 20000);
        // The extra settle lets any later loads land, so the exact comparison below covers the
        // whole list.
        AppHost.settle(500);
        assertEquals(java.util.Arrays.asList("夜行客"), feedNames(again));
        // The progress dialog from the feed's load must be dismissed once the items are in.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
