/*
 * Shows modal alert dialogs that all carry the prompt-string title and a caller message, with one
 * or two buttons. Every public method goes through builder, which takes a DialogFactory builder in
 * the device-default light theme, then adds buttons and shows at once. The shared instance holds
 * no state, so one object serves any context.
 */
package com.fendavo.sharecom.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.view.custom.DialogFactory;

/**
 * 提示对话框：标题"提示"，一个或两个按钮
 */
public class OpenDialog {
    private static OpenDialog instance = new OpenDialog();

    public static OpenDialog getInstance() {
        return instance;
    }

    /**
     * 只有确定按钮，点击关闭
     */
    public void showDialog(Context context, String msg) {
        // A null listener still closes the dialog, because AlertDialog buttons dismiss on click by
        // default.
        builder(context, msg).setPositiveButton(R.string.confirm, null).show();
    }

    public void showOneBtnListenerDialog(Context context, String msg, String btnText,
                                         DialogInterface.OnClickListener listener) {
        builder(context, msg).setPositiveButton(btnText, listener).show();
    }

    public void showTwoBtnListenerDialog(Context context, String msg,
                                         String leftText, DialogInterface.OnClickListener leftListener,
                                         String rightText, DialogInterface.OnClickListener rightListener) {
        // leftText goes on the positive button and rightText on the negative one; their on-screen
        // order follows the platform's layout of those buttons.
        builder(context, msg).setPositiveButton(leftText, leftListener)
                .setNegativeButton(rightText, rightListener).show();
    }

    private AlertDialog.Builder builder(Context context, String msg) {
        return DialogFactory.getAlertDialogBuilder(context).setTitle(R.string.prompt).setMessage(msg);
    }
}
