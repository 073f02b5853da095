/*
 * Reads the enumeration-domain table of a SQLite file into objects of a caller-supplied class,
 * using the same annotation-driven row mapping as ConfigTaskHelper. It also copies the file on
 * request. Each call opens its own connection to dbPath and closes it in finally.
 */
package com.garralin.cloudquery_leader.configtask.db.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.util.FileUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnumHelper {

    private String dbPath;
    private static final String TABLE_ENUMDOMAIN = "tbdm_enumeratordomain";
    private static final String TABLE_VALUE= "tbdm_enumeratorvalue";

    public EnumHelper(String path){
        this.dbPath = path;
    }

    /**
     * Keeps only this class's declared fields that carry TableField; inherited fields are not
     * mapped.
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

    public boolean copyDbFileAndRename(String fileName,StringBuffer errMsg) {

        // Returns FileUtil.copyFile's result for copying dbPath to fileName; errMsg is not
        // written.
        return FileUtil.copyFile(dbPath,fileName);
    }


    /**
     * Returns one T per row of tbdm_enumeratordomain. T needs a no-argument constructor and
     * annotated fields writable by Field.set. An exception is printed and the objects mapped
     * before it are returned, so an empty list can mean either an empty table or a failure.
     */
    public <T> List<T> queryAll(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                String sql = "select * from "+TABLE_ENUMDOMAIN;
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
                            // A column the table lacks returns -1 and leaves the field untouched.
                            if(-1 != (index = cursor.getColumnIndex(name))){
                                // Text types use getString, and INT, DOUBLE and BOLB use their own
                                // getters; any other FieldType leaves the field as constructed.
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
                        // The object is added once all its fields are handled, even when none of
                        // them matched a column.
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
}
