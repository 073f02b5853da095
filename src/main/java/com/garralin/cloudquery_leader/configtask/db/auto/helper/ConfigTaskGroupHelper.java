/*
 * Reads task group rows from the tbtsk_group table of the SQLite file at dbPath, keeping only rows
 * whose f_tablename equals tableName, except in the two existence checks, which look at the whole
 * table. Each querying method opens its own connection and runs a parameterized select. It fills
 * one new TaskGroupInfo per row by reflection, using the TableField annotations on its fields, and
 * closes cursor and connection in finally. getTabInfos also sorts the tab rows and groups them
 * into TabTaskInfo pages, and getTabInfo searches those pages by name. Exceptions are printed and
 * swallowed, so callers get an empty list, null or false instead of an error.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.ConfigTaskGroupDao;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 属性为默认的配置化项目分组的表相关操作
 */
public class ConfigTaskGroupHelper implements ConfigTaskGroupDao<TaskGroupInfo> {

    /**
     * Path of the SQLite file, read again on every call because each method opens a fresh
     * connection, so changing it redirects all later calls.
     */
    public String dbPath;
    /**
     * Matched against the f_tablename column as a bound query argument; it is not the name of the
     * table read, which is always tbtsk_group.
     */
    public String tableName;

    public ConfigTaskGroupHelper(String dbPath, String tableName) {
        this.dbPath = dbPath;
        this.tableName = tableName;
    }

    /**
     * 获取类中带 TableField 注解的成员变量
     */
    private Map<Field, TableField> getFieldsMap(Class objectClass) {
        // Only fields declared on objectClass itself are scanned, not inherited ones. Fields
        // without TableField are left out, so they keep their defaults when rows are mapped. The
        // result is a HashMap, so the order in which fields are filled is unspecified.
        Field[] fields = objectClass.getDeclaredFields();
        if (fields != null) {
            Map<Field, TableField> fieldMap = new HashMap<Field, TableField>();
            for (Field field : fields) {
                TableField tableField = field.getAnnotation(TableField.class);
                if (tableField != null) {
                    fieldMap.put(field, tableField);
                }
            }
            return fieldMap;
        }
        return null;
    }

