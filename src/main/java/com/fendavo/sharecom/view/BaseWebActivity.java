/*
 * Hosts a WebView page that talks to the native app through JavaScript confirm() calls and carries
 * out what those messages ask for: login bookkeeping, sharing, payment, chat and photo upload.
 * initView configures the WebView and its clients, then builds the shared static mHandler through
 * which payment threads and other classes report results on the main thread. A page message flows
 * from onJsConfirm into resolveData, which may start aliPay, wxPay or other activities, and
 * results come back through mHandler or onActivityResult, often ending in a reload via
 * onOtherLogin. The static mUploadMessage holds the page's pending file-chooser callback across
 * the photo dialog and onActivityResult; it must be answered exactly once and then cleared.
 */
package com.fendavo.sharecom.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.fendavo.sharecom.R;
import com.fendavo.sharecom.alipay.PayResult;
import com.fendavo.sharecom.configs.ActionConfigs;
import com.fendavo.sharecom.configs.Constant;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.im.service.LoginSocketTask;
import com.fendavo.sharecom.util.FileUtil;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.ImageUtil;
import com.fendavo.sharecom.util.OpenDialog;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.util.WebUtils;
import com.fendavo.sharecom.view.custom.MyListViewDialog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout holding fragmentWebView and loadingImg, and url must hold its value
 * before onCreate reaches onLoad, or onLoad must be overridden.
 */
public abstract class BaseWebActivity extends BaseActivity {
    protected WebView webView;
    protected ImageView loadingImg;
    protected AnimationDrawable animationDrawable;
    protected WebSettings webSettings;
    protected String url;
    /**
     * Never set to true in this class, so the back key always steps back through WebView history
     * while history exists.
     */
    private boolean currentUrl = false;
    /**
     * The what codes handled by mHandler; the public ones are posted from outside this class, the
     * private ones from aliPay's thread or not at all here.
     */
    private static final int ALI_SDK_PAY_FLAG = 1;
    private static final int ALI_SDK_CHECK_FLAG = 2;
    private static final int GETTING_WX_INFO = 3;
    private static final int GET_WX_INFO_SUCCESS = 4;
    private static final int GET_WX_INFO_FAIL = 5;
    public static final int OTHER_LOGIN_SUCCESS = 10;
    public static final int OTHER_LOGIN_FAIL = 11;
    public static final int WXPAY_RESULT = 110;
    private IWXAPI api;
    /**
     * Static, so one pending file-chooser callback is shared by every instance; it is set in
     * onShowFileChooser and cleared after it is answered.
     */
    public static ValueCallback<Uri[]> mUploadMessage;
    /**
     * Request codes for the camera and album activities, matched again in onActivityResult.
     */
    public static final int PHOTOGRAPH = 100;
    public static final int ALBUM = 200;
    /**
     * Reassigned on every initView, so messages always go to the handler of the most recently
     * created instance.
     */
    public static Handler mHandler = null;
    private MyListViewDialog dialog;
    private MainActivity mainActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        HhxhLog.i("---------------initView()---------------");
        // Runs first so api exists before any page message can reach wxPay.
        initData();
        webView = (WebView) this.findViewById(R.id.fragmentWebView);
        loadingImg = (ImageView) this.findViewById(R.id.loadingImg);
        // The loading image's background must be an AnimationDrawable or this cast throws.
        animationDrawable = (AnimationDrawable) loadingImg.getBackground();
        webSettings = webView.getSettings();
        // Starts loading url at once; the settings and clients set below apply to what the page
        // does after they are installed.
        onLoad();

