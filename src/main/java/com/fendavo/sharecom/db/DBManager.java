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

    public static synchronized DBManager getInstance(Context context) {
        if (dbManager == null) {
            dbManager = new DBManager(context.getApplicationContext());
        }
        return dbManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table im_group_info (_id integer primary key autoincrement, group_id text, group_name text, group_url text)");
        db.execSQL("create table im_top_info (_id integer primary key autoincrement, send_id text)");
        db.execSQL("create table file_info (_id integer primary key autoincrement, file_id text, node_id text, file_type integer, file_name text, file_size integer, file_url text, local_path text, uploader_id text, upload_time text, status integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
