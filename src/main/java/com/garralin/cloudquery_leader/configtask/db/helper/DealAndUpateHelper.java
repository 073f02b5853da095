/*
 * Prepares a task's SQLite file for use. It creates the tbgst and media tables when they are
 * absent, brings an older media table up to the current column set and confirms that the task's
 * own base table exists. Each method opens its own connection to dbPath and closes it before
 * returning. Problems are reported by appending text to the caller's StringBuffer and returning
 * false instead of throwing. The schema builders only return CREATE text, and addGstTable and
 * addMediaTables decide when to run it.
 */
package com.garralin.cloudquery_leader.configtask.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.dao.DealAndUpateDao;
import com.garralin.cloudquery_leader.util.DbUtil;

import java.util.Locale;

public class DealAndUpateHelper implements DealAndUpateDao {

    private String dbPath;
    /**
     * Supplies the base table name checked by dealOtherTables; it may be null, which that method
     * reports as an error.
     */
    private ConfigTaskInfo taskInfo;
    /**
     * These names drive the existence checks and ALTER statements, so they must match the table
     * names written inside the CREATE text.
     */
    private static final String TABLE_MEDIA = "media";

    private static final String TABLE_GST = "tbgst";

    public DealAndUpateHelper(String dbPath,ConfigTaskInfo taskInfo){
        this.dbPath = dbPath;
        this.taskInfo = taskInfo;
    }


    /**
     * f_id is the only required column; every other column may be left out of an insert and then
     * takes NULL or its default.
     */
    private String createGstTable(){
        String tabStr ="CREATE TABLE tbgst (" +
                "    f_id  NVARCHAR   PRIMARY KEY" +
                "    NOT NULL" +
                "    UNIQUE," +
                "    f_name            NVARCHAR2," +
                "    f_tbId            NVARCHAR2," +
                "    f_bizId           NVARCHAR2," +
                "    f_url             NVARCHAR2," +
                "    f_order           INTEGER (4) DEFAULT -1," +
                "    f_fileSize        NVARCHAR2," +
                "    f_md5             NVARCHAR2," +
                "    f_createTime      NVARCHAR2," +
                "    f_updateTime      NVARCHAR2," +
                "    f_userId          NVARCHAR2," +
                "    f_localPath       NVARCHAR2," +// 本地路径
                "    f_isDel           INTEGER (4) DEFAULT 0)";// 0代表不删除 1代表删除

        return tabStr;

    }


    /**
     * Full schema for a new media table. Columns added later by ALTER in addMediaTables, such as
     * f_sm3 or f_roll, are not part of it. A freshly created table gets them in the same call,
     * right after it is created.
     */
    private String createMediaTable() {
        // Omitted columns with a default (f_mark, f_typetype, f_isApply, the _3D states and sizes)
        // take it on insert, and the rest become NULL.
        String tabStr =  "CREATE TABLE media (" +
                "    f_id  NVARCHAR   PRIMARY KEY" +
                "    NOT NULL" +
                "    UNIQUE," +
                "    f_galleryid       NVARCHAR2," +
                "    f_type            INT (4)," +
                "    f_time            NVARCHAR2," +
                "    f_localpath       NVARCHAR2," +
                "    f_lon             DOUBLE," +
                "    f_lat             DOUBLE," +
                "    f_azimuth         NVARCHAR2," +
                "    f_altitude        NVARCHAR2," +
                "    f_yuntai          NVARCHAR2," +
                "    f_pitch           NVARCHAR2," +
                "    f_shape           TEXT," +
                "    f_videorecord     TEXT," +
                "    f_serverpath      NVARCHAR2," +
                "    f_mediatimelength INT (32)," +
                "    f_mediasize       DOUBLE," +
                "    f_mark            INTEGER (4) DEFAULT 0," +
                "    f_typetype       INTEGER (4) DEFAULT 0," + // 媒体类型
                "    f_isApply         INTEGER (4) DEFAULT 0," +
                "    f_fileid          NVARCHAR2," +
                "    f_downloadurl     NVARCHAR2," +
                "    _3DdataLoadState  INTEGER (4) DEFAULT 99," +
                "    _3DzipState       INTEGER (4) DEFAULT 96," +
                "    _3DdownLoadUrl    VARCHAR," +
                "    _3dUnzipPath      VARCHAR," +
                "    _3DtotalSize      REAL        DEFAULT 0," +
                "    _3DdownSize       REAL        DEFAULT 0," +
                "    _2dflyViewUrl     VARCHAR," +
                "    _2dflyFormat      VARCHAR)";

        return tabStr;

    }

