/*
 * Groups small helpers: blank-string checks, clipboard copy, Base64 request encoding, launching an
 * installed app by package, the system share sheet, and third-party login through UMShareAPI.
 * Request parameters flow from encryptParam into getEncryptedData, so a whole JSON body travels as
 * one Base64 "data" value. otherLogin reports back asynchronously by posting to the static handler
 * of the web host that started it.
 */
package com.fendavo.sharecom.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.view.BaseWebActivity;
import com.fendavo.sharecom.view.BaseWebFragment;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty, e.g. "  " returns true.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 复制到粘贴板
     */
    public static void copyClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 请求参数编码：JSON 文本以 Base64(UTF-8) 传输
     */
    public static String getEncryptedData(String data) {
        // NO_WRAP keeps the result on one line with no trailing newline; the bytes are UTF-8 in
        // standard Base64, e.g. "{}" becomes "e30=".
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 整个 JSON 作为一个 "data" 参数提交
     */
    public static HashMap<String, String> encryptParam(JSONObject jsonObject) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The map always holds exactly one entry, keyed "data".
        params.put("data", getEncryptedData(jsonObject.toString()));
        return params;
    }

    /**
     * 打开手机淘宝（口令已在粘贴板），未安装时提示
     */
    public static void OpenTaoBao(Context context) {
        // A null launch intent means the package is not installed or has no launcher activity, so
        // a toast is shown instead of a launch.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.taobao.taobao");
        if (intent == null) {
            Toast.makeText(context, R.string.no_taobao, Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 用系统分享面板分享网页
     */
    public static void share(Context context, String title, String message, String url, String imgUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // ACTION_SEND with text/plain carries only text, so the url follows the message after a
        // single space.
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + url);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_to)));
    }

    /**
     * 第三方登录：type 为 "qq"、"weixin" 或 "sina"。授权的用户信息(JSON，加上 type)交给网页壳的
     * OTHER_LOGIN_SUCCESS，未授权时 OTHER_LOGIN_FAIL
     */
    public static void otherLogin(final Context context, final String type) {
        // Any type other than "qq" or "sina", including null, maps to SHARE_MEDIA.WEIXIN.
        SHARE_MEDIA platform = "qq".equals(type) ? SHARE_MEDIA.QQ
                : "sina".equals(type) ? SHARE_MEDIA.SINA : SHARE_MEDIA.WEIXIN;
        // HomeActivity 是 BaseWebActivity，MainActivity 的网页在 BaseWebFragment 里
        final Handler handler = context instanceof BaseWebActivity ? BaseWebActivity.mHandler : BaseWebFragment.mHandler;
        UMShareAPI.get(context).getPlatformInfo((Activity) context, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The platform's user-info map becomes a JSON object, and type is added so the
                // page can tell which login succeeded.
                JSONObject info = new JSONObject(data);
                try {
                    info.put("type", type);
                } catch (JSONException e) {
                    // A failed put is only logged; the success message is still sent, without
                    // type.
                    e.printStackTrace();
                }
                handler.obtainMessage(BaseWebActivity.OTHER_LOGIN_SUCCESS, info.toString()).sendToTarget();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Failure carries no payload, only the OTHER_LOGIN_FAIL code.
                handler.obtainMessage(BaseWebActivity.OTHER_LOGIN_FAIL).sendToTarget();
            }
        });
    }
}
