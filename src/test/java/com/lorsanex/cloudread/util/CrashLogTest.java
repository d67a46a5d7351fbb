package com.lorsanex.cloudread.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.application.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StubServer;

/** A crash is written to the crash log; its upload at the next start waits for the app's own signature. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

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

    @Test
    public void aCrashIsLoggedAndNotUploadedUnderAForeignSignature() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        Thread worker = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("disk full while saving the page");
            }
        }, "saver");
        worker.start();
        worker.join();

        CrashReporter reporter = (CrashReporter) Thread.getDefaultUncaughtExceptionHandler();
        File log = reporter.getCrashLogFile();
        assertTrue(log.isFile());
        String text = reporter.getCrashLog();
        assertTrue(text, text.contains("disk full while saving the page"));
        assertTrue(text, text.contains("Thread.getName()=saver"));

        // the next start: the test build is not signed with the app's key, so the log stays and nothing is sent
        ((AppApplication) RuntimeEnvironment.getApplication()).onCreate();
        AppHost.settle(1500);
        assertEquals(0, server.store().table("crash_logs").size());
        assertTrue(log.isFile());
    }
}
