/*
 * Probes an SQLite schema for a table or a column and returns a boolean, closing each query's
 * cursor in finally. checkColumnExists and sqlTableIsExist query sqlite_master with bound
 * parameters and append any exception message to the caller's buffer. checkColumnExists2 instead
 * reads the column list of an empty result and drops exceptions.
 */
package com.garralin.cloudquery_gansu.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库相关工具类
 * <p>
 */
public class DbUtil {

    /**
     * 查询表内是否包含可以字段
     *
     * @param db
     * @param tableName
     * @param columnName
     * @param ret 返回会执行的出错信息
     * @return
     */
    public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName, StringBuffer ret) {
        // Matches the column name as a substring of the stored CREATE text, so column "id" is also
        // found in a table that only has "userid". The name filter matches any schema object, not
        // only tables, and a null columnName becomes the text "null" in the pattern.
        boolean result = false;
        if (null == tableName || null == db) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*)  from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery(sql, new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                result = true;
            }
        } catch (Exception e) {
            if (null != e && null != e.getMessage()) {
                ret.append("checkColumnExists2 : " + e.getMessage());
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static boolean checkColumnExists2(SQLiteDatabase db, String tableName
            , String columnName, StringBuffer ret) {
        boolean result = false;

        Cursor cursor = null;
        try {
            // 只取表结构，不取数据
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // Any exception, such as a missing table, yields false, and ret is never written.
            result = null != cursor && -1 != cursor.getColumnIndex(columnName);
        } catch (Exception e) {
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static boolean sqlTableIsExist(SQLiteDatabase db, String tableName, StringBuffer ret) {

        boolean result = false;
        if (tableName == null || db == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Only entries of type 'table' count, and the name is trimmed first; moveToNext on a
            // fresh cursor lands on the single count row.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                result = true;
            }
        } catch (Exception e) {
            if (null != e && null != e.getMessage()) {
                ret.append("sqlTableIsExist : " + e.getMessage());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

}
