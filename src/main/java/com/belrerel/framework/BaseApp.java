package com.belrerel.framework;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mmkv.MMKV;

import static com.belrerel.framework.utils.AppUtilsKt.isApkInDebug;

/**
 * The application base: keeps the application context for the framework and sets up the
 * key-value store and ARouter before any screen starts.
 */
public class BaseApp extends Application {

    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        MMKV.initialize(this);
        if (isApkInDebug(this)) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(this);
    }
}
