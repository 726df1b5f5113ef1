/*
 * Keeps the application context in a static field at process start so utilities can reach it
 * without a Context, then sets up crash handling and uploads.
 */
package com.teltario.statictouch.util;

import android.app.Application;
import android.content.Context;

import com.teltario.statictouch.crash.CrashHandler;
import com.teltario.statictouch.upload.UploadManager;

/**
 * 继承框架所提供的Application, 保存全局Context.
 */
public class MyApplication extends Application {

    private static Context appContext;
    private static MyApplication instance;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppContext returns null, so SimInfo and the dp helpers fail if used
        // earlier.
        appContext = this.getApplicationContext();
        instance = this;
        CrashHandler.getInstance().init();
        UploadManager.getInstance();
    }
}
