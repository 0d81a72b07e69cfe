/*
 * Exercises the messages a page sends to HomeActivity through onJsConfirm: login and logout,
 * clipboard copy, share, third-party sign-in, the msg and service chat, and Alipay and WeChat pay,
 * plus the file chooser and external-scheme links. setUp grants every permission and sets
 * versionCode 2, so no prompt or update dialog interferes. It also clears BaseWebFragment.mHandler
 * and keeps the ActivityController, so a test can pause and resume the shell. confirm passes a
 * message as if from a page and idles the main looper. Each test then checks stored prefs, toasts,
 * dialogs, started intents or the web view's last URL.
 */
package com.fendavo.sharecom.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.fendavo.sharecom.R;
import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.configs.Constant;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.util.FileUtil;
import com.fendavo.sharecom.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static com.fendavo.sharecom.StandInTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page → app bridge of the launcher shell: onJsConfirm, third-party login, pay results, file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private ActivityController<HomeActivity> shell;
    private HomeActivity home;
    private WebChromeClient chrome;

    @Before
    public void setUp() throws Exception {
        StandInTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // no permission prompt, no update dialog: only the bridge's own screens
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.SYSTEM_ALERT_WINDOW);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        // mHandler is static and so outlives one activity; it is reset to null before each shell
        // is built.
        BaseWebFragment.mHandler = null;
        shell = Robolectric.buildActivity(HomeActivity.class).setup();
        home = shell.get();
        chrome = shadowOf(home.webView).getWebChromeClient();
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    private void confirm(String message) {
        confirm(Constant.HOME_URL, message);
    }

    private void confirm(String pageUrl, String message) {
        // The JsResult receiver does nothing; only the bridge's side effects are checked, after
        // the idle runs whatever it posted.
        chrome.onJsConfirm(home.webView, pageUrl, message, new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastDialogMessage() throws Exception {
        // Polls until an AlertDialog exists, then returns its message text.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginConnectsTheSocketAndLogoutClears() throws Exception {
        // A login from a page outside the app's host is ignored, and the token stays empty.
        confirm("http://pages.other.example/#/home", "loginSuccess:tkX:uX");
        assertEquals("", UserPrefs.getToken());
        // The format is loginSuccess:<token>:<userId>; the prefs follow it, and the server must
        // then report the user online.
        confirm("loginSuccess:" + StandInTestSupport.TOKEN1 + ":" + StandInTestSupport.USER1);
        assertEquals(StandInTestSupport.TOKEN1, UserPrefs.getToken());
        assertEquals(StandInTestSupport.USER1, UserPrefs.getUserId());
        assertTrue(waitFor(() -> StandInTestSupport.server.isOnline(StandInTestSupport.USER1)));

        // logoutSuccess empties both token and user id.
        confirm("logoutSuccess");
        assertEquals("", UserPrefs.getToken());
        assertEquals("", UserPrefs.getUserId());
    }

    @Test
    public void copyForTaobaoShareAndUnansweredSignIn() throws Exception {
        // type 1 copies data.message to the clipboard and shows the no_taobao toast.
        confirm("{\"type\":1,\"data\":{\"url\":\"\",\"message\":\"￥AbC123￥\"}}");
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("￥AbC123￥", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(home.getString(R.string.no_taobao), ShadowToast.getTextOfLatestToast());

        // type 2 opens a chooser whose send intent text is the message, a space, then the url.
        confirm("{\"type\":2,\"data\":{\"url\":\"http://m.sharecom.example/#/goods/7\",\"imgurl\":\"\",\"title\":\"好物\",\"message\":\"快来看\"}}");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("快来看 http://m.sharecom.example/#/goods/7", send.getStringExtra(Intent.EXTRA_TEXT));

        // type 3 with message qq asks for a sign-in; with no answer queued the toast reads 授权失败.
        confirm("{\"type\":3,\"data\":{\"message\":\"qq\"}}");
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void msgAndServiceChatNeedALogin() throws Exception {
        // Logged out, type 4 loads the login page and type 7 shows please_login_using; logged in,
        // type 4 starts MsgActivity and type 7 starts a chat with SERVICE in scene 0.
        confirm("{\"type\":4}");
        assertEquals(Constant.LOGIN_URL, shadowOf(home.webView).getLastLoadedUrl());
        confirm("{\"type\":7}");
        assertEquals(home.getString(R.string.please_login_using), lastDialogMessage());

        StandInTestSupport.login(StandInTestSupport.USER1, StandInTestSupport.TOKEN1);
        confirm("{\"type\":4}");
        assertEquals(MsgActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        confirm("{\"type\":7}");
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(StandInTestSupport.SERVICE, chat.getStringExtra("sendId"));
        assertEquals(0, chat.getIntExtra("msgScene", -1));
    }

    @Test
    public void otherLoginPostsTheProfileStoresTheAccountAndOpensItsPage() throws Exception {
        // The queued sign-in carries only a uid; the token tk1005 and user u1005 come back from
        // the server, and the mine page is then loaded with that token in its query.
        UMShareAPI.setNextSignIn(Collections.singletonMap("uid", "qq-uid-1005"));
        confirm("{\"type\":3,\"data\":{\"message\":\"qq\"}}");
        assertTrue(waitFor(() -> "tk1005".equals(UserPrefs.getToken())));
        assertEquals("u1005", UserPrefs.getUserId());
        assertEquals("http://m.sharecom.example/mobile?token=tk1005#/mine",
                shadowOf(home.webView).getLastLoadedUrl());
    }

    @Test
    public void aLinkNoInstalledAppOpensLeavesTheShellRunning() {
        // With checkActivities on, starting an intent no activity resolves throws; the weixin
        // scheme has none here, yet shouldOverrideUrlLoading must return true without crashing the
        // shell.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(home.webView).getWebViewClient().shouldOverrideUrlLoading(home.webView, "weixin://dl/business"));
    }

    @Test
    public void alipayAnswers() throws Exception {
        // paytype 0 is Alipay; with no queued answer the bridge shows pay_fail.
        confirm("{\"type\":6,\"data\":{\"paytype\":0,\"orderstring\":\"app_id=1&biz_content=x\"}}");
        assertEquals(home.getString(R.string.pay_fail), lastDialogMessage());

        PayTask.setNextAnswer("resultStatus={8000};result={};memo={处理中}");
        confirm("{\"type\":6,\"data\":{\"paytype\":0,\"orderstring\":\"app_id=1&biz_content=x\"}}");
        // The Alipay answer arrives asynchronously, hence the polling; status 8000 gives the
        // pay_result_confirme toast.
        assertTrue(waitFor(() -> home.getString(R.string.pay_result_confirme).equals(ShadowToast.getTextOfLatestToast())));

        PayTask.setNextAnswer("resultStatus={9000};result={\"trade_no\":\"1\"};memo={}");
        confirm("{\"type\":6,\"data\":{\"paytype\":0,\"orderstring\":\"app_id=1&biz_content=x\"}}");
        // Status 9000 shows pay_success, and that dialog's positive button loads
        // Constant.PAY_SCUESS.
        assertTrue(waitFor(() -> home.getString(R.string.pay_success).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constant.PAY_SCUESS, shadowOf(home.webView).getLastLoadedUrl());
    }

    @Test
    public void wechatPayRequestAndAnswers() throws Exception {
        // paytype 1 is WeChat pay; the request is checked through the Hhxh-tagged log line
        // carrying the prepay and partner ids.
        confirm("{\"type\":6,\"data\":{\"paytype\":1,\"appid\":\"wx01\",\"sign\":\"s1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\"}}");
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Hhxh")) {
            sent |= item.msg.equals("prepayId:pp1--partnerId:p1");
        }
        assertTrue(sent);

        // The entry activity's onResp maps errCode 0 to a pay_success toast and finishing, -2 to a
        // pay_fail toast, and -1 to pay_fail in a dialog.
        WXPayEntryActivity entry = Robolectric.setupActivity(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        entry.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        resp.errCode = -2;
        entry.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        resp.errCode = -1;
        entry.onResp(resp);
        assertEquals(home.getString(R.string.pay_fail), lastDialogMessage());
    }

    private ListView openChooser(ValueCallback<Uri[]> page) {
        // Idling lets the chooser's menu dialog appear before its list is fetched.
        chrome.onShowFileChooser(home.webView, page, null);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
    }

    @Test
    public void fileChooserHandsThePickedPhotoOrNull() throws Exception {
        // A one-element array lets the anonymous callback store what it receives for the later
        // assertions.
        final Uri[][] handed = new Uri[1][];
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                handed[0] = value;
            }
        };
        ListView items = openChooser(page);
        Dialog menu = ShadowDialog.getLatestDialog();
        // Position 0 is the camera, 1 the gallery, 2 cancel.
        assertEquals("相机", items.getAdapter().getItem(0));
        assertEquals("相册", items.getAdapter().getItem(1));
        assertEquals("取消", items.getAdapter().getItem(2));

        // the gallery answers after the menu has closed and the shell was paused and stopped
        items.performItemClick(null, 1, 1);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isShowing());
        shell.pause().stop();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, handed[0]);
        // The shell is resumed so the next chooser can show.
        shell.start().resume();

        handed[0] = null;
        // The camera sends ACTION_IMAGE_CAPTURE; a RESULT_OK with null data is answered with the
        // fixed photo.png path under FileUtil.getSDCardPath.
        openChooser(page).performItemClick(null, 0, 0);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("file://" + FileUtil.getSDCardPath() + "/Hhxh/images/photo.png", handed[0][0].toString());

        // An empty array is preset so that a null proves the callback ran: cancel hands null.
        handed[0] = new Uri[0];
        openChooser(page).performItemClick(null, 2, 2);
        assertNull(handed[0]);

        // Dismissing the menu with back also hands null once the dismissal has run.
        handed[0] = new Uri[0];
        openChooser(page);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(handed[0]);
    }
}
