/*
 * Drives the three home-screen widget providers against the stub server by sending broadcasts a
 * launcher would send. The test swaps AppApplication.FULL_TASK_EXECUTOR for a pool that counts the
 * tasks in flight. Waits can then tell when every feed request the app started has finished and
 * posted its result to the main looper. drive places one widget through the shadow
 * AppWidgetManager and sends it update, next, click and refresh in that order. Each time it reads
 * the first headline TextView of the rendered views. After a refresh it checks that the app's
 * local NewsInfoHelper store no longer holds a headline removed from the server. The real executor
 * is saved before each test and put back after it.
 */
package com.lorsanex.cloudread.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** The home-screen widgets (1, 2 and 4 headlines a page), driven as a launcher drives them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * A fresh server per test, started in startServer and stopped in stopServer.
     */
    private StubServer server;
    /** The app's background tasks started and not yet ended (a finished one has posted its result). */
    private final AtomicInteger running = new AtomicInteger();
    /**
     * This holds the app's own executor while the counting one is installed. The field is static,
     * so stopServer must restore it or later tests would keep the replacement.
     */
    private ExecutorService appPool;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startWithShippedData();
        com.lorsanex.cloudread.vdisk.DiskTest.onWifi();
        // the app's own pool, counting the tasks it runs
        appPool = AppApplication.FULL_TASK_EXECUTOR;
        // With core size 0, no maximum and a SynchronousQueue, every task gets a thread at once
        // instead of waiting in a queue. The count is therefore a count of tasks actually running.
        AppApplication.FULL_TASK_EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>()) {
            @Override
            public void execute(Runnable task) {
                // The count goes up before the task is handed over, so a fast task cannot finish
                // and decrement first. Without this, running could read 0 while work is still
                // pending.
                running.incrementAndGet();
                super.execute(task);
            }

            @Override
            protected void afterExecute(Runnable task, Throwable error) {
                // afterExecute runs on the worker thread once run returns, including when it
                // threw, so a failed request is still counted as ended.
                running.decrementAndGet();
            }
        };
    }

    @After
    public void stopServer() {
        AppHost.closeAll();
        server.stop();
        // The counting pool is shut down so its threads do not outlive the test, and then the
        // saved executor is restored.
        AppApplication.FULL_TASK_EXECUTOR.shutdown();
        AppApplication.FULL_TASK_EXECUTOR = appPool;
    }

    /**
     * These are the headlines the stub store serves for "265" at the time of the call. They are
     * the set of texts the widget may legitimately show.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (JSONObject item : server.store().news("265", false)) {
            titles.add(item.optString("title"));
        }
        return titles;
    }

    /** Places the widget, sends it the update, then "next" and a tap on its first headline, as a launcher would. */
    private void drive(Class<? extends AppWidgetProvider> provider, int layout, String suffix) {
        final Application app = RuntimeEnvironment.getApplication();
        final AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The shadow inflates the layout for this provider and returns the new widget id.
        final int id = shadowOf(manager).createWidget(provider, layout);
        // The update is addressed by component to this provider and carries only this id, as a
        // launcher would send it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
        final List<String> titles = titles();
        // This waits until the widget shows one of the server's headlines.
        String first = shown(manager, id, titles);

        // The suffix picks the action for this widget size; for example, "1" gives
        // "com.lorsanex.action.widget.newsnext1".
        app.sendBroadcast(new Intent("com.lorsanex.action.widget.newsnext" + suffix).setComponent(new ComponentName(app, provider)));
        AppHost.settle(200);
        String second = title(manager, id);
        assertTrue(titles.contains(second));
        assertNotEquals(first, second);

        // NewsPosition 0 is the first headline slot. The opened article must be the one shown
        // after "next", which is second and not first.
        app.sendBroadcast(new Intent("com.lorsanex.action.widget.newsclick" + suffix)
                .setComponent(new ComponentName(app, provider)).putExtra("NewsPosition", 0));
        AppHost.settle(200);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(second, ((NewsInfo) opened.getSerializableExtra("newsInfo")).getTitle());

        // the newest headline is withdrawn: a refresh replaces the rows the widget reads after a restart
        JSONObject gone = server.store().news("265", false).get(0);
        // The removal holds the store's monitor, the same lock the other reads of the store in
        // this test take.
        synchronized (server.store()) {
            server.store().table("news").remove(gone);
        }
        app.sendBroadcast(new Intent("com.lorsanex.action.widget.newsrefresh" + suffix).setComponent(new ComponentName(app, provider)));
        // This waits against a fresh title list that no longer holds the removed headline, so the
        // widget must have reloaded.
        shown(manager, id, titles());
        NewsInfoHelper stored = new NewsInfoHelper(app);
        stored.open();
        // The list is asserted non-empty below so that the loop actually checks something.
        List<NewsInfo> rows = stored.getNewsListInfo("0", null, "1024", 100);
        stored.close();
        assertFalse(rows.isEmpty());
        for (NewsInfo row : rows) {
            assertNotEquals(gone.optString("title"), row.getTitle());
        }
    }

    /** The headline the widget shows once every feed request it started (Robolectric may deliver an update more than once) has shown its result. */
    private String shown(final AppWidgetManager manager, final int id, final List<String> titles) {
        // Polls for up to 10000 ms. The first idle delivers whatever is already posted. If any app
        // task is still running, the wait is not over yet. The second idle delivers results posted
        // by tasks that ended after the first one, and only then is the shown title compared.
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                if (running.get() > 0) {
                    return false;
                }
                shadowOf(Looper.getMainLooper()).idle();
                return titles.contains(title(manager, id));
            }
        }, 10000);
        // The title is read again after the wait, so the value returned is what is shown now.
        return title(manager, id);
    }

    /**
     * Returns "" when no view is rendered for the id or it lacks WidgetNewsTitle1, so callers
     * always compare a string.
     */
    private static String title(AppWidgetManager manager, int id) {
        View shown = shadowOf(manager).getViewFor(id);
        TextView title = shown == null ? null : (TextView) shown.findViewById(R.id.WidgetNewsTitle1);
        return title == null ? "" : title.getText().toString();
    }

    @Test
    public void oneHeadlineWidget() {
        // Each test passes its provider, the layout it renders, and the suffix its actions use.
        drive(NewsWidgetProvider1.class, R.layout.widget_layout1, "1");
    }

    @Test
    public void twoHeadlinesWidget() {
        drive(NewsWidgetProvider2.class, R.layout.widget_layout2, "2");
    }

    @Test
    public void fourHeadlinesWidget() {
        drive(NewsWidgetProvider4.class, R.layout.widget_layout4, "4");
    }
}
