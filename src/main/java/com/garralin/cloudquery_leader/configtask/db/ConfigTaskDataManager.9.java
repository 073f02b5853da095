package com.garralin.cloudquery_leader.configtask.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Each method opens the database at dbPath itself and closes it before returning, except the
 * updateIsmy overload that is handed a database. The synchronized methods run one at a time per
 * instance; updateGdzldjCjsj and updateGdzldjState are not synchronized.
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {

    private SQLiteDatabase database;
    private String dbPath;
    private String tableName;

    @Override
    public synchronized boolean updateDatas(List<ConfigTaskTuban> datas, int viewFlag, int type, boolean saveLocal, StringBuffer error) {
        // The buffer is cleared first, so after the call it holds only this call's message.
        error.setLength(0);
        if (datas == null) {
            error.append("需要更新的数据为空");
            return false;
        }
        SQLiteDatabase database = null;
        Cursor c = null, cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            database.enableWriteAheadLogging();
            //获得所有定义字段
            String sql = "select f_fieldname from task_fields where f_tablename = '" + tableName + "'";

            cursor = database.rawQuery(sql, null);
            // Only columns listed in task_fields for this table are written; other task fields are
            // dropped.
            Set<String> keys = new HashSet<>();
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
            cursor.close();
            int count = 0;
            for (ConfigTaskTuban task : datas) {
                //判断表里是否已存在
                String id = null;
                // If several fields are named f_id, the last one wins. A null value becomes the
                // text "null", so id stays null only when no f_id field exists.
                for (TaskField field : task.getTaskFields()) {
                    if (field.f_fieldname.equals("f_id")) {
                        id = String.valueOf(field.getValue());
                    }
                    // 反馈指派采纳，设置我的
                    if (viewFlag == 2 && type == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()) {
                        if (field.f_fieldname.equals("f_ismy")) {
                            field.setValue(1);
                        }
                    }
                }
                // Rows are not written in a transaction, so rows already saved stay written when
                // this returns early.
                if (id == null) {
                    error.append("需要保存的数据id为空");
                    return false;
                }
                // Whether a row with this f_id exists decides between update and insert.
                c = database.rawQuery("select * from " + tableName + " where f_id  =  ?", new String[]{id});
                boolean isExist = false;
                if (c.moveToNext()) {
                    isExist = true;
                }
                c.close();

                ContentValues cv = new ContentValues();
                for (TaskField field : task.getTaskFields()) {
                    //跳过图形字段
                    if (field.f_fieldname.equals("f_shape_b") || field.f_fieldname.equals("f_shape_g")) {
                        continue;
                    }
                    boolean copy = true;
                    // For an existing row, only fields marked for overwrite are copied. A new row
                    // gets every field.
                    if (isExist) {
                        int inOutFlag = field.f_fieldinneroutersys;
                        // Bit 0 of the flag decides: 3 copies, 2 keeps the local value.
                        if (inOutFlag != 0) {//新的空间参数
                            copy = ((inOutFlag & 0x1) == 1);
                        } else { //老的空间参数
                            // With the older definition, a field with f_isoutwork equal to 1 keeps
                            // its local value.
                            copy = field.f_isoutwork != 1;
                        }
                        // 反馈指派采纳，是我的则更新
                        if (viewFlag == 2 && type == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()) {
                            if (field.f_fieldname.equals("f_ismy")) {
                                field.setValue(1);
                                copy = true;
                            }
                        }
                    }
                    if (keys.contains(field.f_fieldname) && copy) {
                        // A null value writes SQL NULL rather than skipping the column.
                        if (field.getValue() == null) {
                            cv.putNull(field.f_fieldname);
                        } else {
                            // Types come as names or numeric codes in text form. Each group below
                            // picks the stored kind.
                            switch (field.f_fieldtype) {
                                case "blob":
                                    cv.put(field.f_fieldname, (byte[]) field.getValue());
                                    break;
                                case "int":
                                case "int4":
                                case "8":
                                    cv.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                                    break;
                                case "double":
                                case "decimal":
                                case "3":
                                case "7":
                                    // Text that is not a number throws here. The catch below then
                                    // returns false, leaving earlier rows written.
                                    cv.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                                    break;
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
                                    // The cast throws if the value is not a String, and that
                                    // exception ends the whole call.
                                    cv.put(field.f_fieldname, (String) field.getValue());
                                    break;
                                default:
                                    cv.put(field.f_fieldname, field.getValue().toString());
                            }
                        }
                    }
                }

                // Without saveLocal, rows not already stored are skipped and the call still
                // returns true.
                if (isExist) {
                    Log.i("haha", "数据已经存在: " + id);
                    //更新数据
                    long result = database.update(tableName, cv, " f_id  =? ", new String[]{id});
                    if (result == -1) {
                        Log.i("haha", "更新数据失败: " + id);
                        error.append("更新数据失败!");
                    }
                } else if (saveLocal) {
                    //插入数据
                    long result = database.insert(tableName, null, cv);
                    Log.i("haha", "插入数据失败: " + id);
                    if (result == -1) {
                        Log.i("haha", "插入数据失败: " + id);
                        error.append("插入数据失败!");
                    } else {
                        // count counts only successful inserts, not updates.
                        count++;
                    }
                }
            }
            Log.i("haha", "insertDatas: " + count + "==" + datas.size());
            // True even when an update or insert reported -1. Those failures show only in error.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            error.append(ex.getMessage());
        } finally {
            // 无论是否捕获异常都执行，释放资源
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return false;
    }


    public boolean updateGdzldjCjsj(StringBuffer error) {
        error.setLength(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                // Text in "yyyy/MM/dd HH:mm:ss" form is rebuilt as "yyyy-MM-dd HH:mm:ss":
                // characters 1-4, 6-7, 9-10 and 12-19. strftime('%s') reads that as UTC seconds.
                // Subtracting 8*60*60 = 28800 treats the text as UTC+8 time, and the result is
                // stored in milliseconds. Only rows whose value still contains a space match, so
                // values already converted are left alone and a rerun is harmless.
                String sql = "update " + tableName + " set f_cjsj=1000*(strftime('%s',substr(f_cjsj,1,4)||'-'||substr(f_cjsj,6,2)||'-'||substr(f_cjsj,9,2)||' '||substr(f_cjsj,12,8))-8*60*60) where (f_cjsj is not null and f_cjsj like '% %')";
                database.execSQL(sql);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("updateGdzldjCjsj error:");
            error.append(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return false;
    }

    public boolean updateGdzldjState(StringBuffer error) {
        error.setLength(0);
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = 3",
                tableName, "f_status");
        // A failed select also gives no rows, and then this returns true.
        List<ConfigTaskTuban> datas = selectDatas(sql, error);
        if (CollectionUtil.isEmpty(datas)) {
            return true;
        }
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                for (ConfigTaskTuban task : datas) {

                    // The last f_id field decides. A null value leaves slbh null and the row is
                    // skipped.
                    String slbh = null;
                    for (TaskField field : task.getTaskFields()) {
                        if ("f_id".equals(field.f_fieldname)) {
                            if (field.getValue() != null) {
                                slbh = String.valueOf(field.getValue());
                            } else {
                                slbh = null;
                            }
                        }
                    }
                    // Rows in status 3 move to status "6" only when isMediaMeetLimitCondition
                    // returns false for their id.
                    if (!TextUtils.isEmpty(slbh) && !isMediaMeetLimitCondition(slbh)) {
                        for (TaskField field : task.getTaskFields()) {
                            if ("f_status".equals(field.f_fieldname)) {
                                field.setValue("6");
                            }
                        }

                        updateData(task, "f_id=?", new String[]{slbh});
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("updateGdzldjState error:");
            error.append(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return false;
    }

    /**
     * Every column is written, including f_id, so matched rows take the bean's id. Any exception
     * is swallowed as false.
     */
    public synchronized boolean updateGst(TbGstBean tbGst, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_id", tbGst.getId());
                cv.put("f_name", tbGst.getName());
                cv.put("f_tbId", tbGst.getTbId());
                cv.put("f_bizId", tbGst.getBizId());
                cv.put("f_url", tbGst.getUrl());
                cv.put("f_order", tbGst.getOrder());
                cv.put("f_fileSize", tbGst.getFileSize());
                cv.put("f_md5", tbGst.getMd5());
                cv.put("f_createTime", tbGst.getCreateTime());
                cv.put("f_updateTime", tbGst.getUpdateTime());
                cv.put("f_userId", tbGst.getUserId());
                cv.put("f_localPath", tbGst.getLocalPath());
                // The boolean is stored as 1 or 0.
                cv.put("f_isDel", tbGst.isDel() ? 1 : 0);
                database.update("tbgst", cv, whereClause, whereArgs);

                // Closed here already; the isOpen check in finally avoids closing it twice.
                database.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    /**
     * Returns true even if no row matched whereClause.
     */
    public synchronized boolean updateIsmy(int ismy, String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                ContentValues cv = new ContentValues();
                cv.put("f_ismy", ismy);
                database.update(tableName, cv, whereClause, whereArgs);

                database.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public synchronized boolean updateIsmy(SQLiteDatabase database, int ismy, String whereClause, String[] whereArgs) {
        try {
            if (database != null) {

                ContentValues cv = new ContentValues();
                cv.put("f_ismy", ismy);
                database.update(tableName, cv, whereClause, whereArgs);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves every row in status 1 to status 2 in one statement. Returns true whether or not any
     * row changed.
     */
    public synchronized boolean updateLqStatus() {
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                ContentValues cv = new ContentValues();
                cv.put("f_status", 2);
                database.update(tableName, cv, "f_status = ?", new String[]{"1"});

                database.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public synchronized boolean updateMedia(Media media, String whereClause, String[] whereArgs) {

        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                ContentValues cv = new ContentValues();
                cv.put("f_id", media.getId());
                cv.put("f_galleryid", media.getGalleryOrDailyTaskId());
                cv.put("f_type", media.getType());
                cv.put("f_time", media.getTime());
                cv.put("f_localpath", media.getLocalPath());
                cv.put("f_lon", media.getLon());
                cv.put("f_lat", media.getLat());
                cv.put("f_azimuth", media.getAzimuth());
                cv.put("f_altitude", media.getAltitude());
                cv.put("f_yuntai", media.getYuntai());
                cv.put("f_pitch", media.getPitch());
                cv.put("f_shape", media.getShape());
                cv.put("f_videorecord", media.getVideorecord());
                cv.put("f_serverpath", media.getServerpath());
                cv.put("f_mediatimelength", media.getTimeLength());
                cv.put("f_mediasize", media.getMediaSize());
                // Boolean flags are stored as 1 or 0.
                cv.put("f_mark", media.isMark() ? 1 : 0);
                cv.put("f_typetype", media.getTypeType());
                cv.put("f_isApply", media.isApplied() ? 1 : 0);
                cv.put("f_fileid", media.getFileId());
                cv.put("f_downloadurl", media.getDownloadUrl());
                database.update("media", cv, whereClause, whereArgs);

                database.close();
                return true;
            }
            return false;

        } catch (Exception e) {
            return false;
        }
    }
}
