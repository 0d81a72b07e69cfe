/*
 * Shows a group's members in a grid and lets the user invite people, remove members when the
 * server reports admin rights, and quit the group. Every action is a POST of an encrypted JSON
 * body to the same group endpoint, and the operateType field picks the operation. Each request is
 * skipped when no token is stored. Invite and removal start picker screens for a result, send the
 * chosen ids, and on success re-run the member query so the grid matches the server. The member
 * query also refills the shared SavePersonData.memberAlreadyIdSet, which this screen empties and
 * drops in onDestroy.
 */
package com.fendavo.sharecom.im.groupchat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.im.groupchat.adapter.GroupsMemberAdapter;
import com.fendavo.sharecom.im.groupchat.model.GroupsMemberItem;
import com.fendavo.sharecom.im.manager.GroupInfoManager;
import com.fendavo.sharecom.im.manager.MessageManager;
import com.fendavo.sharecom.im.manager.NoticeManager;
import com.fendavo.sharecom.savedata.SavePersonData;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.JsonUtils;
import com.fendavo.sharecom.util.OpenDialog;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.view.BaseListActivity;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsInfoActivity extends BaseListActivity {

  /**
   * 继续添加成员
   */
  public static final int CONTINUE_ADD_MEMBER = 1;

  /**
   * 踢出群成员
   */
  public static final int DEL_MEMBER = 2;

  private TextView memberNumText;
  private GridView memberGridView;
  private Button memberExitBtn;
  /**
   * Holds the real members first, then one or two action tiles appended by addOperateImg. Click
   * positions at the end of the list therefore map to actions, not people.
   */
  private List<GroupsMemberItem> memberList;
  private GroupsMemberAdapter memberAdapter;
  private String groupId;
  /**
   * Taken from data.isadmin of the last successful member query. It decides whether a removal tile
   * is appended and how tile positions are read.
   */
  private boolean isAdmin;
  /**
   * Raw response text of the last member query that returned HTTP 200. It is stored before the
   * code field is checked, and it is handed unparsed to the removal screen.
   */
  private String groupMembers;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.groups_info_activity);
    // initView must run first because it reads groupId, which the member query sends.
    initView();
    getMemberData();
  }

  private void initView() {
    initTitle(getString(R.string.group_info));

    // The group id arrives under the "userId" extra.
    groupId = getIntent().getStringExtra("userId");

    memberGridView = (GridView) findViewById(R.id.memberGridView);
    memberExitBtn = (Button) findViewById(R.id.memberExitBtn);
    memberNumText = (TextView) findViewById(R.id.memberNumText);

    memberExitBtn.setOnClickListener(onClickListener);
    if (memberList == null) {
      memberList = new ArrayList<GroupsMemberItem>();
    }
    if (memberList.size() > 0) {
      memberList.clear();
    }
    // The adapter is attached to the grid only when a member query succeeds, so the grid stays
    // empty until then.
    memberAdapter = new GroupsMemberAdapter(mContext);
    memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterview, View view, int position, long l) {
        // Tiles sit after the members. With 3 members and admin rights, the list holds 5 items:
        // position 4 is the delete tile and position 3 is the add tile. Without admin rights the
        // list holds 4 items and position 3 is the add tile. Taps on member tiles do nothing.
        if (isAdmin) {
          if (position == memberList.size() - 1) {
            delMember();
          } else if (position == memberList.size() - 2) {
            addMember();
          }
        } else {
          if (position == memberList.size() - 1) {
            addMember();
          }
        }
      }
    });
  }

  /**
   * 继续添加成员
   */
  private void addMember() {
    Intent memberIntent = new Intent();
    memberIntent.setClass(mContext, GroupSelectPersonActivity.class);
    memberIntent.putExtra("operate", CONTINUE_ADD_MEMBER);
    memberIntent.putExtra("isPersonSelect", true);
    memberIntent.putExtra("isSingleSelect", false);
    // The picker returns the chosen people through SavePersonData.selectMap, not through the
    // result intent.
    startActivityForResult(memberIntent, CONTINUE_ADD_MEMBER);
  }

  /**
   * 踢出群成员
   */
  private void delMember() {
    Intent memberIntent = new Intent();
    memberIntent.setClass(mContext, GroupMemberActivity.class);
    memberIntent.putExtra("operate", DEL_MEMBER);
    memberIntent.putExtra("isSelectPerson", true);
    memberIntent.putExtra("isSingleSelect", false);
    // Passes the raw member-query response. It is null if no query has returned HTTP 200 yet.
    memberIntent.putExtra("selectMemberId", groupMembers);
    startActivityForResult(memberIntent, DEL_MEMBER);
  }

  /**
   * 获取成员列表
   */
  private void getMemberData() {

    // With no stored token the method returns without a request, and the grid keeps whatever it
    // last showed.
    String token = UserPrefs.getToken();
    if (!StringUtil.isEmpty(token)) {

      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("operateType","QUERY_GROUP_MEMBER");
        jsonObject.put("token",token);
        jsonObject.put("groupID",groupId);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // The body is the output of StringUtil.encryptParam on the JSON object, not the plain JSON.
      PostRequest stringPostRequest = OkHttpUtils.post("https://api.groupchat.example/weixunimapp/group")//
      .params(StringUtil.encryptParam(jsonObject));

      StringCallback sc = new StringCallback(){
        @Override
        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
          // Only a non-null HTTP 200 response is parsed. Other statuses end silently, with no
          // toast.
          if (null != response && response.code() == 200) {
            HhxhLog.i("Result:"+s);
            try {
              groupMembers=s;
              JSONObject jsonObject = new JSONObject(s);
              int code = jsonObject.optInt("code");
              // A code of 1 means success. Any other value shows the submit_fail toast and leaves
              // the grid unchanged.
              if (code == 1) {

                if (memberList == null) {
                  memberList = new ArrayList<GroupsMemberItem>();
                }
                if (memberList.size() > 0) {
                  memberList.clear();
                }
                // The shared id set is rebuilt from scratch, so afterwards it holds exactly the
                // member ids in this response.
                if (SavePersonData.memberAlreadyIdSet == null) {
                  SavePersonData.memberAlreadyIdSet = new HashSet<String>();
                }
                if (SavePersonData.memberAlreadyIdSet.size() > 0) {
                  SavePersonData.memberAlreadyIdSet.clear();
                }

                JSONArray memberArray = jsonObject.optJSONArray("rows");
                if (memberArray.length() > 0) {
                  GroupsMemberItem memberItem = null;
                  for (int i = 0; i < memberArray.length(); i++) {
                    memberItem = new GroupsMemberItem(memberArray.getJSONObject(i));
                    SavePersonData.memberAlreadyIdSet.add(memberItem.getMemberId());
                    memberList.add(memberItem);
                  }
                }

                // Reset before reading, so a response without the flag leaves the user treated as
                // a non-admin.
                isAdmin = false;
                JSONObject adminObj = jsonObject.optJSONObject("data");
                if(JsonUtils.isExistObj(adminObj, "isadmin")) {
                  String admin = adminObj.getString("isadmin");
                  // Only the text "true" grants admin rights. Any other value, or a missing data
                  // object, leaves the flag false.
                  if("true".equals(admin)) {
                    isAdmin = true;
                  }
                }
                // Counted before addOperateImg appends the action tiles, so the figure covers real
                // members only. For example, 3 rows replace "xx" in the string resource with 3.
                if (memberList.size() > 0) {
                  memberNumText.setText(getString(R.string
                  .complete_member_num).replace("xx", String.valueOf
                  (memberList.size())));
                  memberNumText.setVisibility(View.VISIBLE);
                } else {
                  memberNumText.setVisibility(View.GONE);
                }

                // Must run after the count and before the list reaches the adapter, so the tiles
                // show up and line up with the positions checked in the click listener.
                addOperateImg(isAdmin);

                memberAdapter.setMemberList(memberList);
                memberGridView.setAdapter(memberAdapter);
                memberAdapter.notifyDataSetChanged();
              } else {
                showToast(mContext,getString(R.string.submit_fail));
              }

            } catch (JSONException e) {
              // A parse error is printed and dropped. The list may then be partly filled while the
              // grid still shows the previous data.
              e.printStackTrace();
            }
          }
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
          super.onError(isFromCache, call, response, e);
          // The isFinishing check keeps UI calls from running on an activity that is closing.
          if (mContext != null && !isFinishing()) {
            showToast(mContext,getString(R.string.network_connection_fails));
          }
        }
        @Override
        public void onBefore(BaseRequest request) {
          super.onBefore(request);
          if (mContext != null && !isFinishing()) {
            // The progress dialog opens before the request is sent and is closed in onAfter,
            // whether the request succeeds or fails.
            startProgressDialog(mContext,getString(R.string.get_data));
          }
        }
        @Override
        public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
          super.onAfter(isFromCache, s, call, response, e);
          if (mContext != null && !isFinishing()) {
            stopProgressDialog(mContext);
          }
        }
      };

      stringPostRequest.execute(sc);
    }
  }

  /**
   * 退群请求
   */
  private void exitGroupHttp() {
    String token = UserPrefs.getToken();
    if (!StringUtil.isEmpty(token)) {

      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("operateType","QUIT_GROUP");
        jsonObject.put("token",token);
        jsonObject.put("groupid",groupId);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      PostRequest stringPostRequest = OkHttpUtils.post("https://api.groupchat.example/weixunimapp/group")//
      .params(StringUtil.encryptParam(jsonObject));

      StringCallback sc = new StringCallback(){
        @Override
        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
          if (null != response && response.code() == 200) {
            HhxhLog.i("Result:"+s);
            try {
              JSONObject jsonObject = new JSONObject(s);
              int code = jsonObject.optInt("code");
              if (code ==1) {
                // The local group record, chat history and notices for this group are deleted only
                // after the server confirms the quit.
                GroupInfoManager.getInstance(mContext).delGroupInfo(groupId);
                // 清空聊天记录
                MessageManager.getInstance(mContext).delChatHisWithSb(groupId);
                // 清空通知记录
                NoticeManager.getInstance(mContext).delNoticeHisWithSb(groupId);
                // Returns ChatActivity.GROUP_INFO to the caller as the result code before closing.
                setResult(ChatActivity.GROUP_INFO);
                finish();
              } else {
                showToast(mContext,getString(R.string.submit_fail));
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
          super.onError(isFromCache, call, response, e);
          if (mContext != null && !isFinishing()) {
            showToast(mContext,getString(R.string.network_connection_fails));
          }
        }
        @Override
        public void onBefore(BaseRequest request) {
          super.onBefore(request);
          if (mContext != null && !isFinishing()) {
            startProgressDialog(mContext,getString(R.string.get_data));
          }
        }
        @Override
        public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
          super.onAfter(isFromCache, s, call, response, e);
          if (mContext != null && !isFinishing()) {
            stopProgressDialog(mContext);
          }
        }
      };

      stringPostRequest.execute(sc);
    }
  }

  /**
   * 继续添加成员
   */
  private void continueAddMemberHttp(final String members) {
    String token = UserPrefs.getToken();
    if (!StringUtil.isEmpty(token)) {

      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("operateType","INVITE_JOIN_GROUP");
        jsonObject.put("token",token);
        jsonObject.put("groupid",groupId);
        jsonObject.put("memberids",members);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      PostRequest stringPostRequest = OkHttpUtils.post("https://api.groupchat.example/weixunimapp/group")//
      .params(StringUtil.encryptParam(jsonObject));

      StringCallback sc = new StringCallback(){
        @Override
        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
          if (null != response && response.code() == 200) {
            HhxhLog.i("Result:"+s);
            try {
              JSONObject jsonObject = new JSONObject(s);
              int code = jsonObject.optInt("code");
              if (code ==1) {
                if (mContext != null && !isFinishing()) {
                  // Closes this request's dialog before getMemberData opens its own for the
                  // re-query.
                  stopProgressDialog(mContext);
                }
                // Re-querying rebuilds the list, the member count, the action tiles and the shared
                // id set from the server's answer.
                getMemberData();
              } else {
                showToast(mContext,getString(R.string.submit_fail));
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
          super.onError(isFromCache, call, response, e);
          if (mContext != null && !isFinishing()) {
            showToast(mContext,getString(R.string.network_connection_fails));
          }
        }
        @Override
        public void onBefore(BaseRequest request) {
          super.onBefore(request);
          if (mContext != null && !isFinishing()) {
            startProgressDialog(mContext,getString(R.string.get_data));
          }
        }
        @Override
        public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
          super.onAfter(isFromCache, s, call, response, e);
          if (mContext != null && !isFinishing()) {
            stopProgressDialog(mContext);
          }
        }
      };

      stringPostRequest.execute(sc);
    }
  }

  /**
   * 踢出群成员
   */
  private void delMemberHttp(final String members) {

    String token = UserPrefs.getToken();
    if (!StringUtil.isEmpty(token)) {

      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("operateType","REMOVE_GROUP_MEMEBERS");
        jsonObject.put("token",token);
        jsonObject.put("groupid",groupId);
        jsonObject.put("memberids",members);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      PostRequest stringPostRequest = OkHttpUtils.post("https://api.groupchat.example/weixunimapp/group")//
      .params(StringUtil.encryptParam(jsonObject));

      StringCallback sc = new StringCallback(){
        @Override
        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
          if (null != response && response.code() == 200) {
            HhxhLog.i("Result:"+s);
            try {
              JSONObject jsonObject = new JSONObject(s);
              int code = jsonObject.optInt("code");
              if (code ==1) {
                if (mContext != null && !isFinishing()) {
                  stopProgressDialog(mContext);
                }
                getMemberData();
              } else {
                showToast(mContext,getString(R.string.submit_fail));
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
          super.onError(isFromCache, call, response, e);
          if (mContext != null && !isFinishing()) {
            showToast(mContext,getString(R.string.network_connection_fails));
          }
        }
        @Override
        public void onBefore(BaseRequest request) {
          super.onBefore(request);
          if (mContext != null && !isFinishing()) {
            startProgressDialog(mContext,getString(R.string.get_data));
          }
        }
        @Override
        public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
          super.onAfter(isFromCache, s, call, response, e);
          if (mContext != null && !isFinishing()) {
            stopProgressDialog(mContext);
          }
        }
      };

      stringPostRequest.execute(sc);
    }
  }

  /**
   * Asks for confirmation first. Only the confirm button sends the quit request, and both buttons
   * dismiss the dialog.
   */
  private void exitGroup() {
    OpenDialog.getInstance().showTwoBtnListenerDialog(mContext,
        getString(R.string.exit_group_msg),
        getString(R.string.confirm), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            exitGroupHttp();
            dialog.dismiss();
          }
        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
  }

  /**
   * 增减成员显示
   */
  private void addOperateImg(boolean isAdmin) {
    // The add tile is always appended. The delete tile comes after it only for admins, which is
    // why initView treats the last position as delete for admins and as add for everyone else.
    // Tiles carry only an avatar drawable and no member id.
    GroupsMemberItem addItem = new GroupsMemberItem();
    addItem.setMemberAvatarId(R.drawable.ic_group_member_add);
    memberList.add(addItem);

    if (isAdmin) {
      GroupsMemberItem delItem = new GroupsMemberItem();
      delItem.setMemberAvatarId(R.drawable.ic_group_member_del);
      memberList.add(delItem);
    }
  }


  /**
   * Only the exit button is routed through this listener. Any other view id is ignored.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.memberExitBtn:
          exitGroup();
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case CONTINUE_ADD_MEMBER:
        // The invite picker must answer with RESULT_OK, and at least one person must be selected.
        if (resultCode == RESULT_OK) {
          if (SavePersonData.selectMap != null && SavePersonData
              .selectMap.size() > 0) {

            JSONArray groupMemberIdArray = new JSONArray();
            // Each key of selectMap becomes one array element, and the values are ignored. For
            // example, two selected entries produce a two-element array, which is sent as its JSON
            // text.
            Iterator iter = SavePersonData.selectMap.entrySet()
            .iterator();
            Map.Entry entry;
            Object key;
            while (iter.hasNext()) {
              entry = (Map.Entry) iter.next();
              key = entry.getKey();
              groupMemberIdArray.put(key);
            }
            if (groupMemberIdArray.length() > 0) {
              continueAddMemberHttp(groupMemberIdArray.toString());
            }
          }
        }
        break;
      case DEL_MEMBER:
        // Removal acts only when the result code equals DEL_MEMBER itself, which is 2, rather than
        // RESULT_OK. It reads the ids from the "memberIds" extra of the returned intent.
        if (resultCode == DEL_MEMBER) {
          String memberIds = data.getStringExtra("memberIds");
          if (!StringUtil.isEmpty(memberIds)) {
            delMemberHttp(memberIds);
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The id set is a static field of SavePersonData, shared outside this screen. Clearing and
    // nulling it here keeps this group's ids from lingering after the screen closes, and the next
    // successful member query creates it again.
    if (SavePersonData.memberAlreadyIdSet != null) {
      SavePersonData.memberAlreadyIdSet.clear();
      SavePersonData.memberAlreadyIdSet = null;
    }
  }
}
