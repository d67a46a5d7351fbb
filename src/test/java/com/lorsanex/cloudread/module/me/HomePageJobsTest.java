/*
 * Tests another user's home page end to end under Robolectric against a stub server that each test
 * starts with its shipped data, logged in as user 1001. Screens are driven by clicks, and
 * AppHost.settleUntil polls a condition until it holds or 20 seconds pass. Each result is checked
 * twice: on screen, and in the server store's tables through has. The tests cover the post and
 * check-in list, following and unfollowing and what that does to the follow feed, a friend
 * request, recreation of the screen, and filing a friend into a new group.
 */
package com.lorsanex.cloudread.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.Friend.adapter.AttentionMyAttentionNewAdapter;
import com.lorsanex.cloudread.module.follow.dialog.FollowNewActivity;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.footprint.FootprintMapActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Job 6: another user's home page: their posts and check-ins, follow them, befriend them, put a friend in groups. */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobsTest {

    /**
     * Assigned anew before each test; its store is what has() scans and what the group test seeds
     * directly.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.startWithShippedData();
        // Logging in before any screen opens means the follows and friend requests the tests cause
        // are stored with 1001 as userId or fromUserId.
        AppHost.loginAs(server, "1001");
    }

    @After
    public void stop() {
        AppHost.closeAll();
        server.stop();
    }

    /** The home page of user 1002, opened as a follow row opens it. */
    private Activity openHomePageOf1002() {
        // Only the ids and names are set, as a follow row would pass them, so the page must fetch
        // everything else, such as the signature and counts, from the server.
        FollowInfo info = new FollowInfo();
        info.setUserId("1002");
        info.setUserName("reader2");
        info.setNickName("夜行客");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalActivity.class);
        intent.putExtra("followInfo", info);
        final Activity page = AppHost.launch(intent);
        // Returns only after the server's answer has been applied, so callers can assert the
        // follow counts at once without a wait of their own.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The name comes from the intent first; the signature only with the server's answer.
                TextView name = (TextView) page.findViewById(R.id.textview_homepage_info_name);
                TextView sign = (TextView) page.findViewById(R.id.textview_homepage_info_sign);
                // The null check covers polls that run before the layout holds the name view; the
                // signature is read only after that check passes.
                return name != null && "夜行客".equals(name.getText().toString())
                        && sign.getText().toString().contains("关注科技与城市")
                        && page.findViewById(R.id.homepage_bottom_message).getVisibility() == View.VISIBLE;
            }
        }, 20000);
        return page;
    }

    private static void waitUntil(Callable<Boolean> condition) {
        AppHost.settleUntil(condition, 20000);
    }

    /**
     * A linear scan that is true as soon as one row matches both pairs; optString yields "" for a
     * missing key, so a row without the key never matches a non-empty value. For example, a
     * follows row {userId:1001, targetUserId:1002} makes
     * has("follows","userId","1001","targetUserId","1002") true, and duplicate rows change
     * nothing.
     */
    private boolean has(String table, String key1, String value1, String key2, String value2) {
        for (JSONObject row : server.store().table(table)) {
            if (row.optString(key1).equals(value1) && row.optString(key2).equals(value2)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheirPostsAndFollowsAndBefriendsThem() {
        final Activity page = openHomePageOf1002();
        // 1002 follows one user (opens 我关注的) and nobody follows 1002 yet (opens 关注我的)
        assertEquals("关注 1", ((TextView) page.findViewById(R.id.textview_user_follow)).getText().toString());
        assertEquals("粉丝 0", ((TextView) page.findViewById(R.id.textview_follow_user)).getText().toString());
        final ListView list = (ListView) page.findViewById(R.id.listview_homepage);
        // their two posts and two public check-ins
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The list wraps its adapter in a HeaderViewListAdapter, so the wrapped adapter is
                // counted to keep header views out: two posts plus two check-ins make 4.
                return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 4;
            }
        });
        // the newest is a check-in: its row opens the map at its place
        android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("路过故宫博物院", ((FollowInfo) rows.getItem(0)).getTitle());
        rows.getView(0, null, list).performClick();
        // getNextStartedActivity pops the intent the row click recorded; a missing latitude extra
        // would read as the default 0 and fail the 1e-9 comparison.
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(FootprintMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("故宫博物院", map.getStringExtra("key_footprint_title"));
        assertEquals(39.916345, map.getDoubleExtra("key_footprint_latitude", 0), 1e-9);
        // Starting the map from the captured intent shows its extras are enough for it to stay
        // open.
        assertFalse(AppHost.launch(map).isFinishing());

        // Both the store row and the button label must change before moving on, so the later
        // unfollow click finds the button in its followed state.
        page.findViewById(R.id.textview_homepage_follow).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return has("follows", "userId", "1001", "targetUserId", "1002")
                        && page.getString(R.string.cancel_follow).equals(((TextView) page.findViewById(R.id.textview_homepage_follow)).getText().toString());
            }
        });
        // With no friends rows between the two users, this click sends a request; in
        // aFriendGoesIntoANewGroup the same button opens the group dialog instead.
        page.findViewById(R.id.textview_homepage_friend).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return has("friendRequests", "fromUserId", "1001", "toUserId", "1002");
            }
        });

        // their posts reach the 关注 feed; unfollowing from their page takes them out again
        final Activity feed = AppHost.launch(new Intent(page, FollowNewActivity.class));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedUsers(feed).contains("1002");
            }
        });
        // In the followed state the button asks for confirmation first, so the dialog's positive
        // button has to be pressed.
        page.findViewById(R.id.textview_homepage_follow).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !has("follows", "userId", "1001", "targetUserId", "1002")
                        && page.getString(R.string.follow).equals(((TextView) page.findViewById(R.id.textview_homepage_follow)).getText().toString());
            }
        });
        // A new feed screen is opened; user 2001 appearing proves it has loaded, and the extra 500
        // ms settle gives 1002 time to show if it were still there, since an absence cannot be
        // polled for.
        final Activity again = AppHost.launch(new Intent(page, FollowNewActivity.class));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedUsers(again).contains("2001");
            }
        });
        AppHost.settle(500);
        assertFalse(feedUsers(again).contains("1002"));
    }

    @Test
    public void theHomePageComesBackWhenTheSystemRecreatesTheScreen() {
        FollowInfo info = new FollowInfo();
        info.setUserId("1002");
        info.setNickName("夜行客");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalActivity.class);
        intent.putExtra("followInfo", info);
        // Built through a Robolectric controller rather than AppHost.launch so the test can drive
        // recreate(). setup runs the screen up to resumed, and recreate destroys and rebuilds it
        // from saved state. The fragment in portal_frame must still be a HomePageFragment
        // afterwards, and the screen is then taken down explicitly.
        org.robolectric.android.controller.ActivityController<PortalActivity> screen =
                org.robolectric.Robolectric.buildActivity(PortalActivity.class, intent).setup();
        screen.recreate();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.portal_frame) instanceof HomePageFragment);
        screen.pause().stop().destroy();
    }

    /**
     * Collects the "userId" value of each feed item map; while the adapter's list is still null it
     * returns an empty list, so contains stays false until the feed has loaded. contains("1002")
     * matches only entries equal to that String.
     */
    private static java.util.List<Object> feedUsers(Activity feed) {
        java.util.List<Object> users = new java.util.ArrayList<Object>();
        java.util.List<java.util.Map<String, Object>> items = ((AttentionMyAttentionNewAdapter) AppHost.adapterOf(feed, R.id.listview_my_attention_list)).getItemList();
        for (int i = 0; items != null && i < items.size(); i++) {
            users.add(items.get(i).get("userId"));
        }
        return users;
    }

    @Test
    public void aFriendGoesIntoANewGroup() throws Exception {
        // Rows in both directions with empty groups make 1001 and 1002 friends before the page
        // opens, which changes what the friend button does.
        server.store().table("friends").add(new JSONObject().put("userId", "1001").put("friendId", "1002").put("groups", ""));
        server.store().table("friends").add(new JSONObject().put("userId", "1002").put("friendId", "1001").put("groups", ""));
        Activity page = openHomePageOf1002();
        page.findViewById(R.id.textview_homepage_friend).performClick();
        final Dialog groups = ShadowDialog.getLatestDialog();
        assertTrue(groups.isShowing());
        ((EditText) groups.findViewById(R.id.input_add)).setText("同事");
        groups.findViewById(R.id.btn_edit).performClick();
        final ListView list = (ListView) groups.findViewById(R.id.list_content);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // getView builds a fresh row for position 0, whose group_select marks the new group;
        // btn_return then sends the choice.
        list.getAdapter().getView(0, null, list).findViewById(R.id.group_select).performClick();
        groups.findViewById(R.id.btn_return).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Row 0 is the 1001→1002 row added first in this test, so its groups field should
                // become the new group's name; the group itself must also be stored in
                // friendGroups.
                return "同事".equals(server.store().table("friends").get(0).optString("groups"));
            }
        });
        assertEquals("同事", server.store().table("friendGroups").get(0).optString("groupName"));
    }
}
