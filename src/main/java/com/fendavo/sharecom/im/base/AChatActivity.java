/*
 * Base chat screen for one conversation. onCreate reads the conversation from the Intent and
 * installs this screen's listener in the single static slot. onResume marks the conversation read,
 * and onDestroy empties the slot only if it still holds this screen's listener. Sending saves the
 * message and shows it before writing it to the socket. Live messages for this conversation reach
 * the subclass's two display methods.
 */
package com.fendavo.sharecom.im.base;

import android.os.Bundle;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.manager.MessageManager;
import com.fendavo.sharecom.im.manager.SocketConnectionManager;
import com.fendavo.sharecom.im.model.RecMessageItem;
import com.fendavo.sharecom.im.model.SendMessageItem;
import com.fendavo.sharecom.util.ResolveMessageUtil;
import com.fendavo.sharecom.view.BaseActivity;

import org.apache.mina.core.session.IoSession;

import java.util.List;

/**
 * 聊天界面的基类：会话信息（extras sendId、sendName、sendUrl、msgScene 0 单聊 / 1 群聊），
 * 分页读取聊天记录，发送与重发消息，接收本会话的新消息
 */
public abstract class AChatActivity extends BaseActivity {
    private static final int PAGE_SIZE = 10;

    /** 会话 id：对方或群组 */
    protected String sendId;
    protected String sendName;
    protected String sendUrl;
    protected int msgScene;
    /** 已显示到第几页，第 1 页为最新的消息 */
    protected int page = 1;

    /**
     * Drops null messages and those of other conversations. A message from the other side marks
     * the conversation read at once, since this screen is showing it.
     */
    private ResolveMessageUtil.OnChatMessageListener chatListener = new ResolveMessageUtil.OnChatMessageListener() {
        @Override
        public void onMessage(RecMessageItem msg) {
            if (msg == null || !sendId.equals(msg.getChatId())) {
                return;
            }
            if (UserPrefs.getUserId().equals(msg.getSendId())) {
                // 自己发出的消息，发送状态已更新
                refreshMessageAfterResend(msg);
            } else {
                MessageManager.getInstance(AChatActivity.this).markRead(sendId);
                receiveNewMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendId = getIntent().getStringExtra("sendId");
        sendName = getIntent().getStringExtra("sendName");
        sendUrl = getIntent().getStringExtra("sendUrl");
        msgScene = getIntent().getIntExtra("msgScene", 0);
        // The slot holds one listener, so the newest chat screen replaces any earlier one and only
        // that screen gets live messages.
        ResolveMessageUtil.chatListener = chatListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageManager.getInstance(this).markRead(sendId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the slot only if it still holds this listener, so closing an older screen does
        // not detach a newer one.
        if (ResolveMessageUtil.chatListener == chatListener) {
            ResolveMessageUtil.chatListener = null;
        }
    }

    /** 最新的一页消息 */
    protected List<RecMessageItem> getMessages() {
        return addNewMessage(1);
    }

    /** 第 page 页消息（越往后越早），页内按时间先后 */
    protected List<RecMessageItem> addNewMessage(int page) {
        // Page n skips (n-1)*10 rows, so page 2 returns the 11th to 20th newest messages.
        return MessageManager.getInstance(this).getMessageListByFrom(sendId, page, PAGE_SIZE);
    }

    /**
     * 发送消息：保存并立即显示，经 socket 发出，服务器回执后状态变为已发送；没有连接时保存为发送失败
     *
     * @param msgType 0 文字 / 1 图片 / 2 语音 / 3 位置
     */
    protected void sendMessage(String content, int msgType, int recordTime, String param) {
        SendMessageItem item = new SendMessageItem(sendId, msgScene, msgType, content, recordTime, param);
        // The outgoing item goes through its JSON form into a RecMessageItem, so it can be saved
        // and shown like a received message.
        RecMessageItem rec = new RecMessageItem(item.toJson());
        IoSession session = openSession();
        // The status is chosen before saving, so an offline send is stored and shown as failed and
        // can be resent from the list.
        rec.setStatus(session != null ? RecMessageItem.STATUS_SENDING : RecMessageItem.STATUS_FAILED);
        MessageManager.getInstance(this).saveMessage(rec, sendName, sendUrl);
        if (session != null) {
            session.write(item.toString());
        }
        receiveNewMessage(rec);
    }

    /** 重发发送失败的消息（msgId 不变）；仍没有连接时提示失败 */
    protected void resendMessage(RecMessageItem message, int position) {
        IoSession session = openSession();
        if (session == null) {
            showToast(this, getString(R.string.chat_infos_send_fail));
            return;
        }
        message.setStatus(RecMessageItem.STATUS_SENDING);
        // The status is set to sending both in memory and in the database before the write, so the
        // stored row matches what the list shows.
        MessageManager.getInstance(this).updateStatus(message.getMsgId(), RecMessageItem.STATUS_SENDING);
        session.write(new SendMessageItem(message).toString());
        refreshMessageAfterResend(message);
    }

    private IoSession openSession() {
        IoSession session = SocketConnectionManager.getIoSession();
        // A session counts only when it exists, is connected and is not closing; otherwise callers
        // treat the app as offline.
        return session != null && session.isConnected() && !session.isClosing() ? session : null;
    }

    /** 显示一条新消息（收到的或自己刚发出的） */
    protected abstract void receiveNewMessage(RecMessageItem mRecMsg);

    /** 刷新一条已显示消息的发送状态 */
    protected abstract void refreshMessageAfterResend(RecMessageItem rec);
}
