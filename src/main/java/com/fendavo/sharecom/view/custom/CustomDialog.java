/*
 * Dialog built with a caller-chosen theme resource; the caller supplies its content and shows it.
 */
package com.fendavo.sharecom.view.custom;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用自定义样式(如R.style.Dialog)的对话框，内容由调用者放入
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
