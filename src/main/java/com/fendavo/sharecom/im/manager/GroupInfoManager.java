/*
 * Stores each group's id, name and URL in the im_group_info table and deletes them by group id.
 * The first getInstance call creates the only instance and keeps the shared DBManager in a static
 * field. Each method wraps that DBManager in a SQLiteTemplate. Saving is an upsert: a row with the
 * same group_id is updated, otherwise a new row is inserted.
 */
package com.fendavo.sharecom.im.manager;

import android.content.ContentValues;
import android.content.Context;

import com.fendavo.sharecom.db.DBManager;
import com.fendavo.sharecom.db.SQLiteTemplate;
import com.fendavo.sharecom.im.model.RecMessageItem;

public class GroupInfoManager {
    private static DBManager manager = null;
    private static GroupInfoManager groupInfoManager = null;

    private GroupInfoManager(Context context) {
        manager = DBManager.getInstance(context);
    }

    /**
     * The first call builds the instance from its context; later calls return that instance and
     * ignore their context argument.
     */
    public static GroupInfoManager getInstance(Context context) {
        if (groupInfoManager == null) {
            groupInfoManager = new GroupInfoManager(context);
        }

        return groupInfoManager;
    }

    /**
     * 保存群组信息
     */
    public long saveGroupInfo(RecMessageItem msg) {
        long influencesRows;
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        contentValues.put("group_id", msg.getGroupId());
        contentValues.put("group_name", msg.getGroupName());
        contentValues.put("group_url", msg.getGroupUrl());
        // The existence check returns a Boolean that can be null, so it is null-tested before
        // unboxing; null and false both lead to an insert.
        if (st.isExistsByField("im_group_info", "group_id", msg.getGroupId()) != null && st.isExistsByField("im_group_info", "group_id", msg.getGroupId())) {
            influencesRows = st.update("im_group_info", contentValues, "group_id=?", new String[]{msg.getGroupId()});
        } else {
            influencesRows = st.insert("im_group_info", contentValues);
        }
        return influencesRows;
    }

    /**
     * 删除群组信息
     */
    public int delGroupInfo(String groupId) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

        if (st.isExistsByField("im_group_info", "group_id", groupId) != null && st.isExistsByField("im_group_info", "group_id", groupId)) {
            return st.deleteByField("im_group_info", "group_id", groupId);
        }
        return 0;
    }
}
