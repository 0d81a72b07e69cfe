/*
 * Builds the JSON line written to the socket for a new message, a resend or a welcome request. New
 * messages get a random UUID msgId and the current local time. Resends keep the stored msgId and
 * sendTime, so the server's SEND_ACK updates the existing row. toString returns the serialized
 * JSON, so an item can be written as one text line.
 */
package com.fendavo.sharecom.im.model;

import com.fendavo.sharecom.data.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 发往 socket 的消息；toString() 即写出的一行 JSON
 */
public class SendMessageItem {
    /**
     * Set to WELCOME only by welcomeMsg; every other item sends SEND_MSG.
     */
    private String operateType = "SEND_MSG";
    private String msgId;
    private String sendId;
    private String receiveId;
    private int msgScene;
    private int msgType;
    private String content;
    private int recordTime;
    private String param;
    private String sendTime;

    /**
     * Private, so only welcomeMsg can build an item whose msgId is null.
     */
    private SendMessageItem() {
    }

    /** 新消息：receiveId 为对方或群组，msgScene 0 单聊 / 1 群聊 */
    public SendMessageItem(String receiveId, int msgScene, int msgType, String content, int recordTime, String param) {
        this.msgId = UUID.randomUUID().toString();
        this.sendId = UserPrefs.getUserId();
        this.receiveId = receiveId;
        this.msgScene = msgScene;
        this.msgType = msgType;
        this.content = content;
        this.recordTime = recordTime;
        this.param = param;
        // Locale.US keeps the digits ASCII whatever the device locale. The device's default time
        // zone is used.
        this.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** 重发已保存的消息，msgId 不变 */
    public SendMessageItem(RecMessageItem rec) {
        // The full constructor runs first and picks a fresh UUID and time, which are then replaced
        // by the stored ones. sendId is always the current user, not the stored sender.
        this(rec.getReceiveId(), rec.getMsgScene(), rec.getMsgType(), rec.getContent(), rec.getRecordTime(), rec.getParam());
        this.msgId = rec.getMsgId();
        this.sendTime = rec.getSendTime();
    }

    /** 向客服账号请求欢迎语 */
    public static SendMessageItem welcomeMsg() {
        // msgId stays null here; toJson relies on that to recognise a welcome request.
        SendMessageItem item = new SendMessageItem();
        item.operateType = "WELCOME";
        item.sendId = UserPrefs.getUserId();
        item.receiveId = "f72ae9bd4a204671b45321d14042e63e";
        return item;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Builds a new JSONObject on every call, so later field changes show up in the next call.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("operateType", operateType);
            json.put("sendId", sendId);
            json.put("receiveId", receiveId);
            // 欢迎语请求只带这三项
            if (msgId != null) {
                json.put("msgId", msgId);
                json.put("msgScene", msgScene);
                json.put("msgType", msgType);
                json.put("content", content);
                json.put("recordTime", recordTime);
                json.put("param", param);
                json.put("sendTime", sendTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
