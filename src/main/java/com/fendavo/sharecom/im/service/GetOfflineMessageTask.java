/*
 * Pulls messages the server held while the user was offline, then tells the server they arrived.
 * getOfflineMessage posts an encrypted QUERY_OFFLINE_MSG request with the token and user id. Its
 * callback hands each row of the reply to ResolveMessageUtil, and once all rows are handled
 * offlineMessageCallback posts UPDATE_OFFLINE_RECEIVED. Nothing is sent when no token is stored,
 * and the acknowledgement follows only a reply with at least one row.
 */
package com.fendavo.sharecom.im.service;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.JsonUtils;
import com.fendavo.sharecom.util.ResolveMessageUtil;
import com.fendavo.sharecom.util.StringUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取离线消息
 */
public class GetOfflineMessageTask extends AsyncTask<String, Integer, Integer> {
    private Context mContext;

    public GetOfflineMessageTask(Context context) {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The request runs on OkHttp's threads; its callback comes back on the main thread.
        getOfflineMessage();
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }

    private void getOfflineMessage() {
        final String token = UserPrefs.getToken();
        // Logs only whether a token exists, never its value.
        HhxhLog.i("token-------------:" + (StringUtil.isEmpty(token) ? "empty" : "present"));
        if (!StringUtil.isEmpty(token)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operateType", "QUERY_OFFLINE_MSG");
                jsonObject.put("token", token);
                jsonObject.put("receiveID", UserPrefs.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON body goes through StringUtil.encryptParam before posting, while the
            // acknowledgement sends a plain parameter map.
            PostRequest request = OkHttpUtils.post("https://api.example/weixunimapp/message").params(StringUtil.encryptParam(jsonObject));
            request.execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String body, Request request, @Nullable Response response) {
                    // A missing response or any status other than 200 is ignored, with no retry
                    // and no acknowledgement.
                    if (response != null && response.code() == 200) {
                        HhxhLog.i("result:" + body);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int resultCode = jsonObject.optInt("code");
                            // Rows are handled only when code is 1 and rows is present. For
                            // example, a reply with code 1 and rows [a, b] resolves a, then b,
                            // then acknowledges; an empty rows array sends no acknowledgement.
                            if (resultCode == 1 && JsonUtils.isExistObj(jsonObject, "rows")) {
                                JSONArray msgArray = jsonObject.optJSONArray("rows");
                                int msgNum = msgArray.length();
                                if (msgNum > 0) {
                                    for (int i = 0; i < msgNum; i++) {
                                        // Each element is read as a string and resolved with the
                                        // offline flag true. An exception in any row jumps to the
                                        // catch, which skips the later rows and the
                                        // acknowledgement.
                                        ResolveMessageUtil.resolveMessage(msgArray.getString(i), true);
                                    }
                                    offlineMessageCallback();//回执离线消息
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Acknowledges delivery with the current token and user id. The reply's code is parsed but
     * drives nothing, and the overridden hooks only call their defaults.
     */
    private void offlineMessageCallback() {
        HashMap<String, String> params = new HashMap<>();
        params.put("operateType", "UPDATE_OFFLINE_RECEIVED");
        params.put("token", UserPrefs.getToken());
        params.put("receiveID", UserPrefs.getUserId());
        PostRequest request = OkHttpUtils.post("https://api.example/weixunimapp/message").params(params);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onResponse(boolean isFromCache, String body, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("result:" + body);

                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int resultCode = jsonObject.optInt("code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String body, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, body, call, response, e);
            }
        });
    }
}
