/*
 * Second step of creating a group. It receives the chosen member ids as JSON array text, asks for
 * a group name and posts an ADD_GROUP request. The confirm button in the title bar checks the name
 * and calls createGroup. createGroup sends the operation, token, name and member ids through
 * StringUtil.encryptParam. When the reply carries code 1 and a group id, the screen opens that
 * group's chat and finishes itself.
 */
package com.fendavo.sharecom.im.groupchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.view.BaseActivity;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupsName extends BaseActivity {
    /**
     * JSON array text from the "groupPersonIds" extra set by GroupListActivity; it is sent
     * unchanged as "memberids".
     */
    private String memberIds;
    /**
     * Read from the edit text on confirm and reused as the chat title, so the chat shows the name
     * that was sent.
     */
    private String groupName;
    private EditText groupNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_groups_name);
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.groups_name));
        memberIds = getIntent().getStringExtra("groupPersonIds");
        groupNameEditText = (EditText) findViewById(R.id.groupNameEditText);
    }

    @Override
    protected void initTitle(String title) {
        super.initTitle(title);
        titleRightText.setText(getString(R.string.confirm));
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.titleRightText:
                    // Trimming makes a name of only spaces count as empty, which shows the prompt
                    // instead of sending.
                    groupName = groupNameEditText.getText().toString().trim();
                    if (StringUtil.isEmpty(groupName)) {
                        showToast(mContext, getString(R.string.please_input_group_name));
                        break;
                    } else {
                        createGroup();

                    }

                    break;
            }
        }
    };

    private void createGroup() {
        // With no stored token the method does nothing: no request, no toast.
        String token = UserPrefs.getToken();
        if (!StringUtil.isEmpty(token)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operateType", "ADD_GROUP");
                jsonObject.put("token", token);
                jsonObject.put("groupName", groupName);
                jsonObject.put("memberids", memberIds);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The whole JSON object becomes the request parameters through encryptParam, so the
            // four keys are sent only in that encoded form.
            PostRequest request = OkHttpUtils.post("https://www.im-server.example/weixunimapp/group").//
                    params(StringUtil.encryptParam(jsonObject));
            request.execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    // Only HTTP 200 replies are parsed; any other status ends here without a
                    // message.
                    if (response != null && response.code() == 200) {
                        HhxhLog.i("Result:" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int resultCode = jsonObject.optInt("code");
                            // Code 1 counts as success; any other code shows the submit-failure
                            // toast.
                            if (resultCode == 1) {
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                String groupId = dataObj.optString("groupid");
                                // If the group id is empty, nothing opens and this screen stays
                                // up.
                                if (!StringUtil.isEmpty(groupId)) {

                                    Intent chatIntent = new Intent();
                                    chatIntent.setClass(mContext, ChatActivity.class);
                                    chatIntent.putExtra("sendId", groupId);
                                    chatIntent.putExtra("sendName", groupName);
                                    // The same msgScene value of 1 is used by GroupListActivity
                                    // when it opens a group chat from its list.
                                    chatIntent.putExtra("msgScene", 1);
                                    startActivity(chatIntent);

                                    // Finishing takes this screen off the back stack, so leaving
                                    // the chat does not return to the name form.
                                    finish();
                                }

                            } else {
                                showToast(mContext, getString(R.string.submit_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    // The guard stops the code from showing a toast on an activity that is already
                    // closing.
                    if (mContext != null && !isFinishing()) {
                        showToast(mContext, getString(R.string.network_connection_fails));
                    }
                }

                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    if (mContext != null && !isFinishing()) {
                        startProgressDialog(mContext, getString(R.string.get_data));
                    }
                }

                @Override
                public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onAfter(isFromCache, s, call, response, e);
                    if (mContext != null && !isFinishing()) {
                        stopProgressDialog(mContext);
                    }
                }
            });

        }

    }
}
