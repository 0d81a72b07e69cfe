/*
 * Main tab host: five bottom tabs, each swapping its own fragment into R.id.fragment through
 * setFocus. Tab 2 falls back to tab 4 when no token or user id is stored. On creation it builds
 * the tabs, then asks for permissions in two chained prompts, then registers for update checks.
 * onActivityResult hands every result to the UMeng share API, then answers or clears the static
 * upload callback kept in BaseWebFragment. A camera result is answered with a fixed photo path.
 */
package com.fendavo.sharecom.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.util.FileUtil;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.OpenDialog;
import com.fendavo.sharecom.util.StringUtil;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * app 首页
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code for the common group. Only a result with this code re-runs getPermary, which
     * chains the second prompt.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested with code 2, and only once the common group has been asked or is already granted.
     */
    private static String[] PERMISSIONS_UNCOMMON = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_CONTACTS",
            "android.permission.SYSTEM_ALERT_WINDOW"};

    /**
     * Same five permissions that getPermary's first condition checks.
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

    /**
     * Index-aligned with relativeLayouts: 0 home, 1 classification, 2 msg, 3 community, 4 mine.
     */
    private List<Fragment> fragmentsList;
    private LinearLayout bottomLayout;
    private LinearLayout[] relativeLayouts;
    /**
     * Index last selected by setFocus; -1 until initView makes its first call.
     */
    private int currentTemp = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Tabs are built and tab 0 is shown before any permission prompt is raised.
        initView();
        getPermary();
        update();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        this.bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        // Five tabs. setFocus loops over this array's length and indexes fragmentsList with the
        // same number, so both must keep the same count and order.
        relativeLayouts = new LinearLayout[5];
        relativeLayouts[0] = (LinearLayout) findViewById(R.id.homeLayout);
        relativeLayouts[1] = (LinearLayout) findViewById(R.id.classificationLayout);
        relativeLayouts[2] = (LinearLayout) findViewById(R.id.msgLayout);
        relativeLayouts[3] = (LinearLayout) findViewById(R.id.communityLayout);
        relativeLayouts[4] = (LinearLayout) findViewById(R.id.mineLayout);

        relativeLayouts[0].setOnClickListener(clickListener);
        relativeLayouts[1].setOnClickListener(clickListener);
        relativeLayouts[2].setOnClickListener(clickListener);
        relativeLayouts[3].setOnClickListener(clickListener);
        relativeLayouts[4].setOnClickListener(clickListener);
        // Each fragment is created once and reused; setFocus puts the instance at the chosen index
        // into the container.
        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(new HomeFragment());
        fragmentsList.add(new ClassificationFragment());
        fragmentsList.add(new MsgFragment());
        fragmentsList.add(new CommunityFragment());
        fragmentsList.add(new MineFragment());

        // Starts on the home tab.
        setFocus(0);
    }

    /**
     * 是否显示底部按钮
     *
     * @param isShow true 显示  false 不显示
     */
    public void isShowButton(boolean isShow) {
        // GONE takes the bar out of the layout entirely, unlike INVISIBLE, which would keep its
        // space.
        if (isShow) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取操作权限
     */
    private void getPermary() {
        try {
            // Each call reads every permission again; the result picks at most one of the two
            // prompts.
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
                // branch and can only reach the uncommon group.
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
                // Results with code 2 are not chained, so nothing is asked after this prompt.
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_UNCOMMON,
                        2
                );
            }
        } catch (Exception e) {
            // Failures are only printed; no prompt is shown and onCreate goes on to update().
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // commAsked is true by now, so this pass can only raise the uncommon prompt.
            getPermary();
        }
    }

    /**
     * 自更新
     */
    private void update() {
        // Registers the update listener with this activity; the listener below handles a reported
        // newer build.
        PgyUpdateManager.register(this,"com.mydomain.fileprovider",
                new UpdateManagerListener() {

                    @Override
                    public void onUpdateAvailable(final String result) {
                        // 将新版本信息封装到AppBean中
                        final AppBean appBean = getAppBeanFromString(result);
                        // Single-button dialog; confirming dismisses it and downloads from the URL
                        // taken from result.
                        OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.update_info), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                UpdateManagerListener.startDownloadTask(MainActivity.this, appBean.getDownloadURL());
                            }
                        });
                    }
                    // No feedback when the app is current.
                    @Override
                    public void onNoUpdateAvailable() {
                    }
                });

    }

    /**
     * Selects the tab at temp and shows its fragment. There is no check against currentTemp, so
     * tapping the current tab replaces the fragment with the same instance.
     */
    public void setFocus(int temp) {
        // 是否用户登录
        if (temp == 2 && (StringUtil.isEmpty(UserPrefs.getToken()) || StringUtil.isEmpty(UserPrefs.getUserId()))) {
            // Example: a tap on the msg tab with an empty token or user id ends up here, so the
            // mine tab is highlighted and MineFragment is shown instead of MsgFragment.
            temp = 4;
        }
        // Exactly one tab is selected for temp from 0 to 4; every other tab is cleared.
        for (int i = 0; i < relativeLayouts.length; i++) {
            if (i == temp) {
                currentTemp = temp;
                relativeLayouts[i].setSelected(true);
            } else {
                relativeLayouts[i].setSelected(false);
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // temp must be from 0 to 4, or the list lookup throws.
        Fragment f = fragmentsList.get(temp);
        transaction.replace(R.id.fragment, f);
        // commit schedules the replacement; it does not run it at once.
        transaction.commit();
    }

    /**
     * Maps each tab view id to its index; ids not listed are ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.homeLayout:
                    setFocus(0);
                    break;
                case R.id.classificationLayout:
                    setFocus(1);
                    break;
                case R.id.msgLayout:
                    setFocus(2);
                    break;
                case R.id.communityLayout:
                    setFocus(3);
                    break;
                case R.id.mineLayout:
                    setFocus(4);
                    break;
            }
        }
    };

    /**
     * 监听Activity的返回结果
     *
     * @param requestCode 请求码
     * @param resultCode 回应结果
     * @param data 传递的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HhxhLog.i("onActivityResult mian---------:" + resultCode);
        // Every result goes to the UMeng share API, whatever the request code or result code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request PHOTOGRAPH always reads a fixed photo path. The file's existence is not checked.
            if (requestCode == BaseWebFragment.PHOTOGRAPH) {
                // Nothing to answer if no upload callback is pending.
                if (BaseWebFragment.mUploadMessage == null)
                    return;

                String sourcePath = FileUtil.getSDCardPath() + "/Hhxh/images/photo.png";
                String path = "file://" + sourcePath;
                Uri result = Uri.parse(path);

                HhxhLog.i("==============result============" + result);
                if (result != null) {
                    BaseWebFragment.mUploadMessage.onReceiveValue(new Uri[]{result});
                } else {
                    BaseWebFragment.mUploadMessage.onReceiveValue(null);
                }
            }
            // Cleared on every OK result, whatever the request code, so a later upload starts with
            // no callback pending.
            BaseWebFragment.mUploadMessage = null;
        } else if (resultCode == RESULT_CANCELED) {
            // On cancel the pending callback is answered with null rather than left open.
            cancelFilePathCallback();
        }
    }

    /**
     * 关闭当前值存在回调函数
     */
    private void cancelFilePathCallback() {
        HhxhLog.i("----------cancelFilePathCallback---------");
        // Answers with null and then clears the callback, so it is never answered twice; does
        // nothing when none is pending.
        if (BaseWebFragment.mUploadMessage != null) {
            BaseWebFragment.mUploadMessage.onReceiveValue(null);
            BaseWebFragment.mUploadMessage = null;
        }
    }
}
