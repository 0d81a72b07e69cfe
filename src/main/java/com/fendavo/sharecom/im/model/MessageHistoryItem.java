/*
 * Read-only view of one row from the recent-conversations query. The row's columns, including
 * unread_sum and top_num, are copied once in the constructor. The group getters return the same
 * fields as the sender getters, because a row describes a conversation whether it is with a person
 * or a group.
 */
package com.fendavo.sharecom.im.model;

import android.database.Cursor;

/**
 * 最近会话的一行：会话（对方或群组）、最后一条消息、未读数、置顶
 */
public class MessageHistoryItem {
    private String sendId;
    private String sendNickName;
    private String sendUserAvatar;
    private int msgScene;
    private int msgType;
    private String content;
    private String param;
    private String sendTime;
    private Integer msgUnReadSum;
    private Integer topNum;

    /** 最近会话查询的一行；sendId 为会话 id（对方或群组），名称与头像为会话的 */
    public MessageHistoryItem(Cursor c) {
        // getColumnIndex returns -1 for a column that is absent, and reading index -1 throws. The
        // query must therefore select every column name used here.
        sendId = c.getString(c.getColumnIndex("chat_id"));
        sendNickName = c.getString(c.getColumnIndex("chat_name"));
        sendUserAvatar = c.getString(c.getColumnIndex("chat_url"));
        msgScene = c.getInt(c.getColumnIndex("msg_scene"));
        msgType = c.getInt(c.getColumnIndex("msg_type"));
        content = c.getString(c.getColumnIndex("content"));
        param = c.getString(c.getColumnIndex("param"));
        sendTime = c.getString(c.getColumnIndex("send_time"));
        // Boxed from getInt, so rows built here never have a null count or top number.
        msgUnReadSum = c.getInt(c.getColumnIndex("unread_sum"));
        topNum = c.getInt(c.getColumnIndex("top_num"));
    }

    public String getSendId() {
        return sendId;
    }

    public String getSendNickName() {
        return sendNickName;
    }

    public String getSendUserAvatar() {
        return sendUserAvatar;
    }

    /**
     * Same field as getSendId; for a group conversation it already holds the group id.
     */
    public String getGroupId() {
        return sendId;
    }

    public String getGroupName() {
        return sendNickName;
    }

    public String getGroupUrl() {
        return sendUserAvatar;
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

    public String getParam() {
        return param;
    }

    public String getSendTime() {
        return sendTime;
    }

    public Integer getMsgUnReadSum() {
        return msgUnReadSum;
    }

    /** 未置顶为 0，置顶为 2 */
    public Integer getTopNum() {
        return topNum;
    }
}
