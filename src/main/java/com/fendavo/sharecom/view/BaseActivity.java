/*
 * Base class for the app's activities: it stores the activity as mContext, binds the shared title
 * bar, and offers toasts and one reusable progress dialog. initTitle must follow setContentView
 * with a layout containing the common_title views; the left title text then finishes the activity.
 * startProgressDialog and stopProgressDialog bracket a task, and the dialog object is created once
 * and reused for every later message.
 */
package com.fendavo.sharecom.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavo.sharecom.R;

/**
 * 所有页面的基类：上下文、标题栏(layout/common_title)、提示和进度框
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    protected TextView titleText;
    protected TextView titleLeftText;
    protected ImageView titleRightImg;
    protected TextView titleRightText;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only in onCreate, so subclasses use mContext after calling super.onCreate.
        mContext = this;
    }

    /**
     * 绑定标题栏，在setContentView之后调用。左边的返回关闭当前页面。
     */
    protected void initTitle(String title) {
        titleText = (TextView) findViewById(R.id.titleText);
        titleLeftText = (TextView) findViewById(R.id.titleLeftText);
        titleRightImg = (ImageView) findViewById(R.id.titleRightImg);
        titleRightText = (TextView) findViewById(R.id.titleRightText);
        // Throws NullPointerException if the layout lacks R.id.titleText or R.id.titleLeftText.
        titleText.setText(title);
        titleLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 带图片的提示，图片在文字上方
     */
    public static void showToast(Context context, String msg, int imgRes) {
        // The toast's default view is replaced by a vertical layout with the image above white
        // text, centred on screen.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 0xcc000000 is black at alpha 204 of 255, about 80% opaque.
        layout.setBackgroundColor(0xcc000000);
        // 12 dp converted to pixels, e.g. density 2.0 gives 24 px on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ImageView img = new ImageView(context);
        img.setImageResource(imgRes);
        layout.addView(img);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(0xffffffff);
        layout.addView(text);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void startProgressDialog(Context context, String msg) {
        // The first context passed creates the dialog; later calls reuse it and ignore their own
        // context. Touches outside do not close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void stopProgressDialog(Context context) {
        // Dismissing keeps the instance for the next start; calling before any start does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
