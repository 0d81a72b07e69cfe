/*
 * Persists upload records in the file_info table. saveFile inserts a row, the update methods
 * change the file_id, file_url or status of one row chosen by its _id, and a paged query reads one
 * uploader's records for one node. The first getInstance call creates the single instance and
 * stores the shared DBManager in a static field, which each method wraps in a SQLiteTemplate.
 * updateAllSendingMsgToFail resets every row in status 3 with a single statement.
 */
package com.fendavo.sharecom.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fendavo.sharecom.db.DBManager;
import com.fendavo.sharecom.db.SQLiteTemplate;
import com.fendavo.sharecom.im.model.FileInfoItem;
import com.fendavo.sharecom.util.StringUtil;

import java.util.List;

public class UploadFileManager {
    private static DBManager manager = null;
    private static UploadFileManager fileManager = null;

    private UploadFileManager(Context context) {
        manager = DBManager.getInstance(context);
    }

    public static UploadFileManager getInstance(Context context) {
        if (fileManager == null) {
            fileManager = new UploadFileManager(context);
        }
        return fileManager;
    }

    /**
     * 更新所有正在发送的消息为失败
     */
    public void updateAllSendingMsgToFail() {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 4);
        // Only rows whose status is 3 change to 4; all other rows keep their status, and the
        // affected-row count is not returned.
        st.update("file_info", contentValues, "status=?", new String[]{"3"});
    }

    public List<FileInfoItem> getMessageListByFrom(String uploaderId, String nodeId, int pageNum, int pageSize) {
        // Returns null rather than an empty list when uploaderId is empty, so callers must check
        // for null.
        if (StringUtil.isEmpty(uploaderId)) return null;

        // Offset for a 1-based page: pageNum 3 with pageSize 20 gives 40, so the query's limit 40,
        // 20 returns the 41st to 60th rows.
        int fromIndex = (pageNum - 1) * pageSize;
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Each cursor row is mapped column by column into a FileInfoItem; columns are looked up by
        // name, so the select list below must name every one of them.
        return st.queryForList(new SQLiteTemplate.RowMapper<FileInfoItem>() {
            @Override
            public FileInfoItem mapRow(Cursor cursor, int rowNum) {
                FileInfoItem fileItem = new FileInfoItem();
                fileItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                fileItem.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
                fileItem.setNodeId(cursor.getString(cursor.getColumnIndex("node_id")));
                fileItem.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
                fileItem.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                fileItem.setFileSize(cursor.getInt(cursor.getColumnIndex("file_size")));
                fileItem.setFileUrl(cursor.getString(cursor.getColumnIndex("file_url")));
                fileItem.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
                fileItem.setUploaderId(cursor.getString(cursor.getColumnIndex("uploader_id")));
                fileItem.setUploadTime(cursor.getString(cursor.getColumnIndex("upload_time")));
                fileItem.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                return fileItem;
            }
        }, "select _id, file_id, node_id, file_type, file_name, file_size, local_path," +
                "file_url, uploader_id, upload_time, status " +
                "from file_info  where node_id = ? and uploader_id = ? order by _id desc limit ? , ?", new String[]{nodeId + "", uploaderId + "", fromIndex + "", pageSize + ""});
    }

    /**
     * 保存文件信息
     */
    public long saveFile(FileInfoItem item) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_id", item.getFileId());
        contentValues.put("node_id", item.getNodeId());
        contentValues.put("file_type", item.getFileType());
        contentValues.put("file_name", item.getFileName());
        contentValues.put("file_size", item.getFileSize());
        contentValues.put("file_url", item.getFileUrl());
        contentValues.put("local_path", item.getLocalPath());
        contentValues.put("uploader_id", item.getUploaderId());
        contentValues.put("status", item.getStatus());
        contentValues.put("upload_time", item.getUploadTime());
        // Always inserts, so calling it again for the same file adds another row instead of
        // updating the first.
        return st.insert("file_info", contentValues);
    }

    /**
     * 更新文件ID
     */
    public void updateFileIdById(int id, String fileId) {
        // Each id-based update targets at most one row, turning the integer _id into a string for
        // the selection argument.
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_id", fileId);
        st.update("file_info", contentValues, "_id=?", new String[]{id + ""});
    }

    /**
     * 更新文件地址
     */
    public void updateFilepathById(int id, String filepath) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_url", filepath);
        st.update("file_info", contentValues, "_id=?", new String[]{id + ""});
    }

    /**
     * 更新状态
     */
    public void updateStatusById(int id, Integer status) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        st.update("file_info", contentValues, "_id=?", new String[]{id + ""});
    }
}
