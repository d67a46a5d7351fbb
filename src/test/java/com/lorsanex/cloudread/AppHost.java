package com.lorsanex.cloudread;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.db.DaoBase;
import com.lorsanex.cloudread.module.Friend.adapter.MyAttentionProcessor;
import com.lorsanex.cloudread.module.Friend.dialog.FriendGroupDialog;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.login.sundries.LoginMessage;
import com.lorsanex.cloudread.module.interactive.InteractiveFragment;
import com.lorsanex.cloudread.module.news.fragment.NewsFragment;
import com.lorsanex.cloudread.module.offline.service.TransferService;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Does the phone's part for the app under Robolectric: binds its services, starts its screens. */
public final class AppHost {

    private AppHost() {
    }

    /** Binds the service connections the app asked for to the real service classes, as Android would. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            TransferService service = Robolectric.buildService(TransferService.class).create().get();
            IBinder binder = service.onBind(new Intent(app, TransferService.class));
            connection.onServiceConnected(new ComponentName(app, TransferService.class), binder);
        }
    }

    /**
     * Signs in as a user of the stub server's users.json without the login screen: stores what a
     * successful login stores (LoginActivityNew2.saveLoginInfo), with that user's token.
     */
    public static void loginAs(stubserver.StubServer server, String userId) {
        org.json.JSONObject user = server.store().user(userId);
        LoginMessage message = new LoginMessage();
        message.setCode("200");
        message.setUserId(userId);
        message.setUserName(user.optString("userName"));
        message.setNickName(user.optString("nickName"));
        message.setUserType(user.optString("userType"));
        message.setToken(user.optString("tk"));
        message.setOperPic(user.optString("operPic"));
        message.setNewsChannels("");
        message.setFeedChannels("");
        LoginActivityNew2.saveLoginInfo(message, user.optString("account"), false);
    }

    /** The adapter of a screen's pull-to-refresh list, without the wrapper its header and footer add. */
    public static Adapter adapterOf(Activity activity, int listId) {
        return adapterOf(activity.getWindow().getDecorView(), listId);
    }

    public static Adapter adapterOf(View root, int listId) {
        ListView list = ((PullToRefreshListView) root.findViewById(listId)).getRefreshableView();
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** A field of the object, declared by its class or a superclass, whatever its access. */
    public static Object field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                }
            }
            throw new IllegalArgumentException(name);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets queued work on the main looper and background tasks run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the app run until the condition holds (or the time is up, failing the test). */
    public static void settleUntil(java.util.concurrent.Callable<Boolean> condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the app did not get there in " + maxMillis + " ms");
                }
                settle(100);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the latest toast reads text (a condition for settleUntil). */
    public static java.util.concurrent.Callable<Boolean> toast(final String text) {
        return new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static final List<ActivityController<? extends Activity>> STARTED =
            new ArrayList<ActivityController<? extends Activity>>();

    /** Starts the screen an intent names and brings it to the foreground. */
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every screen started, newest first, as leaving the app would; the next test starts afresh. */
    public static void closeAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself is already destroyed
            }
        }
        STARTED.clear();
        NewsFragment.newsFragment = null;
        try {
            for (Field single : new Field[] {
                    DaoBase.class.getDeclaredField("sDaoBaseInstance"),
                    InteractiveFragment.class.getDeclaredField("sDebatingFragment"),
                    MyAttentionProcessor.class.getDeclaredField("m_instance"),
                    FriendGroupDialog.class.getDeclaredField("m_instance") }) {
                single.setAccessible(true);
                single.set(null, null);
            }
            // Picasso too, so that the next test's pictures go to its own cache directory
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            Picasso last = (Picasso) picasso.get(null);
            picasso.set(null, null);
            if (last != null) {
                last.shutdown();
            }
            // the shared HTTP clients' kept-alive connections went to this test's server
            com.lorsanex.cloudread.connect.QuareManager.mHttpClient.getConnectionManager()
                    .closeIdleConnections(0, TimeUnit.MILLISECONDS);
            Class<?> xh = Class.forName("com.lorsanex.cloudread.net.XHHttpClient");
            Field client = xh.getDeclaredField("sInstance");
            java.lang.reflect.Constructor<?> fresh = xh.getDeclaredConstructor();
            fresh.setAccessible(true);
            client.setAccessible(true);
            client.set(null, fresh.newInstance());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen an activity started, started in turn. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** Brings a started screen back to the foreground, as closing the screens above it would. */
    public static void backTo(Activity activity) {
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    /** Writes what the activity shows to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
