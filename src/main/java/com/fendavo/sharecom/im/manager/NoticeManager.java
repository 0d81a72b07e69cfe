/*
 * Writes one unread-notice row to im_notice for each received message and deletes one
 * conversation's rows for the logged-in user. Both methods write through SQLiteTemplate using the
 * DBManager that the singleton stores when it is first built. Because of that, getInstance must
 * have been called before either method runs.
 */
package com.fendavo.sharecom.im.manager;

import android.content.ContentValues;
import android.content.Context;

import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.db.DBManager;
import com.fendavo.sharecom.db.SQLiteTemplate;
import com.fendavo.sharecom.im.model.RecMessageItem;

/**
 * 未读通知（im_notice）：每条收到的消息一行，会话打开后已读（MessageManager.markRead）
 */
public class NoticeManager {
    /**
     * Shared by every call. It is set once, in the constructor, from the Context passed to the
     * first getInstance call.
     */
    private static DBManager manager = null;
    /**
     * Created lazily on the first call. Later calls ignore their Context argument.
     */
    private static NoticeManager noticeManager = null;

    private NoticeManager(Context context) {
        manager = DBManager.getInstance(context);
    }

    public static NoticeManager getInstance(Context context) {
        if (noticeManager == null) {
            noticeManager = new NoticeManager(context);
        }
        return noticeManager;
    }

    /** 收到消息，记一条未读通知 */
    public long saveNotice(RecMessageItem msg) {
        ContentValues values = new ContentValues();
        // Rows are tied to the logged-in user, so notices from different accounts on one device
        // stay apart.
        values.put("owner_id", UserPrefs.getUserId());
        // This holds the conversation id from getChatId. For a group message that is the group id,
        // not the sender's id.
        values.put("notice_from", msg.getChatId());
        values.put("is_read", 0);
        return SQLiteTemplate.getInstance(manager, false).insert("im_notice", values);
    }

    /** 删除来自某人（或某群）的通知 */
    public int delNoticeHisWithSb(String sendId) {
        // Returns how many rows were deleted, which is 0 when none match the conversation and
        // current user.
        return SQLiteTemplate.getInstance(manager, false).deleteByCondition("im_notice",
                "notice_from=? and owner_id=?", new String[]{sendId, UserPrefs.getUserId()});
    }
}
