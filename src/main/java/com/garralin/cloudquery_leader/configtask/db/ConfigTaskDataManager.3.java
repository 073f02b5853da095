package com.garralin.cloudquery_leader.configtask.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;

/**
 * Writes task records, attachments and media into the SQLite file at dbPath. Every method opens
 * its own connection and closes it before returning.
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    private SQLiteDatabase database;
    private String dbPath;
    private String tableName;
    private List<TaskField> taskFields;

    /**
     * 插入图斑数据
     */
    @Override
    public synchronized boolean insertData(ConfigTaskTuban data, StringBuffer err) {
        // Cleared first so err holds only the message from this call.
        err.setLength(0);
        SQLiteDatabase db = null;
        if (data == null) {
            err.append("需要保存的数据为空");
            return false;
        }
        String id = null;
        // The last field named f_id wins. A null value becomes the string "null" through
        // String.valueOf, so only a missing f_id field fails the check below.
        for (TaskField field : data.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                id = String.valueOf(field.getValue());
            }
        }
        if (id == null) {
            err.append("需要保存的数据id为空");
            return false;
        }

        // An existing row with this f_id turns the call into an update, so insertData acts as an
        // upsert. Apostrophes are doubled to keep the id inside the SQL literal, e.g. ab'c becomes
        // 'ab''c'.
        List<ConfigTaskTuban> bean = selectDatas("select * from " + tableName + " where f_id " + " = " + " '" + id.replace("'", "''") + "'", err);
        if (CollectionUtil.isNotEmpty(bean)) {
            //id存在，更新数据
            return updateData(data, " f_id  =? ", new String[]{id});
        }

        //id不存在，插入数据
        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                ContentValues values = new ContentValues();
                List<TaskField> taskFields = data.getTaskFields();
                for (TaskField field : taskFields) {
                    // The two shape columns are never written by these insert paths.
                    if (field.f_fieldname.equals("f_shape_b")) {
                        continue;
                    }
                    if (field.f_fieldname.equals("f_shape_g")) {
                        continue;
                    }
                    Log.i("haha", "insertData: 字段名： " + field.f_fieldname + ", 字段值：" + field.getValue() + ", 字段类型：" + field.f_fieldtype);
                    // Null values are stored as SQL NULL before the switch, so no case below
                    // receives null.
                    if (field.getValue() == null) {
                        values.putNull(field.f_fieldname);
                        continue;
                    }
                    // The value must already match the declared type. A non-String under a text
                    // code or a non-byte[] under blob throws ClassCastException. Non-numeric text
                    // under a double code throws NumberFormatException. Both are caught below,
                    // returning false with the exception message in err.
                    switch (field.f_fieldtype) {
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
                            values.put(field.f_fieldname, (String) field.getValue());
                            break;
                        case "int":
                        case "int4":
                        case "8":
                            values.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                            break;
                        case "double":
                        case "decimal":
                        case "3":
                        case "7":
                            values.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                            break;
                        case "blob":
                            values.put(field.f_fieldname, (byte[]) field.getValue());
                            break;
                        default:
                            values.put(field.f_fieldname, field.getValue().toString());
                            break;
                    }
                }
                Log.i("haha", "insertData: " + values.toString());
                // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
                // inserted.
                long i = db.insert(tableName, null, values);
                db.close();
                if (i == -1) {
                    err.append("插入数据失败!");
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                err.append(e.getMessage());
                db.close();
                return false;
            }
        } else {
            err.append("打开数据库失败!");
            return false;
        }
    }

    /**
     * 插入多个图斑数据
     */
    @Override
    public synchronized boolean insertDatas(List<ConfigTaskTuban> data, StringBuffer err) {
        err.setLength(0);
        SQLiteDatabase db = null;
        if (data == null) {
            err.append("需要保存的数据为空");
            return false;
        }
        try {
            //以可读写方式打开数据库
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                //打开数据库成功
                db.enableWriteAheadLogging();
                //开启事务
                db.beginTransaction();
                // Counts inserted rows only for the log line after the loop.
                int num = 0;
                for (ConfigTaskTuban leaderTaskData : data) {
                    ContentValues values = new ContentValues();
                    List<TaskField> taskFields = leaderTaskData.getTaskFields();
                    String id = null;
                    for (TaskField field : leaderTaskData.getTaskFields()) {
                        if (field.f_fieldname.equals("f_id")) {
                            id = String.valueOf(field.getValue());
                        }
                    }
                    if (id == null) {
                        err.append("需要保存的数据id为空");
                        return false;
                    }

                    for (TaskField field : taskFields) {
                        Log.i("haha", "insertDatas: 字段名： " + field.f_fieldname + ", 字段值：" + field.getValue() + ", 字段类型：" + field.f_fieldtype);
                        if (field.f_fieldname.equals("f_shape_b")) {
                            continue;
                        }
                        if (field.f_fieldname.equals("f_shape_g")) {
                            continue;
                        }
                        if (field.getValue() == null) {
                            values.putNull(field.f_fieldname);
                            continue;
                        }
                        switch (field.f_fieldtype) {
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
                                values.put(field.f_fieldname, (String) field.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                values.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                values.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                                break;
                            case "blob":
                                values.put(field.f_fieldname, (byte[]) field.getValue());
                                break;
                            default:
                                values.put(field.f_fieldname, field.getValue().toString());
                                break;
                        }
                    }
                    Log.i("haha", "insertDatas: " + values.toString());
                    long i = db.insert(tableName, null, values);
                    if (i == -1) {
                        Log.i("haha", "插入数据失败: " + id);
                        err.append("插入数据失败!");
                        return false;
                    } else {
                        num++;
                    }
                }
                Log.i("haha", "insertDatas: " + num + "==" + data.size());
                // The transaction must be marked successful before endTransaction, or
                // endTransaction rolls it back.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                return true;
            } else {
                err.append("打开数据库失败!");
                return false;
            }
        } catch (Exception e) {
            Log.i("haha", "插入数据失败: " + e.getMessage());
            e.printStackTrace();
            err.append(e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return false;
    }

    /**
     * 插入删除图斑数据
     */
    public boolean insertDeleteTbs(String tbid, StringBuffer err) {
        err.setLength(0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("f_tbid", tbid);
            db.insert("delete_tb", null, values);
        } catch (Exception e) {
            err.append("insertTrackPoint error: ");
            err.append(e.toString());
            return false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return true;
    }


    /**
     * 插入关联附件
     */
    public synchronized boolean insertGst(TbGstBean data, StringBuffer err) {
        err.setLength(0);
        SQLiteDatabase db = null;
        try {
            //以可读写方式打开数据库
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                //打开数据库成功
                db.enableWriteAheadLogging();

                ContentValues values = new ContentValues();
                values.put("f_id", data.getId());
                values.put("f_name", data.getName());
                values.put("f_tbId", data.getTbId());
                values.put("f_bizId", data.getBizId());
                values.put("f_url", data.getUrl());
                values.put("f_order", data.getOrder());
                values.put("f_fileSize", data.getFileSize());
                values.put("f_md5", data.getMd5());
                values.put("f_createTime", data.getCreateTime());
                values.put("f_updateTime", data.getUpdateTime());
                values.put("f_userId", data.getUserId());
                values.put("f_localPath", data.getLocalPath());
                values.put("f_isDel", data.isDel() ? 1 : 0);
                db.insert("tbgst", null, values);
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 插入媒体数据
     */
    @Override
    public synchronized boolean insertMedia(Media data, StringBuffer err) {
        err.setLength(0);
        SQLiteDatabase db = null;
        try {
            //以可读写方式打开数据库
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                //打开数据库成功
                db.enableWriteAheadLogging();

                // A zero size is filled in from the file and written back into data. The byte
                // count is divided by 1024 with integer division, e.g. 5000 bytes becomes 4.
                if (data.getMediaSize() == 0 && !TextUtils.isEmpty(data.getLocalPath())) {
                    data.setMediaSize(FileUtil.getFileSize(data.getLocalPath()) / 1024L);
                }

                ContentValues values = new ContentValues();
                values.put("f_id", data.getId());
                values.put("f_galleryid", data.getGalleryOrDailyTaskId());
                values.put("f_type", data.getType());
                values.put("f_time", data.getTime());
                values.put("f_localpath", data.getLocalPath());
                values.put("f_lon", data.getLon());
                values.put("f_lat", data.getLat());
                values.put("f_azimuth", data.getAzimuth());
                // Optional columns are written only when the media table has them, so databases
                // created without these columns still accept the row.
                if (DbUtil.checkColumnExists2(db, "media", "f_altitude", new StringBuffer())) {
                    values.put("f_altitude", data.getAltitude());
                }
                if (DbUtil.checkColumnExists2(db, "media", "f_yuntai", new StringBuffer())) {
                    values.put("f_yuntai", data.getYuntai());
                }
                if (DbUtil.checkColumnExists2(db, "media", "f_jym", new StringBuffer())) {
                    values.put("f_jym", StringUtil.getString(data.getCheckCode(), "null", ""));
                }
                values.put("f_pitch", data.getPitch());
                values.put("f_shape", data.getShape());
                values.put("f_videorecord", data.getVideorecord());
                values.put("f_serverpath", data.getServerpath());
                values.put("f_mediatimelength", data.getTimeLength());
                values.put("f_mediasize", data.getMediaSize());
                values.put("f_mark", data.isMark() ? 1 : 0);
                values.put("f_typetype", data.getTypeType());
                values.put("f_isApply", data.isApplied() ? 1 : 0);
                values.put("f_fileid", data.getFileId());
                values.put("f_downloadurl", data.getDownloadUrl());
                if (DbUtil.checkColumnExists2(db, "media", "f_sm3", new StringBuffer())) {
                    values.put("f_sm3", data.getHash_sm3());
                }
                values.put("f_roll", data.getRoll());

                values.put("f_jdgd", data.getJdgd());
                values.put("f_35mmfocal", data.getFocusLength_35mm());
                values.put("f_zsdm", data.getZsdm());
                values.put("f_psfyj", data.getPsfyj());
                values.put("f_psry", data.getPsry());
                values.put("f_psgd", data.getXdgd());
                values.put("f_dimwidth", data.getDimWidth());
                values.put("f_dimheight", data.getDimHeight());
                long i = db.insert("media", null, values);
                Log.i("haha", "insertMedia: " + i);
                db.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return true;
    }
}
