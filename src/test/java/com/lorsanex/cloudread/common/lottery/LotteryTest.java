/*
 * Runs the lottery flow under Robolectric against a stub server that each test starts with its
 * shipped data and stops afterwards. Chances are written straight into the local lottery database,
 * the shake tab's dialog is opened, and fake accelerometer events are sent to it. Each result is
 * checked on screen and in the server's wins, prizes and addresses tables. The play helper
 * advances the main looper and draws the dialog, so that its animations actually run. Other tests
 * take the win history into the address form and check how the server judges that form.
 */
package com.lorsanex.cloudread.common.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.db.LotterynfoHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The lottery: shaking a stored chance, the win history and the delivery address, on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    /**
     * A new server for each test; the tests seed and check its store() tables directly.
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

    static void until(Callable<Boolean> condition) {
        AppHost.settleUntil(condition, 20000);
    }

    /** Lets the dialog's animations play: time passes and its window is drawn, as a screen would. */
    static void play(Dialog dialog, long millis) {
        // One bitmap of the same 480x800 size as the measure specs below; it is redrawn at every
        // step.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        View root = dialog.getWindow().getDecorView();
        // Each 50 ms step idles the main looper, then measures, lays out and draws the window, so
        // both timed and drawing-driven updates move on. For example, 1800 gives 36 steps, and 120
        // rounds up to 3 steps (150 ms).
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // Exact specs give the decor view a fixed screen size, because nothing else lays out
            // the dialog window in this host.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            root.draw(new Canvas(bitmap));
        }
    }

    /**
     * Builds an activity record with a fixed time window and an image URL made from actNo. count
     * is the number of draws left, which the tests read back after shaking.
     */
    private static Lottery chance(String actNo, String name, int count) {
        Lottery lottery = new Lottery();
        lottery.setActNo(actNo);
        lottery.setActName(name);
        lottery.setActBeginTime("2026-12-01");
        lottery.setActEndTime("2027-01-31");
        lottery.setActImgURL("http://pictures.example/img/act" + actNo + ".png");
        lottery.setActCount(count);
        return lottery;
    }

    /**
     * Uses the application context, so the activity launched later reads the same database.
     */
    private static void storeChance(Lottery lottery) {
        LotterynfoHelper helper = new LotterynfoHelper(RuntimeEnvironment.getApplication());
        helper.open();
        helper.insert(lottery);
        helper.close();
    }

    /**
     * Returns null once the record is gone, which the prize-less test expects.
     */
    private static Lottery storedChance(String actNo) {
        LotterynfoHelper helper = new LotterynfoHelper(RuntimeEnvironment.getApplication());
        helper.open();
        Lottery lottery = helper.getLotteryInfo(actNo);
        helper.close();
        return lottery;
    }

    /**
     * The accelerometer is added to the shadow SensorManager before launch, so getDefaultSensor
     * finds one when the screen and shake() look it up. The shake fragment's list must show the
     * one stored chance before its row is clicked. The dialog is then played for 1800 ms so it is
     * fully open before any shake.
     */
    private LotteryDialog shakeTabDialog() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppCompatActivity lottery = (AppCompatActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), LotteryActivity.class));
        LotteryShakeFragment shake = null;
        // The last matching fragment is kept; the assertion fails if the shake tab's fragment is
        // not attached.
        for (Fragment f : lottery.getSupportFragmentManager().getFragments()) {
            if (f instanceof LotteryShakeFragment) {
                shake = (LotteryShakeFragment) f;
            }
        }
        assertNotNull(shake);
        final ListView list = (ListView) shake.getView().findViewById(R.id.list_lottery_shake);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The row view is built fresh from the adapter, because the list itself is never laid out
        // here.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        LotteryDialog dialog = (LotteryDialog) ShadowDialog.getLatestDialog();
        play(dialog, 1800);
        return dialog;
    }

    private static void shake(float x) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // x carries the shake strength and 9.8 on z stands for gravity. In the tests 3 draws
        // nothing and 18 draws.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, 0f, 9.8f}).build());
    }

    /**
     * This is the server's live list, so adding to it seeds data and reading it shows later server
     * writes.
     */
    private List<JSONObject> wins() {
        return server.store().table("wins");
    }

    @Test
    public void shakingAStoredChanceDrawsThePrizeAndUsesTheChanceUp() throws Exception {
        AppHost.loginAs(server, "1001");
        storeChance(chance("A2026", "岁末摇一摇", 2));
        final LotteryDialog dialog = shakeTabDialog();

        shake(3f); // a phone held still: no draw
        play(dialog, 300);
        // The shipped data already holds one win. One row and an unchanged count of 2 show that
        // the weak shake sent nothing.
        assertEquals(1, wins().size());
        assertEquals(2, storedChance("A2026").getActCount());

        shake(18f);
        final View win = dialog.findViewById(R.id.img_win);
        // Polls up to 200 rounds of 100 ms of drawing plus a 50 ms settle, and stops as soon as
        // the win image shows.
        for (int i = 0; i < 200 && win.getVisibility() != View.VISIBLE; i++) {
            play(dialog, 100);
            AppHost.settle(50);
        }
        assertEquals(View.VISIBLE, win.getVisibility());
        assertEquals(2, wins().size());
        // The new win is appended after the shipped one, at index 1. grantState "0" is the value
        // the address test later sees turn into "1".
        JSONObject won = wins().get(1);
        assertEquals("1001", won.optString("userId"));
        assertEquals("保温杯", won.optString("pzName"));
        assertEquals("0", won.optString("grantState"));
        // The used chance brings the stored count from 2 down to 1.
        assertEquals(1, storedChance("A2026").getActCount());
    }

    @Test
    public void shakingWhenThePrizesAreGoneTellsSoAndKeepsNoWin() throws Exception {
        for (JSONObject prize : server.store().table("prizes")) {
            prize.put("stock", 0);
        }
        AppHost.loginAs(server, "1001");
        storeChance(chance("A2026", "岁末摇一摇", 1));
        final LotteryDialog dialog = shakeTabDialog();
        shake(18f);
        // Every prize stock is 0, so the dialog is expected to close by itself; the loop ends when
        // it is no longer showing.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            play(dialog, 100);
            AppHost.settle(50);
        }
        assertEquals("奖品已抽完", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, wins().size());
        // With the single chance used, the local record is gone entirely rather than kept at zero.
        assertNull(storedChance("A2026"));
    }

    @Test
    public void winHistoryLeadsToTheAddressFormWhichConfirmsThePrize() throws Exception {
        // Seeds a second win, R7, for user 1001; it lands at index 1 after the shipped row.
        wins().add(new JSONObject().put("recordId", "R7").put("userId", "1001").put("actNo", "A2026")
                .put("actName", "岁末摇一摇").put("pzNo", "P1").put("pzName", "保温杯").put("pzType", "1")
                .put("spend", "0").put("datetime", "2026-12-16 20:00:00").put("grantState", "0"));
        AppHost.loginAs(server, "1001");
        final Activity lucky = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LuckyActivity.class));
        final ListView list = (ListView) AppHost.field(lucky, "mListLucky");
        // Two entries are the shipped win plus the seeded one. The list is read with AppHost.field
        // by its field name.
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((List<?>) AppHost.field(lucky, "mList")).size() == 2;
            }
        });
        // The seeded prize is expected first in the list.
        Prize newest = (Prize) ((List<?>) AppHost.field(lucky, "mList")).get(0);
        assertEquals("保温杯", newest.getPrizeName());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // getNextStartedActivity only returns the intent; the test launches the form itself
        // afterwards.
        Intent form = shadowOf(lucky).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("R7", form.getStringExtra("recordId"));

        final Activity address = AppHost.launch(form);
        // The form loads the user's saved details from the server, as the last test shows.
        // Settling first keeps that load from overwriting the text set next.
        AppHost.settle(500);
        ((TextView) AppHost.field(address, "mTvName")).setText("晨读者");
        ((TextView) AppHost.field(address, "mTvPhone")).setText("13800000001");
        ((TextView) AppHost.field(address, "mTvContent")).setText("北京市东城区长安街1号");
        ((TextView) AppHost.field(address, "mTvCode")).setText("100010");
        // Done opens a confirm dialog; its OK sends the address, and the form finishing marks the
        // end.
        shadowOf(address).clickMenuItem(R.id.action_done);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_commit_ok).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return address.isFinishing();
            }
        });
        // The last row for user 1001 is kept.
        JSONObject saved = null;
        for (JSONObject row : server.store().table("addresses")) {
            if ("1001".equals(row.optString("userId"))) {
                saved = row;
            }
        }
        assertEquals("北京市东城区长安街1号", saved.optString("address"));
        // Index 1 is R7, whose grantState must change from "0" to "1".
        assertEquals("1", wins().get(1).optString("grantState"));
    }

    @Test
    public void anAddressWithAWrongPhoneNumberIsRefusedByTheServer() throws Exception {
        AppHost.loginAs(server, "1002");
        final Activity address = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class));
        final TextView name = (TextView) AppHost.field(address, "mTvName");
        // Waiting for the saved name proves the form has loaded before the phone field is changed.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "夜行客".equals(name.getText().toString());
            }
        });
        ((TextView) AppHost.field(address, "mTvPhone")).setText("12");
        shadowOf(address).clickMenuItem(R.id.action_done);
        // The message view is fetched again on each poll, because it may still be null.
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                TextView message = (TextView) AppHost.field(address, "mTvMessage");
                return message != null && message.getText().toString().contains("手机号");
            }
        });
        // The first addresses row keeps its shipped mobile, showing that nothing was saved.
        assertEquals("13800000002", server.store().table("addresses").get(0).optString("mobile"));
    }
}
