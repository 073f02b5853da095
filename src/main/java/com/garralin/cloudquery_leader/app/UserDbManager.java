/*
 * Wraps two SQLite databases: a user database holding areas, the area code list, messages, map
 * layers, image sources, land-grade labels, repository files, video appointments and SysCfg
 * settings, and a legend database that this class queries only in getLegendsFromDb. One lazily
 * created instance holds both handles. initDb or initDbRegister opens m_DbUser, InitDbLegend opens
 * m_DbLegend, checkDb then creates or extends tables, and UnInit or clearInstance closes them, so
 * the query methods expect the matching handle to be open already. Most methods clear the caller's
 * StringBuffer, build and run one SQL statement, and on an exception write the message into that
 * buffer and the crash log before returning false or a neutral value. Several sync methods upsert
 * each incoming item and then delete local rows whose key is missing from the incoming list.
 */
package com.garralin.cloudquery_leader.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LegendEntity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.repository.RepositoryEntity;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.db2.TaskDao;
import app.log.LogUtils2;

/**
 * 对用户数据库进行各种操作
 * 包括user.db、legend.db两个数据库的增删改查通用方法
 */

public class UserDbManager {
    /**
     * The single shared instance, created by getInstance and dropped by clearInstance; a later
     * getInstance after clearInstance builds a new object whose database handles start as null.
     */
    private static UserDbManager mInstance;
    /**
     * Holds the application context handed in by getInstance, used for SharedPreferences, string
     * resources, asset export and crash logging.
     */
    private Context mContext;

    /**
     * Table names used by the format-built SQL; other tables such as personArea, areacode, mission
     * and video are written literally inside their queries.
     */
    private static final String Table_SysCfg = "SysCfg";
    private static final String Table_Message = "Message";
    private static final String Table_Layer = "layer";
    private static final String Table_Image_Source = "Image_Source";
    private static final String Table_Landgrade_label = "Landgrade_Label";
    private static final String Table_Repository = "repository";
    /**
     * Handle to user.db, set by initDb or initDbRegister; nearly every method below runs on it and
     * throws a NullPointerException (caught by most of them) if no init call has succeeded.
     */
    public SQLiteDatabase m_DbUser = null;
    /**
     * Handle to the legend database, set by InitDbLegend; getLegendsFromDb is the only method here
     * that reads it.
     */
    public SQLiteDatabase m_DbLegend = null;

    /**
     * 构造器
     */
    private UserDbManager(Context context) {
        // Only getInstance calls this constructor, and it passes the application context, so no
        // activity is held by the singleton.
        this.mContext = context;
    }

    /**
     * Lazy singleton accessor; the context argument matters only on the call that creates the
     * instance, and later calls return the existing object whatever context they pass.
     */
    public static UserDbManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserDbManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * 关闭user.db并清除单例
     */
    public void clearInstance() {
        // Closes both databases and nulls the fields so a stale handle cannot be reused through
        // this object.
        if (m_DbUser != null) {
            m_DbUser.close();
            m_DbUser = null;
        }
        if (m_DbLegend != null) {
            m_DbLegend.close();
            m_DbLegend = null;
        }
        // Dropping the singleton means the next getInstance call returns a fresh object with no
        // open database, so initDb and InitDbLegend must run again before queries.
        if (mInstance != null) {
            mInstance = null;
        }
    }


