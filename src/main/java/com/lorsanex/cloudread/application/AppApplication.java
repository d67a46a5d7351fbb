/*
 * Process-wide application object that sets up the app at start. onCreate places a CrashReporter
 * in front of the previous default uncaught-exception handler, uploads any stored crash log in the
 * background, binds the transfer service, opens the database, sets up JPush notifications, saves
 * the WebView user agent and parses asset JSON into SysConstants. The order of these steps
 * matters: the crash reporter must exist before the upload task reads it, and sContext must be set
 * before the database, JPush and the constants task use it. Static getters then hand the context,
 * the instance, the database and the read-news set to the rest of the app. The service connection
 * refreshes the signed-in user's data once the transfer service is bound.
 */
package com.lorsanex.cloudread.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.db.DaoBase;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.offline.service.ITransferService;
import com.lorsanex.cloudread.util.CrashReporter;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.FileUtils;
import com.lorsanex.cloudread.util.LogUtils;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.SignatureUtil;
import com.lorsanex.cloudread.util.UserUtil;
import com.lorsanex.cloudread.vdisk.util.UserDataTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class AppApplication extends Application {

    /** log用 */
    private static final String TAG = "App";
    /**
     * Set to this Application in onCreate. getAppContext returns null before that, and
     * getLocalIPAddress depends on it.
     */
    private static Context sContext;
    /**
     * Static and handed out by reference from getReadNewsHashSet, so callers change it directly.
     * HashSet is not synchronized, so use from several threads needs outside locking.
     */
    private static HashSet<String> mReadNewsId = new HashSet<String>();

    /** 版本 */
    private String mVersion = null;

    private QuareManager mQuareManager;


    private static AppApplication instance;

    /** 所有Activity的列表 */
    private List<Activity> mActivityList = new LinkedList<Activity>();

    /** 下载列表 */
    private List<HashMap<String, String>> mDownloadList = new ArrayList<HashMap<String, String>>();

    /** 主线程 */
    private Handler mHandler = new Handler();

    /**
     * Version lookups query this fixed name rather than getPackageName(). If no installed package
     * has this name, they throw RuntimeException.
     */
    private static final String PACKAGE_NAME = "com.lorsanex.cloudread";

    private static DaoBase mDaoBase;

    /** 旧的未捕获的异常处理方法，失败了要抛给系统 */
    private Thread.UncaughtExceptionHandler mSystemExcptionHandler;

    /**
     * A cached pool reuses idle threads and starts new ones as needed, with no upper bound. It is
     * public and static so other code can submit work to it.
     */
    public static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * A plain field with no synchronization, read and written through getActivity and setActivity.
     * It is null until setActivity is called.
     */
    private Activity m_activeActivity;

    // 下载服务的引用
    private ITransferService mTransferService;

    public void setActivity(Activity mActivity) {
        this.m_activeActivity = mActivity;
    }

    public Activity getActivity() {
        return m_activeActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 首先获取原有处理方法
        mSystemExcptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The crashReporter field's null initializer runs when the object is constructed, before
        // onCreate, so it does not overwrite this assignment.
        crashReporter = new CrashReporter(getApplicationContext());
        // 监听，报错后交给原有处理方法
        crashReporter.setOnCrashListener(new CrashReporter.CrashListener() {

            @Override
            public void onCrash(String msg, Thread t, Throwable e) {
                // Forwarding to the saved handler lets the platform's usual crash handling run
                // after CrashReporter. The handler is captured before
                // setDefaultUncaughtExceptionHandler, so it is never CrashReporter itself, which
                // would call itself endlessly.
                mSystemExcptionHandler.uncaughtException(t, e);
            }
        });
        // 用该对象去替代原有Handler
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);

        // Started right after crashReporter exists, because the task reads its crash log file.
        CrashLogUploadTask task = new CrashLogUploadTask();
        // executeOnExecutor exists only from API 11. From then on, plain execute runs tasks one at
        // a time on a shared serial executor, so the pool keeps the upload from queuing with
        // InitConstantsTask.
        if (Build.VERSION.SDK_INT < 11) {
            // doInBackground ignores the parameter.
            task.execute("");
        } else {
            task.executeOnExecutor(FULL_TASK_EXECUTOR);
        }
        // getAppContext returns null until this point. DaoBase, loadJPush and InitConstantsTask
        // all read sContext, so they come after it.
        sContext = this;
        instance = this;
        mVersion = getVerName(this);
        // getVerName throws RuntimeException if the package is not found, which would end onCreate
        // here.
        mQuareManager = new QuareManager(mVersion);
        // 绑定下载服务
        Intent intent = new Intent("com.lorsanex.cloudread.service.Transfer_Service");
        // setPackage limits the action-based service intent to this app; newer Android releases
        // reject service intents that name no package.
        intent.setPackage(getPackageName());
        // BIND_AUTO_CREATE starts the service if needed. The connection completes later, so
        // getTransferService returns null until onServiceConnected runs.
        bindService(intent, sConnect, Context.BIND_AUTO_CREATE);
        // 数据库初始化
        mDaoBase = DaoBase.getInstance(sContext);
        loadJPush();

        // A throwaway WebView supplies the default user agent string, which CrashLogUploadTask
        // reads back from preferences. That task starts earlier, so on a first launch it may find
        // nothing saved and use its fallback.
        WebSettings settings = new WebView(this).getSettings();
        final String ua = settings.getUserAgentString();
        SharedPreferencesUtil.saveString("user_agent", ua);

        // Runs last because the task reads asset files through sContext.
        initConstants();
    }

    /**
     * Scans the running processes in order. It returns null when the list is unavailable or no
     * entry has this pid.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    private void initConstants() {
        InitConstantsTask task = new InitConstantsTask();
        task.execute();
    }

    private void loadJPush() {
        // Push setup turns debug logging off, starts the SDK with the app context and registers
        // one fixed tag.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(sContext);
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add("xsk2015061");
        JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet);

        // A custom notification layout whose icon, title and text views are named by the three
        // ids. FLAG_AUTO_CANCEL clears a notification when it is tapped, and the defaults OR
        // together sound and vibration.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(this,
                R.layout.cloudread_push_notitfication_layout, R.id.icon, R.id.title, R.id.text);
        builder.statusBarDrawable = R.drawable.cloudread_ico;
        builder.layoutIconDrawable = R.drawable.cloudread_ico;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }

    public static DaoBase getDaoBase() {
        return mDaoBase;
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static HashSet<String> getReadNewsHashSet() {
        return mReadNewsId;
    }

    public List<HashMap<String, String>> getDownloadList() {
        return mDownloadList;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public ITransferService getTransferService() {
        return mTransferService;
    }

    public synchronized void addActivity(Activity activity) {
    }

    /**
     * 退出App
     */
    public void applicationExit() {
        // The oauth and loginFlag preferences are cleared only when oauth was set. System.exit(0)
        // then ends the process at once, without finishing activities.
        if (SharedPreferencesUtil.readBoolean("oauth", false)) {
            SharedPreferencesUtil.saveBoolean("oauth", false);
            SharedPreferencesUtil.saveBoolean("loginFlag", false);
        }
        System.exit(0);
    }

    /**
     * 移除Activity
     * @param activity
     */
    public synchronized void delActivity(Activity activity) {
        // Searches from the end and compares by reference, so it removes only the last matching
        // entry. An activity not in the list leaves the list unchanged.
        int size = mActivityList.size();
        for (int i = size - 1; i >= 0; i--) {
            if (activity == mActivityList.get(i)) {
                mActivityList.remove(i);
                break;
            }
        }
    }

    public QuareManager getQuareManager() {
        return mQuareManager;
    }

    /**
     * 返回当前程序版本名
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            verName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d(TAG, "\u627e\u4e0d\u5230\u7a0b\u5e8f\u5305\u4fe1\u606f");
            throw new RuntimeException(e);
        }
        return verName;
    }

    /**
     * 返回当前程序版本码
     */
    public static String getVerCode(Context context) {
        String verCode = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            // versionCode is an int, returned here as its decimal string.
            verCode = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d(TAG, "\u627e\u4e0d\u5230\u7a0b\u5e8f\u5305\u4fe1\u606f");
            throw new RuntimeException(e);
        }
        return verCode;
    }

    /**
     * 取得本地IP地址
     */
    public static String getLocalIPAddress() {
        WifiManager wifiManager = (WifiManager) (getAppContext().getSystemService(Context.WIFI_SERVICE));
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiinfo.getIpAddress();
        String ipString = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
        return ipString;
    }

    /**
     * 下载服务的ServiceConnection
     */
    private ServiceConnection sConnect = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.i("TransferService", "onServiceDisconnected() called");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i("TransferService", "onServiceConnected() called");
            // 取得服务的引用
            mTransferService = ITransferService.Stub.asInterface(service);
            // the signed-in user's saved transfers and file list, after a restart
            if (mTransferService != null && UserUtil.isLogged()) {
                new UserDataTask(AppApplication.this).refreshData();
            }
        }
    };

    public static int getScreenHeight() {
        return DisplayUtil.getScreenHeight(sContext);
    }

    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth(sContext);
    }

    private CrashReporter crashReporter = null;

    /**
     * Uploads CrashReporter's log file in the background, once per process start from onCreate.
     */
    class CrashLogUploadTask extends AsyncTask<String, android.R.integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String md5 = SignatureUtil.getSignatureMD5(getApplicationContext());
            File file = crashReporter.getCrashLogFile();
            // Only upload when the app signature matches and a crash log exists
            if (!"f65fe56c25694a48d34b9c18cacce7bf".equalsIgnoreCase(md5) || file == null || !file.exists()
                    || file.isDirectory() || file.length() < 0) {
                return false;
            }

            // Sends an HTTP/1.1 POST with the log as a multipart file part named uploadFile and
            // the saved user agent as User-Agent.
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);

            HttpPost httppost = new HttpPost("http://logs.example/cloudapi/front/delegate/uploadMobileLogFile.xhtm");
            final String ua = SharedPreferencesUtil.readString("user_agent",
                    "Mozilla/5.0 (Linux; U; Android 4.0; zh-cn;) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30 exampleapp");
            httppost.addHeader("User-Agent", ua);
            MultipartEntity mEntity = new MultipartEntity();
            ContentBody cbFile = new FileBody(file);
            mEntity.addPart("uploadFile", cbFile);
            httppost.setEntity(mEntity);
            try {
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    // Reads the body to its end, which consumes the response; the text itself is
                    // not used.
                    EntityUtils.toString(resEntity, "utf-8");
                }
                // The log is deleted once any response arrives, whatever its status. Only an
                // exception during the request keeps it for the next start.
                file.delete();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Parses three bundled JSON assets into static lookup tables in SysConstants, off the main
     * thread.
     */
    class InitConstantsTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // All three parses share one try block. The first failure skips the rest and leaves
            // those constants holding their earlier values, and the error is only printed.
            try {
                String industryJson = FileUtils.getAssetsContent(sContext, "industry.json");
                SysConstants.INDUSTRY_INFO = new IndustryParser().parseInner(industryJson);
                String locationJson = FileUtils.getAssetsContent(sContext, "world_mobile.json");
                SysConstants.LOCATION_INFO = new LocationParser().parseInner(locationJson);

                String locationForLocalJson = FileUtils.getAssetsContent(sContext,
                        "world_mobile_for_local.json");
                // The same parser reads both location files, so the two share one format.
                SysConstants.LOCATION_INFO_FOR_LOCAL = new LocationParser()
                        .parseInner(locationForLocalJson);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (BaseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }
}
