/*
 * Static helpers that inspect an Android SQLite database's schema: whether a table or column
 * exists, and the names or definitions of a table's columns. Each one runs a query and closes its
 * cursor in finally. Errors are reported by returning false and appending text to the caller's
 * StringBuffer rather than by throwing. The two column-listing methods first check the table
 * through sqlTableIsExist, which can append to the same buffer.
 */
package com.garralin.cloudquery_leader.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.cloud.db.Column;

import java.util.List;

public class DbUtil {

    /**
     * True when the stored CREATE statement of an object with this name contains columnName
     * anywhere as a plain substring; for example, "id" also matches a table whose only column is
     * "user_id". A null table name or database returns false without querying.
     */
    public static boolean checkColumnExists(SQLiteDatabase db, String tableName
            , String columnName, StringBuffer strMsg) {
        boolean result = false ;
        if(tableName == null || db == null ){
            return false ;
        }
        Cursor cursor = null ;
        try {
            //查询一行
            String sql = "select count(*)  from sqlite_master where name = ? and sql like ?" ;
            cursor = db.rawQuery( sql , new String[]{tableName , "%" + columnName + "%"} );
            // count(*) yields a single row, so the test reduces to whether any sqlite_master row
            // matched.
            if( null != cursor && cursor.moveToFirst() && cursor.getInt(0) > 0){
                result = true;
            }
        }
        catch (Exception e) {
            if(e.getMessage() != null) {
                strMsg.append("checkColumnExists2 : " + e.getMessage());
            }
        }
        finally
        {
            if( null != cursor && !cursor.isClosed() ){
                cursor.close();
            }
        }
        return result ;
    }

    /**
     * Checks the real result columns instead of the CREATE text, so only whole names match. If the
     * query fails, for example because the table does not exist, the message is appended when
     * strMsg is given and false is returned.
     */
    public static boolean checkColumnExists2(SQLiteDatabase db, String tableName
            , String columnName, StringBuffer strMsg )
    {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            // LIMIT 0 returns only the column metadata
            String sql = "SELECT * FROM " + tableName + " LIMIT 0" ;
            cursor = db.rawQuery( sql , null);
            // getColumnIndex returns -1 for a name that is not among the result columns.
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        }catch (Exception e) {
            if(strMsg != null) {
                strMsg.append("checkColumnExists2 : " + e.getMessage());
            }
        } finally  {
            if( null != cursor && !cursor.isClosed() ){
                cursor.close();
            }
        }

        return result ;
    }

    public static boolean getTableAllFieldName(SQLiteDatabase db, String strtablename
            , List<String> TableFieldnames, StringBuffer strMsg ) {
        boolean result = false;
        Cursor cursor = null;
        String sql = "";

        strMsg.setLength(0);

        if (TableFieldnames == null) {
            strMsg.append("TableFieldnames集合未初始化！");
            return result;
        }
        TableFieldnames.clear();

        if (!sqlTableIsExist(db, strtablename, strMsg)) {
            return result;
        }
        sql = "PRAGMA table_info([" + strtablename + "])";
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                for( int i = 0 ; i < cursor.getCount() ; i++ ){
                    // moveToFirst succeeds only on a non-empty cursor, and moveToPosition(i) then
                    // selects row i.
                    if( cursor.moveToFirst() ){
                        cursor.moveToPosition(i);
                        TableFieldnames.add(cursor.getString(cursor.getColumnIndex("name")));
                    }
                }
            }
            result = true;

        } catch (Exception e) {
            strMsg.append(e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return result;
    }

    /**
     * Like getTableAllFieldName, but builds one Column per row with its name, declared type and
     * notnull flag (1 when the column is declared NOT NULL, otherwise 0).
     */
    public static boolean getTableAllFields(SQLiteDatabase db, String strtablename
            , List<Column> TableFields, StringBuffer strMsg )
    {
        boolean result = false ;
        Cursor cursor = null ;
        String sql = "" ;

        strMsg.setLength(0);

        if( TableFields == null )
        {
            strMsg.append( "TableField集合未初始化！") ;
            return result ;
        }
        TableFields.clear();

        if( !sqlTableIsExist( db , strtablename , strMsg ) ){
            return result ;
        }
        sql = "PRAGMA table_info([" + strtablename + "])" ;
        try {
            cursor = db.rawQuery( sql , null );
            if( cursor != null && cursor.getCount() > 0 ){
                Column field = null ;
                for( int i = 0 ; i < cursor.getCount() ; i++ ){
                    if( cursor.moveToFirst() ){
                        cursor.moveToPosition(i);
                        field = new Column() ;
                        field.name = cursor.getString(cursor.getColumnIndex("name"));
                        field.type = cursor.getString(cursor.getColumnIndex("type"));
                        field.notnull = cursor.getInt(cursor.getColumnIndex("notnull"));
                        TableFields.add( field ) ;
                    }
                }
            }
            result = true ;
        } catch (Exception e) {
            strMsg.append( e.getMessage() ) ;
        }finally {
            if( cursor != null ){
                cursor.close();
                cursor = null ;
            }
        }
        return result ;
    }

    /**
     * Being static synchronized, calls are serialised on the DbUtil class. It counts sqlite_master
     * rows of type 'table' with the trimmed name, so views and indexes do not count. A null name
     * or database returns false without touching strMsg.
     */
    public static synchronized boolean sqlTableIsExist(SQLiteDatabase db, String TableName, StringBuffer strMsg ){
        boolean result = false;
        Cursor cursor = null;

        if( TableName == null || db == null){
            return result;
        }

        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[]{TableName.trim()} );
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count > 0){
                    result = true;
                }
            }
            // Returning here still runs finally, so the cursor is closed on this path too.
            return result;
        }catch (Exception e){
            if(e.getMessage() != null)
            {
                strMsg.append("sqlTableIsExist : " + e.getMessage());
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }
}
