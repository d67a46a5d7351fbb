/*
 * Covers the message screen with user 1001 logged in against a StubServer that is restarted for
 * every test. Tab 0 lists posts mentioning the user and tab 1 lists friend requests. listOf
 * reaches a tab's list through the pager's adapter and the fragment's view, and the waits check
 * for null before counting rows. Request tests open tab 1, press a row button, then check the
 * first friendRequests row's state and the friends table.
 */
package com.lorsanex.cloudread.module.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.Message.dialog.FriendMessageActivity;
import com.lorsanex.cloudread.module.follow.FollowInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Job 3: my messages: posts that @ me, friend requests confirmed or refused. */
@RunWith(RobolectricTestRunner.class)
public class FriendMessageJobsTest {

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
     * Asks the pager's adapter for the fragment at index tab, then finds that fragment's message
     * list.
     */
    private static Adapter listOf(Activity messages, int tab) {
        ViewPager pager = (ViewPager) messages.findViewById(R.id.viewpager_message);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return AppHost.adapterOf(page.getView(), R.id.listview_message_list);
    }

    /**
     * Every wait in this class uses the same limit of 20000.
     */
    private static void waitUntil(Callable<Boolean> condition) {
        AppHost.settleUntil(condition, 20000);
    }

    /**
     * The shipped request handled by these tests is the first row of the table.
     */
    private JSONObject request() {
        return server.store().table("friendRequests").get(0);
    }

    private BaseAdapter openRequests() {
        final Activity messages = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), FriendMessageActivity.class));
        // Switches to the requests tab, index 1, and waits until it lists its single request.
        messages.findViewById(R.id.txt_message).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return listOf(messages, 1) != null && listOf(messages, 1).getCount() == 1;
            }
        });
        return (BaseAdapter) listOf(messages, 1);
    }

    @Test
    public void atMeListsThePostsNamingMe() {
        final Activity messages = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), FriendMessageActivity.class));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return listOf(messages, 0) != null && listOf(messages, 0).getCount() == 1;
            }
        });
        // A row may be a FollowInfo or a Map, so the text comes from the title or from "content";
        // it must contain the @ mention of the logged-in user.
        Object item = listOf(messages, 0).getItem(0);
        String content = item instanceof FollowInfo ? ((FollowInfo) item).getTitle() : String.valueOf(((Map<?, ?>) item).get("content"));
        assertTrue(content, content.contains("@晨读者"));
    }

    @Test
    public void theUnderlineStaysUnderTheChosenTabWhenTheScreenComesBack() {
        Activity messages = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), FriendMessageActivity.class));
        View window = messages.getWindow().getDecorView();
        // Gives the window focus first, so the later loss and return are real changes.
        window.dispatchWindowFocusChanged(true);
        messages.findViewById(R.id.txt_message).performClick();
        // Lets the switch to the requests tab finish before the focus changes.
        AppHost.settle(1000);
        // away to another screen (or the refresh dialog) and back: the window loses and regains focus
        window.dispatchWindowFocusChanged(false);
        window.dispatchWindowFocusChanged(true);
        AppHost.settle(200);
        View line = messages.findViewById(R.id.pic_index);
        View tab = messages.findViewById(R.id.txt_message);
        // The underline must have a width and lie entirely between the chosen tab's left and right
        // edges.
        assertTrue(line.getX() + " of " + tab.getLeft() + ".." + tab.getRight(),
                line.getWidth() > 0 && line.getX() >= tab.getLeft() && line.getX() + line.getWidth() <= tab.getRight());
    }

    @Test
    public void confirmingAFriendRequestMakesUsFriends() {
        final BaseAdapter requests = openRequests();
        View row = requests.getView(0, null, null);
        assertEquals("夜行客", ((android.widget.TextView) row.findViewById(R.id.txt_name)).getText().toString());
        // A pending request shows its confirm and refuse buttons.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_control).getVisibility());
        row.findViewById(R.id.btn_confirm).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // State 1 marks a confirmed request.
                return request().optInt("state") == 1;
            }
        });
        // Confirming stores the friendship as two rows, one in each direction.
        assertEquals(2, server.store().table("friends").size());
        // the list reloads and the handled request shows no buttons any more
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // After the reload the row's messageType reads "2", the handled request that has
                // no buttons.
                return "2".equals(String.valueOf(((Map<?, ?>) requests.getItem(0)).get("messageType")));
            }
        });
    }

    @Test
    public void refusingAFriendRequestLeavesUsStrangers() {
        View row = openRequests().getView(0, null, null);
        row.findViewById(R.id.btn_refuse).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // State 2 marks a refused request, and no friends rows are added.
                return request().optInt("state") == 2;
            }
        });
        assertTrue(server.store().table("friends").isEmpty());
    }
}
