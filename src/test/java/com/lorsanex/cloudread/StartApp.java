package com.lorsanex.cloudread;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (not a test; surefire leaves it out): starts the stub server in-process on a fresh copy of
 * its shipped data, then runs the app as a phone would, from the launcher
 * (or the activity named by -Dstart.activity), through the guide's start button, and saves the
 * screen it ends on under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.startWithShippedData();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        AppHost.bindServices();
        String name = System.getProperty("start.activity", ReaderProActivity.class.getName());
        Activity screen = AppHost.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
        AppHost.settle(1000);
        Activity next = AppHost.follow(screen);
        while (next != null) {
            screen = next;
            AppHost.settle(1500);
            if (screen instanceof GuideActivity) {
                AppHost.screenshot(screen, "GuideActivity");
                ((Button) screen.findViewById(R.id.button_guide_go)).performClick();
            }
            next = AppHost.follow(screen);
        }
        AppHost.settle(3000);
        System.out.println("START: ended on " + screen.getClass().getName() + ", screen saved to "
                + AppHost.screenshot(screen, screen.getClass().getSimpleName()));
    }
}