    /**
     * Creates tbgst only when it is missing and returns true whether it was created now or already
     * existed. False means something inside the try threw, and the exception message is then
     * appended to msg.
     */
    @Override
    public boolean addGstTable(StringBuffer msg) {
      SQLiteDatabase db = null;
      try {
          db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
          if (db == null) {
              msg.append("打开"+dbPath+"失败!");
              return false;
          }
          // Switches this connection to write-ahead logging before the existence check and the
          // create.
          db.enableWriteAheadLogging();
          boolean tableIsExist = DbUtil.sqlTableIsExist(db, TABLE_GST, msg);
          if(!tableIsExist){
              String sql = createGstTable();
              db.execSQL(sql);
          }
        return true;
      }catch (Exception e){
          msg.append(e.getMessage());
      }finally {
          if(db!=null&&db.isOpen()){
              db.close();
          }
      }
      return false;
    }


    /**
     * Returns true unless a statement throws, in which case msg gets the exception text and the
     * result is false. No transaction wraps the steps, so columns added before a failing ALTER
     * stay in the file. The next call then adds only the columns still missing.
     */
    @Override
    public boolean addMediaTables(StringBuffer msg){
        boolean result = true;
        SQLiteDatabase db = null;
        try {
        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db == null) {
            msg.append("打开"+dbPath+"失败!");
            return false;
        }
        boolean tableIsExist = DbUtil.sqlTableIsExist(db, TABLE_MEDIA, msg);
        String sql = "";
        // A new table comes from createMediaTable. Then each later column is
        // checked and added only if missing. Repeated calls therefore add only what is still
        // absent and never hit a duplicate-column error.
        if(!tableIsExist){
            sql = createMediaTable();
            db.execSQL(sql);
        }
        {
            // 表已存在时，补齐缺失的字段
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_altitude",msg)){
                //### 添加飞行高度字段
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_altitude NVARCHAR2", TABLE_MEDIA);
                // The format only inserts the constant table name, so the default locale cannot
                // change the SQL.
                db.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_yuntai",msg)){
                //### 添加云台字段俯仰角
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_yuntai NVARCHAR2", TABLE_MEDIA);
                db.execSQL(sql);
            }
            // On a freshly created table, f_altitude and f_yuntai are already in the CREATE text,
            // so those two checks find them. The remaining eleven columns, starting here, are
            // appended by ALTER in this order.
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_jym",msg)){
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_jym TEXT", TABLE_MEDIA);
                db.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_sm3",msg)){
                //### 添加数字指纹字段
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_sm3 NVARCHAR2 ", TABLE_MEDIA);
                db.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_psfyj",msg)){
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_psfyj NVARCHAR2 ", TABLE_MEDIA);
                db.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_psry",msg)){
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_psry NVARCHAR2 ", TABLE_MEDIA);
                db.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_dimwidth",msg)){
                //### 添加图像宽度字段
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_dimwidth INTEGER ", TABLE_MEDIA);
                db.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_dimheight",msg)){
                //### 添加图像高度字段
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_dimheight INTEGER ", TABLE_MEDIA);
                db.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_35mmfocal",msg)){
                //### 添加35mm焦距字段
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_35mmfocal DOUBLE ", TABLE_MEDIA);
                db.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_zsdm",msg)){
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_zsdm NVARCHAR2 ", TABLE_MEDIA);
                db.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_psgd",msg)){
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_psgd NVARCHAR2 ", TABLE_MEDIA);
                db.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_roll",msg)){
                //### 新增了滚转角
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_roll NVARCHAR2 ", TABLE_MEDIA);
                db.execSQL(sql);
            }
            // f_jdgd is DOUBLE and f_dimwidth, f_dimheight and f_35mmfocal are numeric, while the
            // other added columns are NVARCHAR2 text, so readers must use the matching cursor
            // getter.
            if(!DbUtil.checkColumnExists2(db,TABLE_MEDIA,"f_jdgd",msg)){
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_jdgd DOUBLE ", TABLE_MEDIA);
                db.execSQL(sql);
            }
        }
        }catch (Exception e){
            // Any failing statement lands here; a null exception message is appended as the text
            // null.
            msg.append(e.getMessage());
            result = false;
        }finally {
            if(db!=null&&db.isOpen()){
                db.close();
            }
        }
        return result;
    }

    @Override
    public boolean updateTable(StringBuffer msg){
        return false;
    }


    /**
     * Confirms that the base table named by taskInfo.f_tablename exists in the file. The open is
     * outside any try, so an exception from openDatabase reaches the caller instead of being
     * written to msg.
     */
    @Override
    public boolean dealOtherTables(StringBuffer msg){
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(db==null){
            msg.append("打开"+dbPath+"失败!");
            return false;
        }
        if(taskInfo==null){
            db.close();
            msg.append(dbPath+"配置的任务基础表错误!");
            return false;
        }
        boolean tableIsExist = DbUtil.sqlTableIsExist(db, taskInfo.f_tablename, msg);
        // Closed right after the check, so both the success and the missing-table paths return
        // with the connection closed.
        db.close();
        if(!tableIsExist){
            msg.append(dbPath+"配置的任务表不存在!");
            return false;
        }
        return true;
    }
}
