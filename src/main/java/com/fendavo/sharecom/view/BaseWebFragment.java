/*
 * Hosts a WebView page and turns the messages that the page sends through JavaScript confirm()
 * into native actions: copying and opening a link, sharing, third-party login, Alipay or WeChat
 * payment, and opening a customer chat. initView configures the WebView, installs the page and
 * chrome clients and the back-key listener, and replaces the static mHandler. Payment and login
 * results come back as Messages to mHandler, which shows the dialog or toast for each. A
 * file-chooser request from the page parks its callback in the static mUploadMessage until the
 * photo dialog, a cancel or onActivityResult answers it and clears it. The view and url fields
 * must be set before onCreateView runs, because initView looks up widgets in view and onLoad loads
 * url.
 */
package com.fendavo.sharecom.view;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for web fragments; subclasses provide the layout in view and the address in url,
 * and may override onLoad and onOtherLogin.
 */
public abstract class BaseWebFragment extends BaseFragment {

    /**
     * Static, so one handler serves every instance; each initView replaces it, and the fragment
     * created last shows all payment and login results. It is public so it can be reached from
     * outside this class.
     */
    public static  Handler mHandler = null;
    //支付宝支付标识
    private static final int ALI_SDK_PAY_FLAG = 1;
    private static final int ALI_SDK_CHECK_FLAG = 2;
    //第三方登录标识
    public static final int OTHER_LOGIN_SUCCESS = 10;
    public static final int OTHER_LOGIN_FAIL = 11;
    //获取微信配置信息
    private static final int GETTING_WX_INFO = 3;
    private static final int GET_WX_INFO_SUCCESS = 4;
    private static final int GET_WX_INFO_FAIL = 5;
    //微信支付结果
    public static final int WXPAY_RESULT = 110;
    private IWXAPI api;
    protected String url;
    protected View view;
    protected WebView webView;
    protected WebSettings webSettings;
    /**
     * Pending WebView file-chooser callback; every path that answers it also sets it back to null,
     * so it is answered once.
     */
    public static ValueCallback<Uri[]> mUploadMessage;
    protected ImageView loadingImg;
    protected AnimationDrawable animationDrawable;

    private MyListViewDialog dialog;
    public static final int PHOTOGRAPH = 100;// 拍照
    public static final int ALBUM = 200;// 选取图
    private MainActivity mainActivity;
    /**
     * True while the finished page is one of the four tab URLs; the back key then is not used for
     * WebView history.
     */
    private boolean currentUrl = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView calls view.findViewById, so view must already be non-null here.
        initView(view, savedInstanceState);
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        HhxhLog.i("---------------initView()---------------");
        // Runs first so that api exists before any payment message can reach wxPay.
        initData();
        // The host activity must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) getActivity();

        webView = (WebView) view.findViewById(R.id.fragmentWebView);
        loadingImg = (ImageView) view.findViewById(R.id.loadingImg);
        // The background of loadingImg must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) loadingImg.getBackground();

        webSettings = webView.getSettings();
        // The load of url is requested before the settings and clients below are installed.
        onLoad();

