/*
 * Checks the social rules with a StubServer started from its shipped data. Login is done per test,
 * because the first test needs the logged-out state. Each test drives a screen and then checks
 * visibility, a toast, or the rows in the store. After each test the activities are closed and the
 * server is stopped.
 */
package com.lorsanex.cloudread.module.Friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.follow.dialog.FollowNewActivity;
import com.lorsanex.cloudread.module.me.PortalActivity;
import com.lorsanex.cloudread.module.privateLetter.dialog.PLetterPersonalActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The rules the social jobs rest on: what is refused, and to whom a request goes. */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.startWithShippedData();
    }

    @After
    public void stop() {
        AppHost.closeAll();
        server.stop();
    }

    @Test
    public void loggedOutTheFollowFeedShowsTheLoginHelperAndAsksNothing() {
        // No login here, so the feed must show the login helper and hide its list.
        Activity feed = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), FollowNewActivity.class));
        // Gives the screen time to load before its views are checked.
        AppHost.settle(300);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.layout_helper).getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.listview_my_attention_list).getVisibility());
    }

    @Test
    public void anEmptyLetterIsRefusedAndNothingIsStored() {
        AppHost.loginAs(server, "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLetterPersonalActivity.class);
        intent.putExtra("targetId", "1002");
        intent.putExtra("targetNickName", "夜行客");
        Activity thread = AppHost.launch(intent);
        ((EditText) thread.findViewById(R.id.txt_input)).setText("   ");
        thread.findViewById(R.id.btn_send).performClick();
        // Waits for the failure toast, with a limit of 20000.
        AppHost.settleUntil(AppHost.toast("发送失败"), 20000);
        // The letters table still holds only its one shipped row, so nothing was stored.
        assertEquals(1, server.store().table("letters").size());
    }

    @Test
    public void aFriendRequestIsSentOnceAndNotToMyself() {
        AppHost.loginAs(server, "1001");
        // my own home page, as the Me tab's row opens it, offers no friend request
        Activity mine = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PortalActivity.class));
        // Lets the page settle before its bottom bar is checked.
        AppHost.settle(300);
        // Without a followInfo extra the page is the user's own, and its bottom bar is hidden but
        // still takes up space.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.homepage_bottom_message).getVisibility());

        // The other user's page is opened through a followInfo extra carrying user 1002.
        FollowInfo other = new FollowInfo();
        other.setUserId("1002");
        other.setUserName("reader2");
        other.setNickName("夜行客");
        final Activity page = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PortalActivity.class)
                .putExtra("followInfo", other));
        AppHost.settle(300);
        // Another user's page shows the bottom bar with the friend button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.homepage_bottom_message).getVisibility());
        final TextView friend = (TextView) page.findViewById(R.id.textview_homepage_friend);
        friend.performClick();
        // The button's text turning to the await-verification string marks the request as sent.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page.getString(R.string.await_verification).equals(friend.getText().toString());
            }
        }, 20000);
        // the sent request leaves the button disabled: it is not sent again
        assertFalse(friend.isEnabled());
        // Counts every stored request from 1001 to 1002; exactly one means the single press sent
        // one.
        int sent = 0;
        for (JSONObject request : server.store().table("friendRequests")) {
            if ("1001".equals(request.optString("fromUserId")) && "1002".equals(request.optString("toUserId"))) {
                sent++;
            }
        }
        assertEquals(1, sent);
    }
}
