/*
 * Reads configuration-task records from a SQLite file at a fixed path and maps each row onto
 * instances of a caller-supplied class by reflection. It also copies that file and updates one
 * table. Every public method opens its own connection to dbPath, runs one query or update and
 * closes the cursor and connection in finally, so no connection is held between calls and the
 * calls need no order. The three readers share one mapping scheme. getFieldsMap picks the fields
 * carrying TableField, and for each row the column named by the annotation is read with the cursor
 * getter that matches its FieldType.
 */
package com.garralin.cloudquery_leader.configtask.db.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.FileUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigTaskHelper implements ConfigTaskDao {
    /**
     * Path of the SQLite file and the only state; it is fixed at construction and reopened by each
     * call.
     */
    private String dbPath;

    public ConfigTaskHelper(String path){
        this.dbPath = path;
    }

    /**
     * Collects only the class's own declared fields that carry TableField, keyed by Field;
     * getDeclaredFields skips superclasses, so inherited fields are never mapped. A class with no
     * annotated fields yields an empty map, and each row then becomes a default-constructed object
     * with nothing set. Being a HashMap, it fills fields in no set order, which is harmless
     * because each column is read independently.
     */
    private Map<Field, TableField> getFieldsMap(Class clazz){
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null) {
            Map<Field, TableField> map = new HashMap<>();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                TableField aField = field.getAnnotation(TableField.class);
                if (aField != null) {
                    map.put(field, aField);
                }
            }
            return map;
        }
        return null;
    }

    @Override
    public boolean copyDbFileAndRename(String fileName,StringBuffer errMsg) {

        // The result is whatever FileUtil.copyFile reports for copying the file at dbPath to
        // fileName; errMsg is not written here.
        return FileUtil.copyFile(dbPath,fileName);
    }

    /**
     * Returns every row of table_info as a T. T needs a no-argument constructor reachable by
     * newInstance, and each annotated field must be writable by Field.set without setAccessible.
     * Any exception is printed and ends the loop, and the rows mapped before it are still
     * returned, so a failure yields a partial or empty list rather than null.
     */
    @Override
    public <T> List<T> getAllConfigTaskInfos(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                String sql = "select * from table_info";
                cursor = db.rawQuery(sql, null);
                // Built once per query, not once per row.
                Map<Field, TableField> fMap = getFieldsMap(clazz);
                while (cursor.moveToNext()) {
                    T t = clazz.newInstance();
                    if (fMap != null) {
                        Set<Field> fields = fMap.keySet();
                        for (Field field:fields) {
                            TableField tableField = fMap.get(field);
                            FieldType fieldType = tableField.fieldType();
                            String name = tableField.fieldName();
                            int index = -1;
                            // A column missing from the result set gives -1 and leaves the field
                            // at its constructor value, so a bean may declare fields the table
                            // lacks.
                            if(-1 != (index = cursor.getColumnIndex(name))){
                                // The four text types share getString. INT, DOUBLE and BOLB use
                                // the matching getter, and Field.set unboxes the value into a
                                // primitive field. Any other FieldType leaves the field unset.
                                if(fieldType == FieldType.VARCHAR||fieldType == FieldType.STRING||fieldType == FieldType.VARCHAR2||fieldType == FieldType.TEXT){
                                    String s = cursor.getString(cursor.getColumnIndex(name));
                                    field.set(t, s);
                                }
                                else if(fieldType == FieldType.INT){
                                    int i = cursor.getInt(cursor.getColumnIndex(name));
                                    field.set(t, i);
                                }
                                else if(fieldType == FieldType.DOUBLE){
                                    double aDouble = cursor.getDouble(cursor.getColumnIndex(name));
                                    field.set(t, aDouble);
                                }
                                else if(fieldType == FieldType.BOLB){
                                    byte[] blob = cursor.getBlob(cursor.getColumnIndex(name));
                                    field.set(t, blob);
                                }
                                else{
                                    continue;
                                }
                            }
                        }
                        // Each row adds one object even if none of its columns matched.
                        list.add(t);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return list;
    }

    /**
     * Uses the same mapping as getAllConfigTaskInfos but keeps only top-level rows when table_info
     * has an f_parentobjid column. Unlike that method, any exception makes it return null instead
     * of a partial list, so callers must check for null.
     */
    @Override
    public <T> List<T> getConfigTaskInfos(Class<T> clazz) {
            List<T> list = new ArrayList<>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (db != null) {
                    String sql = "select * from table_info";
                    StringBuffer stringBuffer = new StringBuffer();
                    // The column check lets the same code read files that lack f_parentobjid; its
                    // message buffer is local and discarded.
                    boolean hasExistField = DbUtil.checkColumnExists2(db, "table_info", "f_parentobjid", stringBuffer);
                    if(hasExistField){
                        // Keeps rows whose parent id is empty, the text 'null' or SQL NULL. For
                        // rows with parents '', 'null', NULL and 'a1', the first three are
                        // returned and the 'a1' row is dropped.
                        sql = "select * from table_info where f_parentobjid = '' or f_parentobjid = 'null' or f_parentobjid is null ";
                    }
                    cursor = db.rawQuery(sql, null);
                    Map<Field, TableField> fMap = getFieldsMap(clazz);
                    while (cursor.moveToNext()) {
                        T t = clazz.newInstance();
                        if (fMap != null) {
                            Set<Field> fields = fMap.keySet();
                            for (Field field:fields) {
                                TableField tableField = fMap.get(field);
                                FieldType fieldType = tableField.fieldType();
                                String name = tableField.fieldName();
                                int index = -1;
                                if(-1 != (index = cursor.getColumnIndex(name))){
                                    if(fieldType == FieldType.VARCHAR||fieldType == FieldType.STRING||fieldType == FieldType.VARCHAR2||fieldType == FieldType.TEXT){
                                        String s = cursor.getString(cursor.getColumnIndex(name));
                                        field.set(t, s);
                                    }
                                    else if(fieldType == FieldType.INT){
                                        int i = cursor.getInt(cursor.getColumnIndex(name));
                                        field.set(t, i);
                                    }
                                    else if(fieldType == FieldType.DOUBLE){
                                        double aDouble = cursor.getDouble(cursor.getColumnIndex(name));
                                        field.set(t, aDouble);
                                    }
                                    else if(fieldType == FieldType.BOLB){
                                        byte[] blob = cursor.getBlob(cursor.getColumnIndex(name));
                                        field.set(t, blob);
                                    }
                                    else{
                                        continue;
                                    }
                                }
                            }
                            list.add(t);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
            return list;
    }

    /**
     * Returns the task_fields rows whose f_tablename equals tableName, mapped as in
     * getAllConfigTaskInfos. It returns an empty list when no row matches and null if anything
     * throws, including opening the file.
     */
    @Override
    public <P> List<P> getTaskFieldsByTableName(Class<P> clazz, String tableName) {
        List<P> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sql = "select * from task_fields where f_tablename = ?";
            // Bound as a parameter, so the name is never spliced into the SQL; String.valueOf
            // turns a null tableName into the text "null", which matches only rows holding that
            // literal.
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tableName)});
            Map<Field, TableField> fMap = getFieldsMap(clazz);
            while (cursor.moveToNext()){
                P p = clazz.newInstance();
                if (fMap != null) {
                    Set<Field> fields = fMap.keySet();
                    for (Field field:fields) {
                        TableField tableField = fMap.get(field);
                        FieldType fieldType = tableField.fieldType();
                        String name = tableField.fieldName();
                        int index = -1;
                        if(-1 != (index = cursor.getColumnIndex(name))){
                            if(fieldType == FieldType.VARCHAR||fieldType == FieldType.STRING||fieldType == FieldType.VARCHAR2||fieldType == FieldType.TEXT){
                                String s = cursor.getString(cursor.getColumnIndex(name));
                                field.set(p, s);
                            }
                            else if(fieldType == FieldType.INT){
                                int i = cursor.getInt(cursor.getColumnIndex(name));
                                field.set(p, i);
                            }
                            else if(fieldType == FieldType.DOUBLE){
                                double aDouble = cursor.getDouble(cursor.getColumnIndex(name));
                                field.set(p, aDouble);
                            }
                            else if(fieldType == FieldType.BOLB){
                                byte[] blob = cursor.getBlob(cursor.getColumnIndex(name));
                                field.set(p, blob);
                            }
                            else{
                                continue;
                            }
                        }
                    }
                    list.add(p);
                }
            }
            // The cursor is closed before returning, which is why finally checks isClosed before
            // closing it again.
            cursor.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null&&!cursor.isClosed()){
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }
        return null;
    }

    /**
     * Writes bizId and bizName into every table_info row whose f_tablename equals tableName. A
     * name with no match changes nothing, and the updated row count is not returned. Exceptions
     * are printed and swallowed, so the caller cannot tell success from failure.
     */
    @Override
    public void updateTableInfo(String bizId, String bizName, String tableName) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("f_bizid", bizId);
                values.put("f_bizname", bizName);
                db.update("table_info",values,"f_tablename = ?",new String[]{tableName});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
}
