/*
 * Drives the guestbook screens against a StubServer that starts from the shipped data, with user
 * 1001 logged in before each test, and checks both what the screens show and the rows in the
 * server's guestbook table. The listing test reads the adapter behind the pull-to-refresh list and
 * checks its single message and reply. It then deletes that message through the confirm dialog and
 * waits until the table and the adapter are both empty. The HTTPS test reruns that same method
 * against a replacement server. The write tests open user 1002's portal page, take the dialog its
 * message button raises, submit, and then inspect the second table row.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.me.PortalActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Job 7: guestbooks: read my messages with their replies, remove one, leave text and voice messages. */
@RunWith(RobolectricTestRunner.class)
public class GuestbookJobsTest {

    /**
     * Replaced, not only stopped, by the HTTPS test; stop() shuts down whichever server this field
     * holds at the end.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        // A fresh copy of the shipped data per test: together the tests expect one guestbook row
        // at the start, which is the message listed and removed here and the row a new message
        // follows.
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
    }

    @After
    public void stop() {
        AppHost.closeAll();
        server.stop();
    }

    /**
     * Looks the table up again on each call, so a wait condition built on it sees rows added or
     * removed after the test began.
     */
    private List<JSONObject> guestbook() {
        return server.store().table("guestbook");
    }

    /**
     * Every wait in this class shares the limit of 20000 passed here.
     */
    private static void waitUntil(Callable<Boolean> condition) {
        AppHost.settleUntil(condition, 20000);
    }

    @Test
    public void myGuestbookShowsMessagesWithRepliesAndRemovesOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMessageActivity.class);
        intent.putExtra("userId", "1001"); // as the Me tab opens it
        Activity book = AppHost.launch(intent);
        // getRefreshableView returns the inner ListView; its adapter can be a
        // HeaderViewListAdapter when the list has headers or footers, so it is unwrapped to reach
        // the BaseAdapter whose items and count are read.
        ListView list = ((PullToRefreshListView) book.findViewById(R.id.msg_list)).getRefreshableView();
        Adapter wrapped = list.getAdapter();
        final BaseAdapter messages = (BaseAdapter) (wrapped instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) wrapped).getWrappedAdapter() : wrapped);
        // The list fills asynchronously; a count of 1 means the one shipped message has arrived.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return messages.getCount() == 1;
            }
        });
        NewMessageDetail first = (NewMessageDetail) messages.getItem(0);
        assertEquals("夜行客", first.getSenderNick());
        assertEquals("来踩踩你的主页", first.getContent());
        assertEquals(1, first.getMessageReplyDetailList().size());

        // getView builds a fresh row for position 0, so its delete icon can be clicked without
        // laying out the list; the click raises an AlertDialog, and only its positive button goes
        // on to remove the message.
        messages.getView(0, null, list).findViewById(R.id.iv_newmessage_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both sides must agree: the server row is gone and the adapter has dropped the item, so a
        // removal that updates only one of them never meets the condition.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return guestbook().isEmpty() && messages.getCount() == 0;
            }
        });
    }

    @Test
    public void myGuestbookIsReadAndRemovedOverHttps() throws Exception {
        // The server from start() is stopped and replaced by one serving a copy of the shipped
        // data over HTTPS, on the port named by the stub.https.port system property, or 443 when
        // it is unset.
        server.stop();
        server = StubServer.start(StubServer.copyShippedData(), -1, Integer.getInteger("stub.https.port", 443));
        // Reuses the whole listing-and-removal test, so the same checks run over both transports.
        myGuestbookShowsMessagesWithRepliesAndRemovesOne();
    }

    @Test
    public void thePortalsMessageTabOfAnEmptyGuestbookSaysSo() {
        // The tab view is built directly for user 1002, whose guestbook this test expects to be
        // empty, without going through a portal page.
        NewMessageListView tab = new NewMessageListView(RuntimeEnvironment.getApplication(), "1002");
        tab.initData("1002", "reader2", null);
        // An empty result is reported by a toast; the adapter count is checked only once that
        // toast has appeared.
        waitUntil(AppHost.toast("暂无数据"));
        assertEquals(0, tab.getAdapter().getCount());
    }

    /** The home page of 1002, then its "leave a message" button. */
    private Dialog writeOn1002sPage() {
        // The FollowInfo extra tells the portal page which user it shows; the returned dialog must
        // be a NewMessageSubmitDialog, because the write tests look up its fields by id.
        FollowInfo info = new FollowInfo();
        info.setUserId("1002");
        info.setUserName("reader2");
        info.setNickName("夜行客");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalActivity.class);
        intent.putExtra("followInfo", info);
        Activity page = AppHost.launch(intent);
        page.findViewById(R.id.imagebutton_homepage_msg).performClick();
        // getLatestDialog returns the dialog shown most recently, which is the one this click
        // opened.
        Dialog write = ShadowDialog.getLatestDialog();
        assertTrue(write instanceof NewMessageSubmitDialog);
        return write;
    }

    @Test
    public void leaveATextMessageOnSomeonesPage() {
        Dialog write = writeOn1002sPage();
        ((EditText) write.findViewById(R.id.et_write_msg)).setText("你的城市夜景拍得真好");
        write.findViewById(R.id.bt_commit_msg).performClick();
        // The table starts with one row, so a size of 2 means the new message was stored; the
        // tests read it at index 1.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return guestbook().size() == 2;
            }
        });
        JSONObject left = guestbook().get(1);
        // The owner is the page's user, 1002, and the sender is the logged-in user, 1001.
        assertEquals("1002", left.optString("ownerId"));
        assertEquals("1001", left.optString("senderId"));
        assertEquals("你的城市夜景拍得真好", left.optString("content"));
    }

    @Test
    public void leaveARecordedVoiceMessage() throws Exception {
        Dialog write = writeOn1002sPage();
        write.findViewById(R.id.iv_switch).performClick(); // to the voice mode
        RecordButton record = (RecordButton) write.findViewById(R.id.record_button);
        // The record button shows only after the mode switch, so this confirms the switch took
        // effect.
        assertEquals(View.VISIBLE, record.getVisibility());
        // down is used as the down time of both events, so the later UP event belongs to the same
        // press that the DOWN began.
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the microphone's part: the recorder writes the file the button names
        FileOutputStream out = new FileOutputStream(new File((String) AppHost.field(record, "mFileName")));
        out.write("#!AMR\n voice".getBytes("UTF-8"));
        out.close();
        // A settle of 1300 between DOWN and UP keeps the press long enough for the stored
        // audioDuration to reach at least 1.
        AppHost.settle(1300);
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The recorded view is visible once the press has ended in a kept recording, so the commit
        // below has audio to send.
        assertEquals(View.VISIBLE, write.findViewById(R.id.recorded_view).getVisibility());

        write.findViewById(R.id.bt_commit_msg).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return guestbook().size() == 2;
            }
        });
        JSONObject left = guestbook().get(1);
        // parseInt throws on an empty or non-numeric duration, so a missing audioDuration fails
        // the test as well as a value below 1.
        assertTrue(left.optString("audioPath").endsWith(".amr"));
        assertTrue(Integer.parseInt(left.optString("audioDuration")) >= 1);
        assertEquals(1, left.optInt("secure")); // a voice-only message is private
    }
}
