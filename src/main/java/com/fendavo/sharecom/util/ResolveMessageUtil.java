/*
 * Handles one incoming chat message line: it parses it into a RecMessageItem, stores it through
 * the manager singletons, then notifies listeners. The steps run in a fixed order, from the
 * offline duplicate check through group info and message save, unread notice, the
 * "roster.newmessage" broadcast and last the chat listener, so every receiver finds the message
 * already stored. chatListener is a plain static field with no locking, so callers stay on one
 * thread.
 */
package com.fendavo.sharecom.util;

import android.content.Context;
import android.content.Intent;

import com.fendavo.sharecom.ShareApplication;
import com.fendavo.sharecom.im.manager.GroupInfoManager;
import com.fendavo.sharecom.im.manager.MessageManager;
import com.fendavo.sharecom.im.manager.NoticeManager;
import com.fendavo.sharecom.im.model.RecMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理收到的消息（socket 的 RECEIVE_MSG 行或离线消息的一行），在主线程调用
 */
public class ResolveMessageUtil {

    /** 打开的聊天界面在此接收消息 */
    public interface OnChatMessageListener {
        /** 收到的新消息，或自己发出、状态已更新的消息；各会话的都有 */
        void onMessage(RecMessageItem msg);
    }

    /** 打开的聊天界面注册于此，关闭时置 null */
    public static OnChatMessageListener chatListener;

    /**
     * 保存消息、记未读通知、保存群信息，广播 "roster.newmessage"，交给打开的聊天界面。
     * 离线消息在确认回执前可能再次取到，已保存的不再保存。
     */
    public static void resolveMessage(String line, boolean isOffline) throws JSONException {
        Context context = ShareApplication.getContext();
        // A malformed line throws JSONException here, before anything is stored or broadcast.
        RecMessageItem msg = new RecMessageItem(new JSONObject(line));
        MessageManager messageManager = MessageManager.getInstance(context);
        // Only offline lines are checked against stored message ids; live lines are always saved.
        if (isOffline && messageManager.getMessage(msg.getMsgId()) != null) {
            return;
        }
        // Scene 1 is saved under the group's name and avatar url so the conversation shows the
        // group; any other scene uses the sender's nickname and avatar.
        if (msg.getMsgScene() == 1) {
            GroupInfoManager.getInstance(context).saveGroupInfo(msg);
            messageManager.saveMessage(msg, msg.getGroupName(), msg.getGroupUrl());
        } else {
            messageManager.saveMessage(msg, msg.getSendNickName(), msg.getSendUserAvatar());
        }
        NoticeManager.getInstance(context).saveNotice(msg);
        context.sendBroadcast(new Intent("roster.newmessage"));
        if (chatListener != null) {
            chatListener.onMessage(msg);
        }
    }
}
