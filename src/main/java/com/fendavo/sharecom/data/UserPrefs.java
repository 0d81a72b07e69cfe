/*
 * Reads and writes user fields in one private SharedPreferences file, reached through
 * ShareApplication's static Context. It therefore works only after the application's onCreate has
 * run. A missing string key reads as an empty string, never null.
 */
package com.fendavo.sharecom.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendavo.sharecom.ShareApplication;

/**
 * 用户信息存储
 */
public class UserPrefs {
    private static final String PREFS_NAME = "user_prefs";

    private static SharedPreferences prefs() {
        return ShareApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, "");
    }

    private static void set(String key, String value) {
        // commit writes synchronously, so the caller blocks until the value is on disk, unlike
        // apply.
        prefs().edit().putString(key, value).commit();
    }

    public static String getToken() {
        return get("token");
    }

    public static void setToken(String token) {
        set("token", token);
    }

    public static String getUserId() {
        return get("userId");
    }

    public static void setUserId(String userId) {
        set("userId", userId);
    }

    public static String getUserAccount() {
        return get("userAccount");
    }


    public static String getUserPwd() {
        return get("userPwd");
    }


    public static String getUserType() {
        return get("userType");
    }

    public static boolean getIsAutoLogin() {
        // Auto-login reads as false until it has been set.
        return prefs().getBoolean("isAutoLogin", false);
    }

    public static void setIsAutoLogin(boolean isAutoLogin) {
        prefs().edit().putBoolean("isAutoLogin", isAutoLogin).commit();
    }
}
