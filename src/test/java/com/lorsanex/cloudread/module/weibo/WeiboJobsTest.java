/*
 * Drives the posting and topic screens against a stub server that starts from its shipped data,
 * with the app logged in as user 1001. Each test launches a screen through AppHost and acts on it
 * with Robolectric shadows: typing, taps, dialog choices and activity results. It then polls with
 * settleUntil until the server call, which runs asynchronously, shows its effect. The checks read
 * the server's posts table directly. The shipped data holds four posts, so one new post makes
 * five, and adding then deleting one leaves four again.
 */
package com.lorsanex.cloudread.module.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.weibo.dialog.SendWeiboActivity;
import com.lorsanex.cloudread.module.weibo.dialog.WeiboTopicActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Job 5: posting with text, an emoticon and a picture; a topic's posts; deleting my post. */
@RunWith(RobolectricTestRunner.class)
public class WeiboJobsTest {

    /**
     * A fresh server for each test, started before login and stopped after the app's screens are
     * closed.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        // The server must exist before login, because loginAs is given this server.
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
    }

    @After
    public void stop() {
        // The launched screens are closed while the server is still running, and only then is the
        // server stopped.
        AppHost.closeAll();
        server.stop();
    }

    /**
     * The live rows of the server's posts table. Tests read it, and openTopicWithMyPost also adds
     * to it, so the app's next request sees the added row.
     */
    private List<JSONObject> posts() {
        return server.store().table("posts");
    }

