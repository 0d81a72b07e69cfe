/*
 * Connects to the IM server on a background thread and logs in with the saved token. With no token
 * it returns false without touching the connection. Otherwise it reconnects and writes the LOGIN
 * line. A true result means only that the line was handed to the session; the server's reply
 * arrives later in SocketConnectionManager.
 */
package com.fendavo.sharecom.im.service;

import android.content.Context;
import android.os.AsyncTask;

import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.manager.SocketConnectionManager;
import com.fendavo.sharecom.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接即时通讯服务器并以保存的 token 登录；登录成功的回复到达后拉取离线消息（SocketConnectionManager）
 */
public class LoginSocketTask extends AsyncTask<String, Integer, Boolean> {
    private Context mContext;

    public LoginSocketTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String token = UserPrefs.getToken();
        // The check short-circuits, so connect, which closes the current session, is tried only
        // when a token exists.
        if (StringUtil.isEmpty(token) || !SocketConnectionManager.connect(mContext)) {
            return false;
        }
        JSONObject login = new JSONObject();
        try {
            login.put("operateType", "LOGIN");
            login.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // MINA writes asynchronously, so the task returns without waiting for the line to be sent.
        SocketConnectionManager.getIoSession().write(login.toString());
        return true;
    }
}
