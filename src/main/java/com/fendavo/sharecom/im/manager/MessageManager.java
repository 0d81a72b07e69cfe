/*
 * Stores chat messages in the shared DBManager database. Every query and update is limited to the
 * user id that UserPrefs holds at call time, so switching accounts switches histories. Each method
 * uses a fresh SQLiteTemplate, and rows become RecMessageItem through one shared mapper. Read
 * state lives in im_notice, which markRead updates per conversation and the recent-contacts query
 * counts.
 */
package com.fendavo.sharecom.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.db.DBManager;
import com.fendavo.sharecom.db.SQLiteTemplate;
import com.fendavo.sharecom.im.model.MessageHistoryItem;
import com.fendavo.sharecom.im.model.RecMessageItem;

import java.util.List;

/**
 * 聊天记录（im_msg_his），按当前登录用户保存；未读状态在 im_notice
 */
public class MessageManager {
    private static DBManager manager = null;
    private static MessageManager messageManager = null;

    private MessageManager(Context context) {
        // The first Context passed creates the helper, which itself keeps only the application
        // Context.
        manager = DBManager.getInstance(context);
    }

    public static MessageManager getInstance(Context context) {
        if (messageManager == null) {
            messageManager = new MessageManager(context);
        }
        return messageManager;
    }

    /**
     * 保存一条消息（收到的，或自己发出的及其发送状态）；chatName、chatUrl 为会话（对方或群组）的名称与头像
     */
    public long saveMessage(RecMessageItem msg, String chatName, String chatUrl) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues values = new ContentValues();
        values.put("msg_id", msg.getMsgId());
        // owner_id is fixed when the message is saved, so the message is not visible after another
        // user logs in.
        values.put("owner_id", UserPrefs.getUserId());
        values.put("chat_id", msg.getChatId());
        values.put("chat_name", chatName);
        values.put("chat_url", chatUrl);
        values.put("send_id", msg.getSendId());
        values.put("receive_id", msg.getReceiveId());
        values.put("msg_scene", msg.getMsgScene());
        values.put("msg_type", msg.getMsgType());
        values.put("content", msg.getContent());
        values.put("record_time", msg.getRecordTime());
        values.put("param", msg.getParam());
        values.put("send_time", msg.getSendTime());
        values.put("send_nick_name", msg.getSendNickName());
        values.put("send_user_avatar", msg.getSendUserAvatar());
        values.put("status", msg.getStatus());
        // Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does. Nothing checks
        // msg_id first, so saving the same message twice stores two rows.
        return st.insert("im_msg_his", values);
    }

    /** 更新发送状态（RecMessageItem.STATUS_*） */
    public int updateStatus(String msgId, int status) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Returns the number of rows changed, which is 0 when the current user has no message with
        // this msgId.
        return st.update("im_msg_his", values, "msg_id=? and owner_id=?", new String[]{msgId, UserPrefs.getUserId()});
    }

    /** 按 msgId 取一条消息，没有时为 null */
    public RecMessageItem getMessage(String msgId) {
        List<RecMessageItem> list = SQLiteTemplate.getInstance(manager, false).queryForList(recMapper,
                "select * from im_msg_his where msg_id=? and owner_id=?", new String[]{msgId, UserPrefs.getUserId()});
        // If several rows share the msgId, the first row the query returns is used.
        return list.isEmpty() ? null : list.get(0);
    }

    /** 与某人（或某群）是否有聊天记录 */
    public boolean isExistMsg(String sendId) {
        return SQLiteTemplate.getInstance(manager, false).getCount(
                "select count(*) from im_msg_his where chat_id=? and owner_id=?", new String[]{sendId, UserPrefs.getUserId()}) > 0;
    }

    /** 删除与某人（或某群）的聊天记录 */
    public int delChatHisWithSb(String sendId) {
        return SQLiteTemplate.getInstance(manager, false).deleteByCondition("im_msg_his",
                "chat_id=? and owner_id=?", new String[]{sendId, UserPrefs.getUserId()});
    }

    /**
     * 一个会话的一页消息，第 1 页为最新的 pageSize 条；页内按时间先后排列
     */
    public List<RecMessageItem> getMessageListByFrom(String chatId, int page, int pageSize) {
        // The inner query takes the newest rows by _id after skipping (page-1)*pageSize of them,
        // and the outer query puts them back in oldest-first order. Page 2 of size 10 uses offset
        // 10 and limit 10, giving the 11th to 20th newest messages.
        return SQLiteTemplate.getInstance(manager, false).queryForList(recMapper,
                "select * from (select * from im_msg_his where chat_id=? and owner_id=? order by _id desc limit ?, ?) order by _id",
                new String[]{chatId, UserPrefs.getUserId(), String.valueOf((page - 1) * pageSize), String.valueOf(pageSize)});
    }

    /** 会话已读 */
    public int markRead(String chatId) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Marks every notice row from this conversation as read for the current user and returns
        // how many rows changed.
        return st.update("im_notice", values, "notice_from=? and owner_id=?", new String[]{chatId, UserPrefs.getUserId()});
    }

    /**
     * 最近联系人及每个会话的最后一条消息、未读数；置顶的会话在前，其余按最后消息先后
     */
    public List<MessageHistoryItem> getChatRecentContactsWithLastMsg(String toId, Context context) {
        // For each conversation of the given owner, takes the row with the largest _id as the last
        // message and counts that conversation's unread notices. A conversation whose chat_id is
        // in im_top_info gets top_num 2 so it sorts first, and ties sort by newest last message.
        String sql = "select m.*,"
                + " (select count(*) from im_notice n where n.notice_from = m.chat_id and n.owner_id = m.owner_id and n.is_read = 0) as unread_sum,"
                + " (case when m.chat_id in (select send_id from im_top_info) then 2 else 0 end) as top_num"
                + " from im_msg_his m where m._id in (select max(_id) from im_msg_his where owner_id = ? group by chat_id)"
                + " order by top_num desc, m._id desc";
        return SQLiteTemplate.getInstance(manager, false).queryForList(new SQLiteTemplate.RowMapper<MessageHistoryItem>() {
            @Override
            public MessageHistoryItem mapRow(Cursor cursor, int rowNum) {
                return new MessageHistoryItem(cursor);
            }
        }, sql, new String[]{toId});
    }

    /**
     * Shared by getMessage and getMessageListByFrom; it builds each RecMessageItem from the
     * cursor's current row.
     */
    private SQLiteTemplate.RowMapper<RecMessageItem> recMapper = new SQLiteTemplate.RowMapper<RecMessageItem>() {
        @Override
        public RecMessageItem mapRow(Cursor cursor, int rowNum) {
            return new RecMessageItem(cursor);
        }
    };
}