    /**
     * Writes a real 40x30 PNG into the app's cache, so the gallery result points at a file that
     * decodes. The post test then expects a non-empty image on the server.
     */
    private File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void postTextWithAnEmoticonAndAPicture() throws Exception {
        final Activity send = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SendWeiboActivity.class));
        EditText text = (EditText) send.findViewById(R.id.et_mblog);
        text.setText("今晚 #城市夜景# 真好看");
        // Puts the cursor at the end, so the emoticon lands after the text; the expected content
        // at the end of the test is the text followed by the emoticon.
        text.setSelection(text.length());
        // the emoticon grid (the layout shows it from the start)
        GridView emotions = (GridView) send.findViewById(R.id.emotion_view);
        // The grid is shown from the start, so the item click below works without first toggling
        // anything.
        assertEquals(View.VISIBLE, emotions.getVisibility());
        // The first entry of RESLists is what a click at position 0 inserts, as the content check
        // after posting shows.
        String emoticon = SysConstants.RESLists[0];
        emotions.performItemClick(null, 0, 0);

        // the picture button offers camera or gallery; the gallery hands back a picture
        send.findViewById(R.id.ib_insert_pic).performClick();
        // The picture button opens a two-item chooser dialog. Item 1 is the gallery, which starts
        // an ACTION_PICK activity.
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(1);
        Intent pick = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the file URI as the pick result, as a gallery would. The image wrapper turning
        // visible shows that the screen took the picture.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertEquals(View.VISIBLE, send.findViewById(R.id.tweet_image_wrapper).getVisibility());

        send.findViewById(R.id.right_button).performClick();
        // Polls for up to 20000 ms until a fifth post exists. There are four shipped posts, so
        // index 4 is the new one.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return posts().size() == 5;
            }
        }, 20000);
        JSONObject post = posts().get(4);
        assertEquals("1001", post.optString("userId"));
        assertEquals("今晚 #城市夜景# 真好看" + emoticon, post.optString("content"));
        // The server stores the uploaded picture as img/wb5.png in its data directory; the 5
        // matches the fifth post.
        assertTrue(new File(server.store().dataDir(), "img/wb5.png").length() > 0);
        // The send screen finishes itself after a successful post, which can happen after the
        // server write, so this is awaited separately.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return send.isFinishing();
            }
        }, 5000);
    }

    @Test
    public void aTopicLinkListsItsPostsAndIDeleteMine() throws Exception {
        Activity topic = openTopicWithMyPost();
        final BaseAdapter list = (BaseAdapter) AppHost.adapterOf(topic, R.id.listview_topic_list);
        // The title shows the bare topic name, without the # marks that the link text carries.
        assertEquals("城市夜景", ((TextView) topic.findViewById(R.id.top_title)).getText().toString());
        // Row 0 is user 1001's post (nickname 晨读者), so its delete button is visible. Row 1 belongs
        // to someone else, and its button is INVISIBLE rather than GONE.
        View mine = list.getView(0, null, null);
        assertEquals("晨读者", ((FollowInfo) list.getItem(0)).getNickName());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.INVISIBLE, list.getView(1, null, null).findViewById(R.id.btn_delete).getVisibility());

        // Delete first asks for confirmation; only the positive button sends the request.
        mine.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The topic list drops from 3 to 2, and the server table goes from 5 back to 4.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2;
            }
        }, 20000);
        assertEquals(4, posts().size());
    }

    /**
     * NATIVE graphics makes bitmap decoding real, so the text bytes written below fail to decode
     * as they would on a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeReadIsTakenOffThePost() throws Exception {
        Activity send = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SendWeiboActivity.class));
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        FileOutputStream out = new FileOutputStream(broken);
        out.write("not a picture".getBytes("UTF-8"));
        out.close();
        send.findViewById(R.id.ib_insert_pic).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(send).getNextStartedActivity();
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        // Even a file that cannot be decoded shows the image wrapper. The delete button on it then
        // hides the wrapper entirely (GONE).
        assertEquals(View.VISIBLE, send.findViewById(R.id.tweet_image_wrapper).getVisibility());

        send.findViewById(R.id.delete_tweet_image).performClick();
        assertEquals(View.GONE, send.findViewById(R.id.tweet_image_wrapper).getVisibility());
    }

    @Test
    public void aDeleteThatCannotReachTheServerLiftsTheLoadingOverlay() throws Exception {
        final BaseAdapter list = (BaseAdapter) AppHost.adapterOf(openTopicWithMyPost(), R.id.listview_topic_list);

        // The server stops only after the topic list has loaded, so just the delete request fails.
        server.stop(); // the network goes down
        list.getView(0, null, null).findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the confirm click show its loading overlay before the
        // latest dialog is captured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final Dialog overlay = ShadowDialog.getLatestDialog();
        // The captured dialog must be the overlay, not the confirmation that was just clicked.
        assertTrue(overlay != confirm);
        // The test waits for the failed request to dismiss the overlay. The list keeps all 3 posts
        // because nothing was removed.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !overlay.isShowing();
            }
        }, 20000);
        assertEquals(3, list.getCount());
    }

    /** The topic 城市夜景, with a post of mine added, opened from its link and listing 3 posts. */
    private Activity openTopicWithMyPost() throws Exception {
        // Adds post 5 by user 1001 straight into the server table. This gives 5 posts in all, 3 of
        // them under this topic.
        posts().add(new JSONObject().put("mid", "5").put("userId", "1001").put("content", "我也看到了#城市夜景#")
                .put("time", 1765500000000L));
        // the topic link of a post, as PortalWeiboView makes it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(topicLink("城市夜景")));
        // setClass sends the VIEW intent straight to the topic screen, so the link's scheme need
        // not resolve to an activity.
        link.setClass(RuntimeEnvironment.getApplication(), WeiboTopicActivity.class);
        Activity topic = AppHost.launch(link);
        final BaseAdapter list = (BaseAdapter) AppHost.adapterOf(topic, R.id.listview_topic_list);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 3;
            }
        }, 20000);
        return topic;
    }

    /** The link a #topic# in a post's text becomes. */
    private String topicLink(String name) {
        // Builds the link with the app's own linkify helper, so the test opens the exact URL
        // format that posts produce.
        TextView shown = new TextView(RuntimeEnvironment.getApplication());
        shown.setText("看 #" + name + "# 吧");
        // The text holds a single #topic#, so exactly one URLSpan is expected from this call.
        com.lorsanex.cloudread.util.StringUtil.addLinkifyTopic(shown, "devdiv://intent_topic/?uid=", null);
        URLSpan[] spans = ((Spanned) shown.getText()).getSpans(0, shown.length(), URLSpan.class);
        assertNotNull(spans);
        assertEquals(1, spans.length);
        return spans[0].getURL();
    }
}
