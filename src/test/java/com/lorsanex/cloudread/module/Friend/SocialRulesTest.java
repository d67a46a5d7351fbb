package com.lorsanex.cloudread.module.Friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.follow.dialog.FollowNewActivity;
import com.lorsanex.cloudread.module.privateLetter.dialog.PLetterPersonalActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Request;
import stubserver.StubServer;

/** The rules the social jobs rest on: who may delete, who may read, what is refused. */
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

    private JSONObject call(String path, String... params) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        Request request = new Request("GET", "api.example", path, map, new HashMap<String, String>(), new byte[0]);
        return new JSONObject(server.routes().find(path).handle(request).body());
    }

    @Test
    public void loggedOutTheFollowFeedShowsTheLoginHelperAndAsksNothing() {
        Activity feed = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), FollowNewActivity.class));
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
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "发送失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);
        assertEquals(1, server.store().table("letters").size());
    }

    @Test
    public void onlyTheAuthorDeletesAPost() throws Exception {
        assertEquals("403", call("/cloudapi/mbfront/weibo/delWeiBo.xhtm", "tk", "tk-1001", "mid", "2").optString("code"));
        assertEquals("10", call("/cloudapi/mbfront/weibo/delWeiBo.xhtm", "mid", "2").optString("code"));
        assertEquals(4, server.store().table("posts").size());
        assertEquals("200", call("/cloudapi/mbfront/weibo/delWeiBo.xhtm", "tk", "tk-1002", "mid", "2").optString("code"));
        assertEquals(3, server.store().table("posts").size());
    }

    @Test
    public void aPrivateGuestbookMessageIsShownToItsOwnerAndWriterOnly() throws Exception {
        server.store().table("guestbook").add(new JSONObject().put("id", "3").put("ownerId", "1001")
                .put("senderId", "1002").put("content", "悄悄话").put("secure", 1).put("time", 1765440000000L));
        String path = "/cloudapi/mbfront/message/pageMessageVcia.htm";
        assertEquals(2, items(call(path, "targetUserId", "1001", "tk", "tk-1001")).length());
        assertEquals(2, items(call(path, "targetUserId", "1001", "tk", "tk-1002")).length());
        assertEquals(1, items(call(path, "targetUserId", "1001")).length());
    }

    @Test
    public void aFriendRequestIsSentOnceAndNotToMyself() throws Exception {
        String path = "/cloudapi/mbfront/makeFriend.xhtm";
        assertEquals("400", call(path, "tk", "tk-1001", "targetUserId", "1001").optString("code"));
        assertEquals("200", call(path, "tk", "tk-1001", "targetUserId", "1002").optString("code"));
        assertEquals("200", call(path, "tk", "tk-1001", "targetUserId", "1002").optString("code"));
        assertEquals(2, server.store().table("friendRequests").size());
        // a handled request cannot be confirmed twice
        assertEquals("200", call("/cloudapi/mbfront/oprMsg.xhtm", "tk", "tk-1001", "timestamp", "1", "operMod", "2").optString("code"));
        assertEquals("400", call("/cloudapi/mbfront/oprMsg.xhtm", "tk", "tk-1001", "timestamp", "1", "operMod", "1").optString("code"));
        assertFalse(server.store().table("friends").size() > 0);
    }

    private static JSONArray items(JSONObject page) throws Exception {
        return page.getJSONObject("content").getJSONArray("itemList");
    }
}
