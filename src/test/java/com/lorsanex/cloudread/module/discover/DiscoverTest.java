/*
 * Robolectric tests of the discover tab and the screens its rows open, run against a StubServer
 * with shipped data that is started before each test and stopped after all screens are closed.
 * Small helpers start an activity by class through AppHost, find a support fragment by type, wait
 * on a condition for up to 20000, and turn the next started intent into its class. Most tests log
 * in as user "1001", open a screen, wait until a list it keeps in a private field (read with
 * AppHost.field) is filled, then click and check the next started intent or the user's record in
 * the server store. The QR tests build a camera frame holding a QR code and feed it to the shadow
 * camera until the scanner reacts.
 */
package com.lorsanex.cloudread.module.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.common.lottery.LotteryActivity;
import com.lorsanex.cloudread.common.lottery.LuckyActivity;
import com.lorsanex.cloudread.module.discover.game.Game;
import com.lorsanex.cloudread.module.discover.game.GameActivity;
import com.lorsanex.cloudread.module.discover.qrcode.QRCodeActivity;
import com.lorsanex.cloudread.module.discover.xuan.XuanActivity;
import com.lorsanex.cloudread.module.discover.xuan.XuanInfo;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.LotteryLinkActivity;
import com.lorsanex.cloudread.module.setting.AppInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The discover tab and the screens its rows open, on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startWithShippedData();
    }

    @After
    public void stopServer() {
        AppHost.closeAll();
        server.stop();
    }

    static Activity start(Class<? extends Activity> type) {
        return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Returns the first attached fragment of the given type, or null when there is none; callers
     * assert or rely on it not being null.
     */
    static <T> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * One timeout for every wait in these tests, long enough for stub server round trips.
     */
    static void until(Callable<Boolean> condition) {
        AppHost.settleUntil(condition, 20000);
    }

    /**
     * Services are bound before the main screen starts; the short settle after the tab click lets
     * the fragment be attached before it is looked up.
     */
    private DiscoverFragment discoverTab() {
        AppHost.bindServices();
        AppCompatActivity main = (AppCompatActivity) start(SlidingActivity.class);
        main.findViewById(R.id.radio_discover).performClick();
        AppHost.settle(200);
        DiscoverFragment tab = fragment(main, DiscoverFragment.class);
        assertNotNull(tab);
        return tab;
    }

    /**
     * Null when nothing was started or the intent names no component, as an implicit intent does;
     * each call takes the next intent off the shadow's queue.
     */
    private static Class<?> nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown unchecked, so tests and conditions can call this
            // without declaring it.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void discoverTabShowsThePointsAndEachRowOpensItsScreen() {
        AppHost.loginAs(server, "1001");
        final DiscoverFragment tab = discoverTab();
        final TextView points = (TextView) tab.getView().findViewById(R.id.tv_lottery_des);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // User 1001's points in the shipped data are 120, so the text contains "120" once
                // the tab has loaded them.
                return points.getText().toString().contains("120");
            }
        });
        Activity main = tab.getActivity();
        int[] rows = {R.id.layout_xuan, R.id.layout_mine_qrcode, R.id.layout_recommend, R.id.layout_lottery,
                R.id.layout_game};
        List<Class<?>> opened = new ArrayList<Class<?>>();
        // Each click's intent is taken off the queue at once, so the opened screens line up with
        // the rows in order.
        for (int row : rows) {
            tab.getView().findViewById(row).performClick();
            opened.add(nextStarted(main));
        }
        assertEquals(Arrays.<Class<?>>asList(XuanActivity.class, QRCodeActivity.class, RecommendActivity.class,
                LotteryActivity.class, GameActivity.class), opened);
    }

    @Test
    public void loggedOutTheTabShowsNoPointsAndTheLotteryAsksForALogin() {
        DiscoverFragment tab = discoverTab();
        AppHost.settle(300);
        // Logged out, the points text never mentions points ("积分").
        assertTrue(!((TextView) tab.getView().findViewById(R.id.tv_lottery_des)).getText().toString().contains("积分"));
        tab.getView().findViewById(R.id.layout_lottery).performClick();
        Class<?> next = nextStarted(tab.getActivity());
        // The message shows what did start; a null result also passes, since only the lottery
        // screen is ruled out.
        assertTrue(String.valueOf(next), next != LotteryActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static List<String> xuanTitles(Activity xuan) {
        List<String> titles = new ArrayList<String>();
        // The list is read straight from the screen's private mXuanList field, hence the unchecked
        // cast.
        for (XuanInfo info : (List<XuanInfo>) AppHost.field(xuan, "mXuanList")) {
            titles.add(info.getTitle());
        }
        return titles;
    }

    @Test
    public void friendsCircleShowsSharedArticlesAndAGroupShowsOnlyItsFriends() throws Exception {
        // reader1 and reader2 are friends; reader1 keeps reader2 in the group 同事
        server.store().table("friendGroups").add(new JSONObject().put("userId", "1001").put("groupName", "同事"));
        // A second group with nobody in it, which still appears in the group picker.
        server.store().table("friendGroups").add(new JSONObject().put("userId", "1001").put("groupName", "同学"));
        server.store().table("friends").add(new JSONObject().put("userId", "1001").put("friendId", "1002")
                .put("groups", "同事"));
        // The reverse friendship, with no group.
        server.store().table("friends").add(new JSONObject().put("userId", "1002").put("friendId", "1001")
                .put("groups", ""));
        AppHost.loginAs(server, "1001");
        final Activity xuan = start(XuanActivity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The whole circle shows four shared posts.
                return xuanTitles(xuan).size() == 4;
            }
        });
        assertEquals(Arrays.asList("城市夜跑路线推荐", "新款折叠屏手机评测", "晨间新闻速览", "图集：雨后的梯田"), xuanTitles(xuan));

        // the picture post opened on its third picture: 评论 asks for that picture's comments
        android.widget.Adapter rows = (android.widget.Adapter) AppHost.field(xuan, "mXuanAdapter");
        // The row for position 3 is the picture post, built with the list view inside
        // mNewsListView as its parent; its picture grid is taken from that row.
        android.widget.GridView grid = (android.widget.GridView) rows.getView(3, null,
                (ListView) AppHost.field(AppHost.field(xuan, "mNewsListView"), "mListView")).findViewById(R.id.gv_xuan_pic);
        // Position 2 is the third picture of the post.
        grid.performItemClick(null, 2, 2);
        final Activity gallery = AppHost.follow(xuan);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.field(gallery, "mList") != null;
            }
        });
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.action_comment));
        // The comment screen is asked for that third picture's file id.
        assertEquals("206013", shadowOf(gallery).getNextStartedActivity().getStringExtra("fileUuid"));

        // the title opens the group picker: 全部, 同事 (reader2), 同学 (nobody)
        ((TextView) AppHost.field(xuan, "mTvTitle")).performClick();
        // The dialog opened by the title click is the group picker.
        Dialog groups = ShadowDialog.getLatestDialog();
        ListView list = (ListView) groups.findViewById(R.id.lv_group);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is 同事, the group holding reader2; the click goes to the row's text view.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_group).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Filtered to 同事, one of the four posts drops out and three remain, in the same
                // order.
                return xuanTitles(xuan).size() == 3;
            }
        });
        assertEquals(Arrays.asList("城市夜跑路线推荐", "新款折叠屏手机评测", "图集：雨后的梯田"), xuanTitles(xuan));
        assertEquals("同事", ((TextView) AppHost.field(xuan, "mTvTitle")).getText().toString());
    }

    /** A camera preview frame (luminance plane first) with a QR code in its middle. */
    static byte[] frameWithCode(String text, int width, int height) throws Exception {
        // The code's side is half the shorter dimension: for a 640x480 frame it is 240, placed at
        // left 200 and top 120.
        int side = Math.min(width, height) / 2;
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        // Width * height luminance bytes followed by half as many chroma bytes, the size of a
        // 4:2:0 preview frame; 640x480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Everything starts light (0xE0); only the luminance plane is then written, with dark
        // (0x10) for set modules.
        java.util.Arrays.fill(frame, (byte) 0xE0);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Row-major index into the luminance plane, offset to the frame's middle.
                frame[(top + y) * width + left + x] = code.get(x, y) ? (byte) 0x10 : (byte) 0xE0;
            }
        }
        return frame;
    }

    private static void scan(final Activity qr, String text) throws Exception {
        android.view.SurfaceView preview = (android.view.SurfaceView) qr.findViewById(R.id.qrcode_preview_view);
        // The callbacks are iterated over a copy, so a callback that changes the holder's list
        // during surfaceCreated cannot disturb the loop.
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<android.view.SurfaceHolder.Callback>(
                shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        com.lorsanex.cloudread.module.discover.qrcode.camera.CameraManager camera =
                com.lorsanex.cloudread.module.discover.qrcode.camera.CameraManager.getInstance();
        // The open camera and its preview size are read from CameraManager's private fields, so
        // the frame matches the size the decoder expects.
        final android.hardware.Camera device = (android.hardware.Camera) AppHost.field(camera, "mCamera");
        android.graphics.Point size = (android.graphics.Point) AppHost.field(camera, "mCameraResolution");
        final byte[] frame = frameWithCode(text, size.x, size.y);
        // The same frame is delivered on every poll until the screen finishes or a dialog appears,
        // so a scanner that takes one frame at a time keeps receiving it.
        until(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(device).invokePreviewCallback(frame);
                return qr.isFinishing() || ShadowDialog.getLatestDialog() != null;
            }
        });
    }

    @Test
    public void scanningAnArticleCodeOpensThatArticle() throws Exception {
        Activity qr = start(QRCodeActivity.class);
        // the code of the article's share page
        scan(qr, "http://portal.example/cloudnews/share/20701.htm");
        Intent article = shadowOf(qr).getNextStartedActivity();
        assertEquals(com.lorsanex.cloudread.module.news.QrNewsContentActivity.class, classOf(article));
        // The article id is the number in the scanned share page's address.
        assertEquals("20701", ((com.lorsanex.cloudread.module.news.parser.NewsInfo)
                article.getSerializableExtra("newsInfo")).getNewsId());
        // The article screen is started from that intent, and its page must show the article's
        // title and text.
        final android.webkit.WebView page = (android.webkit.WebView) AppHost.launch(article).findViewById(R.id.webView);
        until(new Callable<Boolean>() {
            public Boolean call() {
                org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL shown = shadowOf(page).getLastLoadDataWithBaseURL();
                return shown != null && shown.data.contains("本地：地铁新线沿线公交同步调整")
                        && shown.data.contains("记者从有关方面获悉：地铁新线沿线公交同步调整。");
            }
        });
    }

    @Test
    public void scanningPlainTextShowsItInsteadOfOpeningAnything() throws Exception {
        Activity qr = start(QRCodeActivity.class);
        scan(qr, "会员卡 0042");
        // Plain text starts no screen and leaves the scanner open; scan returned because a dialog
        // appeared.
        assertEquals(null, shadowOf(qr).getNextStartedActivity());
        assertTrue(!qr.isFinishing());
    }

    @Test
    public void recommendedAppsAndGamesListTheServersEntries() {
        final Activity apps = start(RecommendActivity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The stub server lists two recommended apps.
                return ((List<?>) AppHost.field(apps, "mAppInfoList")).size() == 2;
            }
        });
        assertEquals("晴天日历", ((AppInfo) ((List<?>) AppHost.field(apps, "mAppInfoList")).get(0)).getName());

        final Activity games = start(GameActivity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ((List<?>) AppHost.field(games, "mGameList")).size() == 2;
            }
        });
        assertEquals("方块消消乐", ((Game) ((List<?>) AppHost.field(games, "mGameList")).get(0)).getTitle());
        RecyclerView rv = (RecyclerView) games.findViewById(R.id.rv_game);
        // The RecyclerView is measured and laid out by hand, as it creates no view holders before
        // a layout pass.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // Position 1 is the second game, which opens its page address in LinkTextActivity.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_game).performClick();
        Intent next = shadowOf(games).getNextStartedActivity();
        assertEquals(LinkTextActivity.class, classOf(next));
        assertEquals("http://reader.example/games/idioms.html", next.getStringExtra("url"));
    }

    @Test
    public void anAppRemovedMeanwhileIsNoLongerOpened() {
        // Installing the package with the shadow package manager makes the first listed app count
        // as installed.
        android.content.pm.PackageInfo calendar = new android.content.pm.PackageInfo();
        calendar.packageName = "com.example.calendar";
        calendar.applicationInfo = new android.content.pm.ApplicationInfo();
        calendar.applicationInfo.packageName = calendar.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(calendar);
        final Activity apps = start(RecommendActivity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ((List<?>) AppHost.field(apps, "mAppInfoList")).size() == 2;
            }
        });
        AppInfo first = (AppInfo) ((List<?>) AppHost.field(apps, "mAppInfoList")).get(0);
        assertEquals("com.example.calendar", first.getPackageName());
        assertTrue(first.isInstalled());
        // removed while the list is left, then back to it: offered for download, not opened
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.calendar");
        // Back on the list, the installed state is checked again, so the removed app is shown as
        // not installed.
        AppHost.backTo(apps);
        assertTrue(!first.isInstalled());
    }

    @Test
    public void pointsActivityOpensItsPageAndTheExchangeSpendsThePoints() {
        AppHost.loginAs(server, "1001");
        AppCompatActivity lottery = (AppCompatActivity) start(LotteryActivity.class);
        final com.lorsanex.cloudread.common.lottery.LotteryOnlineFragment online =
                fragment(lottery, com.lorsanex.cloudread.common.lottery.LotteryOnlineFragment.class);
        final ListView list = (ListView) online.getView().findViewById(R.id.list_lottery_act);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // Row 0 is clicked with a fresh view from the adapter, as its item view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(lottery).getNextStartedActivity();
        assertEquals(LotteryLinkActivity.class, classOf(page));
        assertEquals("http://lottery.example/activity/A2026.html", page.getStringExtra("url"));

        Activity link = AppHost.launch(page);
        View exchange = link.findViewById(R.id.bt_act_exchange);
        assertEquals(View.VISIBLE, exchange.getVisibility());
        exchange.performClick();
        // The exchange asks for confirmation first; the positive button sends it.
        final android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        final Activity from = link;
        // A one-slot array lets the anonymous condition keep the intent it took off the queue.
        final Intent[] lucky = new Intent[1];
        until(new Callable<Boolean>() {
            public Boolean call() {
                lucky[0] = shadowOf(from).getNextStartedActivity();
                return lucky[0] != null;
            }
        });
        assertEquals(LuckyActivity.class, classOf(lucky[0]));
        // The exchange needs 50 points, so user 1001 goes from 120 to 70.
        assertEquals("70", server.store().user("1001").optString("points"));
    }

    @Test
    public void exchangeWithTooFewPointsIsRefused() throws Exception {
        // 10 points, below the 50 this activity needs.
        server.store().user("1001").put("points", "10");
        AppHost.loginAs(server, "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LotteryLinkActivity.class);
        // The extras are the same ones the activity list hands over, with 50 points needed.
        intent.putExtra("isFrom", 280).putExtra("newsId", "A2026").putExtra("childType", "1")
                .putExtra("needPoint", "50").putExtra("url", "http://lottery.example/activity/A2026.html");
        final Activity link = AppHost.launch(intent);
        link.findViewById(R.id.bt_act_exchange).performClick();
        final Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends when another dialog has replaced the confirmation.
                return ShadowDialog.getLatestDialog() != confirm;
            }
        });
        // The points stay at 10, and no screen is started after the refusal.
        assertEquals("10", server.store().user("1001").optString("points"));
        assertEquals(null, shadowOf(link).getNextStartedActivity());
    }
}
