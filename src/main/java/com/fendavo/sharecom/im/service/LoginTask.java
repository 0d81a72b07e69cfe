/*
 * Logs the user in again with the account and password saved in UserPrefs. getUserInfo posts a
 * simpleInfo request. On success its callback sets the auto-login flag and starts a
 * ReconnectionSocketTask. Otherwise it shows the server's reason where one applies and calls
 * loginFail. Network errors, non-200 replies and parse exceptions also end in loginFail.
 */
package com.fendavo.sharecom.im.service;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.JsonUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Integer, Integer> {
    private Context mContext;

    public LoginTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The request runs on OkHttp's threads; its callback comes back on the main thread.
        getUserInfo();
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }

    private void getUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("operateType", "simpleInfo");
        // The credentials come straight from stored preferences, so an account and password must
        // already have been saved.
        params.put("mobile", UserPrefs.getUserAccount());
        params.put("password", UserPrefs.getUserPwd());
        PostRequest request = OkHttpUtils.post("https://api.example/ecom/api/member/getMemberInfo").params(params);
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String body, Request request, @Nullable Response response) {
                try {
                    // A null response or any status other than 200 counts as a failure and shows
                    // no message.
                    if (response != null && response.code() == 200) {
                        HhxhLog.i("------UserInfo--------:" + body);
                        JSONObject loginObject = new JSONObject(body);
                        // No isExist field fails. isExist other than "1" fails and shows the
                        // server's reason. "1" with msg other than "success" also fails and shows
                        // the reason. "1" with no msg or with msg "success" succeeds.
                        if (JsonUtils.isExistObj(loginObject, "isExist")) {
                            if (loginObject.optString("isExist").equals("1")) {
                                if (JsonUtils.isExistObj(loginObject, "msg") && !loginObject.optString("msg").equals("success")) {
                                    // The reason field is shown as given; if it is absent,
                                    // optString yields an empty toast text.
                                    Toast.makeText(mContext, loginObject.optString("reason"), Toast.LENGTH_LONG).show();
                                    loginFail();
                                } else {//登陆成功
                                    // The flag is set before the socket task starts, so any later
                                    // loginFail call sees this user as having logged in before.
                                    UserPrefs.setIsAutoLogin(true);
                                    ReconnectionSocketTask connectSocketTask = new ReconnectionSocketTask(mContext);
                                    connectSocketTask.execute();
                                }
                            } else {
                                Toast.makeText(mContext, loginObject.optString("reason"), Toast.LENGTH_LONG).show();
                                loginFail();
                            }
                        } else {
                            loginFail();
                        }
                    } else {
                        loginFail();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or handling the body, such as a malformed JSON
                    // string, is treated as a failed login.
                    loginFail();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // A transport error calls loginFail only while a context is held.
                if (mContext != null) {
                    loginFail();
                }
            }
        });
    }

    private void loginFail() {
        // The auto-login flag, set by a successful reply above, separates a user who logged in
        // before from one who never did.
        if (UserPrefs.getIsAutoLogin()) {//之前已登录成功

        } else {
            if (mContext != null) {

            }
        }
    }
}
