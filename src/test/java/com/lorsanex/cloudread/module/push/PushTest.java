/*
 * Feeds notifications into the app in the form of the push service's received broadcast, then
 * inspects what the app posts, through Robolectric's NotificationManager shadow. push builds and
 * sends that broadcast. opens fetches the intent saved in a posted notification's content
 * PendingIntent. The tests either compare that intent's target and extras, or launch it and watch
 * the screen it opens. Only the article-and-video test starts a StubServer, so close stops a
 * server only when one was set.
 */
package com.lorsanex.cloudread.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.module.news.PushNewsContentActivity;
import com.lorsanex.cloudread.module.news.VideoContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import stubserver.StubServer;

/**
 * A pushed notification becomes the app's own notification, opening the screen its type names,
 * which shows the pushed item.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer server;

    @After
    public void close() {
        AppHost.closeAll();
        // server stays null in tests that never start one.
        if (server != null) {
            server.stop();
        }
    }

    /** Delivers a notification as the JPush service does: the received broadcast to the app's receiver. */
    static void push(int id, String alert, String extra) {
        // The intent is restricted to the app's package and carries the package as a category, so
        // the app's own receiver gets it; the id, alert text and extra JSON go in under the
        // JPushInterface extra keys.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        // A short settle lets the receiver run and post its notification before callers look it
        // up.
        AppHost.settle(100);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Intent opens(int id) {
        // Fails, naming the id, when nothing was posted under it; otherwise returns the Intent
        // saved in the notification's content PendingIntent, without launching it.
        Notification shown = shadowOf(notifications()).getNotification(id);
        assertNotNull("notification " + id, shown);
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test
    public void eachTypeOpensItsScreen() {
        // Each pair holds a value for the t field of the extra and the activity that a
        // notification of that type must open.
        Object[][] cases = {
                { "6", PushNewsContentActivity.class }, { "2", PictureActivity.class },
                { "10", VideoContentActivity.class }, { "12", com.lorsanex.cloudread.module.news.TopicListActivity.class },
                { "14", LinkTextActivity.class } };
        // Ids are 101 to 105, one per case in order; the fourth case, type 12 for the topic list,
        // gets 104.
        int id = 100;
        for (Object[] c : cases) {
            id++;
            // The extra is JSON with i as the item id and t as the type; every case uses item
            // 10001.
            push(id, "新一代城市轨道交通线路今日开通运营", "{\"i\":\"10001\",\"t\":\"" + c[0] + "\"}");
            Intent open = opens(id);
            assertEquals(((Class<?>) c[1]).getName(), open.getComponent().getClassName());
            assertEquals("10001", open.getStringExtra("newsId"));
            assertEquals(true, open.getBooleanExtra("isPush", false));
            assertEquals("新一代城市轨道交通线路今日开通运营",
                    shadowOf(notifications()).getNotification(id).extras.getString(Notification.EXTRA_TEXT));
        }
        // 105 - 1 is 104, the topic-list notification, whose intent must also carry the item id
        // under the topicid key.
        assertEquals("10001", opens(105 - 1).getStringExtra("topicid"));
    }

    @Test
    public void aPushedArticleAndVideoOpenWithTheServersItem() throws Exception {
        server = StubServer.startWithShippedData();
        push(301, "新一代城市轨道交通线路今日开通运营", "{\"i\":\"10001\",\"t\":\"6\"}");
        // a second news push: tapping the older one still opens the older article
        push(303, "全国夏粮收购工作全面展开", "{\"i\":\"10002\",\"t\":\"6\"}");
        // Notification 301 must still open item 10001 although 303 was posted after it; the wait
        // checks the WebView's last loadDataWithBaseURL call for both the title and the body text.
        final WebView page = (WebView) AppHost.launch(opens(301)).findViewById(R.id.webView);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ShadowWebView.LoadDataWithBaseURL shown = shadowOf(page).getLastLoadDataWithBaseURL();
                return shown != null && shown.data.contains("新一代城市轨道交通线路今日开通运营")
                        && shown.data.contains("记者从有关方面获悉：新一代城市轨道交通线路今日开通运营。");
            }
        }, 20000);

        // A type 10 push opens the video screen, which fills its title and content from the
        // server's item 10009.
        push(302, "视频：航拍千年古镇的清晨", "{\"i\":\"10009\",\"t\":\"10\"}");
        final Activity video = AppHost.launch(opens(302));
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "视频：航拍千年古镇的清晨".equals(((TextView) video.findViewById(R.id.title)).getText().toString());
            }
        }, 20000);
        assertEquals("记者从有关方面获悉：航拍千年古镇的清晨。", ((TextView) video.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aPushWithoutItsIdAndTypeIsDropped() {
        // The extra has a type but no i field, so no notification may be posted under id 201.
        push(201, "无参数的推送", "{\"t\":\"6\"}");
        assertNull(shadowOf(notifications()).getNotification(201));
    }
}
