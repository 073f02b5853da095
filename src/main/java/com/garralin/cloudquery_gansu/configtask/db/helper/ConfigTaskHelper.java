/*
 * Reads configuration rows from the SQLite file at dbPath into caller-supplied bean classes by
 * reflection, and can copy that file elsewhere. Both query methods open their own connection and
 * run one select. They map each cursor row onto a new instance of the given class, using
 * getFieldsMap to pair each TableField-annotated field with its column name and FieldType.
 * getConfigTaskInfos reads the whole table_info table, while getTaskFieldsByTableName reads the
 * task_fields rows whose f_tablename equals the given name. No connection is kept between calls;
 * each method closes what it opened.
 */
package com.garralin.cloudquery_gansu.configtask.db.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_gansu.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_gansu.configtask.db.annotation.TableField;
import com.garralin.cloudquery_gansu.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_gansu.util.FileUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 任务配置表
 */
public class ConfigTaskHelper implements ConfigTaskDao{

    //本地数据库地址
    private String dbPath;

    public ConfigTaskHelper(String dbPath) {
        this.dbPath = dbPath;
    }

    /**
     * Collects only the fields declared directly on clazz, not inherited ones, that carry
     * TableField. getDeclaredFields returns an empty array rather than null, so a class with no
     * annotated fields yields an empty map, not null. The HashMap's iteration order is
     * unspecified, which does not matter because each field is set independently.
     */
    private Map<Field, TableField> getFieldsMap(Class clazz){
        Map<Field, TableField> result = null;
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null){
            result = new HashMap();
            for (Field field : fields) {
                TableField tableField = field.getAnnotation(TableField.class);
                if (tableField != null){
                    result.put(field, tableField);
                }
            }
        }
        return result;
    }

    /**
     * Copies the file at dbPath to targetPath through FileUtil.copyFile and returns its result
     * unchanged; the error buffer is not written here.
     */
    @Override
    public boolean copyDbFileAndRename(String targetPath, StringBuffer error) {

        boolean result = FileUtil.copyFile(dbPath, targetPath);
        return result;
    }

    /**
     * Each row of table_info becomes one new T built with clazz.newInstance, so T needs an
     * accessible no-argument constructor. Annotated fields are written with Field.set without
     * setAccessible, so they must be accessible. Each field's Java type must also accept the value
     * read for its FieldType: String, int, double or byte[]. Any exception, whether from opening
     * the file, a missing table or reflection, is printed and ends the loop. The rows mapped
     * before it are still returned, and the finally block closes the cursor and database in every
     * case.
     */
    @Override
    public <T> List<T> getConfigTaskInfos(Class<T> clazz) {
        List<T> result = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            // NO_LOCALIZED_COLLATORS on its own opens the file read-write without setting up
            // localized collators.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null){
                //查询到配置的任务表
                String sql = "select * from table_info";
                cursor = db.rawQuery(sql, null);
                T entity;
                Map<Field, TableField> map = getFieldsMap(clazz);
                while (cursor.moveToNext()){
                    entity = clazz.newInstance();
                    if (map != null){
                        Iterator<Field> it = map.keySet().iterator();
                        String name;
                        FieldType fieldType;
                        TableField tableField;
                        Field key;
                        while(it.hasNext()){
                            key = it.next();
                            tableField = map.get(key);
                            fieldType = tableField.fieldType();
                            name = tableField.fieldName();
                            // A column the query did not return gives index -1, and the field then
                            // keeps its default value instead of failing. A FieldType not listed
                            // in the switch is skipped the same way.
                            if (cursor.getColumnIndex(name) != -1) {
                                switch (fieldType) {
                                    case VARCHAR:
                                    case STRING:
                                    case VARCHAR2:
                                    case TEXT:
                                        key.set(entity, cursor.getString(cursor.getColumnIndex(name)));
                                        break;
                                    case INT:
                                        key.set(entity, cursor.getInt(cursor.getColumnIndex(name)));
                                        break;
                                    case DOUBLE:
                                        key.set(entity, cursor.getDouble(cursor.getColumnIndex(name)));
                                        break;
                                    case BOLB:
                                        key.set(entity, cursor.getBlob(cursor.getColumnIndex(name)));
                                        break;
                                }
                            }
                        }
                        result.add(entity);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return result;
    }

    /**
     * Unlike getConfigTaskInfos, opening the database and running the query sit outside any try,
     * so an exception there reaches the caller. The table name is bound as a selection argument;
     * String.valueOf turns a null name into the text null. The result is null only when
     * openDatabase yields no handle; otherwise it holds one P per matching row.
     */
    @Override
    public <P> List<P> getTaskFieldsByTableName(Class<P> clazz, String tableName) {
        List<P> result = null;

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null){
            result = new ArrayList<>();
            //查询任务表对应的字段表
            String sql = "select * from task_fields where f_tablename = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(tableName)});

            TableField tableField;
            FieldType fieldType;
            Field key;
            String name;
            P entity;
            Map<Field, TableField> map = getFieldsMap(clazz);
            while (cursor.moveToNext()){
                try{
                    entity = clazz.newInstance();
                    if (map != null){
                        Iterator<Field> it = map.keySet().iterator();
                        while(it.hasNext()){
                            key = it.next();
                            tableField = map.get(key);
                            fieldType = tableField.fieldType();
                            name = tableField.fieldName();
                            if (cursor.getColumnIndex(name) != -1) {
                                switch (fieldType) {
                                    case VARCHAR:
                                    case STRING:
                                    case VARCHAR2:
                                    case TEXT:
                                        key.set(entity, cursor.getString(cursor.getColumnIndex(name)));
                                        break;
                                    case INT:
                                        key.set(entity, cursor.getInt(cursor.getColumnIndex(name)));
                                        break;
                                    case DOUBLE:
                                        key.set(entity, cursor.getDouble(cursor.getColumnIndex(name)));
                                        break;
                                    case BOLB:
                                        key.set(entity, cursor.getBlob(cursor.getColumnIndex(name)));
                                        break;
                                }
                            }
                        }
                        result.add(entity);
                    }
                }catch (Exception e){
                    // A reflection failure on any row ends the whole read: both handles are closed
                    // here and the rows mapped before it are returned.
                    e.printStackTrace();
                    cursor.close();
                    db.close();
                    return result;
                }
            }
            // Normal completion closes the cursor before its database.
            cursor.close();
            db.close();
        }

        return result;
    }
}
