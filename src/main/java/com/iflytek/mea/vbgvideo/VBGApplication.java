/*
 * Sets up process-wide state when the app starts. onCreate copies the stored login user id, the
 * url and channel strings from resources, the channel id, the OS release and the version name into
 * static AppConfig fields. It then initialises the SDK, the network receiver and crash reporting,
 * and finally creates the app's storage directories. getAppContext returns the context saved in
 * onCreate, and openMarket depends on it, so openMarket works only after onCreate has run.
 */
package com.iflytek.mea.vbgvideo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.support.multidex.MultiDex;

import com.iflytek.mea.vbgvideo.receiver.NetWorkChangeReceiver;
import com.iflytek.qxul.vbgvideo.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

import unnamed.SdkInitializer;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.DraftBoxDao;

public class VBGApplication extends Application {

    private static final String TAG = VBGApplication.class.getSimpleName();
    private static Context appContext;
    public static String appVersion = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a static field so static helpers such as openMarket can start activities without
        // holding an Activity.
        appContext = getApplicationContext();
        AppConfig.pendingShareId = DraftBoxDao.getInstance(this)
                .queryLoginUserId();
        if (getResources().getString(R.string.url) != null) {
            AppConfig.baseUrl = getResources().getString(R.string.url).trim();
        }
        if(getString(R.string.channelid) != null) {
            AppConfig.yingyongbaoChannel = getString(R.string.channelid).trim();
        }

        AppConfig.pushChannelId = FileUtils.getChannelId(this);
        AppConfig.userAgent = android.os.Build.VERSION.RELEASE;
        AppConfig.lastError = AppUtils.getVersionName(this);
        Log.d(TAG, "current url:" + AppConfig.baseUrl);
        Log.d(TAG, "Constant.CHANNEID:" + AppConfig.pushChannelId);
        Log.d(TAG, "system version:" + AppConfig.userAgent);
        Log.d(TAG, "channelid:" + AppConfig.yingyongbaoChannel);
        Log.d(TAG, "version :" +  AppConfig.lastError);
        Log.d(TAG, "productvaule :" + AppConfig.productId);
        Log.d(TAG, "channelvalue :" + AppConfig.yingyongbaoChannel );

        // Copies the version name held in AppConfig.lastError into a public static field that
        // other classes can read.
        appVersion = AppConfig.lastError;

        Log.d(TAG, "onCreate: VERSION"+VBGApplication.appVersion);

        Log.d(TAG, "onCreate:  Constant.USER_ID=" +  AppConfig.pendingShareId);

        SdkInitializer.getInstance().init(this);
        // Android 7 and later hand connectivity changes only to receivers registered in code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(new NetWorkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        //错误收集器
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false);
        AppUtils.setApplication(this);
        createDirs();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed in attachBaseContext, before onCreate runs, so that classes
        // in secondary dex files can be loaded on older Android versions.
        MultiDex.install(this);
    }

    public static Context getAppContext(){
        return appContext;
    }

    private void createDirs() {
        // prependBaseUrl runs before any directory path below is read. The mount check only logs
        // its result and never stops directory creation.
        AppConfig.prependBaseUrl();
       boolean flag =  isSdCardMounted();
       if(flag){
           Log.d(TAG, "init:sd已挂载 ");
       }else {
           Log.d(TAG, "init:sd没有挂载 ");
       }
        // Each missing directory is made with mkdirs, which also creates any missing parents; the
        // boolean results are not checked.
        File appRootPath = new File(AppConfig.appRootDir);
        if (!appRootPath.exists()) {
            appRootPath.mkdirs();
        }
        File filesPath = new File(AppConfig.filesDirPath);
        if (!filesPath.exists()) {
            filesPath.mkdirs();
        }
        File filesDir = new File(AppConfig.filesDir);
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        File imagesDir = new File(AppConfig.imagesDir);
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        File videosDir = new File(AppConfig.videosDir);
        if (!videosDir.exists()) {
            videosDir.mkdirs();
        }
        File cacheDir = new File(AppConfig.cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 是否存在sd卡
     */
    public static boolean isSdCardMounted() {

        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as mounted, so a read-only mount returns false.
        return state.equals(Environment.MEDIA_MOUNTED);

    }

    /**
     * 打开应用市场
     * @param marketPkg 包名
     */
    public static void openMarket(String appPackageName, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPackageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent mIntent = new Intent("android.intent.action.VIEW", uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                mIntent.setPackage(marketPkg);
            }
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
