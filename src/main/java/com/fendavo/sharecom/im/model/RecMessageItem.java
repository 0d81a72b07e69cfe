/*
 * One chat message, built either from a received JSON line or from a stored im_msg_his row,
 * together with its send status. getChatId maps a message to its conversation: the group for group
 * messages, otherwise the other party, found by comparing sendId with the logged-in user.
 * NoticeManager stores that id as notice_from, and SendMessageItem copies these fields to resend a
 * stored message.
 */
package com.fendavo.sharecom.im.model;

import android.database.Cursor;

import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.model.BaseItem;

import org.json.JSONObject;

/**
 * 一条聊天消息：收到的 RECEIVE_MSG 行，或本地保存的消息（im_msg_his）
 */
public class RecMessageItem implements BaseItem {
    /**
     * Send-status values. The SEND_ACK handler sets STATUS_SENT or STATUS_FAILED depending on the
     * server's code.
     */
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_FAILED = 2;

    private String msgId;
    private String sendId;
    private String receiveId;
    private int msgScene;
    private int msgType;
    private String content;
    private int recordTime;
    private String param;
    private String sendTime;
    private String sendNickName;
    private String sendUserAvatar;
    private String groupId;
    private String groupName;
    private String groupUrl;
    /**
     * Defaults to sent, so messages built from JSON count as sent. The Cursor constructor
     * overwrites this from the status column.
     */
    private int status = STATUS_SENT;

    public RecMessageItem(JSONObject obj) {
        msgId = obj.optString("msgId");
        sendId = obj.optString("sendId");
        receiveId = obj.optString("receiveId");
        msgScene = obj.optInt("msgScene");
        msgType = obj.optInt("msgType");
        content = obj.optString("content");
        // Defaults to -1 when recordTime is absent, so a missing value differs from 0. Other
        // missing ints become 0, and missing strings become empty strings.
        recordTime = obj.optInt("recordTime", -1);
        param = obj.optString("param");
        sendTime = obj.optString("sendTime");
        sendNickName = obj.optString("sendNickName");
        sendUserAvatar = obj.optString("sendUserAvatar");
        groupId = obj.optString("groupId");
        groupName = obj.optString("groupName");
        groupUrl = obj.optString("groupUrl");
    }

    /** 一行 im_msg_his；群消息的群信息即该会话的信息 */
    public RecMessageItem(Cursor c) {
        msgId = c.getString(c.getColumnIndex("msg_id"));
        sendId = c.getString(c.getColumnIndex("send_id"));
        receiveId = c.getString(c.getColumnIndex("receive_id"));
        msgScene = c.getInt(c.getColumnIndex("msg_scene"));
        msgType = c.getInt(c.getColumnIndex("msg_type"));
        content = c.getString(c.getColumnIndex("content"));
        recordTime = c.getInt(c.getColumnIndex("record_time"));
        param = c.getString(c.getColumnIndex("param"));
        sendTime = c.getString(c.getColumnIndex("send_time"));
        sendNickName = c.getString(c.getColumnIndex("send_nick_name"));
        sendUserAvatar = c.getString(c.getColumnIndex("send_user_avatar"));
        // Only group messages (msgScene 1) read chat_id, chat_name and chat_url. For single chats
        // the group fields stay null, unlike the empty strings the JSON constructor gives.
        status = c.getInt(c.getColumnIndex("status"));
        if (msgScene == 1) {
            groupId = c.getString(c.getColumnIndex("chat_id"));
            groupName = c.getString(c.getColumnIndex("chat_name"));
            groupUrl = c.getString(c.getColumnIndex("chat_url"));
        }
    }

    /** 所属会话：群消息为群组，否则为对方 */
    public String getChatId() {
        // Example, with the logged-in user u1. A scene-0 message from u1 to u2 gives u2, and one
        // from u2 to u1 also gives u2. A group message to g1 gives g1 whoever sent it.
        if (msgScene == 1 || UserPrefs.getUserId().equals(sendId)) {
            return receiveId;
        }
        return sendId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSendId() {
        return sendId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public int getMsgScene() {
        return msgScene;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public String getParam() {
        return param;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getSendNickName() {
        return sendNickName;
    }

    public String getSendUserAvatar() {
        return sendUserAvatar;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
