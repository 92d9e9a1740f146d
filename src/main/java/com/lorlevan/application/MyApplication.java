/*
 * Application subclass that keeps the application Context in a static field for code that has no
 * Context of its own, and sets up the Universal Image Loader once per process.
 */
package com.lorlevan.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 保存应用 Context，初始化图片加载器
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run, so static helpers that call it depend
        // on the application having been created.
        context = getApplicationContext();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public static Context getContext() {
        return context;
    }

    /** 记录某项缓存最后刷新的时间 */
    public static void putToLastRefreshTime(String key, String time) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        context.getSharedPreferences("refresh_time", Context.MODE_PRIVATE).edit().putString(key, time).commit();
    }
}
