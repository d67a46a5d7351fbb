/*
 * Checks the settings screen against a StubServer started fresh for each test. The tests look at
 * the values kept by SharedPreferencesUtil and Tool, the dialogs and toasts that Robolectric
 * records, and the activities the screen starts. Some tests first set up state elsewhere: the
 * cache test loads the main screen so the picture cache has files, and the feedback test passes
 * through the login screen and hands its result back by hand. The update tests follow the offer
 * dialog through the download to the install intent. The server's tables are the other side of
 * each check, and one test edits the versions table before the screen asks for it.
 */
package com.lorsanex.cloudread.module.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.module.discover.RecommendActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.login.dialog.RegisterActivityNew2;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.Tool;

import cn.jpush.android.api.JPushInterface;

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
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The settings screen: switches, cache, feedback, terms, apps, logout and the app update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
     * Launches a new SettingsActivity on every call, so a second call reads back what earlier
     * clicks stored.
     */
    private SettingsActivity settings() {
        return (SettingsActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    @Test
    public void eachSwitchIsStoredWhereItsReaderReadsIt() {
        SettingsActivity settings = settings();
        // Tool.showImg starts out true and must turn false after the click, so the switch and the
        // code that reads it agree.
        assertTrue(Tool.showImg());
        // Every setting below is read with a default opposite to the value expected, so a key that
        // was never written fails its assertion.
        settings.findViewById(R.id.layout_settings_no_picture).performClick();
        assertFalse(Tool.showImg());
        assertEquals("noPic", SharedPreferencesUtil.readString("noPicPic", "Pic"));

        settings.findViewById(R.id.layout_news_settings_hide).performClick();
        assertTrue(SharedPreferencesUtil.readBoolean("readMode", false));
        // the disk works on WiFi only until told otherwise, and the switch says so
        assertEquals("开", ((TextView) settings.findViewById(R.id.toggle_setting_onlywifi)).getText().toString());
        settings.findViewById(R.id.layout_settings_updown).performClick();
        assertFalse(SharedPreferencesUtil.readBoolean("diskonlywifi", true));
        settings.findViewById(R.id.layout_settings_offline).performClick();
        assertTrue(SharedPreferencesUtil.readBoolean("offline", false));
        // The night setting is clicked on its toggle itself, where the other settings are clicked
        // on their rows.
        settings.findViewById(R.id.toggle_setting_night).performClick();
        assertEquals("night", SharedPreferencesUtil.readString("daynight", "day"));

        // Turning push off has an effect at run time as well: the JPush service goes from running
        // to stopped, besides the stored push flag turning false.
        assertFalse(JPushInterface.isPushStopped(settings));
        settings.findViewById(R.id.layout_settings_push).performClick();
        assertFalse(SharedPreferencesUtil.readBoolean("push", true));
        assertTrue(JPushInterface.isPushStopped(settings));

        // a new screen shows what was stored
        SettingsActivity again = settings();
        // The toggles of the new screen reflect the stored values it read when it opened.
        assertTrue(((android.widget.ToggleButton) again.findViewById(R.id.toggle_setting_no_picture)).isChecked());
        assertFalse(((android.widget.ToggleButton) again.findViewById(R.id.toggle_setting_push)).isChecked());
    }

    @Test
    public void clearingTheCacheAsksFirstAndShowsTheNewSize() {
        // the main screen's first channel shows its pictures, which the picture loader keeps on disk
        AppHost.bindServices();
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
        // Picasso's disk cache folder under the app cache directory; the wait needs more than one
        // entry in it.
        final File pictures = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picasso-cache");
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // list() returns null while the folder does not yet exist, hence the null check
                // before counting.
                return pictures.list() != null && pictures.list().length > 1;
            }
        }, 20000);
        // A further settle of 1000 lets pending cache writes finish before the settings screen
        // measures the size.
        AppHost.settle(1000);
        SettingsActivity settings = settings();
        TextView size = (TextView) settings.findViewById(R.id.textview_cache_size);
        // The text must be a number followed by an optional K, M or G and then B, such as 1.5MB,
        // and must not be zero, such as 0B or 0.00KB.
        assertTrue(size.getText().toString(), size.getText().toString().matches("[0-9.]+[KMG]?B"));
        assertFalse(size.getText().toString(), size.getText().toString().matches("0(\\.0+)?[KMG]?B"));
        settings.findViewById(R.id.layout_settings_clearcache).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing goes through the confirm dialog's positive button.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        // The open screen shows 0KB right after clearing, while a newly launched screen formats
        // the same empty cache as 0B, so the two expected texts differ.
        assertEquals("0KB", size.getText().toString());
        assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", ((TextView) settings().findViewById(R.id.textview_cache_size)).getText().toString());
    }

    @Test
    public void feedbackAsksForLoginFirstThenReachesTheServer() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.layout_settings_feedback).performClick();
        // With nobody logged in, the feedback row starts the login screen for a result instead of
        // opening feedback.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LoginActivityNew2.class.getName(), asked.intent.getComponent().getClassName());
        final Activity login = AppHost.launch(asked.intent);
        ((EditText) login.findViewById(R.id.input_account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.input_password)).setText("secret2");
        // These are the credentials of user 1002, the user the feedback row is later stored under;
        // the wait ends once the login screen finishes itself.
        login.findViewById(R.id.btn_login).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        }, 20000);
        // The login's result code and intent are handed to the settings screen by hand, and on
        // that result the screen starts FeedbackActivity.
        shadowOf(settings).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        Activity feedback = AppHost.launch(next);
        EditText content = (EditText) feedback.findViewById(R.id.edittext_disclose_content);
        content.setText("希望增加夜间阅读的字号选项");
        // The right top button sends the feedback; success shows the toast waited for below and
        // empties the input.
        feedback.findViewById(R.id.right_top_button).performClick();
        AppHost.settleUntil(AppHost.toast("反馈成功"), 20000);
        assertEquals("", content.getText().toString());
        // The first feedback row carries the logged-in user 1002, replyType 3 and the typed text.
        JSONObject sent = server.store().table("feedback").get(0);
        assertEquals("1002", sent.optString("userId"));
        assertEquals("3", sent.optString("replyType"));
        assertEquals("希望增加夜间阅读的字号选项", sent.optString("content"));
    }

    @Test
    public void serviceTermsShowTheBundledPage() throws Exception {
        Activity register = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivityNew2.class));
        // The terms link on the register screen opens ServiceTermsActivity, which loads the
        // bundled asset by URL.
        register.findViewById(R.id.txt_term).performClick();
        Activity terms = AppHost.follow(register);
        assertTrue(terms instanceof ServiceTermsActivity);
        WebView web = (WebView) terms.findViewById(R.id.webview_serviceterms);
        assertEquals("file:///android_asset/service.html", shadowOf(web).getLastLoadedUrl());
        InputStream in = terms.getAssets().open("service.html");
        // A Scanner with the delimiter \A, the start of input, returns the whole stream as a
        // single token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html.contains("服务条款"));
    }

    @Test
    public void recommendedAppsOpenFromSettings() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.layout_settings_recommend).performClick();
        // Only the started intent is checked; the recommend screen itself is not launched.
        assertEquals(RecommendActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsWhatTheCodeClears() {
        // After this login the quit button is visible; clicking it hides the button.
        AppHost.loginAs(server, "1001");
        SettingsActivity settings = settings();
        View quit = settings.findViewById(R.id.setting_quit);
        assertEquals(View.VISIBLE, quit.getVisibility());
        quit.performClick();
        assertEquals(View.GONE, quit.getVisibility());
        assertFalse(SharedPreferencesUtil.readBoolean("loginFlag", true));
        // Each cleared value is read with a default that differs from the expected one, so the
        // keys must be set to empty or false, not removed.
        assertEquals("", SharedPreferencesUtil.readString("token", "x"));
        assertEquals("", SharedPreferencesUtil.readString("account", "x"));
        assertEquals("", SharedPreferencesUtil.readString("gsid", "x"));
        assertFalse(SharedPreferencesUtil.readBoolean("autoFlag", true));
        assertFalse(SharedPreferencesUtil.readBoolean("oauth", true));
        // kept for the next login, as the code keeps them
        assertEquals("1001", SharedPreferencesUtil.readString("userId", ""));
        assertEquals("reader1", SharedPreferencesUtil.readString("userName", ""));
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // a phone with its shared storage in place
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final SettingsActivity settings = settings();
        settings.findViewById(R.id.layout_settings_update).performClick();
        // ProgressDialog extends AlertDialog, so progress dialogs are excluded to make the wait
        // stop at the offer dialog.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            }
        }, 20000);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offer names version 2.8.0, which matches the versions row with verCode 280 used
        // below.
        assertTrue(String.valueOf(shadowOf(offer).getMessage()), shadowOf(offer).getMessage().toString().contains("2.8.0"));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(50);
        // Right after accepting, the latest dialog must be the download progress; the latest toast
        // text is the failure message, so a toast shown instead explains the failure.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A one-element array lets the anonymous Callable keep the intent it found for use after
        // the wait.
        final Intent[] install = new Intent[1];
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                install[0] = shadowOf(settings).getNextStartedActivity();
                return install[0] != null;
            }
        }, 30000);

        // Picks the versions row with verCode 280; if several rows match, the last one wins.
        JSONObject newest = null;
        for (JSONObject row : server.store().table("versions")) {
            if ("280".equals(row.optString("verCode"))) {
                newest = row;
            }
        }
        int size = newest.optInt("size");
        // The progress dialog's maximum and its final progress both equal the row's size, and the
        // dialog is closed once the download ends.
        assertEquals(size, progress.getMax());
        assertEquals(size, progress.getProgress());
        assertFalse(progress.isShowing());

        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The APK is written under its fixed name in external storage, which is why the test
        // mounts that storage first; its bytes must equal what appUrl serves.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "XinhuaNews.apk"), apk);
        assertArrayEquals(fetch(newest.optString("appUrl")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void backOnTheOfferClosesItAndStaysInSettings() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.layout_settings_update).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        }, 20000);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The back-key DOWN event is sent straight to the dialog, and the settle lets the
        // dismissal run.
        offer.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK));
        AppHost.settle(50);
        assertFalse(offer.isShowing());
        // Back closes only the dialog; the settings activity is not finishing.
        assertFalse(settings.isFinishing());
    }

    /**
     * Reads the whole response from address into memory in 8192-byte chunks, stopping when read
     * reports no more bytes; the stream is closed even when a read throws.
     */
    private static byte[] fetch(String address) throws Exception {
        InputStream in = new java.net.URL(address).openStream();
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Test
    public void whenTheServerOffersNothingNewerTheAppSaysItIsUpToDate() {
        // Synchronizes on the store object while editing it, and removes rows through
        // Iterator.remove so the list is not changed behind the loop.
        synchronized (server.store()) {
            Iterator<JSONObject> rows = server.store().table("versions").iterator();
            while (rows.hasNext()) {
                // Every row above 270, for example 280, is dropped, so the check finds nothing
                // newer to offer.
                if (rows.next().optInt("verCode") > 270) {
                    rows.remove();
                }
            }
        }
        SettingsActivity settings = settings();
        settings.findViewById(R.id.layout_settings_update).performClick();
        AppHost.settleUntil(AppHost.toast("目前已是最新版本"), 20000);
        assertNotNull(settings);
    }
}
