/*
 * Drives the app's account screens under Robolectric against a local stub server, checking both
 * what the screens show and what ends up in SharedPreferences or in the server's tables. Each test
 * starts a fresh server, and the teardown closes the hosted activities through AppHost before
 * stopping that server. The helpers open the login screen from the main screen's personal tab,
 * type into fields, and poll through AppHost.settleUntil until an activity is finishing or a given
 * toast has appeared. For screens started for a result, followForResult records the request so
 * that deliverResult can later hand the register screen's result back to the login screen.
 */
package com.lorsanex.cloudread.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.login.dialog.RegisterActivityNew2;
import com.lorsanex.cloudread.module.login.dialog.RegisterByTelActivity;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Log in, register by phone or e-mail, and the refused QQ sign-in, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reassigned by the HTTPS test after it restarts the server, so the teardown always stops the
     * instance that is currently running.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startWithShippedData();
    }

    @After
    public void stopServer() {
        // Activities are closed before the server stops, and this runs even after a test has
        // already stopped the server itself.
        AppHost.closeAll();
        server.stop();
    }

    /** The login screen as a logged-out user reaches it: the Me tab's login button. */
    private LoginActivityNew2 loginFromMeTab() {
        AppHost.bindServices();
        AppCompatActivity main = (AppCompatActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
        main.findViewById(R.id.radio_personal).performClick();
        // Lets the tab click take effect, so the fragment looked up in center_frame next is the
        // personal tab's and its login button exists.
        AppHost.settle(200);
        Fragment me = main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
        me.getView().findViewById(R.id.btn_login).performClick();
        // Returns the activity that the main screen started; the assertion guards the cast below.
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginActivityNew2);
        return (LoginActivityNew2) login;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void waitFor(Callable<Boolean> condition) {
        // Polls for up to 20000 ms; the same wait serves both the "screen finished" conditions and
        // the AppHost.toast conditions.
        AppHost.settleUntil(condition, 20000);
    }

    private static Callable<Boolean> finished(final Activity screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Becomes true once the activity calls finish, which the tests treat as the sign
                // that it has set its result code and intent.
                return screen.isFinishing();
            }
        };
    }

    /** Starts the screen an activity asked a result of, as Android would. */
    private static Activity followForResult(Activity from, ShadowActivity.IntentForResult[] asked) {
        // Takes the next start-for-result that the shadow recorded, so a click that launched
        // nothing fails here. asked is a one-element array used as an out parameter, because the
        // request (with its request code) is needed later by deliverResult.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(next);
        asked[0] = next;
        return AppHost.launch(next.intent);
    }

    private static void deliverResult(Activity to, ShadowActivity.IntentForResult asked, Activity from) {
        // Passes the original request intent together with the finished screen's result code and
        // data, so the receiving activity gets them through onActivityResult, as if the activity
        // it started had returned.
        shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void loginWithTheServersAccountStoresTheSessionAndReturns101() {
        final LoginActivityNew2 login = loginFromMeTab();
        // The expected userId, token, names and the 101 result code asserted below must match this
        // account's row in the shipped data.
        type(login, R.id.input_account, "13800000001");
        type(login, R.id.input_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(finished(login));

        assertEquals(101, shadowOf(login).getResultCode());
        assertTrue(SharedPreferencesUtil.readBoolean("loginFlag", false));
        assertEquals("1001", SharedPreferencesUtil.readString("userId", ""));
        assertEquals("tk-1001", SharedPreferencesUtil.readString("token", ""));
        assertEquals("reader1", SharedPreferencesUtil.readString("userName", ""));
        assertEquals("晨读者", SharedPreferencesUtil.readString("nickName", ""));
        assertEquals("13800000001", SharedPreferencesUtil.readString("account", ""));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessageAndStoresNothing() {
        LoginActivityNew2 login = loginFromMeTab();
        type(login, R.id.input_account, "reader1@mail.example");
        type(login, R.id.input_password, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        // A refused login does not finish the screen, so the test waits for the server's message
        // toast instead of using finished(login).
        waitFor(AppHost.toast("账号或密码错误"));

        assertFalse(login.isFinishing());
        assertFalse(SharedPreferencesUtil.readBoolean("loginFlag", false));
        // An empty token read back with an empty default shows the failed attempt wrote no
        // session.
        assertEquals("", SharedPreferencesUtil.readString("token", ""));

        // the same screen then logs in with the right one (account by e-mail)
        type(login, R.id.input_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Reuses the same screen and account field; only the password is changed to the right one.
        waitFor(finished(login));
        assertEquals("tk-1001", SharedPreferencesUtil.readString("token", ""));
    }

    @Test
    public void qqSignInIsRefusedAndLeavesTheUserLoggedOut() throws Exception {
        LoginActivityNew2 login = loginFromMeTab();
        login.findViewById(R.id.btn_qq_login).performClick();
        // Gives the click time to open the sign-in dialog before the latest dialog is fetched.
        AppHost.settle(200);
        // QQ is not installed (stand-in), so the app opens QQ's web page in a dialog
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        WebView web = findWebView(dialog);
        assertNotNull(web);
        String page = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the assertion message, so a failure shows which page was loaded.
        assertTrue(page, page.startsWith("https://graph.qq.com/oauth2.0/authorize"));

        // the page (from the stub server) sends the browser back without a token, as a WebView would follow it
        Matcher refresh = Pattern.compile("url=([^\"]+)\"").matcher(fetch(page));
        assertTrue(refresh.find());
        String back = refresh.group(1);
        assertTrue(back.startsWith("http://login.portal.example/index.jsp#error="));
        // Handing the redirect to the WebViewClient stands in for the WebView following the page;
        // the target carries an error fragment and no token, so the app should report failure and
        // close the dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);

        waitFor(AppHost.toast("登录失败"));
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
        assertFalse(SharedPreferencesUtil.readBoolean("loginFlag", false));
    }

    private static WebView findWebView(Dialog dialog) {
        android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(android.R.id.content);
        // Assumes the WebView is the first child of the dialog's content frame; any other layout
        // ends in a ClassCastException or a null WebView.
        return (WebView) content.getChildAt(0);
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        InputStream in = connection.getInputStream();
        try {
            // The "\A" delimiter makes the whole body a single token; an empty body makes next()
            // throw NoSuchElementException. The stream is closed in finally either way.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    private String sentCode(String phone) {
        // Scans under the store's monitor, so it cannot interleave with any server code that
        // writes "codes" while holding the same lock.
        synchronized (server.store()) {
            for (JSONObject row : server.store().table("codes")) {
                if (phone.equals(row.optString("phone"))) {
                    // Returns the first row matching the phone, or null when none exists. Tests
                    // use null to show that no code was sent or that it was consumed.
                    return row.optString("code");
                }
            }
        }
        return null;
    }

    @Test
    public void registerByPhoneWithTheSentCodeThenLogsInWithTheNewAccount() {
        LoginActivityNew2 login = loginFromMeTab();
        login.findViewById(R.id.btn_register).performClick();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        Activity register = followForResult(login, asked);
        assertTrue(register instanceof RegisterActivityNew2);

        type(register, R.id.input_account, "13900000009");
        register.findViewById(R.id.btn_captcha).performClick();
        // The captcha button opens a confirmation dialog; only its confirm button sends the code
        // request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor(AppHost.toast("验证码请求成功"));
        String code = sentCode("13900000009");
        assertNotNull(code);

        type(register, R.id.input_password, "pass99");
        // Picks a code that is sure to differ from the sent one: "000000", or "000001" when the
        // sent code is "000000".
        type(register, R.id.input_captcha, code.equals("000000") ? "000001" : "000000");
        register.findViewById(R.id.btn_confirm).performClick();
        waitFor(AppHost.toast("验证码错误"));
        assertFalse(register.isFinishing());

        type(register, R.id.input_captcha, code);
        register.findViewById(R.id.btn_confirm).performClick();
        waitFor(finished(register));
        // 111 is the result code a successful registration finishes with, distinct from the login
        // screen's 101.
        assertEquals(111, shadowOf(register).getResultCode());
        JSONObject user = null;
        // Looks up the new account's row in the server's users table; if several rows match, the
        // last one is kept.
        for (JSONObject row : server.store().table("users")) {
            if ("13900000009".equals(row.optString("account"))) {
                user = row;
            }
        }
        assertNotNull(user);
        // After a successful registration the code row for that phone no longer exists.
        assertNull(sentCode("13900000009"));

        // the login screen logs in with what the registration hands back
        deliverResult(login, asked[0], register);
        waitFor(finished(login));
        assertEquals(101, shadowOf(login).getResultCode());
        assertEquals(user.optString("userId"), SharedPreferencesUtil.readString("userId", ""));
        assertEquals(user.optString("tk"), SharedPreferencesUtil.readString("token", ""));
    }

    @Test
    public void registerByMailAddsAnAccountThatCanLogIn() {
        // Granted before launching, as each test here that opens RegisterByTelActivity does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterByTelActivity.class);
        // TYPE_MAIL selects the mail form; the test at 274 launches without this extra and fills
        // the phone fields instead.
        intent.putExtra("type", RegisterByTelActivity.TYPE_MAIL);
        final Activity register = AppHost.launch(intent);
        type(register, R.id.txt_input_mail, "new.reader@mail.example");
        type(register, R.id.txt_input_password, "pass12");
        register.findViewById(R.id.btn_confirm).performClick();
        waitFor(finished(register));
        assertEquals(111, shadowOf(register).getResultCode());
        // The result intent carries the registered address under "id".
        assertEquals("new.reader@mail.example", shadowOf(register).getResultIntent().getStringExtra("id"));

        // a second registration of the same address is refused with the server's message
        Activity again = AppHost.launch(intent);
        type(again, R.id.txt_input_mail, "new.reader@mail.example");
        type(again, R.id.txt_input_password, "pass12");
        again.findViewById(R.id.btn_confirm).performClick();
        waitFor(AppHost.toast("该邮箱已注册"));

        LoginActivityNew2 login = (LoginActivityNew2) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), LoginActivityNew2.class));
        type(login, R.id.input_account, "new.reader@mail.example");
        type(login, R.id.input_password, "pass12");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(finished(login));
        assertTrue(SharedPreferencesUtil.readBoolean("loginFlag", false));
    }

    @Test
    public void registerByPhoneAndByMailGoOverHttps() throws Exception {
        server.stop();
        // Replaces the default server with one built from a copy of the shipped data and an HTTPS
        // port read from system property "stub.https.port", defaulting to 443. Assigning the field
        // lets the teardown stop this server.
        server = StubServer.start(StubServer.copyShippedData(), -1, Integer.getInteger("stub.https.port", 443));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity register = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterByTelActivity.class));
        type(register, R.id.txt_input_tel, "13900000008");
        register.findViewById(R.id.btn_verification_code).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(AppHost.toast("验证码请求成功"));
        type(register, R.id.txt_input_password, "pass99");
        // Reads the code the stub server stored for this number after the request succeeded.
        type(register, R.id.txt_input_verification_code, sentCode("13900000008"));
        register.findViewById(R.id.btn_confirm).performClick();
        waitFor(finished(register));
        assertEquals(111, shadowOf(register).getResultCode());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterByTelActivity.class);
        intent.putExtra("type", RegisterByTelActivity.TYPE_MAIL);
        Activity mail = AppHost.launch(intent);
        type(mail, R.id.txt_input_mail, "new.reader@mail.example");
        type(mail, R.id.txt_input_password, "pass12");
        mail.findViewById(R.id.btn_confirm).performClick();
        waitFor(finished(mail));
        assertEquals(111, shadowOf(mail).getResultCode());
    }

    @Test
    public void aRegistrationThatCannotReachTheServerSaysSo() {
        // With the server stopped before launch, the registration request cannot connect and the
        // screen should show its network-error toast instead of finishing.
        server.stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterByTelActivity.class);
        intent.putExtra("type", RegisterByTelActivity.TYPE_MAIL);
        Activity register = AppHost.launch(intent);
        type(register, R.id.txt_input_mail, "new.reader@mail.example");
        type(register, R.id.txt_input_password, "pass12");
        register.findViewById(R.id.btn_confirm).performClick();
        waitFor(AppHost.toast("网络错误,请检查网络连接"));
    }

    @Test
    public void aCodeIsNotSentForANumberAlreadyRegistered() {
        Activity register = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivityNew2.class));
        // This number already belongs to an account in the shipped data, so the code request is
        // refused and no row is written to "codes".
        type(register, R.id.input_account, "13800000001");
        register.findViewById(R.id.btn_captcha).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(AppHost.toast("该手机号已注册"));
        assertNull(sentCode("13800000001"));
    }
}
