/*
 * Robolectric test of the transfer list's row buttons on one download, run against the stub server
 * with the shipped data and user 1001 signed in. The test wraps the server's download route so
 * that the first request gets half the file, the second waits on a latch the test controls, and
 * later requests get the real answer. It then drives failure, retry, cancel, a second retry to
 * completion and a confirmed delete. After each step it polls the first row's status text and
 * visible buttons, and checks the local file and the stored download status.
 */
package com.lorsanex.cloudread.vdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.vdisk.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Handler;
import stubserver.Request;
import stubserver.Response;
import stubserver.StubServer;

/** The transfer list's buttons on a download of user 1001's 读书笔记.txt. */
@RunWith(RobolectricTestRunner.class)
public class TransferListTest {

    /**
     * Path of the download route whose handler the test wraps.
     */
    private static final String DOWNLOAD = "/vdiskapi/vdisk/control/download.do";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
        AppHost.bindServices();
        // Makes Robolectric report external storage as mounted for the rest of the test.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        AppHost.closeAll();
        server.stop();
        local().delete(); // other tests read the disk's text file afresh
    }

    /**
     * Path the test expects the download at: LOCALPATH, then the stored userName (ReaderPro when
     * unset), then the file name; every size and content check below reads this file.
     */
    static File local() {
        return new File(SysConstants.LOCALPATH + SharedPreferencesUtil.readString("userName", "ReaderPro") + "/读书笔记.txt");
    }

    /** The first row the transfer list shows. */
    static View firstRow(ListView queue) {
        // Returns the first child view currently laid out, which is null while the list has no
        // rows.
        return queue.getChildAt(0);
    }

    static String status(ListView queue) {
        View row = firstRow(queue);
        // Gives "" when there is no row yet, so a polled condition stays false instead of
        // throwing.
        return row == null ? "" : ((TextView) row.findViewById(R.id.percent)).getText().toString();
    }

    static boolean shows(ListView queue, int button) {
        View row = firstRow(queue);
        return row != null && row.findViewById(button).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aFailedDownloadIsRetriedPausedRetriedToTheEndAndRemoved() throws Exception {
        DiskTest.onWifi();
        byte[] body = null;
        // Takes the file's bytes from the shipped disk_files table by decoding the row's base64
        // data; if several rows match, the last one wins, and if none does, body stays null.
        for (JSONObject row : server.store().table("disk_files")) {
            if ("读书笔记.txt".equals(row.optString("fileName"))) {
                body = java.util.Base64.getDecoder().decode(row.optString("data"));
            }
        }
        final byte[] file = body;
        // the server's answers: first the connection drops halfway, then a slow answer, then the file
        final AtomicInteger requests = new AtomicInteger();
        // asked opens once the second request reaches the server; answer is opened by the test to
        // let that request go on.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        // Keeps the shipped handler so the wrapper can pass requests through to it.
        final Handler real = server.routes().find(DOWNLOAD);
        server.routes().add(DOWNLOAD, new Handler() {
            public Response handle(Request request) throws Exception {
                int n = requests.incrementAndGet();
                if (n == 1) {
                    // Integer division: a 1001-byte file gives 500 bytes here, the same value the
                    // assertions after the failure expect.
                    return new Response(200, "application/octet-stream", Arrays.copyOf(file, file.length / 2));
                }
                if (n == 2) {
                    asked.countDown();
                    // Holds the server thread for at most 15 seconds and then answers whether or
                    // not the test opened the latch.
                    answer.await(15, TimeUnit.SECONDS);
                }
                return real.handle(request);
            }
        });

        FileListActivity disk = DiskTest.openDisk();
        ListView list = ((PullToRefreshListView) disk.findViewById(R.id.file_list)).getRefreshableView();
        disk.findViewById(R.id.ib_transfer_list).performClick();
        TransferActivity transfers = (TransferActivity) AppHost.follow(disk);
        transfers.findViewById(R.id.btdownload).performClick();
        final ListView queue = (ListView) transfers.findViewById(R.id.transfer_list);
        final File local = local();

        // the download starts from the disk; the list, still open, shows it fail halfway
        DiskTest.operations(list, "读书笔记.txt").tvDownLoad.performClick();
        DiskTest.until(new Callable<Boolean>() {
            public Boolean call() {
                return "下载失败".equals(status(queue)) && shows(queue, R.id.transfer_file_retry);
            }
        });
        // Both the file on disk and the queue item's transfer size stop at the half the server
        // sent.
        assertEquals(file.length / 2, local.length());
        assertEquals(file.length / 2, ((com.lorsanex.cloudread.module.offline.service.Queue) queue.getAdapter().getItem(0))
                .getTransferSize());

        // retry: in progress (cancel offered); cancel pauses it and it stops
        firstRow(queue).findViewById(R.id.transfer_file_retry).performClick();
        DiskTest.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the retried request to be held at the server and for the row to offer
                // cancel.
                return asked.getCount() == 0 && shows(queue, R.id.transfer_file_cancel);
            }
        });
        firstRow(queue).findViewById(R.id.transfer_file_cancel).performClick();
        DiskTest.until(new Callable<Boolean>() {
            public Boolean call() {
                return "取消下载".equals(status(queue)) && shows(queue, R.id.transfer_file_retry);
            }
        });
        // The held request is released only after the cancel, so the checks below show the late
        // answer neither resumes the download nor causes a third request.
        answer.countDown();
        AppHost.settle(500);
        assertEquals("取消下载", status(queue));
        assertEquals(2, requests.get());
        // The stored download status reads 3 after the cancel, 4 once the download completes and
        // -1 after the row is deleted.
        assertEquals(3, DiskTest.downloadStatus());

        // retry again: to the end, the row shows the size, the file is the server's
        firstRow(queue).findViewById(R.id.transfer_file_retry).performClick();
        DiskTest.until(new Callable<Boolean>() {
            public Boolean call() {
                // A completed row's status ends with the formatted file size, and the row offers
                // delete.
                return status(queue).endsWith(StringUtil.formatSize(file.length)) && shows(queue, R.id.transfer_file_delete);
            }
        });
        assertEquals(4, DiskTest.downloadStatus());
        assertTrue(Arrays.equals(file, java.nio.file.Files.readAllBytes(local.toPath())));

        // delete, confirmed: the row and the local copy go
        firstRow(queue).findViewById(R.id.transfer_file_delete).performClick();
        // The delete asks for confirmation in a popup, and nothing is removed until it is
        // confirmed.
        DiskTest.confirmLatestPopup();
        DiskTest.until(new Callable<Boolean>() {
            public Boolean call() {
                return queue.getAdapter().getCount() == 0;
            }
        });
        assertFalse(local.exists());
        assertEquals(-1, DiskTest.downloadStatus());
    }
}
