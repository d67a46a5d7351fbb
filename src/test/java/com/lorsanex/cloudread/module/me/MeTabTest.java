/*
 * Drives the Me tab of the main sliding screen, the my-info editor with its avatar flow, and the
 * points history, against a stub server started for each test. meTab launches SlidingActivity,
 * stores it in main, switches to the personal tab and returns the HomeFragment's view. opened and
 * AppHost.follow(main) read the screens main starts, so meTab must run first. startServer does not
 * log in: each test logs in before meTab when it needs an account, and the logged-out test never
 * does. Checks compare on-screen text, the intents that clicks start, and rows in the server's
 * store.
 */
package com.lorsanex.cloudread.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.module.Friend.dialog.AttentionAttendMeActivity;
import com.lorsanex.cloudread.module.Friend.dialog.AttentionMyAttentionActivity;
import com.lorsanex.cloudread.module.Friend.dialog.FriendFriendsListActivity;
import com.lorsanex.cloudread.module.Message.dialog.FriendMessageActivity;
import com.lorsanex.cloudread.module.avatar.ImageCorpActivity;
import com.lorsanex.cloudread.module.avatar.OperateChooseActivity;
import com.lorsanex.cloudread.module.avatar.IconChooseActivty;
import com.lorsanex.cloudread.module.follow.dialog.FollowNewActivity;
import com.lorsanex.cloudread.module.footprint.SignLocationActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.me.myInfo.EditInfoDialog;
import com.lorsanex.cloudread.module.me.myInfo.XuanMyInfoActivity;
import com.lorsanex.cloudread.module.news.ReadNewsActivity;
import com.lorsanex.cloudread.module.offline.MyOfflineActivity;
import com.lorsanex.cloudread.module.setting.SettingsActivity;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.vdisk.FileListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The Me tab, my info with the avatar, and the points history, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Replaced before every test; tests read and edit its store directly to check or set what the
     * app sees.
     */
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

    /**
     * Set only by meTab and later used by opened, myInfo and the message tests to find the screens
     * it starts.
     */
    private AppCompatActivity main;

    private View meTab() {
        AppHost.bindServices();
        main = (AppCompatActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
        // The short settle lets the fragment swap triggered by the tab click run before
        // center_frame is looked up.
        main.findViewById(R.id.radio_personal).performClick();
        AppHost.settle(200);
        Fragment me = main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
        assertTrue(me instanceof HomeFragment);
        return me.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Wraps a text comparison as a poll condition for settleUntil; it is checked again on each
     * poll, so it turns true once the server's answer is shown.
     */
    private static Callable<Boolean> shows(final View root, final int id, final String expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(root, id));
            }
        };
    }

    /**
     * Each click starts at most one screen, and getNextStartedActivity pops it, so successive
     * calls each see only their own click's intent; null means nothing was started.
     */
    private String opened(View root, int id) {
        root.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void meTabShowsTheUsersInfoCountsPointsAndDiskAndEachButtonOpensItsScreen() throws Exception {
        AppHost.loginAs(server, "1001");
        // The expected counts come from the store's follows table instead of fixed numbers, so
        // they follow the shipped data. A row with userId 1001 adds one to following, and one with
        // targetUserId 1001 adds one to followers.
        int following = 0;
        int followers = 0;
        for (JSONObject row : server.store().table("follows")) {
            following += "1001".equals(row.optString("userId")) ? 1 : 0;
            followers += "1001".equals(row.optString("targetUserId")) ? 1 : 0;
        }
        final View root = meTab();
        // The points text appears only after the server answers, so it serves as the signal that
        // the name, signature and counts below are already filled in.
        AppHost.settleUntil(shows(root, R.id.tv_my_points, "当前积分：120"), 20000);
        assertEquals("reader1", text(root, R.id.tv_name));
        assertEquals("每天读一点新闻", text(root, R.id.tv_signature));
        assertEquals(String.valueOf(following), text(root, R.id.tv_my_followed));
        assertEquals(String.valueOf(followers), text(root, R.id.tv_follow_me));
        // The shipped data gives 1001 no accepted friend yet; the request that
        // theMessageDotShowsWhileAFriendRequestWaitsForAnAnswer accepts is still pending here.
        assertEquals("0", text(root, R.id.tv_friends));
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only the label's prefix is checked; the amount that follows is not.
                return text(root, R.id.tv_my_vdisk).startsWith("云盘空间：");
            }
        }, 20000);

        assertEquals(SettingsActivity.class.getName(), opened(root, R.id.tv_setting));
        assertEquals(XuanMyInfoActivity.class.getName(), opened(root, R.id.iv_icon));
        assertEquals(FriendMessageActivity.class.getName(), opened(root, R.id.tv_message));
        assertEquals(SignLocationActivity.class.getName(), opened(root, R.id.btn_login));
        assertEquals(AttentionMyAttentionActivity.class.getName(), opened(root, R.id.layout_my_followed));
        assertEquals(FriendFriendsListActivity.class.getName(), opened(root, R.id.layout_friends));
        assertEquals(AttentionAttendMeActivity.class.getName(), opened(root, R.id.layout_follow_me));
        assertEquals(FollowNewActivity.class.getName(), opened(root, R.id.layout_follow));
        assertEquals(PortalActivity.class.getName(), opened(root, R.id.layout_home));
        assertEquals(PointsActivity.class.getName(), opened(root, R.id.layout_points));
        assertEquals(FileListActivity.class.getName(), opened(root, R.id.layout_disk));
        assertEquals(ReadNewsActivity.class.getName(), opened(root, R.id.layout_browsing_history));
        assertEquals(MyOfflineActivity.class.getName(), opened(root, R.id.layout_offline));
        assertEquals(OperateChooseActivity.class.getName(), opened(root, R.id.tv_upload_pic));
    }

    @Test
    public void theMessageDotShowsWhileAFriendRequestWaitsForAnAnswer() {
        AppHost.loginAs(server, "1001");
        final View root = meTab();
        // This view is kept across logout and login; meTab is not called again, so the same Me tab
        // view is checked throughout.
        View dot = root.findViewById(R.id.iv_message_mark);
        // 夜行客's friend request waits
        AppHost.settleUntil(shows(root, R.id.tv_my_points, "当前积分：120"), 20000);
        assertEquals(View.VISIBLE, dot.getVisibility());
        root.findViewById(R.id.tv_setting).performClick();
        // AppHost.follow(main) gives the settings screen the click started, and setting_quit logs
        // out there. isShown is false whether the dot itself or one of its parents is hidden.
        AppHost.follow(main).findViewById(R.id.setting_quit).performClick();
        AppHost.backTo(main);
        assertFalse(dot.isShown());

        AppHost.loginAs(server, "1001");
        AppHost.backTo(main);
        AppHost.settleUntil(shows(root, R.id.tv_name, "reader1"), 20000);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // answered on the 消息 screen, the dot stays away
        root.findViewById(R.id.tv_message).performClick();
        Activity messages = AppHost.follow(main);
        messages.findViewById(R.id.txt_message).performClick();
        final ViewPager pager = (ViewPager) messages.findViewById(R.id.viewpager_message);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Looks up the fragment at pager position 1; its view stays null until the
                // fragment is created, so the poll checks for null before counting rows.
                View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
                return page != null && AppHost.adapterOf(page, R.id.listview_message_list).getCount() == 1;
            }
        }, 20000);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        ((BaseAdapter) AppHost.adapterOf(page, R.id.listview_message_list)).getView(0, null, null)
                .findViewById(R.id.btn_confirm).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().table("friendRequests").get(0).optInt("state") == 1;
            }
        }, 20000);
        AppHost.backTo(main);
        // Returning to main should show one friend, and the dot must stay hidden now that nothing
        // waits.
        AppHost.settleUntil(shows(root, R.id.tv_friends, "1"), 20000);
        assertFalse(dot.isShown());
    }

    @Test
    public void loggedOutTheButtonsThatNeedAnAccountOpenTheLogin() {
        View root = meTab();
        // Logged out, the follow entry is hidden, each button in the list leads to the login
        // screen, and browsing history still opens without an account.
        assertEquals(View.GONE, root.findViewById(R.id.layout_follow).getVisibility());
        for (int id : new int[] {R.id.btn_login, R.id.iv_icon, R.id.tv_message, R.id.layout_home,
                R.id.layout_points, R.id.layout_disk, R.id.tv_send_mblog, R.id.tv_collection}) {
            assertEquals(LoginActivityNew2.class.getName(), opened(root, id));
        }
        assertEquals(ReadNewsActivity.class.getName(), opened(root, R.id.layout_browsing_history));
    }

    /**
     * Waits for the signature to arrive from the server so that each edit starts from loaded
     * values.
     */
    private XuanMyInfoActivity myInfo() {
        AppHost.loginAs(server, "1001");
        View root = meTab();
        root.findViewById(R.id.iv_icon).performClick();
        final XuanMyInfoActivity info = (XuanMyInfoActivity) AppHost.follow(main);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "每天读一点新闻".equals(text(info.getWindow().getDecorView(), R.id.tv_myinfo_sign));
            }
        }, 20000);
        return info;
    }

    private static void edit(XuanMyInfoActivity info, int row, String value) {
        info.findViewById(row).performClick();
        // Relies on the row click having just opened the editor, so the latest dialog is the right
        // one; performIdentifierAction on the toolbar menu runs the same handler as tapping done.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(value);
        ((Toolbar) dialog.findViewById(R.id.toolbar_header)).getMenu().performIdentifierAction(R.id.action_done, 0);
    }

    @Test
    public void myInfoEditsEachFieldOnTheServer() {
        final XuanMyInfoActivity info = myInfo();
        // Fetched once and checked after each edit, so these assertions only pass if the store
        // updates this same object in place.
        final JSONObject user = server.store().user("1001");
        final View root = info.getWindow().getDecorView();

        edit(info, R.id.layout_myinfo_nickname, "早起的读者");
        AppHost.settleUntil(shows(root, R.id.tv_myinfo_nickname, "早起的读者"), 20000);
        assertEquals("早起的读者", user.optString("nickName"));
        // The nickname is also checked in shared preferences, while the other fields are checked
        // only on the server.
        assertEquals("早起的读者", SharedPreferencesUtil.readString("nickName", ""));

        edit(info, R.id.layout_myinfo_sign, "读新闻，看世界");
        AppHost.settleUntil(shows(root, R.id.tv_myinfo_sign, "读新闻，看世界"), 20000);
        assertEquals("读新闻，看世界", user.optString("sign"));

        edit(info, R.id.layout_myinfo_email, "early@mail.example");
        AppHost.settleUntil(shows(root, R.id.tv_myinfo_email, "early@mail.example"), 20000);
        // The email is stored under the bakEmail key.
        assertEquals("early@mail.example", user.optString("bakEmail"));

        edit(info, R.id.layout_myinfo_qq, "123456");
        AppHost.settleUntil(shows(root, R.id.tv_myinfo_qq, "123456"), 20000);
        assertEquals("123456", user.optString("qq"));
        // Successful edits leave RESULT_OK as the screen's result code.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void aBadEmailStaysInTheEditorAndIsNotSent() {
        XuanMyInfoActivity info = myInfo();
        edit(info, R.id.layout_myinfo_email, "not-an-address");
        // With nothing to poll for, a fixed 300 ms settle gives a send time to happen; has() fails
        // even on an empty bakEmail, so any send at all would break the test.
        AppHost.settle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(server.store().user("1001").has("bakEmail"));
    }

    @Test
    public void anEmoticonTappedIntoAFullSignatureLeavesItFullAndTheEditorOpen() {
        XuanMyInfoActivity info = myInfo();
        info.findViewById(R.id.layout_myinfo_sign).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText content = (EditText) dialog.findViewById(R.id.et_content);
        // new char[N] holds N '\0' chars, and replacing each with '读' gives a signature of exactly
        // SIGN_MAX_NUM characters; for N = 3 it would be "读读读".
        String full = new String(new char[EditInfoDialog.SIGN_MAX_NUM]).replace('\0', '读');
        content.setText(full);
        // The caret goes at the end, so an inserted emoticon would land past the limit.
        content.setSelection(content.length());
        dialog.findViewById(R.id.bt_face_keyboard).performClick();
        GridView emoticons = (GridView) dialog.findViewById(R.id.emotion);
        // Clicks the first emoticon cell directly; a null view is passed because only the position
        // is used here.
        emoticons.performItemClick(null, 0, 0);
        assertEquals(full, content.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aNewAvatarIsCroppedUploadedAndShownEverywhere() throws Exception {
        XuanMyInfoActivity info = myInfo();
        info.findViewById(R.id.layout_myinfo_icon).performClick();
        // The avatar row starts the chooser for a result; the test launches it from the captured
        // intent and later hands each result back by hand through receiveResult.
        ShadowActivity.IntentForResult toChooser = shadowOf(info).getNextStartedActivityForResult();
        final OperateChooseActivity chooser = (OperateChooseActivity) AppHost.launch(toChooser.intent);
        chooser.findViewById(R.id.album_operate_local).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(IconChooseActivty.class.getName(), toGallery.intent.getComponent().getClassName());

        // the gallery hands back the picture the user picked
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 400x300 PNG written to the cache dir stands for the picked picture, and its path is
        // returned under image_path_loc as the gallery would.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2980b9);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivering the gallery result makes the chooser start the crop screen for a result,
        // which is read next.
        shadowOf(chooser).receiveResult(toGallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_path_loc", picture.getAbsolutePath()));

        ShadowActivity.IntentForResult toCrop = shadowOf(chooser).getNextStartedActivityForResult();
        final ImageCorpActivity crop = (ImageCorpActivity) AppHost.launch(toCrop.intent);
        // Robolectric's image decoding fails Picasso's file load, so the picture is put in place
        // the way the screen's loader would on a device: shown, with the crop square over it.
        com.lorsanex.cloudread.view.CorpImageView shown =
                (com.lorsanex.cloudread.view.CorpImageView) crop.findViewById(R.id.corp_imageview);
        shown.setImageBitmap(bitmap);
        shown.setRect(new android.graphics.Rect(60, 100, 260, 300));
        // When the view has not been laid out large enough (under Robolectric it can be 0x0), it
        // is given 320x400 so the 200x200 square from (60,100) to (260,300) lies inside it.
        if (shown.getWidth() < 300 || shown.getHeight() < 340) {
            shown.layout(0, 0, 320, 400);
        }
        // onUpload is called directly with button_layout as its view. The wait ends on either
        // finishing or a toast, and the assertion message carries the toast text when the upload
        // failed.
        crop.onUpload(crop.findViewById(R.id.button_layout));
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return crop.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
            }
        }, 20000);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String url = shadowOf(crop).getResultIntent().getStringExtra("image_path_net");
        assertEquals(url, server.store().user("1001").optString("operPic"));
        assertTrue(url, url.startsWith("http://pictures.example/img/avatar1001_"));
        // The file name is whatever follows the last '/', e.g. "a/b/avatar1001_7.png" gives
        // "avatar1001_7.png"; that file must exist, with content, under the server's data dir.
        assertTrue(new File(server.store().dataDir(), "img/" + url.substring(url.lastIndexOf('/') + 1)).length() > 0);

        // The results are passed back up the chain: crop result to the chooser, which finishes,
        // then the chooser's result to my info, which stores the new URL as userIcon.
        shadowOf(chooser).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(chooser.isFinishing());
        shadowOf(info).receiveResult(toChooser.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(url, SharedPreferencesUtil.readString("userIcon", ""));
    }

    @Test
    public void pointsHistoryListsTheServersRowsNewestFirstAndLoadsTheNextPage() {
        AppHost.loginAs(server, "1001");
        View root = meTab();
        root.findViewById(R.id.layout_points).performClick();
        PointsActivity points = (PointsActivity) AppHost.follow(main);
        final ListView list = ((PullToRefreshListView) points.findViewById(R.id.listview_points)).getRefreshableView();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter count includes the pull-to-refresh list's header and footer views,
                // so this only shows the first page has arrived.
                return list.getAdapter() != null && list.getAdapter().getCount() >= 10;
            }
        }, 20000);
        // getHeaderViewsCount is the position of the first data row, the newest one; its balance
        // matches the Me tab's points.
        Point newest = (Point) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("发表评论", newest.getRuleName());
        assertEquals("120", newest.getScoreBalance());

        points.onRefresh(pullFromEnd(points));
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Header and footer views are subtracted, so 12 is the number of point rows once
                // the next page is appended.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12;
            }
        }, 20000);
    }

    @Test
    public void aPointsRefreshThatBringsNoRowsKeepsTheNextPageToLoad() throws Exception {
        AppHost.loginAs(server, "1001");
        final PointsActivity points = (PointsActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), PointsActivity.class));
        final ListView list = ((PullToRefreshListView) points.findViewById(R.id.listview_points)).getRefreshableView();
        // Re-checked at the end to show that the rows loaded before the empty refresh are still
        // there.
        final Callable<Boolean> twelve = new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12;
            }
        };
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= 10;
            }
        }, 20000);
        points.onRefresh(pullFromEnd(points));
        AppHost.settleUntil(twelve, 20000);

        // a pull-down while the server has no rows, then a pull-up once it has them again
        java.util.List<JSONObject> rows;
        // Rows are copied before clearing so they can be put back; both the clear and the restore
        // hold the store's monitor.
        synchronized (server.store()) {
            rows = new java.util.ArrayList<JSONObject>(server.store().table("points"));
            server.store().table("points").clear();
        }
        final PullToRefreshListView view = pullFromEnd(points);
        view.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        // setRefreshing(false) puts the view into refreshing state without scrolling it, so the
        // wait below ends when the activity finishes the refresh.
        view.setRefreshing(false);
        points.onRefresh(view);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !view.isRefreshing();
            }
        }, 20000);
        synchronized (server.store()) {
            server.store().table("points").addAll(rows);
        }
        // With the rows back, pulling up must show the no_more toast and leave 12 rows. This shows
        // the empty pull-down neither wiped the list nor rewound the page to load.
        points.onRefresh(pullFromEnd(points));
        AppHost.settleUntil(AppHost.toast(points.getString(R.string.no_more)), 20000);
        assertTrue(twelve.call());
    }

    private static PullToRefreshListView pullFromEnd(PointsActivity points) {
        PullToRefreshListView view = (PullToRefreshListView) points.findViewById(R.id.listview_points);
        // Tests pass this view to onRefresh to ask for the next page rather than a reload from the
        // top.
        view.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
        return view;
    }
}
