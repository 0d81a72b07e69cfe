/*
 * Keeps the application Context in a static field once the process starts, so code with no Context
 * of its own, such as UserPrefs, can reach it.
 */
package com.fendavo.sharecom;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：为 UserPrefs 和即时通讯代码提供全局 Context
 */
public class ShareApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
