/*
 * Home screen activity that loads Constant.HOME_URL through its web base class, then asks for
 * runtime permissions and registers for update checks as it is created. Permissions are asked for
 * in two groups, one after the other. getPermary raises the common group first, and
 * onRequestPermissionsResult calls it again so the second group can follow. The commAsked flag,
 * shared by both calls, keeps the first group from being asked twice. Update checks go through
 * PgyUpdateManager, whose listener shows a one-button dialog that starts the download.
 */
package com.fendavo.sharecom.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.configs.Constant;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.OpenDialog;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

/**
 * app 首页
 */
public class HomeActivity extends BaseWebActivity {
    /**
     * Request code for the common-group prompt. onRequestPermissionsResult re-runs getPermary only
     * for this code, so answering the code 2 prompt ends the chain.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Second prompt group, sent with request code 2 once the common group has been asked or is
     * already fully granted.
     */
    private static String[] PERMISSIONS_UNCOMMON = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_CONTACTS",
            "android.permission.SYSTEM_ALERT_WINDOW"};

    /**
     * First prompt group; getPermary's first condition checks these same five permissions.
     */
    private static String[] PERMISSIONS_COMM = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO"};

    /**
     * Set once the PERMISSIONS_COMM prompt has been raised, so it is not raised again.
     */
    private boolean commAsked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set when the base class's
        // onCreate runs; the layout is also set before that call.
        url = Constant.HOME_URL;
        setContentView(R.layout.fragment_home);
        super.onCreate(savedInstanceState);
        // Prompts come first, then update registration; each new instance starts with commAsked
        // false.
        getPermary();
        update();
    }

    /**
     * 获取操作权限
     */
    private void getPermary() {
        // Reads every permission's state afresh on each call, so the second pass sees what the
        // user granted in the first prompt.
        try {
            int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            int read = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            int phone = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            int contacts = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS);
            int camera = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
            int location = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            int record = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
            int alert = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.SYSTEM_ALERT_WINDOW);

            // Only one prompt can be on screen at a time: when something from each group is missing,
            // the second prompt is raised once the first one is answered (onRequestPermissionsResult).
            if (!commAsked && (permission != PackageManager.PERMISSION_GRANTED || read != PackageManager.PERMISSION_GRANTED
                    || camera != PackageManager.PERMISSION_GRANTED || location != PackageManager.PERMISSION_GRANTED
                    || record != PackageManager.PERMISSION_GRANTED)) {
                // We don't have permission so prompt the user
                HhxhLog.i("---------------常用--------------");
                // Set before the request, so the call from onRequestPermissionsResult skips this
                // branch. Example: the user denies storage, the result arrives, getPermary runs
                // again, and with commAsked true it goes to the else-if, which asks for the
                // uncommon group if phone state is still missing.
                commAsked = true;
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_COMM,
                        REQUEST_EXTERNAL_STORAGE
                );
            } else if ( phone != PackageManager.PERMISSION_GRANTED || contacts != PackageManager.PERMISSION_GRANTED
                     || camera != PackageManager.PERMISSION_GRANTED || alert != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                HhxhLog.i("---------------不常用--------------");
                // Code 2 is not handled in onRequestPermissionsResult, so no further prompt
                // follows, whatever the answer.
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_UNCOMMON,
                        2
                );
            }
        } catch (Exception e) {
            // A failure in any check or request is only printed. No prompt is shown and the caller
            // carries on.
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class gets the result first, then the permissions are checked again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Second pass: only the uncommon group can be requested now, and only if one of its
            // checks still fails.
            getPermary();
        }
    }

    /**
     * 自更新
     */
    private void update() {
        // The listener given here decides what happens when a newer build is reported.
        PgyUpdateManager.register(this,"com.mydomain.fileprovider",
                new UpdateManagerListener() {

                    @Override
                    public void onUpdateAvailable(final String result) {
                        // 将新版本信息封装到AppBean中
                        final AppBean appBean = getAppBeanFromString(result);
                        // The dialog's single button dismisses it and starts the download from the
                        // URL parsed out of result.
                        OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.update_info), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                UpdateManagerListener.startDownloadTask(HomeActivity.this, appBean.getDownloadURL());
                            }
                        });
                    }
                    // Nothing is shown when no newer build exists.
                    @Override
                    public void onNoUpdateAvailable() {
                    }
                });

    }

    /**
     * 关闭当前值存在回调函数
     */
    private void cancelFilePathCallback() {
        HhxhLog.i("----------cancelFilePathCallback---------");
        // Answers the pending upload callback with null and then clears it, so it cannot be
        // answered twice; does nothing when none is pending.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }
}
