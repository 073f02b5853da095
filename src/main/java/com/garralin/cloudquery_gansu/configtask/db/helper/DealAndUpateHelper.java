/*
 * Prepares a task database file at dbPath: addMediaTables creates the media table when it is
 * missing, and dealOtherTables checks that the table named by taskInfo.f_tablename exists. Each
 * method opens its own read-write connection and closes it before returning. Problems are reported
 * by appending to the caller's StringBuffer, and success is signalled through the boolean result.
 */
package com.garralin.cloudquery_gansu.configtask.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.dao.DealAndUpateDao;
import com.garralin.cloudquery_gansu.util.DbUtil;

public class DealAndUpateHelper implements DealAndUpateDao {

    //视频表名
    private static final String TABLE_MEDIA = "media";

    private String dbPath;

    /**
     * Task configuration whose f_tablename names the table that dealOtherTables looks for; a null
     * value makes that check fail.
     */
    private ConfigTaskInfo taskInfo;

    public DealAndUpateHelper(String dbPath,ConfigTaskInfo taskInfo) {
        this.dbPath = dbPath;
        this.taskInfo = taskInfo;
    }

    /**
     * 视频表建表sql
     */
    private String createMediaTable() {
        // f_id is the primary key, declared NOT NULL and UNIQUE; several state and size columns
        // carry DEFAULT values, so rows inserted without them still get a number.
        return  "CREATE TABLE " + TABLE_MEDIA + " ("
                + "    f_id  NVARCHAR   PRIMARY KEY"
                + "    NOT NULL"
                + "    UNIQUE,"
                + "    f_galleryid       NVARCHAR2,"
                + "    f_type            INT (4),"
                + "    f_time            NVARCHAR2,"
                + "    f_localpath       NVARCHAR2,"
                + "    f_lon             DOUBLE,"
                + "    f_lat             DOUBLE,"
                + "    f_azimuth         NVARCHAR2,"
                + "    f_pitch           NVARCHAR2,"
                + "    f_shape           TEXT,"
                + "    f_videorecord     TEXT,"
                + "    f_serverpath      NVARCHAR2,"
                + "    f_mediatimelength INT (32),"
                + "    f_mediasize       DOUBLE,"
                + "    f_mark            INTEGER (4) DEFAULT 0,"
                + "    f_typetype       INTEGER (4) DEFAULT 0,"
                + "    f_isApply         INTEGER (4) DEFAULT 0,"
                + "    f_fileid          NVARCHAR2,"
                + "    f_downloadurl     NVARCHAR2,"
                + "    _3DdataLoadState  INTEGER (4) DEFAULT 99,"
                + "    _3DzipState       INTEGER (4) DEFAULT 96,"
                + "    _3DdownLoadUrl    VARCHAR,"
                + "    _3dUnzipPath      VARCHAR,"
                + "    _3DtotalSize      REAL        DEFAULT 0,"
                + "    _3DdownSize       REAL        DEFAULT 0,"
                + "    _2dflyViewUrl     VARCHAR,"
                + "    _2dflyFormat      VARCHAR)";
    }

    @Override
    public boolean updateTable(StringBuffer errorMsg) {
        boolean updateOk = false;
        return updateOk;
    }

    /**
     * Returns true when the media table already exists or was just created. If creating it throws,
     * the exception message is appended, the database is closed and false is returned. A null
     * database handle is reported in errorMsg and leaves the result false.
     */
    @Override
    public boolean addMediaTables(StringBuffer errorMsg) {
        boolean addOk = false;

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

        if (db == null){
            errorMsg.append("打开" + dbPath + "失败!");
        }else {

            //判断视频表是否存在
            boolean mediaTableExits = DbUtil.sqlTableIsExist(db, TABLE_MEDIA, errorMsg);
            // Only a missing table leads to CREATE TABLE, so repeated calls leave an existing
            // media table and its rows untouched.
            if (!mediaTableExits){
                //创建视频表
                String mediaSql = createMediaTable();
                try {
                    db.execSQL(mediaSql);
                } catch (Exception e) {
                    errorMsg.append(e.getMessage());
                    db.close();
                    return false;
                }
            }
            db.close();
            addOk = true;
        }
        return addOk;
    }

    /**
     * Returns true only when the database opens, taskInfo is non-null and a table named
     * taskInfo.f_tablename exists; each failing case appends its own message. The database is
     * closed on every branch before the method returns, and nothing is written to it.
     */
    @Override
    public boolean dealOtherTables(StringBuffer errorMsg) {
        boolean ok = false;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db == null){
            errorMsg.append("打开" + dbPath + "失败!");
        }else {
            if (taskInfo == null){
                db.close();
                errorMsg.append(dbPath + "配置的任务基础表错误!");
            }else {
                boolean taskTableExits = DbUtil.sqlTableIsExist(db, taskInfo.f_tablename, errorMsg);
                if (!taskTableExits){
                    db.close();
                    errorMsg.append(dbPath + "配置的任务表不存在!");
                }else {
                    db.close();
                    ok = true;
                }
            }
        }
        return ok;
    }
}
