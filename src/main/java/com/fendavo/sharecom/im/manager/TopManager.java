/*
 * Keeps the pinned conversations in the im_top_info table, one row per send_id. The single
 * instance holds the shared DBManager in a static field. Each method opens a SQLiteTemplate over
 * it to insert a row, delete one by primary id or by send_id, or clear the whole table.
 */
package com.fendavo.sharecom.im.manager;

import android.content.ContentValues;
import android.content.Context;

import com.fendavo.sharecom.db.DBManager;
import com.fendavo.sharecom.db.SQLiteTemplate;
import com.fendavo.sharecom.util.StringUtil;

public class TopManager {
    private static DBManager manager = null;
    private static TopManager topManager = null;

    private TopManager(Context context) {
        manager = DBManager.getInstance(context);
    }

    public static TopManager getInstance(Context context) {
        if (topManager == null) {
            topManager = new TopManager(context);
        }
        return topManager;
    }

    /**
     * 添加置顶会话
     */
    public long saveTop(String sendId) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        contentValues.put("send_id", sendId);
        // No existence check is made, so saving the same sendId twice adds a second row;
        // delTopBySendId then removes both, since it matches every row with that send_id.
        return st.insert("im_top_info", contentValues);
    }

    /**
     * 删除置顶会话
     */
    public void delTopByPrimaryId(String primaryId) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        st.deleteById("im_top_info", primaryId);
    }

    /**
     * 删除指定置顶会话
     */
    public int delTopBySendId(String sendId) {
        // A null or empty sendId deletes nothing and returns 0.
        if (!StringUtil.isEmpty(sendId)) {
            SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
            return st.deleteByCondition("im_top_info", "send_id=?", new String[]{sendId + ""});
        }
        return 0;
    }

    /**
     * 删除所有置顶会话
     */
    public void delAllTop() {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        st.execSQL("delete from im_top_info");
    }
}
