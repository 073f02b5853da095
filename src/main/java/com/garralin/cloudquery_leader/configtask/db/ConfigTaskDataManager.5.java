package com.garralin.cloudquery_leader.configtask.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates ConfigTaskTuban rows for the ConfigTaskDataDao interface. Every method is
 * synchronized on this instance. Except for the overload that takes a caller's database, each call
 * opens its own connection to dbPath and closes it before returning.
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    private SQLiteDatabase database;
    private String dbPath;
    private String tableName;

    /**
     * Returns true only if every entry in the fixed config list has at least one matching media
     * row for the given gallery id. It returns false as soon as one type has none, and also when
     * the list parses to empty.
     */
    public boolean isMediaMeetLimitCondition(String galleryId){
        String jsonstr = "[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"景观照片\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"土层厚度\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"土壤质地判断照片\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"土壤样品照片\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4},{\"id\":\"80bcf257-81d3-4972-8dec-4589cd355232\",\"type\":\"生物多样性取土过程\",\"color\":\"#0D229A\",\"amount\":\"3\",\"typetype\":5},{\"id\":\"051fd89c-36cd-44eb-a6b0-2fe77e337826\",\"type\":\"生物多样性样品照片\",\"color\":\"#05871D\",\"amount\":\"3\",\"typetype\":6}]";
        List<AutoMediaConfig> autoMediaConfigs = JSON.parseArray(jsonstr, AutoMediaConfig.class);
        if(CollectionUtil.isEmpty(autoMediaConfigs)){
            return false;
        }


        boolean photo_flag = true;
        for (AutoMediaConfig mediaconfig : autoMediaConfigs) {
            // The typetype value is written into the SQL text, while the gallery id is bound to
            // the single placeholder. The args array therefore has to stay exactly one element
            // long.
            StringBuffer sb = new StringBuffer("f_galleryid = ? and f_typetype = "+mediaconfig.getTypetype());
            int num = getMediaNum(sb.toString(),new String[]{galleryId},new StringBuffer());
            // Only zero rows fails the check. One row is enough for each type to pass.
            if(num<1){
                photo_flag = false;
                break;
            }
        }

        return photo_flag;
    }

    /**
     * Sets f_status to 3 on every row of tableName whose status is 4 or 8. Returns false if the
     * open or the update throws.
     */
    public synchronized boolean restUploadState(){
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase
                    .openDatabase(dbPath, null,
                            SQLiteDatabase.OPEN_READWRITE
                                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database == null){
                return false;
            }
            //启动WAL
            database.enableWriteAheadLogging();
            ContentValues v=new ContentValues();
            v.put("f_status", Integer.valueOf(3));
            database.update(tableName,v,"f_status = ? or f_status = ?",new String[]{String.valueOf(4),String.valueOf(8)});
            // 关闭数据库
            database.close();
            return true;
        } catch (Exception e) {
            return false;
        }finally {
            if(database!=null&&database.isOpen()){
                database.close();
            }
        }
    }

    /**
     * Reads rows through a connection the caller owns, and leaves it open. Returns null if db is
     * null or any read fails, and an empty list if the query matches nothing. The message buffer
     * must be non-null, since the catch appends to it.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(SQLiteDatabase db,String sql, StringBuffer message){
        ConfigTaskTuban data = null;

        if(db == null){
            return null;
        }

        Cursor cursor = null;
        try {
            List<ConfigTaskTuban> datas = new ArrayList<ConfigTaskTuban>();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                data = new ConfigTaskTuban();
                // Each row gets its own field list from copyTaskFiled(), so values set for one row
                // are kept apart from the next.
                data.setTaskFields(copyTaskFiled());
                for (TaskField field : data.getTaskFields()) {
                    // 获取数据
                    if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")|| field.f_fieldtype.equals("timestamp")) {
                        // If the column is missing, getColumnIndex returns -1 and the getter
                        // throws. The catch then drops every row read so far and returns null.
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("text")||field.f_fieldtype.equals("geometry")|| field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }
                    else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("6")
                            ||field.f_fieldtype.equals("8")){
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("int4")||field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("3")
                            ||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("decimal") ||
                            field.f_fieldtype.equals("3")||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("blob")) {
                        field.setValue(cursor.getBlob(cursor
                                .getColumnIndex(field.f_fieldname)));
                    }
                }
                datas.add(data);
            }
            // The finally block closes the cursor again only if it is still open. This early close
            // just releases it before the list is returned.
            if(!cursor.isClosed()) cursor.close();
            return datas;

        } catch (Exception e) {
            // getMessage() may be null, in which case the text "null" is appended.
            message.append(e.getMessage());
        } finally {
            // 关闭记录集对象
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        // Reached only through the catch. Callers can tell a failure (null) from no matches (an
        // empty list).
        return null;
    }

    /**
     * Runs a complete SQL string on a read-only connection, using the fields from copyTaskFiled().
     * The rule for null versus an empty list is the same as in the overload above.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String sql, StringBuffer message) {
        SQLiteDatabase database = null;
        ConfigTaskTuban data = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase
                    .openDatabase(dbPath, null,
                            SQLiteDatabase.OPEN_READONLY
                                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            //启动WAL
            database.enableWriteAheadLogging();

            List<ConfigTaskTuban> datas = new ArrayList<ConfigTaskTuban>();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                data = new ConfigTaskTuban();
                data.setTaskFields(copyTaskFiled());
                for (TaskField field : data.getTaskFields()) {
                    // 获取数据
                    if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")|| field.f_fieldtype.equals("timestamp")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("text")||field.f_fieldtype.equals("geometry")|| field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }
                    else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("6")
                            ||field.f_fieldtype.equals("8")){
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("int4")||field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("3")
                            ||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("decimal") ||
                            field.f_fieldtype.equals("3")||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("blob")) {
                        field.setValue(cursor.getBlob(cursor
                                .getColumnIndex(field.f_fieldname)));
                    }
                }
                datas.add(data);
            }
            if(!cursor.isClosed()) cursor.close();
            return datas;

        } catch (Exception e) {
            message.append(e.getMessage());
        } finally {
            // 关闭记录集对象
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // 关闭数据库
            if (database != null){
                database.close();
            }
        }
        return null;
    }

    /**
     * Builds "select * from tablename" plus optional clauses, and binds args to the ? placeholders
     * in where. The table name and all clauses are joined in as raw text.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String tablename, List<TaskField> taskFields,String where, String[] args,String orderBy, String limit,
                                                          StringBuffer message) {
        SQLiteDatabase database = null;
        ConfigTaskTuban data = null;
        Cursor cursor = null;
        String sql = "select * from "+tablename+" ";
        try {
            database = SQLiteDatabase
                    .openDatabase(dbPath, null,
                            SQLiteDatabase.OPEN_READONLY
                                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            //启动WAL
            database.enableWriteAheadLogging();

            List<ConfigTaskTuban> datas = new ArrayList<ConfigTaskTuban>();
            if(!TextUtils.isEmpty(where)) {
                // A where string without the word "where" gets the keyword added in front, e.g.
                // "f_status = ?" becomes " where f_status = ? ".
                if(!where.contains("where")) {
                    sql = sql + " where "+where+" ";
                }else {
                    sql = sql + " and ( "+where+" )";
                }
            }
            if(!TextUtils.isEmpty(orderBy)) {
                // An orderBy value without "order by" gets the keyword added. If it already
                // contains it, the value is appended as given.
                if(!orderBy.contains("order by")) {
                    sql = sql + " order by "+orderBy+" ";
                }else {
                    sql = sql + orderBy;
                }
            }
            if(!TextUtils.isEmpty(limit)) {
                // limit is appended verbatim, so it must carry its own keyword, e.g. "limit 20" or
                // "limit 20 offset 40".
                sql = sql + " "+limit;
            }
            Log.i("yk-->",sql);
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                data = new ConfigTaskTuban();
                data.setTaskFields(copyTaskFiled(taskFields));
                for (TaskField field : data.getTaskFields()) {
                    // 获取数据
                    if (field.f_fieldtype.equals("varchar")||field.f_fieldtype.equals("geometry")||field.f_fieldtype.equals("text")||field.f_fieldtype.equals("1") ||
                            field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")|| field.f_fieldtype.equals("timestamp")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }  else if (field.f_fieldtype.equals("int")||field.f_fieldtype.equals("int4")||field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("double")||field.f_fieldtype.equals("decimal")
                            ||field.f_fieldtype.equals("3")||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("blob")) {
                        field.setValue(cursor.getBlob(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }
                }
                datas.add(data);
            }
            if(!cursor.isClosed()) cursor.close();
            return datas;

        } catch (Exception e) {
            message.append(e.getMessage());
        } finally {
            // 关闭记录集对象
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // 关闭数据库
            if (database != null){
                database.close();
            }
        }
        return null;
    }

    /**
     * Same as the raw-SQL overload, except the field list comes from the caller's taskFields
     * instead of the default. The branch order and the null/empty rules match the other overloads.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String sql, List<TaskField> taskFields, StringBuffer message) {
        SQLiteDatabase database = null;
        ConfigTaskTuban data = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase
                    .openDatabase(dbPath, null,
                            SQLiteDatabase.OPEN_READONLY
                                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            //启动WAL
            database.enableWriteAheadLogging();

            List<ConfigTaskTuban> datas = new ArrayList<ConfigTaskTuban>();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                data = new ConfigTaskTuban();
                data.setTaskFields(copyTaskFiled(taskFields));
                for (TaskField field : data.getTaskFields()) {
                    // 获取数据
                    if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")|| field.f_fieldtype.equals("timestamp")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("text")||field.f_fieldtype.equals("geometry")|| field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }
                    else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("6")
                            || field.f_fieldtype.equals("8")){
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("int4")||field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("3")
                            ||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("decimal") ||
                            field.f_fieldtype.equals("3")||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("blob")) {
                        field.setValue(cursor.getBlob(cursor
                                .getColumnIndex(field.f_fieldname)));
                    }
                }
                datas.add(data);
            }
            if(!cursor.isClosed()) cursor.close();
            return datas;

        } catch (Exception e) {
            message.append(e.getMessage());
        } finally {
            // 关闭记录集对象
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // 关闭数据库
            if (database != null){
                database.close();
            }
        }
        return null;
    }
}