    /**
     * Returns true only when DbUtil.sqlTableIsExist reports tbtsk_group present and isGroupRecord
     * then finds a row. The row check ignores tableName, so rows belonging to any table count.
     */
    @Override
    public boolean checkGroupExist() {
        SQLiteDatabase database = null;
        try {
            // The flags do not include OPEN_READONLY, so the file is opened read-write, without
            // localized collator support.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {

                if(DbUtil.sqlTableIsExist(database, "tbtsk_group", new StringBuffer())){
                    // isGroupRecord opens a second connection to the same file while this one is
                    // still open; this one is closed only in finally.
                    if(isGroupRecord()){
                        return true;
                    }
                }else{
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        // Reached when the table exists but has no rows, when the connection is null, or after an
        // exception.
        return false;
    }

    /**
     * Returns the rows whose f_tablename equals tableName, in whatever order SQLite yields them,
     * since there is no order by. The list is never null: it is empty when nothing matches, and
     * after an exception it holds the rows mapped before the failure.
     */
    @Override
    public List<TaskGroupInfo> getAllTaskGroupInfos() {
        List<TaskGroupInfo> taskGroupInfos = new ArrayList<TaskGroupInfo>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                StringBuilder sql = new StringBuilder();
                sql.append("select * from tbtsk_group where f_tablename = ?");
                // tableName is bound as an argument rather than spliced into the SQL text.
                cursor = database.rawQuery(sql.toString(), new String[]{tableName});
                // Built once per query and reused for every row, since the annotated fields are
                // the same for each object.
                Map<Field, TableField> fieldsMap = getFieldsMap(TaskGroupInfo.class);
                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfo = new TaskGroupInfo();
                    if (fieldsMap != null) {
                        for (Field key : fieldsMap.keySet()) {
                            TableField tableField = fieldsMap.get(key);
                            FieldType type = tableField.fieldType();
                            String fName = tableField.fieldName();
                            // getColumnIndex returns -1 for a column absent from the result, and
                            // such a field is skipped, keeping whatever value the TaskGroupInfo
                            // constructor gave it.
                            if (cursor.getColumnIndex(fName) != -1) {
                                // The annotation's fieldType picks the cursor getter: VARCHAR,
                                // VARCHAR2, STRING and TEXT all read as strings. A fieldType
                                // without a case here leaves the field unset.
                                switch (type) {
                                    case INT:
                                        key.set(taskGroupInfo, cursor.getInt(cursor.getColumnIndex(fName)));
                                        break;
                                    case VARCHAR:
                                    case VARCHAR2:
                                    case STRING:
                                    case TEXT:
                                        key.set(taskGroupInfo, cursor.getString(cursor.getColumnIndex(fName)));
                                        break;
                                    case DOUBLE:
                                        key.set(taskGroupInfo, cursor.getDouble(cursor.getColumnIndex(fName)));
                                        break;
                                    case BOLB:
                                        key.set(taskGroupInfo, cursor.getBlob(cursor.getColumnIndex(fName)));
                                        break;
                                }
                            }
                        }
                        // Added after all of its annotated fields have been copied from the
                        // current cursor row.
                        taskGroupInfos.add(taskGroupInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return taskGroupInfos;
    }

    @Override
    public TaskGroupInfo getGroupInfoById(String id) {
        TaskGroupInfo taskGroupInfo = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        // A null or empty id returns null without opening the database.
        if(!TextUtils.isEmpty(id)){
            try {
                database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (database != null) {
                    StringBuilder sql = new StringBuilder();
                    sql.append("select * from tbtsk_group WHERE f_id = ? and f_tablename = ? ");
                    cursor = database.rawQuery(sql.toString(),new String[]{id, tableName});
                    Map<Field, TableField> fieldsMap = getFieldsMap(TaskGroupInfo.class);
                    // Created before the loop, so when no row matches, the caller gets an empty
                    // TaskGroupInfo rather than null.
                    taskGroupInfo = new TaskGroupInfo();
                    // If several rows share the id, each later row overwrites the fields set by
                    // the earlier one, so the last row read wins.
                    while (cursor.moveToNext()) {


                        if (fieldsMap != null) {
                            for (Field key : fieldsMap.keySet()) {
                                TableField tableField = fieldsMap.get(key);
                                FieldType type = tableField.fieldType();
                                String fName = tableField.fieldName();

                                if (cursor.getColumnIndex(fName) != -1) {
                                    switch (type) {
                                        case INT:
                                            key.set(taskGroupInfo, cursor.getInt(cursor.getColumnIndex(fName)));
                                            break;
                                        case VARCHAR:
                                        case VARCHAR2:
                                        case STRING:
                                        case TEXT:
                                            key.set(taskGroupInfo, cursor.getString(cursor.getColumnIndex(fName)));
                                            break;
                                        case DOUBLE:
                                            key.set(taskGroupInfo, cursor.getDouble(cursor.getColumnIndex(fName)));
                                            break;
                                        case BOLB:
                                            key.set(taskGroupInfo, cursor.getBlob(cursor.getColumnIndex(fName)));
                                            break;
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including one partway through mapping a row, discards the partly
                // filled object and returns null.
                taskGroupInfo = null;
            }finally {
                if (cursor != null)
                    cursor.close();
                if (database != null)
                    database.close();
            }
        }
        return taskGroupInfo;
    }

    /**
     * Does a linear search of the tabs built by getTabInfos and returns the first whose tabName
     * equals tabName. Each call re-runs the query and the grouping. A null name, no tabs, or no
     * match all give null.
     */
    @Override
    public TabTaskInfo getTabInfo(String tabName) {
        if(tabName == null)
            return null;

        List<TabTaskInfo> tabInfos = getTabInfos();

        if(CollectionUtil.isEmpty(tabInfos))
            return null;

        for (TabTaskInfo tabInfo : tabInfos) {

            if(tabName.equals(tabInfo.tabName))
                return tabInfo;
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when no tab-coded rows exist for tableName or the query
     * fails before any row is read. Otherwise it returns one TabTaskInfo per distinct
     * f_subgroupname.
     */
    @Override
    public List<TabTaskInfo> getTabInfos() {
        List<TaskGroupInfo> allTabList = new ArrayList<>();
        List<TabTaskInfo> allList = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                StringBuilder sql = new StringBuilder();
                sql.append("select * from tbtsk_group WHERE f_groupcode = ? and f_tablename = ? ");
                // GroupCode.getCode(TAB) supplies the stored code that marks tab rows, so only
                // those rows are read.
                cursor = database.rawQuery(sql.toString(), new String[]{GroupCode.getCode(GroupCode.TAB), tableName});
                Map<Field, TableField> fieldsMap = getFieldsMap(TaskGroupInfo.class);
                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfo = new TaskGroupInfo();
                    if (fieldsMap != null) {
                        for (Field key : fieldsMap.keySet()) {
                            TableField tableField = fieldsMap.get(key);
                            FieldType type = tableField.fieldType();
                            String fName = tableField.fieldName();
                            if (cursor.getColumnIndex(fName) != -1) {
                                switch (type) {
                                    case INT:
                                        key.set(taskGroupInfo, cursor.getInt(cursor.getColumnIndex(fName)));
                                        break;
                                    case VARCHAR:
                                    case VARCHAR2:
                                    case STRING:
                                    case TEXT:
                                        key.set(taskGroupInfo, cursor.getString(cursor.getColumnIndex(fName)));
                                        break;
                                    case DOUBLE:
                                        key.set(taskGroupInfo, cursor.getDouble(cursor.getColumnIndex(fName)));
                                        break;
                                    case BOLB:
                                        key.set(taskGroupInfo, cursor.getBlob(cursor.getColumnIndex(fName)));
                                        break;
                                }
                            }
                        }
                        allTabList.add(taskGroupInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        // Sorting and grouping run after the connection is closed, on the rows already copied into
        // allTabList.
        if(CollectionUtil.isNotEmpty(allTabList)){

            // 对任务组信息按 f_grouporder 排序，再按 f_subgroupname 分到各 tab 页
            Collections.sort(allTabList, new Comparator<TaskGroupInfo>() {
                // Sorts ascending by f_grouporder. Collections.sort is stable, so rows with equal
                // order keep the order the query returned them in.
                @Override
                public int compare(TaskGroupInfo o1, TaskGroupInfo o2) {

                    return o1.f_grouporder - o2.f_grouporder;
                }
            });

            // Tabs are created in the order their first row appears after sorting, so each tab is
            // placed by the lowest f_grouporder it holds. Example: rows (order 2, tab A), (1, B),
            // (3, A) sort to B, A, A and give tab B with one row, then tab A with the rows of
            // order 2 and 3.
            allList = new ArrayList<>();
            for (TaskGroupInfo info : allTabList) {
                boolean find = false;
                // Linear search over the tabs found so far. TextUtils.equals treats two null names
                // as equal, so rows without f_subgroupname share a single tab.
                for (TabTaskInfo tabTaskInfo : allList) {
                    if(TextUtils.equals(info.f_subgroupname, tabTaskInfo.tabName)){
                        tabTaskInfo.infos.add(info);

                        find = true;
                        break;
                    }
                }

                // subCode and tabName come from the first row seen for the tab, which is the one
                // with the lowest f_grouporder in it.
                if(!find){

                    TabTaskInfo taskInfo = new TabTaskInfo();
                    allList.add(taskInfo);
                    taskInfo.subCode = info.f_subgroupcode;
                    taskInfo.tabName = info.f_subgroupname;
                    taskInfo.infos = new ArrayList<>();

                    taskInfo.infos.add(info);
                }
            }

        }

        return allList;
    }

    /**
     * Returns the rows matching both the stored code of groupCode and tableName, in query order. A
     * null groupCode makes the switch in GroupCode.getCode throw inside the try, so the result is
     * then an empty list.
     */
    @Override
    public List<TaskGroupInfo> getTaskGroupInfosByGroupCode(GroupCode groupCode) {
        List<TaskGroupInfo> taskGroupInfos = new ArrayList<TaskGroupInfo>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                StringBuilder sql = new StringBuilder();
                sql.append("select * from tbtsk_group WHERE f_groupcode = ? and f_tablename = ? ");
                cursor = database.rawQuery(sql.toString(), new String[]{GroupCode.getCode(groupCode), tableName});
                Map<Field, TableField> fieldsMap = getFieldsMap(TaskGroupInfo.class);
                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfo = new TaskGroupInfo();
                    if (fieldsMap != null) {
                        for (Field key : fieldsMap.keySet()) {
                            TableField tableField = fieldsMap.get(key);
                            FieldType type = tableField.fieldType();
                            String fName = tableField.fieldName();
                            if (cursor.getColumnIndex(fName) != -1) {
                                switch (type) {
                                    case INT:
                                        key.set(taskGroupInfo, cursor.getInt(cursor.getColumnIndex(fName)));
                                        break;
                                    case VARCHAR:
                                    case VARCHAR2:
                                    case STRING:
                                    case TEXT:
                                        key.set(taskGroupInfo, cursor.getString(cursor.getColumnIndex(fName)));
                                        break;
                                    case DOUBLE:
                                        key.set(taskGroupInfo, cursor.getDouble(cursor.getColumnIndex(fName)));
                                        break;
                                    case BOLB:
                                        key.set(taskGroupInfo, cursor.getBlob(cursor.getColumnIndex(fName)));
                                        break;
                                }
                            }
                        }
                        taskGroupInfos.add(taskGroupInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return taskGroupInfos;
    }


    /**
     * Uses the same filter and null handling as getTaskGroupInfosByGroupCode, but the sorting is
     * done in SQL, which orders ascending by default. Rows with equal f_fieldorder come back in an
     * order SQLite does not fix.
     */
    @Override
    public List<TaskGroupInfo> getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode groupCode) {
        List<TaskGroupInfo> taskGroupInfos = new ArrayList<TaskGroupInfo>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                StringBuilder sql = new StringBuilder();
                sql.append("select * from tbtsk_group WHERE f_groupcode = ? and f_tablename = ? order by f_fieldorder");
                cursor = database.rawQuery(sql.toString(), new String[]{GroupCode.getCode(groupCode), tableName});
                Map<Field, TableField> fieldsMap = getFieldsMap(TaskGroupInfo.class);
                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfo = new TaskGroupInfo();
                    if (fieldsMap != null) {
                        for (Field key : fieldsMap.keySet()) {
                            TableField tableField = fieldsMap.get(key);
                            FieldType type = tableField.fieldType();
                            String fName = tableField.fieldName();
                            if (cursor.getColumnIndex(fName) != -1) {
                                switch (type) {
                                    case INT:
                                        key.set(taskGroupInfo, cursor.getInt(cursor.getColumnIndex(fName)));
                                        break;
                                    case VARCHAR:
                                    case VARCHAR2:
                                    case STRING:
                                    case TEXT:
                                        key.set(taskGroupInfo, cursor.getString(cursor.getColumnIndex(fName)));
                                        break;
                                    case DOUBLE:
                                        key.set(taskGroupInfo, cursor.getDouble(cursor.getColumnIndex(fName)));
                                        break;
                                    case BOLB:
                                        key.set(taskGroupInfo, cursor.getBlob(cursor.getColumnIndex(fName)));
                                        break;
                                }
                            }
                        }
                        taskGroupInfos.add(taskGroupInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return taskGroupInfos;
    }

    /**
     * True when tbtsk_group holds at least one row for any f_tablename; only the first row is
     * fetched. A missing table makes rawQuery throw, which is caught, so the result is false.
     */
    @Override
    public boolean isGroupRecord() {
        boolean ret = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try{
            db = SQLiteDatabase.openDatabase(dbPath,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            if(db != null){
                cursor = db.rawQuery("select * from tbtsk_group",null);

                if(cursor.moveToNext()){
                    ret = true;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        finally {

            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return ret;
    }
}
