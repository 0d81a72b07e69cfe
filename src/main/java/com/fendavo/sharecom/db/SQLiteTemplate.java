/*
 * Thin wrapper over the shared DBManager's writable database. Each call fetches the database, runs
 * one statement or query, and closes any cursor it opened before returning. Query rows become
 * objects through a caller-supplied RowMapper, with one call per row. getInstance creates a new
 * wrapper every time.
 */
package com.fendavo.sharecom.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite 操作模板
 */
public class SQLiteTemplate {
    private DBManager dbManager;
    private boolean isTransaction;

    private SQLiteTemplate(DBManager dbManager, boolean isTransaction) {
        this.dbManager = dbManager;
        this.isTransaction = isTransaction;
    }

    public static SQLiteTemplate getInstance(DBManager dbManager, boolean isTransaction) {
        return new SQLiteTemplate(dbManager, isTransaction);
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper caches the open database, so fetching it again for each operation is
        // cheap.
        return dbManager.getWritableDatabase();
    }

    public void execSQL(String sql) {
        db().execSQL(sql);
    }

    public long insert(String table, ContentValues values) {
        return db().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    public int deleteById(String table, String id) {
        return deleteByField(table, "_id", id);
    }

    public int deleteByField(String table, String field, String value) {
        return deleteByCondition(table, field + "=?", new String[]{value});
    }

    public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    public Boolean isExistsByField(String table, String field, String value) {
        // Table and field names are spliced into the SQL text, while only the value is bound as a
        // parameter.
        Cursor cursor = db().rawQuery("select count(*) from " + table + " where " + field + " = ?", new String[]{value});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public int getCount(String sql, String[] args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            // Returns the first column of the first row, or 0 when the query returns no rows.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // The mapper receives the cursor already placed on the row, together with that
                // row's zero-based index.
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Maps the current cursor row to one object. It should only read columns and not move the
     * cursor, because queryForList advances it.
     */
    public interface RowMapper<T> {
        T mapRow(Cursor cursor, int rowNum);
    }
}