        webSettings.setJavaScriptEnabled(true);
        // Below API 17 no object is injected. From 17 to 20 the object has no annotated methods,
        // and from 21 its toString is annotated.
        if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT < 21) { //更早的版本页面脚本可借注入对象反射执行代码，不注入
            webView.addJavascriptInterface(new OldJsObject(), "injectedObject");
        } else if (Build.VERSION.SDK_INT >= 21) {
            webView.addJavascriptInterface(new NewJsObject(), "injectedObject");
        }

        webSettings.setBuiltInZoomControls(true); //支持缩放
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        webView.requestFocusFromTouch();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        webSettings.setDatabaseEnabled(true);
        // Private app directory named "database", reused below as the geolocation database path.
        String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);
        //开启DomStorage缓存
        webSettings.setDomStorageEnabled(true);
        // If any call in this block throws, the exception is logged and the rest of the block is
        // skipped.
        try {
            // With LOAD_NO_CACHE, resources are fetched from the network each time, even though
            // the app cache is enabled below.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE );//关闭webview中缓存
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024); //设置缓冲大小,这里是8M
            String cacheDir = mContext.getApplicationContext().getCacheDir().getAbsolutePath();
            webSettings.setAppCachePath(cacheDir); //设置缓冲的路径
            webSettings.setAllowFileAccess(true); //可以读取文件缓存(manifest生效)

            //设置是否允许模式组从file运行脚本
            if (Build.VERSION.SDK_INT >= 16) {
                webSettings.setAllowFileAccessFromFileURLs(true);
                webSettings.setAllowUniversalAccessFromFileURLs(true);
            }
            webSettings.setAppCacheEnabled(true); //启用应用缓冲
            //开启网络图片加载
            webSettings.setBlockNetworkImage(false);
            //开启混合型内容
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The 25 percent start scale works together with the wide viewport and overview mode set
        // above.
        webView.setInitialScale(25);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HhxhLog.i("shouldOverrideUrlLoading url--------------------------" + url);
                boolean flag;
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    flag = false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    flag = true;
                }
                return flag;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                HhxhLog.i("onPageFinished url--------------------------" + url);
                // Runs after every finished page, before the URL checks below.
                WebUtils.setData(webView);

                //处理下url
                if (url.indexOf("token=") != -1 && url.indexOf("?") != -1 && url.indexOf("?") < url.indexOf("#")) {
                    String strInfo = url.substring(url.indexOf("?"), url.indexOf("#"));
                    url = url.replace(strInfo, "/");
                    HhxhLog.i("onPageFinished update url--------------------------" + url);
                }

                // On the four tab pages, MainActivity shows its buttons and the back key stops
                // walking WebView history.
                if (url.equals(Constant.HOME_URL) || url.equals(Constant.CLASSIFICATION_URL) ||
                        url.equals(Constant.COMMUNITY_URL) || url.equals(Constant.MINE_URL)) {
                    currentUrl = true;
                    mainActivity.isShowButton(true);
                } else {
                    currentUrl = false;
                    mainActivity.isShowButton(false);
                }

                if (url.equals(Constant.HOME_URL)) {
                    mainActivity.setFocus(0);
                }
                // Sets a hardware layer again after each page load.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // The default implementation in the superclass cancels the load, so pages with
            // certificate errors are not shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                super.onReceivedSslError(view, handler, error);
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            // Each progress update shows the spinner and restarts it, so it stays visible until
            // progress reaches 100.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //设置加载菊花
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
                // Grants location to every origin without asking; false means the grant is not
                // remembered.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();
                result.cancel();
                HhxhLog.i("message------------------:" + message);
                // 只处理本站页面发来的消息
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Constant.HOME_URL).getHost())) {
                    return true;
                }
                if (message.indexOf("loginSuccess") != -1) {
                    WebUtils.resolveLogin(message);
                    LoginSocketTask loginTask = new LoginSocketTask(mContext);
                    loginTask.execute();
                } else {
                    resolveData(mContext, message);
                }
                return true;
            }

            // For Android >= 5.0
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                HhxhLog.i("---------------onShowFileChooser---------------:" + filePathCallback);
                mUploadMessage = filePathCallback;
                showGetPhotoDialog();
                return true;
            }
        });

        //设置监听
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                HhxhLog.i("currentUrl----:" + currentUrl);
                boolean flag = false;
                // The key is used only if there is history and the page is not a tab root. Only
                // ACTION_UP goes back; ACTION_DOWN returns false.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !currentUrl) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        webView.goBack();
                        flag = true;
                    }
                }
                return flag;
            }
        });

        // A no-argument Handler binds to the Looper of the thread running initView, so results
        // posted from the Alipay thread are handled on that thread.
        mHandler = new Handler() {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ALI_SDK_PAY_FLAG: { //支付宝支付结果
                        // msg.obj is the raw result string returned by PayTask.pay; PayResult
                        // splits it into status, result and memo.
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        HhxhLog.i(payResult.getMemo());
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.pay_success), getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            // “8000”代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {
                                showToast(mContext, getString(R.string.pay_result_confirme));
                            } else {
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
                        // obj must be a String; it is shown as a toast.
                        showToast(mContext, (String) msg.obj);
                        break;
                    }
                    case OTHER_LOGIN_SUCCESS: {
                        String authUserinfoStr = (String) msg.obj;
                        showToast(mContext, "授权成功", 1);
                        // obj is the authorization JSON string; it is posted to the server by
                        // sendLoginInfo.
                        sendLoginInfo(authUserinfoStr);
                        break;
                    }
                    case OTHER_LOGIN_FAIL: {
                        showToast(mContext, "授权失败", 1);
                        break;
                    }
                    case WXPAY_RESULT: {
                        // The cast unboxes obj, so anything other than an Integer throws here.
                        int code = (int) msg.obj;

                        if (code == -1) {
                            HhxhLog.i("hhxh", getString(R.string.fail));
                            OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.pay_fail), getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }

                        if (code == 0) { //支付成功
                            showToast(mContext, getString(R.string.pay_success));
                        }

                        if (code == -2) { //-2支付取消
                            showToast(mContext, getString(R.string.pay_fail));
                        }
                        break;
                    }
                    // Opens a progress dialog; the SUCCESS and FAIL cases below close it.
                    case GETTING_WX_INFO: {
                        startProgressDialog(getString(R.string.get_wx_pay_info));
                        break;
                    }
                    case GET_WX_INFO_SUCCESS: {
                        stopProgressDialog();
                        showToast(mContext, getString(R.string.get_success));
                        break;
                    }
                    case GET_WX_INFO_FAIL: {
                        stopProgressDialog();
                        showToast(mContext, getString(R.string.get_fail));
                        break;
                    }
                }
            }
        };
    }

    /**
     * Builds the request from a fixed set of keys. uid, expires_in, openid, pf, ret, pfkey,
     * pay_token, access_token and type are copied from data, where optString gives "" for a
     * missing key; the other keys are blank. If data is not valid JSON, the parse throws before
     * any put, and "{}" is posted.
     */
    private void sendLoginInfo(String data){
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject dataObj = new JSONObject(data);
            jsonObject.put("page_type","");
            jsonObject.put("appid","");
            jsonObject.put("name","");
            jsonObject.put("uid",dataObj.optString("uid"));
            jsonObject.put("expires_in",dataObj.optString("expires_in"));
            jsonObject.put("sendinstall","");
            jsonObject.put("iconurl","");
            jsonObject.put("unionid","");
            jsonObject.put("openid",dataObj.optString("openid"));
            jsonObject.put("usid","");
            jsonObject.put("pf",dataObj.optString("pf"));
            jsonObject.put("ret",dataObj.optString("ret"));
            jsonObject.put("pfkey",dataObj.optString("pfkey"));
            jsonObject.put("auth_time","");
            jsonObject.put("pay_token",dataObj.optString("pay_token"));
            jsonObject.put("gender","");
            jsonObject.put("access_token",dataObj.optString("access_token"));
            jsonObject.put("type",dataObj.optString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POSTs the JSON body; of the callbacks, only onResponse adds behaviour beyond the base
        // class.
        OkHttpUtils.post(ActionConfigs.OTHER_LOGIN_URL)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // Only an HTTP 200 reply is parsed. A body code of 200 stores the
                        // non-empty token and userId from "t" and loads a non-empty backUrl
                        // through onOtherLogin. The body's "msg" is shown whatever its code.
                        if(response != null && response.code() == 200){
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
                                        if(!StringUtil.isEmpty(token)){
                                            UserPrefs.setToken(token);
                                        }

                                        if(!StringUtil.isEmpty(userId)){
                                            UserPrefs.setUserId(userId);
                                        }

                                        if(!StringUtil.isEmpty(url)){
                                            onOtherLogin(url);
                                        }
                                    }
                                }
                                showToast(mContext,jsonObject.optString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 解析网页传递的数据
     */
    public void resolveData(Context context, String result) {
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                int code = resultObj.getInt("type");
                if (code == 1) { //粘贴文本
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    String taoBaoUrl = dataObj.optString("url");
                    String copyMsg = dataObj.optString("message");
                    //复制到粘贴板，并打开淘宝app
                    StringUtil.copyClipboard(context, copyMsg);
                    StringUtil.OpenTaoBao(context);
                } else if (code == 2) { //分享
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    String url = dataObj.optString("url");
                    String imgUrl = dataObj.optString("imgurl");
                    String title = dataObj.optString("title");
                    String description = dataObj.optString("message");
                    StringUtil.share(context, title, description, url, imgUrl);
                } else if (code == 3) { //登录
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    String loginType = dataObj.optString("message");
                    // The "message" field names the login type handed to StringUtil.otherLogin;
                    // its result comes back later through mHandler as OTHER_LOGIN_SUCCESS or
                    // OTHER_LOGIN_FAIL.
                    StringUtil.otherLogin(context,loginType);
                } else if (code == 4) {
                    // 不处理
                } else if (code == 5) {
                    // 不处理
                } else if (code == 6) {

                    JSONObject dataObj = resultObj.optJSONObject("data");
                    if (dataObj != null) {
                        // optInt defaults to 0, so a missing paytype takes the Alipay branch,
                        // which then needs a non-empty orderstring.
                        int payType = dataObj.optInt("paytype"); // 0-支付宝，1-微信
                        if (payType == 0) {
                            String orderString = dataObj.optString("orderstring");
                            if (!StringUtil.isEmpty(orderString)) {
                                aliPay(orderString);
                            }
                        } else if (payType == 1) {
                            wxPay(dataObj);
                        }
                    }
                } else if (code == 7) {//打开客服
                    // Opening the chat needs both a stored userId and token; otherwise a login
                    // prompt is shown.
                    if (StringUtil.isEmpty(UserPrefs.getUserId()) || StringUtil.isEmpty(UserPrefs.getToken())) {
                        OpenDialog.getInstance().showDialog(mContext,getString(R.string.please_login_using));
                    } else {
                        Intent serviceIntent = new Intent();
                        serviceIntent.setClass(mContext, ChatActivity.class);
                        // Opens the chat with a fixed recipient id, the name "客服" and scene 0.
                        serviceIntent.putExtra("sendId", "f72ae9bd4a204671b45321d14042e63e");
                        serviceIntent.putExtra("sendName", "客服");
                        serviceIntent.putExtra("msgScene", 0);
                        startActivity(serviceIntent);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while webView is null, as it is when initView first calls this, before
     * findViewById.
     */
    protected void onLoad() {
        HhxhLog.i("onLoad url_---------------:" + url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Called with the backUrl from a successful third-party login; does nothing while webView is
     * null.
     */
    protected void onOtherLogin(String loginUrl) {
        HhxhLog.i("onOtherLogin url___________:" + loginUrl);
        if (webView != null) {
            webView.loadUrl(loginUrl);
        }
    }

    /**
     * 初始化参数
     */
    private void initData() {
        // 将该app注册到微信
        WXAPIFactory.createWXAPI(mContext, null).registerApp("WX_APP_ID_PLACEHOLDER");
        // Registration is made on a separate instance created with a null id; api is created with
        // the app id and used by wxPay.
        api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER");
    }

    /**
     * 支付宝支付业务
     */
    private void aliPay(final String payInfo) {
        // PayTask.pay blocks until payment ends, so it runs on a new thread and posts its result
        // to mHandler as ALI_SDK_PAY_FLAG. If it throws, the exception is logged and no message is
        // sent, so no dialog appears.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(mActivity);
                    String result = alipay.pay(payInfo, true);
                    Message msg = new Message();
                    msg.what = ALI_SDK_PAY_FLAG;
                    msg.obj = result;
                    // Uses whatever mHandler holds when payment finishes, which may belong to a
                    // later instance.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 调用微信支付
     */
    private void wxPay(JSONObject obj) {
        // Fills the request from the page's JSON keys, where a missing key becomes "", and hands
        // it to the WeChat app through api. Nothing is sent when obj is null.
        if (obj != null) {
            PayReq req = new PayReq();
            req.appId = obj.optString("appid");
            req.sign = obj.optString("sign");
            req.partnerId = obj.optString("partnerid");
            req.prepayId = obj.optString("prepayid");
            req.nonceStr = obj.optString("noncestr");
            req.timeStamp = obj.optString("timestamp");
            req.packageValue = obj.optString("package");

            HhxhLog.i("appid:" + req.appId + "--sign:" + req.sign);
            HhxhLog.i("prepayId:" + req.prepayId + "--partnerId:" + req.partnerId);
            HhxhLog.i("nonceStr:" + req.nonceStr + "--timeStamp" + req.timeStamp);
            HhxhLog.i("packageValue:" + req.packageValue);
            api.sendReq(req);
        }
    }

    /**
     * Item positions map to getPhotoByType: 0 camera, 1 album, 2 cancel. Closing the dialog
     * without choosing fires the dismiss listener, which cancels the pending chooser.
     */
    private void showGetPhotoDialog() {
        String[] picArray = getResources().getStringArray(R.array.getPicArray);
        dialog = new MyListViewDialog.Builder(mContext).setItems(picArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dismiss listener is removed before dismissing, so picking camera or album
                // does not cancel the callback that the picked source will answer.
                BaseWebFragment.this.dialog.setOnDismissListener(null);
                getPhotoByType(which);
                dialog.dismiss();
            }
        }).create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                HhxhLog.i("-----------onDismiss-------------------");
                cancelFilePathCallback();
            }
        });

        dialog.show();
    }

    private void getPhotoByType(int type) {
        switch (type) {
            case 0:
                // Starts the camera through ImageUtil with the activity, saving "photo.png" in
                // ImageUtil.DIR_PATH under request code PHOTOGRAPH.
                ImageUtil.takePhoto(mActivity, ImageUtil.DIR_PATH, "photo.png", PHOTOGRAPH);// 用户点击了从照相机获取
                break;
            case 1:
                // From KITKAT on, the picker is started from the fragment, so its result returns
                // to this fragment's onActivityResult as ALBUM; before that, ImageUtil starts it
                // with the activity.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getImage, ALBUM); // 用户点击了从相册获取
                } else {
                    ImageUtil.choosePhoto(mActivity, ALBUM);
                }
                break;
            case 2:
                // The dismiss listener was already removed in onClick, so the cancel is answered
                // here instead.
                cancelFilePathCallback();
                break;
        }
    }

    /**
     * Answering null tells the page nothing was chosen; the null check makes repeated calls do
     * nothing.
     */
    private void cancelFilePathCallback() {
        HhxhLog.i("----------cancelFilePathCallback---------");
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissing fires the dismiss listener if it is still set, which also cancels a pending
        // chooser.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HhxhLog.i("-----------onActivityResult-----------" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ALBUM && mUploadMessage != null) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    mUploadMessage.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = null;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            cancelFilePathCallback();
        }
    }

    /**
     * 包含toString的注入对象
     */
    class NewJsObject {

        /**
         * Only toString is exposed to the page, and the annotation makes it callable from
         * JavaScript on API 21 and up.
         */
        @JavascriptInterface
        @Override
        public String toString() {
            return "injectedObject";
        }
    }

    class OldJsObject {
        @Override
        public String toString() {
            return "injectedObject";
        }
    }
}
