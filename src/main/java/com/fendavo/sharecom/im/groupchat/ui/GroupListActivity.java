/*
 * Lists the user's groups and starts the creation of new ones. Each onResume sends a QUERY_GROUP
 * request and rebuilds groupList, the list object the adapter displays. Tapping a row opens that
 * group's chat. The plus icon opens the person picker for a result. On RESULT_OK, the keys of
 * SavePersonData.selectMap plus the current user's id are packed into a JSON array and passed to
 * AddGroupsName, which creates the group.
 */
package com.fendavo.sharecom.im.groupchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.im.groupchat.adapter.GroupListAdapter;
import com.fendavo.sharecom.im.groupchat.model.GroupItem;
import com.fendavo.sharecom.model.BaseItem;
import com.fendavo.sharecom.savedata.SavePersonData;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.JsonUtils;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.view.BaseListActivity;
import com.fendavo.sharecom.view.custom.PullDownLoadListView;
import com.fendavo.sharecom.view.msg.model.ContactItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListActivity extends BaseListActivity {
    /**
     * Request code for the person picker opened by the plus icon; onActivityResult matches on it.
     */
    public static final int ADD_GROUPS_PERSON = 1;//添加群组成员
    public static final int ADD_GROUPS_NAME = 2;//添加群组名字
    private GroupListAdapter groupAdapter = null;
    private PullDownLoadListView groupListView;
    /**
     * The adapter is given this same list instance, so clearing or adding here changes what it
     * shows after notifyDataSetChanged.
     */
    private List<BaseItem> groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groups_list_activity);
        initTitle(getString(R.string.group));
        initView();
    }

    @Override
    protected void initTitle(String title) {
        super.initTitle(title);
        titleRightImg.setImageResource(R.drawable.ic_add);
        titleRightImg.setVisibility(View.VISIBLE);
        titleRightImg.setOnClickListener(onClickListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes a group created in AddGroupsName appear when the user
        // comes back here.
        groupRequest();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.titleRightImg:
                    /*
                    * 添加群组
                    * */
                    Intent intent = new Intent();
                    intent.setClass(mContext, GroupSelectPersonActivity.class);
                    // These flags open the picker in person mode with multiple selection allowed.
                    intent.putExtra("isPersonSelect", true);
                    intent.putExtra("isSingleSelect", false);
                    startActivityForResult(intent, GroupListActivity.ADD_GROUPS_PERSON);
                    break;
            }
        }
    };

    private void initView() {
        groupListView = (PullDownLoadListView) findViewById(R.id.list_view);
        groupAdapter = new GroupListAdapter(mContext);
        groupList = new ArrayList<BaseItem>();
        groupAdapter.setList(groupList);
        groupListView.setAdapter(groupAdapter);

        // 设置监听器
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 has no entry in groupList, so data rows start at 1; for example,
                // position 3 reads groupList index 2.
                if (position >= 1) {
                    GroupItem groupItem = (GroupItem) groupList.get(position - 1);
                    Intent intent = new Intent();
                    intent.setClass(mContext, ChatActivity.class);
                    intent.putExtra("sendId", groupItem.getGroupId());
                    intent.putExtra("sendName", groupItem.getGroupName());
                    // The group id and name go out as sendId and sendName, with msgScene 1, the
                    // same extras AddGroupsName uses for a new group.
                    intent.putExtra("msgScene", 1);
                    startActivity(intent);
                }
            }
        });
    }

    private void groupRequest() {
        String token = UserPrefs.getToken();
        // Without a token no request is sent and the list keeps its current contents.
        if (!StringUtil.isEmpty(token)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operateType", "QUERY_GROUP");
                jsonObject.put("token", token);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            PostRequest request = OkHttpUtils.post("https://www.im-server.example/weixunimapp/group").//
                    params(StringUtil.encryptParam(jsonObject));
            request.execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    if (response != null && response.code() == 200) {
                        HhxhLog.i("Result:" + s);
                        try {
                            JSONObject jObject = new JSONObject(s);

                            if (groupList == null) {
                                groupList = new ArrayList<BaseItem>();
                            }
                            // Old entries are cleared and the adapter is told before parsing, so a
                            // reply with no "group" array leaves the list empty rather than stale.
                            if (groupList.size() > 0) {
                                groupList.clear();
                                groupAdapter.notifyDataSetChanged();
                            }

                            JSONObject dataObj = jObject.optJSONObject("data");

                            // The "group" value is read as text and parsed again as a JSONArray;
                            // for example, an array of three objects gives three GroupItems in
                            // server order.
                            if (JsonUtils.isExistObj(dataObj, "group")) {
                                String groupData = dataObj.optString("group");
                                if (!StringUtil.isEmpty(groupData)) {
                                    JSONArray groupArray = new JSONArray(groupData);
                                    if (groupArray != null) {
                                        int rowLength = groupArray.length();
                                        if (rowLength > 0) {
                                            for (int i = 0; i < rowLength; i++) {
                                                GroupItem groupItem = new GroupItem(groupArray.optJSONObject(i));
                                                groupList.add(groupItem);
                                            }
                                        }
                                        // setList receives the same object the adapter already
                                        // holds, then the view redraws.
                                        groupAdapter.setList(groupList);
                                        groupAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // If the body is not valid JSON, the list stays as it was at that
                            // point, which may already be cleared.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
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
                        // Ends the pull-down refresh state after every finished request, whether
                        // it succeeded or failed.
                        groupListView.onRefreshComplete();
                    }
                }
            });

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GroupListActivity.ADD_GROUPS_PERSON:
                if (resultCode == Activity.RESULT_OK) {
                    // selectMap is static; the code goes on only when the picker returned OK and
                    // at least one entry is present.
                    if (SavePersonData.selectMap != null && SavePersonData.selectMap.size() > 0) {
                        JSONArray memberIdArray = new JSONArray();
                        Iterator<Map.Entry<String, ContactItem>> iter = SavePersonData.selectMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, ContactItem> entry = iter.next();
                            // Only the map keys (member ids) are used; the ContactItem values are
                            // ignored.
                            Object key = entry.getKey();
                            memberIdArray.put(key);
                        }
                        // The creator's own id is added last; for example, keys "a" and "b" with
                        // user id "u" give ["a","b","u"], with the selected ids in the map's
                        // iteration order.
                        memberIdArray.put(UserPrefs.getUserId());
                        Intent intent = new Intent();
                        intent.setClass(mContext, AddGroupsName.class);
                        // Passed as JSON text, and AddGroupsName sends it on as "memberids".
                        intent.putExtra("groupPersonIds", memberIdArray.toString());
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