    /**
     * Opens the legend database read-write without a create flag, so the file must already exist
     * at path; on failure the message goes into errMsg and the crash log and false is returned.
     */
    public boolean InitDbLegend(String path, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            m_DbLegend = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            errMsg.append("InitDbLegend error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }
        return true;
    }


    /**
     * Closes both databases but, unlike clearInstance, leaves the fields and the singleton set.
     */
    public void UnInit() {
        UnitDb(m_DbUser);
        UnitDb(m_DbLegend);
    }

    /**
     * Null-tolerant close used by UnInit for either handle.
     */
    public void UnitDb(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * 将当前正在使用的安装包的版本信息保存到SharedPreferences
     *
     * @param json String 当前正在使用的app的版本信息，json格式
     */
    public void UpdateApkVersion(String json) {
        // Writes into the private "user" preferences file under key "apkinfo", the same place
        // getApkVersion reads from.
        SharedPreferences preferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Calling toString on a String yields the same text; a null json throws here before
        // anything is written.
        editor.putString("apkinfo", json.toString());
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    /**
     * 更新采集端的最后提交时间
     *
     * @param submitTime
     */
    public void updateSubmitTimeToDb(Long submitTime) {
        // The Long is concatenated unquoted into the statement, so the SysCfg row named SubmitTime
        // receives a numeric literal; a null Long turns into the SQL keyword null.
        String sql = "UPDATE SysCfg SET CfgVal =" + submitTime + " WHERE CfgName = 'SubmitTime'";
        // No try block here, so any SQLite error propagates to the caller instead of being logged.
        m_DbUser.execSQL(sql);
    }


    /**
     * 根据xzqdm获取mission表中的最大版本version
     *
     * @param xzqdm String  当前区域的行政区编码
     * @return long 数据版本号
     */
    public long getMaxVersion(String xzqdm) {
        // Returns 0 when the query fails as well as when nothing is found, so the caller cannot
        // tell the two apart.
        long version = 0;
        Cursor cursor = null;
        try {

            // max over zero matching rows still returns one row holding NULL, so moveToNext
            // succeeds and the NULL text is handed to StringUtil.getLong with default 0.
            String sql = String.format("select max(f_version) from mission  where f_xzqdm = '%s'", xzqdm);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                version = StringUtil.getLong(cursor.getString(0), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(mContext, "getMaxVersion error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return version;
    }


    /**
     * 初始化user.db数据库对象
     *
     * @param dbName
     * @return
     */
    public boolean initDb(String dbName, StringBuffer errMsg) {
        // Ensures user.db exists by exporting the bundled asset when the file is missing, then
        // opens it read-write; returns false with the reason in errMsg if either step throws.
        errMsg.setLength(0);
        try {
            File myFile = new File(dbName);
            // The asset is copied into SurveyApp.USER_PATH, while the open below uses dbName, so
            // the open only finds the copy when dbName names user.db inside that directory.
            if (!myFile.exists()) {
                PubDef.exportAssetFile(mContext, SurveyApp.USER_PATH, "user.db");
            }
            // OPEN_READWRITE without a create flag throws if the file is still missing, which
            // lands in the catch and yields false.
            m_DbUser = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            errMsg.append("init user.db error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * 初始化注册所要用的数据库对象
     *
     * @param dbName
     * @return
     */
    public boolean initDbRegister(String dbName, StringBuffer errMsg) {
        // Same flow as initDb, but the asset is exported to PubDef.APP_PATH; it also assigns
        // m_DbUser, so whichever of the two init methods runs last owns the handle.
        errMsg.setLength(0);
        try {
            File myFile = new File(dbName);
            if (!myFile.exists()) {
                PubDef.exportAssetFile(mContext, PubDef.APP_PATH, "user.db");
            }
            m_DbUser = SQLiteDatabase.openDatabase(dbName, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            errMsg.append("init area.db error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * 将用户的组织机构信息保存入数据库
     *
     * @param userAcount
     * @return
     */
    public boolean updateUserInfo(PubDef.UserAccount userAcount, StringBuffer errMsg) {
        errMsg.setLength(0);
        // The institution text is quoted into an UPDATE of the SysCfg row named institution; the
        // row must already exist, because an UPDATE that matches nothing changes nothing and still
        // reports success.
        String sql = String.format(Locale.getDefault(), "update %s set CfgVal = '%s' " +
                        "where CfgName = 'institution'", Table_SysCfg,
                StringUtil.getString(userAcount.institution, ""));
        try {
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("updateUserInfo error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * 删除对象数据库中的某一条数据
     *
     * @param videoData
     * @param errMsg
     * @return
     */
    public boolean deleteVideoState(PubDef.VideoAppointment videoData, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            // Removes every row of the video table whose video_id equals the appointment's id;
            // zero matches is not an error.
            String sql = String.format(Locale.getDefault(), "delete from %s where video_id = '%s'",
                    "video", videoData.videoID);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("deleteVideoState error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * 对本地数据库进行检查，判断相应表是否存在，不存在就创建它
     *
     * @param errMsg
     * @return
     */
    public boolean checkDb(StringBuffer errMsg) {
        // Brings the user database schema up to date by creating missing tables and adding missing
        // columns; it has no try block, so an execSQL failure propagates to the caller.
        errMsg.setLength(0);

        // Image_Source holds code/name pairs that saveImageSourceListToDb syncs.
        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Image_Source, errMsg)) {
            String sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (code NVARCHAR2, name NVARCHAR2)",
                    Table_Image_Source);
            m_DbUser.execSQL(sql);
        }

        // A fresh repository table gets every column the repository methods use, including
        // filelength and fgroup, so the ALTER branch below only runs on older files.
        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Repository, errMsg)) {
            String sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (id NVARCHAR2, name NVARCHAR2, type INTEGER(4),fgroup INTEGER(4), urlpath NVARCHAR2," +
                            "    localepath NVARCHAR2, serveredittime NVARCHAR2, desc NVARCHAR2, " +
                            "localeedittime NVARCHAR2, filelength LARGEINT)", Table_Repository);
            m_DbUser.execSQL(sql);

        } else {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s", Table_Repository);
            // select * is used only to read column names; a cursor reports its columns even when
            // the table has no rows.
            Cursor cursor = m_DbUser.rawQuery(sql, null);
            int columnIndex = cursor.getColumnIndex("filelength");
            // getColumnIndex returns -1 for a column the table lacks, which triggers the ALTER
            // TABLE.
            if (columnIndex == -1) {
                //加字段
                sql = String.format(Locale.getDefault(),
                        "ALTER TABLE %s ADD COLUMN filelength LARGEINT", Table_Repository);
                m_DbUser.execSQL(sql);
            }

            columnIndex = cursor.getColumnIndex("fgroup");
            if (columnIndex == -1) {
                //加字段
                sql = String.format(Locale.getDefault(),
                        "ALTER TABLE %s ADD COLUMN fgroup INTEGER(4)", Table_Repository);
                m_DbUser.execSQL(sql);
            }
            // The cursor stays open across both column checks and is closed only afterwards; it is
            // not in a finally block.
            cursor.close();

        }

        // Message is never created here, so these ALTERs assume the table already exists in the
        // shipped user.db; each adds one column the message methods read or write.
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "isHandled", errMsg)) {
            String sql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN isHandled INTEGER(4)", Table_Message);
            m_DbUser.execSQL(sql);
        }
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "data", errMsg)) {
            String sql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN data NVARCHAR2", Table_Message);
            m_DbUser.execSQL(sql);
        }
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "taskOriginType", errMsg)) {
            String sql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN taskOriginType INTEGER(4)", Table_Message);
            m_DbUser.execSQL(sql);
        }
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "taskOriginId", errMsg)) {
            String sql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN taskOriginId NVARCHAR2", Table_Message);
            m_DbUser.execSQL(sql);
        }
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "bizId", errMsg)) {
            String sql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN bizId NVARCHAR2", Table_Message);
            m_DbUser.execSQL(sql);
        }

        // Landgrade_Label holds landgrade/label pairs read by getLandGradeLabel and synced by
        // saveLandGradeLabelListToDb.
        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Landgrade_label, errMsg)) {
            String sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (landgrade NVARCHAR2, label NVARCHAR2)",
                    Table_Landgrade_label);
            m_DbUser.execSQL(sql);
        }
        // layer mirrors every field saveConfigLayer writes and getConfigLayerList reads; sx stores
        // the layer order and isOpen stores 1 or 0.
        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Layer, errMsg)) {
            String sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (id NVARCHAR2, name NVARCHAR2, url NVARCHAR2, zmin INTEGER(4), zmax INTEGER(4)," +
                            " lon DOUBLE, lat DOUBLE, xmin DOUBLE, xmax DOUBLE, ymin DOUBLE, ymax DOUBLE," +
                            " servicetype INTEGER(4), bizid NVARCHAR2, xzqdm NVARCHAR2, srid INTEGER(4), f_year NVARCHAR2," +
                            " f_desc NVARCHAR2, publisher NVARCHAR2, publisher_rname NVARCHAR2, publishtime NVARCHAR2," +
                            " publisher_orgname NVARCHAR2, publisher_tel NVARCHAR2, status INTEGER(4)," +
                            " serverconfig NVARCHAR2, downloadUrl NVARCHAR2, localPath NVARCHAR2, downloadState INTEGER(4)," +
                            " sx INTEGER(4), isOpen INTEGER(4)" +
                            ")",
                    Table_Layer);
            m_DbUser.execSQL(sql);
        }

        // Reaching this line always yields true; a failure surfaces only as an exception from an
        // execSQL above.
        return true;
    }

    /**
     * 删除某一条code值的图源配置信息
     *
     * @param code
     * @param errMsg
     * @return
     */
    public boolean delImageSourceInDb(String code, StringBuffer errMsg) {
        errMsg.setLength(0);
        // A null code deletes nothing and counts as success.
        if (code == null) {
            return true;
        }

        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where code = '%s'", Table_Image_Source, code);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("delImageSourceInDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * 删除某一条landGrade值的级别标签信息
     *
     * @param landGrade
     * @param errMsg
     * @return
     */
    public boolean delLandGradeLabelInDb(String landGrade, StringBuffer errMsg) {
        errMsg.setLength(0);
        // A null grade deletes nothing and counts as success.
        if (landGrade == null) {
            return true;
        }

        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where landgrade = '%s'", Table_Landgrade_label, landGrade);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("delLandGradeLabelInDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }
        return true;
    }

    /***
     * 根据地区代码countyCode,获取该地区的所有信息
     *
     * @param areaCode
     * @param areaEntity
     * @param errMsg
     * @return
     */
    public boolean getPersonAreaFromDb(String areaCode,
                                       PubDef.AreaEntity areaEntity,
                                       StringBuffer errMsg) {
        // Fills the caller's AreaEntity from the personArea row of one county; when no row
        // matches, the entity keeps its old values and the method still returns true.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM personArea " +
                    "where CountyCode='%s'", areaCode);
            cursor = m_DbUser.rawQuery(sql, null);
            // Every matching row overwrites the same entity, so with duplicate CountyCode rows the
            // last one returned wins.
            while (cursor.moveToNext()) {
                areaEntity.countyCode = cursor.getString(cursor.getColumnIndex("CountyCode"));
                areaEntity.countyName = cursor.getString(cursor.getColumnIndex("CountyName"));
                areaEntity.isCurrent = cursor.getInt(cursor.getColumnIndex("isCurrent"));
                areaEntity.acceptTime = cursor.getString(cursor.getColumnIndex("LoadTime"));
                areaEntity.submitTime = cursor.getString(cursor.getColumnIndex("SubmitTime"));
                areaEntity.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                areaEntity.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                // Offsets are read as doubles and turned into text, so a stored 0.5 becomes "0.5";
                // addPersonAreaToDb parses this text back with Float.parseFloat.
                areaEntity.offsetX = "" + cursor.getDouble(cursor.getColumnIndex("offsetX"));
                areaEntity.offsetY = "" + cursor.getDouble(cursor.getColumnIndex("offsetY"));
                // Version columns are read as text and converted by StringUtil.getLong with
                // default 0, because the update methods store them as quoted strings.
                areaEntity.version = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("version")), 0);
                areaEntity.dataUrl = cursor.getString(cursor.getColumnIndex("DataUrl"));
                areaEntity.mbtileVersion = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("mbtileVersion")), 0);
                areaEntity.mbtileUrl = cursor.getString(cursor.getColumnIndex("mbtileUrl"));
                areaEntity.mbtileLoadingVersion = StringUtil.getLong(
                        cursor.getString(cursor.getColumnIndex("mbtileLoadingVersion")), 0);
                areaEntity.mbtileLength = cursor.getInt(cursor.getColumnIndex("mbtileLength"));
                areaEntity.mbtileFinishedLength = cursor.getInt(cursor.getColumnIndex("mbtileFinishedLength"));
                areaEntity.tbjtVersion = StringUtil.getLong(cursor.getString(
                        cursor.getColumnIndex("tbjtVersion")), 0);
                areaEntity.tbjtUrl = cursor.getString(cursor.getColumnIndex("tbjtUrl"));
                areaEntity.tbjtLoadingVersion = StringUtil.getLong(
                        cursor.getString(cursor.getColumnIndex("tbjtLoadingVersion")), 0);

                areaEntity.tbjtLength = cursor.getInt(cursor.getColumnIndex("tbjtLength"));
                areaEntity.tbjtFinishedLength = cursor.getInt(cursor.getColumnIndex("tbjtFinishedLength"));
            }
        } catch (Exception e) {
            errMsg.append("getPersonAreaFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * 从personArea表中获取缓存中的所有地区
     *
     * @param areaEntities
     * @param errMsg
     * @return
     */
    public boolean getPersonAreasFromDb(List<PubDef.AreaEntity> areaEntities,
                                        StringBuffer errMsg) {
        // Replaces the list contents with one AreaEntity per personArea row, mapped the same way
        // as getPersonAreaFromDb.
        errMsg.setLength(0);
        // A null list is only skipped here; if the table has rows, the add below throws and the
        // catch turns that into false.
        if (areaEntities != null) {
            areaEntities.clear();
        }

        boolean bRet = true;
        Cursor cursor = null;
        try {
            // No ORDER BY, so rows come back in the order SQLite returns them.
            cursor = m_DbUser.rawQuery("SELECT * FROM personArea", null);
            while (cursor.moveToNext()) {
                PubDef.AreaEntity area = new PubDef.AreaEntity();
                area.countyCode = cursor.getString(cursor.getColumnIndex("CountyCode"));
                area.countyName = cursor.getString(cursor.getColumnIndex("CountyName"));
                area.isCurrent = cursor.getInt(cursor.getColumnIndex("isCurrent"));
                area.acceptTime = cursor.getString(cursor.getColumnIndex("LoadTime"));
                area.submitTime = cursor.getString(cursor.getColumnIndex("SubmitTime"));
                area.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                area.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                area.offsetX = "" + cursor.getDouble(cursor.getColumnIndex("offsetX"));
                area.offsetY = "" + cursor.getDouble(cursor.getColumnIndex("offsetY"));
                area.version = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("version")), 0);
                area.dataUrl = cursor.getString(cursor.getColumnIndex("DataUrl"));
                area.mbtileVersion =
                        StringUtil.getLong(cursor.getString(cursor.getColumnIndex("mbtileVersion")), 0);
                area.mbtileUrl = cursor.getString(cursor.getColumnIndex("mbtileUrl"));
                area.mbtileLoadingVersion = StringUtil.getLong(
                        cursor.getString(cursor.getColumnIndex("mbtileLoadingVersion")), 0);
                area.mbtileLength = cursor.getInt(cursor.getColumnIndex("mbtileLength"));
                area.mbtileFinishedLength = cursor.getInt(cursor.getColumnIndex("mbtileFinishedLength"));
                area.tbjtVersion = StringUtil.getLong(cursor.getString(
                        cursor.getColumnIndex("tbjtVersion")), 0);
                area.tbjtUrl = cursor.getString(cursor.getColumnIndex("tbjtUrl"));
                area.tbjtLoadingVersion = StringUtil.getLong(
                        cursor.getString(cursor.getColumnIndex("tbjtLoadingVersion")), 0);
                area.tbjtLength = cursor.getInt(cursor.getColumnIndex("tbjtLength"));
                area.tbjtFinishedLength = cursor.getInt(cursor.getColumnIndex("tbjtFinishedLength"));

                areaEntities.add(area);
            }
        } catch (Exception e) {
            errMsg.append("getPersonAreasFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 向personArea表中插入新地区
     *
     * @param areaEntity AreaEntity 地区对象
     * @param errMsg StringBuffer 返回错误内容
     * @return
     */
    public boolean addPersonAreaToDb(PubDef.AreaEntity areaEntity,
                                     StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            // The three version columns are always written as '0', whatever the entity holds; the
            // update methods below set the real values later. %f prints six decimals, so a
            // longitude of 103.8 is written as 103.800000, and a null or non-numeric offsetX makes
            // Float.parseFloat throw into the catch.
            String sql = String.format(Locale.getDefault(),
                    "insert into personArea(CountyCode, CountyName, isCurrent," +
                            "longitude,latitude, offsetX, offsetY, version," +
                            "DataUrl, mbtileVersion, mbtileUrl, tbjtVersion, tbjtUrl) " +
                            "values ('%s', '%s', %d, %f, %f, %f, %f, '%s'," +
                            "'%s', '%s', '%s', '%s', '%s')",
                    areaEntity.countyCode, areaEntity.countyName,
                    areaEntity.isCurrent, areaEntity.longitude,
                    areaEntity.latitude, Float.parseFloat(areaEntity.offsetX),
                    Float.parseFloat(areaEntity.offsetY),
                    0, areaEntity.dataUrl,
                    0, areaEntity.mbtileUrl,
                    0, areaEntity.tbjtUrl);
            m_DbUser.execSQL(sql);

        } catch (Exception e) {
            errMsg.append("addPersonAreaToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 批量插入新地区
     *
     * @param areaEntities List<AreaEntity> 地区对象集合
     * @param errMsg StringBuffer 错误消息
     * @return
     */
    public boolean addPersonAreasToDb(List<PubDef.AreaEntity> areaEntities,
                                      StringBuffer errMsg) {
        errMsg.setLength(0);
        // Inserts one area at a time and stops at the first failure; rows already inserted stay
        // because no transaction wraps the loop, and errMsg holds the failing item's message.
        for (PubDef.AreaEntity area : areaEntities) {
            if (!addPersonAreaToDb(area, errMsg)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 修改某一个地区是否为当前下载地区
     *
     * @param areaEntity AreaEntity 地区对象
     * @param value int 为当前下载地区的值为1否则为0
     * @param errMsg StringBuffer 获取错误信息
     * @return boolean 是否执行成功
     */
    public boolean changeCurrentPersonAreaToDb(PubDef.AreaEntity areaEntity,
                                               int value,
                                               StringBuffer errMsg) {
        // Only the given county's isCurrent changes; other rows keep their flag, so a caller
        // switching the current area has to reset the old one too.
        errMsg.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "update personArea set isCurrent= %d where CountyCode = '%s'",
                    value, areaEntity.countyCode);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("changeCurrentPersonAreaToDb error: "
                    + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 更新personArea表中的地区提交时间，SubmitTime
     *
     * @param areaEntity AreaEntity 地区对象
     * @param errMsg StringBuffer 错误信息
     * @return boolean 是否执行成功
     */
    public boolean updateAreaSubmitTimeToDb(PubDef.AreaEntity areaEntity,
                                            StringBuffer errMsg) {
        // Writes the entity's submitTime for its county; an UPDATE that matches no row still
        // returns true.
        errMsg.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "update personArea set SubmitTime = '%s' where CountyCode = '%s'",
                    areaEntity.submitTime, areaEntity.countyCode);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("updateAreaSubmitTimeToDb error: "
                    + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 更新personArea表中的地区tbjt版本，tbjtVersion
     *
     * @param areaEntity
     * @param errMsg
     * @return
     */
    public boolean updateAreaTbjtVersionToDb(PubDef.AreaEntity areaEntity,
                                             StringBuffer errMsg) {
        // The long version is formatted with %s, so it is stored as quoted text, which the readers
        // parse back with StringUtil.getLong.
        errMsg.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "update personArea set tbjtVersion = '%s' where CountyCode = '%s'",
                    areaEntity.tbjtVersion, areaEntity.countyCode);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("updateAreaTbjtVersionToDb error: "
                    + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }


    /**
     * 更新personArea表中的地区接收时间LoadTime和数据版本version
     *
     * @param areaEntity AreaEntity 地区对象
     * @param errMsg StringBuffer 错误信息
     * @return boolean 是否执行成功
     */
    public boolean updateAreaAcceptTimeOrversionToDb(PubDef.AreaEntity areaEntity,
                                                     StringBuffer errMsg) {
        // Updates both LoadTime (from acceptTime) and version in one statement, so a partial write
        // cannot leave them out of step.
        errMsg.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "update personArea set LoadTime = '%s' ,version = '%s' where CountyCode = '%s'",
                    areaEntity.acceptTime, areaEntity.version, areaEntity.countyCode);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("updateAreaAcceptTimeOrversionToDb error: "
                    + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 更新personArea表中的地区mbtile版本，mbtileVersion
     *
     * @param areaEntity AreaEntity 地区对象
     * @param errMsg StringBuffer 错误信息
     * @return boolean 是否执行成功
     */
    public boolean updateAreaMbtileVersionToDb(PubDef.AreaEntity areaEntity,
                                               StringBuffer errMsg) {
        // Same text storage as the tbjt version: the long becomes a quoted string keyed by
        // CountyCode.
        errMsg.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "update personArea set mbtileVersion = '%s' where CountyCode = '%s'",
                    areaEntity.mbtileVersion, areaEntity.countyCode);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("updateAreaMbtileVersionToDb error: "
                    + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 更新personArea表中地区数据下载的地址
     *
     * @param areaEntity AreaEntity 地区对象
     * @param errMsg StringBuffer 错误信息
     * @return boolean 是否执行成功
     */
    public boolean updateAreaURL(PubDef.AreaEntity areaEntity,
                                 StringBuffer errMsg) {
        // Replaces only DataUrl for the county; the mbtile and tbjt URLs are untouched.
        errMsg.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "update personArea set DataUrl = '%s' where CountyCode = '%s'",
                    areaEntity.dataUrl, areaEntity.countyCode);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("updateAreaURL error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 清空personArea表
     *
     * @param errMsg StringBuffer 错误信息
     * @return boolean 是否执行成功
     */
    public boolean clearPersonAreaFromDb(StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            // Deletes every personArea row; the table itself remains.
            String sql = "delete from personArea";
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            // An exception without a message leaves errMsg empty, but the method still returns
            // false.
            if (e.getMessage() != null) {
                errMsg.append("clearPersonAreaFromDb error: "
                        + e.getMessage());
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }
            return false;
        }

        return true;
    }

    /**
     * 删除personArea表中单个地区的数据
     *
     * @param countCode String 地区代码
     * @param errMsg StringBuffer 错误信息
     * @return boolean 是否执行成功
     */
    public boolean delPersonAreaFromDb(String countCode, StringBuffer errMsg) {
        // Deletes all rows for that county code; a missing county is not an error.
        errMsg.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "delete from personArea where CountyCode = '%s'", countCode);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                errMsg.append("delPersonAreaFromDb error: "
                        + e.getMessage());
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }
            return false;
        }

        return true;
    }

    /**
     * 删除personArea表中的多个地区的数据
     *
     * @param areaEntities List<AreaEntity> 多个地区对象
     * @param errMsg StringBuffer 错误信息
     * @return boolean 是否执行成功
     */
    public boolean delPersonAreasFromDb(List<PubDef.AreaEntity> areaEntities,
                                        StringBuffer errMsg) {
        errMsg.setLength(0);

        // Stops at the first failed delete and returns false; earlier deletes are kept.
        for (PubDef.AreaEntity area : areaEntities) {
            if (!delPersonAreaFromDb(area.countyCode, errMsg))
                return false;
        }

        return true;
    }


    /**
     * 根据省份获取此省份下的所有市
     *
     * @param proName  String 省份名称
     * @param list     传出此省份下的市名称
     * @param errorMsg StringBuffer 错误信息
     */
    public boolean getListCityByProvince(String proName,
                                         List<String> list,
                                         StringBuffer errorMsg) {
        // list.clear and errorMsg.setLength run before the try, so a null list or buffer throws to
        // the caller instead of being logged.
        Cursor cursor = null;
        boolean bRet = true;
        list.clear();
        errorMsg.setLength(0);
        try {
            String sql = String.format("SELECT distinct CityName" +
                    " FROM areacode where ProvinceName = '%s'", proName);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String city_name = cursor.getString(cursor.getColumnIndex("CityName"));
                // Empty or null city names are skipped, so a province whose rows lack a city name
                // yields no entry for them.
                if (!TextUtils.isEmpty(city_name))
                    list.add(city_name);
            }
        } catch (Exception e) {
            errorMsg.append("getListCityByProvince error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errorMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }


    /**
     * 根据地区名称获取此地区的行政编码
     *
     * @param disName    String 地区名称
     * @param cityCode   传出此地区的行政区编码
     * @param errMsg 错误信息
     */
    public boolean getCountyCodeByCountyName(String disName,
                                             StringBuffer cityCode,
                                             StringBuffer errMsg) {
        // Every distinct matching code is appended with no separator, so a name shared by two
        // counties with codes 111 and 222 produces 111222; an unknown name leaves cityCode empty
        // with a true result.
        errMsg.setLength(0);
        cityCode.setLength(0);
        Cursor cursor = null;
        boolean bRet = true;
        try {
            String sql = String.format("SELECT distinct CountyCode " +
                    "FROM areacode WHERE CountyName = '%s'", disName);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                cityCode.append(cursor.getString(cursor
                        .getColumnIndex("CountyCode")));
            }
        } catch (Exception e) {
            errMsg.append("getCountyCodeByCountyName error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }


    /**
     * 根据市名称获取此市的行政编码
     *
     * @param cityName    String 市名称
     * @param cityCode   传出此市的行政区编码
     * @param errMsg 错误信息
     */
    public boolean getCityCodeBycityName(String cityName,
                                         StringBuffer cityCode,
                                         StringBuffer errMsg) {
        // Same concatenation rule as the county lookup: each distinct CityCode for the name is
        // appended back to back.
        errMsg.setLength(0);
        cityCode.setLength(0);
        Cursor cursor = null;
        boolean bRet = true;
        try {
            String sql = String.format("SELECT distinct CityCode " +
                    "FROM areacode WHERE CityName = '%s'", cityName);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                cityCode.append(cursor.getString(cursor
                        .getColumnIndex("CityCode")));
            }
        } catch (Exception e) {
            errMsg.append("getCityCodeBycityName error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }


    /**
     * 根据省份名称获取此省份的行政编码
     *
     * @param provinceName    String 省份名称
     * @param provinceCode   传出此省份的行政区编码
     * @param errMsg 错误信息
     */
    public boolean getProCodeByProName(String provinceName,
                                       StringBuffer provinceCode,
                                       StringBuffer errMsg) {
        // Distinct ProvinceCode values for the name are appended back to back; normally one.
        errMsg.setLength(0);
        provinceCode.setLength(0);
        Cursor cursor = null;
        boolean bRet = true;
        try {
            String sql = String.format("SELECT distinct ProvinceCode " +
                    "FROM areacode WHERE ProvinceName = '%s'", provinceName);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                provinceCode.append(cursor.getString(cursor
                        .getColumnIndex("ProvinceCode")));
            }
        } catch (Exception e) {
            errMsg.append("getProCodeByProName error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }


    /**
     * 根据市获取此市下的所有地区
     *
     * @param proName  String 省份名称
     * @param city  String 市名称
     * @param list     传出此市下的地区名称
     * @param errorMsg StringBuffer 错误信息
     */
    public boolean getListCountyByCity(String proName,
                                       String city,
                                       List<PubDef.CountyInfo> list,
                                       StringBuffer errorMsg) {

        // Both name columns must match; a row is kept only if it has a non-empty county name and
        // code.
        Cursor cursor = null;
        boolean bRet = true;
        list.clear();
        errorMsg.setLength(0);
        try {
            String sql = String.format("SELECT CountyName, CountyCode" +
                    " FROM areacode where ProvinceName = '%s' and CityName = '%s'", proName, city);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                PubDef.CountyInfo info1 = new PubDef.CountyInfo();
                info1.name = cursor.getString(cursor.getColumnIndex("CountyName"));
                info1.code = cursor.getString(cursor.getColumnIndex("CountyCode"));
                if (!TextUtils.isEmpty(info1.name) && !TextUtils.isEmpty(info1.code)) {
                    list.add(info1);


                }
            }
        } catch (Exception e) {
            errorMsg.append("getListCountyByCity error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errorMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return bRet;
    }


    /**
     * 根据行政区编码获取行政区
     *
     * @param countyCode String 地区代码
     * @param countyInfo  CountyInfo 地区信息
     * @param errMsg  StringBuffer 错误信息
     * @return
     */
    public boolean getCountyNameByCode(String countyCode,
                                       PubDef.CountyInfo countyInfo,
                                       StringBuffer errMsg) {

        // The last matching row overwrites countyInfo; no match leaves it unchanged and still
        // returns true.
        boolean bRet = true;
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT CountyName, CountyCode " +
                    "FROM areacode where CountyCode = '%s'", countyCode);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                countyInfo.name = cursor.getString(cursor.getColumnIndex("CountyName"));
                countyInfo.code = cursor.getString(cursor.getColumnIndex("CountyCode"));
            }
        } catch (Exception e) {
            errMsg.append("getCountyNameByCode error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 根据区县编码获取市名称，直辖市获取省名称
     */
    public boolean getCityNameByCountyCode(String countyCode,
                                           StringBuffer cityName,
                                           StringBuffer errMsg) {

        // Puts the city name for a county code into cityName, or the province name for the code
        // prefixes checked below.
        errMsg.setLength(0);
        cityName.setLength(0);
        Cursor cursor = null;
        boolean bRet = true;
        try {
            String sql = String.format("SELECT CityName " +
                    "FROM areacode where CountyCode = '%s'", countyCode);
            // For a code such as 310101 the prefix 31 matches, so ProvinceName is selected instead
            // of CityName; a null countyCode throws here and the catch returns false.
            if (countyCode.startsWith("11") || countyCode.startsWith("12")
                    || countyCode.startsWith("31") || countyCode.startsWith("50")) {
                sql = String.format("SELECT ProvinceName " +
                        "FROM areacode where CountyCode = '%s'", countyCode);
            }

            cursor = m_DbUser.rawQuery(sql, null);
            // Only the first row is read, taking column 0 of whichever query was chosen.
            if (cursor.moveToNext()) {
                cityName.append(cursor.getString(0));
            }
        } catch (Exception e) {
            errMsg.append("getCityNameByCountyCode error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }


    /**
     * 获取省列表
     *
     * @param list     传出省列表
     * @param errorMsg StringBuffer 错误信息
     *
     */
    public boolean getListProvince(List<String> list,
                                   StringBuffer errorMsg) {
        // Province names come back distinct and non-empty, in the order SQLite returns them.
        list.clear();
        errorMsg.setLength(0);
        Cursor cursor = null;
        boolean bRet = true;
        try {
            String sql = "SELECT distinct ProvinceName FROM areacode";
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String pro_name = cursor.getString(cursor.getColumnIndex("ProvinceName"));
                if (!TextUtils.isEmpty(pro_name))
                    list.add(pro_name);
            }
        } catch (Exception e) {
            errorMsg.append("getListProvince error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errorMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }


    /**
     * 更新图源列表图源信息
     *
     * @param imageSourceEntities 图源列表集合
     * @param errMsg          传出错误信息
     * @return true:更新图源列表信息成功, false: 失败
     */
    public boolean saveImageSourceListToDb(List<ImageSourceEntity> imageSourceEntities, StringBuffer errMsg) {
        // Makes Image_Source match the given list inside one transaction: each entry is upserted,
        // then every stored code absent from the list is deleted. Example: stored {A, C} and
        // incoming {A, B} update A, insert B and delete C.
        errMsg.setLength(0);

        if (m_DbUser == null) {
            errMsg.append("m_DbUser为空");
            return false;
        }

        boolean bRet;

        // Everything until endTransaction is one unit, so any failure below rolls back every
        // insert, update and delete together.
        m_DbUser.beginTransaction();

        bRet = true;
        for (ImageSourceEntity i : imageSourceEntities) {
            Log.i("haha", "saveImageSourceListToDb: " + imageSourceEntities.size()
                    + ", " + i.getCode());
            // The loop stops at the first entry that fails to save, leaving bRet false so the
            // transaction will not be committed.
            if (!saveImageSourceToDb(i, errMsg)) {
                bRet = false;
                break;
            }

        }

        List<ImageSourceEntity> imageSourcesInDb = new ArrayList<>();

        // Reads the table back from inside the open transaction, so the rows just written are
        // visible in this list.
        if (!getImageSourceListFromDb(imageSourcesInDb, errMsg)) {
            bRet = false;
        }

        for (ImageSourceEntity i : imageSourcesInDb) {
            boolean bExist = false;
            for (ImageSourceEntity is : imageSourceEntities) {
                // Codes are matched with equals in a nested loop, costing stored × incoming
                // comparisons.
                if (is.getCode().equals(i.getCode())) {
                    bExist = true;
                    break;
                }
            }

            if (!bExist) {
                //删除该图源配置信息
                if (!delImageSourceInDb(i.getCode(), errMsg)) {
                    bRet = false;
                    break;
                }
            }
        }

        // Commit happens only if every save, the read and every delete succeeded.
        if (bRet) {
            m_DbUser.setTransactionSuccessful();
        }

        // endTransaction without setTransactionSuccessful rolls the work back.
        m_DbUser.endTransaction();

        return bRet;
    }

    /**
     * 将图源对象数据插入到数据库Image_Source表
     *
     * @param imageSourceEntity
     * @param errMsg
     * @return
     */
    public boolean saveImageSourceToDb(ImageSourceEntity imageSourceEntity, StringBuffer errMsg) {
        // Upserts one image source keyed by code: a SELECT decides between UPDATE of the name and
        // INSERT of a new row.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            boolean itemExist = false;
            String sql = String.format(Locale.getDefault(), "select * from %s where code = ?",
                    Table_Image_Source);
            // The code goes in as a bound argument rather than quoted text.
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(imageSourceEntity.getCode())});
            if (cursor.moveToNext())
                itemExist = true;

            Object[] bindArgs;
            // The bind order differs by branch: the UPDATE takes name then code, the INSERT takes
            // code then name.
            if (itemExist == true) {
                sql = String.format(Locale.getDefault(),
                        "update %s set name = ? where code = ?",
                        Table_Image_Source);
                bindArgs = new Object[]{
                        StringUtil.getString(imageSourceEntity.getName(), ""),
                        StringUtil.getString(imageSourceEntity.getCode(), "")};
            } else {
                sql = String.format("insert into %s(code, name) values (?, ?)", Table_Image_Source);
                bindArgs = new Object[]{
                        StringUtil.getString(imageSourceEntity.getCode(), ""),
                        StringUtil.getString(imageSourceEntity.getName(), "")};
            }

            Log.i("test", "saveImageSourceToDb: " + sql);
            m_DbUser.execSQL(sql, bindArgs);
        } catch (Exception e) {
            errMsg.append("saveImageSourceToDb error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }


    /**
     * 批量更新级别标签
     *
     * @param landGradeEntities 级别标签列表集合
     * @param errMsg          传出错误信息
     * @return true:更新级别标签列表信息成功, false: 失败
     */
    public boolean saveLandGradeLabelListToDb(List<LandGradeEntity> landGradeEntities, StringBuffer errMsg) {
        // Same sync as the image source list, keyed by landGrade: upsert each incoming label,
        // delete stored grades not in the list, and commit only if every step succeeded.
        errMsg.setLength(0);

        if (m_DbUser == null) {
            errMsg.append("m_DbUser为空");
            return false;
        }

        boolean bRet;

        // One transaction covers the whole sync, so a failure part way rolls back all changes.
        m_DbUser.beginTransaction();

        bRet = true;
        for (LandGradeEntity l : landGradeEntities) {
            if (!saveLandGradeLabelToDb(l, errMsg)) {
                bRet = false;
                break;
            }

        }

        List<LandGradeEntity> landgradeEntitiesInDb = new ArrayList<>();
        if (!getLandGradeLabelListFromDb(landgradeEntitiesInDb, errMsg)) {
            bRet = false;
        }

        for (LandGradeEntity l : landgradeEntitiesInDb) {
            boolean bExist = false;
            for (LandGradeEntity ls : landGradeEntities) {
                // A null landGrade in the incoming list would throw here, outside any catch in
                // this method.
                if (ls.landGrade.equals(l.landGrade)) {
                    bExist = true;
                    break;
                }
            }

            if (!bExist) {
                //删除该级别标签信息
                if (!delLandGradeLabelInDb(l.landGrade, errMsg)) {
                    bRet = false;
                    break;
                }
            }
        }

        if (bRet) {
            m_DbUser.setTransactionSuccessful();
        }

        m_DbUser.endTransaction();

        return bRet;
    }

    /**
     * 将某一个图源的级别标签对象插入到数据库Landgrade_Label
     *
     * @param landGradeEntity
     * @param errMsg
     * @return
     */
    public boolean saveLandGradeLabelToDb(LandGradeEntity landGradeEntity, StringBuffer errMsg) {
        // Upserts one label keyed by landgrade; an existing row gets its label updated, otherwise
        // a new pair is inserted.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where landgrade = ?",
                    Table_Landgrade_label);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(landGradeEntity.landGrade)});
            Object[] bindArgs;
            // Any row with this grade selects the UPDATE, which rewrites the label of every row
            // sharing that grade.
            if (cursor.moveToNext()) {
                sql = String.format(Locale.getDefault(),
                        "update %s set label = ? where landgrade = ?",
                        Table_Landgrade_label);
                bindArgs = new Object[]{
                        StringUtil.getString(landGradeEntity.lable, ""),
                        StringUtil.getString(landGradeEntity.landGrade, "")};
            } else {
                sql = String.format("insert into %s(landgrade, label) values (?, ?)", Table_Landgrade_label);
                bindArgs = new Object[]{
                        StringUtil.getString(landGradeEntity.landGrade, ""),
                        StringUtil.getString(landGradeEntity.lable, "")};
            }

            m_DbUser.execSQL(sql, bindArgs);
        } catch (Exception e) {
            errMsg.append("saveLandGradeLabelToDb error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * 根据级别获取级别标签
     *
     * @param landGrade
     * @return 没有找到或出错时返回null
     */
    public String getLandGradeLabel(String landGrade) {
        // Returns null for a null grade, a missing grade or a query error, and the stored label
        // otherwise.
        if (landGrade == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select label from %s where landgrade = '%s'",
                    Table_Landgrade_label, landGrade);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                // The first matching row wins; its text passes through StringUtil.getString with
                // an empty fallback.
                return StringUtil.getString(cursor.getString(0), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(mContext, "getLandGradeLabel error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 将单个图层配置信息保存到数据库layer表
     *
     * @param layer
     * @param errMsg
     * @return
     */
    public boolean saveConfigLayer(ConfigLayer layer, StringBuffer errMsg) {
        // Saves one layer keyed by id, inserting when no row has that id and updating otherwise,
        // with the same ContentValues in both cases.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = '%s'",
                    Table_Layer, layer.getId());
            cursor = m_DbUser.rawQuery(sql, null);
            // The cursor is read only to learn whether the id exists; its contents are not used.
            boolean isExsit = cursor.moveToNext();
            ContentValues values = new ContentValues();
            values.put("id", layer.getId());
            values.put("name", layer.getName());
            values.put("url", layer.getUrl());
            values.put("zmin", layer.getZmin());
            values.put("zmax", layer.getZmax());
            values.put("lon", layer.getLon());
            values.put("lat", layer.getLat());
            values.put("xmin", layer.getXmin());
            values.put("xmax", layer.getXmax());
            values.put("ymin", layer.getYmin());
            values.put("ymax", layer.getYmax());
            values.put("servicetype", layer.getServicetype());
            values.put("bizid", layer.getBizid());
            values.put("f_year", layer.getYear());
            values.put("xzqdm", layer.getXzqdm());
            values.put("srid", layer.getSrid());
            values.put("f_desc", layer.getDesc());
            values.put("publisher", layer.getPublisher());
            values.put("publisher_rname", layer.getPublisher_rname());
            values.put("publishtime", layer.getPublishtime());
            values.put("publisher_orgname", layer.getPublisher_orgname());
            values.put("publisher_tel", layer.getPublisher_tel());
            values.put("status", layer.getStatus());
            values.put("serverconfig", layer.getServerconfig());
            values.put("downloadUrl", layer.getDownloadUrl());
            values.put("localPath", layer.getLocalPath());
            values.put("downloadState", layer.getDownloadState());
            // The layer order is stored in the sx column, and the open flag as 1 or 0 because
            // SQLite has no boolean type.
            values.put("sx", layer.getOrder());
            values.put("isOpen", layer.isOpen() ? 1 : 0);

            if (!isExsit) {
                //如果不存在，则在连接信息中新添该图层信息
                long nid = m_DbUser.insert(Table_Layer, null, values);
                // insert returns -1 when the row could not be written, which becomes a false
                // result with a message.
                if (nid == -1) {
                    errMsg.append("插入数据失败!");
                    return false;
                }
            } else {
                //如果存在，则更新数据
                long nid = m_DbUser.update(Table_Layer, values, " id  = ? ", new String[]{layer.getId()});
                if (nid == -1) {
                    errMsg.append("更新数据失败!");
                    return false;
                }
            }
        } catch (Exception e) {
            errMsg.append(e.toString());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * 清空配置图层信息
     *
     * @param errMsg
     * @return
     */
    public boolean clearConfigLayer(StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            // Deletes every layer row while keeping the table.
            String sql = "delete from layer";
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 删除指定图层信息
     *
     * @param errMsg
     * @return
     */
    public boolean deleteConfigLayer(String id, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            // Deletes the layer rows with this id; an unknown id is not an error.
            String sql = String.format(Locale.getDefault(), "delete from %s where id = '%s'", Table_Layer,id);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 获取所有图层配置信息
     *
     * @param layers 保存图层信息
     * @param errMsg
     * @return
     */
    public boolean getConfigLayerList(List<ConfigLayer> layers,
                                      StringBuffer errMsg) {
        // Appends one ConfigLayer per layer row; the list is not cleared first, so rows already in
        // it are kept.
        errMsg.setLength(0);
        if (layers == null) {
            errMsg.append("集合不能为空");
            return false;
        }

        boolean bRet = true;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", Table_Layer);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ConfigLayer configLayer = new ConfigLayer();
                // Each text column passes through StringUtil.getStringIgnoreCase with "null" and
                // an empty fallback; numeric columns are read directly.
                configLayer.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("id")), "null", ""));
                configLayer.setName(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("name")), "null", ""));
                configLayer.setUrl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("url")), "null", ""));
                configLayer.setZmin(cursor.getInt(cursor.getColumnIndex("zmin")));
                configLayer.setZmax(cursor.getInt(cursor.getColumnIndex("zmax")));
                configLayer.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                configLayer.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                configLayer.setXmin(cursor.getDouble(cursor.getColumnIndex("xmin")));
                configLayer.setXmax(cursor.getDouble(cursor.getColumnIndex("xmax")));
                configLayer.setYmin(cursor.getDouble(cursor.getColumnIndex("ymin")));
                configLayer.setYmax(cursor.getDouble(cursor.getColumnIndex("ymax")));
                configLayer.setServicetype(cursor.getInt(cursor.getColumnIndex("servicetype")));
                configLayer.setBizid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("bizid")), "null", ""));
                configLayer.setYear(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_year")), "null", ""));
                configLayer.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("xzqdm")), "null", ""));
                configLayer.setSrid(cursor.getInt(cursor.getColumnIndex("srid")));
                configLayer.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                configLayer.setPublisher(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher")), "null", ""));
                configLayer.setPublisher_rname(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_rname")), "null", ""));
                configLayer.setPublishtime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publishtime")), "null", ""));
                configLayer.setPublisher_orgname(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_orgname")), "null", ""));
                configLayer.setPublisher_tel(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_tel")), "null", ""));
                configLayer.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                configLayer.setServerconfig(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("serverconfig")), "null", ""));
                configLayer.setDownloadUrl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("downloadUrl")), "null", ""));
                configLayer.setLocalPath(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("localPath")), "null", ""));
                configLayer.setDownloadState(cursor.getInt(cursor.getColumnIndex("downloadState")));
                configLayer.setOrder(cursor.getInt(cursor.getColumnIndex("sx")));
                // Any non-zero isOpen reads as open, matching the 1 written by saveConfigLayer.
                configLayer.setOpen(cursor.getInt(cursor.getColumnIndex("isOpen")) != 0);

                layers.add(configLayer);
            }
        } catch (Exception e) {
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            // The isClosed check avoids closing a cursor twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bRet;

    }

    /**
     * 获取所有可用的图层配置信息（已下载到本地或有在线地址）
     *
     * @param layers 保存图层信息
     * @param errMsg
     * @return
     */
    public boolean getAvailableConfigLayerList(List<ConfigLayer> layers,
                                               StringBuffer errMsg) {
        // Like getConfigLayerList, this appends to the list without clearing it.
        errMsg.setLength(0);
        if (layers == null) {
            errMsg.append("集合不能为空");
            return false;
        }

        boolean bRet = true;
        Cursor cursor = null;
        try {
            // A layer is kept if downloadState is 4 with a non-empty localPath, or if url is
            // non-empty; one with downloadState 2 and an empty url is left out, while one with
            // state 4, localPath set and an empty url is kept.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (downloadState = %d and localPath is not null and localPath <> '') or (url is not null and url <> '')",
                    Table_Layer, 4);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ConfigLayer configLayer = new ConfigLayer();
                configLayer.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("id")), "null", ""));
                configLayer.setName(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("name")), "null", ""));
                configLayer.setUrl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("url")), "null", ""));
                configLayer.setZmin(cursor.getInt(cursor.getColumnIndex("zmin")));
                configLayer.setZmax(cursor.getInt(cursor.getColumnIndex("zmax")));
                configLayer.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                configLayer.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                configLayer.setXmin(cursor.getDouble(cursor.getColumnIndex("xmin")));
                configLayer.setXmax(cursor.getDouble(cursor.getColumnIndex("xmax")));
                configLayer.setYmin(cursor.getDouble(cursor.getColumnIndex("ymin")));
                configLayer.setYmax(cursor.getDouble(cursor.getColumnIndex("ymax")));
                configLayer.setServicetype(cursor.getInt(cursor.getColumnIndex("servicetype")));
                configLayer.setBizid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("bizid")), "null", ""));
                configLayer.setYear(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_year")), "null", ""));
                configLayer.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("xzqdm")), "null", ""));
                configLayer.setSrid(cursor.getInt(cursor.getColumnIndex("srid")));
                configLayer.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                configLayer.setPublisher(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher")), "null", ""));
                configLayer.setPublisher_rname(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_rname")), "null", ""));
                configLayer.setPublishtime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publishtime")), "null", ""));
                configLayer.setPublisher_orgname(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_orgname")), "null", ""));
                configLayer.setPublisher_tel(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_tel")), "null", ""));
                configLayer.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                configLayer.setServerconfig(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("serverconfig")), "null", ""));
                configLayer.setDownloadUrl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("downloadUrl")), "null", ""));
                configLayer.setLocalPath(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("localPath")), "null", ""));
                configLayer.setDownloadState(cursor.getInt(cursor.getColumnIndex("downloadState")));
                configLayer.setOrder(cursor.getInt(cursor.getColumnIndex("sx")));
                configLayer.setOpen(cursor.getInt(cursor.getColumnIndex("isOpen")) != 0);

                layers.add(configLayer);
            }
        } catch (Exception e) {
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bRet;

    }

    /**
     * 获取数据库表Image_Source中所有的图源信息
     *
     * @param imageSourceEntities 传出的图源信息集合
     * @param errMsg
     * @return
     */
    public boolean getImageSourceListFromDb(List<ImageSourceEntity> imageSourceEntities, StringBuffer errMsg) {
        // Replaces the list contents with every Image_Source row; saveImageSourceListToDb uses it
        // to find stored codes to delete.
        errMsg.setLength(0);
        imageSourceEntities.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", Table_Image_Source);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ImageSourceEntity imageSourceEntity = new ImageSourceEntity();
                imageSourceEntity.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), ""));
                imageSourceEntity.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));

                imageSourceEntities.add(imageSourceEntity);
            }

        } catch (Exception e) {
            errMsg.append("getImageSourceListFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * 获取数据库表Landgrade_Label中所有的级别标签信息
     *
     * @param landGradeEntities 传出的级别标签信息集合
     * @param errMsg
     * @return
     */
    public boolean getLandGradeLabelListFromDb(List<LandGradeEntity> landGradeEntities, StringBuffer errMsg) {
        // Replaces the list contents with every Landgrade_Label row; the sync method uses it to
        // find stored grades to delete.
        errMsg.setLength(0);
        landGradeEntities.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", Table_Landgrade_label);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                LandGradeEntity landGradeEntity = new LandGradeEntity();
                landGradeEntity.landGrade = StringUtil.getString(cursor.getString(cursor.getColumnIndex("landgrade")), "");
                landGradeEntity.lable = StringUtil.getString(cursor.getString(cursor.getColumnIndex("label")), "");

                landGradeEntities.add(landGradeEntity);
            }

        } catch (Exception e) {
            errMsg.append("getLandGradeLabelListFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * 批量保存资料库信息
     *
     * @param repositoryList
     * @param errMsg
     * @return
     */
    public boolean addRepositoryListToDb(List<RepositoryEntity> repositoryList, StringBuffer errMsg) {
        // Saves each entry through addRepositoryToDb and, unlike addPersonAreasToDb, keeps going
        // after a failure; messages are joined with line breaks, so failures in items 2 and 5 give
        // msg2, a line break, then msg5.
        if (errMsg != null) {
            errMsg.setLength(0);
        }
        if (repositoryList == null) {
            if (errMsg != null) {
                errMsg.append("addRepositoryListToDb repositoryList cannot be null !");
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }
            return false;
        }

        boolean bRet = true;
        for (RepositoryEntity repositoryEntity : repositoryList) {
            // Each item gets its own buffer because addRepositoryToDb clears the buffer it
            // receives, which would erase earlier messages.
            StringBuffer itemErrMsg = new StringBuffer();
            if (!addRepositoryToDb(repositoryEntity, itemErrMsg)) {
                if (errMsg != null) {
                    if (errMsg.length() > 0) {
                        errMsg.append("\n");
                    }
                    errMsg.append(itemErrMsg);
                }
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * 保存单个资料库信息，存在则更新，否则插入
     *
     * @param repositoryEntity
     * @param errMsg
     * @return
     */
    public boolean addRepositoryToDb(RepositoryEntity repositoryEntity, StringBuffer errMsg) {
        // Upserts one repository row keyed by id, writing local fields such as localepath and
        // localeedittime; filelength is not written on either branch.
        if (errMsg != null) {
            errMsg.setLength(0);
        }
        if (repositoryEntity == null) {
            if (errMsg != null) {
                errMsg.append("addRepositoryToDb repositoryEntity cannot be null!");
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }
            return false;
        }

        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    Table_Repository);
            Cursor cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(repositoryEntity.getId())});
            boolean isExist = cursor.moveToNext();
            // The existence cursor is closed straight after reading, before the write runs.
            cursor.close();

            Object[] bindArgs;
            // The UPDATE binds the id last for the WHERE clause; the INSERT binds it first as a
            // column value.
            if (isExist) {
                sql = String.format(Locale.getDefault(),
                        "update %s set name = ?, type = ?,fgroup = ?,  urlpath = ?, localepath = ?, serveredittime = ?, desc = ?, localeedittime = ? where id = ?",
                        Table_Repository);
                bindArgs = new Object[]{StringUtil.getString(repositoryEntity.getFileNameWithoutSuffix(), ""),
                        repositoryEntity.getFileType(), repositoryEntity.getGroup(),
                        StringUtil.getString(repositoryEntity.getUrl(), ""),
                        StringUtil.getString(repositoryEntity.getLocalePath(), ""),
                        StringUtil.getString(repositoryEntity.getServerEditTime(), ""),
                        StringUtil.getString(repositoryEntity.getDesc(), ""),
                        StringUtil.getString(repositoryEntity.getLocaleEditTime(), ""),
                        StringUtil.getString(repositoryEntity.getId(), "")};
            } else {
                sql = String.format(Locale.getDefault(),
                        "insert into %s(id, name, type,fgroup, urlpath, localepath, serveredittime, desc, localeedittime) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        Table_Repository);
                bindArgs = new Object[]{StringUtil.getString(repositoryEntity.getId(), ""),
                        StringUtil.getString(repositoryEntity.getFileNameWithoutSuffix(), ""),
                        repositoryEntity.getFileType(), repositoryEntity.getGroup(),
                        StringUtil.getString(repositoryEntity.getUrl(), ""),
                        StringUtil.getString(repositoryEntity.getLocalePath(), ""),
                        StringUtil.getString(repositoryEntity.getServerEditTime(), ""),
                        StringUtil.getString(repositoryEntity.getDesc(), ""),
                        StringUtil.getString(repositoryEntity.getLocaleEditTime(), "")};
            }
            m_DbUser.execSQL(sql, bindArgs);
        } catch (Exception e) {
            if (errMsg != null) {
                errMsg.append("addRepositoryToDb error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }
            return false;
        }

        return true;
    }

    /**
     * 根据服务器资料库列表更新本地资料库：删除服务器已不存在的，保存其余的
     *
     * @param repositoryList
     * @param errMsg
     * @return
     */
    public boolean addServerRepositoryListToDb(List<RepositoryEntity> repositoryList, StringBuffer errMsg) {
        // Mirrors the server list locally: stored repositories whose id is absent from the server
        // list are deleted, then each server entry is upserted through addServerRepositoryToDb,
        // with failures collected as in addRepositoryListToDb.
        if (errMsg != null) {
            errMsg.setLength(0);
        }
        if (repositoryList == null) {
            if (errMsg != null) {
                errMsg.append("addRepositoryListToDb repositoryList cannot be null !");
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }
            return false;
        }

        List<RepositoryEntity> localRepositories = new ArrayList<>();
        List<RepositoryEntity> deletedRepositories = new ArrayList<>();
        // getInstance(mContext) returns this same object while the singleton is alive; a read
        // failure aborts before anything is deleted.
        if (!getInstance(mContext).getRepositorysFromDb(localRepositories, errMsg)) {
            return false;
        }

        // Ids to remove are gathered first and deleted afterwards, so the list being scanned is
        // not changed during the scan.
        for (RepositoryEntity local : localRepositories) {
            boolean bNotExist = true;
            for (RepositoryEntity server : repositoryList) {
                if (local.getId().equals(server.getId())) {
                    bNotExist = false;
                    break;
                }
            }
            if (bNotExist) {
                deletedRepositories.add(local);
            }
        }

        for (RepositoryEntity deleted : deletedRepositories) {
            // Delete results are not checked, and deleteRepository resets the errMsg buffer on
            // each call.
            deleteRepository(deleted.getId(), errMsg);
        }

        boolean bRet = true;
        for (RepositoryEntity repositoryEntity : repositoryList) {
            StringBuffer itemErrMsg = new StringBuffer();
            if (!addServerRepositoryToDb(repositoryEntity, itemErrMsg)) {
                if (errMsg != null) {
                    if (errMsg.length() > 0) {
                        errMsg.append("\n");
                    }
                    errMsg.append(itemErrMsg);
                }
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * 保存单个服务器资料库信息，存在则更新，否则插入
     *
     * @param repositoryEntity
     * @param errMsg
     * @return
     */
    public boolean addServerRepositoryToDb(RepositoryEntity repositoryEntity, StringBuffer errMsg) {
        // Upserts one server entry keyed by id; unlike addRepositoryToDb it writes filelength and
        // leaves localepath and localeedittime alone, so an existing download record survives the
        // sync.
        if (errMsg != null) {
            errMsg.setLength(0);
        }
        if (repositoryEntity == null) {
            if (errMsg != null) {
                errMsg.append("addRepositoryToDb repositoryEntity cannot be null!");
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    Table_Repository);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(repositoryEntity.getId())});
            Object[] bindArgs;
            // On update only serveredittime changes, so if the server time moves from T1 to T2
            // while localeedittime stays T1, getRepositorysFromDb will report state 5 for that
            // file.
            if (cursor.moveToNext()) {
                sql = String.format(Locale.getDefault(),
                        "update %s set name = ?, type = ?,  fgroup = ?, urlpath = ?, serveredittime = ?, desc = ?, filelength = ? where id = ?",
                        Table_Repository);
                bindArgs = new Object[]{StringUtil.getString(repositoryEntity.getFileNameWithoutSuffix(), ""),
                        repositoryEntity.getFileType(), repositoryEntity.getGroup(),
                        StringUtil.getString(repositoryEntity.getUrl(), ""),
                        StringUtil.getString(repositoryEntity.getServerEditTime(), ""),
                        StringUtil.getString(repositoryEntity.getDesc(), ""),
                        repositoryEntity.getFileSize(),
                        StringUtil.getString(repositoryEntity.getId(), "")};
            } else {
                // A newly inserted row has no localepath or localeedittime, so
                // getRepositorysFromDb reports it with state 1.
                sql = String.format(Locale.getDefault(),
                        "insert into %s(id, name, type,fgroup, urlpath, serveredittime, desc, filelength) values (?, ?, ?, ?, ?, ?, ?, ?)",
                        Table_Repository);
                bindArgs = new Object[]{StringUtil.getString(repositoryEntity.getId(), ""),
                        StringUtil.getString(repositoryEntity.getFileNameWithoutSuffix(), ""),
                        repositoryEntity.getFileType(), repositoryEntity.getGroup(),
                        StringUtil.getString(repositoryEntity.getUrl(), ""),
                        StringUtil.getString(repositoryEntity.getServerEditTime(), ""),
                        StringUtil.getString(repositoryEntity.getDesc(), ""),
                        repositoryEntity.getFileSize()};
            }
            m_DbUser.execSQL(sql, bindArgs);
        } catch (Exception e) {
            if (errMsg != null) {
                errMsg.append("addRepositoryToDb error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * 删除指定id的资料库信息
     *
     * @param id
     * @param errMsg
     * @return
     */
    public boolean deleteRepository(String id, StringBuffer errMsg) {
        // Removes the repository rows with this id; a null errMsg throws at the first line.
        errMsg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from repository where id = '%s'", id);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("deleteRepository error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 获取本地所有资料库信息，并根据本地文件判断下载状态
     *
     * @param repositoryList
     * @param errMsg
     * @return
     */
    public boolean getRepositorysFromDb(List<RepositoryEntity> repositoryList, StringBuffer errMsg) {
        // Replaces the list with every repository row, newest serveredittime first, and derives
        // each entry's download state from the local file.
        if (errMsg != null) {
            errMsg.setLength(0);
        }
        if (repositoryList == null) {
            if (errMsg != null) {
                errMsg.append("getRepositorysFromDb repositoryList cannot be null !");
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }
            return false;
        }

        repositoryList.clear();
        try {
            // serveredittime is ordered as stored values, so the ordering follows the text form of
            // the times.
            String sql = String.format(Locale.getDefault(), "select * from %s order by serveredittime desc ",
                    Table_Repository);
            Cursor cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                RepositoryEntity repositoryEntity = new RepositoryEntity();
                repositoryEntity.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), ""));
                repositoryEntity.setFileNameWithoutSuffix(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));
                repositoryEntity.setFileType(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("type")), 0));
                repositoryEntity.setGroup(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("fgroup")), 0));
                repositoryEntity.setUrl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("urlpath")), ""));
                repositoryEntity.setLocalePath(StringUtil.getString(cursor.getString(cursor.getColumnIndex("localepath")), ""));
                repositoryEntity.setServerEditTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("serveredittime")), ""));
                repositoryEntity.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("desc")), ""));
                repositoryEntity.setLocaleEditTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("localeedittime")), ""));
                // filelength is read as a long; rows saved only by addRepositoryToDb have no value
                // there.
                repositoryEntity.setFileSize(cursor.getLong(cursor.getColumnIndex("filelength")));
                // States: 1 when the local file is absent or no path is stored, 4 when the file
                // exists and both edit times match, 5 when it exists but the server time differs
                // from the local one.
                repositoryEntity.setDownloadState(1);
                if (!TextUtils.isEmpty(repositoryEntity.getLocalePath())
                        && new File(repositoryEntity.getLocalePath()).exists()) {
                    //本地文件存在时，根据编辑时间判断是否需要更新
                    if (repositoryEntity.getServerEditTime().equals(repositoryEntity.getLocaleEditTime())) {
                        repositoryEntity.setDownloadState(4);
                    } else {
                        repositoryEntity.setDownloadState(5);
                    }
                }

                repositoryList.add(repositoryEntity);
            }
            cursor.close();
        } catch (Exception e) {
            if (errMsg != null) {
                errMsg.append("getRepositorysFromDb error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }
            return false;
        }

        return true;
    }



    /**
     * 从SysCfg表中获取断点续传信息
     *
     * @return 断点续传信息
     */
    public String getBreakpoint() {
        // Returns the CfgVal of the SysCfg row named isFinished, or null when the row is missing
        // or the query fails.
        Cursor cursor = null;
        String breakpoint = null;
        try {
            String sql = String.format(
                    "SELECT CfgVal FROM %s where CfgName = 'isFinished'",
                    Table_SysCfg);
            cursor = m_DbUser.rawQuery(sql, null);
            // With several matching rows the last one read wins.
            while (cursor.moveToNext()) {
                breakpoint = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(mContext, "getBreakpoint error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return breakpoint;
    }

    /**
     * 修改数据库断点续传信息
     *
     * @param breakpoint
     */

    public void updteBreakpoint(String breakpoint) {
        // The value is spliced unquoted, so it has to be valid SQL literal text such as a number;
        // errors propagate because there is no try block.
        String sql = "UPDATE SysCfg SET CfgVal =" + breakpoint + " WHERE CfgName = 'isFinished'";
        m_DbUser.execSQL(sql);

    }


    /**
     * 插入对象数据库中的信息
     *
     * @param videoData
     * @return
     */
    public boolean addVideoToDb(PubDef.VideoAppointment videoData, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            // Every field except status is stored as text, with the timestamps converted by
            // String.valueOf; a null content or id becomes the text "null".
            String sql = "insert into video(video_id,content, xzqdm,startTime, endTime, status)values(?, ?, ?, ?, ?, ?)";

            m_DbUser.execSQL(sql, new Object[]{
                    String.valueOf(videoData.videoID),
                    String.valueOf(videoData.content),
                    String.valueOf(videoData.xzqdm),
                    String.valueOf(videoData.appointStartTimeStamp),
                    String.valueOf(videoData.appointEndTimeStamp),
                    videoData.status});

        } catch (Exception e) {
            errMsg.append("addVideoToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 查询对象数据库中的信息
     *
     * @param list
     * @return
     */

    public boolean queryVideoToDb(List<PubDef.VideoAppointment> list, String xzqdm, StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            // Appends every video row for the area to the list without clearing it first.
            String sql = String.format("select * from video where  xzqdm = '%s'", xzqdm);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                PubDef.VideoAppointment videoData = new PubDef.VideoAppointment();
                videoData.videoID = cursor.getString(cursor.getColumnIndex("video_id"));
                videoData.content = cursor.getString(cursor.getColumnIndex("content"));
                videoData.xzqdm = cursor.getString(cursor.getColumnIndex("xzqdm"));
                // Timestamps are parsed back from text; a value that is not a whole number makes
                // Long.parseLong throw, and the method returns false with the rows read so far
                // still in the list.
                videoData.appointStartTimeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("startTime")));
                videoData.appointEndTimeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("endTime")));
                videoData.status = cursor.getInt(cursor.getColumnIndex("status"));
                list.add(videoData);
            }
        } catch (Exception e) {
            errMsg.append("queryVideoToDb: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * 修改对象数据库中的信息
     *
     * @param videoData
     * @param errMsg
     * @return
     */
    public boolean updateVideoState(PubDef.VideoAppointment videoData, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            // Sets status for every row with this video_id.
            String sql = String.format(Locale.getDefault(),
                    "update video set status = %d where video_id = '%s'",
                    videoData.status, videoData.videoID);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("updateVideoState error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }


    /**
     * 获取最后的导审消息
     */
    public PubDef.GwMessage getLastDczfMessage(StringBuffer errMsg) {
        errMsg.setLength(0);
        // Returns null unless Message holds at least one row with bizId "6"; otherwise it builds a
        // synthetic message of type 2 whose time comes from the newest matching row.
        PubDef.GwMessage lastMessage = null;
        boolean hasDczf = hasDczfTaskMessage(errMsg);
        if (hasDczf) {
            lastMessage = new PubDef.GwMessage();
            lastMessage.type = 2;
            lastMessage.bizId = "6";
            // The newest row flagged new is tried first; when none exists the time stays empty, so
            // the newest non-new row is used instead.
            getLastDczfTaskMessage(true, lastMessage, errMsg);
            //没有新消息时获取非新消息
            if (TextUtils.isEmpty(lastMessage.time)) {
                getLastDczfTaskMessage(false, lastMessage, errMsg);
            }

            // The title takes the task's name when TaskDao finds the biz, falling back to a fixed
            // text otherwise.
            TaskBiz biz =
                    TaskDao.getInstance(mContext).getTaskBiz(lastMessage.bizId, errMsg);
            String title = "问题核实任务有数据更新！";
            if (biz != null) {
                title = StringUtil.getString(biz.getName(), "null", "") + "任务有数据更新！";
            }
            // The content embeds a localized string resource in a fixed sentence.
            String content = "您可去【工作圈——我的——" +
                    mContext.getResources().getString(R.string.str_task_dataload) +
                    "】获取到最新数据。";
            lastMessage.title = title;
            lastMessage.content = content;
        }
        return lastMessage;
    }

    /**
     * 获取最后的导审任务消息
     */
    public boolean getLastDczfTaskMessage(boolean isNew, PubDef.GwMessage lastMessage, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bRet = true;

        Cursor cursor = null;
        try {
            // The flag is compared as the integer 1 or 0.
            int value = isNew ? 1 : 0;
            // Ordering by time descending puts the newest row first, and only that row is read.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where bizId = '%s' and isNew = %d order by time desc",
                    Table_Message, "6", value);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                lastMessage.time = StringUtil.getString(cursor.getString(
                        cursor.getColumnIndex("time")), "null", "");
                // Any non-zero stored isNew reads as true.
                lastMessage.isNew = cursor.getInt(cursor.getColumnIndex("isNew")) != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getLastDczfTaskMessage error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }


    /**
     * 获取最后的已处理任务消息
     *
     * @param lastMessage
     * @param errMsg
     * @return
     */
    public boolean getLastHandledTaskMessage(PubDef.GwMessage lastMessage, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bRet = true;

        Cursor cursor = null;
        try {
            // Types 2 and 3 with isHandled 1, newest first; only the first row's time is copied
            // out, and lastMessage is left untouched when none match.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (type = %d or type = %d) and isHandled = 1 order by time desc",
                    Table_Message, 2, 3);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                lastMessage.time = StringUtil.getString(cursor.getString(
                        cursor.getColumnIndex("time")), "null", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getOldestNotHandledTaskMessage error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }


    /**
     * 获取某一个任务业务的最后的已处理消息
     *
     * @param bizId
     * @param lastMessage
     * @param errMsg
     * @return
     */
    public boolean getLastHandledTaskBizMessage(String bizId,
                                                PubDef.GwMessage lastMessage,
                                                StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bRet = true;

        Cursor cursor = null;
        try {
            // Same as getLastHandledTaskMessage, restricted to one bizId.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (type = %d or type = %d) and isHandled = 1 and bizId = '%s' order by time desc",
                    Table_Message, 2, 3, bizId);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                lastMessage.time = StringUtil.getString(cursor.getString(
                        cursor.getColumnIndex("time")), "null", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getLastHandledTaskBizMessage error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 获取某一个任务业务在指定区域的最后的已处理消息
     *
     * @param bizId
     * @param areaCode
     * @param lastMessage
     * @param errMsg
     * @return
     */
    public boolean getLastHandledTaskBizMessageByAreaCode(String bizId,String areaCode,
                                                PubDef.GwMessage lastMessage,
                                                StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bRet = true;

        Cursor cursor = null;
        try {
            // Same as the bizId version, additionally restricted to one AreaCode.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (type = %d or type = %d) and isHandled = 1 and bizId = '%s' and AreaCode = '%s' order by time desc",
                    Table_Message, 2, 3, bizId,areaCode);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                lastMessage.time = StringUtil.getString(cursor.getString(
                        cursor.getColumnIndex("time")), "null", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getLastHandledTaskBizMessage error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 获取指定业务的最后的已处理消息
     *
     * @param lastMessage 传入bizId，传出time
     * @param errMsg
     * @return
     */
    public boolean getLastTaskMessageByBizId(PubDef.GwMessage lastMessage, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bRet = true;

        Cursor cursor = null;
        try {
            // Any message type counts here; only bizId and the handled flag filter, and the newest
            // time is written into lastMessage.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where bizId = '%s' and isHandled = 1 order by time desc",
                    Table_Message, lastMessage.bizId);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                lastMessage.time = StringUtil.getString(cursor.getString(
                        cursor.getColumnIndex("time")), "null", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getLastTaskMessageByBizId error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 获取最老的未处理的任务
     *
     * @param lastMessage
     * @param errMsg
     * @return
     */
    public boolean getOldestNotHandledTaskMessage(PubDef.GwMessage lastMessage, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bRet = true;

        Cursor cursor = null;
        try {
            // Ascending time gives the oldest first. Under SQL rules NULL <> 1 is not true, so
            // rows whose isHandled is NULL are not matched.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (type = %d or type = %d) and isHandled <> 1 order by time",
                    Table_Message, 2, 3);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                lastMessage.time = StringUtil.getString(cursor.getString(
                        cursor.getColumnIndex("time")), "null", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getOldestNotHandledTaskMessage error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 获取最老的未处理的任务
     *
     * @param bizId
     * @param lastMessage
     * @param errMsg
     * @return
     */
    public boolean getOldestNotHandledTaskBizMessage(String bizId, PubDef.GwMessage lastMessage, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bRet = true;

        Cursor cursor = null;
        try {
            // Same oldest-unhandled lookup, limited to one bizId, with the same NULL exclusion.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (type = %d or type = %d) and isHandled <> 1 and bizId = '%s' order by time",
                    Table_Message, 2, 3, bizId);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                lastMessage.time = StringUtil.getString(cursor.getString(
                        cursor.getColumnIndex("time")), "null", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getOldestNotHandledTaskBizMessage error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 是否存在导审任务消息
     *
     * @param errMsg
     * @return
     */
    public boolean hasDczfTaskMessage(StringBuffer errMsg) {
        int taskCount = 0;
        errMsg.setLength(0);

        Cursor cursor = null;
        try {
            // Counts all messages with bizId "6", whatever their type or flags.
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where bizId = '%s'",
                    Table_Message, "6");
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                taskCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("hasDczfTaskMessage error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A query error leaves the count at 0, so failure looks the same as having no such
        // messages.
        return taskCount > 0;
    }

    /**
     * 导审任务消息是存在新消息
     *
     * @param errMsg
     * @return
     */
    public boolean isDczfTAskMessageNew(StringBuffer errMsg) {
        int newTaskCount = 0;
        errMsg.setLength(0);

        Cursor cursor = null;
        try {
            // Compares isNew with the text '1' instead of the integer used elsewhere.
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where bizId = '%s' and isNew = '1'",
                    Table_Message, "6");
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                newTaskCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("isDczfTAskMessageNew error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return newTaskCount > 0;
    }

    /**
     * 修改导审任务是否为新信息
     */
    public boolean setDczfTaskMessageStatus(boolean isNew, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            String isNewValue = "1";
            if (!isNew) {
                isNewValue = "0";
            }

            // Sets the flag on every message with bizId "6" at once.
            String sql = String.format("update %s set isNew = '%s' " +
                            "where bizId = '%s'",
                    Table_Message, isNewValue, "6");
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("setDczfTaskMessageStatus error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 修改消息是否为新消息的标志
     */
    public boolean setMessageStatus(String id, boolean isNew, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            String isNewValue = "1";
            if (!isNew) {
                isNewValue = "0";
            }

            // Sets the flag on the message rows with this id.
            String sql = String.format("update %s set isNew = '%s' " +
                            "where id = '%s'",
                    Table_Message, isNewValue, id);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("setMessageStatus error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }


    /**
     * 将收到的消息类型的数据存放到数据库表Message中
     *
     * @param message
     * @param errMsg
     */
    public synchronized boolean saveMessage(PubDef.GwMessage message, StringBuffer errMsg) {

        // Upserts one message by id. Only this method is synchronized, so concurrent saveMessage
        // calls cannot interleave their check and write. errMsg is appended to without being
        // cleared first.
        int isNewValue = message.isNew ? 1 : 0;

        Cursor cursor = null;
        try {
            //先判断是否存在，如果存在就更新；否则就插入
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ?", Table_Message);

            // A null id is looked up as the text "null" because of String.valueOf.
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(message.id)});

            Object[] bindArgs;
            // No existing row means INSERT; null text fields become the text "null" through
            // String.valueOf, while data, taskOrigId and bizId go through StringUtil.getString
            // with "null" and an empty fallback.
            if (!cursor.moveToNext()) {
                //如果不存在则插入

                sql = "insert into Message(ID, title, content, isNew, type, time,AreaCode,action, data, taskOriginType, taskOriginId, bizId) " +
                        "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                bindArgs = new Object[]{
                        String.valueOf(message.id), String.valueOf(message.title), String.valueOf(message.content),
                        isNewValue, message.type,
                        String.valueOf(message.time), String.valueOf(message.areaCode), message.action,
                        StringUtil.getString(message.data, "null", ""),
                        message.taskOrigType, StringUtil.getString(message.taskOrigId, "null", ""),
                        StringUtil.getString(message.bizId, "null", "")};
            } else if (8 == message.type) {
                // An existing message of type 8 is left as stored and the call still reports
                // success.
                return true;
            } else {
                //如果存在,更新数据
                sql = String.format(Locale.getDefault(),
                        "update %s set title = ?, content = ?, isNew = ?, type = ?, time = ?, AreaCode = ?, action = ?, " +
                                "data = ?, taskOriginType = ?, taskOriginId = ?, bizId = ? " +
                                "where ID = ?",
                        Table_Message);
                bindArgs = new Object[]{
                        String.valueOf(message.title), String.valueOf(message.content), isNewValue, message.type,
                        String.valueOf(message.time), String.valueOf(message.areaCode), message.action,
                        StringUtil.getString(message.data, "null", ""),
                        message.taskOrigType, StringUtil.getString(message.taskOrigId, "null", ""),
                        StringUtil.getString(message.bizId, "null", ""),
                        String.valueOf(message.id)};
            }

            // The UPDATE rewrites every column except ID and isHandled, so a handled flag set
            // earlier survives a re-save.
            m_DbUser.execSQL(sql, bindArgs);

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("saveMessage error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }


    /**
     * 得到消息类型的数据
     *
     * @param gwMessages
     * @param erroMsg
     * @return
     */

    public boolean getTextMessage(List<PubDef.GwMessage> gwMessages, StringBuffer erroMsg) {

        // Replaces the list with every row in Message, in the order SQLite returns them.
        erroMsg.setLength(0);
        if (gwMessages != null) {
            gwMessages.clear();
        }
        boolean bRet = true;
        Cursor cursor = null;

        try {
            //从Message表中读取所有的消息
            String sql = String.format("select id, title, content, isNew, type,action,AreaCode, time, data, isHandled, taskOriginType, taskOriginId, bizId from %s", Table_Message);
            // Columns are read by position, so positions 0 to 12 must keep the order of the select
            // list above.
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                PubDef.GwMessage message = new PubDef.GwMessage();
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                // isNew is true for any non-zero value, but isHandled below is true only for
                // exactly 1.
                message.isNew = (cursor.getInt(3) != 0) ? true : false;
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = cursor.getInt(9) == 1;
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                // A NULL bizId becomes the StringUtil.getString empty fallback, the same mapping
                // the other list readers use.
                message.bizId = StringUtil.getString(cursor.getString(12), "");

                gwMessages.add(message);

            }

        } catch (Exception e) {
            e.printStackTrace();
            erroMsg.append("getTextMessage error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, erroMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bRet;
    }


    /**
     * 从数据库表Message中查询某一类型的消息
     *
     * @param type        消息类型
     * @param gwMessages 查询所得，传递出的消息集合
     * @param errMsg      查询出的错误信息
     */
    public boolean getMessageList(int type, List<PubDef.GwMessage> gwMessages, StringBuffer errMsg) {


        // Same mapping as getTextMessage, limited to one type.
        errMsg.setLength(0);
        if (gwMessages != null) {
            gwMessages.clear();
        }
        boolean bRet = true;
        Cursor cursor = null;

        try {
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, " +
                            "data, isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where type = %d",
                    Table_Message, type);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                PubDef.GwMessage message = new PubDef.GwMessage();
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = cursor.getInt(3) != 0;
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = cursor.getInt(9) == 1;
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12), "");

                gwMessages.add(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getMessageList error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 从数据库表Message中查询指定类型消息和非导审消息
     * @param type
     * @param gwMessages
     * @param errMsg
     * @return
     */
    public boolean getMessageListExceptDczf(int type, List<PubDef.GwMessage> gwMessages, StringBuffer errMsg) {


        errMsg.setLength(0);
        if (gwMessages != null) {
            gwMessages.clear();
        }
        boolean bRet = true;
        Cursor cursor = null;

        try {
            // Matches the given type or type 3, and excludes bizId "6"; the explicit "is null"
            // test keeps rows with no bizId, which bizId != '6' alone would drop under SQL NULL
            // rules.
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, " +
                            "data, isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where ( type = %d or type = 3 ) and (bizId is null or bizId != '%s')",
                    Table_Message, type,"6");
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                PubDef.GwMessage message = new PubDef.GwMessage();
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = cursor.getInt(3) != 0;
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = cursor.getInt(9) == 1;
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12), "");

                gwMessages.add(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getMessageListExceptDczf error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 从数据库表Message中查询未处理的导审派发消息
     *
     * @param type       消息类型
     * @param gwMessages 查询所得，传递出的消息集合
     * @param errMsg     查询出的错误信息
     */
    public boolean getNotHandledDczfMessageList(int type, List<PubDef.GwMessage> gwMessages, StringBuffer errMsg) {

        errMsg.setLength(0);
        if (gwMessages != null) {
            gwMessages.clear();
        }
        boolean bRet = true;
        Cursor cursor = null;

        try {
            // Unhandled messages of one type whose action equals the assign constant, newest
            // first; unlike getOldestNotHandledTaskMessage, a NULL isHandled counts as not
            // handled.
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, " +
                            "data, isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where type = %d and action == %d and (isHandled is null or isHandled != 1) order by time desc",
                    Table_Message, type, PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                PubDef.GwMessage message = new PubDef.GwMessage();
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = cursor.getInt(3) != 0;
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = cursor.getInt(9) == 1;
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12), "");

                gwMessages.add(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getNotHandledDczfMessageList error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 从数据库表Message中查询某一类型的新消息数量
     *
     * @param type        消息类型
     * @param errMsg      查询出的错误信息
     */
    public int getNewMessageNum(int type, StringBuffer errMsg) {

        errMsg.setLength(0);
        Cursor cursor = null;

        try {
            // Counts messages of the type whose isNew is 1.
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where type = %d and isNew = 1",
                    Table_Message, type);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getNewMessageNum error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached when the query throws, so 0 here may mean an error; errMsg holds the reason.
        return 0;
    }



    /**
     * 从数据库表Message中查询某一任务的新消息数量
     *
     * @param bizId        任务id
     * @param errMsg      查询出的错误信息
     */
    public int getNewMessageNumByBizId(String bizId, StringBuffer errMsg) {

        errMsg.setLength(0);
        Cursor cursor = null;

        try {
            // The type is fixed to 2 here; only bizId varies.
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where type = %d and isNew = 1 and bizId = '%s'",
                    Table_Message, 2, bizId);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getNewMessageNumByBizId error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }




    /**
     * 根据任务ID获取未读消息
     *
     * @param bizId        获取是否有未读消息的任务
     * @param errMsg
     * @return 出错时返回null
     */
    public List<PubDef.GwMessage> getUnreadMessageByBizId(String bizId, StringBuffer errMsg) {

        // Returns messages of one bizId that are unhandled (NULL counts as unhandled) or still
        // new; an empty list means none, null means the query failed.
        errMsg.setLength(0);
        Cursor cursor = null;

        List<PubDef.GwMessage> messages =new ArrayList<>();

        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where ((isHandled <> 1 or isHandled is null ) or isNew = 1) and bizId = '%s'",
                    Table_Message, bizId);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                String id = cursor.getString(cursor.getColumnIndex("ID"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int action = cursor.getInt(cursor.getColumnIndex("action"));
                int isHandled = cursor.getInt(cursor.getColumnIndex("isHandled"));
                String data = cursor.getString(cursor.getColumnIndex("data"));

                PubDef.GwMessage gwMessage = new PubDef.GwMessage();
                gwMessage.id = id;
                gwMessage.type = type;
                gwMessage.content = content;
                gwMessage.title = title;
                gwMessage.action = action;
                // bizId comes from the argument, and AreaCode, time and the task origin fields are
                // not filled on these objects.
                gwMessage.bizId = bizId;

                gwMessage.isNew = isNew == 1;
                gwMessage.isHandled = isHandled == 1;

                gwMessage.data = data;

                messages.add(gwMessage);
            }
            return messages;

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getNewMessageNumByBizId error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 从数据库表Message中查询某一类型的非导审新消息数量
     *
     * @param errMsg      查询出的错误信息
     */
    public int getNewMessageNumExceptDczf(int type, StringBuffer errMsg) {

        errMsg.setLength(0);
        Cursor cursor = null;

        try {
            // Like getNewMessageNum, but messages with bizId "6" are left out; rows with no bizId
            // are still counted.
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where type = %d and isNew = 1 and (bizId is null or bizId != '%s')",
                    Table_Message, type, "6");

            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getNewMessageNumExceptDczf error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * 从数据库表Message中查询某一类型的最后一条记录
     *
     * @param type    消息类型
     * @param message 传出的消息
     * @param errMsg  查询出的错误信息
     */
    public boolean getLastMessage(int type, PubDef.GwMessage message, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bRet = true;
        Cursor cursor = null;

        try {
            // Newest row of one type; if none exists the caller's message is left unchanged and
            // true is returned.
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, " +
                            "data, isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where type = %d order by time desc limit 1",
                    Table_Message, type);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = cursor.getInt(3) != 0;
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = cursor.getInt(9) == 1;
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getLastMessage error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 从数据库表Message中查询某一类型的最后一条非导审记录
     *
     * @param type    消息类型
     * @param message 传出的消息
     * @param errMsg  查询出的错误信息
     */
    public boolean getLastMessageExceptDczf(int type, PubDef.GwMessage message, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bRet = true;
        Cursor cursor = null;

        try {
            // Newest row of the type excluding bizId "6", keeping rows with no bizId.
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, " +
                            "data, isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where type = %d and (bizId is null or bizId != '%s') order by time desc limit 1",
                    Table_Message, type, "6");
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = cursor.getInt(3) != 0;
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = cursor.getInt(9) == 1;
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getLastMessageExceptDczf error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 从数据库表Message中查询指定消息的处理状态
     *
     * @param messageId 消息id
     * @param errMsg    查询出的错误信息
     */
    public boolean isMessageHandled(String messageId, StringBuffer errMsg) {
        // False for a missing message, an unhandled one and a failed query alike.
        errMsg.setLength(0);
        Cursor cursor = null;
        boolean isHandled = false;

        try {
            String sql = String.format(Locale.getDefault(), "select isHandled from %s where id = '%s'",
                    Table_Message, messageId);

            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int bHandle = cursor.getInt(0);
                isHandled = bHandle == 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("isMessageHandled error: ");
            errMsg.append(e.toString());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isHandled;
    }

    /**
     * 查询消息是否处理，并判断是否存在该消息
     *
     * @param messageId 消息id
     * @param errMsg    查询出的错误信息
     */
    public boolean isMessageExistAndHandled(String messageId, StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor = null;
        boolean isHandled = false;

        try {
            // True only when a row with this id exists and its isHandled is exactly 1; failures
            // fill errMsg but are not written to the crash log.
            String sql = String.format(Locale.getDefault(), "select * from %s " +
                            "where id = '%s' and isHandled = 1",
                    Table_Message, messageId);

            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                isHandled = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("isMessageExist error: ");
            errMsg.append(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isHandled;
    }


    /**
     * 修改消息的处理状态
     *
     * @param id
     * @param isHandled
     * @param errMsg
     * @return
     */
    public boolean updateMessageHandle(String id, boolean isHandled, StringBuffer errMsg) {

        errMsg.setLength(0);

        try {
            // Stores 1 for true and 0 for false on the rows with this id.
            String sql = String.format(Locale.getDefault(),
                    "update %s set isHandled = %d where id = '%s'",
                    Table_Message, isHandled ? 1 : 0, id);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("updateMessageHandle error: ");
            errMsg.append(e.toString());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }


    /**
     * 标记消息已更新数据
     *
     * @param id
     * @param errMsg
     * @return
     */
    public boolean updateMessageIsUpdateData(String id, StringBuffer errMsg) {

        errMsg.setLength(0);

        try {
            // Sets isUpdateData to 1; checkDb does not add this column, so the statement relies on
            // the shipped schema and returns false if the column is absent.
            String sql = String.format(Locale.getDefault(),
                    "update %s set isUpdateData = %d where id = '%s'",
                    Table_Message, 1, id);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("updateMessageIsUpdateData error: ");
            errMsg.append(e.toString());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 将所有新消息改为已读状态
     *
     * @param errMsg 保存可能出现的错误信息
     */
    public boolean updateAllMessageNotNew(StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            // The isNew = 1 filter limits the write to rows that actually change.
            String sql = String.format(Locale.getDefault(),
                    "update %s set isNew = 0 where isNew = 1",
                    Table_Message);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("updateAllMessageNotNew error: ");
            errMsg.append(e.toString());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * 保存消息信息
     *
     * @param messages
     * @param errMsg
     * @return
     */
    public boolean saveTextMessage(List<PubDef.GwMessage> messages, StringBuffer errMsg) {
        errMsg.setLength(0);

        // Saves messages in order and stops at the first failure; earlier saves stay because no
        // transaction wraps the loop.
        for (int i = 0; i < messages.size(); i++) {

            if (!saveMessage(messages.get(i), errMsg)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 从数据库中获取指定图斑图例列表
     *
     * @param nameList         图例名称集合
     * @param legendEntities 传出的图例对象集合
     * @param errorMsg         错误信息
     * @return true: 获取图例列表成功, false: 不成功
     */
    public boolean getLegendsFromDb(List<String> nameList, List<LegendEntity> legendEntities, StringBuffer errorMsg) {
        // Collects legend images from the legend database for each requested name; a name can add
        // several entries or none.
        errorMsg.setLength(0);
        if (nameList == null || legendEntities == null) {
            errorMsg.append("nameList or legendEntities cannot be null !");
            LogUtils2.writeCrashLog(mContext, errorMsg.toString());
            return false;
        }

        // The output list is cleared only after both lists pass the null check.
        legendEntities.clear();
        Cursor cursor = null;
        try {
            for (String name : nameList) {
                String sql = String.format(Locale.getDefault(), "select legend from landtype where name = '%s'", name);

                // The previous name's cursor is closed before the next query replaces it; the last
                // one is closed in finally.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = m_DbLegend.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    byte[] pic = cursor.getBlob(cursor.getColumnIndex("legend"));
                    // Rows with a NULL or empty blob are skipped.
                    if (pic == null || pic.length <= 0) {
                        continue;
                    }

                    LegendEntity legendEntity = new LegendEntity();
                    legendEntity.name = name;
                    legendEntity.pic = pic;

                    legendEntities.add(legendEntity);
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                errorMsg.append("getLegendsFromDb error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, errorMsg.toString());
                return false;
            }
            // An exception with no message returns true with whatever legends were collected
            // before it.
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }


    /**
     * 获取当前地区可编辑的最大的编号值
     *
     * @param errMsg
     * @return
     */
    public String getNewTbbh(StringBuffer errMsg) {
        // Reads the SysCfg value named new_tbbh; errMsg is not cleared here, and an empty string
        // comes back when the row is missing or the query fails.
        String new_tbbh = "";
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT CfgVal FROM %s where CfgName = 'new_tbbh'", Table_SysCfg);
            cursor = m_DbUser.rawQuery(sql, null);
            // The last matching row wins, and a NULL CfgVal returns null rather than the empty
            // default.
            while (cursor.moveToNext()) {
                new_tbbh = cursor.getString(0);
            }
        } catch (Exception e) {
            errMsg.append("getNewTbbh error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new_tbbh;
    }

    /**
     * 修改当前地区最大编号值
     *
     * @param newTbbh
     * @param errMsg
     * @return
     */

    public boolean updateNewTbbh(String newTbbh, StringBuffer errMsg) {
        errMsg.setLength(0);
        // The value passes through StringUtil.getString with an empty fallback and is written
        // quoted into the new_tbbh row.
        String sql = String.format(Locale.getDefault(),
                "update %s set CfgVal = '%s' where CfgName = 'new_tbbh'",
                Table_SysCfg, StringUtil.getString(newTbbh, ""));
        try {
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("updateNewTbbh error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }

    /**
     * 获取图库编号galleryNum
     *
     * @param errMsg
     * @return
     */
    public String getGalleryNum(StringBuffer errMsg) {
        // Same pattern as getNewTbbh for the galleryNum row, including the uncleared errMsg.
        String galleryNum = "";
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT CfgVal FROM %s where CfgName = 'galleryNum'", Table_SysCfg);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                galleryNum = cursor.getString(0);
            }
        } catch (Exception e) {
            errMsg.append("getNewTbbh error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return galleryNum;
    }

    /**
     * 修改图库编号galleryNum
     *
     * @param galleryNum
     * @param errMsg
     * @return
     */

    public boolean updateGalleryNum(String galleryNum, StringBuffer errMsg) {
        errMsg.setLength(0);
        // The value passes through StringUtil.getString with an empty fallback and is written
        // quoted into the galleryNum row.
        String sql = String.format(Locale.getDefault(),
                "update %s set CfgVal = '%s' where CfgName = 'galleryNum'",
                Table_SysCfg, StringUtil.getString(galleryNum, ""));
        try {
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errMsg.append("updateGalleryNum error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errMsg.toString());
            return false;
        }

        return true;
    }



    /**
     * 根据区域编码，将下载完成或安装的状态信息写入数据库
     *
     * @param areaEntity
     * @param errorMsg
     * @return
     */
    public boolean updateMbtileLoadingData(PubDef.AreaEntity areaEntity,
                                           StringBuffer errorMsg) {
        errorMsg.setLength(0);

        try {
            // The loading version is stored as text while both lengths go in as integers via %d,
            // all keyed by CountyCode.
            String sql = String.format(Locale.getDefault(),
                    "update personArea set mbtileLoadingVersion = '%s', " +
                            "mbtileLength = %d, mbtileFinishedLength = %d " +
                            "where CountyCode = '%s'",
                    String.valueOf(areaEntity.mbtileLoadingVersion),
                    areaEntity.mbtileLength, areaEntity.mbtileFinishedLength,
                    areaEntity.countyCode);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errorMsg.append("updateMbtileLoadingData error: "
                    + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errorMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * 根据区域编码，将下载完成或安装的状态信息写入数据库
     *
     * @param areaEntity
     * @param errorMsg
     * @return
     */
    public boolean updateTbjtLoadingData(PubDef.AreaEntity areaEntity,
                                         StringBuffer errorMsg) {
        errorMsg.setLength(0);

        try {
            // Same layout as the mbtile variant for the tbjt columns.
            String sql = String.format(Locale.getDefault(),
                    "update personArea set tbjtLoadingVersion = '%s', " +
                            "tbjtLength = %d, tbjtFinishedLength = %d " +
                            "where CountyCode = '%s'",
                    String.valueOf(areaEntity.tbjtLoadingVersion),
                    areaEntity.tbjtLength, areaEntity.tbjtFinishedLength,
                    areaEntity.countyCode);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            errorMsg.append("updateTbjtLoadingData error: "
                    + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errorMsg.toString());
            return false;
        }
        return true;
    }


    /**
     * 从SysCfg表中获取用户的组织机构信息
     *
     * @param userAcount
     * @param errMsg
     * @return
     */
    public boolean getUserInfo(PubDef.UserAccount userAcount,
                               StringBuffer errMsg) {
        errMsg.setLength(0);

        boolean bRet = true;
        Cursor cursor = null;
        try {
            // The CfgName value is passed already wrapped in quotes, so %s needs no quotes of its
            // own.
            String sql = String.format(Locale.getDefault(),
                    "select CfgVal from %s where CfgName = %s",
                    Table_SysCfg, "'institution'");

            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // The last matching row wins; the value goes through StringUtil.getString with
                // "null" and an empty fallback.
                userAcount.institution = StringUtil.getString(cursor.getString(0), "null", "");
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                errMsg.append("getUserInfo error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, errMsg.toString());
            }

            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * 获取本地保存的升级安装包信息
     *
     * @param apkInfo  传出安装包
     * @param errorMsg
     * @return true:查询成功, false: 查询失败
     */
    public boolean getApkVersion(PubDef.ApkInfo apkInfo, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        try {
            SharedPreferences preferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
            // Reads what UpdateApkVersion stored; the empty default makes the JSONObject
            // constructor throw, which yields false when nothing was ever saved.
            String apkinfo = preferences.getString("apkinfo", "");

            GwJSONObject gwApkInfo = new GwJSONObject();
            gwApkInfo.setJson(new JSONObject(apkinfo));

            // Each field prefers its short key and falls back to an f-prefixed key. With stored
            // JSON {"fVersion":"2.1"} both version and vname become "2.1", because vname also
            // falls back to fVersion.
            apkInfo.version = gwApkInfo.has("version")?gwApkInfo.getString("version"): gwApkInfo.getString("fVersion");
            apkInfo.vname = gwApkInfo.has("vname")?gwApkInfo.getString("vname"): gwApkInfo.getString("fVersion");
            apkInfo.path = gwApkInfo.has("path")?gwApkInfo.getString("path") : gwApkInfo.getString("fPath");
            apkInfo.createTime =
                    gwApkInfo.has("createTime")?gwApkInfo.getString("createTime") : gwApkInfo.getString("fCreatetime");
            apkInfo.isForce = gwApkInfo.has("isForce")?gwApkInfo.getString("isForce"): gwApkInfo.getString("fForce");
            apkInfo.log = gwApkInfo.has("log")?gwApkInfo.getString("log") : gwApkInfo.getString("fLog");

        } catch (Exception e) {
            errorMsg.append("getApkVersion error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errorMsg.toString());
            return false;
        }

        return true;
    }

}
