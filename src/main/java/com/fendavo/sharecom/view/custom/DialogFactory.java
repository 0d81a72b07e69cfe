/*
 * Returns AlertDialog builders in the device-default light theme, so every dialog built here
 * shares one look.
 */
package com.fendavo.sharecom.view.custom;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 创建系统样式的对话框
 */
public class DialogFactory {

    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }
}
