/*
 * Covers the friend screens against a StubServer started from its shipped data, with user 1001
 * logged in before each test and everything closed and stopped after it. Each test drives a
 * screen's buttons, waits for list adapters to reach a count, and then checks the rows the server
 * stored. The friends, friendRequests and follows tables are read directly from the server's
 * store.
 */
package com.lorsanex.cloudread.module.Friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.Friend.dialog.AttentionAttendMeActivity;
import com.lorsanex.cloudread.module.Friend.dialog.AttentionMyAttentionActivity;
import com.lorsanex.cloudread.module.Friend.dialog.FriendFriendsListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Job 2: the friend list with search, add and remove; who I follow and who follows me. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    /**
     * A fresh server per test, so rows added in one test are not seen by the next.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
    }

    @After
    public void stop() {
        AppHost.closeAll();
        server.stop();
    }

    /**
     * Polls until the count is exactly the expected one, with a limit of 20000; a list that
     * briefly passes the count does not match.
     */
    static void waitFor(final Adapter adapter, final int count) {
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == count;
            }
        }, 20000);
    }

    /**
     * Items are Maps; a missing key comes back as the string "null".
     */
    static String field(Adapter adapter, int position, String key) {
        return String.valueOf(((Map<?, ?>) adapter.getItem(position)).get(key));
    }

    private Activity launch(Class<? extends Activity> type) {
        return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Counts the rows whose value for key equals value; optString gives "" for a missing key, so
     * such rows match only an empty value.
     */
    private int rows(String table, String key, String value) {
        int n = 0;
        for (JSONObject row : server.store().table(table)) {
            if (row.optString(key).equals(value)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Presses the positive button of the newest dialog, which must be an AlertDialog.
     */
    private void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void searchByNicknameAndAskToBefriend() {
        Activity friends = launch(FriendFriendsListActivity.class);
        Adapter list = AppHost.adapterOf(friends, R.id.listview_friends_list);
        // Waits for the first load, which shows no friends for 1001.
        waitFor(list, 0);
        ((EditText) friends.findViewById(R.id.search_follow_input)).setText("夜行");
        friends.findViewById(R.id.searchButton).performClick();
        Adapter hits = AppHost.adapterOf(friends, R.id.search_list);
        waitFor(hits, 1);
        assertEquals("夜行客", field(hits, 0, "nickName"));
        // A freshly built row for the hit; its add-friend button shows because the two are not yet
        // friends.
        View row = ((BaseAdapter) hits).getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_friend).getVisibility());
        row.findViewById(R.id.btn_friend).performClick();
        // Done when the store holds exactly one request sent by 1001.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows("friendRequests", "fromUserId", "1001") == 1;
            }
        }, 20000);
        // The new request is appended after the row at index 0, so it is read at index 1 and must
        // be addressed to 1002.
        assertEquals("1002", server.store().table("friendRequests").get(1).optString("toUserId"));
    }

    @Test
    public void friendListShowsFriendsAndDeleteModeRemovesOne() throws Exception {
        // A friendship is stored as two rows, one in each direction.
        server.store().table("friends").add(new JSONObject().put("userId", "1001").put("friendId", "1002").put("groups", ""));
        server.store().table("friends").add(new JSONObject().put("userId", "1002").put("friendId", "1001").put("groups", ""));
        Activity friends = launch(FriendFriendsListActivity.class);
        final BaseAdapter list = (BaseAdapter) AppHost.adapterOf(friends, R.id.listview_friends_list);
        waitFor(list, 1);
        assertEquals("夜行客", field(list, 0, "nickName"));

        friends.findViewById(R.id.right_button).performClick(); // "删除好友": delete mode
        View row = list.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_unfriendd).getVisibility());
        row.findViewById(R.id.btn_unfriendd).performClick();
        confirmLatestDialog();
        // Both directions must be removed, which leaves the table empty.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().table("friends").isEmpty();
            }
        }, 20000);
        // The list itself must also reload to empty.
        waitFor(list, 0);
    }

    @Test
    public void whoIFollowAndWhoFollowsMeWithFollowBack() {
        Activity mine = launch(AttentionMyAttentionActivity.class);
        Adapter followed = AppHost.adapterOf(mine, R.id.listview_my_attention_list);
        waitFor(followed, 1);
        // 1001 follows one account in the shipped data.
        assertEquals("城市日报", field(followed, 0, "nickName"));

        Activity me = launch(AttentionAttendMeActivity.class);
        BaseAdapter followers = (BaseAdapter) AppHost.adapterOf(me, R.id.listview_attend_me_list);
        waitFor(followers, 1);
        assertEquals("夜行客", field(followers, 0, "nickName"));
        View row = followers.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_attend).getVisibility());
        // Following back adds a second follows row from 1001 and a single row targeting 1002.
        row.findViewById(R.id.btn_attend).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows("follows", "userId", "1001") == 2;
            }
        }, 20000);
        assertTrue(rows("follows", "targetUserId", "1002") == 1);
    }
}
