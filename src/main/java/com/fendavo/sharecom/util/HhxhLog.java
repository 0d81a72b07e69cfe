/*
 * Thin wrapper over android.util.Log. The one-argument methods log under the fixed tag Hhxh, and
 * the two-argument methods use the caller's tag.
 */
package com.fendavo.sharecom.util;

import android.util.Log;

/**
 * 日志工具
 */
public class HhxhLog {
    private static final String TAG = "Hhxh";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
