package com.fendavo.sharecom.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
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
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 整个 JSON 作为一个 "data" 参数提交
     */
    public static HashMap<String, String> encryptParam(JSONObject jsonObject) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", getEncryptedData(jsonObject.toString()));
        return params;
    }
}
