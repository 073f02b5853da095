package com.garralin.cloudquery_leader.configtask.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.patrol.bean.TrackPointEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {

    private SQLiteDatabase database;
    private String tableName;
    private List<TaskField> taskFields;
    private String dbPath;


    /**
     * 插入轨迹
     */
    public boolean insertTrackPoint(TrackPointEntity entity, StringBuffer errorMsg) {
        // The buffer is cleared so it holds only this call's messages.
        errorMsg.setLength(0);
        if (entity == null) {
            return false;
        }
        // Each call opens its own connection, and the finally block closes it.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("f_id", entity.getId());
            values.put("f_tbid", entity.getTbid());
            values.put("f_userid", entity.getF_userid());
            values.put("f_bizid", entity.getF_bizid());
            values.put("f_lon", entity.getLon());
            values.put("f_lat", entity.getLat());
            values.put("f_createtime", entity.getCreatetime());
            values.put("f_batch", entity.getBatch());
            values.put("f_time", entity.getTime());
            // The boolean is stored as 1 or 0.
            values.put("f_isapply", entity.isIsapply() ? 1 : 0);
            database.insert("tbtsk_track", null, values);
        } catch (Exception e) {
            // 处理其他异常
            errorMsg.append("insertTrackPoint error: ").append(e.toString());
            return false;
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }

        // True means no exception was thrown. The row id returned by insert is not examined.
        return true;
    }

    /**
     * 插入不存在的图斑;已存在的图斑按 saveDataType 处理:1 覆盖更新,2 只更新 ismy 字段
     */
    @Override
    public synchronized boolean insertWithUpadateDatas(List<ConfigTaskTuban> configTubans, int saveDataType, StringBuffer errorMsg) {
        // The buffer is cleared so it holds only this call's messages.
        errorMsg.setLength(0);
        if (null == configTubans) {
            errorMsg.append("需要保存的数据为空");
            return false;
        }
        Cursor cursor = null;
        SQLiteDatabase database = null;
        List<ConfigTaskTuban> failedSetIsMyTubans = new ArrayList<>();
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                //获取当前表中的所有字段信息
                cursor = database.rawQuery("select f_fieldname from task_fields where f_tablename = ?", new String[]{tableName});
                // The writable columns come from the task_fields rows for tableName, not from the
                // table's own schema. A field missing there is silently dropped.
                Set<String> allTableFieldNames = new HashSet<>();
                while (cursor.moveToNext()) {
                    allTableFieldNames.add(cursor.getString(0));
                }
                // The cursor is closed before the transaction starts. The finally block only
                // covers an exception thrown while it is still open.
                cursor.close();
                database.enableWriteAheadLogging();
                database.beginTransaction();
                int sucNum = 0;
                //循环insertorupdate
                for (ConfigTaskTuban tuban : configTubans) {
                    ContentValues values = new ContentValues();
                    List<TaskField> fields = tuban.getTaskFields();
                    String currentTbId = null;
                    for (TaskField taskField : fields) {
                        if (taskField.f_fieldname.equals("f_id")) {
                            // String.valueOf turns a null value into the text "null", so the null
                            // check below only catches a record with no f_id field at all.
                            currentTbId = String.valueOf(taskField.getValue());
                            break;
                        }
                    }
                    // This returns from inside the open transaction without marking it successful.
                    if (null == currentTbId) {
                        errorMsg.append("需要保存的数据id为空");
                        return false;
                    }
                    //当传入的爬点数据过多时,跳过数据库唯一性判断,直接插入,优化速度
                    List<ConfigTaskTuban> selectCurrentTuban = configTubans.size() < 1000 ? selectDatas(database,
                            "select * from " + tableName + " where f_id  =  '" + currentTbId.replace("'", "''") + "'", errorMsg) : null;
                    if (CollectionUtil.isNotEmpty(selectCurrentTuban)) {
                        //存在的数据,我的任务,需要设置中间表ismy字段
                        if (saveDataType == 2) {
                            // With type 2, existing records are only queued for the ismy pass
                            // after the commit. Any type other than 1 or 2 leaves existing records
                            // untouched.
                            failedSetIsMyTubans.add(tuban);
                        } else
                            //覆盖
                            if (saveDataType == 1) {
                                //除了f_shape_b和f_shape_g,其余字段都需要判断
                                for (TaskField taskField : fields) {
                                    if (!taskField.f_fieldname.equals("f_shape_b") && !taskField.f_fieldname.equals("f_shape_g")) {
                                        boolean isOuterData = false;
                                        // A nonzero f_fieldinneroutersys decides by bit 0 alone,
                                        // so 3 counts as field data and 2 does not. When it is 0,
                                        // f_isoutwork decides: 1 means not field data, any other
                                        // value means field data.
                                        if (taskField.f_fieldinneroutersys != 0)
                                            isOuterData = (taskField.f_fieldinneroutersys & 0x01) == 1;
                                        else if (taskField.f_isoutwork == 1)
                                            isOuterData = false;
                                        else
                                            isOuterData = true;
                                        //是表内字段 && 外业字段,才修改
                                        if (allTableFieldNames.contains(taskField.f_fieldname) && isOuterData) {
                                            if (null != taskField.getValue()) {
                                                switch (taskField.f_fieldtype) {
                                                    case "varchar":
                                                    case "text":
                                                    case "geometry":
                                                    case "1":
                                                    case "2":
                                                    case "4":
                                                    case "5":
                                                    case "6":
                                                    case "9":
                                                    case "10":
                                                    case "timestamp":
                                                        // These values must already be Strings, and blob
                                                        // values byte arrays. Any other type throws
                                                        // ClassCastException, which ends the whole call with
                                                        // false.
                                                        values.put(taskField.f_fieldname, (String) taskField.getValue());
                                                        break;
                                                    case "int":
                                                    case "int4":
                                                    case "8":
                                                        values.put(taskField.f_fieldname, StringUtil.getInt(taskField.getValue() == null ? "" : String.valueOf(taskField.getValue()), 0));
                                                        break;
                                                    case "decimal":
                                                    case "3":
                                                    case "7":
                                                    case "double":
                                                        // Non-numeric text throws NumberFormatException and
                                                        // ends the whole call with false.
                                                        values.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                                                        break;
                                                    case "blob":
                                                        values.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                                                        break;
                                                    default:
                                                        values.put(taskField.f_fieldname, taskField.getValue().toString());
                                                        break;
                                                }
                                            } else values.putNull(taskField.f_fieldname);
                                        }
                                    }
                                }
                                String where = " f_id  =? ";
                                long isSucc = database.update(tableName, values, where, new String[]{currentTbId});

                                Log.i("haha", "数据已经存在: " + currentTbId);
                                if (isSucc == -1L){
                                    Log.i("haha", "更新数据失败: " + currentTbId);
                                    errorMsg.append("更新数据失败!");
                                }
                            }
                    } else {
                        //不存在的插入
                        for (TaskField taskField : fields) {
                            // The two shape columns are never written by this method, on insert or
                            // on update.
                            if (taskField.f_fieldname.equals("f_shape_b") || taskField.f_fieldname.equals("f_shape_g"))
                                continue;
                            if (null != taskField.getValue()) {
                                if (allTableFieldNames.contains(taskField.f_fieldname)) {
                                    switch (taskField.f_fieldtype) {
                                        case "varchar":
                                        case "text":
                                        case "geometry":
                                        case "1":
                                        case "2":
                                        case "4":
                                        case "5":
                                        case "6":
                                        case "9":
                                        case "10":
                                        case "timestamp":
                                            values.put(taskField.f_fieldname, (String) taskField.getValue());
                                            break;
                                        case "int":
                                        case "int4":
                                        case "8":
                                            values.put(taskField.f_fieldname, StringUtil.getInt(taskField.getValue() == null ? "" : String.valueOf(taskField.getValue()), 0));
                                            break;
                                        case "decimal":
                                        case "3":
                                        case "7":
                                        case "double":
                                            values.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                                            break;
                                        case "blob":
                                            values.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                                            break;
                                        default:
                                            values.put(taskField.f_fieldname, taskField.getValue().toString());
                                            break;
                                    }
                                }
                            }
                        }
                        // A failed insert is logged and noted in errorMsg, but the batch goes on
                        // and is still committed.
                        if (-1 == database.insert(tableName, null, values)) {
                            Log.e("haha", "插入数据失败: " + currentTbId);
                            errorMsg.append("插入数据失败!");
                            continue;
                        }
                        sucNum++;
                    }
                }
                Log.i("haha", "insertDatas: " + sucNum + "==" + configTubans.size());
                // The commit happens even when some inserts failed. The method can then return
                // true with errorMsg not empty.
                database.setTransactionSuccessful();
                database.endTransaction();
                //保存数据库ismy字段
                if (CollectionUtil.isNotEmpty(failedSetIsMyTubans)) {
                    for (ConfigTaskTuban tuban : failedSetIsMyTubans) {
                        List<TaskField> fields = tuban.getTaskFields();
                        String currentTbId = null;
                        int isMy = 0;
                        for (TaskField taskField : fields) {
                            if (taskField.f_fieldname.equals("f_id"))
                                currentTbId = String.valueOf(taskField.getValue());
                            if (taskField.f_fieldname.equals("f_ismy"))
                                isMy = (int) taskField.getValue();
                        }
                        // Records with no id or with ismy 0 are skipped.
                        if (TextUtils.isEmpty(currentTbId) || isMy == 0)
                            continue;
                        if (!updateIsmy(database, isMy,
                                " f_id  =? ", new String[]{currentTbId})) {
                            return false;
                        }
                    }
                }
                return true;
            } else {
                errorMsg.append("打开数据库失败!");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 判断 media 表结构是否存在特定字段
     */
    public boolean isFieldExist(String filedName, StringBuffer errorMsg) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database == null) {
            errorMsg.append("打开" + dbPath + "失败!");
            return false;
        }
        String tableName = "media";
        // Only the constant name media is formatted into the query.
        String queryHaveBSTableSQL = String.format("select sql from sqlite_master where type = 'table' and name = '%s'", tableName);
        String sSql = null;
        Cursor c = database.rawQuery(queryHaveBSTableSQL, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    sSql = c.getString(c.getColumnIndex("sql"));
                }
            } catch (Throwable e) {
                c.close();
                throw e;
            }
        }
        if (c != null) {
            c.close();
        }
        // This is a plain substring test on the CREATE TABLE text. Any occurrence counts,
        // including inside a longer column name.
        if (sSql != null && sSql.contains(filedName)) {
            database.close();
            return true;
        } else {
            database.close();
            return false;
        }
    }

}
