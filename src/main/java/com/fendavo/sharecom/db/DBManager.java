/*
 * Process-wide SQLiteOpenHelper for the chat database. getInstance lazily creates one instance
 * bound to the application Context. The first time the database is opened, onCreate builds the
 * message history, unread notice, group, pinned-conversation and file tables.
 */
package com.fendavo.sharecom.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 */
public class DBManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "sharecom_im.db";
    private static final int DB_VERSION = 1;
    private static DBManager dbManager = null;

    private DBManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads racing on first use cannot create two helpers over the same
     * database file.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (dbManager == null) {
            // Uses the application Context so that the long-lived singleton does not keep the
            // calling Activity alive.
            dbManager = new DBManager(context.getApplicationContext());
        }
        return dbManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // chat_id: the conversation (the other person, or the group); owner_id: the logged-in user
        db.execSQL("create table im_msg_his (_id integer primary key autoincrement, msg_id text, owner_id text, chat_id text, chat_name text, chat_url text, send_id text, receive_id text, msg_scene integer, msg_type integer, content text, record_time integer, param text, send_time text, send_nick_name text, send_user_avatar text, status integer)");
        // one row per received message, is_read 0 until its conversation is read
        db.execSQL("create table im_notice (_id integer primary key autoincrement, owner_id text, notice_from text, is_read integer)");
        db.execSQL("create table im_group_info (_id integer primary key autoincrement, group_id text, group_name text, group_url text)");
        // Each send_id row here marks a pinned conversation, and MessageManager sorts
        // conversations whose chat_id appears here first.
        db.execSQL("create table im_top_info (_id integer primary key autoincrement, send_id text)");
        db.execSQL("create table file_info (_id integer primary key autoincrement, file_id text, node_id text, file_type integer, file_name text, file_size integer, file_url text, local_path text, uploader_id text, upload_time text, status integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