        //设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // Below API 17 nothing is injected at all; OldJsObject has no annotated method, so on 17
        // to 20 it exposes nothing to scripts, while NewJsObject exposes only toString.
        if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT < 21) {//适用于Api 17~20，更早的版本页面脚本可借注入对象反射执行代码，不注入
            webView.addJavascriptInterface(new OldJsObject(), "injectedObject");
        } else if (Build.VERSION.SDK_INT >= 21) {//适用于Api 21及以上
            webView.addJavascriptInterface(new NewJsObject(), "injectedObject");
        }

        //设置可以缩放
        webSettings.setBuiltInZoomControls(true);
        //设置WebView全屏展示
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.requestFocusFromTouch();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许https,http混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        webSettings.setDatabaseEnabled(true);
        // The geolocation database lives in an app-private directory named database.
        String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        try {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheMaxSize(1024 * 1024 * 8);//8m
            webSettings.setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
            webSettings.setAllowFileAccess(true);

            if (Build.VERSION.SDK_INT >= 16) {
                webSettings.setAllowFileAccessFromFileURLs(true);
                webSettings.setAllowUniversalAccessFromFileURLs(true);
            }

            webSettings.setAppCacheEnabled(true);
            webSettings.setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts pages at 25 percent zoom.
        webView.setInitialScale(25);
        //设置WebViewClient类
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HhxhLog.i("shouldOverrideUrlLoading url--------------------------" + url);
                // Web links stay in this WebView; any other scheme is handed to an external app by
                // ACTION_VIEW, and when no app accepts it the error is swallowed and true still
                // keeps the WebView from loading it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                HhxhLog.i("onPageFinished url--------------------------" + url);

                // WebUtils.setData runs after every finished page, so each navigation triggers it
                // again.
                WebUtils.setData(webView);
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Every SSL error cancels the load, so such pages never show.
                handler.cancel();
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Each progress tick shows and restarts the spinner; only a tick of exactly 100
                // hides it again.
                loadingImg.setVisibility(View.VISIBLE);
                animationDrawable.start();
                if (newProgress == 100) {
                    animationDrawable.stop();
                    loadingImg.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to every origin; the false third argument means the grant is
                // not remembered, so the next request asks again.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // The JS result is settled before any parsing, so the page's confirm() returns at
                // once; returning true below keeps the WebView from showing its own dialog.
                result.confirm();
                result.cancel();
                HhxhLog.i("message------------------:" + message);
                // 只处理本站页面发来的消息
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Constant.HOME_URL).getHost())) {
                    return true;
                }
                // Matched as substrings, so any message containing loginSuccess takes this branch,
                // and login is tested before logout.
                if (message.indexOf("loginSuccess") != -1) {
                    WebUtils.resolveLogin(message);
                    LoginSocketTask loginTask = new LoginSocketTask(mContext);
                    loginTask.execute();
                } else if (message.indexOf("logoutSuccess") != -1) {
                    UserPrefs.setToken("");
                    UserPrefs.setUserId("");
                } else {
                    // Any other message is treated as the JSON command format that resolveData
                    // parses.
                    resolveData(mContext, message);
                }
                return true;
            }

            // Android 5.0+ 使用这个方法，返回true
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                HhxhLog.i("---------------onShowFileChooser---------------:" + filePathCallback);
                // Kept until the photo dialog or onActivityResult answers it; returning true tells
                // the WebView the chooser is handled here.
                mUploadMessage = filePathCallback;
                showGetPhotoDialog();
                return true;
            }

        });

        webView.setOnKeyListener(new View.OnKeyListener() {//监听android的返回键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                HhxhLog.i("currentUrl----:" + currentUrl);
                // Acting only on ACTION_UP stops one press, which sends both down and up, from
                // stepping back twice; returning false lets the activity handle the key.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !currentUrl
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        // Created on the main thread inside onCreate, so messages posted from worker threads run
        // on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ALI_SDK_PAY_FLAG: {
                        // msg.obj is the raw string returned by PayTask.pay, which PayResult
                        // splits into status, result and memo.
                        PayResult payResult = new PayResult((String) msg.obj);
                        payResult.getResult();

                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        HhxhLog.i(payResult.getMemo());
                        if (TextUtils.equals(resultStatus, "9000")) {
                            OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.pay_success), getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // A confirmed success loads Constant.PAY_SCUESS in the
                                            // WebView.
                                            onOtherLogin(Constant.PAY_SCUESS);
                                        }
                                    });
                        } else {
                            // "8000"代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {
                                showToast(mContext, getString(R.string.pay_result_confirme));
                            } else {
                                // 其他值判断为支付失败
                                OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.pay_fail), getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                            }
                        }
                        break;
                    }
                    case ALI_SDK_CHECK_FLAG: {
                        showToast(mContext, (String) msg.obj);
                        break;
                    }
                    case GETTING_WX_INFO: {
                        startProgressDialog(mContext, getString(R.string.get_wx_pay_info));
                        break;
                    }
                    case GET_WX_INFO_SUCCESS: {
                        stopProgressDialog(mContext);
                        showToast(mContext, getString(R.string.get_success));
                        break;
                    }
                    case GET_WX_INFO_FAIL: {
                        stopProgressDialog(mContext);
                        showToast(mContext, getString(R.string.get_fail));
                        break;
                    }
                    case OTHER_LOGIN_SUCCESS:
                        // msg.obj must be a JSON string of the authorised user's info;
                        // sendLoginInfo turns it into the server login request.
                        String authUserinfoStr = (String) msg.obj;
                        showToast(mContext, "授权成功", 1);
                        sendLoginInfo(authUserinfoStr);
                        break;
                    case OTHER_LOGIN_FAIL:
                        showToast(mContext, "授权失败", 1);
                        break;
                    case WXPAY_RESULT:  //微信支付结果
                        // msg.obj must be an Integer: -1 shows a failure dialog, 0 a success
                        // toast, -2 a failure toast, and any other value is ignored.
                        int result = (int) msg.obj;
                        if (result == -1) {
                            HhxhLog.i("hhxh", getString(R.string.fail));
                            OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.pay_fail), getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                        if (result == 0) {
                            showToast(mContext, getString(R.string.pay_success));
                        }
                        if (result == -2) {
                            showToast(mContext, getString(R.string.pay_fail));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Copies the third-party auth fields into the body the login endpoint expects; optString turns
     * absent fields into empty strings, and several keys are always sent empty.
     */
    private void sendLoginInfo(String authUserinfoStr){
        JSONObject jsonObject = new JSONObject();
        try {
            // If authUserinfoStr is not valid JSON the exception is only logged and whatever was
            // put so far, possibly an empty object, is still posted.
            JSONObject authUserInfo = new JSONObject(authUserinfoStr);
            String type = authUserInfo.optString("type");
            jsonObject.put("type", type);
            jsonObject.put("page_type", "");
            jsonObject.put("appid","");
            jsonObject.put("name", authUserInfo.optString("name"));
            jsonObject.put("uid", authUserInfo.optString("uid"));
            jsonObject.put("expires_in", authUserInfo.optString("expires_in"));
            jsonObject.put("sendinstall", "");
            jsonObject.put("iconurl", authUserInfo.optString("iconurl"));
            jsonObject.put("unionid", authUserInfo.optString("unionid"));
            jsonObject.put("openid", authUserInfo.optString("openid"));
            jsonObject.put("usid", "");
            jsonObject.put("pf",authUserInfo.optString("pf"));
            jsonObject.put("ret", authUserInfo.optString("ret"));
            jsonObject.put("pfkey", authUserInfo.optString("pfkey"));
            jsonObject.put("auth_time", "");
            jsonObject.put("pay_token", authUserInfo.optString("pay_token"));
            jsonObject.put("gender", authUserInfo.optString("gender"));
            jsonObject.put("access_token", authUserInfo.optString("access_token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post(ActionConfigs.OTHER_LOGIN_URL).
                postJson(jsonObject.toString()).
                execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);

                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // Only HTTP 200 bodies are parsed; the body's own code field must also be
                        // 200 before the user data is read.
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject != null) {
                                    int code = jsonObject.optInt("code");
                                    if (code == 200) {
                                        JSONObject infoObj = jsonObject.optJSONObject("t");
                                        String url = infoObj.optString("backUrl");
                                        String token = infoObj.optString("token");
                                        String userId = infoObj.optString("userId");
                                        // Only non-empty values overwrite the stored token, user
                                        // id and page, so an absent field keeps the previous
                                        // value.
                                        if (!StringUtil.isEmpty(token)) {
                                            UserPrefs.setToken(token);
                                        }
                                        if (!StringUtil.isEmpty(userId)) {
                                            UserPrefs.setUserId(userId);
                                        }
                                        if (!StringUtil.isEmpty(url)) {
                                            onOtherLogin(url);
                                        }
                                    }
                                }
                                // The server's msg is toasted for every parsed body, whether the
                                // login succeeded or not.
                                showToast(mContext, jsonObject.optString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    class OldJsObject {
        @Override
        public String toString() {
            return "injectedObject";
        }
    }

    class NewJsObject {
        @Override
        @JavascriptInterface
        public String toString() {
            return "injectedObject";
        }
    }

    /**
     * Dispatches one page command by its integer type field: 1 clipboard and OpenTaoBao, 2 share,
     * 3 third-party login, 4 messages, 5 ignored, 6 payment, 7 chat. An empty string does nothing,
     * and a missing type or any other failure is caught by the outer catch and only logged.
     */
    public void resolveData(Context context, String result) {
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                int type = resultObj.getInt("type");
                if (type == 1) {
                    JSONObject data = resultObj.optJSONObject("data");
                    data.optString("url");
                    String message = data.optString("message");
                    // The message text is copied to the clipboard before StringUtil.OpenTaoBao
                    // opens the other app.
                    StringUtil.copyClipboard(context, message);
                    StringUtil.OpenTaoBao(context);
                } else if (type == 2) {
                    JSONObject data = resultObj.optJSONObject("data");
                    String url = data.optString("url");
                    String imgurl = data.optString("imgurl");
                    String title = data.optString("title");
                    String message = data.optString("message");
                    StringUtil.share(context, title, message, url, imgurl);
                } else if (type == 3) {
                    JSONObject data = resultObj.optJSONObject("data");
                    String message = data.optString("message");
                    StringUtil.otherLogin(context, message);
                } else if (type == 4) {
                    // Both token and user id must be stored; request code 6 makes an OK result
                    // from MsgActivity step the WebView back in onActivityResult, otherwise the
                    // login page loads.
                    if (!StringUtil.isEmpty(UserPrefs.getToken()) && !StringUtil.isEmpty(UserPrefs.getUserId())) {
                        Intent intent = new Intent();
                        intent.setClass(this, MsgActivity.class);
                        startActivityForResult(intent, 6);
                    } else {
                        onOtherLogin(Constant.LOGIN_URL);
                    }
                } else if (type == 5) {
                    // 不做处理
                } else if (type == 6) {
                    JSONObject data = resultObj.optJSONObject("data");
                    if (data != null) {
                        // optInt gives 0 when paytype is absent, so such a command takes the
                        // aliPay branch and then stops there if orderstring is empty.
                        int paytype = data.optInt("paytype");
                        if (paytype == 0) {
                            String orderstring = data.optString("orderstring");
                            if (!StringUtil.isEmpty(orderstring)) {
                                aliPay(orderstring);
                            }
                        } else if (paytype == 1) {
                            wxPay(data);
                        }
                    }
                } else if (type == 7) {
                    // Chat opens only when both user id and token are stored; otherwise a
                    // please-login dialog shows.
                    if (StringUtil.isEmpty(UserPrefs.getUserId())||StringUtil.isEmpty(UserPrefs.getToken())) {
                        OpenDialog.getInstance().showDialog(mContext, getString(R.string.please_login_using));
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ChatActivity.class);
                        // Opens ChatActivity with a fixed recipient id and name, and msgScene 0.
                        intent.putExtra("sendId", "f72ae9bd4a204671b45321d14042e63e");
                        intent.putExtra("sendName", "客服");
                        intent.putExtra("msgScene", 0);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 注释：这里写具体的数据加载代码
     */
    protected void onLoad() {
        HhxhLog.i("onLoad url_---------------:" + url);
        if (webView != null) webView.loadUrl(url);
    }

    /**
     * Used by mHandler and resolveData to move the WebView to a page chosen at run time; it does
     * nothing before webView exists.
     */
    protected void onOtherLogin(String url) {
        HhxhLog.i("onOtherLogin url___________:" + url);
        if (webView != null) webView.loadUrl(url);
    }

    /**
     * Registers the app id with one WXAPI instance and keeps a second instance for sendReq in
     * wxPay.
     */
    private void initData() {
        /**注册appid*/
        WXAPIFactory.createWXAPI(mContext, null).registerApp("YOUR_WECHAT_APP_ID");

        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
    }

    /**
     * PayTask.pay blocks until the payment finishes, so it runs on its own thread and hands the
     * raw result string to mHandler as ALI_SDK_PAY_FLAG.
     */
    private void aliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                try {
                    PayTask alipay = new PayTask(BaseWebActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo,true);

                    Message msg = new Message();
                    msg.what = ALI_SDK_PAY_FLAG;
                    msg.obj = result;
                    // Goes through the static mHandler, so the result reaches whichever instance
                    // last ran initView.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Maps the server's lowercase field names onto PayReq; a missing field becomes an empty
     * string, and the outcome comes back later as a WXPAY_RESULT message.
     */
    private void wxPay(JSONObject data) {
        if (data != null) {
            PayReq req = new PayReq();
            req.appId = data.optString("appid");
            req.sign = data.optString("sign");
            req.partnerId = data.optString("partnerid");//商户号
            req.prepayId = data.optString("prepayid");
            req.nonceStr = data.optString("noncestr");
            req.timeStamp = data.optString("timestamp");
            req.packageValue = data.optString("package");
            HhxhLog.i("appid:" + req.appId + "--sign:" + req.sign);
            HhxhLog.i("prepayId:" + req.prepayId + "--partnerId:" + req.partnerId);
            HhxhLog.i("nonceStr:" + req.nonceStr + "--timeStamp" + req.timeStamp);
            HhxhLog.i("packageValue:" + req.packageValue);
            api.sendReq(req);
        }
    }

    /**
     * Offers the choices in R.array.getPicArray; dismissing the dialog any other way answers the
     * pending upload callback with null so the page's chooser is not left waiting.
     */
    private void showGetPhotoDialog() {
        String[] picArray = getResources().getStringArray(R.array.getPicArray);
        dialog = new MyListViewDialog.Builder(mContext).setItems(picArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dismiss listener is removed first, so dismissing after a choice does not
                // cancel the callback that the camera or album result still has to answer.
                BaseWebActivity.this.dialog.setOnDismissListener(null);
                getPhotoByType(which);
                dialog.dismiss();
            }
        }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()

        {
            @Override
            public void onDismiss(DialogInterface dialog) {
                HhxhLog.i("-----------onDismiss-------------------");
                cancelFilePathCallback();
            }
        });
        dialog.show();
    }

    /**
     * which is the picked row: 0 takes a photo into photo.png under ImageUtil.DIR_PATH, 1 opens
     * the album, 2 cancels the upload, and any other value does nothing.
     */
    private void getPhotoByType(int which) {
        switch (which) {
            case 0:
                ImageUtil.takePhoto(this, ImageUtil.DIR_PATH, "photo.png", PHOTOGRAPH);
                break;
            case 1:
                // From KitKat on the album opens with ACTION_PICK on external images; older levels
                // go through ImageUtil.choosePhoto, both under request code ALBUM.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getImage, ALBUM);
                } else {
                    ImageUtil.choosePhoto(this, ALBUM);
                }
                break;
            case 2:
                cancelFilePathCallback();
                break;
            default:
                break;
        }
    }

    /**
     * Answering null tells the WebView no file was chosen, and clearing the field stops a second
     * answer; with no pending callback nothing happens.
     */
    private void cancelFilePathCallback() {
        HhxhLog.i("----------cancelFilePathCallback---------");
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HhxhLog.i("-----------onActivityResult-----------" + resultCode);
        // Every result goes to UMShareAPI first so its share and login flows finish whatever the
        // request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ALBUM) {
                if (mUploadMessage != null) {
                    // A null data Intent or missing URI answers null, so the page's chooser still
                    // finishes.
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    if (result != null) {
                        mUploadMessage.onReceiveValue(new Uri[]{result});
                    } else {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }

            } else if (requestCode == PHOTOGRAPH) {
                if (mUploadMessage != null) {
                    Uri result;
                    String url = "file://" + FileUtil.getSDCardPath() + "/Hhxh/images/photo.png";
                    result = Uri.parse(url);
                    HhxhLog.i("==============result============" + result);
                    if (result != null) {
                        mUploadMessage.onReceiveValue(new Uri[]{result});
                    } else {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }
            } else if (requestCode == 6) {
                // An OK result from MsgActivity, started by resolveData type 4, steps the WebView
                // back one page.
                webView.goBack();
            }
        } else if (resultCode == RESULT_CANCELED) {//取消
            // A cancelled camera or album answers the pending upload with null.
            cancelFilePathCallback();
        }
    }

}
