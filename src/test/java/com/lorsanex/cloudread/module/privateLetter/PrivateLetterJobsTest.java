/*
 * Drives the private-letter screens against a StubServer loaded with the shipped data, with user
 * 1001 logged in. The first test goes from the recent-contacts list into one thread, sends a
 * letter and clears the thread, checking both the adapters and the server's letters table. The
 * second test stops the server before the contacts list loads, then starts a new one and calls the
 * pull-to-refresh listener by hand. Adapter items are read as maps through field, so the checks
 * depend on the key names the adapters use.
 */
package com.lorsanex.cloudread.module.privateLetter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.privateLetter.dialog.PLetterLettersListActivity;
import com.lorsanex.cloudread.module.privateLetter.dialog.PLetterPersonalActivity;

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

/** Job 4: private letters: recent contacts, a thread that sends, shows and clears letters. */
@RunWith(RobolectricTestRunner.class)
public class PrivateLetterJobsTest {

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
     * Waits, with 20000 as the limit, until the adapter holds exactly count items; it is an exact
     * match, so overshooting does not satisfy it.
     */
    private static void waitFor(final Adapter adapter, final int count) {
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == count;
            }
        }, 20000);
    }

    /**
     * Items are Maps; String.valueOf turns a missing key into the text null instead of throwing,
     * so a wrong key shows up as a failed comparison.
     */
    private static String field(Adapter adapter, int position, String key) {
        return String.valueOf(((Map<?, ?>) adapter.getItem(position)).get(key));
    }

    @Test
    public void contactsOpenAThreadThatSendsAndClears() {
        Activity contacts = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PLetterLettersListActivity.class));
        BaseAdapter recent = (BaseAdapter) AppHost.adapterOf(contacts, R.id.listview_letters_list);
        waitFor(recent, 1);
        assertEquals("夜行客", field(recent, 0, "nickName"));
        // The unread count is compared as text, since field converts whatever the map holds into a
        // string.
        assertEquals("1", field(recent, 0, "unReadCnt"));
        // getView with a null parent builds a fresh row whose content layout can be clicked; that
        // starts the thread activity which AppHost.follow opens.
        recent.getView(0, null, null).findViewById(R.id.layout_content).performClick();
        Activity thread = AppHost.follow(contacts);
        assertEquals(PLetterPersonalActivity.class, thread.getClass());
        final Adapter letters = AppHost.adapterOf(thread, R.id.listview_letters);
        waitFor(letters, 1);
        assertEquals("1002", field(letters, 0, "f_id"));

        ((EditText) thread.findViewById(R.id.txt_input)).setText("你好，谢谢关注");
        // After sending, the thread holds two letters with the new one at position 0, newest
        // first; on the server it is the second letters row, addressed to 1002.
        thread.findViewById(R.id.btn_send).performClick();
        waitFor(letters, 2);
        assertEquals("你好，谢谢关注", field(letters, 0, "context"));
        assertEquals("1001", field(letters, 0, "f_id"));
        JSONObject sent = server.store().table("letters").get(1);
        assertEquals("1002", sent.optString("toUserId"));

        thread.findViewById(R.id.right_button).performClick(); // clear the thread
        waitFor(letters, 0);
        // Clearing keeps the original letter row in the table and records user 1001 in its
        // clearedBy, while the thread shows no letters.
        assertTrue(server.store().table("letters").get(0).optString("clearedBy").contains("1001"));
    }

    @Test
    public void contactsLoadAgainAfterAFailedLoad() throws Exception {
        server.stop(); // the first load fails
        Activity contacts = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PLetterLettersListActivity.class));
        BaseAdapter recent = (BaseAdapter) AppHost.adapterOf(contacts, R.id.listview_letters_list);
        // There is no condition to wait for here, so a fixed settle of 1500 lets the failed load
        // finish before the empty count is checked.
        AppHost.settle(1500);
        assertEquals(0, recent.getCount());
        // The stopped server cannot be restarted, so a new one replaces the field and the login is
        // repeated against it; stop() then shuts down this new server.
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
        // The listener is read from the list's mOnRefreshListener field and called directly, as a
        // pull gesture would call it, to start the second load.
        com.handmark.pulltorefresh.library.PullToRefreshListView list =
                (com.handmark.pulltorefresh.library.PullToRefreshListView) contacts.findViewById(R.id.listview_letters_list);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<android.widget.ListView>)
                AppHost.field(list, "mOnRefreshListener")).onRefresh(list);
        waitFor(recent, 1);
        assertEquals("夜行客", field(recent, 0, "nickName"));
    }
}
