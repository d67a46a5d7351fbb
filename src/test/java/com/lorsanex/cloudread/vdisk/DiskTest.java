/*
 * Runs the cloud disk screens end to end against a stub server holding user 1001's disk. The tests
 * cover listing, creating a folder, rename, move, delete, viewing text, upload and download, the
 * transfer list and the transfer content provider. Static helpers find rows by file name in the
 * list adapter, open a row's operations panel, confirm popups, and poll with until. Each UI action
 * is checked against the server's disk_files table directly. Setup logs in, binds the app's
 * services and mounts external storage, in that order, before any test opens the disk.
 */
package com.lorsanex.cloudread.vdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.vdisk.model.FileInfo;
import com.lorsanex.cloudread.vdisk.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The cloud disk screen (Me tab, "my disk") on the stub server's disk of user 1001. */
@RunWith(RobolectricTestRunner.class)
public class DiskTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startWithShippedData();
        AppHost.loginAs(server, "1001");
        // Binds the app's services, including the transfer service that uploads, downloads and the
        // restart test rely on.
        AppHost.bindServices();
        // a phone with its SD card in
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        AppHost.closeAll();
        server.stop();
    }

    /**
     * Collects only FileInfo items, so header rows and other entries are skipped. It returns an
     * empty list while the adapter is still null, which lets polling start before the first load.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FileInfo) {
                names.add(((FileInfo) item).getFileName());
            }
        }
        return names;
    }

    /** Opens the disk and pulls its list down so that it loads from the server. */
    static FileListActivity openDisk() {
        // Waiting for 读书笔记.txt marks that the root listing arrived from the server; pulling down
        // is what triggers that load.
        final FileListActivity disk = (FileListActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class));
        final PullToRefreshListView list = (PullToRefreshListView) disk.findViewById(R.id.file_list);
        pullDown(list);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return names(list.getRefreshableView()).contains("读书笔记.txt");
            }
        }, 15000);
        return disk;
    }

    /** A pull released past the header: the library hands the list to its refresh listener. */
    @SuppressWarnings("unchecked")
    static void pullDown(PullToRefreshListView list) {
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>)
                AppHost.field(list, "mOnRefreshListener")).onRefresh(list);
    }

    /** The index of a named item in the list's adapter (header rows count), or -1. */
    static int indexOf(ListView list, String name) {
        // The index counts header rows, so it can go straight to getView and performItemClick.
        // Unlike names, this needs a non-null adapter.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FileInfo && name.equals(((FileInfo) item).getFileName())) {
                return i;
            }
        }
        return -1;
    }

    /** The row a named item shows in the list. */
    static View row(ListView list, String name) {
        // Builds a fresh row view through getView with no view to reuse, instead of reading the
        // row currently on screen.
        int at = indexOf(list, name);
        assertTrue(name + " listed", at >= 0);
        return list.getAdapter().getView(at, null, list);
    }

    static void tap(ListView list, String name) {
        int at = indexOf(list, name);
        assertTrue(name + " listed", at >= 0);
        // Passes the same index as both position and id.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }

    /** The row's operations panel (delete, rename, move, download). */
    static com.lorsanex.cloudread.vdisk.view.ListItemOperView operations(ListView list, String name) {
        // The panel is read from a second, freshly built row. That relies on the expand click
        // changing state that the adapter keeps, not just the first view.
        row(list, name).findViewById(R.id.btn_file_expand).performClick();
        return (com.lorsanex.cloudread.vdisk.view.ListItemOperView) row(list, name).findViewById(R.id.file_oper);
    }

    static void confirmLatestPopup() {
        // Presses the confirm button of the most recently shown popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.bt_sure).performClick();
    }

    /**
     * Polls for up to 15000 ms. On timeout it adds the latest toast to the failure message, so a
     * failed server call shows what the app reported.
     */
    static void until(Callable<Boolean> condition) {
        try {
            AppHost.settleUntil(condition, 15000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; last toast: "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Returns the first disk_files row whose fileName matches, or null; tests use null as the sign
     * that an item was deleted. With duplicate names, only the first row is seen.
     */
    private JSONObject serverRow(String name) {
        for (JSONObject row : server.store().table("disk_files")) {
            if (name.equals(row.optString("fileName"))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void browsesTheServersFoldersAndCreatesAFolder() {
        FileListActivity disk = openDisk();
        final ListView list = ((PullToRefreshListView) disk.findViewById(R.id.file_list)).getRefreshableView();
        // The root lists exactly two items, and 文档 is one of them.
        assertEquals(2, names(list).size());
        assertTrue(names(list).contains("文档"));

        // The create button opens a popup with a new-folder option and a picture option.
        disk.findViewById(R.id.create_folder).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.bt_new_folder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.getWindow().findViewById(R.id.et_name)).setText("旅行照片");
        dialog.getWindow().findViewById(R.id.bt_sure).performClick();
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return names(list).contains("旅行照片");
            }
        }, 10000);
        // The new folder has type "0". Its parentId 5001 is the id of the root folder being shown.
        JSONObject folder = serverRow("旅行照片");
        assertEquals("0", folder.optString("type"));
        assertEquals("5001", folder.optString("parentId"));
    }

    @Test
    public void renamesMovesDeletesAndShowsATextFile() throws Exception {
        final FileListActivity disk = openDisk();
        final ListView list = ((PullToRefreshListView) disk.findViewById(R.id.file_list)).getRefreshableView();

        // a text file opens in the viewer, fetched from the server
        tap(list, "读书笔记.txt");
        // The viewer starts only after the file's text has been fetched, so the test waits for the
        // next started activity.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(disk).peekNextStartedActivity() != null;
            }
        });
        Activity viewer = AppHost.follow(disk);
        assertTrue(viewer instanceof ViewFileActivity);
        // A short settle lets the viewer fill its text view.
        AppHost.settle(300);
        assertTrue(((TextView) viewer.findViewById(R.id.viewtxt_main_view)).getText().toString()
                .contains("明天继续看科技馆特展"));

        // rename: the base name is edited, the extension kept
        operations(list, "读书笔记.txt").tvReName.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.getWindow().findViewById(R.id.et_name)).setText("周末笔记");
        // The dialog edits only the base name; the list then shows 周末笔记.txt, with the extension
        // kept.
        dialog.getWindow().findViewById(R.id.bt_sure).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return names(list).contains("周末笔记.txt");
            }
        });
        // The note's row sits at index 2 of the shipped disk_files table, and the rename changes
        // it in place.
        assertEquals("周末笔记.txt", server.store().table("disk_files").get(2).optString("fileName"));

        // move into the folder 文档: the root first, then the folder's move button
        operations(list, "周末笔记.txt").tvTransfer.performClick();
        final ListView folders = (ListView) disk.findViewById(R.id.file_list_move);
        // In the move chooser, tapping 我的网盘 enters the root. The destination is then chosen with
        // 文档's own transfer button rather than by entering it.
        tap(folders, "我的网盘");
        row(folders, "文档").findViewById(R.id.btn_file_transfer).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // 5002 is the id of 文档, so this parentId means the note now lives inside it.
                return "5002".equals(serverRow("周末笔记.txt").optString("parentId"));
            }
        });

        // the list now shows 文档; back goes up to the top folder
        until(new Callable<Boolean>() {
            public Boolean call() {
                // After the move, the list shows 文档's contents: the note is present and 文档 itself
                // is not.
                return names(list).contains("周末笔记.txt") && !names(list).contains("文档");
            }
        });
        // The back key, sent through onKeyDown, returns the list to the top folder.
        disk.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppHost.settle(300);

        // delete the folder with what it holds, after the confirmation
        operations(list, "文档").tvDelete.performClick();
        // Delete asks through a popup, and its confirm button sends the request.
        confirmLatestPopup();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return serverRow("文档") == null && !names(list).contains("文档");
            }
        });
        // Deleting the folder also removes its contents: the moved note and 简介.html, which was
        // already inside.
        assertEquals(null, serverRow("周末笔记.txt"));
        assertEquals(null, serverRow("简介.html"));
    }

    @Test
    public void theDiskWorksOverHttps() throws Exception {
        // Starts a new server on a copy of the shipped data, serving HTTPS on the port from the
        // stub.https.port property (443 by default). Both flows then run in this one test against
        // that server.
        server.stop();
        server = StubServer.start(StubServer.copyShippedData(), -1, Integer.getInteger("stub.https.port", 443));
        browsesTheServersFoldersAndCreatesAFolder();
        renamesMovesDeletesAndShowsATextFile();
    }

    /** Taps a text file and returns what its viewer shows. */
    static String viewedText(final FileListActivity disk, ListView list, String name) {
        // Taps the file, waits for the viewer to start, follows into it and reads its text after a
        // short settle.
        tap(list, name);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(disk).peekNextStartedActivity() != null;
            }
        });
        Activity viewer = AppHost.follow(disk);
        AppHost.settle(300);
        return ((TextView) viewer.findViewById(R.id.viewtxt_main_view)).getText().toString();
    }

    @Test
    public void twoTextFilesOfOneNameEachShowTheirOwnText() throws Exception {
        // Copies 读书笔记.txt's row as id 5005 inside 文档 (parentId 5002), with its own base64 content.
        // Two files then share a name in different folders.
        server.store().table("disk_files").add(new JSONObject(serverRow("读书笔记.txt").toString()).put("id", "5005")
                .put("parentId", "5002").put("data", java.util.Base64.getEncoder().encodeToString("second note".getBytes("UTF-8"))));
        FileListActivity disk = openDisk();
        final ListView list = ((PullToRefreshListView) disk.findViewById(R.id.file_list)).getRefreshableView();
        assertTrue(viewedText(disk, list, "读书笔记.txt").contains("明天继续看科技馆特展"));
        // Tapping the folder opens it, and the appearance of 简介.html shows its contents have
        // loaded.
        tap(list, "文档");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return names(list).contains("简介.html");
            }
        });
        assertEquals("second note", viewedText(disk, list, "读书笔记.txt").trim());
    }

    /** The phone on wifi (the disk transfers only on wifi unless the setting allows more). */
    public static void onWifi() {
        // Sets the active network to connected wifi. Without this call, the default network is
        // mobile data, as withoutWifiNothingIsUploaded relies on.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED));
    }

    @Test
    public void uploadsAPictureListsItAndDownloadsItBackIdentical() throws Exception {
        onWifi();
        final FileListActivity disk = openDisk();
        final ListView list = ((PullToRefreshListView) disk.findViewById(R.id.file_list)).getRefreshableView();
        // 150000 random bytes, seeded with 7 so every run gets the same data. They are compared
        // byte for byte after the round trip.
        byte[] picture = new byte[150000];
        new java.util.Random(7).nextBytes(picture);
        File mine = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "海边.jpg");
        mine.getParentFile().mkdirs();
        java.nio.file.Files.write(mine.toPath(), picture);

        // upload: the picture button, the picture chosen in the album screen
        disk.findViewById(R.id.create_folder).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bt_picture).performClick();
        // The chooser intent carries Vdisk=true. The album screen's answer is the list of paths
        // under PathList.
        Intent chooser = shadowOf(disk).getNextStartedActivity();
        assertTrue(chooser.getBooleanExtra("Vdisk", false));
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(mine.getPath());
        shadowOf(disk).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("PathList", chosen));
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the server row and the list entry, because the list can refresh
                // after the server write.
                return serverRow("海边.jpg") != null && names(list).contains("海边.jpg");
            }
        });
        // The server stores fileSize as a string, which must equal the 150000 bytes sent.
        assertEquals(String.valueOf(picture.length), serverRow("海边.jpg").optString("fileSize"));

        // the transfer list shows the finished upload
        disk.findViewById(R.id.ib_transfer_list).performClick();
        Activity transfers = AppHost.follow(disk);
        assertTrue(transfers instanceof TransferActivity);
        // The upload tab lists the single finished upload, with status 4.
        transfers.findViewById(R.id.btupload).performClick();
        AppHost.settle(300);
        ListView queue = (ListView) transfers.findViewById(R.id.transfer_list);
        assertEquals(1, queue.getAdapter().getCount());
        com.lorsanex.cloudread.module.offline.service.Queue done =
                (com.lorsanex.cloudread.module.offline.service.Queue) queue.getAdapter().getItem(0);
        assertEquals(4, done.getStatus());

        // download it back from the list after a refresh
        pullDown((PullToRefreshListView) disk.findViewById(R.id.file_list));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return indexOf(list, "海边.jpg") >= 0;
            }
        });
        operations(list, "海边.jpg").tvDownLoad.performClick();
        // The download goes to LOCALPATH plus the saved userName (ReaderPro if none) plus /海边.jpg.
        final File local = new File(com.lorsanex.cloudread.constant.SysConstants.LOCALPATH
                + com.lorsanex.cloudread.util.SharedPreferencesUtil.readString("userName", "ReaderPro") + "/海边.jpg");
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the full length on disk, and the newest download row
                // at status 4.
                return local.length() == 150000 && downloadStatus() == 4;
            }
        });
        assertTrue(java.util.Arrays.equals(picture, java.nio.file.Files.readAllBytes(local.toPath())));
    }

    /** The status of the newest download row kept in _disk_info. */
    static int downloadStatus() {
        // Queries download rows (FLAG = 1) and keeps the status of the last row the cursor
        // returns. It returns -1 when there are no rows or the cursor is null.
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                android.net.Uri.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info"),
                null, "FLAG = 1", null, null);
        int status = -1;
        while (c != null && c.moveToNext()) {
            status = c.getInt(c.getColumnIndex("STATUS"));
        }
        if (c != null) {
            c.close();
        }
        return status;
    }

    @Test
    public void savedTransfersComeBackAfterARestart() throws Exception {
        String user = com.lorsanex.cloudread.util.SharedPreferencesUtil.readString("userName", "ReaderPro");
        // Each row is id, FLAG and STATUS: 5003 is a download at status 4, and 7321 is an upload
        // (FLAG 0) at status 5.
        String[][] rows = { { "5003", "1", "4" }, { "7321", "0", "5" } };
        for (String[] row : rows) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("ID", Integer.valueOf(row[0]));
            values.put("FLAG", Integer.valueOf(row[1]));
            values.put("STARTTIME", "2025-06-18 10:00:00");
            values.put("ENDTIME", "");
            values.put("URL", "");
            // LOACLPATH is the column name as spelled in the transfer table.
            values.put("LOACLPATH", "/sdcard/ReaderPro/" + row[0] + ".txt");
            values.put("FILETYPE", "txt");
            values.put("FILELENGTH", 10L);
            values.put("TRANSFERSIZE", 10L);
            values.put("STATUS", Integer.valueOf(row[2]));
            values.put("USER", user);
            RuntimeEnvironment.getApplication().getContentResolver().insert(
                    android.net.Uri.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info"), values);
        }
        // Binding again makes the service load the saved rows. The test waits until its queue
        // holds both rows.
        AppHost.bindServices(); // the service started afresh, as after a restart
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                List<com.lorsanex.cloudread.module.offline.service.Queue> saved =
                        ((com.lorsanex.cloudread.application.AppApplication) RuntimeEnvironment.getApplication())
                        .getTransferService().getQDiskList();
                return saved != null && saved.size() == 2;
            }
        }, 10000);

        FileListActivity disk = openDisk();
        disk.findViewById(R.id.ib_transfer_list).performClick();
        Activity transfers = AppHost.follow(disk);
        ListView queue = (ListView) transfers.findViewById(R.id.transfer_list);
        // Each tab lists one row, which shows the rows are split by FLAG. The upload tab's row
        // keeps its saved status 5.
        transfers.findViewById(R.id.btdownload).performClick();
        AppHost.settle(200);
        assertEquals(1, queue.getAdapter().getCount());
        transfers.findViewById(R.id.btupload).performClick();
        AppHost.settle(200);
        assertEquals(1, queue.getAdapter().getCount());
        assertEquals(5, ((com.lorsanex.cloudread.module.offline.service.Queue) queue.getAdapter().getItem(0)).getStatus());
    }

    @Test
    public void theTransferProviderNamesTheTableAListAndARowAnItem() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.net.Uri table = android.net.Uri.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info");
        // The provider reports a dir type for the table URI and an item type for a URI with an id
        // appended.
        assertTrue(resolver.getType(table).startsWith("vnd.android.cursor.dir/"));
        assertTrue(resolver.getType(android.content.ContentUris.withAppendedId(table, 5003)).startsWith("vnd.android.cursor.item/"));
    }

    @Test
    public void updatingOneTransferRowLeavesTheOthers() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.net.Uri table = android.net.Uri.parse("content://com.lorsanex.cloudread.transferinfor.provider/_disk_info");
        // Inserts two download rows, both at status 4.
        for (int id : new int[] { 5003, 7321 }) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("ID", id);
            values.put("FLAG", 1);
            values.put("STATUS", 4);
            resolver.insert(table, values);
        }
        android.content.ContentValues paused = new android.content.ContentValues();
        paused.put("STATUS", 2);
        // An update through the id URI changes exactly one row. downloadStatus reads the last row,
        // 7321, so it stays 4.
        assertEquals(1, resolver.update(android.content.ContentUris.withAppendedId(table, 5003), paused, null, null));
        assertEquals(4, downloadStatus()); // the newest row, 7321, is still finished
    }

    @Test
    public void anUnknownTokenSendsTheUserToSignIn() {
        // A token the server does not know makes the list load end the disk screen and start
        // LoginActivity.
        com.lorsanex.cloudread.util.SharedPreferencesUtil.saveString("token", "tk-expired");
        final FileListActivity disk = (FileListActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class));
        pullDown((PullToRefreshListView) disk.findViewById(R.id.file_list));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return disk.isFinishing();
            }
        });
        assertEquals(com.lorsanex.cloudread.module.login.dialog.LoginActivity.class.getName(),
                shadowOf(disk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutWifiNothingIsUploaded() throws Exception {
        // openDisk runs without onWifi, so the network stays mobile data.
        FileListActivity disk = openDisk(); // the phone's default network is mobile data
        File mine = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "note.txt");
        mine.getParentFile().mkdirs();
        java.nio.file.Files.write(mine.toPath(), "hello".getBytes("UTF-8"));
        disk.findViewById(R.id.create_folder).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bt_picture).performClick();
        Intent chooser = shadowOf(disk).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(mine.getPath());
        shadowOf(disk).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("PathList", chosen));
        // After a settle, the latest toast reports that wifi is not connected, and no row has
        // reached the server.
        AppHost.settle(500);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("WIFI未连接"));
        assertEquals(null, serverRow("note.txt"));
    }

    @Test
    public void theMeTabShowsTheDiskSpaceAndOpensTheDisk() {
        // Sums fileSize over every disk_files row. With a 100 MiB quota, the label reads the free
        // size (quota minus used) slash the quota, both formatted by StringUtil.formatSize.
        long used = 0;
        for (JSONObject row : server.store().table("disk_files")) {
            used += row.optLong("fileSize");
        }
        long quota = 100L * 1024 * 1024;
        final String expected = "云盘空间：" + com.lorsanex.cloudread.util.StringUtil.formatSize(quota - used) + "/"
                + com.lorsanex.cloudread.util.StringUtil.formatSize(quota);
        Activity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.lorsanex.cloudread.SlidingActivity.class));
        // The personal tab shows the disk space label, which fills in after the server answers.
        main.findViewById(R.id.radio_personal).performClick();
        AppHost.settle(200);
        final TextView size = (TextView) main.findViewById(R.id.tv_my_vdisk);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(size.getText().toString());
            }
        });
        // Tapping the disk entry starts FileListActivity.
        main.findViewById(R.id.layout_disk).performClick();
        assertEquals(FileListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
