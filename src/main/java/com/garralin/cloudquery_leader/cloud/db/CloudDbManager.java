package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.DbUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import android.text.TextUtils;
import androidx.collection.ArraySet;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.HashMap;
import java.util.Map;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.KeyAreaEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.SdLandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import java.io.File;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import org.json.JSONException;
import org.json.JSONObject;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.LogHelper;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import java.util.Collections;
import sort.IntegerComparator;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import java.util.Iterator;
import android.annotation.SuppressLint;
import com.garralin.cloudquery_leader.cloud.bean.AggregateFirstEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateSecondEntity;
import java.util.Comparator;
import org.json.JSONArray;
import com.garralin.cloudquery_leader.util.TimeUtil;
import java.util.UUID;

public class CloudDbManager {
    private static final String TAG = "CloudDbManager";
    /**
     * This is set to null by the constructor when the cloud database cannot be opened.
     */
    public static CloudDbManager mInstance = null;
    /**
     * This field is static, so the cloud database handle is shared by all code that reaches it
     * through the class, not tied to one instance.
     */
    public static SQLiteDatabase m_DbCloud = null;
    public SQLiteDatabase m_DbCloudDownload = null;
    // 基本信息表名
    private static final String Table_Basic = "Basic";
    /**
     * No table with this name is created in this class. Only a column is added to it when it
     * already exists.
     */
    private static final String Table_Summary = "Summary";
    // 地类分布表名
    private static final String Table_LandType = "LandType_Analyze";
    private static final String Table_Image = "Image_Analyze";
    // 规划数据表名
    private static final String Table_Plan = "Plan_Analyze";
    //基本农田 表名
    private static final String Table_PrimeFarm = "PrimeFarm_Analyze";
    //权属表名
    private static final String Table_Ownership = "Ownership_Analyze";
    // 自然保护区表名
    private static final String Table_Zrbhq = "NatureReserve_Analyze";
    private static final String Table_LandGrade = "LandGrade_Analyze";

    private static final String Table_Dzyh = "DZYH_Analyze";
    private static final String Table_Dzfx = "DZFX_Analyze";
    private static final String Table_Sthx = "STHX_Analyze";
    private static final String Table_Gjfjq = "GJFJQ_Analyze";
    private static final String Table_Gjgy = "GJGY_Analyze";
    // 国家级自然保护区表名
    private static final String Table_Gjzrbhq = "GJZRBHQ_Analyze";
    private static final String Table_Gqzrbhq = "GQZRBHQ_Analyze";
    private static final String Table_Spba = "Spba_Analyze";
    private static final String Table_CqJsydgy = "CqJsydgy_Analyze";
    private static final String Table_Cqtdcb = "Cqtdcb_Analyze";
    private static final String Table_CqJsydpz = "CqJsydpz_Analyze";
    private static final String Table_KeyArea = "KeyArea_Analyze";
    private static final String Table_KeyArea_Water = "KeyArea_Water_Analyze";

    // 汇总表名
    private static final String Table_Aggregate = "Aggregate_Analyze";
    private static final String Table_SdLandType = "SdLandType_Analyze";

    /**
     * These image table names are public, unlike the analysis table names above. Some of them,
     * such as Table_Spba_Image, are not in the creation loop in checkDbCloud.
     */
    public static final String Table_Spba_Image = "Spba_Analyze_Image";
    public static final String Table_Plan_Image = "Plan_Analyze_Image";
    public static final String Table_PrimeFarm_Image = "PrimeFarm_Analyze_Image"; // 基本农田
    public static final String Table_LandType_Image = "LandType_Analyze_Image";
    public static final String Table_Ownership_Image = "Ownership_Analyze_Image"; // 权属
    public static final String Table_Dzyh_Image = "DZYH_Analyze_Image";
    public static final String Table_Dzfx_Image = "DZFX_Analyze_Image";
    public static final String  Table_Sthx_Image = "STHX_Analyze_Image";
    public static final String Table_Gjfjq_Image = "GJFJQ_Analyze_Image";
    public static final String Table_Gjgy_Image = "GJGY_Analyze_Image";
    // 国家级自然保护区专题图表名
    public static final String Table_Gjzrbhq_Image = "GJZRBHQ_Analyze_Image";
    public static final String Table_Gqzrbhq_Image = "GQZRBHQ_Analyze_Image";
    // 自然保护区专题图表名
    public static final String Table_Zrbhq_Image = "NatureReserve_Analyze_Image";
    public static final String Table_LandGrade_Image = "LandGrade_Analyze_Image";
    private static final String Table_CqJsydgy_Image = "CqJsydgy_Analyze_Image";
    private static final String Table_Cqtdcb_Image = "Cqtdcb_Analyze_Image";
    private static final String Table_CqJsydpz_Image = "CqJsydpz_Analyze_Image";
    private static final String Table_SdLandType_Image = "SdLandType_Analyze_Image";
    private static final String Table_KeyArea_Image = "KeyArea_Analyze_Image";
    private static final String Table_KeyArea_Water_Image = "KeyArea_Water_Analyze_Image";
    // 汇总  专题图表名
    private static final String Table_Aggregate_Image = "Aggregate_Analyze_Image";

    private Context mContext = null;

    private CloudDbManager(Context mContext) {
        this.mContext = mContext;
        // A single buffer is passed through every step. Each step clears it before writing, so
        // only the last step's message remains.
        StringBuffer result = new StringBuffer();
        // If the database cannot be opened, none of the schema checks run and mInstance is reset
        // to null. The checks then run in a fixed order on the same result buffer.
        if (!initDbCloud(mContext, SurveyApp.CLOUD_DB_PATH, result)) {
            mInstance = null;
        } else {
            checkDbCloud(result);
            checkDbCloudZrbhq(result);
            checkDbCloudLandGrade(result);
            checkDbCloudImage(result);
            // This runs after checkDbCloud, so by this point Basic already has the tag and
            // requestId columns, even on a database created before they existed.
            handleOldCloudTagAndRequestId(result);
        }
    }

    /**
     * This opens the download database read-write at dbPath and keeps it in m_DbCloudDownload. On
     * failure it returns false, and result holds the path and the exception message, which are
     * also written to the crash log.
     */
    private boolean InitDbCloudDownload(String dbPath, StringBuffer result) {
        Log.i("haha", "InitDbCloudDownload: " + dbPath);
        // result is cleared first so that on success it holds no message left from an earlier
        // call.
        result.setLength(0);
        boolean bRet = false;
        try {
            m_DbCloudDownload = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
            result.append("InitDbCloudDownload path: " + dbPath + "  error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, "InitDbCloudDownload path: " + dbPath + "  error: " + e.getMessage());
        }
        return bRet;
    }


    // 检查云检测表结构
    private boolean checkDbCloud(StringBuffer result) {
        String strSQL;
        // result is cleared here and then reused by every DbUtil call below. After the method
        // returns, it holds only what the last call wrote.
        result.setLength(0);
        // The return value of the re-open is ignored, so if it fails the checks below run against
        // a null database.
        if (m_DbCloud == null) {
            initDbCloud(mContext, SurveyApp.CLOUD_DB_PATH, result);
        }

        // 检测Basic表结构
        if (DbUtil.sqlTableIsExist(m_DbCloud, Table_Basic, result)) {
            strSQL = String.format(Locale.getDefault(), "select * from %s", Table_Basic);
            // The cursor is used only to read column names. They are taken once, before any ALTER
            // below, so every check compares against the schema as it was when the method started.
            Cursor cur = m_DbCloud.rawQuery(strSQL, null);
            int nIndex = cur.getColumnIndex("isCoorTrans");
            if (nIndex == -1) {
                // Existing rows get 0 for isCoorTrans from the default. The same holds for
                // isPreview, long_ploygon and f_mark below.
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isCoorTrans INTEGER(4) default 0", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            nIndex = cur.getColumnIndex("missionId");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN missionId NVARCHAR2", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            // 添加父区域id字段
            nIndex = cur.getColumnIndex("parentId");
            if (nIndex == -1) {
                // Because of the default, rows that existed before this column was added read '-1'
                // for parentId rather than NULL.
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN parentId NVARCHAR2 default '-1'", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            nIndex = cur.getColumnIndex("analyzeType_choose");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN analyzeType_choose NVARCHAR2", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            nIndex = cur.getColumnIndex("analyzeType_display");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN analyzeType_display NVARCHAR2", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            // 添加是否预览
            nIndex = cur.getColumnIndex("isPreview");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isPreview INTEGER(4) default 0", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            // 添加来源id
            nIndex = cur.getColumnIndex("fromId");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN fromId NVARCHAR2", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            nIndex = cur.getColumnIndex("locationName");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN locationName NVARCHAR2", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            // 新增mod字段后补全旧记录的mod
            nIndex = cur.getColumnIndex("mod");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN mod INTEGER(4)", Table_Basic);
                m_DbCloud.execSQL(strSQL);
                if (!updateOldCloudMod(result)) {
                    Log.e("haha", "checkDbCloud: " + result);
                }
            }
            nIndex = cur.getColumnIndex("nodeId");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN nodeId NVARCHAR2", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            nIndex = cur.getColumnIndex("requestId");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN requestId NVARCHAR2", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            nIndex = cur.getColumnIndex("tag");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN tag NVARCHAR2", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            nIndex = cur.getColumnIndex("long_ploygon");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN long_ploygon INTEGER default 0", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            nIndex = cur.getColumnIndex("f_mark");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_mark INTEGER default 0", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }

            nIndex = cur.getColumnIndex("pdf_path");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN pdf_path NVARCHAR2", Table_Basic);
                m_DbCloud.execSQL(strSQL);
            }
            // The cursor is closed only after all Basic columns have been checked. An exception
            // from any ALTER above leaves it open.
            cur.close();

        }

        // 检测地类分布表结构
        if (DbUtil.sqlTableIsExist(m_DbCloud, Table_LandType, result)) {
            strSQL = String.format(Locale.getDefault(), "select * from %s", Table_LandType);
            Cursor cur = m_DbCloud.rawQuery(strSQL, null);
            int nIndex = cur.getColumnIndex("date");
            if (nIndex == -1) {
                // Rows that existed before date was added have NULL in it. The same applies to
                // every column added below without a default.
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN date NVARCHAR2(20)", Table_LandType);
                m_DbCloud.execSQL(strSQL);
            }
            cur.close();
        }


        // 检测图片记录表结构
        if (DbUtil.sqlTableIsExist(m_DbCloud, Table_Image, result)) {
            strSQL = String.format(Locale.getDefault(), "select * from %s", Table_Image);
            Cursor cur = m_DbCloud.rawQuery(strSQL, null);
            int nIndex = cur.getColumnIndex("meta_info");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN meta_info NVARCHAR2", Table_Image);
                m_DbCloud.execSQL(strSQL);
            }
            cur.close();
        } else {
            // 创建图片表
            strSQL = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (id NVARCHAR2(255) NOT NULL, "
                            + "cloudId NVARCHAR2(255) NOT NULL, date DATE(40), meta_info NVARCHAR2, layer_pic BLOB, "
                            + "image_path NVARCHAR2(100))", Table_Image);
            m_DbCloud.execSQL(strSQL);
        }

        // 检测汇总数据表
        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_Aggregate, result)) {
            strSQL = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (id NVARCHAR2 NOT NULL, cloudId NVARCHAR2 NOT NULL, analyze_name NVARCHAR2, "
                            + "content NVARCHAR2)", Table_Aggregate);
            m_DbCloud.execSQL(strSQL);
        }

        // 检测汇总图表
        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_Aggregate_Image, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "id NVARCHAR2 NOT NULL, " + "cloudId NVARCHAR2 NOT NULL, " + "analyze_name NVARCHAR2 NOT NULL, " +
                    "image_type NVARCHAR2, " + "layer_pic BLOB, " + "image_path NVARCHAR2);", Table_Aggregate_Image);
            m_DbCloud.execSQL(strSQL);
        }

        // 检测规划数据表结构
        if (DbUtil.sqlTableIsExist(m_DbCloud, Table_Plan, result)) {
            strSQL = String.format(Locale.getDefault(), "select * from %s", Table_Plan);
            Cursor cur = m_DbCloud.rawQuery(strSQL, null);
            // codename must be ensured here, before the code step further down. That step copies
            // codename into code and would fail on a Plan table that lacks codename.
            int nIndex = cur.getColumnIndex("codename");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN codename NVARCHAR2", Table_Plan);
                m_DbCloud.execSQL(strSQL);
            }
            nIndex = cur.getColumnIndex("date");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN date DATE", Table_Plan);
                m_DbCloud.execSQL(strSQL);
            }
            cur.close();
        }

        //检测基本农田数据表结构
        if (DbUtil.sqlTableIsExist(m_DbCloud, Table_PrimeFarm, result)) {
            strSQL = String.format(Locale.getDefault(), "select * from %s", Table_PrimeFarm);
            Cursor cur = m_DbCloud.rawQuery(strSQL, null);
            int nIndex = cur.getColumnIndex("date");
            if (nIndex == -1) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN date DATE", Table_PrimeFarm);
                m_DbCloud.execSQL(strSQL);
            }
            cur.close();
        }
        // 检测权属数据表结构
        if (DbUtil.sqlTableIsExist(m_DbCloud, Table_Ownership, result)) {
            strSQL = String.format(Locale.getDefault(), "select * from %s", Table_Ownership);
            Cursor cur = m_DbCloud.rawQuery(strSQL, null);
            int nIndex = cur.getColumnIndex("other_mj");
            if (nIndex == -1) {
                // Existing ownership rows get NULL for other_mj, not 0, because no default is
                // given.
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN other_mj DOUBLE", Table_Ownership);
                m_DbCloud.execSQL(strSQL);
            }
            cur.close();
        }

        // These analysis tables are created when missing and otherwise left as they are. A column
        // later added to one of these CREATE statements will not reach databases that already have
        // the table.
        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_Dzyh, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "[name] NVARCHAR2, " +
                    "[lx] NVARCHAR2, " +
                    "[count] INTEGER" + ");", Table_Dzyh);
            m_DbCloud.execSQL(strSQL);
        }

        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_Dzfx, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "    [level] NVARCHAR2, " +
                    "[area] DOUBLE, " +
                    "[percent] FLOAT" + ");", Table_Dzfx);
            m_DbCloud.execSQL(strSQL);
        }

        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_Sthx, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "[name] NVARCHAR2, " +
                    "[lx] NVARCHAR2, " +
                    "[area] DOUBLE, " +
                    "[percent] FLOAT" + ");", Table_Sthx);
            m_DbCloud.execSQL(strSQL);
        }

        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_Gjfjq, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "    [name] NVARCHAR2, " +
                    "[area] DOUBLE, " +
                    "[percent] FLOAT" + ");", Table_Gjfjq);
            m_DbCloud.execSQL(strSQL);
        }

        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_Gjgy, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "    [name] NVARCHAR2, " +
                    "[area] DOUBLE, " +
                    "[percent] FLOAT" + ");", Table_Gjgy);
            m_DbCloud.execSQL(strSQL);
        }

        //检测国家级自然保护区表结构
        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_Gjzrbhq, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "    [name] NVARCHAR2, " +
                    "[lx] NVARCHAR2, " +
                    "[area] DOUBLE, " +
                    "[percent] FLOAT" + ");", Table_Gjzrbhq);
            m_DbCloud.execSQL(strSQL);
        }

        // 表不存在时创建，已存在时补充datatype字段
        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_Gqzrbhq, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "    [datatype] NVARCHAR2, " +
                    "[name] NVARCHAR2, " +
                    "[area] DOUBLE" + ");", Table_Gqzrbhq);
            m_DbCloud.execSQL(strSQL);
        } else if (!DbUtil.checkColumnExists2(m_DbCloud, Table_Gqzrbhq, "datatype", result)) {
            strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN datatype NVARCHAR2", Table_Gqzrbhq);
            m_DbCloud.execSQL(strSQL);
        }


        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_CqJsydgy, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "  [xmmc] NVARCHAR2, " +
                    "[pzwh] NVARCHAR2, " +
                    "[tdyt] NVARCHAR2, " +
                    "[year] NVARCHAR2, " +
                    " [mj] DOUBLE, " +
                    "[zmj] DOUBLE, " +
                    "[percent] FLOAT" + ");", Table_CqJsydgy);
            m_DbCloud.execSQL(strSQL);
        }
        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_Cqtdcb, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "  [cbjgmc] NVARCHAR2, " +
                    "[cbpwh] NVARCHAR2, " +
                    "[cblx] NVARCHAR2, " +
                    "  [mj] DOUBLE, " +
                    "[zmj] DOUBLE, " +
                    "[percent] FLOAT" + ");", Table_Cqtdcb);
            m_DbCloud.execSQL(strSQL);
        }
        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_CqJsydpz, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "  [xmmc] NVARCHAR2, " +
                    "[pzwh] NVARCHAR2, " +
                    "[pzsj] NVARCHAR2, " +
                    "  [mj] DOUBLE, " +
                    "[zmj] DOUBLE, " +
                    "[percent] FLOAT" + ");", Table_CqJsydpz);
            m_DbCloud.execSQL(strSQL);
        }
        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_KeyArea, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "    [lx] NVARCHAR2, " +
                    "[bhqmc] NVARCHAR2, " +
                    "[mj] DOUBLE" + ");", Table_KeyArea);
            m_DbCloud.execSQL(strSQL);
        }
        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_KeyArea_Water, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "    [lx] NVARCHAR2, " +
                    "[bhqmc] NVARCHAR2, " +
                    "[mj] DOUBLE" + ");", Table_KeyArea_Water);
            m_DbCloud.execSQL(strSQL);
        }
        if (!DbUtil.sqlTableIsExist(m_DbCloud, Table_SdLandType, result)) {
            strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                    "[id] NVARCHAR2, " +
                    "[cloudId] NVARCHAR2, " +
                    "[date] DATE, " +
                    "    [name] NVARCHAR2, " +
                    "[code] NVARCHAR2, " +
                    "[mj] DOUBLE, " +
                    "[percent] FLOAT" + ");", Table_SdLandType);
            m_DbCloud.execSQL(strSQL);
        }

        // 检测各分析专题图表，不存在则创建
        List<String> listTableName = new ArrayList<>();
        listTableName.add(Table_Dzyh_Image);
        listTableName.add(Table_Dzfx_Image);
        listTableName.add(Table_Sthx_Image);
        listTableName.add(Table_Gjfjq_Image);
        listTableName.add(Table_Gjgy_Image);
        listTableName.add(Table_Gjzrbhq_Image);
        listTableName.add(Table_Gqzrbhq_Image);
        listTableName.add(Table_CqJsydgy_Image);
        listTableName.add(Table_CqJsydpz_Image);
        listTableName.add(Table_Cqtdcb_Image);
        listTableName.add(Table_KeyArea_Image);
        listTableName.add(Table_KeyArea_Water_Image);
        listTableName.add(Table_SdLandType_Image);

        for (String tablename : listTableName) {
            if (!DbUtil.sqlTableIsExist(m_DbCloud, tablename, result)) {
                strSQL = String.format(Locale.getDefault(), "CREATE TABLE %s(" +
                        "[id] NVARCHAR2, " +
                        "[cloudId] NVARCHAR2, " +
                        "[image_type] INT(4) DEFAULT 0, " +
                        "[date] DATE, " +
                        "[image_wkt] NVARCHAR2, " +
                        "[layer_pic] BLOB" + ");", tablename);
                m_DbCloud.execSQL(strSQL);
            }
        }


        // Summary is never created here. Only the long_ploygon column is added, and only when the
        // table already exists.
        if (DbUtil.sqlTableIsExist(m_DbCloud, Table_Summary, result)) {
            if (!DbUtil.checkColumnExists2(m_DbCloud, Table_Summary,"long_ploygon", result)) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN long_ploygon INTEGER default 0", Table_Summary);
                m_DbCloud.execSQL(strSQL);
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloud, Table_Plan, result)) {
            // The copy from codename runs only in the pass that adds code. Later starts skip it,
            // so rows written afterwards get code only from whatever inserts them.
            if (!DbUtil.checkColumnExists2(m_DbCloud, Table_Plan,"code", result)) {
                strSQL = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN code NVARCHAR2", Table_Plan);
                m_DbCloud.execSQL(strSQL);
                // This has no WHERE clause, so every existing Plan row gets code equal to its
                // codename. A row with a NULL codename gets a NULL code.
                strSQL = String.format(Locale.getDefault(), "update %s set code = codename", Table_Plan);
                m_DbCloud.execSQL(strSQL);
            }
        }

        return true;
    }

    /**
     * 检查库中级土壤表是否存在，如果不存在，则创建
     */
    private boolean checkDbCloudLandGrade(StringBuffer reason) {
        String sql;
        // reason is cleared first, so any text left in it afterwards comes from this call.
        reason.setLength(0);
        // Opens the local cloud database on demand before any table check.
        if (null == m_DbCloud) {
            initDbCloud(mContext, SurveyApp.CLOUD_DB_PATH, reason);
        }
        if (!DbUtil.sqlTableIsExist(m_DbCloud, "LandGrade_Analyze", reason)) {
            try {
                sql = String.format(Locale.getDefault(),
                        "CREATE TABLE %s (id NVARCHAR2, cloudId NVARCHAR2, date DATE, land_grade NVARCHAR2, mj DOUBLE, percent DOUBLE)",
                        "LandGrade_Analyze");
                m_DbCloud.execSQL(sql);

            } catch (Exception e) {
                e.printStackTrace();
                reason.append("checkDbCloudLandGrade error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(mContext, "checkDbCloudLandGrade error: " + e.getMessage());
                return false;
            }
        }

        if (!DbUtil.sqlTableIsExist(m_DbCloud, "LandGrade_Analyze_Image", reason)) {
            sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s(id NVARCHAR2, cloudId NVARCHAR2, date DATE, image_wkt NVARCHAR2, layer_pic BLOB, image_path NVARCHAR2);",
                    "LandGrade_Analyze_Image");
            m_DbCloud.execSQL(sql);
        }

        return true;
    }

    /**
     * 检查自然保护地表是否存在，如果不存在，则创建
     */
    private boolean checkDbCloudZrbhq(StringBuffer reason) {
        String sql;
        reason.setLength(0);
        if (null == m_DbCloud) {
            initDbCloud(mContext, SurveyApp.CLOUD_DB_PATH, reason);
        }

        if (!DbUtil.sqlTableIsExist(m_DbCloud, "NatureReserve_Analyze", reason)) {
            try {
                sql = String.format(Locale.getDefault(),
                        "CREATE TABLE %s (id NVARCHAR2, cloudId NVARCHAR2, bhqmc NVARCHAR2, lx NVARCHAR2, gnfq NVARCHAR2, mj DOUBLE, percent DOUBLE, xjbpz NVARCHAR2, tzpz NVARCHAR2, sn NVARCHAR2, sf NVARCHAR2, dj NVARCHAR2)",
                        "NatureReserve_Analyze");
                m_DbCloud.execSQL(sql);

            } catch (Exception e) {
                e.printStackTrace();
                reason.append("checkDbCloudZrbhq error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(mContext, "checkDbCloudZrbhq error: " + e.getMessage());
                return false;
            }
        } else {
            // Tables created before the dj column existed get it added here. New tables already
            // include it in the CREATE statement.
            if (!DbUtil.checkColumnExists2(m_DbCloud, "NatureReserve_Analyze", "dj", reason)) {
                try {
                    sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN dj NVARCHAR2 ",
                            "NatureReserve_Analyze");
                    m_DbCloud.execSQL(sql);

                } catch (Exception e) {
                    e.printStackTrace();
                    reason.append("checkDbCloudZrbhq error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(mContext, "checkDbCloudZrbhq error: " + e.getMessage());
                    return false;
                }
            }
        }

        return true;
    }

    private boolean copyCloudTable(String tableName, StringBuffer reason) {
        // A table missing from the download is not an error; the method returns true without
        // copying anything.
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, tableName, reason)) {
            if (!DbUtil.sqlTableIsExist(m_DbCloud, tableName, reason)) {
                List<Column> columnList = new ArrayList<>();
                if (DbUtil.getTableAllFields(m_DbCloudDownload, tableName, columnList, reason)) {
                    if (CollectionUtil.isNotEmpty(columnList)) {

                        // The local copy gets an extra cloudId column, which the downloaded table
                        // does not have.
                        Column cloudId = new Column();
                        cloudId.name = "cloudId";
                        cloudId.type = "NVARCHAR2";

                        columnList.add(cloudId);

                        String sql = TableUtil.createTableSql(columnList, tableName);
                        if (TextUtils.isEmpty(sql)) {
                            return false;
                        }

                        m_DbCloud.execSQL(sql);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            // Rows are imported whether or not the table already existed locally. The table is
            // created only the first time.
            return TableUtil.importCloudDatas(m_DbCloudDownload, m_DbCloud, tableName, reason);
        }

        return true;
    }

    private List<CloudAnalyseEntity> getCloudModeAnalyze(String cloudId, int cloudType, String analyze_type, int mode
            , String user, List<CloudNode> nodeList) {
        List<CloudAnalyseEntity> list = new ArrayList<>();
        if (!TextUtils.isEmpty(analyze_type)) {
            // The analyze types form a list joined by the ideographic comma "、". Empty pieces and
            // types that map to no query item are dropped.
            String[] res = analyze_type.split("、");
            if (res != null && res.length > 0) {
                for (int i = 0; i < res.length; i++) {
                    if (!TextUtils.isEmpty(res[i])) {
                        CloudQueryItem item = CloudUtil.
                                getCloudQueryItemFromAnalyzeType(res[i], user, nodeList);
                        if (null != item) {
                            CloudAnalyseEntity entity = new CloudAnalyseEntity(item);
                            entity.mode = mode;
                            entity.cloudId = cloudId;

                            // A cloudType of 0 gives every entity state 3; any other value gives
                            // state 0.
                            if (cloudType == 0) {
                                entity.state = 3;
                            } else {
                                entity.state = 0;
                            }

                            list.add(entity);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Same as the overload above, except the query item is looked up without a user.
     */
    private List<CloudAnalyseEntity> getCloudModeAnalyze(String cloudId, int cloudType, String analyze_type, int mode
            , List<CloudNode> nodeList) {
        List<CloudAnalyseEntity> list = new ArrayList<>();
        if (!TextUtils.isEmpty(analyze_type)) {
            String[] res = analyze_type.split("、");
            if (res != null && res.length > 0) {
                for (int i = 0; i < res.length; i++) {
                    if (!TextUtils.isEmpty(res[i])) {
                        CloudQueryItem item = CloudUtil.
                                getCloudQueryItemFromAnalyzeType(res[i], nodeList);
                        if (null != item) {
                            CloudAnalyseEntity entity = new CloudAnalyseEntity(item);
                            entity.mode = mode;
                            entity.cloudId = cloudId;

                            if (cloudType == 0) {
                                entity.state = 3;
                            } else {
                                entity.state = 0;
                            }

                            list.add(entity);
                        }
                    }
                }
            }
        }

        return list;
    }

    public static CloudDbManager getInstance(Context context) {
        // A new instance is built whenever the shared static database handle is null, not only on
        // first use.
        if (null == mInstance || null == m_DbCloud) {
            synchronized (CloudDbManager.class) {
                // Checked again under the class lock, so two threads racing past the outer check
                // build one instance.
                if (null == mInstance || null == m_DbCloud) {
                    mInstance = new CloudDbManager(context);
                }
            }
        }
        return mInstance;
    }

    private boolean getSummaryListFromDB(List<CloudNode> nodeList, List<SummaryEntity> summaries, StringBuffer reason) {
        Cursor cursor = null;
        // A null list returns true at once, leaving reason untouched.
        if (null == summaries)
            return true;
        reason.setLength(0);
        // The list is cleared first, so on failure it may hold only the rows read before the
        // error.
        summaries.clear();
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s", "Summary");
            cursor = m_DbCloud.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                SummaryEntity summary = new SummaryEntity();
                // A stored literal "null" is read as an empty string.
                summary.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                summary.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                summary.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                // The image table name is derived from the analyze type using the node list.
                summary.imageTableName = CloudUtil.getImageTableName(summary.analyzeType, nodeList);
                summaries.add(summary);
            }

            return true;
        } catch (Exception e) {
            reason.append("getSummaryListFromDB  " + e.toString());
            return false;
        } finally {
            // The cursor is closed on both the success path and the failure path.
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 对分析的条目合并，将分组字段值相同的项合并
     * 目前的规则是 最后一列的对应属性值进行累加
     */
    private List<CommonValue> groupCommonValues(List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fieldList,
                                                List<CommonValue> src) {
        if (CollectionUtil.isNotEmpty(fieldList) && CollectionUtil.isNotEmpty(src)) {
            Map<String, List<CommonValue>> commonValueMap = new HashMap<>();
            // Returns src as it is when either list is null or empty, or when no field is a group
            // field.
            for (int i = 0; i < fieldList.size(); i++) {
                CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean field = fieldList.get(i);
                if (field.isGroup()) { //找到分组字段
                    for (int j = 0; j < src.size(); j++) { //依次判断所有项
                        CommonValue commonValue = src.get(j);
                        List<CommonValue> group = new ArrayList<>();

                        for (int k = 0; k < src.size(); k++) {
                            CommonValue value = src.get(k);
                            // The index of the group field picks which field value to compare.
                            // Only the first three positions are handled; a group field at index 3
                            // or later leaves the map empty, and src comes back unchanged.
                            if (i == 0) {
                                if (commonValue.getFieldValue1().getValue().equals(value.getFieldValue1().getValue())) {
                                    group.add(value);
                                }
                            } else if (i == 1) {
                                if (commonValue.getFieldValue2().getValue().equals(value.getFieldValue2().getValue())) {
                                    group.add(value);
                                }
                            } else if (i == 2) {
                                if (commonValue.getFieldValue3().getValue().equals(value.getFieldValue3().getValue())) {
                                    group.add(value);
                                }
                            }
                        }
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean group_field_value;
                        if (i == 0) {
                            group_field_value = commonValue.getFieldValue1();
                        } else if (i == 1) {
                            group_field_value = commonValue.getFieldValue2();
                        } else if (i == 2) {
                            group_field_value = commonValue.getFieldValue3();
                        } else {
                            continue;
                        }

                        // The map is keyed by the group value alone, so later items with the same
                        // value overwrite the entry with an equal group. Items with equal values
                        // therefore collapse to one key.
                        commonValueMap.put(group_field_value.getValue(), group);
                    }
                    // Only the first field flagged as a group field is used. Any later group
                    // fields are ignored.
                    break;
                }
            }

            if (commonValueMap.size() == 0) {
                return src;
            }

            // Merging is needed only when at least two items share a group value, because each
            // distinct value is one map key. Example with two fields, grouped on the first: (A,
            // 2), (A, 3), (B, 5) give the keys A and B. Since 2 != 3 items, the result is (A, 5.0)
            // and (B, 5).
            if (commonValueMap.size() != src.size()) {  //需要进行合并
                List<CommonValue> newCommonValues = new ArrayList<>();

                // Output order follows the HashMap key order, not the order of src. Groups of one
                // are passed through as the original object.
                for (String key : commonValueMap.keySet()) {
                    List<CommonValue> commonValueList = commonValueMap.get(key);
                    if (commonValueList.size() == 1) {
                        newCommonValues.add(commonValueList.get(0));
                    } else {
                        CommonValue commonValue = new CommonValue(commonValueList.get(0).getFieldNums());

                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean one_field_value =
                                new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean two_field_value =
                                new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean three_field_value =
                                new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean four_field_value =
                                new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();

                        // The first member supplies every field. Only the last field is summed
                        // over the rest of the group: field 2 for two-field items, field 3 for
                        // three, field 4 for four.
                        for (int n = 0; n < commonValueList.size(); n++) {
                            CommonValue newCommonValue = commonValueList.get(n);
                            if (newCommonValue.getFieldNums() == 2) {
                                if (n == 0) {
                                    one_field_value = newCommonValue.getFieldValue1();
                                    two_field_value = newCommonValue.getFieldValue2();
                                } else {
                                    // The sum is written into the first member's own field object,
                                    // so that object is changed in place. A value that does not
                                    // parse as a double is skipped, and the running total stays as
                                    // it was. The result is a string such as "5.0".
                                    String val = two_field_value.getValue();
                                    try {
                                        two_field_value.setValue("" + (Double.parseDouble(val) + Double.parseDouble(newCommonValue.getFieldValue2().getValue())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (newCommonValue.getFieldNums() == 3) {
                                if (n == 0) {
                                    one_field_value = newCommonValue.getFieldValue1();
                                    two_field_value = newCommonValue.getFieldValue2();
                                    three_field_value = newCommonValue.getFieldValue3();
                                } else {
                                    String val = three_field_value.getValue();
                                    try {
                                        three_field_value.setValue("" + (Double.parseDouble(val) + Double.parseDouble(newCommonValue.getFieldValue3().getValue())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (newCommonValue.getFieldNums() == 4) {
                                if (n == 0) {
                                    one_field_value = newCommonValue.getFieldValue1();
                                    two_field_value = newCommonValue.getFieldValue2();
                                    three_field_value = newCommonValue.getFieldValue3();
                                    four_field_value = newCommonValue.getFieldValue4();
                                } else {
                                    String val = four_field_value.getValue();
                                    try {
                                        four_field_value.setValue("" + (Double.parseDouble(val) + Double.parseDouble(newCommonValue.getFieldValue4().getValue())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        if (commonValue.getFieldNums() == 2) {
                            commonValue.setFieldValue1(one_field_value);
                            commonValue.setFieldValue2(two_field_value);
                        } else if (commonValue.getFieldNums() == 3) {
                            commonValue.setFieldValue1(one_field_value);
                            commonValue.setFieldValue2(two_field_value);
                            commonValue.setFieldValue3(three_field_value);
                        } else {
                            commonValue.setFieldValue1(one_field_value);
                            commonValue.setFieldValue2(two_field_value);
                            commonValue.setFieldValue3(three_field_value);
                            commonValue.setFieldValue4(four_field_value);
                        }

                        newCommonValues.add(commonValue);
                    }
                }

                // The caller's list is replaced in place and is also the value returned.
                src.clear();
                src.addAll(newCommonValues);
            }
        }
        return src;
    }

    /**
     * 老版本云查询没有tag字段，特殊处理下
     */
    private boolean handleOldCloudTagAndRequestId(StringBuffer reason) {
        Cursor cursor = null;
        reason.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where (tag is null or tag = '') or (requestId is null or requestId = '')",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, null);

            int count = 0;

            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }

            // The updates run only when some row of Basic lacks a tag or a requestId. Rows that
            // already have values are never touched, because every update repeats the
            // null-or-empty test.
            if (count > 0) {
                // A parentId of '-1' marks a top-level row. Such rows get the '基础查询' tag, and all
                // other rows get '高级查询'.
                sql = String.format(Locale.getDefault(),
                        "UPDATE %s set tag = '基础查询' where parentId = '-1' and (tag is null or tag = '')",
                        "Basic");
                m_DbCloud.execSQL(sql);
                sql = String.format(Locale.getDefault(),
                        "UPDATE %s set tag = '高级查询' where parentId <> '-1' and (tag is null or tag = '')",
                        "Basic");
                m_DbCloud.execSQL(sql);
                // A top-level row becomes its own request. A child row takes its parent's id as
                // its requestId.
                sql = String.format(Locale.getDefault(),
                        "UPDATE %s SET requestId = id where parentId = '-1' and (requestId is null or requestId = '')",
                        "Basic");
                m_DbCloud.execSQL(sql);
                sql = String.format(Locale.getDefault(),
                        "UPDATE Basic SET requestId = parentId where parentId <> '-1' and (requestId is null or requestId = '')");
                m_DbCloud.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("handleOldCloudTagAndRequestId error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, reason.toString());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return true;
    }

    private boolean importCloudResultAuto(List<CloudNode> nodeList, StringBuffer pReason, StringBuffer reason) {
        pReason.setLength(0);
        reason.setLength(0);

        // The cloud id comes from the path of the downloaded database, so this must run after
        // m_DbCloudDownload is set.
        String cloudId = getCloudIdFromDbPath(m_DbCloudDownload);

        ArraySet<String> allTables = new ArraySet<>();

        if (CollectionUtil.isNotEmpty(nodeList)) {
            for (CloudNode node : nodeList) {
                if (CollectionUtil.isNotEmpty(node.getItems())) {
                    for (CloudQueryItem item : node.getItems()) {
                        String table = item.getTableContentApp().getImageTable().getName();
                        if (!TextUtils.isEmpty(table) && !allTables.contains(table)) {
                            allTables.add(table);
                        }

                        table = item.getTableContentApp().getVectorTable().getName();
                        if (!TextUtils.isEmpty(table) && !allTables.contains(table)) {
                            allTables.add(table);
                        }
                    }
                }
            }
        }

        // Every image and vector table named by the nodes is copied before the summaries are read.
        // Names are de-duplicated, so each table is imported once. Stops at the first failed copy.
        for (String table : allTables) {
            if (!copyCloudTable(table, reason)) {
                // pReason tells where a failure came from: "self" for writing the local database,
                // "others" for reading the downloaded one.
                pReason.append("self");
                return false;
            }
        }

        List<SummaryEntity> summaries = new ArrayList<>();
        boolean ret = true;
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Summary", reason)) {
            // Only downloads whose Summary table has a layer_pic column carry pictures. For these,
            // the pictures are moved into the image tables before the summaries are imported.
            if (DbUtil.checkColumnExists2(m_DbCloudDownload, "Summary", "layer_pic", reason)) {
                ret = getCloudSummaryFromDownCloudNew(nodeList, summaries, true, reason);
                if (!ret) {
                    pReason.append("others");
                    return false;
                }
                if (!insertLayerpicToImagetableNew(summaries, reason)) {
                    return false;
                }
            } else {
                ret = getCloudSummaryFromDownCloudNew(nodeList, summaries, false, reason);
                if (!ret) {
                    pReason.append("others");
                    return false;
                }
            }
            if (!importCloudSummaryNew(summaries, reason)) {
                pReason.append("self");
                return false;
            }
        }

        // Summaries stay empty when the download has no Summary table. That case also ends in
        // state 3.
        if (summaries.size() > 0) {
            // The finish time is taken from the first summary only.
            String finishTime = summaries.get(0).finishTime;

            boolean existSuccess = false;
            for (SummaryEntity summary : summaries) {
                if (summary.isSuccess == 1) {
                    existSuccess = true;
                    break;
                }
            }

            boolean isLongPolygon = false;
            for (SummaryEntity summary : summaries) {
                if (summary.long_polygon == 1) {
                    isLongPolygon = true;
                    break;
                }
            }

            // A single summary with isSuccess == 1 is enough to mark the whole cloud query as
            // finished. The long-polygon flag is set when any summary has long_polygon == 1.
            if (existSuccess) {//1 分析完成
                if (!updateCloudBasic(cloudId, 1, finishTime, isLongPolygon, reason)) {
                    pReason.append("self");
                    return false;
                }
            } else {
                Log.e("haha", "importCloudResultNew: summary中无isSuccess为1的项");
                if (!updateCloudAnalyzeState(cloudId, 3, reason)) { //3 分析失败
                    pReason.append("self");
                    return false;
                }
            }
        } else {
            Log.e("haha", "importCloudResultNew:" + (m_DbCloudDownload == null ? "" : m_DbCloudDownload.getPath() + " 无summary"));
            if (!updateCloudAnalyzeState(cloudId, 3, reason)) { //3 分析失败
                pReason.append("self");
                return false;
            }
        }

        return true;
    }

    /**
     * 导入云查询结果
     *
     * @param cloudNode 云查询结果节点
     * @param statusBuf 解析失败原因：others，self
     * @param errBuf
     * @return
     */
    private boolean importCloudResultNew(List<CloudNode> cloudNode, StringBuffer statusBuf, StringBuffer errBuf) {
        // Both buffers are cleared first so the caller sees only this run's outcome. On failure
        // statusBuf holds "others" if reading the downloaded database failed, or "self" if writing
        // into the local database failed.
        statusBuf.setLength(0);
        errBuf.setLength(0);

        //地类信息
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "LandType_Analyze",errBuf)) {
            List<LandTypeEntity> landTypeEntities = new ArrayList<>();
            if(!getCloudLandTypeFromDownCloudNew(landTypeEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if(!importCloudLandTypeNew(landTypeEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }

        //权属信息
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "Ownership_Analyze", errBuf)) {
            List<OwnershipEntity> ownershipEntities = new ArrayList<>();
            if (!getCloudOwnerFromDownCloudNew(ownershipEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudOwnerNew(ownershipEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //规划信息
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "Plan_Analyze", errBuf)) {
            List<PlanFarmEntity> planFarmEntities = new ArrayList<>();
            if (!getCloudPlanFromDownCloudNew(planFarmEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudPlanNew(planFarmEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //基本农田
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "PrimeFarm_Analyze", errBuf)) {
            List<PlanFarmEntity> basicFarmEntities = new ArrayList<>();
            if (!getCloudFarmFromDownCloudNew(basicFarmEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudFarmNew(basicFarmEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "Spba_Analyze", errBuf)) {
            List<SpbaEntity> spbaEntities = new ArrayList<>();
            if (!getCloudSpbaFromDownCloudNew(spbaEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudSpbaNew(spbaEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //自然保护区
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "NatureReserve_Analyze", errBuf)) {
            List<ZrbhqEntity> zrbhqEntities = new ArrayList<>();
            if (!getCloudZrbhqFromDownCloudNew(zrbhqEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudZrbhqNew(zrbhqEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //地力等级
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "LandGrade_Analyze", errBuf)) {
            List<LandGradeEntity> landGradeEntities = new ArrayList<>();
            if (!getCloudLandGradeFromDownCloud(landGradeEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudLandGrade(landGradeEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //地质灾害隐患点
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "DZYH_Analyze", errBuf)) {
            List<DzyhEntity> dzyhEntities = new ArrayList<>();
            if (!getCloudDzyhFromDownCloud(dzyhEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudDzyh(dzyhEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //地质灾害风险区
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "DZFX_Analyze", errBuf)) {
            List<DzfxEntity> dzfxEntities = new ArrayList<>();
            if (!getCloudDzfxFromDownCloud(dzfxEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudDzfx(dzfxEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "STHX_Analyze", errBuf)) {
            List<SthxEntity> sthxEntities = new ArrayList<>();
            if (!getCloudSthxFromDownCloud(sthxEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudSthx(sthxEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }

        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "GJFJQ_Analyze", errBuf)) {
            List<GjfjqEntity> gjfjqEntities = new ArrayList<>();
            if (!getCloudGjfjqFromDownCloud(gjfjqEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudGjfjq(gjfjqEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "GJGY_Analyze", errBuf)) {
            List<GjgyEntity> gjgyEntities = new ArrayList<>();
            if (!getCloudGjgyFromDownCloud(gjgyEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudGjgy(gjgyEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //国家级自然保护区
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "GJZRBHQ_Analyze", errBuf)) {
            List<GjzrbhqEntity> gjzrbhqEntities = new ArrayList<>();
            if (!getCloudGjzrbhqFromDownCloud(gjzrbhqEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudGjzrbhq(gjzrbhqEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "GQZRBHQ_Analyze", errBuf)) {
            List<GqzrbhqEntity> gqzrbhqEntities = new ArrayList<>();
            if (!getCloudGqzrbhqFromDownCloud(gqzrbhqEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudGqzrbhq(gqzrbhqEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //重点区域
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "KeyArea_Analyze", errBuf)) {
            List<KeyAreaEntity> keyareaEntities = new ArrayList<>();
            if (!getCloudKeyAreaFromDownCloud(keyareaEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudKeyArea(keyareaEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "KeyArea_Water_Analyze", errBuf)) {
            List<KeyAreaEntity> keyAreaWaterEntities = new ArrayList<>();
            if (!getCloudKeyAreaWaterFromDownCloud(keyAreaWaterEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudKeyAreaWater(keyAreaWaterEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "SdLandType_Analyze", errBuf)) {
            List<SdLandTypeEntity> sdlandEntities = new ArrayList<>();
            if (!getCloudSdLandTypeFromDownCloud(sdlandEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudSdLandType(sdlandEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "CqJsydgy_Analyze", errBuf)) {
            List<CqJsydgyEntity> cqjsydgyEntities = new ArrayList<>();
            if (!getCloudCqJsydgyFromDownCloud(cqjsydgyEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudCqJsydgy(cqjsydgyEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }

        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "CqJsydpz_Analyze", errBuf)) {
            List<CqJsydpzEntity> cqjsydpzEntities = new ArrayList<>();
            if (!getCloudCqJsydpzFromDownCloud(cqjsydpzEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudCqJsydpz(cqjsydpzEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }

        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "Cqtdcb_Analyze", errBuf)) {
            List<CqtdcbEntity> cqtdcbEntities = new ArrayList<>();
            if (!getCloudCqtdcbFromDownCloud(cqtdcbEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudCqtdcb(cqtdcbEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }

        //各分析结果的影像表
        List<String> tbNameList = new ArrayList<>();
        tbNameList.add("LandType_Analyze_Image");
        tbNameList.add("Ownership_Analyze_Image");
        tbNameList.add("PrimeFarm_Analyze_Image");
        tbNameList.add("Plan_Analyze_Image");
        tbNameList.add("Spba_Analyze_Image");
        tbNameList.add("NatureReserve_Analyze_Image");
        tbNameList.add("LandGrade_Analyze_Image");
        tbNameList.add("DZYH_Analyze_Image");
        tbNameList.add("DZFX_Analyze_Image");
        tbNameList.add("STHX_Analyze_Image");
        tbNameList.add("GJFJQ_Analyze_Image");
        tbNameList.add("GJGY_Analyze_Image");
        tbNameList.add("GJZRBHQ_Analyze_Image");
        tbNameList.add("GQZRBHQ_Analyze_Image");
        tbNameList.add("CqJsydgy_Analyze_Image");
        tbNameList.add("CqJsydpz_Analyze_Image");
        tbNameList.add("Cqtdcb_Analyze_Image");
        tbNameList.add("KeyArea_Analyze_Image");
        tbNameList.add("KeyArea_Water_Analyze_Image");
        tbNameList.add("SdLandType_Analyze_Image");
        // Image tables absent from the download are skipped, just like the analysis tables.
        for (String tbName : tbNameList) {
            if (DbUtil.sqlTableIsExist(m_DbCloudDownload, tbName, errBuf)) {
                List<ImageEntity> entities = new ArrayList<>();
                if (!getCloudImageFromDownCloudNew(tbName, entities, errBuf)) {
                    statusBuf.append("others");
                    return false;
                }
                if (!importCloudImageNew(tbName, entities, errBuf)) {
                    statusBuf.append("self");
                    return false;
                }
            }
        }

        //遥感影像
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "Image_Analyze",errBuf)) {
            List<RemoteImageEntity> remoteImageEntities = new ArrayList<>();
            if(!getCloudRemoteImageFromDownCloudNew("Image_Analyze", remoteImageEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if(!importCloudRemoteImageNew("Image_Analyze", remoteImageEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }

        //聚集地
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "Aggregate_Analyze", errBuf)) {
            List<AggregateEntity> aggregatePointEntities = new ArrayList<>();
            if (!getCloudAggregateFromDownCloudNew(aggregatePointEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudAggregateNew(aggregatePointEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //聚集地图片
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "Aggregate_Analyze_Image", errBuf)) {
            List<AggregateImageEntity> aggregateImageEntities = new ArrayList<>();
            if (!getCloudAggregateImageFromDownCloudNew(aggregateImageEntities, errBuf)) {
                statusBuf.append("others");
                return false;
            }
            if (!importCloudAggregateImageNew(aggregateImageEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //摘要信息
        List<SummaryEntity> tempSummaryEntities = new ArrayList<>();    //用于获取summary中的layer_pic然后插入到imag表中
        if(DbUtil.sqlTableIsExist(m_DbCloudDownload, "Summary", errBuf)) {
            // The layer_pic column is optional. The flag passed to the reader matches its
            // presence, and layer pictures are copied into the image tables only when it exists.
            if(DbUtil.checkColumnExists2(m_DbCloudDownload, "Summary", "layer_pic", errBuf)) {
                if (!getCloudSummaryFromDownCloudNew(cloudNode, tempSummaryEntities, true, errBuf)) {
                    statusBuf.append("others");
                    return false;
                }
                // This failure returns without appending to statusBuf. The caller then gets false
                // with an empty status and only errBuf filled.
                if (!insertLayerpicToImagetableNew(tempSummaryEntities, errBuf)) {
                    return false;
                }
            } else{
                if (!getCloudSummaryFromDownCloudNew(cloudNode, tempSummaryEntities, false, errBuf)) {
                    statusBuf.append("others");
                    return false;
                }
            }

            if (!importCloudSummaryNew(tempSummaryEntities, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        //更新分析状态
        String cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
        if(tempSummaryEntities.size() > 0) {
            // The begin time comes from the first summary row only. For example, with rows
            // finished at different times, only row 0's finishTime reaches updateCloudBasic.
            String beginTime = tempSummaryEntities.get(0).finishTime;
            boolean isSuccess = false;
            // A single row with isSuccess == 1 is enough to count the whole query as successful.
            for(SummaryEntity summaryEntity : tempSummaryEntities) {
                if(summaryEntity.isSuccess == 1) {
                    isSuccess = true;
                    break;
                }
            }
            boolean isAreaOutBounds = false;
            // A single row with long_polygon == 1 marks the whole query as out of bounds.
            for(SummaryEntity summaryEntity : tempSummaryEntities) {
                if(summaryEntity.long_polygon == 1) {
                    isAreaOutBounds = true;
                    break;
                }
            }
            // State 1 is written together with the begin time and the out-of-bounds flag.
            // Otherwise only state 3 is written.
            if(isSuccess) { //有成功的分析
                if(!updateCloudBasic(cloudId, 1, beginTime, isAreaOutBounds, errBuf)) {
                    statusBuf.append("self");
                    return false;
                }
            } else {
                Log.e("haha", "importCloudResultNew: summary中无isSuccess为1的项");
                if(!updateCloudAnalyzeState(cloudId, 3, errBuf)) {
                    statusBuf.append("self");
                    return false;
                }
            }
        } else {
            Log.e("haha", "importCloudResultNew:" + (m_DbCloudDownload==null?"":m_DbCloudDownload.getPath() + " 无summary"));
            if(!updateCloudAnalyzeState(cloudId, 3, errBuf)) {
                statusBuf.append("self");
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化云查询数据库
     *
     * @param context
     * @param cloudDbPath 云查询数据库路径
     * @param errBuf
     * @return
     */
    private boolean initDbCloud(Context context, String cloudDbPath, StringBuffer errBuf) {
        errBuf.setLength(0);
        // m_DbCloud is static, so it is opened once and shared by all instances. Once it is open,
        // later calls return true without looking at cloudDbPath.
        if (m_DbCloud == null) {
            if (null == cloudDbPath) {
                return false;
            }
            File fileDbcloud = new File(cloudDbPath);
            // A missing file is replaced by the bundled cloud.db, copied into
            // SurveyApp.CLOUD_DB_DIR_PATH. The check is repeated because the copy only helps when
            // cloudDbPath points into that directory.
            if (!fileDbcloud.exists()) {
                PubDef.exportAssetFile(context, SurveyApp.CLOUD_DB_DIR_PATH, "cloud.db");
            }
            if (!fileDbcloud.exists()) {
                return false;
            }

            try {
                // The database is opened read-write because the import and update methods write
                // into it through m_DbCloud.
                m_DbCloud = SQLiteDatabase.openDatabase(cloudDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                errBuf.append("initDbCloud: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, "initDbCloud: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 将summary表中layerPic图片插入到img表中
     *
     * @param summaryEntities
     * @return
     */
    private boolean insertLayerpicToImagetableNew(List<SummaryEntity> summaryEntities, StringBuffer errMsg)
    {
        try{
            // Rows are inserted one by one. The first exception ends the loop, and rows already
            // inserted stay in place.
            for(int i = 0; i < summaryEntities.size(); i++) {
                // Rows without an image table name have no target table and are skipped.
                if(TextUtils.isEmpty(summaryEntities.get(i).imageTableName))
                    continue;
                // The table name is formatted into the SQL because identifiers cannot be bound as
                // parameters. The values are passed as bound arguments.
                String strSql = String.format(Locale.getDefault(), "insert into %s(id, cloudId,layer_pic) values (?, ?, ?)"
                        , summaryEntities.get(i).imageTableName);
                // id and cloudId are passed as strings, so they are stored with whatever affinity
                // the target columns give them.
                Object[] args = {String.valueOf(summaryEntities.get(i).id)
                        , String.valueOf(summaryEntities.get(i).cloudId)
                        , summaryEntities.get(i).layerPic};
                m_DbCloud.execSQL(strSql, args);
            }
        } catch (Exception exception) {
            errMsg.append(exception.toString());
            return false;
        }
        return true;
    }

    /**
     * 按标签优先级从启用的服务中选出名称，都不匹配时取第一个
     */
    private void setCloudServiceRootName(CloudServiceRoot cloudServiceRoot){
        // A null root, or a root with no services, is left unchanged.
        if(cloudServiceRoot == null){
            return;
        }
        if(cloudServiceRoot.getCloudServices()!=null&&cloudServiceRoot.getCloudServices().size()>0){
            List<CloudService> cloudServices = new ArrayList<>();
            // Only services whose state is 1 take part in choosing the name.
            for (CloudService item : cloudServiceRoot.getCloudServices()) {
                if(item.state==1){
                    cloudServices.add(item);
                }
            }

            // Tags are tried in a fixed priority order, and each loop matches on substring. Within
            // one tag, the first service in list order wins, and the method returns as soon as a
            // name is set.
            for (CloudService cloudService : cloudServices) {
                if (cloudService.tag.contains("省级基础")){
                    cloudServiceRoot.setName(cloudService.bh);
                    return;
                }
            }

            for (CloudService cloudService : cloudServices) {
                if (cloudService.tag.contains("省级高级")){
                    cloudServiceRoot.setName(cloudService.bh);
                    return;
                }
            }

            for (CloudService cloudService : cloudServices) {
                if (cloudService.tag.contains("省级时序")){
                    cloudServiceRoot.setName(cloudService.bh);
                    return;
                }
            }

            for (CloudService cloudService : cloudServices) {
                // This check comes after the three provincial tags. A tag containing both a
                // provincial marker and this one is therefore already resolved by an earlier loop.
                if (cloudService.tag.contains("基础查询")){
                    cloudServiceRoot.setName(cloudService.bh);
                    return;
                }
            }
            for (CloudService cloudService : cloudServices) {
                if (cloudService.tag.contains("专题")){
                    cloudServiceRoot.setName(cloudService.bh);
                    return;
                }
            }

            for (CloudService cloudService : cloudServices) {
                if (cloudService.tag.contains("高级查询")){
                    cloudServiceRoot.setName(cloudService.bh);
                    return;
                }
            }

            for (CloudService cloudService : cloudServices) {
                if (cloudService.tag.contains("时序查询")){
                    cloudServiceRoot.setName(cloudService.bh);
                    return;
                }
            }

            // This is the fallback when no enabled service matches any tag. If no service is
            // enabled at all, the name is not changed.
            if(cloudServices.size()>0){
                cloudServiceRoot.setName( cloudServices.get(0).bh);
            }

        }
    }

    private boolean updateOldCloudMod(StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            // parentId = '-1' 的节点及其子节点设为 Normal 模式
            String strSql = String.format(Locale.getDefault(), "update %s set mod = %d where bh <> '' and parentId = '-1' and isPreview != 1"
                    , "Basic", CloudMod.Normal.getValue());
            m_DbCloud.execSQL(strSql);
            // This reaches only direct children of the top-level rows. Deeper descendants keep
            // their mod unless the null-filling step below catches them.
            strSql = String.format(Locale.getDefault(), "update %s set mod = %d where parentId in (select id from %s where bh <> '' and parentId = '-1' and isPreview != 1)"
                    , "Basic", CloudMod.Normal.getValue(), "Basic");
            m_DbCloud.execSQL(strSql);

            // The first two statements overwrite mod whatever its current value. This one fills
            // only rows whose mod is still null, so a non-null mod on any other row is kept.
            strSql = String.format(Locale.getDefault(), "update %s set mod = %d where mod is null and isPreview != 1"
                    , "Basic", CloudMod.Gallery.getValue());
            m_DbCloud.execSQL(strSql);
        } catch (Exception exception) {
            exception.printStackTrace();
            errMsg.append("updateOldCloudMod error: " + exception.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 添加云检测服务基本信息，已存在时只更新编号
     * @param service 云检测服务
     * @param error 错误信息
     * @return
     */
    public boolean addCloudBasicInfoToDb(CloudService service, StringBuffer error) {
        if (error != null) {
            error.setLength(0);
        }
        if (service == null) {
            return true;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(service.id)});
            boolean exists = cursor.moveToNext();
            // Closed before addNewCloudToDb runs its own query on the same table. The finally
            // block only matters if the query or moveToNext throws.
            cursor.close();
            if (!exists) {
                // 无父节点、无任务且无编号时自动生成编号
                if (service.parentId.equals("-1") && TextUtils.isEmpty(service.missionId) && TextUtils.isEmpty(service.bh)) {
                    // The next number is one past the last stored one, so a last number of 41
                    // gives "42".
                    service.bh = String.valueOf(getLastCloudBh(error) + 1);
                }
                service.type = 2;
                int state = service.state;
                // Normalises the stored state: 1 or 2 become 1, and anything else (0, 3, -1)
                // becomes 0. getAnalysingCloud later picks up exactly the rows stored as 0.
                if (state != 1 && state != 2) {
                    service.state = 0;
                } else {
                    service.state = 1;
                }
                return addNewCloudToDb(service, error);
            }
            // For an existing row only the number is renamed and nothing else is touched. The
            // rename result is not checked, so this path returns true.
            if (!TextUtils.isEmpty(service.bh)) {
                renameCloudServiceName(service.id, service.bh, error);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("addCloudBasicInfoToDb " + service.id + " error: " + error);
            LogUtils2.writeCrashLog(mContext, "addCloudBasicInfoToDb " + service.id + " error: " + error);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as addCloudBasicInfoToDb but without number generation or type/state normalisation, so
     * the service is stored exactly as given.
     */
    public boolean addCloudBasicInfoToDb1(CloudService service, StringBuffer error) {
        if (error != null) {
            error.setLength(0);
        }
        if (service == null) {
            return true;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(service.id)});
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (!exists) {
                return addNewCloudToDb(service, error);
            }
            if (!TextUtils.isEmpty(service.bh)) {
                renameCloudServiceName(service.id, service.bh, error);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("addCloudBasicInfoToDb " + service.id + " error: " + error);
            LogUtils2.writeCrashLog(mContext, "addCloudBasicInfoToDb " + service.id + " error: " + error);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null list counts as success. Processing continues after a failure, messages are joined
     * with newlines, and the result is false if any item failed.
     */
    public boolean addCloudBasicInfosToDb(List<CloudService> list, StringBuffer error) {
        if (error != null) {
            error.setLength(0);
        }
        boolean result = true;
        if (list == null) {
            return true;
        }
        // Reused for every item, because addCloudBasicInfoToDb clears it at the start of each
        // call.
        StringBuffer itemError = new StringBuffer();
        for (CloudService service : list) {
            if (!addCloudBasicInfoToDb(service, itemError)) {
                if (error.length() > 0) {
                    error.append("\n");
                }
                error.append(itemError);
                result = false;
            }
        }
        return result;
    }

    /**
     * 新增云检测服务，已存在时更新分析类型、中心点、来源和图形
     * @param service 云检测服务
     * @param error 错误信息
     * @return
     */
    public boolean addNewCloudToDb(CloudService service, StringBuffer error) {
        // error must be non-null, since it is cleared unconditionally.
        error.setLength(0);
        if (service == null) {
            return true;
        }
        Cursor cursor = null;
        try {
            int isFavorite = service.isFavorite ? 1 : 0;
            int isPreview = service.isPreview ? 1 : 0;
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(service.id)});
            // An existing row keeps its state, number and other columns. Only the analysis types,
            // centre, source and shape are overwritten.
            if (cursor.moveToNext()) {
                // %f keeps six decimals, so a latitude of 30.12345678 is written as 30.123457.
                sql = String.format(Locale.US,
                        "update %s set analyzeType = ?, analyzeType_choose = ?, centerLat = %f, centerLon = %f, fromId = ?, shape = ? where id = ?",
                        "Basic", service.centerLat, service.centerLon);
                Object[] args = {String.valueOf(service.analyzeType_exchange),
                        StringUtil.getString(service.analyzeType_choose, ""),
                        StringUtil.getString(service.fromId, "null", ""),
                        service.shape, String.valueOf(service.id)};
                m_DbCloud.execSQL(sql, args);
                return true;
            }
            // Numeric fields are formatted into the text with %d/%f, and the rest are bound to the
            // 17 placeholders. %d needs an integral value and %f a floating-point one. Otherwise
            // String.format throws and the insert is reported as failed.
            sql = String.format(Locale.US,
                    "insert into %s(id, parentId, bh, mj, areacode, areaname, locationName, shape, analyze_state, isFavorite, analyzeType, picWidth, picHeight, centerLat, centerLon, requestTime, resultTime, radius, type, isCoorTrans, missionId, analyzeType_choose, isPreview, fromId, mod, nodeId, requestId, tag, f_mark, pdf_path)  values (?, ?, ?, %f, ?, ?, ?, ?, %d, %d, ?, %d, %d, %f, %f, ?, ?, %f, %d, %d, ?, ?, %d, ?, %d, ?, ?, ?, %d, ?) ",
                    "Basic", service.mj,
                    service.state, isFavorite,
                    service.picWidth,
                    service.picHeight, service.centerLat,
                    service.centerLon, service.radius,
                    service.type, service.isCoorTrans,
                    isPreview,
                    service.mod,
                    service.typeMark);
            // The order must match the ? placeholders in the column list above. A null field
            // passed through String.valueOf is stored as the text "null".
            Object[] args = {String.valueOf(service.id), String.valueOf(service.parentId),
                    String.valueOf(service.bh),
                    String.valueOf(service.regionCode), String.valueOf(service.regionName),
                    String.valueOf(service.locationName),
                    service.shape,
                    String.valueOf(service.analyzeType_exchange),
                    StringUtil.getString(service.requestTime, ""),
                    StringUtil.getString(service.resultTime, ""),
                    StringUtil.getString(service.missionId, ""),
                    StringUtil.getString(service.analyzeType_choose, ""),
                    StringUtil.getString(service.fromId, "null", ""),
                    StringUtil.getString(service.nodeId, "null", ""),
                    StringUtil.getString(service.requestId, "null", ""),
                    StringUtil.getString(service.tag, "null", ""),
                    String.valueOf(service.pdfPath)};
            m_DbCloud.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            error.append("addNewCloudToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, "addNewCloudToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 检查各分析图片表，缺少图片类型字段时补充
     * @param error 错误信息
     * @return
     */
    public boolean checkDbCloudImage(StringBuffer error) {
        // error must be non-null. If the database was never opened, it is opened here first.
        error.setLength(0);
        if (m_DbCloud == null) {
            initDbCloud(mContext, SurveyApp.CLOUD_DB_PATH, error);
        }
        List<String> tables = new ArrayList<>();
        tables.add("LandType_Analyze_Image");
        tables.add("Ownership_Analyze_Image");
        tables.add("PrimeFarm_Analyze_Image");
        tables.add("Plan_Analyze_Image");
        tables.add("Spba_Analyze_Image");
        tables.add("NatureReserve_Analyze_Image");
        tables.add("LandGrade_Analyze_Image");
        // Upgrades older tables in place. select * is only used to read column names, which works
        // even when the table has no rows.
        for (String table : tables) {
            if (DbUtil.sqlTableIsExist(m_DbCloud, table, error)) {
                String sql = String.format(Locale.getDefault(), "select * from %s", table);
                Cursor cursor = m_DbCloud.rawQuery(sql, null);
                if (cursor.getColumnIndex("image_type") == -1) {
                    String alterSql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN image_type INT(4) DEFAULT 0", table);
                    m_DbCloud.execSQL(alterSql);
                }
                cursor.close();
            }
        }
        // The aggregate table gets image_subtype instead of image_type.
        if (DbUtil.sqlTableIsExist(m_DbCloud, "Aggregate_Analyze_Image", error)) {
            String sql = String.format(Locale.getDefault(), "select * from %s", "Aggregate_Analyze_Image");
            Cursor cursor = m_DbCloud.rawQuery(sql, null);
            if (cursor.getColumnIndex("image_subtype") == -1) {
                String alterSql = String.format(Locale.getDefault(),
                        "ALTER TABLE %s ADD COLUMN image_subtype INT(4) DEFAULT 0", "Aggregate_Analyze_Image");
                m_DbCloud.execSQL(alterSql);
            }
            cursor.close();
        }
        // Always returns true. Tables that do not exist are simply skipped.
        return true;
    }

    /**
     * True only when all six tables exist, and the check stops at the first missing one. The
     * LandGrade and Aggregate tables are not part of this check.
     */
    public boolean checkImageTable(StringBuffer error) {
        return DbUtil.sqlTableIsExist(m_DbCloud, "LandType_Analyze_Image", error)
                && DbUtil.sqlTableIsExist(m_DbCloud, "Ownership_Analyze_Image", error)
                && DbUtil.sqlTableIsExist(m_DbCloud, "Plan_Analyze_Image", error)
                && DbUtil.sqlTableIsExist(m_DbCloud, "PrimeFarm_Analyze_Image", error)
                && DbUtil.sqlTableIsExist(m_DbCloud, "Spba_Analyze_Image", error)
                && DbUtil.sqlTableIsExist(m_DbCloud, "NatureReserve_Analyze_Image", error);
    }

    /**
     * Closes both handles and drops the singleton. Because m_DbCloud is reset to null, the next
     * checkDbCloudImage reopens it.
     */
    public void clearInstance() {
        if (m_DbCloud != null) {
            m_DbCloud.close();
            m_DbCloud = null;
        }
        if (m_DbCloudDownload != null) {
            m_DbCloudDownload.close();
            m_DbCloudDownload = null;
        }
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Removes every row of the mission. Rows whose parentId points at those rows are not removed.
     */
    public boolean delCloudServiceByMissionIdFromDb(String missionId, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where missionId = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(missionId)});
            return true;
        } catch (Exception e) {
            error.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "delCloudServiceByMissionIdFromDb  " + missionId + " error: " + e.toString());
            return false;
        }
    }

    /**
     * Removes the row and then its direct children (rows with this parentId).
     * delVipCloudServicesFromDb clears error again, so on success error is empty.
     */
    public boolean delCloudServiceFromDb(String id, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where id = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(id)});
            return delVipCloudServicesFromDb(id, error);
        } catch (Exception e) {
            error.append("delCloudServiceFromDb  " + id + " error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "delCloudServiceFromDb  " + id + " error: " + e.toString());
            return false;
        }
    }

    /**
     * Keeps going after a failure, and every failed item's message is followed by a newline.
     * Entries in the list must be non-null.
     */
    public boolean delCloudServicesFromDb(List<CloudService> list, StringBuffer error) {
        error.setLength(0);
        StringBuffer itemError = new StringBuffer();
        boolean result = true;
        if (list != null) {
            for (CloudService service : list) {
                if (!delCloudServiceFromDb(service.id, itemError)) {
                    error.append(itemError);
                    error.append("\n");
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 图库来源的云检测服务直接删除，其它的只清空图库信息
     * @param id 云检测服务id
     * @param error 错误信息
     * @return
     */
    public boolean delGalleryCloudServiceFromDb(String id, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select mod from %s where id = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(id)});
            // An id with no row counts as success.
            if (!cursor.moveToNext()) {
                return true;
            }
            // Only entries whose mod equals the Gallery value are deleted outright. Every other
            // entry keeps its row.
            if (cursor.getInt(0) == CloudMod.Gallery.getValue()) {
                return delCloudServiceFromDb(id, error);
            }
            return updateCloudBasic(id, "", error);
        } catch (Exception e) {
            error.append("delGalleryCloudServiceFromDb  " + id + " error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "delGalleryCloudServiceFromDb  " + id + " error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes all rows sharing this requestId.
     */
    public boolean delRootCloudServiceFromDb(String requestId, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where requestId = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(requestId)});
            return true;
        } catch (Exception e) {
            error.append("delCloudServiceFromDb  " + requestId + " error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "delCloudServiceFromDb  " + requestId + " error: " + e.toString());
            return false;
        }
    }

    /**
     * Removes only one level. Rows whose parent is one of the removed children remain.
     */
    public boolean delVipCloudServicesFromDb(String parentId, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where parentId = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(parentId)});
            return true;
        } catch (Exception e) {
            error.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "delVipCloudServicesFromDb  " + parentId + " error: " + e.toString());
            return false;
        }
    }

    /**
     * Each table must exist, because drop table without IF EXISTS throws and stops the loop,
     * leaving later tables in place. LandGrade and Aggregate tables are never dropped here.
     */
    public void deleteImageTable() {
        List<String> tables = new ArrayList<>();
        tables.add("LandType_Analyze_Image");
        tables.add("Ownership_Analyze_Image");
        tables.add("Plan_Analyze_Image");
        tables.add("PrimeFarm_Analyze_Image");
        tables.add("Spba_Analyze_Image");
        tables.add("NatureReserve_Analyze_Image");
        for (int i = 0; i < tables.size(); i++) {
            String sql = String.format(Locale.getDefault(), "drop table %s", tables.get(i));
            m_DbCloud.execSQL(sql);
        }
    }

    /**
     * 获取云检测服务的所有远程影像
     * @param cloudId 云检测服务id
     * @param images 以顿号分隔的影像名称
     * @param list 结果集合
     * @param error 错误信息
     * @return
     */
    public boolean getAllCloudRemoteImageFromCloud(String cloudId, String images, List<ImageEntity> list,
            StringBuffer error) {
        // With no id or no list this returns immediately, without clearing list or error.
        if (TextUtils.isEmpty(cloudId) || list == null) {
            return true;
        }
        error.setLength(0);
        list.clear();
        if (TextUtils.isEmpty(images)) {
            return true;
        }
        new ArrayList<>();
        // Names are separated by the ideographic comma U+3001. split never returns null, and
        // trailing empty parts are dropped.
        String[] imageNames = images.split("\u3001");
        if (imageNames == null || imageNames.length == 0) {
            return true;
        }
        for (int i = 0; i < imageNames.length; i++) {
            RemoteImageEntity entity = new RemoteImageEntity();
            entity.cloudId = cloudId;
            // 名称中下划线后的第二段为日期
            String[] nameParts = imageNames[i].split("_");
            String date;
            if (nameParts != null && nameParts.length >= 2) {
                date = nameParts[1];
            } else {
                date = null;
            }
            entity.date = date;
            String dateClause;
            String[] args;
            // Rows without a date may hold null, an empty string or the text "null", so all three
            // forms are matched.
            if (TextUtils.isEmpty(date)) {
                dateClause = "(date is null or date = '' or date = 'null')";
                args = new String[]{cloudId};
            } else {
                dateClause = "date = ?";
                args = new String[]{cloudId, date};
            }
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.getDefault(),
                        "select * from %s where cloudId = ? and " + dateClause, "Image_Analyze");
                cursor = m_DbCloud.rawQuery(sql, args);
                // If several rows match, the last row's values win. If none match, the entity
                // keeps only cloudId and date.
                while (cursor.moveToNext()) {
                    entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                    entity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                    entity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")),
                            "null", "");
                    entity.metaInfo = StringUtil.getString(cursor.getString(cursor.getColumnIndex("meta_info")),
                            "null", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                error.append("getCloudRemoteImageFromCloud error: " + e.toString());
                LogUtils2.writeCrashLog(mContext, "getCloudRemoteImageFromCloud error: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // One entity is added per name, even when the query found nothing or failed, so the
            // list size always equals the number of names.
            list.add(entity);
        }
        // Always true. Query failures show up only in error.
        return true;
    }

    /**
     * 获取正在分析的云检测服务
     * @param list 结果集合
     * @param error 错误信息
     * @return
     */
    public boolean getAnalysingCloud(List<CloudService> list, StringBuffer error) {
        error.setLength(0);
        if (list != null) {
            list.clear();
        }
        Cursor cursor = null;
        try {
            // State 0 is what addCloudBasicInfoToDb stores for every state other than 1 or 2.
            String sql = String.format(Locale.getDefault(), "select * from %s where analyze_state = %d", "Basic", 0);
            cursor = m_DbCloud.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CloudService service = new CloudService();
                service.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                service.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")),
                        "null", "");
                service.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                service.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));
                service.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
                list.add(service);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getAnalysingCloud error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 获取单条云查询(常规)
    public boolean getBasicCloudQueryFromDb(String qcId, CloudService rec, StringBuffer sError) {
        // Cleared first so a message from an earlier call is never mistaken for this one.
        sError.setLength(0);
        // An empty id counts as success and leaves rec untouched, the same outcome as no matching
        // row.
        if (TextUtils.isEmpty(qcId))
            return true;

        Cursor cursor = null;
        try {
            // The table name is formatted in and the id is bound as a parameter. Newest
            // requestTime first, so when several rows share the id only the latest is read.
            String sqlSelect = String.format(Locale.getDefault(), "select * from %s " +
                            "where id = ? order by requestTime desc",
                    "Basic");

            cursor = m_DbCloud.rawQuery(sqlSelect, new String[]{qcId});
            // With no row, rec keeps whatever the caller put in it.
            if (cursor.moveToNext()) {
                rec.id = qcId;
                rec.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                rec.bh = cursor.getString(cursor.getColumnIndex("bh"));
                rec.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                rec.regionCode = cursor.getString(cursor.getColumnIndex("areacode"));// 行政区编码
                rec.regionName = cursor.getString(cursor.getColumnIndex("areaname"));// 行政区名称
                rec.locationName = cursor.getString(cursor.getColumnIndex("locationName"));// 位置名称
                rec.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                rec.analyzeType_exchange = cursor.getString(cursor.getColumnIndex("analyzeType"));
                // Runs right after analyzeType_exchange is filled and before the display name
                // below may be derived from it.
                rec.removeDuplicate();// 去重
                rec.analyzeType_choose = cursor.getString(cursor.getColumnIndex("analyzeType_choose"));// 展示用的分析名称
                // Covers both NULL and empty-string analyzeType_choose; the display name is then
                // built from the exchange value.
                if (TextUtils.isEmpty(rec.analyzeType_choose)) {
                    rec.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(rec.analyzeType_exchange);
                }

                rec.resultTime = cursor.getString(cursor.getColumnIndex("resultTime"));//返回结果时间
                rec.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));//请求时间
                rec.type = cursor.getInt(cursor.getColumnIndex("type"));//图形类型
                rec.radius = cursor.getFloat(cursor.getColumnIndex("radius"));//半径
                rec.shape = cursor.getBlob(cursor.getColumnIndex("shape"));//图形数据
                // Only a stored 1 counts as favorite; 0, NULL (read as 0) or any other number
                // gives false.
                int mark = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                rec.isFavorite = (mark == 1);// 是否收藏
                rec.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));//图片宽
                rec.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));//图片高

                // 可选列：中心点坐标等
                if (cursor.getColumnIndex("centerLat") != -1)
                    rec.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                if (cursor.getColumnIndex("centerLon") != -1)
                    rec.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                if (cursor.getColumnIndex("isCoorTrans") != -1)
                    rec.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                if (cursor.getColumnIndex("fromId") != -1)
                    rec.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                if (cursor.getColumnIndex("mod") != -1) {
                    rec.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1)
                    rec.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                if (cursor.getColumnIndex("requestId") != -1)
                    rec.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                if (cursor.getColumnIndex("tag") != -1)
                    rec.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                // The column name is spelled this way in the table and must match it exactly.
                if (cursor.getColumnIndex("long_ploygon") != -1)
                    rec.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
            }
            return true;
        } catch (Exception e) {
            // rec may already be partly filled when this is reached.
            sError.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "getBasicMissionCloudQueryFromDb error: " + e.getMessage());
        } finally {
            // Runs on every path, including the returns inside try, so the cursor is always
            // released once opened.
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Reads the index-th service (oldest request first) of a request into rec, as
     * getBasicCloudQueryFromDb does for one id. No such row leaves rec untouched and still succeeds.
     */
    public boolean getCloudServiceInfoByRequestId(int index, CloudService rec, String requestId, StringBuffer sError) {
        sError.setLength(0);
        Cursor cursor = null;
        String id = null;
        try {
            cursor = m_DbCloud.rawQuery("select id from Basic where requestId = ? order by requestTime",
                    new String[]{requestId});
            if (cursor.moveToPosition(index)) {
                id = cursor.getString(0);
            }
        } catch (Exception e) {
            sError.append(e.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return getBasicCloudQueryFromDb(id, rec, sError);
    }

    /**
     * The tags (nodeId and tag name) stored for one request under this tag name.
     */
    public List<CloudTag> getCloudTagFromDb(String requestId, String tag) {
        List<CloudTag> tags = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = m_DbCloud.rawQuery("select distinct nodeId, tag from Basic where requestId = ? and tag = ?",
                    new String[]{requestId, tag});
            while (cursor.moveToNext()) {
                CloudTag cloudTag = new CloudTag();
                cloudTag.setNodeId(cursor.getString(0));
                cloudTag.setTag(cursor.getString(1));
                tags.add(cloudTag);
            }
        } catch (Exception e) {
            LogUtils2.writeCrashLog(mContext, "getCloudTagFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tags;
    }

    // 获取多条云查询(常规)
    public boolean getBasicCloudQuerysFromDb(List<CloudService> recs, StringBuffer sError) {
        sError.setLength(0);
        // Cleared up front, so after a failure recs holds just the rows read before the exception.
        recs.clear();

        Cursor cursor = null;
        try {
            // 剔除预览状态的数据
            String sqlSelect = String.format(Locale.getDefault(), "select * from %s where mod = %d and parentId = '-1' and isPreview != 1 order by bh desc",
                    "Basic", CloudMod.Normal.getValue());

            // No bind arguments, since the only values in the statement are formatted into it.
            cursor = m_DbCloud.rawQuery(sqlSelect, null);
            while (cursor.moveToNext()) {
                CloudService rec = new CloudService();
                // Unlike the single-record getters, text columns here all go through
                // StringUtil.getString.
                rec.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                rec.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                rec.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                // Rows without a bh are skipped entirely and never reach recs.
                if (TextUtils.isEmpty(rec.bh)) {
                    continue;
                }

                rec.missionId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("missionId")), "null", "");
                rec.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                rec.regionCode = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areacode")), "null", "");// 行政区编码
                rec.regionName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areaname")), "null", "");// 行政区名称
                rec.locationName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");// 位置名称
                rec.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                rec.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
                rec.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");// 展示用的分析名称
                if (TextUtils.isEmpty(rec.analyzeType_choose)) {
                    rec.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(rec.analyzeType_exchange);
                }

                rec.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");//返回结果时间
                rec.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");//请求时间
                rec.type = cursor.getInt(cursor.getColumnIndex("type"));//图形类型
                rec.radius = cursor.getFloat(cursor.getColumnIndex("radius"));//半径
                rec.shape = cursor.getBlob(cursor.getColumnIndex("shape"));//图形数据
                int mark = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                rec.isFavorite = (mark == 1);// 是否收藏
                rec.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));//图片宽
                rec.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));//图片高

                // 可选列：中心点坐标等
                if (cursor.getColumnIndex("centerLat") != -1)
                    rec.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                if (cursor.getColumnIndex("centerLon") != -1)
                    rec.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                if (cursor.getColumnIndex("isCoorTrans") != -1)
                    rec.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                if (cursor.getColumnIndex("fromId") != -1)
                    rec.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                if (cursor.getColumnIndex("mod") != -1) {
                    rec.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1)
                    rec.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                if (cursor.getColumnIndex("requestId") != -1)
                    rec.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                if (cursor.getColumnIndex("tag") != -1)
                    rec.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                if (cursor.getColumnIndex("long_ploygon") != -1)
                    rec.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;

                // Added only after every field is read, so a row that throws midway is not in the
                // list.
                recs.add(rec);
            }
            return true;
        } catch (Exception e) {
            sError.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "getBasicCloudQuerysFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    // 获取单条云查询(相册)
    public boolean getBasicGalleryCloudQueryFromDb(String missionId, CloudService rec, StringBuffer sError) {
        sError.setLength(0);
        if (TextUtils.isEmpty(missionId))
            return true;

        Cursor cursor = null;
        try {
            // Only the top-level row of the mission is wanted; with several, the newest
            // requestTime wins.
            String sqlSelect = String.format(Locale.getDefault(), "select * from %s " +
                            "where missionId = ? and parentId = '-1' order by requestTime desc",
                    "Basic");

            cursor = m_DbCloud.rawQuery(sqlSelect, new String[]{missionId});
            if (cursor.moveToNext()) {
                rec.missionId = missionId;
                // Lookup is by missionId, so the record id comes from the row.
                rec.id = cursor.getString(cursor.getColumnIndex("id"));
                rec.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                rec.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                rec.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                rec.regionCode = cursor.getString(cursor.getColumnIndex("areacode"));// 行政区编码
                rec.regionName = cursor.getString(cursor.getColumnIndex("areaname"));// 行政区名称
                rec.locationName = cursor.getString(cursor.getColumnIndex("locationName"));// 位置名称
                rec.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                rec.analyzeType_exchange = cursor.getString(cursor.getColumnIndex("analyzeType"));
                // Same order as the other getters: after analyzeType_exchange is set, before the
                // display-name fallback.
                rec.removeDuplicate();// 去重
                rec.analyzeType_choose = cursor.getString(cursor.getColumnIndex("analyzeType_choose"));// 展示用的分析名称
                if (TextUtils.isEmpty(rec.analyzeType_choose)) {
                    rec.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(rec.analyzeType_exchange);
                }

                rec.resultTime = cursor.getString(cursor.getColumnIndex("resultTime"));//返回结果时间
                rec.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));//请求时间
                rec.type = cursor.getInt(cursor.getColumnIndex("type"));//图形类型
                rec.radius = cursor.getFloat(cursor.getColumnIndex("radius"));//半径
                rec.shape = cursor.getBlob(cursor.getColumnIndex("shape"));//图形数据
                int mark = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                rec.isFavorite = (mark == 1);// 是否收藏
                rec.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));//图片宽
                rec.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));//图片高

                // 可选列：中心点坐标等
                if (cursor.getColumnIndex("centerLat") != -1)
                    rec.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                if (cursor.getColumnIndex("centerLon") != -1)
                    rec.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                if (cursor.getColumnIndex("isCoorTrans") != -1)
                    rec.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                if (cursor.getColumnIndex("fromId") != -1)
                    rec.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");

                if (cursor.getColumnIndex("mod") != -1) {
                    rec.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1)
                    rec.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                if (cursor.getColumnIndex("requestId") != -1)
                    rec.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                if (cursor.getColumnIndex("tag") != -1)
                    rec.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                if (cursor.getColumnIndex("long_ploygon") != -1)
                    rec.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
            }
            return true;
        } catch (Exception e) {
            sError.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "getBasicMissionCloudQueryFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    // 获取单条云查询(按任务)
    public boolean getBasicMissionCloudQueryFromDb(String missionId, CloudService rec, StringBuffer sError) {
        sError.setLength(0);
        if (TextUtils.isEmpty(missionId))
            return true;

        Cursor cursor = null;
        try {
            // Unlike the gallery lookup, parentId is not filtered here, so the newest row of the
            // mission is returned whether or not it is top-level.
            String sqlSelect = String.format(Locale.getDefault(), "select * from %s " +
                            "where missionId = ? order by requestTime desc",
                    "Basic");

            cursor = m_DbCloud.rawQuery(sqlSelect, new String[]{missionId});
            if (cursor.moveToNext()) {
                rec.missionId = missionId;
                rec.id = cursor.getString(cursor.getColumnIndex("id"));
                rec.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                rec.bh = cursor.getString(cursor.getColumnIndex("bh"));
                rec.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                rec.regionCode = cursor.getString(cursor.getColumnIndex("areacode"));// 行政区编码
                rec.regionName = cursor.getString(cursor.getColumnIndex("areaname"));// 行政区名称
                rec.locationName = cursor.getString(cursor.getColumnIndex("locationName"));// 位置名称
                rec.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                // removeDuplicate is not called on this path, so the exchange value is kept as
                // stored.
                rec.analyzeType_exchange = cursor.getString(cursor.getColumnIndex("analyzeType"));
                rec.analyzeType_choose = cursor.getString(cursor.getColumnIndex("analyzeType_choose"));// 展示用的分析名称
                if (TextUtils.isEmpty(rec.analyzeType_choose)) {
                    rec.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(rec.analyzeType_exchange);
                }

                rec.resultTime = cursor.getString(cursor.getColumnIndex("resultTime"));//返回结果时间
                rec.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));//请求时间
                rec.type = cursor.getInt(cursor.getColumnIndex("type"));//图形类型
                rec.radius = cursor.getFloat(cursor.getColumnIndex("radius"));//半径
                rec.shape = cursor.getBlob(cursor.getColumnIndex("shape"));//图形数据
                int mark = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                rec.isFavorite = (mark == 1);// 是否收藏
                rec.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));//图片宽
                rec.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));//图片高

                // 可选列：中心点坐标等
                if (cursor.getColumnIndex("centerLat") != -1)
                    rec.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                if (cursor.getColumnIndex("centerLon") != -1)
                    rec.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                if (cursor.getColumnIndex("isCoorTrans") != -1)
                    rec.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                if (cursor.getColumnIndex("fromId") != -1)
                    rec.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                if (cursor.getColumnIndex("mod") != -1) {
                    rec.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1)
                    rec.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                if (cursor.getColumnIndex("requestId") != -1)
                    rec.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                if (cursor.getColumnIndex("tag") != -1)
                    rec.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                if (cursor.getColumnIndex("long_ploygon") != -1)
                    rec.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
            }
            return true;
        } catch (Exception e) {
            sError.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "getBasicMissionCloudQueryFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Fills one entity from the Aggregate_Analyze rows for cloudId and analyze_name, and parses
     * their content into contentDetails using userSort.
     */
    public boolean getCloudAggregateFromCloud(String cloudId, String analyze_name,
                                              AggregateEntity entity, SortType userSort, StringBuffer sb){
        if(sb != null){
            sb.setLength(0);
        }
        if(TextUtils.isEmpty(cloudId)
                || TextUtils.isEmpty(analyze_name)
                || entity == null){
            // Missing input counts as nothing to load rather than an error. The entity is left
            // untouched.
            return true;
        }

        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where cloudId = ? and analyze_name = ?",
                    "Aggregate_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId, analyze_name});
            // If several rows match, the entity ends up holding the last row's fields.
            // contentDetails is cleared only when a row has content, so a later row with empty
            // content leaves the earlier row's details in place. A parse failure returns false at
            // once and leaves the entity partly filled.
            while(cursor.moveToNext()){
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.cloudId = cloudId;
                entity.analyzeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")),
                        "null", "");
                entity.content = StringUtil.getString(cursor.getString(cursor.getColumnIndex("content")),
                        "null", "");
                if(!TextUtils.isEmpty(entity.content)) {
                    entity.contentDetails.clear();
                    if(!parseAggregateContentJson(entity.content, entity.contentDetails, userSort, sb)){
                        return false;
                    }
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            sb.append("getCloudAggregateFromCloud error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudAggregateFromCloud error: " + e.getMessage());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds the list from every Aggregate_Analyze row in the downloaded database. The content
     * is kept raw and is not parsed here.
     */
    public boolean getCloudAggregateFromDownCloudNew(List<AggregateEntity> aggregate,  StringBuffer sb){
        // This returns before sb is cleared, so a null list leaves sb with its previous text.
        if(aggregate == null){
            return true;
        }
        sb.setLength(0);
        aggregate.clear();
        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(), "select * from %s",
                    "Aggregate_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()){
                AggregateEntity entity = new AggregateEntity();
                // The table is read without a cloudId filter, so every row gets the same id,
                // derived from the open database's path.
                entity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.analyzeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")),
                        "null", "");
                entity.content = StringUtil.getString(cursor.getString(cursor.getColumnIndex("content")),
                        "null", "");
                aggregate.add(entity);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            sb.append("getCloudAggregateFromDownCloudNew error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudImageFromDownCloudNew error: " + e.toString());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Loads the image rows for one cloud and analysis. Here the blob is read for every row,
     * whether or not it has a path.
     */
    public boolean getCloudAggregateImageFromCloud(String cloudId, String analyze_name, List<ImageEntity> images, StringBuffer sb){
        if(TextUtils.isEmpty(cloudId)
                || TextUtils.isEmpty(analyze_name)
                || images == null){
            // This returns before sb and images are cleared, so both keep their previous contents.
            return true;
        }
        sb.setLength(0);
        images.clear();

        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where cloudId = ? and analyze_name = ?",
                    "Aggregate_Analyze_Image");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId, analyze_name});
            while(cursor.moveToNext()){
                ImageEntity entity = new ImageEntity();
                entity.cloudId = cloudId;
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                entity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")),
                        "null", "");
                // imageType on this entity is taken from the image_subtype column.
                entity.imageType = cursor.getInt(cursor.getColumnIndex("image_subtype"));
                
                images.add(entity);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            sb.append("getCloudAggregateImageFromCloud error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudAggregateImageFromCloud error: " + e.toString());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds the list from every image row in the downloaded database.
     */
    public boolean getCloudAggregateImageFromDownCloudNew(List<AggregateImageEntity> images,  StringBuffer sb){
        if(images == null){
            return true;
        }
        sb.setLength(0);
        images.clear();
        Cursor cursor = null;
        try{
            String sql = "";
            boolean hasSubType = false;

            // The downloaded table may lack the image_subtype column, and naming a missing column
            // would fail the whole query. The column list therefore follows what the table
            // actually has, and imageSubType is only set when the column exists.
            hasSubType = DbUtil.checkColumnExists2(m_DbCloudDownload, "Aggregate_Analyze_Image", "image_subtype", sb);

            if(!hasSubType) {
                sql = String.format(Locale.getDefault(), "select id, analyze_name, image_type, image_path from %s",
                        "Aggregate_Analyze_Image");
            }else{
                sql = String.format(Locale.getDefault(), "select id, analyze_name, image_type, image_path, image_subtype from %s",
                        "Aggregate_Analyze_Image");
            }
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()){
                AggregateImageEntity entity = new AggregateImageEntity();
                entity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.analyzeName =
                        StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")),
                                "null", "");
                entity.imageType =
                        StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_type")),
                        "null", "");
                entity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")),
                        "null", "");
                if (hasSubType) {
                    entity.imageSubType = cursor.getInt(cursor.getColumnIndex("image_subtype"));
                }

                // Images without a path keep their picture as a blob in the table
                if (TextUtils.isEmpty(entity.imgPath)) {
                    // The main select leaves out layer_pic, so blobs are loaded only for rows
                    // without a path, one lookup per row by id. If several rows share that id, the
                    // last one's blob is kept.
                    String sql2 = String.format(Locale.getDefault(), "select layer_pic from %s where id = ?",
                            "Aggregate_Analyze_Image");
                    Cursor cursor2 = m_DbCloudDownload.rawQuery(sql2, new String[]{entity.id});
                    while (cursor2.moveToNext()) {
                        entity.layerPic = cursor2.getBlob(cursor2.getColumnIndex("layer_pic"));
                    }
                    cursor2.close();
                }
                images.add(entity);
            }
            cursor.moveToNext();
            return true;
        }catch(Exception e){
            e.printStackTrace();
            sb.append("getCloudAggregateImageFromDownCloudNew error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudAggregateImageFromDownCloudNew error: " + e.toString());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Builds the analysis entities for modes 1 to 4 from analyzeJson, then sets their states from
     * the Summary rows of this cloud. cloudName is passed on to getCloudModeAnalyze.
     */
    public boolean getCloudAnalyzeStateFromDb(String cloudId, int fromType, String analyzeJson,
                                              List<CloudAnalyseEntity> cloudAnalyze, String cloudName, List<CloudNode> allNodes, StringBuffer sb){
        if(sb != null){
            sb.setLength(0);
        }
        if(TextUtils.isEmpty(cloudId) || cloudAnalyze == null){
            return true;
        }
        cloudAnalyze.clear();
        // With no analyzeJson the list stays empty. The Summary query still runs, but it can set
        // no state, and the method returns true.
        if(!TextUtils.isEmpty(analyzeJson)){
            try {
                JSONObject object = new JSONObject(analyzeJson);
                GwJSONObject gwObj = new GwJSONObject(object);
                // Each mode's entry is looked up under its name as given by CloudAnalyzeMode for
                // this context. The results are appended in mode order 1 to 4, and that order
                // decides which entity is matched first below.
                String item1 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), "null", "");
                String item2 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 2), "null", "");
                String item3 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 3), "null", "");
                String item4 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 4), "null", "");
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item1, 1, cloudName, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item2, 2, cloudName, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item3, 3, cloudName, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item4, 4, cloudName, allNodes));
            } catch (JSONException e) {
                e.printStackTrace();
                if(sb != null){
                    sb.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
                }
                LogUtils2.writeCrashLog(mContext, "getCloudAnalyzeStateFromDb error: " + e.getMessage());
                // Bad JSON returns before Summary is read. Entities from modes that were already
                // added stay in the list.
                return false;
            }
        }

        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()){

                String analyze = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")),
                        "null", "");

                int isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                int state = 0;
                // Only isSuccess values 0, 1 and 2 are carried over. Any other value leaves the
                // state at 0.
                switch (isSuccess){
                    case 0:
                        state = 0;
                        break;
                    case 1:
                        state = 1;
                        break;
                    case 2:
                        state = 2;
                        break;
                    default:
                        break;
                }

                // A Summary row sets the state of only the first entity whose name matches, and a
                // row that matches nothing is ignored. When two rows carry the same name, the
                // later row's state wins.
                for(CloudAnalyseEntity entity : cloudAnalyze){
                    if(entity.mode == 4){
                        // For mode 4 only the text before the first '|' is compared, so "abc|def"
                        // matches a Summary row whose analyze_type is "abc". Other modes compare
                        // the whole analyseName.
                        String tmps[] = entity.analyseName.split("\\|");
                        String nameCompare = entity.showAnalyseName;
                        if(tmps != null && tmps.length > 0){
                            nameCompare = tmps[0];
                        }
                        if(nameCompare.equals(analyze)){
                            entity.state = state;
                            break;
                        }
                    }else {
                        if (entity.analyseName.equals(analyze)) {
                            entity.state = state;
                            break;
                        }
                    }
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            if(sb != null){
                sb.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
            }
            LogUtils2.writeCrashLog(mContext, "getCloudAnalyzeStateFromDb error: " + e.getMessage());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Same as the overload above, but without a cloud name for getCloudModeAnalyze.
     */
    public boolean getCloudAnalyzeStateFromDb(String cloudId, int fromType, String analyzeJson,
                                              List<CloudAnalyseEntity> cloudAnalyze, List<CloudNode> allNodes, StringBuffer sb){
        if(sb != null){
            sb.setLength(0);
        }
        if(TextUtils.isEmpty(cloudId) || cloudAnalyze == null){
            return true;
        }
        cloudAnalyze.clear();
        if(!TextUtils.isEmpty(analyzeJson)){
            try {
                JSONObject object = new JSONObject(analyzeJson);
                GwJSONObject gwObj = new GwJSONObject(object);
                String item1 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), "null", "");
                String item2 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 2), "null", "");
                String item3 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 3), "null", "");
                String item4 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 4), "null", "");
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item1, 1, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item2, 2, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item3, 3, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item4, 4, allNodes));
            } catch (JSONException e) {
                e.printStackTrace();
                if(sb != null){
                    sb.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
                }
                LogUtils2.writeCrashLog(mContext, "getCloudAnalyzeStateFromDb error: " + e.getMessage());
                return false;
            }
        }

        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()){

                String analyze = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")),
                        "null", "");

                int isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                int state = 0;
                switch (isSuccess){
                    case 0:
                        state = 0;
                        break;
                    case 1:
                        state = 1;
                        break;
                    case 2:
                        state = 2;
                        break;
                    default:
                        break;
                }

                for(CloudAnalyseEntity entity : cloudAnalyze){
                    if(entity.mode == 4){
                        String tmps[] = entity.analyseName.split("\\|");
                        String nameCompare = entity.showAnalyseName;
                        if(tmps != null && tmps.length > 0){
                            nameCompare = tmps[0];
                        }
                        if(nameCompare.equals(analyze)){
                            entity.state = state;
                            break;
                        }
                    }else {
                        if (entity.analyseName.equals(analyze)) {
                            entity.state = state;
                            break;
                        }
                    }
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            if(sb != null){
                sb.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
            }
            LogUtils2.writeCrashLog(mContext, "getCloudAnalyzeStateFromDb error: " + e.getMessage());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds the list from every CqJsydgy_Analyze row in the downloaded database.
     */
    public boolean getCloudCqJsydgyFromDownCloud(List<CqJsydgyEntity> items, StringBuffer sb){
        // Here sb is cleared before the null check, so sb must not be null even when items is
        // null.
        sb.setLength(0);
        if(items == null){
            return true;
        }
        items.clear();

        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(), "select * from %s",
                    "CqJsydgy_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()){
                CqJsydgyEntity entity = new CqJsydgyEntity();
                entity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),
                        "null", "");
                entity.xmmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")),
                        "null", "");
                entity.pzwh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")),
                        "null", "");
                entity.tdyt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tdyt")),
                        "null", "");
                entity.year = StringUtil.getString(cursor.getString(cursor.getColumnIndex("year")),
                        "null", "");
                entity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                entity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
                entity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

                items.add(entity);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            sb.append("getCloudCqJsydgyFromDownCloud error: " + e.getMessage());
            // The crash log gets the same text that sb now holds.
            LogUtils2.writeCrashLog(mContext, sb.toString());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Table names cannot be bound as ? parameters, so the name from downItem is formatted into the
     * statement, and only cloudId is bound. cloudId is checked for null only, so an empty id still
     * runs the query.
     */
    public boolean getCloudCqJsydgyValueDetailFromCloud(CloudQueryItem downItem, String cloudId, List<CqJsydgyEntity> items, StringBuffer sb){
        // A missing table name or list counts as nothing to load, and sb and items keep their
        // previous contents.
        if(downItem == null || TextUtils.isEmpty(downItem.getTablename())
                || cloudId == null || items == null){
            return true;
        }
        sb.setLength(0);
        items.clear();
        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
                    downItem.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()){
                CqJsydgyEntity entity = new CqJsydgyEntity();
                // Unlike the downloaded tables, this table holds cloudId as a column, so it is
                // read from the row.
                entity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")),
                        "null", "");
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),
                        "null", "");
                entity.xmmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")),
                        "null", "");
                entity.pzwh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")),
                        "null", "");
                entity.tdyt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tdyt")),
                        "null", "");
                entity.year = StringUtil.getString(cursor.getString(cursor.getColumnIndex("year")),
                        "null", "");
                entity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                entity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
                // Entries whose displayed area rounds to zero are skipped
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj).equals("0.0")){
                    continue;
                }
                // percent is read only for rows that pass the area check above.
                entity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

                items.add(entity);
            }
            return true;
        }catch(Exception e){
            sb.append("getCloudCqJsydgyValueDetailFromCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, sb.toString());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public boolean getCloudCqJsydpzFromDownCloud(List<CqJsydpzEntity> listData,
                                                 StringBuffer msg) {
        msg.setLength(0);
        if (listData == null) {
            return true;
        }
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s",
                    "CqJsydpz_Analyze");
            cursor = m_DbCloudDownload.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                CqJsydpzEntity cqJsydpzEntity = new CqJsydpzEntity();
                cqJsydpzEntity.cloudId = (getCloudIdFromDbPath(m_DbCloudDownload));
                cqJsydpzEntity.id = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("id")),
                        "null", ""));
                cqJsydpzEntity.date = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("date")),
                        "null", ""));
                cqJsydpzEntity.xmmc = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("xmmc")),
                        "null", ""));
                cqJsydpzEntity.pzwh = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("pzwh")),
                        "null", ""));
                cqJsydpzEntity.pzsj = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("pzsj")),
                        "null", ""));
                cqJsydpzEntity.mj = (cursor.getDouble(cursor
                        .getColumnIndex("mj")));
                cqJsydpzEntity.zmj = (cursor.getDouble(cursor
                        .getColumnIndex("zmj")));
                cqJsydpzEntity.percent = (cursor.getFloat(cursor
                        .getColumnIndex("percent")));
                listData.add(cqJsydpzEntity);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            msg.append("getCloudCqJsydpzFromDownCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, msg.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * 按cloudId从云查询表中读取明细，跳过面积为0的记录
     *
     * @param cloudQueryItem 云查询项，提供表名
     * @param cloudId        云id
     * @param listData       结果列表
     * @param msg            错误信息
     * @return 出错返回false，否则返回true
     */
    public boolean getCloudCqJsydpzValueDetailFromCloud(CloudQueryItem cloudQueryItem, String cloudId,
                                                        List<CqJsydpzEntity> listData, StringBuffer msg) {
        if (cloudQueryItem == null
                || TextUtils.isEmpty(cloudQueryItem.getTablename())) {
            return true;
        }
        if (cloudId == null || listData == null) {
            return true;
        }
        msg.setLength(0);
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s where cloudId = ?",
                    cloudQueryItem.getTablename());
            cursor = m_DbCloud.rawQuery(strSql, new String[]{cloudId});
            while (cursor.moveToNext()) {
                CqJsydpzEntity cqJsydpzEntity = new CqJsydpzEntity();
                cqJsydpzEntity.cloudId = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("cloudId")),
                        "null", ""));
                cqJsydpzEntity.id = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("id")),
                        "null", ""));
                cqJsydpzEntity.date = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("date")),
                        "null", ""));
                cqJsydpzEntity.xmmc = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("xmmc")),
                        "null", ""));
                cqJsydpzEntity.pzwh = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("pzwh")),
                        "null", ""));
                cqJsydpzEntity.pzsj = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("pzsj")),
                        "null", ""));
                cqJsydpzEntity.mj = (cursor.getDouble(cursor
                        .getColumnIndex("mj")));
                cqJsydpzEntity.zmj = (cursor.getDouble(cursor
                        .getColumnIndex("zmj")));
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(cqJsydpzEntity.mj)
                        .equals("0.0")) {
                    continue;
                }
                cqJsydpzEntity.percent = (cursor.getFloat(cursor
                        .getColumnIndex("percent")));
                listData.add(cqJsydpzEntity);
            }
            success = true;
        } catch (Exception e) {
            success = false;
            msg.append("getCloudCqJsydpzValueDetailFromCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, msg.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

    public boolean getCloudCqtdcbFromDownCloud(List<CqtdcbEntity> listData,
                                               StringBuffer msg) {
        msg.setLength(0);
        if (listData == null) {
            return true;
        }
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s",
                    "Cqtdcb_Analyze");
            cursor = m_DbCloudDownload.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                CqtdcbEntity cqtdcbEntity = new CqtdcbEntity();
                cqtdcbEntity.cloudId = (getCloudIdFromDbPath(m_DbCloudDownload));
                cqtdcbEntity.id = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("id")),
                        "null", ""));
                cqtdcbEntity.date = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("date")),
                        "null", ""));
                cqtdcbEntity.cbjgmc = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("cbjgmc")),
                        "null", ""));
                cqtdcbEntity.cbpwh = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("cbpwh")),
                        "null", ""));
                cqtdcbEntity.cblx = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("cblx")),
                        "null", ""));
                cqtdcbEntity.mj = (cursor.getDouble(cursor
                        .getColumnIndex("mj")));
                cqtdcbEntity.zmj = (cursor.getDouble(cursor
                        .getColumnIndex("zmj")));
                cqtdcbEntity.percent = (cursor.getFloat(cursor
                        .getColumnIndex("percent")));
                listData.add(cqtdcbEntity);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            msg.append("getCloudCqtdcbFromDownCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, msg.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * 按cloudId从云查询表中读取明细，跳过面积为0的记录
     *
     * @param cloudQueryItem 云查询项，提供表名
     * @param cloudId        云id
     * @param listData       结果列表
     * @param msg            错误信息
     * @return 出错返回false，否则返回true
     */
    public boolean getCloudCqtdcbValueDetailFromCloud(CloudQueryItem cloudQueryItem, String cloudId,
                                                      List<CqtdcbEntity> listData, StringBuffer msg) {
        if (cloudQueryItem == null
                || TextUtils.isEmpty(cloudQueryItem.getTablename())) {
            return true;
        }
        if (cloudId == null || listData == null) {
            return true;
        }
        msg.setLength(0);
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s where cloudId = ?",
                    cloudQueryItem.getTablename());
            cursor = m_DbCloud.rawQuery(strSql, new String[]{cloudId});
            while (cursor.moveToNext()) {
                CqtdcbEntity cqtdcbEntity = new CqtdcbEntity();
                cqtdcbEntity.cloudId = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("cloudId")),
                        "null", ""));
                cqtdcbEntity.id = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("id")),
                        "null", ""));
                cqtdcbEntity.date = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("date")),
                        "null", ""));
                cqtdcbEntity.cbjgmc = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("cbjgmc")),
                        "null", ""));
                cqtdcbEntity.cbpwh = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("cbpwh")),
                        "null", ""));
                cqtdcbEntity.cblx = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("cblx")),
                        "null", ""));
                cqtdcbEntity.mj = (cursor.getDouble(cursor
                        .getColumnIndex("mj")));
                cqtdcbEntity.zmj = (cursor.getDouble(cursor
                        .getColumnIndex("zmj")));
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(cqtdcbEntity.mj)
                        .equals("0.0")) {
                    continue;
                }
                cqtdcbEntity.percent = (cursor.getFloat(cursor
                        .getColumnIndex("percent")));
                listData.add(cqtdcbEntity);
            }
            success = true;
        } catch (Exception e) {
            success = false;
            msg.append("getCloudCqtdcbValueDetailFromCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, msg.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

    public boolean getCloudDzfxFromDownCloud(List<DzfxEntity> listData,
                                             StringBuffer msg) {
        msg.setLength(0);
        if (listData == null) {
            return true;
        }
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s",
                    "DZFX_Analyze");
            cursor = m_DbCloudDownload.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                DzfxEntity dzfxEntity = new DzfxEntity();
                dzfxEntity.cloudId = (getCloudIdFromDbPath(m_DbCloudDownload));
                dzfxEntity.id = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("id")),
                        "null", ""));
                dzfxEntity.date = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("date")),
                        "null", ""));
                dzfxEntity.level = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("level")),
                        "null", ""));
                dzfxEntity.mj = (cursor.getDouble(cursor
                        .getColumnIndex("area")));
                dzfxEntity.percent = (cursor.getFloat(cursor
                        .getColumnIndex("percent")));
                listData.add(dzfxEntity);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            msg.append("getCloudDzfxFromDownCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, msg.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * 按cloudId从云查询表中读取明细，跳过面积为0的记录
     *
     * @param cloudQueryItem 云查询项，提供表名
     * @param cloudId        云id
     * @param listData       结果列表
     * @param msg            错误信息
     * @return 出错返回false，否则返回true
     */
    public boolean getCloudDzfxValueDetailFromCloud(CloudQueryItem cloudQueryItem, String cloudId,
                                                    List<DzfxEntity> listData, StringBuffer msg) {
        if (cloudQueryItem == null
                || TextUtils.isEmpty(cloudQueryItem.getTablename())) {
            return true;
        }
        if (cloudId == null || listData == null) {
            return true;
        }
        msg.setLength(0);
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s where cloudId = ?",
                    cloudQueryItem.getTablename());
            cursor = m_DbCloud.rawQuery(strSql, new String[]{cloudId});
            while (cursor.moveToNext()) {
                DzfxEntity dzfxEntity = new DzfxEntity();
                dzfxEntity.id = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("id")),
                        "null", ""));
                dzfxEntity.cloudId = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("cloudId")),
                        "null", ""));
                dzfxEntity.date = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("date")),
                        "null", ""));
                dzfxEntity.level = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("level")),
                        "null", ""));
                dzfxEntity.mj = (cursor.getDouble(cursor
                        .getColumnIndex("area")));
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(dzfxEntity.mj)
                        .equals("0.0")) {
                    continue;
                }
                dzfxEntity.percent = (cursor.getFloat(cursor
                        .getColumnIndex("percent")));
                listData.add(dzfxEntity);
            }
            success = true;
        } catch (Exception e) {
            success = false;
            msg.append("getCloudDzfxValueDetailFromCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, msg.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

    public boolean getCloudDzyhFromDownCloud(List<DzyhEntity> listData,
                                             StringBuffer msg) {
        msg.setLength(0);
        if (listData == null) {
            return true;
        }
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s",
                    "DZYH_Analyze");
            cursor = m_DbCloudDownload.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                DzyhEntity dzyhEntity = new DzyhEntity();
                dzyhEntity.cloudId = (getCloudIdFromDbPath(m_DbCloudDownload));
                dzyhEntity.id = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("id")),
                        "null", ""));
                dzyhEntity.date = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("date")),
                        "null", ""));
                dzyhEntity.name = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("name")),
                        "null", ""));
                dzyhEntity.lx = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("lx")),
                        "null", ""));
                dzyhEntity.count = (cursor.getInt(cursor
                        .getColumnIndex("count")));
                listData.add(dzyhEntity);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getCloudDzyhFromDownCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, msg.toString());
            success = false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * 按cloudId从云查询表中读取明细，跳过数量为0的记录
     *
     * @param cloudQueryItem 云查询项，提供表名
     * @param cloudId        云id
     * @param listData       结果列表
     * @param msg            错误信息
     * @return 出错返回false，否则返回true
     */
    public boolean getCloudDzyhValueDetailFromCloud(CloudQueryItem cloudQueryItem, String cloudId,
                                                    List<DzyhEntity> listData, StringBuffer msg) {
        if (cloudQueryItem == null
                || TextUtils.isEmpty(cloudQueryItem.getTablename())) {
            return true;
        }
        if (cloudId == null || listData == null) {
            return true;
        }
        msg.setLength(0);
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s where cloudId = ?",
                    cloudQueryItem.getTablename());
            cursor = m_DbCloud.rawQuery(strSql, new String[]{cloudId});
            while (cursor.moveToNext()) {
                DzyhEntity dzyhEntity = new DzyhEntity();
                dzyhEntity.id = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("id")),
                        "null", ""));
                dzyhEntity.cloudId = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("cloudId")),
                        "null", ""));
                dzyhEntity.date = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("date")),
                        "null", ""));
                dzyhEntity.name = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("name")),
                        "null", ""));
                dzyhEntity.lx = (StringUtil.getString(cursor.getString(cursor
                                .getColumnIndex("lx")),
                        "null", ""));
                dzyhEntity.count = (cursor.getInt(cursor
                        .getColumnIndex("count")));
                if ("0".equals(String.valueOf(dzyhEntity.count))) {
                    continue;
                }
                listData.add(dzyhEntity);
            }
            success = true;
        } catch (Exception e) {
            success = false;
            msg.append("getCloudDzyhValueDetailFromCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, msg.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

    public boolean getCloudFarmFromDownCloudNew(List<PlanFarmEntity> listData,
                                                StringBuffer msg) {
        if (listData == null) {
            return true;
        }
        msg.setLength(0);
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s",
                    "PrimeFarm_Analyze");
            cursor = m_DbCloudDownload.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                PlanFarmEntity planFarmEntity = new PlanFarmEntity();
                planFarmEntity.cloudId = (getCloudIdFromDbPath(m_DbCloudDownload));
                planFarmEntity.type = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("type")),
                        "null", ""));
                planFarmEntity.mj = (cursor.getDouble(cursor
                        .getColumnIndex("mj")));
                planFarmEntity.percent = (cursor.getFloat(cursor
                        .getColumnIndex("percent")));
                int columnIndex = cursor.getColumnIndex("date");
                if (columnIndex == -1) {
                    String date = "";
                    planFarmEntity.date = (date);
                } else {
                    planFarmEntity.date = (StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor
                                    .getColumnIndex("date")),
                            "null", ""));
                }
                listData.add(planFarmEntity);
            }
            success = true;
        } catch (Exception e) {
            success = false;
            msg.append("getCloudFarmFromDownDb  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudFarmFromDownDb error: " + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * 按id读取无日期的明细，跳过面积为0的记录
     *
     * @param id       id
     * @param listData 结果列表
     * @param msg      错误信息
     * @return 出错返回false，否则返回true
     */
    public boolean getCloudFarmValueDetailFromCloud(String id, List<PlanFarmEntity> listData,
                                                    StringBuffer msg) {
        if (id == null || listData == null) {
            return true;
        }
        msg.setLength(0);
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and (date is null or date = '')",
                    "PrimeFarm_Analyze");
            cursor = m_DbCloud.rawQuery(strSql, new String[]{id});
            while (cursor.moveToNext()) {
                PlanFarmEntity planFarmEntity = new PlanFarmEntity();
                planFarmEntity.type = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("type")),
                        "null", ""));
                planFarmEntity.mj = (cursor.getDouble(cursor
                        .getColumnIndex("mj")));
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(planFarmEntity.mj)
                        .equals("0.0")) {
                    continue;
                }
                planFarmEntity.percent = (cursor.getFloat(cursor
                        .getColumnIndex("percent")));
                listData.add(planFarmEntity);
            }
            success = true;
        } catch (Exception e) {
            success = false;
            msg.append("getCloudFarmValueDetailFromCloud  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudFarmValueDetailFromCloud error: " + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * 按id读取无日期的记录，跳过面积为0的记录
     *
     * @param cloudQueryItem 云查询项，提供表名
     * @param id             id
     * @param listData       结果列表
     * @param msg            错误信息
     * @return 出错返回false，否则返回true
     */
    public boolean getCloudFarmValueFromCloud(CloudQueryItem cloudQueryItem, String id,
                                              List<ValueEntity> listData, StringBuffer msg) {
        if (cloudQueryItem == null
                || TextUtils.isEmpty(cloudQueryItem.getTablename())) {
            return true;
        }
        if (id == null || listData == null) {
            return true;
        }
        msg.setLength(0);
        listData.clear();
        Cursor cursor = null;
        boolean success = true;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and (date is null or date = '')",
                    cloudQueryItem.getTablename());
            cursor = m_DbCloud.rawQuery(strSql, new String[]{id});
            while (cursor.moveToNext()) {
                ValueEntity valueEntity = new ValueEntity();
                valueEntity.name = (StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("type")),
                        "null", ""));
                valueEntity.value = (cursor.getDouble(cursor
                        .getColumnIndex("mj")));
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.value)
                        .equals("0.0")) {
                    continue;
                }
                valueEntity.persent = (cursor.getDouble(cursor
                        .getColumnIndex("percent")));
                listData.add(valueEntity);
            }
            success = true;
        } catch (Exception e) {
            success = false;
            msg.append("getCloudFarmValueFromCloud  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudFarmValueFromCloud error: " + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return success;
    }

	/** 读取下载库中的 GJFJQ_Analyze 表 */
	public boolean getCloudGjfjqFromDownCloud(List<GjfjqEntity> lstOut, StringBuffer error) {

		// error is cleared before the lstOut check and must not be null. A null lstOut returns
		// true with nothing read.
		error.setLength(0);
		if (lstOut == null) {
			return true;
		}
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			// The table name is fixed. The download database is expected to hold a single cloud's
			// rows, so no where clause is used.
			String sql = String.format(Locale.getDefault(), "select * from %s", "GJFJQ_Analyze");
			cursorSelect = m_DbCloudDownload.rawQuery(sql, null);

			while (cursorSelect.moveToNext()) {
				GjfjqEntity bean = new GjfjqEntity();
				// Every row gets the same cloudId, taken from the download database's file name
				// rather than from a column. An unusual file name gives "" for every row.
				bean.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				bean.mj = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error.append("getCloudGjfjqFromDownCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());

			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 按云编号读取 GJFJQ 详情，跳过面积显示为 0.0 的记录 */
	public boolean getCloudGjfjqValueDetailFromCloud(CloudQueryItem info, String cloudId, List<GjfjqEntity> lstOut,
			StringBuffer error) {

		// This returns true before error and lstOut are cleared, so on this path both keep
		// whatever the caller left in them.
		if (info == null || TextUtils.isEmpty(info.getTablename()) || cloudId == null || lstOut == null) {
			return true;
		}

		error.setLength(0);
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			// The table name is formatted into the SQL because SQLite cannot bind identifiers.
			// Only cloudId is passed as a bound argument.
			String sqlSelect = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
					info.getTablename());
			cursorSelect = m_DbCloud.rawQuery(sqlSelect, new String[] { cloudId });

			while (cursorSelect.moveToNext()) {
				GjfjqEntity bean = new GjfjqEntity();
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.cloudId = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("cloudId")), "null",
						"");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				double area = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.mj = area;
				// Rows whose area formats to exactly "0.0" are dropped after the bean is filled,
				// so percent is never read for them. The match is on the formatted text, so a
				// pattern that shows zero as "0" or "0.00" would drop nothing.
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(area).equals("0.0")) {
					continue;
				}
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			error.append("getCloudGjfjqValueDetailFromCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 读取下载库中的 GJGY_Analyze 表 */
	public boolean getCloudGjgyFromDownCloud(List<GjgyEntity> lstOut, StringBuffer error) {

		error.setLength(0);
		if (lstOut == null) {
			return true;
		}
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s", "GJGY_Analyze");
			cursorSelect = m_DbCloudDownload.rawQuery(sql, null);

			while (cursorSelect.moveToNext()) {
				GjgyEntity bean = new GjgyEntity();
				bean.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				bean.mj = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error.append("getCloudGjgyFromDownCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 按云编号读取 GJGY 详情，跳过面积显示为 0.0 的记录 */
	public boolean getCloudGjgyValueDetailFromCloud(CloudQueryItem info, String cloudId, List<GjgyEntity> lstOut,
			StringBuffer error) {

		if (info == null || TextUtils.isEmpty(info.getTablename()) || cloudId == null || lstOut == null) {
			return true;
		}

		error.setLength(0);
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sqlSelect = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
					info.getTablename());
			cursorSelect = m_DbCloud.rawQuery(sqlSelect, new String[] { cloudId });

			while (cursorSelect.moveToNext()) {
				GjgyEntity bean = new GjgyEntity();
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.cloudId = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("cloudId")), "null",
						"");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				double area = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.mj = area;
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(area).equals("0.0")) {
					continue;
				}
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			error.append("getCloudGjgyValueDetailFromCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 读取下载库中的 GJZRBHQ_Analyze 表 */
	public boolean getCloudGjzrbhqFromDownCloud(List<GjzrbhqEntity> lstOut, StringBuffer error) {

		error.setLength(0);
		if (lstOut == null) {
			return true;
		}
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s", "GJZRBHQ_Analyze");
			cursorSelect = m_DbCloudDownload.rawQuery(sql, null);

			while (cursorSelect.moveToNext()) {
				GjzrbhqEntity bean = new GjzrbhqEntity();
				bean.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				bean.lx = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("lx")), "null", "");
				// lx is read only for GJZRBHQ tables, which must therefore have that column.
				bean.mj = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error.append("getCloudGjzrbhqFromDownCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 按云编号读取 GJZRBHQ 详情，跳过面积显示为 0.0 的记录 */
	public boolean getCloudGjzrbhqValueDetailFromCloud(CloudQueryItem info, String cloudId, List<GjzrbhqEntity> lstOut,
			StringBuffer error) {

		if (info == null || TextUtils.isEmpty(info.getTablename()) || cloudId == null || lstOut == null) {
			return true;
		}

		error.setLength(0);
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sqlSelect = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
					info.getTablename());
			cursorSelect = m_DbCloud.rawQuery(sqlSelect, new String[] { cloudId });

			while (cursorSelect.moveToNext()) {
				GjzrbhqEntity bean = new GjzrbhqEntity();
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.cloudId = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("cloudId")), "null",
						"");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				bean.lx = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("lx")), "null", "");
				double area = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.mj = area;
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(area).equals("0.0")) {
					continue;
				}
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);

			}

			return true;
		} catch (Exception e) {
			error.append("getCloudGjzrbhqValueDetailFromCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 读取下载库中的 GQZRBHQ_Analyze 表 */
	public boolean getCloudGqzrbhqFromDownCloud(List<GqzrbhqEntity> lstOut, StringBuffer error) {

		error.setLength(0);
		if (lstOut == null) {
			return true;
		}
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s", "GQZRBHQ_Analyze");
			cursorSelect = m_DbCloudDownload.rawQuery(sql, null);

			while (cursorSelect.moveToNext()) {
				GqzrbhqEntity bean = new GqzrbhqEntity();
				bean.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				// datatype is read only for GQZRBHQ tables. It takes the place of percent, which
				// this table lacks.
				bean.datatype = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("datatype")),
						"null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				bean.mj = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error.append("getCloudGqzrbhqFromDownCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 按云编号读取 GQZRBHQ 详情，跳过面积显示为 0.0 的记录 */
	public boolean getCloudGqzrbhqValueDetailFromCloud(CloudQueryItem info, String cloudId, List<GqzrbhqEntity> lstOut,
			StringBuffer error) {

		if (info == null || TextUtils.isEmpty(info.getTablename()) || cloudId == null || lstOut == null) {
			return true;
		}

		error.setLength(0);
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sqlSelect = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
					info.getTablename());
			cursorSelect = m_DbCloud.rawQuery(sqlSelect, new String[] { cloudId });

			while (cursorSelect.moveToNext()) {
				GqzrbhqEntity bean = new GqzrbhqEntity();
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.cloudId = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("cloudId")), "null",
						"");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.datatype = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("datatype")),
						"null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				// GQZRBHQ rows have no percent column, so only the area decides whether a row is
				// kept.
				double area = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.mj = area;
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(area).equals("0.0")) {
					continue;
				}

				lstOut.add(bean);

			}

			return true;
		} catch (Exception e) {
			error.append("getCloudGqzrbhqValueDetailFromCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 根据 fromId 查询 Basic 表中的 id */
	public String getCloudIdByFromIdAndShareId(String id, String shareId) {

		// An empty id returns null without querying.
		if (TextUtils.isEmpty(id))
			return null;

		Cursor cursorSelect = null;
		try {

			String sql = String.format(Locale.getDefault(), "select id from %s where fromId = ?",
					"Basic");
			cursorSelect = m_DbCloud.rawQuery(sql, new String[] { id });

			// Only the first matching row is returned. null comes back for an empty id, for no
			// match, and when the query throws.
			while (cursorSelect.moveToNext()) {
				return cursorSelect.getString(0);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}

		return null;
	}

	/** 读取 Summary 表中第一张非空的 image_pic 图片 */
	public byte[] getCloudHDImageFromCloud(String id, StringBuffer error) {
		if (error != null) {
			error.setLength(0);
		}

		if (TextUtils.isEmpty(id)) {
			return null;
		}

		// An empty array means no row had a non-empty image_pic. null means an empty id or a
		// failed query, so callers can tell the two apart.
		byte[] buffer = new byte[0];
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(), "select image_pic from %s where id = ?",
					"Summary");
			cursor = m_DbCloud.rawQuery(sql, new String[] { id });

			// Rows with a null or zero-length blob are skipped until a non-empty one is found.
			while (cursor.moveToNext()) {
				byte[] onePiece = cursor.getBlob(cursor.getColumnIndex("image_pic"));
				if (onePiece != null && onePiece.length > 0) {
					buffer = onePiece;
					break;
				}
			}

			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			if (error != null) {
				error.append(e.toString());
			}
			LogUtils2.writeCrashLog(mContext, "getCloudHDImageFromCloud  " + id + " error: " + e.toString());

			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 通过路径获取云取证编号（文件名去掉扩展名）
	 */
	public String getCloudIdFromDbPath(String path) {

		String cloudId = "";

		if (TextUtils.isEmpty(path)) {
			return cloudId;
		} else {
			// Only the last path segment is used. For example, "/data/cloud/ABC123.db" gives
			// "ABC123".
			String[] array = path.split(File.separator);
			if (array == null || array.length == 0) {
				return cloudId;
			}

			String name = array[array.length - 1];
			if (TextUtils.isEmpty(name)) {
				return cloudId;
			} else {
				array = name.split("\\.");
				// The name must contain exactly one dot. "ABC123" and "ABC.123.db" both give "",
				// as does a null or empty path.
				if (array != null && array.length == 2) {
					cloudId = StringUtil.getString(array[0], "");
				} else {
					return cloudId;
				}
			}
		}

		return cloudId;
	}

	/**
	 * 通过数据库文件路径获取云取证编号（文件名去掉扩展名）
	 */
	public String getCloudIdFromDbPath(SQLiteDatabase myDb) {

		// Same rule as the String overload, applied to the path of the open database. A null
		// database gives "".
		String cloudId = "";

		if (myDb == null) {
			return cloudId;
		} else {
			String path = myDb.getPath();

			if (TextUtils.isEmpty(path)) {
				return cloudId;
			} else {
				String[] array = path.split(File.separator);
				if (array == null || array.length == 0) {
					return cloudId;
				}

				String name = array[array.length - 1];
				if (TextUtils.isEmpty(name)) {
					return cloudId;
				} else {
					array = name.split("\\.");
					if (array != null && array.length == 2) {
						cloudId = StringUtil.getString(array[0], "");
					} else {
						return cloudId;
					}
				}
			}
		}

		return cloudId;
	}

	/** 按云编号读取指定表中的图片记录 */
	public boolean getCloudImageFromCloud(String cloudId, String tablename, List<ImageEntity> lstOut,
			StringBuffer error) {

		if (TextUtils.isEmpty(cloudId) || TextUtils.isEmpty(tablename) || lstOut == null) {
			return true;
		}

		error.setLength(0);
		lstOut.clear();

		// 防止表不存在却查询
		if (!DbUtil.sqlTableIsExist(m_DbCloud, tablename, error)) {
			return true;
		}

		Cursor cursorSelect = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", tablename);
			cursorSelect = m_DbCloud.rawQuery(sql, new String[] { cloudId });

			while (cursorSelect.moveToNext()) {
				ImageEntity bean = new ImageEntity();
				// cloudId is copied from the argument, not read from the row; the where clause
				// already matches on it.
				bean.cloudId = cloudId;
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.layerPic = cursorSelect.getBlob(cursorSelect.getColumnIndex("layer_pic"));

				// image_path and image_wkt are optional columns. getColumnIndex returns -1 when a
				// column is absent, and then imgPath or wkt keeps its default.
				if (cursorSelect.getColumnIndex("image_path") != -1) {
					bean.imgPath = StringUtil.getString(
							cursorSelect.getString(cursorSelect.getColumnIndex("image_path")), "null", "");
				}

				if (cursorSelect.getColumnIndex("image_wkt") != -1) {
					bean.wkt = StringUtil.getString(
							cursorSelect.getString(cursorSelect.getColumnIndex("image_wkt")), "null", "");
				}

				// layer_pic and image_type are read without a presence check, so the table must
				// have both columns.
				bean.imageType =
						cursorSelect.getInt(cursorSelect.getColumnIndex("image_type"));
				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error.append("getCloudImageFromCloud  " + tablename + " error: " + e.toString());

			LogUtils2.writeCrashLog(mContext, "getCloudImageFromCloud  " + tablename + " error: " + e.toString());

			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

    public boolean getCloudImageFromDownCloudNew(String tableName, /*out*/List<ImageEntity> listImage, StringBuffer out_reson)
    {
        // An empty table name or a null list returns true before out_reson is cleared. In that
        // case the caller sees success with any earlier reason text still in the buffer.
        if(TextUtils.isEmpty(tableName) || listImage == null)
        {
            return true;
        }

        out_reson.setLength(0);
        listImage.clear();
        Cursor cursor = null;
        try{
            // The select list is built from these checks, so every column read below is read only
            // if the table has it. The check results are also written into out_reson.
            boolean hasImgType = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_type", out_reson);//是否有image_type
            boolean hasImgPath = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_path", out_reson);//是否有image_path
            boolean hasImgWKT = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_wkt", out_reson);//是否有image_wkt
            //拼接查询语句
            String selectSql= String.format(Locale.getDefault(), "select id, date"+(hasImgPath?", "+"image_path":"") + (hasImgType?", "+"image_type":"")+(hasImgWKT?", "+"image_wkt":"")+" from %s", tableName);
            if("GJZRBHQ_Analyze_Image".equals(tableName))
            {
                Log.i("haha","getCloudImageFromDownCloudNew: "+selectSql);
            }
            cursor= m_DbCloudDownload.rawQuery(selectSql, null);

            while (cursor.moveToNext())
            {
                ImageEntity image = new ImageEntity();
                // cloudId is taken from the downloaded database itself, not from the row.
                image.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                image.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                image.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                if(cursor.getColumnIndex("image_path") != -1)
                    image.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                if(hasImgType)
                    image.imageType = cursor.getInt(cursor.getColumnIndex("image_type"));//拍摄类型
                if(cursor.getColumnIndex("image_wkt") != -1)
                    image.wkt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_wkt")), "null", "");

                // 查询影像数据
                String str_sql2 = String.format(Locale.getDefault(), "select layer_pic from %s where id = ?", tableName);
                Cursor cursor2 = m_DbCloudDownload.rawQuery(str_sql2, new String[] {image.id});
                while (cursor2.moveToNext())
                    image.layerPic = cursor2.getBlob(cursor2.getColumnIndex("layer_pic"));
                cursor2.close();

                listImage.add(image);
            }
            cursor.moveToNext();
            cursor.close();
            // Returns true on success and false after an exception, with the reason in out_reson.
            return true;
        }catch (Exception e){
            e.printStackTrace();
            out_reson.append("getCloudImageFromDownCloudNew  "+tableName+" error: "+e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudImageFromDownCloudNew  "+tableName+" error: "+e.toString());
        }finally{
            if(cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns null when either argument is empty or a query fails. Returns an empty list when no
     * rows match cloudId.
     */
    public List<ImageEntity> getCloudImgEntityFromCloud(String cloudId, String cloudTable, StringBuffer out_reson) {
        out_reson.setLength(0);
        if(TextUtils.isEmpty(cloudId) || TextUtils.isEmpty(cloudTable))
            return null;

        Cursor cursor = null;
        List<ImageEntity> ret = new ArrayList<ImageEntity>();
        try {
            boolean hasImgPath = DbUtil.checkColumnExists2(m_DbCloud, cloudTable, "image_path", out_reson);//是否有image_path
            // image_type is always selected, so a table without it makes the query throw, and the
            // method returns null.
            String selectSql= String.format(Locale.getDefault(), "select id, date"+(hasImgPath?", "+"image_path" :"")+", "+"image_type"+" from %s where cloudId = ?",
                    cloudTable);
            cursor = m_DbCloud.rawQuery(selectSql, new String[] {cloudId});
            while (cursor.moveToNext()) {
                ImageEntity image = new ImageEntity();
                image.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                image.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                if(hasImgPath)
                    image.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                image.imageType = cursor.getInt(cursor.getColumnIndex("image_type"));//拍摄类型

                // The blob is loaded only for rows without an image path. This includes every row
                // of a table that has no image_path column.
                if(TextUtils.isEmpty(image.imgPath)){
                    // 查询影像数据
                    String str_sql2 = String.format(Locale.getDefault(), "select layer_pic from %s where id = ? " +
                                    "and  cloudId = ?",
                            cloudTable);
                    Cursor cursor2 = m_DbCloud.rawQuery(str_sql2, new String[] {image.id, cloudId});
                    while (cursor2.moveToNext()) {
                        image.layerPic = cursor2.getBlob(cursor2
                                .getColumnIndex("layer_pic"));
                    }
                    cursor2.close();
                }
                ret.add(image);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
            out_reson.append("getCloudImgEntityFromCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, "getCloudImgEntityFromCloud error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns an empty array when no row matches, the last row's blob when several match, and null
     * on empty arguments or on error.
     */
    public byte[] getCloudImgFromCloud(String cloudId, String cloudTable, StringBuffer out_reson) {
        out_reson.setLength(0);
        if(TextUtils.isEmpty(cloudId) || TextUtils.isEmpty(cloudTable))
            return null;

        Cursor cursor = null;
        byte[] ret = new byte[] {};
        try {
            // Table names cannot be bound as ? parameters, so they are formatted into the SQL.
            // Only values go through the argument array.
            String str_sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
                    cloudTable);
            cursor = m_DbCloud.rawQuery(str_sql, new String[] {cloudId});
            while (cursor.moveToNext()) {
                ret = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
            out_reson.append("getCloudImgFromCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, "getCloudImgFromCloud error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Reads every row of the fixed table KeyArea_Analyze. A null list returns true after
     * out_reason has been cleared.
     */
    public boolean getCloudKeyAreaFromDownCloud(List<KeyAreaEntity> listkeyArea, StringBuffer out_reason) {
        boolean ret = false;
        out_reason.setLength(0);
        if (listkeyArea == null) {
            return true;
        }
        listkeyArea.clear();
        Cursor cursor = null;
        try {
            String str_sql = String.format(Locale.getDefault(), "select * from %s", "KeyArea_Analyze");
            cursor = m_DbCloudDownload.rawQuery(str_sql, null);
            while (cursor.moveToNext()) {
                KeyAreaEntity key = new KeyAreaEntity();
                key.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                key.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                key.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                key.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                key.bhqmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bhqmc")), "null", "");
                key.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                listkeyArea.add(key);
            }
            cursor.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            out_reason.append("getCloudKeyAreaFromDownCloud error: " + e.getMessage());
            // The crash log receives the same text just written into out_reason.
            LogUtils2.writeCrashLog(mContext, out_reason.toString());
            ret = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Same as getCloudKeyAreaFromDownCloud, but reads the table KeyArea_Water_Analyze.
     */
    public boolean getCloudKeyAreaWaterFromDownCloud(List<KeyAreaEntity> listkeyArea, StringBuffer out_reason) {
        boolean ret = false;
        out_reason.setLength(0);
        if (listkeyArea == null) {
            return true;
        }
        listkeyArea.clear();
        Cursor cursor = null;
        try {
            String str_sql = String.format(Locale.getDefault(), "select * from %s", "KeyArea_Water_Analyze");
            cursor = m_DbCloudDownload.rawQuery(str_sql, null);
            while (cursor.moveToNext()) {
                KeyAreaEntity key = new KeyAreaEntity();
                key.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                key.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                key.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                key.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                key.bhqmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bhqmc")), "null", "");
                key.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                listkeyArea.add(key);
            }

            cursor.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            out_reason.append("getCloudKeyAreaFromDownCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, out_reason.toString());
            ret = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Exceptions are not logged here and no reason is written, so on failure out_reson stays empty
     * and only the false result signals the error.
     */
    public boolean getCloudLandGradeFromDownCloud(List<LandGradeEntity> listLandGrade, StringBuffer out_reson) {
        if (listLandGrade == null) {
            return true;
        }
        out_reson.setLength(0);
        listLandGrade.clear();
        Cursor cursor = null;
        try {

            String str_sql = String.format(Locale.getDefault(), "select * from %s", "LandGrade_Analyze");
            cursor = m_DbCloudDownload.rawQuery(str_sql, null);
            while (cursor.moveToNext()) {
                LandGradeEntity land = new LandGradeEntity();
                land.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                land.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                land.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                land.landGrade = StringUtil.getString(cursor.getString(cursor.getColumnIndex("land_grade")), "null", "");
                land.value = cursor.getDouble(cursor.getColumnIndex("mj"));
                // percent is read as a float here, while the shared-database query below reads it
                // as a double.
                land.persent = cursor.getFloat(cursor.getColumnIndex("percent"));
                listLandGrade.add(land);
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 从云端查询 对应地力等别的面域图斑
    public boolean getCloudLandGradeValueDetailFromCloud(CloudQueryItem item, String idCloud,
            List<LandGradeEntity> listEntitys, StringBuffer out_reson) {
        // Invalid input returns true and leaves both the list and out_reson untouched.
        if (item == null || TextUtils.isEmpty(item.getTablename()) || idCloud == null
                || listEntitys == null) {
            return true;
        }
        out_reson.setLength(0);
        listEntitys.clear();
        Cursor cursor = null;
        try {
            // The column order is fixed so values can be read by index: 0 id, 2 date, 3
            // land_grade, 4 mj, 5 percent. Column 1 is not read; cloudId comes from the idCloud
            // parameter.
            String str_sql = String.format(Locale.getDefault(), "select id, cloudId, date, land_grade, mj, percent from %s where cloudId = ?",
                    item.getTablename());
            cursor = m_DbCloud.rawQuery(str_sql, new String[] {idCloud});
            while (cursor.moveToNext()) {
                LandGradeEntity entity = new LandGradeEntity();
                entity.cloudId = idCloud;
                entity.id = StringUtil.getString(cursor.getString(0), "null", "");
                entity.date = StringUtil.getString(cursor.getString(2), "null", "");
                entity.landGrade = StringUtil.getString(cursor.getString(3), "null", "");
                entity.value = cursor.getDouble(4);
                // Rows whose area shows as "0.0" under DF_CLOUD_RESULT_DISPLAY are skipped. Small
                // non-zero areas that round to that text are dropped too, and if the format
                // pattern changes so zero prints differently, this filter stops matching.
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value).equals("0.0")) {
                    continue;
                }
                // percent and the label are read only for rows that pass the area filter.
                entity.persent = cursor.getDouble(5);
                // The display label is looked up in the user database once per kept row.
                entity.lable = UserDbManager.getInstance(mContext).getLandGradeLabel(entity.landGrade);
                listEntitys.add(entity);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            out_reson.append("getCloudLandGradeValueDetailFromCloud  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudLandGradeValueDetailFromCloud error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // 从云端导出图斑结果集 下载数据库
    public boolean getCloudLandTypeFromDownCloudNew(List<LandTypeEntity> listLandType, StringBuffer out_reson) {
        // A null list returns true before out_reson is cleared.
        if (listLandType == null) {
            return true;
        }

        out_reson.setLength(0);
        listLandType.clear();
        Cursor cursor = null;
        try {
            String str_sql = String.format(Locale.getDefault(), "select * from %s", "LandType_Analyze");
            cursor = m_DbCloudDownload.rawQuery(str_sql, null);
            while (cursor.moveToNext()) {
                LandTypeEntity land = new LandTypeEntity();
                land.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                land.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                land.code = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), "null", "");
                land.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                land.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                // The date column may be missing from the table, in which case date is left as the
                // empty string.
                if(cursor.getColumnIndex("date") == -1)//表中可能没有date字段
                    land.date = "";
                else
                    land.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                listLandType.add(land);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            out_reson.append("getCloudLandTypeFromDownDb  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudLandTypeFromDownDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // 从云端查询 结果字段对应地类面积明细的面域图斑
    public boolean getCloudLandTypeValueDetailFromCloud(CloudQueryItem item, String idCloud,
            List<LandTypeEntity> listEntitys, StringBuffer out_reson) {
        // Invalid input returns true and leaves both the list and out_reson untouched.
        if (item == null || TextUtils.isEmpty(item.getTablename()) || idCloud == null
                || listEntitys == null) {
            return true;
        }

        out_reson.setLength(0);
        listEntitys.clear();
        Cursor cursor = null;
        try {
            // Rows are matched on id, not cloudId, and only where date is the empty string. Rows
            // with a NULL date do not satisfy date = '' in SQL and are left out.
            String str_sql = String.format(Locale.getDefault(), "select * from %s where id = ? and date = ''",
                    item.getTablename());
            cursor = m_DbCloud.rawQuery(str_sql, new String[] {idCloud});
            while (cursor.moveToNext()) {
                LandTypeEntity entity = new LandTypeEntity();
                entity.code = StringUtil.getString(cursor.getString(cursor
                        .getColumnIndex("code")), "null", "");
                entity.name = StringUtil.getString(cursor.getString(cursor
                        .getColumnIndex("name")), "null", "");
                entity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                // Same "0.0" display filter as above, applied to mj before percent is read.
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj).equals("0.0"))
                    continue;
                entity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                listEntitys.add(entity);
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            out_reson.append("getCloudLandTypeValueDetailFromCloud  " + ex.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudLandTypeValueDetailFromCloud error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // 从云端查询地类图斑对应字段地类的面积值
    public boolean getCloudLandTypeValueFromCloud(String idCloud, List<ValueEntity> listEntitys,
            StringBuffer out_reson) {
        // A null id or list returns true before out_reson is cleared.
        if (idCloud == null || listEntitys == null) {
            return true;
        }

        out_reson.setLength(0);
        listEntitys.clear();
        Cursor cursor = null;
        try {
            // The fixed table LandType_Analyze in the shared database is matched on id.
            String str_sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "LandType_Analyze");
            cursor = m_DbCloud.rawQuery(str_sql, new String[] {idCloud});
            while (cursor.moveToNext()) {
                ValueEntity entity = new ValueEntity();
                String sName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                // The name is built as code + "_" + name. For example, code "0101" and name "x"
                // give "0101_x".
                entity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), "null", "") + "_" + sName;
                entity.value = cursor.getDouble(cursor.getColumnIndex("mj"));
                // Zero-looking areas are skipped by the same display-format comparison as above.
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value).equals("0.0"))
                    continue;
                listEntitys.add(entity);
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            out_reson.append("getCloudLandTypeValueFromCloud  " + ex.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudLandTypeValueFromCloud error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 从下载的云查询结果库中获取用于绘制归属的结果
     * @param landvalues
     * @param errorValues
     * @return
     */
    public boolean getCloudOwnerFromDownCloudNew(List<OwnershipEntity> landvalues, StringBuffer errorValues){
        // A null list returns true without touching errorValues. Otherwise errorValues must be
        // non-null, since it is cleared outside the try.
        if (landvalues == null) {
            return true;
        }

        // Outputs are cleared first, so on a false return the list may still hold the entities
        // read before the failure.
        errorValues.setLength(0);
        landvalues.clear();

        Cursor csr = null;
        String sql = "";
        try {
            // This reads every row of the downloaded table with no id filter. All entities get the
            // same cloudId, which comes from the downloaded database itself.
            sql = String.format(Locale.getDefault(), "select * from %s", "Ownership_Analyze");
            csr = m_DbCloudDownload.rawQuery(sql, null);

            while(csr.moveToNext()){
                OwnershipEntity entity = new OwnershipEntity();
                entity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entity.name = StringUtil.getString(csr.getString(csr.getColumnIndex("owner_dept_name")),"null","");
                entity.ownerDeptCode = StringUtil.getString(csr.getString(csr.getColumnIndex("owner_dept_code")),"null","");
                entity.locateDeptName = StringUtil.getString(csr.getString(csr.getColumnIndex("locate_dept_name")),"null","");
                entity.locateDeptCode = StringUtil.getString(csr.getString(csr.getColumnIndex("locate_dept_code")),"null","");
                entity.mj = csr.getDouble(csr.getColumnIndex("mj"));
                entity.percent = csr.getFloat(csr.getColumnIndex("percent"));

                String area_detail = StringUtil.getString(csr.getString(csr.getColumnIndex("area_detail")),"null","");
                // With an empty area_detail the per-type values and their gy/jt sums are left
                // unset. A malformed JSON value throws and fails the whole call.
                if(!TextUtils.isEmpty(area_detail)){
                    JSONObject jsonObject = new JSONObject(area_detail);
                    if(jsonObject.has("lx10")){
                        entity.gyOwnValue = jsonObject.getDouble("lx10");
                    }
                    if(jsonObject.has("lx20")){
                        entity.gyUseValue = jsonObject.getDouble("lx20");
                    }
                    if(jsonObject.has("lx30")){
                        entity.jtOwnValue = jsonObject.getDouble("lx30");
                    }
                    if(jsonObject.has("lx40")){
                        entity.jtUseValue = jsonObject.getDouble("lx40");
                    }
                    if(jsonObject.has("lx99")){
                        entity.otherValue = jsonObject.getDouble("lx99");
                    }
                    // For example, lx10 2.5 and lx20 1.0 give gyValue 3.5. A missing key counts as
                    // the field's current value, not as an error.
                    entity.gyValue = entity.gyOwnValue + entity.gyUseValue;
                    entity.jtValue = entity.jtOwnValue + entity.jtUseValue;
                }
                landvalues.add(entity);
            }
        } catch (Exception e) {
            errorValues.append("getCloudOwnerFromDownDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, errorValues.toString());
            return false;
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
        return true;
    }

    /**
     * 通过云查询类型和目标编号，获取绘制归属性质结果
     * @param cqi 云查询的类型
     * @param landId 云查询目标编号
     * @param landvalues
     * @param errorValues
     * @return
     */
    public boolean getCloudOwnerValueDetailFromCloud(CloudQueryItem cqi, String landId, List<OwnershipEntity> landvalues, StringBuffer errorValues){
        // Invalid arguments count as success with nothing read and errorValues left as is.
        if (cqi == null || TextUtils.isEmpty(cqi.getTablename()) || landId == null || landvalues == null) {
            return true;
        }

        errorValues.setLength(0);
        landvalues.clear();
        Cursor csr = null;
        String sql = "";
        try {
            // Columns are read by position below, so the order of this select list must match
            // indexes 0 to 7. Grouping by owner_dept_name merges every row of one owner into a
            // single sum. Only the id is bound; the table name is placed into the SQL text.
            sql = String.format(Locale.getDefault(),
                    "select owner_dept_name, sum(mj), sum(percent), " +
                            "sum(gy_own_mj), sum(gy_use_mj), sum(jt_own_mj), sum(jt_use_mj), sum(other_mj) " +
                            "from %s where id = ? group by owner_dept_name",
                    cqi.getTablename());
            csr = m_DbCloud.rawQuery(sql, new String[]{landId});

            //按查询语句中的顺序取字段
            while(csr.moveToNext()){
                OwnershipEntity entity = new OwnershipEntity();
                entity.name = StringUtil.getString(csr.getString(0), "null", "");
                entity.mj = csr.getDouble(1);
                // Owners whose summed area formats to exactly "0.0" under DF_CLOUD_RESULT_DISPLAY
                // are dropped before any other column is read. If that format's pattern changes so
                // zero renders differently, this filter stops matching.
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj).equals("0.0")) {
                    continue;
                }

                entity.value = entity.mj;
                entity.percent = csr.getFloat(2);
                entity.gyOwnValue = csr.getDouble(3);
                entity.gyUseValue = csr.getDouble(4);
                entity.jtOwnValue = csr.getDouble(5);
                entity.jtUseValue = csr.getDouble(6);
                entity.otherValue = csr.getDouble(7);

                entity.gyValue = entity.gyOwnValue + entity.gyUseValue;
                entity.jtValue = entity.jtOwnValue + entity.jtUseValue;

                //若国有、集体、其他汇总结果均为0，直接将本身放入即可，若大于0，则按类型拆分
                if (entity.gyValue > 0 || entity.jtValue > 0 || entity.otherValue > 0){
                    if (entity.gyValue > 0) {
                        OwnershipEntity gyEty = new OwnershipEntity();
                        gyEty.name = entity.name + "(国有)";
                        gyEty.value = entity.gyValue;
                        gyEty.mj = gyEty.value;
                        landvalues.add(gyEty);
                    }

                    if (entity.jtValue > 0) {
                        OwnershipEntity gyEty = new OwnershipEntity();
                        gyEty.name = entity.name + "(集体)";
                        gyEty.value = entity.jtValue;
                        gyEty.mj = gyEty.value;
                        landvalues.add(gyEty);
                    }

                    if (entity.otherValue > 0) {
                        OwnershipEntity gyEty = new OwnershipEntity();
                        gyEty.name = entity.name + "(其他)";
                        gyEty.value = entity.otherValue;
                        gyEty.mj = gyEty.value;
                        landvalues.add(gyEty);
                    }
                } else {
                    landvalues.add(entity);
                }
            }
        } catch (Exception e) {
            // errorValues gets the exception's toString while the crash log gets only its message.
            errorValues.append("getCloudOwnerValueDetailFromCloud   " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudOwnerValueDetailFromCloud error: " + e.getMessage());
            return false;
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
        return true;
    }

    /**
     * 从云查询库中获取按权属汇总的结果
     * @param cloudId
     * @param landvalues
     * @param errorValues
     * @return
     */
    public boolean getCloudOwnerValueFromCloud(String cloudId, List<ValueEntity> landvalues, StringBuffer errorValues){
        if (cloudId == null || landvalues == null) {
            return true;
        }
        errorValues.setLength(0);
        landvalues.clear();
        Cursor csr = null;
        String sql = "";
        try {

            // The list is typed ValueEntity but filled with OwnershipEntity. This query has no
            // other_mj, so otherValue is never set here.
            sql = String.format(Locale.getDefault(),
                    "select owner_dept_name, sum(mj), sum(percent), " +
                            "sum(gy_own_mj), sum(gy_use_mj), sum(jt_own_mj), sum(jt_use_mj) " +
                            "from %s where id = ? group by owner_dept_name",
                    "Ownership_Analyze");
            csr = m_DbCloud.rawQuery(sql, new String[]{cloudId});

            while(csr.moveToNext()){
                OwnershipEntity entity = new OwnershipEntity();
                entity.name = StringUtil.getString(csr.getString(0), "null", "");
                entity.mj = csr.getDouble(1);
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj).equals("0.0")) {
                    continue;
                }

                entity.value = entity.mj;
                entity.percent = csr.getFloat(2);
                entity.gyOwnValue = csr.getDouble(3);
                entity.gyUseValue = csr.getDouble(4);
                entity.jtOwnValue = csr.getDouble(5);
                entity.jtUseValue = csr.getDouble(6);
                landvalues.add(entity);
            }
        } catch (Exception e) {
            errorValues.append("getCloudOwnerFromCloud   " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudOwnerValueFromCloud error: " + e.getMessage());
            return false;
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
        return true;
    }

    /**
     * 根据加载的服务，获取土地类型分析影像
     * 按批查询时按多个时间过滤，否则按单个时间过滤
     * @param loadServices
     * @param cloudId
     * @param isMulti
     * @param landId
     * @param images
     * @param errorValues
     * @return
     */
    public boolean getCloudMultiLandFromCloud(List<CloudNode> loadServices, String cloudId, boolean isMulti, String landId, List<ImageEntity> images, StringBuffer errorValues){
        // An empty cloudId or a null list returns true with nothing cleared.
        if (TextUtils.isEmpty(cloudId) || images == null) {
            return true;
        }

        errorValues.setLength(0);
        images.clear();

        String timesValue = "";
        List<String> timeArgs = new ArrayList<>();
        if (isMulti) {
            if (!TextUtils.isEmpty(landId)) {
                List<String> listTimes = new ArrayList<>();
                // landId holds analyze types joined by "、". Each piece is resolved against
                // loadServices, and pieces with no item or an empty formatted time add no time.
                String[] timevales = landId.split("、");
                if (timevales != null && timevales.length > 0) {
                    for (int i = 0; i < timevales.length; i++) {
                        CloudQueryItem cqiTemp = CloudUtil.getCloudQueryItemFromAnalyzeType(timevales[i], loadServices);
                        if (cqiTemp != null && !TextUtils.isEmpty(cqiTemp.getFormatedTime())) {
                            listTimes.add(cqiTemp.getFormatedTime());
                        }
                    }
                }

                StringBuilder sb = new StringBuilder();
                for (String s : listTimes) {
                    sb.append("?");
                    sb.append(",");
                    timeArgs.add(s);
                }

                if (sb.length() > 0) {
                    // This removes the trailing comma, e.g. "?,?," becomes "?,?".
                    sb.deleteCharAt(sb.length() - 1);
                    timesValue = String.format("date in (%s)", sb.toString());
                }
            }
        } else {
            CloudQueryItem cqiTemp = CloudUtil.getCloudQueryItemFromAnalyzeType(landId, loadServices);

            //取不到时间时，查询date为空的记录
            if (cqiTemp != null && !TextUtils.isEmpty(cqiTemp.getFormatedTime())) {
                timesValue = "(date = ?)";
                timeArgs.add(cqiTemp.getFormatedTime());
            } else {
                // With no time, this matches rows whose date is SQL NULL, empty, or the literal
                // text 'null'.
                timesValue = "(date is null or date = '' or date = 'null')";
            }
        }

        Cursor csr = null;
        String sql = "";
        try {
            // timesValue becomes part of the format pattern, so it must hold no '%'. Each "?" in
            // it must match, in order, one entry of timeArgs, which is appended after cloudId.
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ? and " + timesValue, "LandType_Analyze_Image");
            List<String> args = new ArrayList<>();
            args.add(cloudId);
            args.addAll(timeArgs);
            csr = m_DbCloud.rawQuery(sql, args.toArray(new String[0]));
            while(csr.moveToNext()){
                // Every image from this table is built as a RemoteImageEntity.
                ImageEntity entity = new RemoteImageEntity();
                entity.cloudId = cloudId;
                entity.id = StringUtil.getString(csr.getString(csr.getColumnIndex("id")), "null", "");
                entity.date = StringUtil.getString(csr.getString(csr.getColumnIndex("date")), "null", "");
                entity.layerPic = csr.getBlob(csr.getColumnIndex("layer_pic"));
                entity.imgPath = StringUtil.getString(csr.getString(csr.getColumnIndex("image_path")), "null", "");
                images.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorValues.append("getCloudMultiLandFromCloud error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudMultiLandFromCloud error: " + e.toString());
            return false;
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
        return true;
    }

    /**
     * 根据云查询需要的类型和加载的服务，获取土地类型分析影像
     * 按批查询时按多个时间过滤，否则按单个时间过滤
     * @param cqi
     * @param loadServices
     * @param cloudId
     * @param isMulti
     * @param landId
     * @param images
     * @param errorValues
     * @return
     */
    public boolean getCloudMultiLandFromCloud(String cqi, List<CloudNode> loadServices, String cloudId, boolean isMulti, String landId, List<ImageEntity> images, StringBuffer errorValues){
        if (TextUtils.isEmpty(cloudId) || images == null) {
            return true;
        }

        errorValues.setLength(0);
        images.clear();

        String timesValue = "";
        List<String> timeArgs = new ArrayList<>();
        if (isMulti) {
            if (!TextUtils.isEmpty(landId)) {
                List<String> listTimes = new ArrayList<>();
                String[] timevales = landId.split("、");
                if (timevales != null && timevales.length > 0) {
                    for (int i = 0; i < timevales.length; i++) {
                        // Same as the other overload, except that each lookup also uses cqi.
                        CloudQueryItem cqiTemp = CloudUtil.getCloudQueryItemFromAnalyzeType(timevales[i], cqi, loadServices);
                        if (cqiTemp != null && !TextUtils.isEmpty(cqiTemp.getFormatedTime())) {
                            listTimes.add(cqiTemp.getFormatedTime());
                        }
                    }
                }

                StringBuilder sb = new StringBuilder();
                for (String s : listTimes) {
                    sb.append("?");
                    sb.append(",");
                    timeArgs.add(s);
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    timesValue = String.format("date in (%s)", sb.toString());
                }
            }
        } else {
            CloudQueryItem cqiTemp = CloudUtil.getCloudQueryItemFromAnalyzeType(landId, cqi, loadServices);

            //取不到时间时，查询date为空的记录
            if (cqiTemp != null && !TextUtils.isEmpty(cqiTemp.getFormatedTime())) {
                timesValue = "(date = ?)";
                timeArgs.add(cqiTemp.getFormatedTime());
            } else {
                timesValue = "(date is null or date = '' or date = 'null')";
            }
        }

        Cursor csr = null;
        String sql = "";
        try {
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ? and " + timesValue, "LandType_Analyze_Image");
            List<String> args = new ArrayList<>();
            args.add(cloudId);
            args.addAll(timeArgs);
            csr = m_DbCloud.rawQuery(sql, args.toArray(new String[0]));
            while(csr.moveToNext()){
                ImageEntity entity = new RemoteImageEntity();
                entity.cloudId = cloudId;
                entity.id = StringUtil.getString(csr.getString(csr.getColumnIndex("id")), "null", "");
                entity.date = StringUtil.getString(csr.getString(csr.getColumnIndex("date")), "null", "");
                entity.layerPic = csr.getBlob(csr.getColumnIndex("layer_pic"));
                entity.imgPath = StringUtil.getString(csr.getString(csr.getColumnIndex("image_path")), "null", "");
                images.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorValues.append("getCloudMultiLandFromCloud error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudMultiLandFromCloud error: " + e.toString());
            return false;
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
        return true;
    }

    /**
     * 获取农田影像，按批查询时按多个时间过滤，否则按单个时间过滤
     * @param cloudId
     * @param isMulti
     * @param landId
     * @param images
     * @param errorValues
     * @return
     */
    public boolean getCloudMultiFarmFromCloud(String cloudId, boolean isMulti, String landId, List<ImageEntity> images, StringBuffer errorValues){
        if (TextUtils.isEmpty(cloudId) || images == null) {
            return true;
        }

        errorValues.setLength(0);
        images.clear();

        String timesValue = "";
        List<String> timeArgs = new ArrayList<>();
        if (isMulti) {
            if (!TextUtils.isEmpty(landId)) {
                List<String> listTimes = new ArrayList<>();
                String[] timevales = landId.split("、");
                if (timevales != null && timevales.length > 0) {
                    for (int i = 0; i < timevales.length; i++) {
                        // The date is the second "_"-separated part of each piece, e.g.
                        // "abc_123_x" gives "123". Pieces with no "_" add no time.
                        String[] times = timevales[i].split("_");
                        if (times != null && times.length >= 2) {
                            listTimes.add(times[1]);
                        }
                    }
                }

                StringBuilder sb = new StringBuilder();
                for (String s : listTimes) {
                    sb.append("?");
                    sb.append(",");
                    timeArgs.add(s);
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    timesValue = String.format("date in (%s)", sb.toString());
                }
            }
        } else {
            // A landId such as "abc_" passes this check but splits to one part, because split
            // drops trailing empty strings. It then falls to the null-date filter below.
            if (TextUtils.isEmpty(landId) || !landId.contains("_")) {
                timesValue = "(date is null or date = '' or date = 'null')";
            } else {
                String[] temp = landId.split("_");
                //取不到时间时，查询date为空的记录
                if (temp != null && temp.length >= 2) {
                    timesValue = "(date = ?)";
                    timeArgs.add(temp[1]);
                } else {
                    timesValue = "(date is null or date = '' or date = 'null')";
                }
            }
        }

        Cursor csr = null;
        String sql = "";
        try {
            // Same query shape as the land-type image query, but against the farm image table.
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ? and " + timesValue, "PrimeFarm_Analyze_Image");
            List<String> args = new ArrayList<>();
            args.add(cloudId);
            args.addAll(timeArgs);
            csr = m_DbCloud.rawQuery(sql, args.toArray(new String[0]));
            while(csr.moveToNext()){
                ImageEntity entity = new RemoteImageEntity();
                entity.cloudId = cloudId;
                entity.id = StringUtil.getString(csr.getString(csr.getColumnIndex("id")), "null", "");
                entity.date = StringUtil.getString(csr.getString(csr.getColumnIndex("date")), "null", "");
                entity.layerPic = csr.getBlob(csr.getColumnIndex("layer_pic"));
                entity.imgPath = StringUtil.getString(csr.getString(csr.getColumnIndex("image_path")), "null", "");
                images.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorValues.append("getCloudMultiFarmFromCloud error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudMultiFarmFromCloud error: " + e.toString());
            return false;
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
        return true;
    }

    /**
     * 获取规划影像，按批查询时按多个时间过滤，否则按单个时间过滤
     * @param cloudId
     * @param isMulti
     * @param landId
     * @param images
     * @param errorValues
     * @return
     */
    public boolean getCloudMultiPlanFromCloud(String cloudId, boolean isMulti, String landId, List<ImageEntity> images, StringBuffer errorValues){
        if (TextUtils.isEmpty(cloudId) || images == null) {
            return true;
        }

        errorValues.setLength(0);
        images.clear();

        String timesValue = "";
        List<String> timeArgs = new ArrayList<>();
        if (isMulti) {
            if (!TextUtils.isEmpty(landId)) {
                List<String> listTimes = new ArrayList<>();
                String[] timevales = landId.split("、");
                if (timevales != null && timevales.length > 0) {
                    for (int i = 0; i < timevales.length; i++) {
                        String[] times = timevales[i].split("_");
                        if (times != null && times.length >= 2) {
                            listTimes.add(times[1]);
                        }
                    }
                }

                StringBuilder sb = new StringBuilder();
                for (String s : listTimes) {
                    sb.append("?");
                    sb.append(",");
                    timeArgs.add(s);
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    timesValue = String.format("date in (%s)", sb.toString());
                }
            }
        } else {
            //取不到时间时，查询date为空的记录
            if (TextUtils.isEmpty(landId) || !landId.contains("_")) {
                timesValue = "(date is null or date = '' or date = 'null')";
            } else {
                String[] temp = landId.split("_");
                if (temp != null && temp.length >= 2) {
                    timesValue = "(date = ?)";
                    timeArgs.add(temp[1]);
                } else {
                    timesValue = "(date is null or date = '' or date = 'null')";
                }
            }
        }

        Cursor csr = null;
        String sql = "";
        try {
            // Same query shape as the land-type image query, but against the plan image table.
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ? and " + timesValue, "Plan_Analyze_Image");
            List<String> args = new ArrayList<>();
            args.add(cloudId);
            args.addAll(timeArgs);
            csr = m_DbCloud.rawQuery(sql, args.toArray(new String[0]));
            while(csr.moveToNext()){
                ImageEntity entity = new RemoteImageEntity();
                entity.cloudId = cloudId;
                entity.id = StringUtil.getString(csr.getString(csr.getColumnIndex("id")), "null", "");
                entity.date = StringUtil.getString(csr.getString(csr.getColumnIndex("date")), "null", "");
                entity.layerPic = csr.getBlob(csr.getColumnIndex("layer_pic"));
                entity.imgPath = StringUtil.getString(csr.getString(csr.getColumnIndex("image_path")), "null", "");
                images.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorValues.append("getCloudMultiPlanFromCloud error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudMultiPlanFromCloud error: " + e.toString());
            return false;
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
        return true;
    }

    /**
     * 通过编号获取其对应的bh，需要在云查询库中
     * @param keys
     * @param values
     * @param errorValues
     * @return
     */
    public boolean getCloudNumsByIds(List<String> keys, List<String> values, StringBuffer errorValues){
        // Unlike the other methods there is no null guard, so keys, values and errorValues must
        // all be non-null.
        errorValues.setLength(0);
        values.clear();

        Cursor csr = null;
        String sql = "";
        try {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<>();
            for(String key : keys){
                if(builder.length() > 0){
                    builder.append(",");
                }
                builder.append("?");
                // A null key becomes the text "null" here and is bound as that string.
                args.add(String.valueOf(key));
            }

            // Keys are bound as parameters, with one "?" per key.
            sql = String.format(Locale.getDefault(), "select id, bh from basic where id in (%s)", builder.toString());
            csr = m_DbCloud.rawQuery(sql, args.toArray(new String[0]));
            while(csr.moveToNext()){
                //0为id，1为bh
                String bh = csr.getString(csr.getColumnIndex("bh"));
                if (!TextUtils.isEmpty(bh)) {
                    values.add(bh);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorValues.append("getCloudNumsByIds error: " + e.toString());
            return false;
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
        return true;
    }

    //获取图片
    public boolean getCloudPicsFromCloud(String strAnalyzeType, String strCloudId, List<byte[]> pic, StringBuffer sbError) {
        boolean bSucc = false;

        // A null argument counts as success and leaves both pic and sbError as they were.
        if (strAnalyzeType == null || strCloudId == null || pic == null) return true;

        //从"Summary"数据表中获取图片
        sbError.setLength(0);
        pic.clear();

        //缩略图
        byte[] b1 = new byte[0];
        final byte[] b2 = new byte[0];

        Cursor cur = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select layer_pic from %s where id = ? and analyze_type = ?",
                    "Summary");

            cur = m_DbCloud.rawQuery(strSql, new String[]{strCloudId, strAnalyzeType});

            // If several rows match, the last blob is kept. If none match, b1 stays an empty array
            // rather than null.
            while (cur.moveToNext()) {
                b1 = cur.getBlob(cur.getColumnIndex("layer_pic"));
            }

            //缩略图
            pic.add(b1);
            // On success pic always holds exactly two entries: index 0 is layer_pic, and index 1
            // is always an empty array.
            pic.add(b2);

            bSucc = true;
        } catch (Exception e) {
            sbError.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudPicsFromCloud  " + strCloudId + " error: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return bSucc;
    }

    //查询上传的方案(新接口)
    public boolean getCloudPlanFromDownCloudNew(List<PlanFarmEntity> listRet, StringBuffer strErr) {
        if (listRet == null) {
            return true;
        }
        strErr.setLength(0);
        listRet.clear();

        Cursor cur = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s", "Plan_Analyze");
            cur = m_DbCloudDownload.rawQuery(strSql, null);

            while (cur.moveToNext()) {
                PlanFarmEntity entry = new PlanFarmEntity();
                // cloudId is not a column of Plan_Analyze; it comes from getCloudIdFromDbPath on
                // the download database.
                entry.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entry.type = StringUtil.getString(cur.getString(cur.getColumnIndex("type")), "null", "");
                entry.mj = cur.getDouble(cur.getColumnIndex("mj"));
                entry.percent = cur.getFloat(cur.getColumnIndex("percent"));
                // getColumnIndex returns -1 when a table lacks the column, so a missing code
                // leaves codeName at the entity's default.
                if(cur.getColumnIndex("code") != -1){
                    entry.codeName = cur.getString(cur.getColumnIndex("code"));
                }
                // When the table has no date column, date becomes "" so callers never see null
                // from this path.
                if(cur.getColumnIndex("date") == -1){
                    entry.date = "";
                }else {
                    entry.date = StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("date")), "null", "");
                }

                listRet.add(entry);
            }

            return true;
        } catch (Exception e) {
            strErr.append("getCloudPlanFromDownDb  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudPlanFromDownDb error: " + e.getMessage());
        } finally {
            if (cur != null) cur.close();
        }

        return false;
    }

    public boolean getCloudPlanValueDetailFromCloud(String strCloudId, List<PlanFarmEntity> listRet, StringBuffer strErr) {
        if (strCloudId == null || listRet == null) {
            return true;
        }
        strErr.setLength(0);
        listRet.clear();

        Cursor cur = null;
        try {
            // Only undated rows are read; rows that carry a date are excluded here.
            String strSql = String.format(Locale.getDefault(), "select * from %s where id = ? and (date is null or date = '')", "Plan_Analyze");
            cur = m_DbCloud.rawQuery(strSql, new String[]{strCloudId});
            while (cur.moveToNext()) {
                PlanFarmEntity entry = new PlanFarmEntity();
                entry.type = StringUtil.getString(cur.getString(cur.getColumnIndex("type")), "null", "");
                entry.codeName = StringUtil.getString(cur.getString(cur.getColumnIndex("code")), "null", "");
                entry.mj = cur.getDouble(cur.getColumnIndex("mj"));
                // 值为0的筛除掉
                String strValue = Constant.DF_CLOUD_RESULT_DISPLAY.format(entry.mj);
                if(strValue.equals("0.0")){
                    continue;
                }
                entry.percent = cur.getFloat(cur.getColumnIndex("percent"));
                listRet.add(entry);
            }

            return true;
        } catch (Exception e) {
            strErr.append("getCloudPlanValueDetailFromCloud  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudPlanValueDetailFromCloud error: " + e.getMessage());
        } finally {
            if (cur != null) cur.close();
        }

        return false;
    }

    // 查询指定分析表中的属性值
    public boolean getCloudPlanValueFromCloud(CloudQueryItem item, String strCloudId, List<ValueEntity> listRet, StringBuffer strErr) {
        if (item == null || TextUtils.isEmpty(item.getTablename()) || strCloudId == null || listRet == null) {
            return true;
        }
        strErr.setLength(0);
        listRet.clear();

        Cursor cur = null;
        try {
            // A table name cannot be bound as a ? parameter, so it is formatted into the SQL; only
            // id is bound.
            String strSql = String.format(Locale.getDefault(), "select * from %s where id = ? and (date is null or date = '')", item.getTablename());
            cur = m_DbCloud.rawQuery(strSql, new String[]{strCloudId});
            while (cur.moveToNext()) {
                ValueEntity entry = new ValueEntity();
                entry.name = StringUtil.getString(cur.getString(cur.getColumnIndex("type")), "null", "");
                entry.value = cur.getDouble(cur.getColumnIndex("mj"));
                // 值为0的筛除掉
                String strValue = Constant.DF_CLOUD_RESULT_DISPLAY.format(entry.value);
                if(strValue.equals("0.0")){
                    continue;
                }
                entry.persent = cur.getDouble(cur.getColumnIndex("percent"));
                // Unlike type, this call passes no "null" marker, only a fallback.
                entry.codeName = StringUtil.getString(cur.getString(cur.getColumnIndex("code")), "");
                listRet.add(entry);
            }
            return true;
        } catch (Exception e) {
            strErr.append("getCloudPlanValueFromCloud  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudPlanValueFromCloud error: " + e.getMessage());
        } finally {
            if (cur != null) cur.close();
        }
        return false;
    }

    public int getCloudQueryItemCountByTableName(String strCloudId, String strTableName, StringBuffer strErr) {
        if (strCloudId == null || strTableName == null) {
            return 0;
        }
        strErr.setLength(0);

        Cursor cur = null;
        try {
            // This table is keyed by cloudId, not id. A null argument, an error and an empty table
            // all yield 0.
            String strSql = String.format(Locale.getDefault(), "select count(*) from %s where cloudId = ?", strTableName);
            cur = m_DbCloud.rawQuery(strSql, new String[]{strCloudId});
            // count(*) produces exactly one row, so the first row's value is returned.
            while (cur.moveToNext()) {
                int count = cur.getInt(0);
                return count;
            }
        } catch (Exception e) {
            strErr.append("getCloudQueryItemCountByTableName error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, strErr.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return 0;
    }

    //从"Basic"数据表中获取云查询服务项的详细信息
    public boolean getCloudQuerysFromDbById(CloudService s, StringBuffer sbError) {
        boolean bSucc = false;
        Cursor cur = null;
        sbError.setLength(0);

        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s where id= ?",
                    "Basic");
            cur = m_DbCloud.rawQuery(strSql, new String[]{String.valueOf(s.id)});

            // If no Basic row matches, s keeps its previous values and the method still reports
            // success.
            while (cur.moveToNext()) {
                s.parentId = StringUtil.getString(cur.getString(cur.getColumnIndex("parentId")), "null", "");
                s.bh = StringUtil.getString(cur.getString(cur.getColumnIndex("bh")), "null", "");
                s.missionId = StringUtil.getString(cur.getString(cur.getColumnIndex("missionId")), "null", "");
                s.mj = cur.getDouble(cur.getColumnIndex("mj"));
                s.regionCode = StringUtil.getString(cur.getString(cur.getColumnIndex("areacode")), "null", "");
                s.regionName = StringUtil.getString(cur.getString(cur.getColumnIndex("areaname")), "null", "");
                s.locationName = StringUtil.getString(cur.getString(cur.getColumnIndex("locationName")), "null", "");
                s.state = cur.getInt(cur.getColumnIndex("analyze_state"));

                s.analyzeType_exchange = StringUtil.getString(cur.getString(cur.getColumnIndex("analyzeType")), "null", "");
                // Runs after analyzeType_exchange is set and before analyzeType_choose may be
                // derived from it; keep this order.
                s.removeDuplicate();
                s.analyzeType_choose = StringUtil.getString(cur.getString(cur.getColumnIndex("analyzeType_choose")), "null", "");
                // An empty analyzeType_choose is rebuilt from the exchange string.
                if (TextUtils.isEmpty(s.analyzeType_choose)) {
                    // 数据库没有赋值进去，就需要自己解析一遍
                    s.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(s.analyzeType_exchange);
                }

                s.resultTime = StringUtil.getString(cur.getString(cur.getColumnIndex("resultTime")), "null", "");
                // requestTime is read raw and may be null, unlike the neighbouring text fields.
                s.requestTime = cur.getString(cur.getColumnIndex("requestTime"));
                s.type = cur.getInt(cur.getColumnIndex("type"));
                s.radius = cur.getFloat(cur.getColumnIndex("radius"));

                s.shape = cur.getBlob(cur.getColumnIndex("shape"));

                // Only the value 1 means favourite; 0, any other number or NULL give false.
                if (cur.getInt(cur.getColumnIndex("isFavorite")) == 1) {
                    s.isFavorite = true;
                } else {
                    s.isFavorite = false;
                }

                s.picWidth = cur.getInt(cur.getColumnIndex("picWidth"));
                s.picHeight = cur.getInt(cur.getColumnIndex("picHeight"));
                // Optional columns: when a column is absent, the field keeps whatever value s
                // already had.
                if(cur.getColumnIndex("centerLat") != -1) {
                    s.centerLat = cur.getDouble(cur.getColumnIndex("centerLat"));
                }
                if(cur.getColumnIndex("centerLon") != -1) {
                    s.centerLon = cur.getDouble(cur.getColumnIndex("centerLon"));
                }
                if(cur.getColumnIndex("isCoorTrans") != -1) {
                    s.isCoorTrans = cur.getInt(cur.getColumnIndex("isCoorTrans"));
                }
                if(cur.getColumnIndex("fromId") != -1) {
                    s.fromId = StringUtil.getString(cur.getString(cur.getColumnIndex("fromId")), "null", "");
                }
                if(cur.getColumnIndex("mod") != -1) {
                    s.mod = cur.getInt(cur.getColumnIndex("mod"));
                }
                if(cur.getColumnIndex("nodeId") != -1) {
                    s.nodeId = StringUtil.getString(cur.getString(cur.getColumnIndex("nodeId")), "null", "");
                }
                if(cur.getColumnIndex("requestId") != -1) {
                    s.requestId = StringUtil.getString(cur.getString(cur.getColumnIndex("requestId")), "null", "");
                }
                if(cur.getColumnIndex("tag") != -1) {
                    s.tag = StringUtil.getString(cur.getString(cur.getColumnIndex("tag")), "null", "");
                }

                // The column name is spelled long_ploygon in the table and must match exactly.
                if(cur.getColumnIndex("long_ploygon") != -1) {
                    s.isLongPolygon = (cur.getInt(cur.getColumnIndex("long_ploygon")) == 1);
                }

                if(cur.getColumnIndex("f_mark") != -1) {
                    s.typeMark = cur.getInt(cur.getColumnIndex("f_mark"));
                }

                if(cur.getColumnIndex("pdf_path") != -1) {
                    s.pdfPath = cur.getString(cur.getColumnIndex("pdf_path"));
                }
            }
            bSucc = true;
        } catch (Exception e) {
            e.printStackTrace();
            sbError.append(e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return bSucc;
    }

    //获取影像数据
    public boolean getCloudRemoteImageFromCloud(String strCloudId, boolean isMultiDate, String strDate, List<ImageEntity> listRet, StringBuffer strErr) {
        if (TextUtils.isEmpty(strCloudId) || listRet == null) {
            return true;
        }
        strErr.setLength(0);
        listRet.clear();

        List<String> listArgs = new ArrayList<>();
        listArgs.add(strCloudId);

        String strDateWhereClause = "";
        if (isMultiDate) {   //多时相
            if (!TextUtils.isEmpty(strDate)) {
                List<String> listDate = new ArrayList<>();
                // strDate lists entries separated by "、", each as prefix_date, and the second "_"
                // segment is taken. For example, "x_d1、y_d2" gives d1 and d2, and "a_b_c" gives b.
                // Entries without "_" are skipped.
                String[] arrDate = strDate.split("、");
                if (arrDate != null && arrDate.length > 0) {
                    for (int i = 0; i < arrDate.length; i++) {
                        String[] arrTemp = arrDate[i].split("_");
                        if (arrTemp != null && arrTemp.length >= 2) {
                            listDate.add(arrTemp[1]);
                        }
                    }
                }

                // One ? is added per parsed date, and its value is appended to listArgs after
                // cloudId, in the same order. Two dates give "date in (?,?)".
                StringBuilder strInClause = new StringBuilder();
                for (String s : listDate) {
                    strInClause.append("?");
                    strInClause.append(",");
                    listArgs.add(s);
                }
                if (strInClause.length() > 0) {
                    strInClause.deleteCharAt(strInClause.length() - 1);
                    strDateWhereClause = String.format("date in (%s)", strInClause.toString());
                }
            }
        } else {  //单时相
            // A single date must contain "_"; otherwise only undated rows are selected.
            if (!TextUtils.isEmpty(strDate) && strDate.contains("_")) {
                String[] arrTemp = strDate.split("_");
                if (arrTemp != null && arrTemp.length >= 2) {
                    strDateWhereClause = "(date = ?)";
                    listArgs.add(arrTemp[1]);
                } else {
                    // "Undated" covers SQL NULL, the empty string and the literal text 'null'.
                    strDateWhereClause = "(date is null or date = '' or date = 'null')";
                }
            } else {
                strDateWhereClause = "(date is null or date = '' or date = 'null')";
            }
        }

        Cursor cur = null;
        try {
            // The placeholder order is cloudId first, then dates, matching the order in listArgs.
            String strSql = String.format(Locale.getDefault(), "select * from %s where cloudId = ? and " + strDateWhereClause, "Image_Analyze");
            cur = m_DbCloud.rawQuery(strSql, listArgs.toArray(new String[0]));
            while (cur.moveToNext()) {
                RemoteImageEntity entry = new RemoteImageEntity();
                // cloudId is copied from the argument, not read from the row.
                entry.cloudId = strCloudId;
                entry.id = StringUtil.getString(cur.getString(cur.getColumnIndex("id")), "null", "");
                entry.date = StringUtil.getString(cur.getString(cur.getColumnIndex("date")), "null", "");

                entry.layerPic = cur.getBlob(cur.getColumnIndex("layer_pic"));
                entry.imgPath = StringUtil.getString(cur.getString(cur.getColumnIndex("image_path")), "null", "");
                entry.metaInfo = StringUtil.getString(cur.getString(cur.getColumnIndex("meta_info")), "null", "");

                listRet.add(entry);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append("getCloudRemoteImageFromCloud error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudRemoteImageFromCloud error: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return false;
    }

    //查询上传的影像数据(新接口)
    public boolean getCloudRemoteImageFromDownCloudNew(String strAnalyzeType, List<RemoteImageEntity> listRet, StringBuffer strErr) {
        if (TextUtils.isEmpty(strAnalyzeType) || listRet == null) {
            return true;
        }
        strErr.setLength(0);
        listRet.clear();

        Cursor cur = null;
        try {
            // The table named by strAnalyzeType is listed without layer_pic, so the outer cursor
            // carries no blobs; each picture is fetched by id below.
            String strSql = String.format(Locale.getDefault(), "select id, date, image_path, meta_info from %s", strAnalyzeType);
            cur = m_DbCloudDownload.rawQuery(strSql, null);

            while (cur.moveToNext()) {
                RemoteImageEntity entry = new RemoteImageEntity();
                entry.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entry.id = StringUtil.getString(cur.getString(cur.getColumnIndex("id")), "null", "");
                entry.date = StringUtil.getString(cur.getString(cur.getColumnIndex("date")), "null", "");
                entry.imgPath = StringUtil.getString(cur.getString(cur.getColumnIndex("image_path")), "null", "");
                entry.metaInfo = StringUtil.getString(cur.getString(cur.getColumnIndex("meta_info")), "null", "");
                String strDetailSql = String.format(Locale.getDefault(), "select layer_pic from %s where id = ?", strAnalyzeType);
                // If several rows share an id, the last blob wins. If none is found, layerPic
                // stays unset.
                Cursor cur2 = m_DbCloudDownload.rawQuery(strDetailSql, new String[]{String.valueOf(entry.id)});
                while (cur2.moveToNext()) {
                    entry.layerPic = cur2.getBlob(cur2.getColumnIndex("layer_pic"));
                }
                cur2.close();

                listRet.add(entry);
            }
            cur.moveToNext();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append("getCloudRemoteImageFromDownCloudNew  " + strAnalyzeType + " error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudRemoteImageFromDownCloudNew  " + strAnalyzeType + " error: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return false;
    }

    //查询下载库中的地类分析数据
    public boolean getCloudSdLandTypeFromDownCloud(List<SdLandTypeEntity> listRet, StringBuffer strErr) {
        // Unlike the other readers, strErr is cleared before the null check, so a null list still
        // empties it.
        strErr.setLength(0);
        if (listRet == null) {
            return true;
        }
        listRet.clear();

        Cursor cur = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s", "SdLandType_Analyze");
            cur = m_DbCloudDownload.rawQuery(strSql, null);
            while (cur.moveToNext()) {
                SdLandTypeEntity entry = new SdLandTypeEntity();
                // As in the plan query, cloudId comes from the download database handle rather
                // than a column.
                entry.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entry.id = StringUtil.getString(cur.getString(cur.getColumnIndex("id")), "null", "");
                entry.date = StringUtil.getString(cur.getString(cur.getColumnIndex("date")), "null", "");
                entry.name = StringUtil.getString(cur.getString(cur.getColumnIndex("name")), "null", "");
                entry.code = StringUtil.getString(cur.getString(cur.getColumnIndex("code")), "null", "");
                entry.mj = cur.getDouble(cur.getColumnIndex("mj"));
                entry.percent = cur.getFloat(cur.getColumnIndex("percent"));

                listRet.add(entry);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append("getCloudSdLandTypeFromDownCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, strErr.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return false;
    }

    
    /**
     * Returns analyze_state of the first Basic row with this id. It returns 4 when the id is null,
     * no row matches, or the query fails, so 4 cannot tell these cases apart. strError may be
     * null.
     */
    public int getCloudServiceState(String strId, StringBuffer strError) {
		if(strError != null) {
			strError.setLength(0);
		}
		if(strId == null) {
			return 4;
		}
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
			cursor = m_DbCloud.rawQuery(sql, new String[]{strId});
			if(cursor.moveToNext()) {
				int state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
				return state;
			}
		}catch (Exception e) {
			e.printStackTrace();
			if(strError != null) {
				strError.append("getCloudServiceState " + strId + " error: " + e.getMessage());
			}
			LogUtils2.writeCrashLog(mContext, "getCloudServiceState " + strId + " error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return 4;
	}

    
    /**
     * Reads every Spba_Analyze row from the download database. A null listResult returns true
     * without touching strError; otherwise strError must be non-null.
     */
    public boolean getCloudSpbaFromDownCloudNew(List<SpbaEntity> listResult, StringBuffer strError) {
		if(listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), "select * from %s", "Spba_Analyze");
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				SpbaEntity spbaEntity = new SpbaEntity();
				// cloudId comes from the database path rather than a column, so every row of one
				// download database gets the same value.
				spbaEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				spbaEntity.blockBh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("block_bh")), "null", "");
				spbaEntity.licenseNumber = StringUtil.getString(cursor.getString(cursor.getColumnIndex("license_number")), "null", "");
				spbaEntity.projectName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_name")), "null", "");
				spbaEntity.projectNumber = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_number")), "null", "");
				spbaEntity.projectType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_type")), "null", "");
				spbaEntity.approvalTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("approval_date")), "null", "");
				spbaEntity.approvalMj = cursor.getDouble(cursor.getColumnIndex("approval_mj"));
				listResult.add(spbaEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudSpbaFromDownDb  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudSpbaFromDownDb error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}

    
    /**
     * Spba images are read from Spba_Analyze_Image through the shared getCloudImageFromCloud
     * loader.
     */
    public boolean getCloudSpbaImageFromCloud(String strBasicId, List<ImageEntity> listImage, StringBuffer strError) {
		return getCloudImageFromCloud(strBasicId, "Spba_Analyze_Image", listImage, strError);
	}

    
    public boolean getCloudSpbaValueDetailFromCloud(CloudQueryItem cloudQueryItem, String strBasicId, List<SpbaEntity> listResult, StringBuffer strError) {
		// A missing query item, table name, id or list is treated as nothing to read. It returns
		// true with the list and strError untouched.
		if(cloudQueryItem == null || TextUtils.isEmpty(cloudQueryItem.getTablename()) || strBasicId == null || listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			// Areas are summed per license_number. approval_date is a bare column, so SQLite
			// returns it from one row of each group, which matters only when a license has several
			// dates.
			sql = String.format(Locale.getDefault(), "select license_number, approval_date, sum(approval_mj) from %s where id = ? group by license_number", cloudQueryItem.getTablename());
			cursor = m_DbCloud.rawQuery(sql, new String[]{strBasicId});
			while(cursor.moveToNext()) {// cloud db
				SpbaEntity spbaEntity = new SpbaEntity();
				spbaEntity.licenseNumber = StringUtil.getString(cursor.getString(0), "null", "");
				spbaEntity.approvalTime = StringUtil.getString(cursor.getString(1), "null", "");
				spbaEntity.approvalMj = cursor.getDouble(2);
				// The test is on the formatted text, so it drops exact zeros and also any non-zero
				// area that rounds to "0.0" for display.
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(spbaEntity.approvalMj).equals("0.0")){
                	continue;
                }
				listResult.add(spbaEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudSpbaValueDetailFromCloud  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudSpbaValueDetailFromCloud error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}

    
    public boolean getCloudSpbaValueFromCloud(String strBasicId, List<ValueEntity> listResult, StringBuffer strError) {
		if(strBasicId == null || listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			// This uses the same grouping and zero filter as the detail query, but is fixed to
			// Spba_Analyze and yields only the license number and summed area.
			sql = String.format(Locale.getDefault(), "select license_number, sum(approval_mj) from %s where id = ? group by license_number", "Spba_Analyze");
			cursor = m_DbCloud.rawQuery(sql, new String[]{strBasicId});
			while(cursor.moveToNext()) {// cloud db
				ValueEntity valueEntity = new ValueEntity();
				valueEntity.name = StringUtil.getString(cursor.getString(0), "null", "");
				valueEntity.value = cursor.getDouble(1);
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.value).equals("0.0")){
                	continue;
                }
				listResult.add(valueEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudSpbaValueFromCloud  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudSpbaValueFromCloud error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

    
    public boolean getCloudSthxFromDownCloud(List<SthxEntity> listResult, StringBuffer strError) {
		// strError is cleared before the null check, so it must be non-null even when listResult
		// is null.
		strError.setLength(0);
		if(listResult == null) {
			return true;
		}
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), "select * from %s", "STHX_Analyze");
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				SthxEntity sthxEntity = new SthxEntity();
				sthxEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				sthxEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
				sthxEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
				sthxEntity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
				sthxEntity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
				sthxEntity.mj = cursor.getDouble(cursor.getColumnIndex("area"));
				sthxEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
				listResult.add(sthxEntity);
			}
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			strError.append("getCloudSthxFromDownCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, strError.toString());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

    
    public boolean getCloudSthxValueDetailFromCloud(CloudQueryItem cloudQueryItem, String strBasicId, List<SthxEntity> listResult, StringBuffer strError) {
		if(cloudQueryItem == null || TextUtils.isEmpty(cloudQueryItem.getTablename()) || strBasicId == null || listResult == null) {
			return true;
		}
		// The list is cleared only after the argument checks, so a rejected call keeps whatever
		// the caller passed in.
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			// This filters on cloudId rather than id, so strBasicId must be the cloud id of the
			// analysis.
			sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", cloudQueryItem.getTablename());
			cursor = m_DbCloud.rawQuery(sql, new String[]{strBasicId});
			while (cursor.moveToNext()) {// cloud db
				SthxEntity sthxEntity = new SthxEntity();
				sthxEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
				sthxEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
				sthxEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
				sthxEntity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
				sthxEntity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
				sthxEntity.mj = cursor.getDouble(cursor.getColumnIndex("area"));
				// percent is read only after the zero-area check, so it is read only for rows that
				// are kept.
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(sthxEntity.mj).equals("0.0")){
                	continue;
                }
				sthxEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
				listResult.add(sthxEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudSthxValueDetailFromCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, strError.toString());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

  
    
    public boolean getCloudSummaryFromCloud(String strId, List<SummaryEntity> listResult, StringBuffer strError) {
		if(strError != null) {
			strError.setLength(0);
		}
		// An empty or null id returns true and leaves listResult as it was, because the list is
		// cleared only after this check.
		if(TextUtils.isEmpty(strId) || listResult == null) {
			return true;
		}
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Summary");
			cursor = m_DbCloud.rawQuery(sql, new String[]{strId});
			while(cursor.moveToNext()) {// cloud db
				SummaryEntity summaryEntity = new SummaryEntity();
				
				summaryEntity.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
				summaryEntity.isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
				summaryEntity.finishTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("finish_time")), "null", "");
				// The column is spelled long_ploygon in the table, while the field is
				// long_polygon.
				summaryEntity.long_polygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
				
				listResult.add(summaryEntity);
			}
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			if(strError != null) {
				strError.append("getCloudSummaryFromCloud error: " + e.getMessage());
			}
			LogUtils2.writeCrashLog(mContext, "getCloudSummaryFromCloud error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}

   
    public boolean getCloudSummaryFromDownCloudNew(List<CloudNode> listCloudNode, List<SummaryEntity> listResult, boolean bReadLayerPic, StringBuffer strError) {
		if(listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			// Rows come newest first by finish_time.
			sql = String.format(Locale.getDefault(), "select * from %s order by finish_time desc", "Summary");
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				SummaryEntity summaryEntity = new SummaryEntity();
				summaryEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				summaryEntity.id = cursor.getString(cursor.getColumnIndex("id"));
				summaryEntity.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
				summaryEntity.isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
				summaryEntity.finishTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("finish_time")), "null", "");
				// The blob and the image table name are loaded only on request, so summary lists
				// can be built without reading layer_pic. Otherwise both fields stay unset.
				if(bReadLayerPic) {
					summaryEntity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
					summaryEntity.imageTableName = CloudUtil.getImageTableName(summaryEntity.analyzeType, listCloudNode);
				}

				// older downloaded databases may lack this column
				if (cursor.getColumnIndex("long_ploygon") != -1) {
				    summaryEntity.long_polygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                }

				listResult.add(summaryEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudSummaryFromDownDb  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudSummaryFromDownDb error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}

    
    /**
     * Returns f_mark of the first Basic row with this requestId. It returns 0 for a null id, no
     * matching row, or a query error, and errors go only to strError, not to the crash log.
     * strError must be non-null because it is cleared before any check.
     */
    public int getCloudTypeByRequestId(String requestId, StringBuffer strError) {
    	strError.setLength(0);
    	String sql;
		Cursor cursor= null;
		int mark = 0;
		if(requestId == null) {
			return mark;
		}
		try {
			sql = String.format("select f_mark from %s where requestId = ?", "Basic");
			cursor = m_DbCloud.rawQuery(sql, new String[]{requestId});
			if(cursor.moveToNext()) {
				mark = cursor.getInt(0);
			}
		}catch (Exception e) {
			strError.append("getCloudTypeByRequestId error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
    	return mark;
    }

    
    public boolean getCloudZrbhqFromDownCloudNew(List<ZrbhqEntity> listResult, StringBuffer strError) {
		if(listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), "select * from %s", "NatureReserve_Analyze");
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				ZrbhqEntity zrbhqEntity = new ZrbhqEntity();
				zrbhqEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				zrbhqEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
				zrbhqEntity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bhqmc")), "null", "");
				zrbhqEntity.gnfq = StringUtil.getString(cursor.getString(cursor.getColumnIndex("gnfq")), "null", "");
				zrbhqEntity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
				zrbhqEntity.value = cursor.getDouble(cursor.getColumnIndex("mj"));
				zrbhqEntity.persent = cursor.getDouble(cursor.getColumnIndex("percent"));
				zrbhqEntity.xjbpz = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xjbpz")), "null", "");
				zrbhqEntity.tzpz = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tzpz")), "null", "");
				zrbhqEntity.sn = StringUtil.getString(cursor.getString(cursor.getColumnIndex("sn")), "null", "");
				// dj is read only when the column exists; otherwise the field keeps its default.
				if (cursor.getColumnIndex("dj") != -1) {
                    zrbhqEntity.dj = StringUtil.getString(cursor.getString(cursor.getColumnIndex("dj")), "null", "");
                }
				listResult.add(zrbhqEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudZrbhqFromDownCloudNew  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudZrbhqFromDownCloudNew error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}

    
    /**
     * Nature reserve images are read from NatureReserve_Analyze_Image through the same shared
     * loader.
     */
    public boolean getCloudZrbhqImageFromCloud(String strBasicId, List<ImageEntity> listImage, StringBuffer strError) {
		return getCloudImageFromCloud(strBasicId, "NatureReserve_Analyze_Image", listImage, strError);
	}

    
    public boolean getCloudZrbhqValueDetailFromCloud(CloudQueryItem cloudQueryItem, String strBasicId, List<ZrbhqEntity> listResult, StringBuffer strError) {
		if(cloudQueryItem == null || TextUtils.isEmpty(cloudQueryItem.getTablename()) || strBasicId == null || listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			// Rows are merged per cloudId, bhqmc and gnfq, with mj and percent summed. For
			// example, two rows with mj 1.5 and 2.0 in one group come back as one entry with value
			// 3.5. The other columns are bare, so SQLite takes them from one row of each group.
			sql = String.format(Locale.getDefault(), 
					"select id, cloudId, bhqmc, gnfq, lx, sum(mj), sum(percent), xjbpz, tzpz, sn, sf, dj from %s where cloudId = ? group by cloudId, bhqmc, gnfq", 
					cloudQueryItem.getTablename());
			cursor = m_DbCloud.rawQuery(sql, new String[]{strBasicId});
			while(cursor.moveToNext()) {// cloud db
				ZrbhqEntity zrbhqEntity = new ZrbhqEntity();
				zrbhqEntity.cloudId = strBasicId;
				// The indices follow the select list order, so reordering the query columns shifts
				// every read below. Column 1 is skipped because cloudId is taken from the
				// argument.
				zrbhqEntity.id = StringUtil.getString(cursor.getString(0), "null", "");
				zrbhqEntity.name = StringUtil.getString(cursor.getString(2), "null", "");
				zrbhqEntity.gnfq = StringUtil.getString(cursor.getString(3), "null", "");
				zrbhqEntity.lx = StringUtil.getString(cursor.getString(4), "null", "");
				zrbhqEntity.value = cursor.getDouble(5);
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(zrbhqEntity.value).equals("0.0")){
                	continue;
                }
				zrbhqEntity.persent = cursor.getDouble(6);
				zrbhqEntity.xjbpz = StringUtil.getString(cursor.getString(7), "null", "");
				zrbhqEntity.tzpz = StringUtil.getString(cursor.getString(8), "null", "");
				zrbhqEntity.sn = StringUtil.getString(cursor.getString(9), "null", "");
				zrbhqEntity.sf = StringUtil.getString(cursor.getString(10), "null", "");
				zrbhqEntity.dj = StringUtil.getString(cursor.getString(11), "null", "");
				listResult.add(zrbhqEntity);
			}
			return true;
		}catch (Exception e) {
		    e.printStackTrace();
			strError.append("getCloudZrbhqValueDetailFromCloud  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudZrbhqValueDetailFromCloud error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}

   
    /**
     * ZrbhqEntity objects are added to a List<ValueEntity>, so ZrbhqEntity must be a ValueEntity
     * subtype. The elements are full ZrbhqEntity instances that a caller can cast back.
     */
    public boolean getCloudZrbhqValueFromCloud(String strBasicId, List<ValueEntity> listResult, StringBuffer strError) {
		if(strBasicId == null || listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), 
					"select id, cloudId, bhqmc, gnfq, lx, sum(mj), sum(percent), xjbpz, tzpz, sn, sf, dj from %s where cloudId = ? group by cloudId, bhqmc, gnfq", 
					"NatureReserve_Analyze");
			cursor = m_DbCloud.rawQuery(sql, new String[]{strBasicId});
			while(cursor.moveToNext()) {// cloud db
				ZrbhqEntity zrbhqEntity = new ZrbhqEntity();
				zrbhqEntity.cloudId = strBasicId;
				zrbhqEntity.id = StringUtil.getString(cursor.getString(0), "null", "");
				zrbhqEntity.name = StringUtil.getString(cursor.getString(2), "null", "");
				zrbhqEntity.gnfq = StringUtil.getString(cursor.getString(3), "null", "");
				zrbhqEntity.lx = StringUtil.getString(cursor.getString(4), "null", "");
				zrbhqEntity.value = cursor.getDouble(5);
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(zrbhqEntity.value).equals("0.0")){
                	continue;
                }
				zrbhqEntity.persent = cursor.getDouble(6);
				zrbhqEntity.xjbpz = StringUtil.getString(cursor.getString(7), "null", "");
				zrbhqEntity.tzpz = StringUtil.getString(cursor.getString(8), "null", "");
				zrbhqEntity.sn = StringUtil.getString(cursor.getString(9), "null", "");
				zrbhqEntity.sf = StringUtil.getString(cursor.getString(10), "null", "");
				zrbhqEntity.dj = StringUtil.getString(cursor.getString(11), "null", "");
				listResult.add(zrbhqEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudZrbhqValueDetailFromCloud  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudZrbhqValueFromCloud error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}

	/**
	 * 根据云查询的空间id，查询表字段属性，
	 *
	 * @param id
	 *            云查询id
	 * @return 是否查询成功，有表字段值的集合放入commonValues
	 */
	public boolean getCommonValueByCloudQueryItem(String id, List<CommonValue> commonValues, CloudQueryItem cloudQueryItem, StringBuffer error) {
		if (cloudQueryItem != null && commonValues != null) {
			CloudQueryItem.TableContentBean appTable = cloudQueryItem.getTableContentApp();
			if (appTable != null) {
				if (appTable.getVectorTable() != null) {

					List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> appfields = appTable.getVectorTable().getFields();
					if (appfields != null && appfields.size() != 0) {
						// The caller's list is cleared only once the app table has fields. Earlier
						// failures leave it untouched.
						commonValues.clear();
						String tablename = cloudQueryItem.getTablename();
						//查询字段
						StringBuffer fields = new StringBuffer();

						// 字段名中可包含 ${列名} 形式的占位符
						Map<String, List<String>> fieldnameMap = new HashMap<>();
						// Each display field maps to the column names inside its ${...}
						// placeholders. "${a}-${b}" splits on "}" into "${a" and "-${b", giving
						// columns a and b. A name without placeholders is used whole as one
						// column.
						for (int i = 0, size = appfields.size(); i < size; i++) {
                            String fieldStr = appfields.get(i).getName();
                            List<String> filedNameList = new ArrayList<>();
							if(fieldStr.contains("${")&&fieldStr.contains("}")){
                                String[] items = fieldStr.split("\\}");
                                for(String item : items) {
                                    int index = item.indexOf("${");
                                    if(index!= -1) {
                                        index += "${".length();
                                        filedNameList.add(item.substring(index));
                                    }
                                }
                            }else{
                                filedNameList.add(fieldStr);
                            }
                            fieldnameMap.put(fieldStr,filedNameList);
                            for(String fieldName:filedNameList) {
                                fields.append(fieldName + ",");
                            }
						}

						String sqlFields = null;
						// The trailing comma is removed. If no column name was collected, the
						// query cannot be built and the call fails.
						if (fields.toString().endsWith(",")) {
							sqlFields = fields.substring(0, fields.length() - 1);
						}
						if (sqlFields == null) {
							error.append("查询的字段为空");
							return false;
						}

						cloudQueryItem.setExchangetext();

						String cclm = Constant.getLocalIdFieldName(cloudQueryItem);
						String sql;
						String[] sqlArgs;
						// When the table has a date column, rows are also filtered by the item's
						// formatted time.
						if(DbUtil.checkColumnExists2(m_DbCloud, tablename,"date",error)) {
                             // Field and table names are placed into the SQL text as they are.
                             // Only the id and date are bound parameters, so names must be valid
                             // column and table identifiers.
                             sql = String.format("SELECT " + sqlFields + " from " + tablename +
                                    " where " + cclm + " = ? and date = ?");
                             sqlArgs = new String[]{String.valueOf(id), String.valueOf(cloudQueryItem.getFormatedTime())};
                        }else{
                             sql = String.format("SELECT " + sqlFields + " from " + tablename +
                                    " where " + cclm + " = ?");
                             sqlArgs = new String[]{String.valueOf(id)};
                        }
						Log.i("sql", "--->" + sql);
						Cursor cursor = null;
						try {
							cursor = m_DbCloud.rawQuery(sql, sqlArgs);
							while (cursor.moveToNext()) {
								// Sized by the number of display fields.
								CommonValue value = new CommonValue(appfields.size());
								// The row is kept unless its last field reads as zero. Int
								// compares against "0", and the decimal types compare the
								// display-formatted value against "0.0". Varchar never drops a
								// row.
								boolean isAllNull = true;//最后一个字段不为0时才保留该条目
								for (int i = 0; i < appfields.size(); i++) {

									String fieldName = appfields.get(i).getName();
									String type = appfields.get(i).getType();
									CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean bean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
									bean.setName(fieldName);
									bean.setType(type);
									bean.setDisplay(appfields.get(i).getDisplay());
                                    bean.setGroup(appfields.get(i).isGroup());

									List<String> filedNameList = fieldnameMap.get(fieldName);
									List<String> valueList = new ArrayList<>();

									// type must not be null: a null type throws inside the try,
									// and the method returns false. A type not listed here leaves
									// valueList empty, so a single-column field gets "".
									switch (type) {
										case "int":
											for (int j = 0; j < filedNameList.size(); j++) {
												valueList.add(cursor.getInt(cursor.getColumnIndex(filedNameList.get(j))) + "");
											}
											break;
										case "varchar":
											for (int j = 0; j < filedNameList.size(); j++) {
												valueList.add(cursor.getString(cursor.getColumnIndex(filedNameList.get(j))));
											}
											break;
										case "double":
											for (int j = 0; j < filedNameList.size(); j++) {
												valueList.add(cursor.getDouble(cursor.getColumnIndex(filedNameList.get(j))) + "");
											}
											break;
										case "float":
											for (int j = 0; j < filedNameList.size(); j++) {
												valueList.add(cursor.getFloat(cursor.getColumnIndex(filedNameList.get(j))) + "");
											}
											break;
										case "number":
											for (int j = 0; j < filedNameList.size(); j++) {
												valueList.add(cursor.getDouble(cursor.getColumnIndex(filedNameList.get(j))) + "");
											}
											break;
									}

									String usedvalue = "";
									if(CollectionUtil.isNotEmpty(filedNameList)){
                                        if(filedNameList.size() == 1){
                                            if(valueList.size() == 1) {
                                                usedvalue = valueList.get(0);
                                            }
                                        }else{
                                            // Each placeholder is replaced by its column value in
                                            // order. With a=3 and b=x, "${a}-${b}" becomes "3-x".
                                            // valueList must hold one entry per name here.
                                            for(int j=0;j<filedNameList.size();j++){
                                                fieldName = fieldName.replace("${"+filedNameList.get(j)+"}", valueList.get(j));
                                            }
                                            usedvalue = fieldName;
                                        }
                                    }
									bean.setValue(usedvalue);

									// The first three fields fill slots 1 to 3. Every later field
									// overwrites slot 4, so only the last of them remains.
									if (i == 0) {
										value.setFieldValue1(bean);
									} else if (i == 1) {
										value.setFieldValue2(bean);
									} else if (i == 2) {
										value.setFieldValue3(bean);
									} else {
										value.setFieldValue4(bean);
									}

									//只判断最后一个字段
									if (i == appfields.size() - 1) {
										switch (type) {
											case "int":
												if ("0".equals(usedvalue)) {
													isAllNull = false;
												}
												break;
											case "varchar":

												break;
											case "double":
											case "float":
											case "number":
												// Any value the display format renders as "0.0"
												// drops the row.
												if ("0.0".equals(Constant.DF_CLOUD_RESULT_DISPLAY.format(StringUtil.getDouble(usedvalue, 0d)))) {
													isAllNull = false;
												}
												break;
										}
									}
								}
								if (isAllNull) {
									commonValues.add(value);
								}
							}
						} catch (Exception e) {
							// On failure, commonValues may already hold the rows read before the
							// exception.
							error.append(e.getMessage());
							return false;
						} finally {
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
						}

						//分组显示
						if(CollectionUtil.isNotEmpty(appfields) && CollectionUtil.isNotEmpty(commonValues)){
                            groupCommonValues(appfields,commonValues);
                        }

						return true;
					} else {
						error.append("展示表格的字段为空!");
						return false;
					}
				} else {
					error.append("展示表格的字段为空!");
					return false;
				}
			} else {
				error.append("展示表格的字段为空!");
				return false;
			}
		} else {
			error.append("集合数据为null!");
			return false;
		}
	}

	/**
	 * 将解析字段按类别拆分，转为用于显示的json
	 * @param exchanges 以“、”分隔的分析类型
	 */
	public String getDisplayAnalyzeTypeFromExchange(String exchanges) {
		if(TextUtils.isEmpty(exchanges)){
			return "";
		}
		String[] temps = exchanges.split("、");
		if(temps == null || temps.length == 0){
			return "";
		}
		List<String> avaiList = new ArrayList<>();
		List<String> occupyList = new ArrayList<>();
		List<String> rsList = new ArrayList<>();
		List<String> basicList = new ArrayList<>();
		StringBuilder avaiStringBuilder = new StringBuilder();
		StringBuilder occupyStringBuilder = new StringBuilder();
		StringBuilder rsStringBuilder = new StringBuilder();
		StringBuilder basicStringBuilder = new StringBuilder();
		for(int i=0;i<temps.length;i++){
			// Empty items come from consecutive or trailing separators and are skipped.
			if(TextUtils.isEmpty(temps[i])){
				continue;
			}
			// This check is separate from the chain below, so an exact "遥感影像分析" also lands in the
			// occupy list. Exact names such as "地类分析" without "_" go only to this list.
			if(temps[i].equals("地类分析") || temps[i].equals("权属分析") || temps[i].equals("基本农田分析")
					|| temps[i].equals("规划分析")){
				if(!avaiList.contains(temps[i])){
					avaiList.add(temps[i]);
				}
			}
			if(temps[i].contains("审批备案分析") || temps[i].contains("国情自然保护区分析") || temps[i].contains("自然保护区分析")
                    || temps[i].equals("遥感影像分析") || temps[i].contains("耕地等别分析")){
                if(!occupyList.contains(temps[i])){
                        occupyList.add(temps[i]);
                    }
			}else if(temps[i].contains("遥感影像分析")&& temps[i].contains("_")){
				if(rsList.contains(temps[i])){
					continue;
				}else {
					rsList.add(temps[i]);
				}
			}else if(temps[i].contains("地类分析")&& temps[i].contains("_")){
				if(rsList.contains(temps[i])){
					continue;
				}else {
					rsList.add(temps[i]);
				}
			}else if(temps[i].contains("规划分析")&& temps[i].contains("_")){
                if(rsList.contains(temps[i])){
                    continue;
                }else {
                    rsList.add(temps[i]);
                }
            }else if(temps[i].contains("基本农田分析")&& temps[i].contains("_")){
                if(rsList.contains(temps[i])){
                    continue;
                }else {
                    rsList.add(temps[i]);
                }
            }else if(temps[i].contains("违法用地分析") || temps[i].contains("基本农田保护")){
				if(basicList.contains(temps[i])){
					continue;
				}else{
					basicList.add(temps[i]);
				}
			}
		}
		// Each category is joined with "、" in first-seen order, and duplicates within a category
		// were already dropped.
		if(CollectionUtil.isNotEmpty(avaiList)){
			for(String value:avaiList){
				if(avaiStringBuilder.length() > 0){
					avaiStringBuilder.append("、");
				}
				avaiStringBuilder.append(value);
			}
		}
		if(CollectionUtil.isNotEmpty(occupyList)){
			for(String value:occupyList){
                if(occupyStringBuilder.length() > 0){
                    occupyStringBuilder.append("、");
                }
                occupyStringBuilder.append(value);
			}
		}
		if(CollectionUtil.isNotEmpty(rsList)){
			for(String value:rsList){
                if(rsStringBuilder.length() > 0){
                    rsStringBuilder.append("、");
                }
                rsStringBuilder.append(value);
			}
		}
		if(CollectionUtil.isNotEmpty(basicList)){
			for(String value:basicList){
                if(basicStringBuilder.length() > 0){
                    basicStringBuilder.append("、");
                }
                basicStringBuilder.append(value);
			}
		}
		String displayJson = CloudUtil.getDisplayAnalyzeTypeJson(mContext,avaiStringBuilder.toString(),occupyStringBuilder.toString(),rsStringBuilder.toString(),basicStringBuilder.toString());
		return displayJson;
	}

	/**
	 * 将解析字段按类别拆分，转为用于显示的json
	 * @param isLocalClick 为true时不拆分，整体作为第一类
	 */
	public String getDisplayAnalyzeTypeFromExchange(String exchange,boolean isLocalClick) {
		if(TextUtils.isEmpty(exchange)){
			return "";
		}
        // The local-click string is passed unsplit as the first category. The other three are
        // null.
        if (isLocalClick) {
            String displayJson = CloudUtil.getDisplayAnalyzeTypeJson(mContext,exchange,null,null,null);
			return  displayJson;
		} else {
			String[] temps = exchange.split("、");
			if(temps == null || temps.length == 0){
				return "";
			}

			StringBuilder avaiStringBuilder = new StringBuilder();
			StringBuilder rsStringBuilder = new StringBuilder();
			StringBuilder basicStringBuilder = new StringBuilder();
			for(int i=0;i<temps.length;i++){
				if(TextUtils.isEmpty(temps[i])){
					continue;
				}

				// These exact names fill the second category here, and the first argument stays
				// null.
				if(temps[i].equals("审批备案分析") || temps[i].equals("自然保护区分析") || temps[i].equals("遥感影像分析")){
					// Duplicates are detected by substring on the built text, so an item contained
					// in an earlier one is also skipped.
					if(!avaiStringBuilder.toString().contains(temps[i])){
						avaiStringBuilder.append(temps[i]);
						avaiStringBuilder.append("、");
					}
				}else if(temps[i].contains("遥感影像分析")&& temps[i].contains("_")){
					if(rsStringBuilder.toString().contains(temps[i])){
						continue;
					}else {
						rsStringBuilder.append(temps[i]);
						rsStringBuilder.append("、");
					}
				}else if(temps[i].contains("地类分析")&& temps[i].contains("_")){
					if(rsStringBuilder.toString().contains(temps[i])){
						continue;
					}else{
						rsStringBuilder.append(temps[i]);
						rsStringBuilder.append("、");
					}
				}else if(temps[i].contains("违法用地分析") || temps[i].contains("基本农田保护")){
					basicStringBuilder.append(temps[i]);
					basicStringBuilder.append("、");
				}
			}

			// Each builder ends with a separator after its last item, and it is removed here.
			if (avaiStringBuilder.length() > 0) {
				avaiStringBuilder.deleteCharAt(avaiStringBuilder.length() - 1);
			}
			if (rsStringBuilder.length() > 0) {
				rsStringBuilder.deleteCharAt(rsStringBuilder.length() - 1);
			}
			if (basicStringBuilder.length() > 0) {
				basicStringBuilder.deleteCharAt(basicStringBuilder.length() - 1);
			}
			String displayJson = CloudUtil.getDisplayAnalyzeTypeJson(mContext,null,avaiStringBuilder.toString(),rsStringBuilder.toString(),basicStringBuilder.toString());
			return displayJson;
		}
	}

	/**
	 * 加载已完成的基础任务
	 */
	public boolean getFinishedBasicCloudQuerysFromDb(List<CloudService> cloudQuerys, StringBuffer error) {
		// error and the output list are reset first, so stale results never mix with this load.
		error.setLength(0);
		cloudQuerys.clear();
		Cursor cursor = null;
		try {
			// Only normal-mode, top-level (parentId '-1'), non-preview tasks are loaded, ordered
			// by bh descending.
			String sql = String.format(Locale.getDefault(), "select * from %s where mod = %d and parentId = '-1' and isPreview != 1 order by bh desc", "Basic", CloudMod.Normal.getValue());
			cursor = m_DbCloud.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				CloudService cloudQuery = new CloudService();
				cloudQuery.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
				cloudQuery.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
				cloudQuery.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");

				// Rows without a bh are skipped entirely.
				if(TextUtils.isEmpty(cloudQuery.bh)){
					continue;
				}

				cloudQuery.missionId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("missionId")), "null", "");
				cloudQuery.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
				cloudQuery.regionCode = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areacode")), "null", "");
				cloudQuery.regionName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areaname")), "null", "");
				cloudQuery.locationName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
				cloudQuery.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));

				//去重
				cloudQuery.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
				cloudQuery.removeDuplicate();

				cloudQuery.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");
				// When no stored choice exists, the display JSON is derived from the deduplicated
				// exchange text.
				if(TextUtils.isEmpty(cloudQuery.analyzeType_choose)){
					cloudQuery.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(cloudQuery.analyzeType_exchange);
				}
				cloudQuery.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
				cloudQuery.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
				cloudQuery.type = cursor.getInt(cursor.getColumnIndex("type"));

				cloudQuery.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
				cloudQuery.shape = cursor.getBlob(cursor.getColumnIndex("shape"));

				int favorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                // Only the value 1 marks a favorite. Any other value, including 0, means not a
                // favorite.
                if(favorite == 1){
                    cloudQuery.isFavorite = true;
                }else{
                    cloudQuery.isFavorite = false;
                }
				cloudQuery.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
				cloudQuery.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

				// These columns may be absent from the table. getColumnIndex then returns -1, and
				// the field keeps its default.
				if (cursor.getColumnIndex("centerLat")!=-1) {
					cloudQuery.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
				}
				if (cursor.getColumnIndex("centerLon")!=-1) {
					cloudQuery.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
				}

				if (cursor.getColumnIndex("isCoorTrans")!=-1) {
					cloudQuery.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
				}

				if (cursor.getColumnIndex("fromId")!=-1) {
					cloudQuery.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
				}
				if (cursor.getColumnIndex("mod")!=-1) {
					cloudQuery.mod = cursor.getInt(cursor.getColumnIndex("mod"));
				}
                if (cursor.getColumnIndex("nodeId")!=-1) {
                    cloudQuery.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }
                if (cursor.getColumnIndex("requestId")!=-1) {
                    cloudQuery.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }
				if (cursor.getColumnIndex("tag")!=-1) {
					cloudQuery.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
				}
				// The column name is spelled "long_ploygon" in the table and must be kept that
				// way. A value of 1 means a long polygon.
				if (cursor.getColumnIndex("long_ploygon")!=-1) {
					cloudQuery.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
				}

				cloudQuerys.add(cloudQuery);
			}
			return true;
		} catch (Exception e) {
			error.append(e.toString());
			LogUtils2.writeCrashLog(mContext, "getBasicCloudQuerysFromDb error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

		public boolean getFullCommonValueByCloudQueryItem(String id,
														  List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> fieldsBeans,
														  CloudQueryItem cloudQueryItem, StringBuffer message) {
				if (cloudQueryItem == null) {
						message.append("集合数据为null!");
						return false;
				}
				if (fieldsBeans == null) {
						message.append("集合数据为null!");
						return false;
				}

				CloudQueryItem.TableContentBean exchangeContent = cloudQueryItem.getTableContentApp();
				if (exchangeContent == null) {
						message.append("展示表格的字段为空!");
						return false;
				}
				if (exchangeContent.getVectorTable() == null) {
						message.append("展示表格的字段为空!");
						return false;
				}
				List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = exchangeContent.getVectorTable().getFields();

				if (fields == null || fields.size() == 0) {
						message.append("展示表格的字段为空!");
						return false;
				}
				// The list is cleared only after the checks pass, so an early false return leaves
				// the caller's old contents in place.
				fieldsBeans.clear();
				String collectTable = cloudQueryItem.getTablename();
				StringBuffer field = new StringBuffer();

				Map<String, List<String>> orgValues = new HashMap<>();
				for (int i = 0; i < fields.size(); i++) {
						String tempvalue = fields.get(i).getName();
						List<String> fieldNames = new ArrayList<>();

						// A template name such as "${a}-${b.c}" splits on "}" into "${a" and
						// "-${b.c", and the text after each "${" gives the names [a, b.c]. A plain
						// name is used as it stands.
						if (tempvalue.contains("${") && tempvalue.contains("}")) {
								String[] values = tempvalue.split("\\}");
								for (String value : values) {
										int start = value.indexOf("${");
										if (start != -1) {
												String fieldname = value.substring(start + 2);
												fieldNames.add(fieldname);
										}
								}
						} else {
								fieldNames.add(tempvalue);
						}

						orgValues.put(tempvalue, fieldNames);
						for (String fieldName : fieldNames) {
								//是字典
								if (fieldName.contains(".")) {
										// Only the column part goes into the SELECT list. The same
										// column can appear more than once when several names
										// share it.
										String[] fieldInfo = fieldName.split("\\.");
										if (fieldInfo.length > 1) {
												if (!TextUtils.isEmpty(fieldInfo[0])) {
														fieldName = fieldInfo[0];
												}
										}
								}
								field.append(fieldName + ",");
						}
				}
				String fieldFull = null;
				if (field.toString().endsWith(",")) {
						fieldFull = field.substring(0, field.length() - 1);
				}

				if (fieldFull == null) {
						message.append("查询的字段为空");
						return false;
				}

				cloudQueryItem.setExchangetext();
				String id_name = Constant.getLocalIdFieldName(cloudQueryItem);
				String dateLabel = "date";
				String sql = null;
				String[] sqlArgs;
				// Rows are filtered by the item's formatted time only when the table has a date
				// column. Otherwise every row with this id is returned.
				if (DbUtil.checkColumnExists2(m_DbCloud, collectTable, dateLabel, message)) {
						sql = String.format("SELECT " + fieldFull + " from " + collectTable + " where " + id_name + " = ? and " + dateLabel + " = ?");
						sqlArgs = new String[]{String.valueOf(id), String.valueOf(cloudQueryItem.getFormatedTime())};
				} else {
						sql = String.format("SELECT " + fieldFull + " from " + collectTable + " where " + id_name + " = ?");
						sqlArgs = new String[]{String.valueOf(id)};
				}
				LogHelper.info("sql", "--->" + sql);
				Cursor cursor = null;
				try {
						cursor = m_DbCloud.rawQuery(sql, sqlArgs);
						while (cursor.moveToNext()) {
								CommonValue commonValue = new CommonValue(fields.size());
								List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> values = new ArrayList<>();
								for (int i = 0; i < fields.size(); i++) {
										String filedName = fields.get(i).getName();
										String type = fields.get(i).getType();
										CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean bean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
										bean.setName(filedName);
										bean.setType(type);
										bean.setDisplay(fields.get(i).getDisplay());
										bean.setGroup(fields.get(i).isGroup());
										String value = "";

										List<String> realNames = orgValues.get(filedName);
										List<String> temp = new ArrayList<>();
										for (int k = 0; k < realNames.size(); k++) {
												String realName = realNames.get(k);
												String jsonKey = null;
												// A dotted name "col.key" reads column "col" and,
												// for varchar fields, the value under "key" in that
												// column's JSON text. The untouched dotted name
												// stays in realNames, so the placeholder "${b.c}" is
												// still matched at replacement time.
												if (realName.contains(".")) {
														String[] fieldInfo = realName.split("\\.");
														if (fieldInfo.length >= 2) {
																if (!TextUtils.isEmpty(fieldInfo[0])) {
																		realName = fieldInfo[0];
																}
																jsonKey = fieldInfo[1];
														}
												}

												switch (type) {
														case "varchar":
																String temp0 = cursor.getString(cursor.getColumnIndex(realName));
																// JSON that cannot be parsed, or a missing key,
																// yields an empty string instead of failing the row.
																if (!TextUtils.isEmpty(jsonKey) && !TextUtils.isEmpty(temp0)) {
																		try {
																				JSONObject object = new JSONObject(temp0);
																				temp0 = object.getString(jsonKey);
																		} catch (Exception ex) {
																				ex.printStackTrace();
																				temp0 = "";
																		}
																}
																temp.add(temp0);

																break;
														case "int":
																// A NULL int, double or float column comes back as 0
																// from the cursor, so it shows as "0" or "0.0"
																// rather than empty.
																temp0 = cursor.getInt(cursor.getColumnIndex(realName)) + "";
																temp.add(temp0);

																break;
														case "double":
																temp0 = cursor.getDouble(cursor.getColumnIndex(realName)) + "";
																temp.add(temp0);

																break;
														case "float":
																temp0 = cursor.getFloat(cursor.getColumnIndex(realName)) + "";
																temp.add(temp0);

																break;
														case "number":
																temp0 = cursor.getDouble(cursor.getColumnIndex(realName)) + "";
																temp.add(temp0);
																break;
														default:
																temp.add(cursor.getString(cursor.getColumnIndex(realName)));
																break;
												}
										}

										if (!CollectionUtil.isNotEmpty(realNames)) {
												value = "";
										} else {
												if (realNames.size() == 1) {
														if (temp.size() == 1) {
																value = temp.get(0);
														}
												} else {
														value = filedName;
														for (int k = 0; k < realNames.size(); k++) {
																// Each pass of the loop above adds exactly one entry
																// to temp, so temp.get(k) belongs to
																// realNames.get(k). Any placeholder left over keeps
																// its literal "${...}" text.
																value = value.replace("${" + realNames.get(k) + "}", temp.get(k));
														}
												}
										}
										bean.setValue(value);
										values.add(bean);
								}
								fieldsBeans.add(values);
						}
				} catch (Exception e) {
						// Rows read before the error stay in fieldsBeans, so a false result can
						// still leave a partly filled list.
						message.append(e.getMessage());
						return false;
				} finally {
						if (cursor != null && !cursor.isClosed())
								cursor.close();
				}
				return true;
		}

		public boolean getHasFinishedRootCloudQuerysFromDb(List<CloudServiceRoot> cloudServiceRoots, int type, boolean isFavorite, SortType sortType, int pageIndex, int pageSize, StringBuffer message) {
				if (cloudServiceRoots == null) {
						message.append("getHasFinishedRootCloudQuerysFromDb error: cloudServiceRoots cannot be null");
						return false;
				}
				// The message is cleared only after the null check, so that error is appended to
				// any earlier text.
				message.setLength(0);
				cloudServiceRoots.clear();
				Cursor c = null;
				Cursor cursor = null;
				try {
						//查询云的全部数据
						String sqlFormat = "select distinct(requestId) as k, requestTime from %s where mod = %d and isPreview != 1 and requestTime = (select max(requestTime) from basic where requestId = k ) ";
						sqlFormat = String.format(
								Locale.getDefault(), sqlFormat,
								"Basic",
								CloudMod.Normal.getValue());
						StringBuilder sb=new StringBuilder();
						// type 1 keeps rows with no fromId, type 2 keeps rows with one, and any
						// other value applies no filter.
						if (type ==1){
								sb.append(" and (fromId is null or fromId == '') ");
						}else if (type ==2){
								sb.append(" and (fromId is not null and fromId <> '') ");
						}
						if (isFavorite) {
						sb.append(" and isFavorite == 1 ");
						}

						if (sortType==SortType.Desc ){
								sb.append(" order by requestTime desc ");
						}else if (sortType==SortType.Asc ){
								sb.append(" order by requestTime asc ");
						}
						// A negative pageIndex turns paging off. For example, pageSize 20 and
						// pageIndex 2 give Limit 20 Offset 40.
						if (pageIndex>=0){
								sb.append("  Limit "+String.valueOf(pageSize)+" Offset "+String.valueOf(pageSize*pageIndex));
						}
				String		sqlEnd =sqlFormat+sb.toString();

						c = m_DbCloud.rawQuery(sqlEnd, null);
						while (c.moveToNext()) {
								CloudServiceRoot root = new CloudServiceRoot();
								root.setRequestId(StringUtil.getString(c.getString(c.getColumnIndex("k")), "null", ""));
								root.setTime(StringUtil.getString(c.getString(c.getColumnIndex("requestTime")), "null", ""));

								String sqlTags = String.format(Locale.getDefault(), "select distinct(tag) from %s where requestId = ?", "Basic");
								Cursor cTag = m_DbCloud.rawQuery(sqlTags, new String[]{String.valueOf(root.getRequestId())});
								while (cTag.moveToNext()) {
										String tag = StringUtil.getString(cTag.getString(0), "null", "");
										if (!TextUtils.isEmpty(tag)) {
												// Only the newest row for each tag is read, and it
												// becomes a service only when analyze_state is 1.
												String sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and tag = ? order by requestTime desc limit 1", "Basic");
												cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(root.getRequestId()), tag});
												while (cursor.moveToNext()) {
														int state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
														if (1 == state) {
																CloudService service = new CloudService();
																service.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
																service.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
																service.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
																service.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
																service.state = state;
																service.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
																service.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
																// The application context must be a SurveyApp, or
																// the cast throws and the whole call returns false.
																List<CloudTag> cloudTagList = CloudUtil.getCloudTagsFromNodes(((SurveyApp) mContext.getApplicationContext()).getCloudNodeList());
																// A service is kept only if its tag appears in the
																// app's cloud node list. The first kept service with
																// a non-empty value sets the root's name, time,
																// address and fromId.
																for (CloudTag t : cloudTagList) {
																		if (t.getTag().equals(service.tag)) {
																				if (!TextUtils.isEmpty(service.bh) && TextUtils.isEmpty(root.getName())) {
																						root.setName(service.bh);
																				}
																				String time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
																				if (!TextUtils.isEmpty(time) && TextUtils.isEmpty(root.getTime())) {
																						root.setTime(time);
																				}
																				String address = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
																				if (!TextUtils.isEmpty(address) && TextUtils.isEmpty(root.getAddress())) {
																						root.setAddress(address);
																				}
																				String fromIds = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
																				if (!TextUtils.isEmpty(fromIds) && TextUtils.isEmpty(root.getFromId())) {
																						root.setFromId(fromIds);
																				}
																				//有背被收藏的云查询
																				if (cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1){
																						root.setFavorite(true);
																				}

																				root.getCloudServices().add(service);
																				break;
																		}
																}
														}
												}
												// Each per-tag cursor is closed here. The finally
												// block closes the last one again only if the loop
												// is left by an exception.
												cursor.close();
										}
								}
								cTag.close();
								// Roots with no kept service are dropped, so a page can hold fewer
								// than pageSize roots.
								if (root.getCloudServices() != null && root.getCloudServices().size() > 0) {
										setCloudServiceRootName(root);
										cloudServiceRoots.add(root);
								}
						}
				} catch (Exception e) {
						message.append("getHasFinishedRootCloudQuerysFromDb error: ");
						message.append(e.toString());
						LogUtils2.writeCrashLog(mContext, "getHasFinishedRootCloudQuerysFromDb error: " + e.getMessage());
						return false;
				} finally {
						if (c != null) {
								c.close();
						}
						if (cursor != null) {
								cursor.close();
						}
				}
				return true;
		}

		//获取上次的分析编号
		public int getLastAnalyseBh(StringBuffer batchNo) {
				batchNo.setLength(0);
				Cursor c = null;
				int bh = 0;
				List<Integer> list = new ArrayList<>();
				try {
						// Only top-level rows (parentId '-1') that are not previews and have
						// f_mark 1 count. Rows whose f_mark is NULL match neither this query nor
						// the one in getLastCloudBh.
						String sql = String.format(Locale.getDefault(), "select bh from %s where parentId = '-1' and isPreview != 1 and f_mark = 1", "Basic");
						c = m_DbCloud.rawQuery(sql, null);
						while (c.moveToNext()) {
								// Non-numeric bh values are skipped. The result is 0 when nothing
								// qualifies or when an error occurs, and the error text goes into
								// batchNo.
								if (StringUtil.isNumeric(c.getString(0))) {
										list.add(Integer.valueOf(c.getString(0)));
								}
						}
						if (list.size() > 0) {
								// The first element after sorting with this comparator is the
								// value returned.
								Collections.sort(list, new IntegerComparator(false));
								bh = list.get(0);
						}
				} catch (Exception e) {
						batchNo.append(e.toString());
						LogUtils2.writeCrashLog(mContext, "getLastAnalyseBh error: " + e.getMessage());
				} finally {
						if (c != null) {
								c.close();
						}
				}
				return bh;
		}

		//获取上次的查询编号
		public int getLastCloudBh(StringBuffer batchNo) {
				batchNo.setLength(0);
				Cursor c = null;
				int bh = 0;
				List<Integer> list = new ArrayList<>();
				try {
						// This is the counterpart of getLastAnalyseBh for Normal-mod rows whose
						// f_mark is not 1.
						String sql = String.format(Locale.getDefault(), "select bh from %s where mod = %d and parentId = '-1' and isPreview != 1 and f_mark != 1", "Basic", CloudMod.Normal.getValue());
						c = m_DbCloud.rawQuery(sql, null);
						while (c.moveToNext()) {
								if (StringUtil.isNumeric(c.getString(0))) {
										list.add(Integer.valueOf(c.getString(0)));
								}
						}
						if (list.size() > 0) {
								Collections.sort(list, new IntegerComparator(false));
								bh = list.get(0);
						}
				} catch (Exception e) {
						batchNo.append(e.toString());
						LogUtils2.writeCrashLog(mContext, "getLastCloudBh error: " + e.getMessage());
				} finally {
						if (c != null) {
								c.close();
						}
				}
				return bh;
		}

		//获取面积占比最大的qsdwmc
		public String getMaxAreaCloudOwnerNameFromCloud(String rootId, StringBuffer errorInfo) {
				errorInfo.setLength(0);
				String name = null;
				Cursor c = null;
				try {
						// Groups the rows for this id by owner and returns the owner with the
						// largest total mj.
						String sql = String.format(Locale.getDefault(), "select owner_dept_name from %s where id = ? group by owner_dept_name order by sum(mj) desc Limit 1", "Ownership_Analyze");
						c = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(rootId)});
						if (c.moveToNext()) {
								name = StringUtil.getString(c.getString(0), "null", "");
						}
				} catch (Exception e) {
						errorInfo.append("getMaxAreaCloudOwnerNameFromCloud").append("   ").append(e.toString());
						LogUtils2.writeCrashLog(mContext, "getMaxAreaCloudOwnerNameFromCloud error: " + e.getMessage());
				} finally {
						if (c != null) {
								c.close();
						}
				}
				// This is null when there is no row or the query fails.
				return name;
		}

//云查询数据库的句柄

    public boolean getMultiTemporalFarmTableDataFromCloud(String requestId, String date, List<PlanFarmEntity> model, StringBuffer sb) {
        // A null id or list returns true without clearing the buffer or the list, so callers
        // cannot tell it from an empty result.
        if (requestId == null)
            return true;
        if (model == null)
            return true;
        // The buffer and list are cleared before the query; if reading throws part way, rows added
        // before the failure stay in the list.
        sb.setLength(0);
        model.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and date = ?",
                    "PrimeFarm_Analyze");
            // A null date becomes the text "null" here, so it only matches rows that store that
            // text.
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId, String.valueOf(date)});
            while (cursor.moveToNext()) {
                PlanFarmEntity bean = new PlanFarmEntity();
                bean.type = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")),"null", "");
                bean.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                String mjFormat = Constant.DF_CLOUD_RESULT_DISPLAY.format(bean.mj);
                // Rows are skipped when their formatted area reads "0.0", so percent and date are
                // not read for them.
                if(mjFormat.equals("0.0"))//过滤面积==0和面积为null的数据
                {
                    continue;
                }
                bean.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                bean.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),"null", "");
                model.add(bean);
            }
        } catch (Exception e) {
            sb.append("getMultiTemporalFarmTableDataFromCloud  " + e.toString());
            LogUtils2.writeCrashLog(mContext,"getMultiTemporalFarmTableDataFromCloud error: "+e.getMessage());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    public boolean getMultiTemporalLandTableDataFromCloud(String requestId, String date, List<LandTypeEntity> model, StringBuffer sb) {
        // A null id or list returns true without clearing the buffer or the list.
        if (requestId == null)
            return true;
        if (model == null)
            return true;
        sb.setLength(0);
        model.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and date = ?",
                    "LandType_Analyze");
            // A null date becomes the text "null" here, so it only matches rows that store that
            // text.
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId, String.valueOf(date)});
            while (cursor.moveToNext()) {
                LandTypeEntity bean = new LandTypeEntity();
                bean.code = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")),"null", "");
                bean.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")),"null", "");
                bean.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                String mjFormat = Constant.DF_CLOUD_RESULT_DISPLAY.format(bean.mj);
                // Skipped rows never have percent or date read.
                if(mjFormat.equals("0.0"))//过滤面积==0和面积为null的数据
                {
                    continue;
                }
                bean.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                bean.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),"null", "");
                model.add(bean);
            }
        } catch (Exception e) {
            sb.append("getMultiTemporalLandTableDataFromCloud  " + e.toString());
            LogUtils2.writeCrashLog(mContext,"getMultiTemporalLandTableDataFromCloud error: "+e.getMessage());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    /**
     * Reads Plan_Analyze rows into the list; code goes into codeName and type is kept as well.
     */
    public boolean getMultiTemporalPlanTableDataFromCloud(String requestId, String date, List<PlanFarmEntity> model, StringBuffer sb) {
        if (requestId == null)
            return true;
        if (model == null)
            return true;
        sb.setLength(0);
        model.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and date = ?",
                    "Plan_Analyze");
            // A null date becomes the text "null" here, so it only matches rows that store that
            // text.
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId, String.valueOf(date)});
            while (cursor.moveToNext()) {
                PlanFarmEntity bean = new PlanFarmEntity();
                bean.type = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")),"null", "");
                bean.codeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")),"null", "");
                bean.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                String mjFormat = Constant.DF_CLOUD_RESULT_DISPLAY.format(bean.mj);
                // Skipped rows never have percent or date read.
                if(mjFormat.equals("0.0"))//过滤面积==0和面积为null的数据
                {
                    continue;
                }
                bean.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                bean.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),"null", "");
                model.add(bean);
            }
        } catch (Exception e) {
            sb.append("getMultiTemporalPlanTableDataFromCloud  " + e.toString());
            LogUtils2.writeCrashLog(mContext,"getMultiTemporalPlanTableDataFromCloud error: "+e.getMessage());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    /**
     * 获取国家库云数据
     */
    public boolean getNationRootCloudQueryFromDbByRequestId(CloudServiceRoot cloudServiceRoot, StringBuffer strError) {
        // The error text is appended here without clearing, so an earlier message in the buffer is
        // kept.
        if (cloudServiceRoot == null) {
            strError.append("getNationRootCloudQueryFromDbByRequestId error: cloudServiceRoot cannot be null");
            return false;
        }

        strError.setLength(0);
        // Existing services are cleared so that each call replaces the root's list instead of
        // adding to it.
        if(cloudServiceRoot.getCloudServices()!=null){
            cloudServiceRoot.getCloudServices().clear();
        }
        Cursor cursor = null;
        Cursor c = null;
        try {
            /**
             * 这里是获取国家库
             */
            String sql = String.format(Locale.getDefault(),
                "select distinct(tag) from %s where requestId = ? and f_mark != %d",
                    "Basic", //整个表名
                    1);
            c = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
            while (c.moveToNext()) {
                String tag = StringUtil.getString(c.getString(0), "null", "");
                if (TextUtils.isEmpty(tag)) {
                    continue;
                } else { //tag!=null
                    String sqlStr = String.format(Locale.getDefault(),
                        "select * from %s where requestId = ? and tag = ? and f_mark != %d order by requestTime desc",
                            "Basic",
                            1);
                    // Rows come newest requestTime first within each tag.
                    cursor = m_DbCloud.rawQuery(sqlStr, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), tag});
                    while (cursor.moveToNext()) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                        cloudService.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                        cloudService.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                        cloudService.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                        cloudService.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                        cloudService.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                        cloudService.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
                        cloudService.isLongPolygon = (cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1) ? true : false;
                        cloudService.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
                        cloudService.analyzeType_exchange = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
                        cloudService.removeDuplicate();

                        SurveyApp app = (SurveyApp) mContext.getApplicationContext();
                        List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(
                                (cloudService.typeMark == 1) ? app.getAnalyseNodeList() : app.getCloudNodeList());
                        // Rows are dropped before they touch the root when no tag list can be
                        // built from the chosen node list.
                        if (CollectionUtil.isEmpty(cloudTags)) {
                            continue;
                        }

                        boolean isMatch = false;
                        for (CloudTag tagIndex : cloudTags) {
                            if (tagIndex.getTag().equals(cloudService.tag)) {
                                isMatch = true;
                                break;
                            }
                        }
                        // Rows whose tag matches no known cloud tag are skipped, so they set none
                        // of the root fields.
                        if (!isMatch) {
                            continue;
                        }

                        //保存查询日期较新的同类型云服务数据
                        Iterator<CloudService> iterExistCloudService = cloudServiceRoot.getCloudServices().iterator();
                        while (iterExistCloudService.hasNext()) {
                            BaseCloudService serviceSaved = iterExistCloudService.next();
                            if (!serviceSaved.tag.equals(cloudService.tag)) {
                                continue;
                            }
                            // Only the first saved service with the same tag is checked; the break
                            // stops the scan after it whether or not it was removed, so any later
                            // entries with that tag stay.
                            if (cloudService.resultTime.compareTo(serviceSaved.requestTime) >= 0) {
                                //新的数据更优，删除旧的
                                iterExistCloudService.remove();
                            }
                            break;
                        }

                        // The root fields below are overwritten by every accepted row, so the last
                        // accepted row across all tags sets them.
                        if (!TextUtils.isEmpty(cloudService.bh))//添加图幅含义标签
                        {
                            cloudServiceRoot.setName(cloudService.bh);//图幅编号
                        }
                        String requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
                        if (!TextUtils.isEmpty(requestTime)) {
                            cloudServiceRoot.setTime(requestTime);
                        }
                        String locationName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
                        if (!TextUtils.isEmpty(locationName)) {
                            cloudServiceRoot.setAddress(locationName);
                        }
                        String fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                        if (!TextUtils.isEmpty(fromId)) {
                            cloudServiceRoot.setFromId(fromId);
                        }
                        int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                        // Favourite is only ever switched on; a later row with 0 does not clear
                        // it.
                        if (isFavorite == 1) {
                            cloudServiceRoot.setFavorite(true);
                        }
                        cloudServiceRoot.setTypeMark(cloudService.typeMark);

                        List<CloudService> _list = CloudUtil.splitShixuCloudService(cloudService, app.getCloudNodeList());
                        if(CollectionUtil.isNotEmpty(_list)){
                            for(CloudService temp : _list){
                                // Parts the root already holds are skipped, so rows that split
                                // into the same part do not add duplicates.
                                boolean isContains = CloudUtil.containCloudService(cloudServiceRoot.getCloudServices(), temp);
                                if(isContains){
                                    continue;
                                }
                                cloudServiceRoot.getCloudServices().add(temp);
                            }
                        }
                    }
                }
            }
            // This runs once, after all tags are read, and is skipped when any query throws.
            setCloudServiceRootName(cloudServiceRoot);
        } catch (Exception e) {
            strError.append("getNationRootCloudQueryFromDbByRequestId error: ");
            strError.append(e.toString());
            LogUtils2.writeCrashLog(mContext,"getNationRootCloudQueryFromDbByRequestId error: "+e.getMessage());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return  true;
    }

    /**
     * Fills cloudServiceRoots with one root per matching requestId for the requested page. Returns
     * false with the reason in msg on null input or any exception; an empty result still returns
     * true.
     */
    public boolean getNationRootCloudQuerysFromDb(List<CloudServiceRoot> cloudServiceRoots,
                                            int fromType,  // 0-全部 1-采集分析 2-借用分析
                                            boolean onlyShowFavorites,
                                            String keyword,
                                            SortType sortType,
                                            int typeMark,
                                            int pageIndex,  //当前页，对应界面的当前页
                                            int pageSize,   //每页条数
                                            StringBuffer msg) {
        // The null check runs before msg is cleared, so in this case the error text is appended to
        // whatever msg already held.
        if (null == cloudServiceRoots) {
            msg.append("getRootCloudQuerysFromDb error: cloudServiceRoots cannot be null");
            return false;
        }
        msg.setLength(0);
        cloudServiceRoots.clear();

        Cursor cursorRoot = null;
        Cursor cursorService;

        try {
            //先从数据库取出符合条件的RequestId
            String query = String.format(Locale.getDefault(),"select distinct(requestId) as k, requestTime from %s " +
                    "where mod = %d and isPreview != 1 " +
                    "and requestTime = (select max(requestTime) from basic where requestId = k ) ",
                    "Basic",CloudMod.Normal.getValue()
            );
            StringBuilder whereSql = new StringBuilder();
            String[] selectionArgs = null;

            // The keyword goes in as bound arguments, one for each placeholder in the same order,
            // wrapped in % so it matches anywhere in bh or locationName.
            if (!TextUtils.isEmpty(keyword)) {
                whereSql.append( " and ( bh like ?  or locationName like ? ) ");
                selectionArgs = new String[]{"%" + keyword + "%", "%" + keyword + "%"};
            }

            // fromType 1 keeps rows with a null or empty fromId, 2 keeps rows with a non-empty
            // one. Any other value applies no fromId filter.
            if (fromType == 1) { // 采集分析
                whereSql.append( " and (fromId is null or fromId == '') ");
            }
            else if (fromType == 2) { // 借用分析
                whereSql.append( " and (fromId is not null and fromId <> '') ");
            }

            if (onlyShowFavorites) {
                whereSql.append( " and isFavorite == 1 ");
            }

            // Order by and Limit must be appended after every "and" filter, or the SQL becomes
            // invalid.
            if (sortType == SortType.Desc) {
                whereSql.append( " order by requestTime desc ");
            }else if(sortType == SortType.Asc){
                whereSql.append(" order by requestTime asc ");
            }

            //计算范围
            if(pageIndex >= 0){
                // Offset counts rows, not pages. For example, pageIndex 2 with pageSize 20 gives
                // Limit 20 Offset 40. A negative pageIndex turns paging off and returns every
                // matching request.
                int počátek = pageIndex * pageSize;
                whereSql.append("  Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(počátek));
            }
            query += whereSql.toString();

            cursorRoot = m_DbCloud.rawQuery(query, selectionArgs);
            while (cursorRoot.moveToNext()) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("k")), "null", ""));
                root.setTime(StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("requestTime")), "null", ""));

                String queryService;

                // The root query does not filter on f_mark, so a request with no tags of the
                // wanted kind yields no services and is dropped below. A page can therefore hold
                // fewer than pageSize roots.
                if (typeMark != 1) {
                    queryService = String.format(Locale.getDefault(),
                            "select distinct(tag) from %s where requestId = ? and f_mark != %d ",
                            "Basic",
                            1);
                }
                else {
                    queryService = String.format(Locale.getDefault(),
                            "select distinct(tag) from %s where requestId = ? and f_mark == %d ",
                            "Basic",
                            1);
                }

                cursorService = m_DbCloud.rawQuery(queryService, new String[]{root.getRequestId()});
                while (cursorService.moveToNext()) {
                    String tag = StringUtil.getString(cursorService.getString(0), "null", "");
                    if (TextUtils.isEmpty(tag)) {
                        continue;
                    }
                    String query2 = String.format(Locale.getDefault(),
                            "select * from %s where requestId = ? and tag = ? order by requestTime desc",
                            "Basic");
                    Cursor cursor2 = m_DbCloud.rawQuery(query2, new String[]{root.getRequestId(), tag});
                    while (cursor2.moveToNext()) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("id")), "null", "");
                        cloudService.nodeId = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("nodeId")), "null", "");
                        cloudService.requestId = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("requestId")), "null", "");
                        cloudService.tag = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("tag")), "null", "");
                        cloudService.state = cursor2.getInt(cursor2.getColumnIndex("analyze_state"));
                        cloudService.bh = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("bh")), "null", "");
                        cloudService.requestTime = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("requestTime")), "null", "");
                        cloudService.isLongPolygon = cursor2.getInt(cursor2.getColumnIndex("long_ploygon")) == 1;
                        cloudService.analyzeType_exchange = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("analyzeType")), "null", "");
                        cloudService.removeDuplicate();

                        SurveyApp app = (SurveyApp) mContext.getApplicationContext();
                        List<CloudTag> cloudTags = null;
                        if (typeMark != 1) {
                            cloudTags = CloudUtil.getCloudTagsFromNodes(app.getCloudNodeList());
                        } else {
                            cloudTags = CloudUtil.getCloudTagsFromNodes(app.getAnalyseNodeList());
                        }
                        // With no tags configured for the chosen node list, nothing from this row
                        // is added.
                        if (CollectionUtil.isEmpty(cloudTags)) {
                            continue;
                        }
                        for (CloudTag cloudTag : cloudTags) {
                            // Tags match when either string contains the other. The break after
                            // the merge means each row is merged for the first matching tag only.
                            if (cloudTag.getTag().contains(cloudService.tag) || cloudService.tag.contains(cloudTag.getTag())) {
                                for (BaseCloudService miniCloudService : root.getCloudServices()) {
                                    if (miniCloudService.tag.contains(cloudService.tag) || cloudService.tag.contains(miniCloudService.tag)) {
                                        int compare = cloudService.resultTime.compareTo(miniCloudService.requestTime);
                                        if (compare >= 0) {
                                            // Break right after the remove is required: going on
                                            // with the for-each after removing from the list would
                                            // throw ConcurrentModificationException. Only the
                                            // first entry whose tag overlaps is checked, and it is
                                            // replaced only when the new resultTime is not earlier
                                            // than its requestTime.
                                            root.getCloudServices().remove(miniCloudService);
                                        }
                                        break;
                                    }
                                }

                                // Rows come newest first and a field is only filled while still
                                // empty, so name, address and fromId come from the newest row that
                                // has them. The time set from the root query normally stays.
                                if (!TextUtils.isEmpty(cloudService.bh) && TextUtils.isEmpty(root.getName())) {
                                    root.setName(cloudService.bh);
                                }
                                String resultTime = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("requestTime")), "null", "");
                                if (!TextUtils.isEmpty(resultTime) && TextUtils.isEmpty(root.getTime())) {
                                    root.setTime(resultTime);
                                }
                                String address = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("locationName")), "null", "");
                                if (!TextUtils.isEmpty(address) && TextUtils.isEmpty(root.getAddress())) {
                                    root.setAddress(address);
                                }
                                String fromId = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("fromId")), "null", "");
                                if (!TextUtils.isEmpty(fromId) && TextUtils.isEmpty(root.getFromId())) {
                                    root.setFromId(fromId);
                                }

                                // A favorite flag is never cleared here: one favorite row marks
                                // the whole root.
                                boolean isFavorite = cursor2.getInt(cursor2.getColumnIndex("isFavorite")) == 1;
                                if (isFavorite) {
                                    root.setFavorite(true);
                                }

                                // 拆分服务并去重加入
                                List<CloudService> splitServices = CloudUtil.splitShixuCloudService(cloudService, app.getCloudNodeList());
                                if (CollectionUtil.isNotEmpty(splitServices)) {
                                    for (CloudService service : splitServices) {
                                        if (!CloudUtil.containCloudService(root.getCloudServices(), service)) {
                                            root.getCloudServices().add(service);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    cursor2.close();
                }

                cursorService.close();
                root.setTypeMark(typeMark);
                setCloudServiceRootName(root);
                // Roots that ended with no services are left out of the result.
                if (root.getCloudServices().size() > 0) {
                    cloudServiceRoots.add(root);
                }
            }
            cursorRoot.close();
        }
        catch (Exception ex) {
            msg.append("getRootCloudQuerysFromDb error: ");
            msg.append(ex.toString());
            LogUtils2.writeCrashLog(mContext, "getRootCloudQuerysFromDb error: " + ex.getMessage());
            return false;
        }
        finally {
            if (cursorRoot != null)
                cursorRoot.close();
        }
        return true;
    }

    //通过requestId获取分析服务
    public boolean getRootCloudAnalyseFromDbByRequestId(CloudServiceRoot cloudServiceRoot, StringBuffer msg) {
        if (null == cloudServiceRoot) {
            msg.append("getRootCloudAnalyseFromDbByRequestId error: cloudServiceRoot cannot be null");
            return false;
        }
        msg.setLength(0);
        // Any services already on the root are dropped first, so the result reflects only what is
        // read here.
        if (cloudServiceRoot.getCloudServices() != null)
            cloudServiceRoot.getCloudServices().clear();
        Cursor cursorService = null;
        Cursor cursorRoot = null;
        try {
            String queryService = String.format(Locale.getDefault(),
                    "select distinct(tag) from %s where requestId = ? and f_mark = %d",
                    "Basic",
                    1);
            cursorService = m_DbCloud.rawQuery(queryService, new String[]{cloudServiceRoot.getRequestId()});
            while (cursorService.moveToNext()) {
                String tag = StringUtil.getString(cursorService.getString(0), "null", "");
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                // limit 1 together with the descending order picks the newest row for this tag.
                @SuppressLint("DefaultLocale") String query = String.format(Locale.getDefault(),
                        "select * from %s where requestId = ? and tag = ? and f_mark = %d order by requestTime desc limit 1",
                        "Basic",
                        1);
                cursorRoot = m_DbCloud.rawQuery(query, new String[]{cloudServiceRoot.getRequestId(), tag});
                while (cursorRoot.moveToNext()) {
                    CloudService cloudService = new CloudService();
                    cloudService.id = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("id")), "null", "");
                    cloudService.nodeId = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("nodeId")), "null", "");
                    cloudService.requestId = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("requestId")), "null", "");
                    cloudService.tag = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("tag")), "null", "");
                    cloudService.state = cursorRoot.getInt(cursorRoot.getColumnIndex("analyze_state"));
                    cloudService.bh = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("bh")), "null", "");
                    cloudService.requestTime = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("requestTime")), "null", "");
                    cloudService.isLongPolygon = cursorRoot.getInt(cursorRoot.getColumnIndex("long_ploygon")) == 1;
                    cloudService.typeMark = cursorRoot.getInt(cursorRoot.getColumnIndex("f_mark"));
                    cloudService.pdfPath = cursorRoot.getString(cursorRoot.getColumnIndex("pdf_path"));
                    SurveyApp app = (SurveyApp) mContext.getApplicationContext();
                    // The query only returns f_mark 1 rows, so the analyse node list is the one
                    // used here.
                    List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(cloudService.typeMark == 1 ? app.getAnalyseNodeList() : app.getCloudNodeList());
                    if (CollectionUtil.isNotEmpty(cloudTags)) {
                        for (CloudTag cloudTag : cloudTags) {
                            if (cloudTag.getTag().contains(cloudService.tag) || cloudService.tag.contains(cloudTag.getTag())) {
                                for (BaseCloudService miniCloudService : cloudServiceRoot.getCloudServices()) {
                                    if (miniCloudService.tag.contains(cloudService.tag) || cloudService.tag.contains(miniCloudService.tag)) {
                                        int compare = cloudService.resultTime.compareTo(miniCloudService.requestTime);
                                        if (compare >= 0) {
                                            cloudServiceRoot.getCloudServices().remove(miniCloudService);
                                        }
                                        break;
                                    }
                                }
                                // Unlike the list method, each merged row overwrites name, time,
                                // address and fromId, so the last tag processed decides them.
                                if (!TextUtils.isEmpty(cloudService.bh)) {
                                    cloudServiceRoot.setName(cloudService.bh);
                                }
                                String resultTime = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("requestTime")), "null", "");
                                if (!TextUtils.isEmpty(resultTime)) {
                                    cloudServiceRoot.setTime(resultTime);
                                }
                                String address = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("locationName")), "null", "");
                                if (!TextUtils.isEmpty(address)) {
                                    cloudServiceRoot.setAddress(address);
                                }
                                String fromId = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("fromId")), "null", "");
                                if (!TextUtils.isEmpty(fromId)) {
                                    cloudServiceRoot.setFromId(fromId);
                                }
                                boolean isFavorite = cursorRoot.getInt(cursorRoot.getColumnIndex("isFavorite")) == 1;
                                if (isFavorite) {
                                    cloudServiceRoot.setFavorite(true);
                                }
                                // The root's typeMark follows the last service added.
                                cloudServiceRoot.setTypeMark(cloudService.typeMark);
                                cloudServiceRoot.getCloudServices().add(cloudService);
                                break;
                            }
                        }
                    }
                }
            }
            setCloudServiceRootName(cloudServiceRoot);
        } catch (Exception ex) {
            msg.append("getRootCloudAnalyseFromDbByRequestId error: ");
            msg.append(ex.toString());
            LogUtils2.writeCrashLog(mContext, "getRootCloudAnalyseFromDbByRequestId error: " + ex.getMessage());
            return false;
        } finally {
            if (cursorService != null)
                cursorService.close();
            if (cursorRoot != null)
                cursorRoot.close();
        }
        return true;
    }

    /**
     * Counts distinct requestIds that match the same filters as the list query, for working out
     * page totals. Returns 0 on error, which only a non-empty msg tells apart from no matches.
     */
    public int getRootCloudQueryCount(int fromType,  // 0-全部 1-采集分析 2-借用分析
                                            boolean onlyShowFavorites,
                                            String keyword,
                                            SortType sortType,
                                            int typeMark,
                                            StringBuffer msg) {
        msg.setLength(0);

        Cursor cursorRoot = null;
        int count = 0;

        try {
            //先从数据库取出符合条件的RequestId
            String query = String.format(Locale.getDefault(),"select count(distinct(requestId)) from %s " +
                    "where mod = %d and isPreview != 1 ",
                    "Basic",CloudMod.Normal.getValue()
            );
            StringBuilder whereSql = new StringBuilder();
            String[] selectionArgs = null;

            if (!TextUtils.isEmpty(keyword)) {
                whereSql.append( " and ( bh like ?  or locationName like ? ) ");
                selectionArgs = new String[]{"%" + keyword + "%", "%" + keyword + "%"};
            }

            if (fromType == 1) { // 采集分析
                whereSql.append( " and (fromId is null or fromId == '') ");
            }
            else if (fromType == 2) { // 借用分析
                whereSql.append( " and (fromId is not null and fromId <> '') ");
            }

            if (onlyShowFavorites) {
                whereSql.append( " and isFavorite == 1 ");
            }

            // f_mark is filtered on the rows themselves here, while the list query applies it only
            // when fetching tags.
            whereSql.append(typeMark == 1?" and f_mark == 1 ":" and f_mark != 1 ");

            // Ordering does not change the single count row.
            if (sortType == SortType.Desc) {
                whereSql.append( " order by requestTime desc ");
            }else if(sortType == SortType.Asc){
                whereSql.append(" order by requestTime asc ");
            }

            query += whereSql.toString();

            cursorRoot = m_DbCloud.rawQuery(query, selectionArgs);
            if (cursorRoot.moveToNext()) {
                count = cursorRoot.getInt(0);
            }
        }
        catch (Exception ex) {
            msg.append("getRootCloudQueryCount error: ");
            msg.append(ex.toString());
            LogUtils2.writeCrashLog(mContext, "getRootCloudQueryCount error: " + ex.getMessage());
            return 0;
        }
        finally {
            if (cursorRoot != null)
                cursorRoot.close();
        }
        return count;
    }

    /**
     * 由查询ID获取查询
     */
    public boolean getRootCloudQueryFromDbByRequestId(CloudServiceRoot cloudServiceRoot, StringBuffer strResult) {
        // Builds one root from the latest row of each distinct tag of the request, leaving out
        // rows with f_mark 1. strResult must not be null. Returns false on any exception, and the
        // root then keeps whatever services were attached before it.
        boolean result = true;
        Cursor cursor = null;
        Cursor cursor2 = null;
        if (cloudServiceRoot == null) {
            // This message is appended before the buffer is cleared, so any earlier contents stay
            // in front of it.
            strResult.append("getRootCloudQueryFromDbByRequestId error: cloudServiceRoot cannot be null");
            return false;
        }

        strResult.setLength(0);
        if (cloudServiceRoot.getCloudServices() != null) {
            cloudServiceRoot.getCloudServices().clear();// 无论是哪种方式都先清一次再添加
        }
        try {
            String sqlCmd = String.format(
                    Locale.getDefault(),
                    "select distinct(tag) from %s where requestId = ? and f_mark != %d", "Basic",
                    1);
            cursor = m_DbCloud.rawQuery(sqlCmd, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
            while (cursor.moveToNext()) {
                String strTag = StringUtil.getString(cursor.getString(0), "null", "");
                // An empty tag would be contained in every node tag and so match everything, so it
                // is skipped.
                if (TextUtils.isEmpty(strTag)) {
                    continue;
                }
                sqlCmd = String.format(
                        Locale.getDefault(),
                        "select * from %s where requestId = ? and tag = ? and f_mark != %d order by requestTime desc limit 1",
                        "Basic", 1);
                cursor2 = m_DbCloud.rawQuery(sqlCmd, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), strTag});
                while (cursor2.moveToNext()) {
                    CloudService cloudService = new CloudService();
                    cloudService.id = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("id")), "null", "");
                    cloudService.nodeId = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("nodeId")), "null", "");
                    cloudService.requestId = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("requestId")), "null", "");
                    cloudService.tag = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("tag")), "null", "");
                    cloudService.state = cursor2.getInt(cursor2.getColumnIndex("analyze_state"));
                    cloudService.bh = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("bh")), "null", "");
                    cloudService.requestTime = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("requestTime")), "null", "");
                    cloudService.isLongPolygon = cursor2.getInt(cursor2.getColumnIndex("long_ploygon")) == 1;
                    cloudService.typeMark = cursor2.getInt(cursor2.getColumnIndex("f_mark"));

                    SurveyApp context = (SurveyApp) mContext.getApplicationContext();
                    List<CloudTag> listCloudTags;
                    // The row's own mark picks the node list. Mark 1 is checked against the
                    // analyse nodes, and any other mark against the cloud nodes.
                    if (cloudService.typeMark == 1) {
                        listCloudTags = CloudUtil.getCloudTagsFromNodes(context.getAnalyseNodeList());
                    } else {
                        listCloudTags = CloudUtil.getCloudTagsFromNodes(context.getCloudNodeList());
                    }
                    if (CollectionUtil.isEmpty(listCloudTags)) {
                        continue;
                    }
                    // Tags match when either one contains the other, so a row tag "ab" matches
                    // node tags "a" and "abc". The break below attaches each service at most once,
                    // even when several node tags match.
                    for (CloudTag tmpTag : listCloudTags) {
                        // filter!!!
                        if (tmpTag.getTag().contains(cloudService.tag) || cloudService.tag.contains(tmpTag.getTag())) {
                            //去重
                            Iterator<CloudService> iterator = cloudServiceRoot.getCloudServices().iterator();
                            while (iterator.hasNext()) {
                                CloudService timeCloudService = iterator.next();
                                if (timeCloudService.tag.contains(cloudService.tag) || cloudService.tag.contains(timeCloudService.tag)) {
                                    //说明就是这个服务,当前的要大才去掉,不然不去掉
                                    if (cloudService.resultTime.compareTo(timeCloudService.requestTime) >= 0) {
                                        iterator.remove();
                                    }
                                    break;
                                }
                            }
                            // Root fields are overwritten by every matched service, so the last
                            // one processed wins. The favorite flag is only ever set, never
                            // cleared.
                            if (!TextUtils.isEmpty(cloudService.bh)) {
                                cloudServiceRoot.setName(cloudService.bh);
                            }
                            String strLoc = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("requestTime")), "null", "");
                            if (!TextUtils.isEmpty(strLoc)) {
                                cloudServiceRoot.setTime(strLoc);
                            }
                            strLoc = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("locationName")), "null", "");
                            if (!TextUtils.isEmpty(strLoc)) {
                                cloudServiceRoot.setAddress(strLoc);
                            }
                            strLoc = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("fromId")), "null", "");
                            if (!TextUtils.isEmpty(strLoc)) {
                                cloudServiceRoot.setFromId(strLoc);
                            }
                            int fav = cursor2.getInt(cursor2.getColumnIndex("isFavorite"));
                            if (fav == 1) {
                                cloudServiceRoot.setFavorite(true);
                            }
                            cloudServiceRoot.setTypeMark(cloudService.typeMark);

                            cloudServiceRoot.getCloudServices().add(cloudService);
                            break;
                        }
                    }
                }
            }
            setCloudServiceRootName(cloudServiceRoot);
        } catch (Exception e) {
            strResult.append("getRootCloudQueryFromDbByRequestId error: ");
            strResult.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "getRootCloudQuerysFromDb error: " + e.getMessage());
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (cursor2 != null) {
                cursor2.close();
                cursor2 = null;
            }
        }
        return result;
    }

    /**
     * Fills cloudServiceRoots with one root per request that is in normal mod and is not a
     * preview, each taken at its latest requestTime. isPrivate 1 keeps rows without fromId, 2
     * keeps rows with one, and any other value adds no filter. type 1 loads tags with f_mark 1
     * against the analyse nodes, and any other value loads the rest against the cloud nodes.
     * strResult must not be null.
     */
    public boolean getRootCloudQuerysFromDb(List<CloudServiceRoot> cloudServiceRoots, int isPrivate, boolean isFavorited, String key, SortType sortType
            , int type
            , int cPageIndex, int cPageSize, StringBuffer strResult) {
        boolean result = true;
        Cursor cursor = null;
        if (cloudServiceRoots == null) {
            strResult.append("getRootCloudQuerysFromDb error: cloudServiceRoots cannot be null");
            return false;
        }

        strResult.setLength(0);
        cloudServiceRoots.clear();

        try {
            // The correlated subquery keeps only the row whose requestTime is the maximum for that
            // requestId. SQLite table names ignore case, so "basic" here is the same table.
            String sqlCmdBase = String.format(
                    Locale.getDefault(),
                    "select distinct(requestId) as k, requestTime from %s where mod = %d and isPreview != 1 and requestTime = (select max(requestTime) from basic where requestId = k ) ",
                    "Basic", CloudMod.Normal.getValue());

            // Clauses are appended in SQL order: filters first, then order by, then limit, since
            // each must follow the one before it.
            StringBuilder sqlCmdSelecter = new StringBuilder();
            String[] selectionArgs = null;
            {
                //Key
                if (!TextUtils.isEmpty(key)) {
                    // the search key is bound as an argument instead of being pasted into the SQL
                    sqlCmdSelecter.append(" and ( bh like ?  or locationName like ? ) ");
                    // Both placeholders get the same pattern. With no key the arguments stay null
                    // and the SQL has no placeholders, so the counts always agree.
                    selectionArgs = new String[]{"%" + key + "%", "%" + key + "%"};
                }
                //IsPrivate
                if (isPrivate == 1) {
                    sqlCmdSelecter.append(" and (fromId is null or fromId == '') ");
                } else if (isPrivate == 2) {
                    sqlCmdSelecter.append(" and (fromId is not null and fromId <> '') ");
                }
                //IsFavorited
                if (isFavorited) {
                    sqlCmdSelecter.append(" and isFavorite == 1 ");
                }
                //SortType
                if (sortType == SortType.Desc) {
                    sqlCmdSelecter.append(" order by requestTime desc ");
                } else if (sortType == SortType.Asc) {
                    sqlCmdSelecter.append(" order by requestTime asc ");
                }
                //PageIndex,PageSize
                if (cPageIndex >= 0) {
                    sqlCmdSelecter.append("  Limit " + String.valueOf(cPageSize) + " Offset " + String.valueOf(cPageIndex * cPageSize));
                }
            }

            String sqlCmd = sqlCmdBase + sqlCmdSelecter.toString();
            cursor = m_DbCloud.rawQuery(sqlCmd, selectionArgs);
            while (cursor.moveToNext()) {
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("k")), "null", ""));
                cloudServiceRoot.setTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", ""));
                if (type != 1) {
                    sqlCmd = String.format(
                            Locale.getDefault(),
                            "select distinct(tag) from %s where requestId = ? and f_mark != %d ", "Basic",
                            1);
                } else {
                    sqlCmd = String.format(
                            Locale.getDefault(),
                            "select distinct(tag) from %s where requestId = ? and f_mark == %d ", "Basic",
                            1);
                }
                Cursor cursor2 = m_DbCloud.rawQuery(sqlCmd, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
                while (cursor2.moveToNext()) {
                    String strTag = StringUtil.getString(cursor2.getString(0), "null", "");
                    if (TextUtils.isEmpty(strTag)) {
                        continue;
                    }
                    sqlCmd = String.format(
                            Locale.getDefault(),
                            "select * from %s where requestId = ? and tag = ? order by requestTime desc limit 1",
                            "Basic");
                    // Unlike the tag query above, this lookup does not filter on f_mark, so it
                    // takes the latest row for the tag whatever its mark.
                    Cursor cursor3 = m_DbCloud.rawQuery(sqlCmd, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), strTag});
                    while (cursor3.moveToNext()) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("id")), "null", "");
                        cloudService.nodeId = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("nodeId")), "null", "");
                        cloudService.requestId = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("requestId")), "null", "");
                        cloudService.tag = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("tag")), "null", "");
                        cloudService.state = cursor3.getInt(cursor3.getColumnIndex("analyze_state"));
                        cloudService.bh = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("bh")), "null", "");
                        cloudService.requestTime = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("requestTime")), "null", "");
                        cloudService.resultTime = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("resultTime")), "null", "");
                        cloudService.isLongPolygon = cursor3.getInt(cursor3.getColumnIndex("long_ploygon")) == 1;

                        SurveyApp context = (SurveyApp) mContext.getApplicationContext();
                        List<CloudTag> listCloudTags;
                        if (type != 1) {
                            listCloudTags = CloudUtil.getCloudTagsFromNodes(context.getCloudNodeList());
                        } else {
                            listCloudTags = CloudUtil.getCloudTagsFromNodes(context.getAnalyseNodeList());
                        }
                        if (CollectionUtil.isEmpty(listCloudTags)) {
                            continue;
                        }
                        // k对应的服务
                        for (CloudTag tmpTag : listCloudTags) {
                            // filter!!!
                            if (tmpTag.getTag().contains(cloudService.tag) || cloudService.tag.contains(tmpTag.getTag())) {
                                //去重
                                Iterator<CloudService> iterator = cloudServiceRoot.getCloudServices().iterator();
                                // Only the first existing service whose tag overlaps is examined.
                                // Times are compared as strings, so the order is lexical, which
                                // follows time order only for fixed-width time text. Either way,
                                // the new service is still added below.
                                while (iterator.hasNext()) {
                                    CloudService timeCloudService = iterator.next();
                                    if (timeCloudService.tag.contains(cloudService.tag) || cloudService.tag.contains(timeCloudService.tag)) {
                                        //说明就是这个服务,当前的要大才去掉,不然不去掉
                                        if (cloudService.resultTime.compareTo(timeCloudService.requestTime) >= 0) {
                                            iterator.remove();
                                        }
                                        break;
                                    }
                                }
                                // Unlike the single-root loader, only the first non-empty value is
                                // kept for each field. The time was already set from the request
                                // row, so it is filled here only when that was empty.
                                if (!TextUtils.isEmpty(cloudService.bh) && TextUtils.isEmpty(cloudServiceRoot.getName())) {
                                    cloudServiceRoot.setName(cloudService.bh);
                                }
                                String strLoc = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("requestTime")), "null", "");
                                if (!TextUtils.isEmpty(strLoc) && TextUtils.isEmpty(cloudServiceRoot.getTime())) {
                                    cloudServiceRoot.setTime(strLoc);
                                }
                                strLoc = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("locationName")), "null", "");
                                if (!TextUtils.isEmpty(strLoc) && TextUtils.isEmpty(cloudServiceRoot.getAddress())) {
                                    cloudServiceRoot.setAddress(strLoc);
                                }
                                strLoc = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("fromId")), "null", "");
                                if (!TextUtils.isEmpty(strLoc) && TextUtils.isEmpty(cloudServiceRoot.getFromId())) {
                                    cloudServiceRoot.setFromId(strLoc);
                                }
                                int fav = cursor3.getInt(cursor3.getColumnIndex("isFavorite"));
                                if (fav == 1) {
                                    cloudServiceRoot.setFavorite(true);
                                }

                                List<CloudService> shixuServices = CloudUtil.splitShixuCloudService(cloudService, context.getCloudNodeList());
                                if (CollectionUtil.isNotEmpty(shixuServices)) {
                                    for (CloudService service : shixuServices) {
                                        // A service already in the root is not added again, so the
                                        // same service reached through two tags appears once.
                                        if (!CloudUtil.containCloudService(cloudServiceRoot.getCloudServices(), service)) {
                                            cloudServiceRoot.getCloudServices().add(service);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // Each per-tag cursor is closed before the next query opens.
                    cursor3.close();
                }
                cursor2.close();

                // The root's mark is the requested type, not the mark of any row.
                cloudServiceRoot.setTypeMark(type);
                setCloudServiceRootName(cloudServiceRoot);
                // Roots with no matched services are dropped, so a page can hold fewer than
                // cPageSize roots even when more requests exist.
                if (cloudServiceRoot.getCloudServices().size() > 0) {
                    cloudServiceRoots.add(cloudServiceRoot);
                }
            }
        } catch (Exception e) {
            strResult.append("getRootCloudQuerysFromDb error: ");
            strResult.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "getRootCloudQuerysFromDb error: " + e.getMessage());
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Lists the child records of parentId in ascending requestTime order. strResult may be null.
     * An empty parentId or a null list counts as success and returns before the list is cleared,
     * so its old contents stay.
     */
    public boolean getVipCloudQuerysFromDb(String parentId, List<BaseCloudService> cloudServiceRoots, StringBuffer strResult) {
        boolean result = true;
        Cursor cursor = null;

        if (strResult != null) {
            strResult.setLength(0);
        }
        if (TextUtils.isEmpty(parentId) || cloudServiceRoots == null) {
            return true;//成功
        }


        cloudServiceRoots.clear();
        try {
            String sqlCmd = String.format(
                    Locale.getDefault(),
                    "select * from %s where parentId = ? order by requestTime asc", "Basic");
            cursor = m_DbCloud.rawQuery(sqlCmd, new String[]{parentId});

            while (cursor.moveToNext()) {
                BaseCloudService cloudService = new BaseCloudService();
                cloudService.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                cloudService.parentId = parentId;
                cloudService.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                cloudService.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
                // removeDuplicate runs after the exchange type is read and before the display type
                // may be derived from it below.
                cloudService.removeDuplicate();
                cloudService.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");
                // The display type falls back to one derived from the exchange type only when the
                // stored choice is empty.
                if (TextUtils.isEmpty(cloudService.analyzeType_choose)) {
                    cloudService.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(cloudService.analyzeType_exchange);
                }
                cloudService.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
                cloudService.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");

                cloudServiceRoots.add(cloudService);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (strResult != null) {
                strResult.append("getVipCloudQuerysFromDb error: " + e.getMessage());
            }
            LogUtils2.writeCrashLog(mContext, "getVipCloudQuerysFromDb error: " + e.getMessage());
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 判断是否存在查询分析中的查询
     */
    public boolean hasAnalysingCloud(StringBuffer strResult) {
        // True when any row has analyze_state 0, which the method doc counts as still analysing.
        // strResult must not be null. On an exception this returns false, the same as finding
        // none, so only the message in strResult tells them apart.
        boolean result = false;
        Cursor cursor = null;

        strResult.setLength(0);
        try {
            String sqlCmd = String.format(
                    Locale.getDefault(),
                    "select * from %s where analyze_state = %d", "Basic",
                    0);
            cursor = m_DbCloud.rawQuery(sqlCmd, null);
            if (cursor.moveToNext()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            strResult.append("hasAnalysingCloud error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    //综合分析 专题图
    public boolean importCloudAggregateImageNew(AggregateImageEntity entity, StringBuffer er) {
        // A null entity, or one missing cloudId or id, is skipped and still counts as success, and
        // er is left as it was.
        if (entity != null && !TextUtils.isEmpty(entity.cloudId) && !TextUtils.isEmpty(entity.id)) {
            er.setLength(0);

            try {
                // Deleting any row with the same cloudId and id first means a re-import replaces
                // the earlier result instead of adding a second row.
                String sqlFormat = "delete from %s where cloudId = ? and id = ?";
                String sql = String.format(sqlFormat,
                        "Aggregate_Analyze_Image");
                // If m_DbCloud has not been opened, the NullPointerException is caught below and
                // the method returns false.
                m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
            } catch (Exception e) {
                er.append("删除综合分析截图结果失败：" + e.getMessage());
                LogUtils2.writeCrashLog(mContext, "删除综合分析截图结果失败：" + e.getMessage());
                return false;
            }

            try {
                // imageSubType goes into the SQL text through %d, so it must be an integer type.
                // Any other type makes String.format throw, and the catch turns that into a false
                // return.
                String sqlFormat = "insert into %s(id, cloudId, analyze_name, image_type, layer_pic, image_path, image_subtype) values (?, ?, ?,  ?, ?, ?, %d)";
                String sql = String.format(Locale.getDefault(), sqlFormat,
                        "Aggregate_Analyze_Image",
                        entity.imageSubType);

                // The order must match the six ? placeholders. String.valueOf stores a null field
                // as the text "null", not SQL NULL. layerPic is passed as it is.
                Object[] value = {entity.id,
                        entity.cloudId,
                        String.valueOf(entity.analyzeName),
                        String.valueOf(entity.imageType),
                        entity.layerPic,
                        String.valueOf(entity.imgPath)};
                m_DbCloud.execSQL(sql, value);

            } catch (Exception e) {
                er.append("importCloudAggregateImageNew error: " + e.toString());
                LogUtils2.writeCrashLog(mContext, "importCloudAggregateImageNew error: " + e.toString());
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Keeps going after a failed entity and returns false if any entity failed. An empty or null
     * list returns true without clearing er.
     */
    public boolean importCloudAggregateImageNew(List<AggregateImageEntity> imageEntityList, StringBuffer er) {
        boolean bRet = true;
        if (CollectionUtil.isEmpty(imageEntityList))
            return bRet;
        er.setLength(0);
        // Each valid entity clears er before it runs, so er ends up describing only the last valid
        // entity. A false result can therefore come with an empty er.
        for (AggregateImageEntity imageEntity : imageEntityList) {
            if (!importCloudAggregateImageNew(imageEntity, er))
                bRet = false;
        }
        return bRet;
    }

    //综合分析结果
    public boolean importCloudAggregateNew(AggregateEntity entity, StringBuffer er) {//根据cloudid删除之前的内容
        // Like the image importer: skipped entities count as success, and an existing row with the
        // same cloudId and id is replaced.
        if (entity != null && !TextUtils.isEmpty(entity.cloudId) && !TextUtils.isEmpty(entity.id)) {
            er.setLength(0);
            try {
                String sqlFormat = "delete from %s where cloudId = ? and id = ?";
                String sql = String.format(sqlFormat,
                        "Aggregate_Analyze");
                m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
            } catch (Exception e) {
                er.append("删除综合分析结果失败：" + e.getMessage());
                LogUtils2.writeCrashLog(mContext, "删除综合分析结果失败：" + e.getMessage());
                return false;
            }

            try {
                // Both text values go through String.valueOf, so a null name or content is stored
                // as "null".
                String sqlFormat = "insert into %s(id, cloudId, analyze_name, content) values (?, ?, ?,  ?)";
                String sql = String.format(Locale.getDefault(), sqlFormat,
                        "Aggregate_Analyze");
                m_DbCloud.execSQL(sql, new Object[]{entity.id,
                        entity.cloudId,
                        String.valueOf(entity.analyzeName),
                        String.valueOf(entity.content)});

            } catch (Exception e) {
                er.append("importCloudAggregateNew error: " + e.toString());
                LogUtils2.writeCrashLog(mContext, "importCloudAggregateNew error: " + e.toString());
                return false;
            }
            return true;
        }
        return true;
    }

    public boolean importCloudAggregateNew(List<AggregateEntity> entityList, StringBuffer er) {
        boolean bRet = true;
        if (CollectionUtil.isEmpty(entityList))
            return bRet;
        er.setLength(0);
        for (AggregateEntity entity : entityList) {
            if (!importCloudAggregateNew(entity, er))
                bRet = false;
        }
        return bRet;
    }

    //建设用地供应结果
    public boolean importCloudCqJsydgy(CqJsydgyEntity entity, StringBuffer er) {
        if (entity != null && !TextUtils.isEmpty(entity.cloudId) && !TextUtils.isEmpty(entity.id)) {
            er.setLength(0);
            try {
                String sqlFormat = "delete from %s where cloudId = ? and id = ?";
                String sql = String.format(sqlFormat,
                        "CqJsydgy_Analyze");
                m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
            } catch (Exception e) {
                er.append("删除原有建设用地供应分析结果失败：" + e.getMessage());
                // er was cleared at the start of this call, so the crash log holds only this
                // entity's message.
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }

            try {
                // The seven text values are bound, but mj, zmj and percent are written into the
                // SQL text with %f, which prints six decimals. For example, an mj of 12.5 becomes
                // 12.500000.
                String sqlFormat = "insert into %s(id, cloudId, date, xmmc, pzwh, tdyt, year, mj, zmj, percent) values (?, ?, ?, ?, ?, ?, ?, %f, %f, %f)";
                String sql = String.format(Locale.US, sqlFormat,
                        "CqJsydgy_Analyze",
                        entity.mj,
                        entity.zmj,
                        entity.percent);
                m_DbCloud.execSQL(sql, new Object[]{entity.id,
                        entity.cloudId,
                        String.valueOf(entity.date),
                        String.valueOf(entity.xmmc),
                        String.valueOf(entity.pzwh),
                        String.valueOf(entity.tdyt),
                        String.valueOf(entity.year)});

            } catch (Exception e) {
                er.append("importCloudCqJsydgy error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }
            return true;
        }
        return true;
    }

    public boolean importCloudCqJsydgy(List<CqJsydgyEntity> entityList, StringBuffer er) {
        boolean bRet = true;
        if (CollectionUtil.isEmpty(entityList))
            return bRet;
        er.setLength(0);
        for (CqJsydgyEntity entity : entityList) {
            if (!importCloudCqJsydgy(entity, er))
                bRet = false;
        }
        return bRet;
    }

    //建设用地批准结果
    public boolean importCloudCqJsydpz(CqJsydpzEntity entity, StringBuffer er) {
        if (entity != null && !TextUtils.isEmpty(entity.cloudId) && !TextUtils.isEmpty(entity.id)) {
            er.setLength(0);
            try {
                String sqlFormat = "delete from %s where cloudId = ? and id = ?";
                String sql = String.format(sqlFormat,
                        "CqJsydpz_Analyze");
                m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
            } catch (Exception e) {
                er.append("删除原有建设用地批准分析结果失败：" + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }

            try {
                // This uses the same split as the supply table: six bound values, then mj, zmj and
                // percent inlined with %f.
                String sqlFormat = "insert into %s(id, cloudId, date, xmmc, pzwh, pzsj, mj, zmj, percent) values (?, ?, ?, ?, ?, ?, %f, %f, %f)";
                String sql = String.format(Locale.US, sqlFormat,
                        "CqJsydpz_Analyze",
                        entity.mj,
                        entity.zmj,
                        entity.percent);
                m_DbCloud.execSQL(sql, new Object[]{entity.id,
                        entity.cloudId,
                        String.valueOf(entity.date),
                        String.valueOf(entity.xmmc),
                        String.valueOf(entity.pzwh),
                        String.valueOf(entity.pzsj)});

            } catch (Exception e) {
                er.append("importCloudCqJsydpz error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }
            return true;
        }
        return true;
    }

    public boolean importCloudCqJsydpz(List<CqJsydpzEntity> entityList, StringBuffer er) {
        boolean bRet = true;
        if (CollectionUtil.isEmpty(entityList))
            return bRet;
        er.setLength(0);
        for (CqJsydpzEntity entity : entityList) {
            if (!importCloudCqJsydpz(entity, er))
                bRet = false;
        }
        return bRet;
    }

    //土地储备结果
    public boolean importCloudCqtdcb(CqtdcbEntity entity, StringBuffer er) {
        if (entity != null && !TextUtils.isEmpty(entity.cloudId) && !TextUtils.isEmpty(entity.id)) {
            er.setLength(0);
            try {
                String sqlFormat = "delete from %s where cloudId = ? and id = ?";
                String sql = String.format(sqlFormat,
                        "Cqtdcb_Analyze");
                m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
            } catch (Exception e) {
                er.append("删除原有土地储备分析结果失败：" + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }

            try {
                // Six bound values come first, then the three numbers inlined with %f, in the same
                // order as the column list.
                String sqlFormat = "insert into %s(id, cloudId, date, cbjgmc, cbpwh, cblx, mj, zmj, percent) values (?, ?, ?, ?, ?, ?, %f, %f, %f)";
                String sql = String.format(Locale.US, sqlFormat,
                        "Cqtdcb_Analyze",
                        entity.mj,
                        entity.zmj,
                        entity.percent);
                m_DbCloud.execSQL(sql, new Object[]{entity.id,
                        entity.cloudId,
                        String.valueOf(entity.date),
                        String.valueOf(entity.cbjgmc),
                        String.valueOf(entity.cbpwh),
                        String.valueOf(entity.cblx)});

            } catch (Exception e) {
                er.append("importCloudCqtdcb error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }
            return true;
        }
        return true;
    }

    public boolean importCloudCqtdcb(List<CqtdcbEntity> entityList, StringBuffer er) {
        boolean bRet = true;
        if (CollectionUtil.isEmpty(entityList))
            return bRet;
        er.setLength(0);
        for (CqtdcbEntity entity : entityList) {
            if (!importCloudCqtdcb(entity, er))
                bRet = false;
        }
        return bRet;
    }

    //地灾风险
    public boolean importCloudDzfx(DzfxEntity entity, StringBuffer er) {
        if (entity != null && !TextUtils.isEmpty(entity.cloudId) && !TextUtils.isEmpty(entity.id)) {
            er.setLength(0);
            try {
                String sqlFormat = "delete from %s where cloudId = ? and id = ?";
                String sql = String.format(sqlFormat,
                        "DZFX_Analyze");
                m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
            } catch (Exception e) {
                er.append("删除原有地灾风险分析结果失败：" + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }

            try {
                // The entity's mj is stored in the area column. Both numbers are inlined with %f.
                String sqlFormat = "insert into %s(id, cloudId, date, level, area, percent) values (?, ?, ?, ?, %f, %f)";
                String sql = String.format(Locale.US, sqlFormat,
                        "DZFX_Analyze",
                        entity.mj,
                        entity.percent);
                m_DbCloud.execSQL(sql, new Object[]{entity.id,
                        entity.cloudId,
                        String.valueOf(entity.date),
                        String.valueOf(entity.level)});

            } catch (Exception e) {
                er.append("importCloudDzfx error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }
            return true;
        }
        return true;
    }

    public boolean importCloudDzfx(List<DzfxEntity> entityList, StringBuffer er) {
        boolean bRet = true;
        if (CollectionUtil.isEmpty(entityList))
            return bRet;
        er.setLength(0);
        for (DzfxEntity entity : entityList) {
            if (!importCloudDzfx(entity, er))
                bRet = false;
        }
        return bRet;
    }

    //地灾隐患
    public boolean importCloudDzyh(DzyhEntity entity, StringBuffer er) {
        if (entity != null && !TextUtils.isEmpty(entity.cloudId) && !TextUtils.isEmpty(entity.id)) {
            er.setLength(0);
            try {
                String sqlFormat = "delete from %s where cloudId = ? and id = ?";
                String sql = String.format(sqlFormat,
                        "DZYH_Analyze");
                m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
            } catch (Exception e) {
                er.append("删除原有地灾隐患分析结果失败：" + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }

            try {
                // count is inlined with %d, so it must be an integer type, or the format call
                // throws and the method returns false.
                String sqlFormat = "insert into %s(id, cloudId, date, name, lx, count) values (?, ?, ?, ?, ?, %d)";
                String sql = String.format(Locale.getDefault(), sqlFormat,
                        "DZYH_Analyze",
                        entity.count);
                m_DbCloud.execSQL(sql, new Object[]{entity.id,
                        entity.cloudId,
                        String.valueOf(entity.date),
                        String.valueOf(entity.name),
                        String.valueOf(entity.lx)});

            } catch (Exception e) {
                er.append("importCloudDzyh error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }
            return true;
        }
        return true;
    }

    public boolean importCloudDzyh(List<DzyhEntity> entityList, StringBuffer er) {
        boolean bRet = true;
        if (CollectionUtil.isEmpty(entityList))
            return bRet;
        er.setLength(0);
        for (DzyhEntity entity : entityList) {
            if (!importCloudDzyh(entity, er))
                bRet = false;
        }
        return bRet;
    }

    /**
     * Unlike the other single-entity importers, this one only inserts and needs only cloudId. The
     * list overload removes the old rows. The entity's cloudId is stored in the id column.
     */
    public boolean importCloudFarmNew(PlanFarmEntity entity, StringBuffer er) {
        // er is cleared even when the entity is then skipped.
        er.setLength(0);
        if (entity == null || TextUtils.isEmpty(entity.cloudId))
            return true;
        try {
            String sqlFormat = "insert into %s(id, type, mj, percent, date) values (?, ?, %f, %f, ?)";
            String sql = String.format(Locale.US, sqlFormat,
                    "PrimeFarm_Analyze",
                    entity.mj,
                    entity.percent);
            m_DbCloud.execSQL(sql, new Object[]{entity.cloudId,
                    String.valueOf(entity.type),
                    String.valueOf(entity.date)});

        } catch (Exception e) {
            er.append("importCloudFarmNew  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "importCloudFarmNew error：" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Old rows are removed once, by the first entity's cloudId, before any insert. The list is
     * therefore expected to hold results for a single cloudId. Entities with another cloudId are
     * added without their old rows being removed.
     */
    public boolean importCloudFarmNew(List<PlanFarmEntity> farmEntities, StringBuffer er) {
        boolean bRet = true;
        if (CollectionUtil.isEmpty(farmEntities))
            return bRet;
        er.setLength(0);
        try {
            //删除原有基本农田分析结果
            String sqlFormat = "delete from %s where id = ?";
            String sql = String.format(sqlFormat,
                    "PrimeFarm_Analyze");
            // With String.valueOf, a null cloudId is matched as the text "null", the same text the
            // insert would store for it.
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(farmEntities.get(0).cloudId)});
        } catch (Exception e) {
            er.append("删除原有基本农田分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(mContext, "删除原有基本农田分析结果失败：" + e.getMessage());
            return false;
        }
        // If the delete failed, the method has already returned false before any insert, so the
        // existing rows stay as they were.
        for (PlanFarmEntity farm : farmEntities) {
            if (!importCloudFarmNew(farm, er))
                bRet = false;
        }
        return bRet;
    }

    //从下载目录中读取导入数据
    public synchronized boolean importCloudFromDownload(List<CloudNode> cloudNodes, String path, StringBuffer er) {
        er.setLength(0);
        // When the open fails, nothing has been imported and er holds the reason.
        if (!InitDbCloudDownload(path, er))
            return false;

        // autoEr carries a flag back from importCloudResultAuto, while er keeps the readable error
        // message.
        StringBuffer autoEr = new StringBuffer();
        if (!importCloudResultAuto(cloudNodes, autoEr, er)) {
            // When the flag is "self", the cloud record is left alone. Otherwise its status is set
            // to 3 for the cloud ID taken from the database path.
            if (!autoEr.toString().equals("self")) {//返回的标志参数
                Log.e("haha", "importCloudFromDownload: " + er);
                //更新云端表格旧标记
                String cloudID = getCloudIdFromDbPath(path);
                updateCloudBasic(cloudID, 3, "", false, er);
            }
            // The field is closed and set to null on the failure path too, so the next call always
            // opens the file again.
            if (m_DbCloudDownload != null) {
                m_DbCloudDownload.close();
                m_DbCloudDownload = null;
            }
            return false;
        }

        if (m_DbCloudDownload != null) {
            m_DbCloudDownload.close();
            m_DbCloudDownload = null;
        }
        return true;
    }

    //保护区分析结果
    public boolean importCloudGjfjq(GjfjqEntity entity, StringBuffer er) {//根据cloudid删除之前的内容
        // Skipped entities count as success, and an existing row with the same cloudId and id is
        // replaced before the insert.
        if (entity != null && !TextUtils.isEmpty(entity.cloudId) && !TextUtils.isEmpty(entity.id)) {
            er.setLength(0);
            try {
                String sqlFormat = "delete from %s where cloudId = ? and id = ?";
                String sql = String.format(sqlFormat,
                        "GJFJQ_Analyze");
                m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
            } catch (Exception e) {
                er.append("删除原有国家风景区分析结果失败：" + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }

            try {
                // mj is stored in the area column. Both numbers are inlined with %f, so an mj of
                // 3.25 is written as 3.250000.
                String sqlFormat = "insert into %s(id, cloudId, date, name, area, percent) values (?, ?, ?, ?, %f, %f)";
                String sql = String.format(Locale.US, sqlFormat,
                        "GJFJQ_Analyze",
                        entity.mj,
                        entity.percent);
                m_DbCloud.execSQL(sql, new Object[]{entity.id,
                        entity.cloudId,
                        String.valueOf(entity.date),
                        String.valueOf(entity.name)});

            } catch (Exception e) {
                er.append("importCloudGjfjq error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }
            return true;
        }
        return true;
    }

    public boolean importCloudGjfjq(List<GjfjqEntity> entityList, StringBuffer er) {
        boolean bRet = true;
        if (CollectionUtil.isEmpty(entityList))
            return bRet;
        er.setLength(0);
        for (GjfjqEntity entity : entityList) {
            if (!importCloudGjfjq(entity, er))
                bRet = false;
        }
        return bRet;
    }

    //保护区分析结果
    public boolean importCloudGjgy(GjgyEntity entity, StringBuffer er) {//根据cloudid删除之前的内容
        // This follows the same rules as the scenic-area importer, only with its own table.
        if (entity != null && !TextUtils.isEmpty(entity.cloudId) && !TextUtils.isEmpty(entity.id)) {
            er.setLength(0);
            try {
                String sqlFormat = "delete from %s where cloudId = ? and id = ?";
                String sql = String.format(sqlFormat,
                        "GJGY_Analyze");
                m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
            } catch (Exception e) {
                er.append("删除原有国家公园分析结果失败：" + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }

            try {
                // mj goes into the area column, and mj and percent are inlined with %f after the
                // four bound values.
                String sqlFormat = "insert into %s(id, cloudId, date, name, area, percent) values (?, ?, ?, ?, %f, %f)";
                String sql = String.format(Locale.US, sqlFormat,
                        "GJGY_Analyze",
                        entity.mj,
                        entity.percent);
                m_DbCloud.execSQL(sql, new Object[]{entity.id,
                        entity.cloudId,
                        String.valueOf(entity.date),
                        String.valueOf(entity.name)});

            } catch (Exception e) {
                er.append("importCloudGjgy error: " + e.getMessage());
                LogUtils2.writeCrashLog(mContext, er.toString());
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 插入常规用地分析结果
     */
    public boolean importCloudGjgy(List<GjgyEntity> gjgyEntities, StringBuffer infoBuffer) {
        boolean isSuccess = true;
        if (CollectionUtil.isEmpty(gjgyEntities)) {
            return true;
        }

        infoBuffer.setLength(0);
        for (GjgyEntity gjgyEntity : gjgyEntities) {
            if (!importCloudGjgy(gjgyEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 插入国家自然保护区分析数据
     */
    public boolean importCloudGjzrbhq(GjzrbhqEntity gjzrbhqEntity, StringBuffer infoBuffer) {
        if (gjzrbhqEntity == null || TextUtils.isEmpty(gjzrbhqEntity.cloudId)
                || TextUtils.isEmpty(gjzrbhqEntity.id)) {
            return true;
        }

        infoBuffer.setLength(0);
        try {

            // The delete and the insert are separate statements with no transaction around them.
            // If the insert fails, the old row is already gone and the method returns false.
            String sql = String.format("delete from %s where cloudId = ? and id = ?", "GJZRBHQ_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{gjzrbhqEntity.cloudId, gjzrbhqEntity.id});
        } catch (Exception e) {
            infoBuffer.append("删除原有国家自然保护区分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        try {
            String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, name, lx, area, percent) values (?, ?, ?, ?, ?, ?, ?)", "GJZRBHQ_Analyze");
            // The entity's mj is stored in the area column.
            m_DbCloud.execSQL(sql, new Object[]{gjzrbhqEntity.id, gjzrbhqEntity.cloudId, gjzrbhqEntity.date, gjzrbhqEntity.name, gjzrbhqEntity.lx, gjzrbhqEntity.mj, gjzrbhqEntity.percent});
        } catch (Exception e) {
            infoBuffer.append("importCloudGjzrbhq error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        return true;
    }

    /**
     * 插入国家自然保护区分析数据
     */
    public boolean importCloudGjzrbhq(List<GjzrbhqEntity> gjzrbhqEntities, StringBuffer infoBuffer) {
        boolean isSuccess = true;
        if (CollectionUtil.isEmpty(gjzrbhqEntities)) {
            return true;
        }

        infoBuffer.setLength(0);
        for (GjzrbhqEntity gjzrbhqEntity : gjzrbhqEntities) {
            if (!importCloudGjzrbhq(gjzrbhqEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 插入国情自然保护区分析数据
     */
    public boolean importCloudGqzrbhq(GqzrbhqEntity gqzrbhqEntity, StringBuffer infoBuffer) {
        if (gqzrbhqEntity == null || TextUtils.isEmpty(gqzrbhqEntity.cloudId)
                || TextUtils.isEmpty(gqzrbhqEntity.id)) {
            return true;
        }

        infoBuffer.setLength(0);
        try {

            String sql = String.format("delete from %s where cloudId = ? and id = ?", "GQZRBHQ_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{gqzrbhqEntity.cloudId, gqzrbhqEntity.id});
        } catch (Exception e) {
            infoBuffer.append("删除原有国情自然保护区分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        try {
            String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, datatype, name, area) values (?, ?, ?, ?, ?, ?)", "GQZRBHQ_Analyze");
            // The entity's mj goes into the area column. This table has a datatype column but no
            // percent column.
            m_DbCloud.execSQL(sql, new Object[]{gqzrbhqEntity.id, gqzrbhqEntity.cloudId, gqzrbhqEntity.date, gqzrbhqEntity.datatype, gqzrbhqEntity.name, gqzrbhqEntity.mj});
        } catch (Exception e) {
            infoBuffer.append("importCloudGqzrbhq error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        return true;
    }

    /**
     * 插入国情自然保护区分析数据
     */
    public boolean importCloudGqzrbhq(List<GqzrbhqEntity> gqzrbhqEntities, StringBuffer infoBuffer) {
        boolean isSuccess = true;
        if (CollectionUtil.isEmpty(gqzrbhqEntities)) {
            return true;
        }

        infoBuffer.setLength(0);
        for (GqzrbhqEntity gqzrbhqEntity : gqzrbhqEntities) {
            if (!importCloudGqzrbhq(gqzrbhqEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 插入截图
     */
    public boolean importCloudImageNew(String tableName, ImageEntity imageEntity, StringBuffer infoBuffer) {
        if (TextUtils.isEmpty(tableName) || imageEntity == null || TextUtils.isEmpty(imageEntity.cloudId)
                || TextUtils.isEmpty(imageEntity.id)) {
            return true;
        }
        infoBuffer.setLength(0);
        try {

            String sql = String.format("delete from %s where cloudId = ? and id = ?", tableName);
            m_DbCloud.execSQL(sql, new Object[]{imageEntity.cloudId, imageEntity.id});
        } catch (Exception e) {
            infoBuffer.append("删除" + tableName + "结果截图失败：" + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, "删除" + tableName + "结果截图失败：" + e.getMessage());
            return false;
        }
        try {
            // The columns are checked again for every entity, so tables with or without image_wkt
            // and image_path all accept the insert. The checks get infoBuffer as well.
            boolean hasWKTColumn = DbUtil.checkColumnExists2(m_DbCloud,
                    tableName, "image_wkt", infoBuffer);
            boolean hasPathColumn = DbUtil.checkColumnExists2(m_DbCloud,
                    tableName, "image_path", infoBuffer);

            String sql = "";
            Object[] params;

            // the insert only lists the optional columns that the table has
            if (hasWKTColumn && hasPathColumn) {
                sql = String.format(Locale.getDefault(),
                        "insert into %s(id, cloudId, date, image_wkt, layer_pic, image_path, image_type) " +
                                "values (?, ?, ?, ?, ?, ?, ?)", tableName);
                params = new Object[]{imageEntity.id, imageEntity.cloudId, imageEntity.date, imageEntity.wkt, imageEntity.layerPic, imageEntity.imgPath, imageEntity.imageType};
            } else if (!hasWKTColumn && hasPathColumn) {
                sql = String.format(Locale.getDefault(),
                        "insert into %s(id, cloudId, date, layer_pic, image_path, image_type) " +
                                "values (?, ?, ?, ?, ?, ?)", tableName);
                params = new Object[]{imageEntity.id, imageEntity.cloudId, imageEntity.date, imageEntity.layerPic, imageEntity.imgPath, imageEntity.imageType};
            } else if (hasWKTColumn && !hasPathColumn) {
                sql = String.format(Locale.getDefault(),
                        "insert into %s(id, cloudId, date, image_wkt, layer_pic, image_type) " +
                                "values (?, ?, ?, ?, ?, ?)", tableName);
                params = new Object[]{imageEntity.id, imageEntity.cloudId, imageEntity.date, imageEntity.wkt, imageEntity.layerPic, imageEntity.imageType};
            } else {
                sql = String.format(Locale.getDefault(),
                        "insert into %s(id, cloudId, date, layer_pic, image_type) " +
                                "values (?, ?, ?, ?, ?)", tableName);
                params = new Object[]{imageEntity.id, imageEntity.cloudId, imageEntity.date, imageEntity.layerPic, imageEntity.imageType};
            }

            // The delete has already run, so a failure here leaves no row for this key.
            m_DbCloud.execSQL(sql, params);
        } catch (Exception e) {
            infoBuffer.append("importCloudImageNew  " + tableName + " error: " + e.toString());
            LogUtils2.writeCrashLog(this.mContext, "importCloudImageNew  " + tableName + " error: " + e.toString());

            return false;
        }

        return true;
    }

    /**
     * 插入截图
     */
    public boolean importCloudImageNew(String tableName, List<ImageEntity> imageEntities, StringBuffer infoBuffer) {
        boolean isSuccess = true;
        if (TextUtils.isEmpty(tableName) || CollectionUtil.isEmpty(imageEntities)) {
            return true;
        }

        infoBuffer.setLength(0);

        for (ImageEntity imageEntity : imageEntities) {
            if (!importCloudImageNew(tableName, imageEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 插入重点区域分析数据
     */
    public boolean importCloudKeyArea(KeyAreaEntity keyAreaEntity, StringBuffer infoBuffer) {
        if (keyAreaEntity == null || TextUtils.isEmpty(keyAreaEntity.cloudId)
                || TextUtils.isEmpty(keyAreaEntity.id)) {
            return true;
        }

        infoBuffer.setLength(0);
        try {

            String sql = String.format("delete from %s where cloudId = ? and id = ?", "KeyArea_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{keyAreaEntity.cloudId, keyAreaEntity.id});
        } catch (Exception e) {
            infoBuffer.append("删除原有重点区域分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        try {

            String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, lx, bhqmc, mj) " +
                            "values (?, ?, ?, ?, ?, ?)", "KeyArea_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{keyAreaEntity.id, keyAreaEntity.cloudId, keyAreaEntity.date, keyAreaEntity.lx, keyAreaEntity.bhqmc, keyAreaEntity.mj});
        } catch (Exception e) {
            infoBuffer.append("importCloudKeyArea error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        return true;
    }

    /**
     * 插入重点区域分析数据
     */
    public boolean importCloudKeyArea(List<KeyAreaEntity> keyAreaEntities, StringBuffer infoBuffer) {
        boolean isSuccess = true;
        if (CollectionUtil.isEmpty(keyAreaEntities)) {
            return true;
        }

        infoBuffer.setLength(0);
        for (KeyAreaEntity keyAreaEntity : keyAreaEntities) {
            if (!importCloudKeyArea(keyAreaEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 插入重点区域分析数据(水分析)
     */
    public boolean importCloudKeyAreaWater(KeyAreaEntity keyAreaEntity, StringBuffer infoBuffer) {
        if (keyAreaEntity == null || TextUtils.isEmpty(keyAreaEntity.cloudId)
                || TextUtils.isEmpty(keyAreaEntity.id)) {
            return true;
        }

        infoBuffer.setLength(0);
        try {

            String sql = String.format("delete from %s where cloudId = ? and id = ?", "KeyArea_Water_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{keyAreaEntity.cloudId, keyAreaEntity.id});
        } catch (Exception e) {
            infoBuffer.append("删除原有重点区域-水分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        try {

            String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, lx, bhqmc, mj) " +
                            "values (?, ?, ?, ?, ?, ?)", "KeyArea_Water_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{keyAreaEntity.id, keyAreaEntity.cloudId, keyAreaEntity.date, keyAreaEntity.lx, keyAreaEntity.bhqmc, keyAreaEntity.mj});
        } catch (Exception e) {
            infoBuffer.append("importCloudKeyAreaWater error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        return true;
    }

    /**
     * 插入重点区域分析数据(水分析)
     */
    public boolean importCloudKeyAreaWater(List<KeyAreaEntity> keyAreaEntities, StringBuffer infoBuffer) {
        boolean isSuccess = true;
        if (CollectionUtil.isEmpty(keyAreaEntities)) {
            return true;
        }

        infoBuffer.setLength(0);
        for (KeyAreaEntity keyAreaEntity : keyAreaEntities) {
            if (!importCloudKeyAreaWater(keyAreaEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 插入耕地等级分析数据
     */
    public boolean importCloudLandGrade(LandGradeEntity landGradeEntity, StringBuffer infoBuffer) {
        if (landGradeEntity == null || TextUtils.isEmpty(landGradeEntity.cloudId)
                || TextUtils.isEmpty(landGradeEntity.id)) {
            return true;
        }

        infoBuffer.setLength(0);
        try {

            String sql = String.format("delete from %s where cloudId = ? and id = ?", "LandGrade_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{landGradeEntity.cloudId, landGradeEntity.id});
        } catch (Exception e) {
            infoBuffer.append("删除原有耕地等别分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        try {

            String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, land_grade, mj, percent) values (?, ?, ?, ?, ?, ?)", "LandGrade_Analyze");
            // The entity's value goes into mj and persent goes into percent.
            m_DbCloud.execSQL(sql, new Object[]{landGradeEntity.id, landGradeEntity.cloudId, landGradeEntity.date, landGradeEntity.landGrade, landGradeEntity.value, landGradeEntity.persent});
        } catch (Exception e) {
            infoBuffer.append("importCloudLandGrade error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        return true;
    }

    /**
     * 插入耕地等级分析数据
     */
    public boolean importCloudLandGrade(List<LandGradeEntity> landGradeEntities, StringBuffer infoBuffer) {
        boolean isSuccess = true;
        if (CollectionUtil.isEmpty(landGradeEntities)) {
            return true;
        }

        infoBuffer.setLength(0);
        for (LandGradeEntity landGradeEntity : landGradeEntities) {
            if (!importCloudLandGrade(landGradeEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 插入地类分析数据
     */
    public boolean importCloudLandTypeNew(LandTypeEntity landTypeEntity, StringBuffer infoBuffer) {
        if (landTypeEntity == null || TextUtils.isEmpty(landTypeEntity.cloudId)) {
            return true;
        }

        infoBuffer.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "insert into %s(id, name, code, mj, " +
                            "percent, date) values (?, ?, ?, ?, ?, ?)", "LandType_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{landTypeEntity.cloudId, landTypeEntity.name, landTypeEntity.code, landTypeEntity.mj, landTypeEntity.percent, landTypeEntity.date});
        } catch (Exception e) {
            infoBuffer.append("importCloudLandTypeNew  " + e.toString());
            LogUtils2.writeCrashLog(this.mContext, "importCloudLandTypeNew error: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 插入地类分析数据
     */
    public boolean importCloudLandTypeNew(List<LandTypeEntity> landTypeEntities, StringBuffer infoBuffer) {
        boolean isSuccess = true;
        if (CollectionUtil.isEmpty(landTypeEntities)) {
            return true;
        }

        infoBuffer.setLength(0);
        try {
            // Deletes rows whose id equals the first entity's cloudId, because the per-entity
            // insert stores cloudId as id. Entities with a different cloudId get no prior delete,
            // so the whole list is expected to share one cloudId.
            String sql = String.format("delete from %s where id = ?", "LandType_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{landTypeEntities.get(0).cloudId});
        } catch (Exception e) {
            infoBuffer.append("删除原有地类分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, "删除原有地类分析结果失败：" + e.getMessage());
            return false;
        }
        for (LandTypeEntity landTypeEntity : landTypeEntities) {
            if (!importCloudLandTypeNew(landTypeEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 插入权属分析数据
     */
    public boolean importCloudOwnerNew(OwnershipEntity ownershipEntity, StringBuffer infoBuffer) {
        if (ownershipEntity == null || TextUtils.isEmpty(ownershipEntity.cloudId)) {
            return true;
        }

        infoBuffer.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "insert into %s(id, owner_dept_name, owner_dept_code, locate_dept_name, " +
                            "locate_dept_code, mj, percent, gy_own_mj, gy_use_mj, jt_own_mj, jt_use_mj, other_mj)" +
                            " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "Ownership_Analyze");
            // The entity's name goes into owner_dept_name. The positional order of these values
            // must match the twelve columns listed above.
            m_DbCloud.execSQL(sql, new Object[]{ownershipEntity.cloudId, ownershipEntity.name, ownershipEntity.ownerDeptCode, ownershipEntity.locateDeptName, ownershipEntity.locateDeptCode,
                    ownershipEntity.mj, ownershipEntity.percent, ownershipEntity.gyOwnValue, ownershipEntity.gyUseValue,
                    ownershipEntity.jtOwnValue, ownershipEntity.jtUseValue, ownershipEntity.otherValue});
        } catch (Exception e) {
            infoBuffer.append("importCloudOwnerNew  " + e.toString());
            LogUtils2.writeCrashLog(this.mContext, "importCloudOwnerNew error：" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 插入权属分析数据
     */
    public boolean importCloudOwnerNew(List<OwnershipEntity> ownershipEntities, StringBuffer infoBuffer) {
        boolean isSuccess = true;
        if (CollectionUtil.isEmpty(ownershipEntities)) {
            return true;
        }

        infoBuffer.setLength(0);
        try {
            // Only rows for the first entity's cloudId are cleared, so the list is expected to
            // carry a single cloudId.
            String sql = String.format("delete from %s where id = ?", "Ownership_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{ownershipEntities.get(0).cloudId});
        } catch (Exception e) {
            infoBuffer.append("删除原有权属分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, "删除原有权属分析结果失败：" + e.getMessage());
            return false;
        }
        for (OwnershipEntity ownershipEntity : ownershipEntities) {
            if (!importCloudOwnerNew(ownershipEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 插入规划分析数据
     */
    public boolean importCloudPlanNew(PlanFarmEntity planFarmEntity, StringBuffer infoBuffer) {
        if (planFarmEntity == null || TextUtils.isEmpty(planFarmEntity.cloudId)) {
            return true;
        }

        infoBuffer.setLength(0);
        try {

            String sql = String.format(Locale.getDefault(), "insert into %s(id, type, mj, percent," +
                            " code, date) values (?, ?, ?, ?, ?, ?)", "Plan_Analyze");
            // The entity's codeName goes into the code column.
            m_DbCloud.execSQL(sql, new Object[]{planFarmEntity.cloudId, planFarmEntity.type, planFarmEntity.mj, planFarmEntity.percent, planFarmEntity.codeName, planFarmEntity.date});
        } catch (Exception e) {
            infoBuffer.append("importCloudPlanNew  " + e.toString());
            LogUtils2.writeCrashLog(this.mContext, "importCloudPlanNew error：" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 插入规划分析数据
     */
    public boolean importCloudPlanNew(List<PlanFarmEntity> planFarmEntities, StringBuffer infoBuffer) {
        boolean isSuccess = true;
        if (CollectionUtil.isEmpty(planFarmEntities)) {
            return true;
        }
        infoBuffer.setLength(0);
        try {
            String sql = String.format("delete from %s where id = ?", "Plan_Analyze");
            // Keyed on the first entity's cloudId, which the inserts store in id. Other cloudIds
            // in the same list are not cleared first.
            m_DbCloud.execSQL(sql, new Object[]{planFarmEntities.get(0).cloudId});
        } catch (Exception e) {
            infoBuffer.append("删除原有规划分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(this.mContext, "删除原有规划分析结果失败：" + e.getMessage());
            return false;
        }
        for (PlanFarmEntity planFarmEntity : planFarmEntities) {
            if (!importCloudPlanNew(planFarmEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 导入遥感核查综合服务截图信息,插入一条
     */
    public boolean importCloudRemoteImageNew(String tableName, RemoteImageEntity entity, StringBuffer sb)
    {
        // Input that cannot be keyed (no table, entity, cloudId or id) is skipped and still counts
        // as success. Callers cannot tell a skipped record from a stored one.
        if(TextUtils.isEmpty(tableName) || entity == null
                || TextUtils.isEmpty(entity.cloudId)
                || TextUtils.isEmpty(entity.id))
        {
            return true;
        }

        sb.setLength(0);
        String sql = "";
        try {

            //删除原有插入
            sql = String.format("delete from %s where cloudId = ? and id = ?",
                    tableName);
            m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});

        } catch (Exception e) {
            sb.append("删除" + tableName + "结果截图失败：" + e.getMessage());
            LogUtils2.writeCrashLog(mContext, "删除" + tableName + "结果截图失败：" + e.getMessage());
            return false;
        }

        try {

            sql = String.format(Locale.getDefault(),
                    "insert into %s(id, cloudId, date, layer_pic, image_path, meta_info) " +
                            "values (?, ?, ?, ?, ?, ?)",
                    tableName);

            Object[] bindArgs = new Object[]{
                    entity.id,
                    entity.cloudId,
                    entity.date,
                    entity.layerPic,
                    entity.imgPath,
                    entity.metaInfo};
            m_DbCloud.execSQL(sql, bindArgs);

        } catch (Exception e) {
            sb.append("importCloudImageNew  " + tableName + " error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "importCloudImageNew  " + tableName + " error: " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * 导入遥感核查综合服务截图信息,插入一组
     */
    public boolean importCloudRemoteImageNew(String tableName, List<RemoteImageEntity> listEntity, StringBuffer sb)
    {
        // The message buffer is cleared again by every single-record call, so it is rebuilt per
        // entity. The return value is false if any entity failed, and later entities are still
        // attempted.
        if(TextUtils.isEmpty(tableName) || CollectionUtil.isEmpty(listEntity))
            return true;
        boolean bRet = true;
        sb.setLength(0);
        for(RemoteImageEntity entity : listEntity)
        {
            if(!importCloudRemoteImageNew(tableName, entity, sb))
                bRet = false;
        }
        return bRet;
    }

    public boolean importCloudSdLandType(SdLandTypeEntity entity, StringBuffer sb)
    {
        if(entity == null
                || TextUtils.isEmpty(entity.cloudId)
                || TextUtils.isEmpty(entity.id))
            return true;

        sb.setLength(0);
        String sql = "";
        try
        {
            //删除原有插入
            sql = String.format("delete from %s where cloudId = ? and id = ?",
                    "SdLandType_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
        }
        catch (Exception e)
        {
            sb.append("删除原有三调土地分类分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(mContext,sb.toString());
            return false;
        }

        try
        {
            sql = String.format(Locale.getDefault(),
                    "insert into %s(id, cloudId, date, name, code, mj, percent) " +
                            "values (?, ?, ?, ?, ?, ?, ?)",
                    "SdLandType_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{
                    entity.id,
                    entity.cloudId,
                    entity.date,
                    entity.name,
                    entity.code,
                    entity.mj,
                    entity.percent});
        }
        catch (Exception e)
        {
            sb.append("importCloudSdLandType error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext,sb.toString());
            return false;
        }

        return true;
    }

    public boolean importCloudSdLandType(List<SdLandTypeEntity> listEntity, StringBuffer sb)
    {
        if(CollectionUtil.isEmpty(listEntity))
            return true;

        boolean bRet = true;

        sb.setLength(0);

        for(SdLandTypeEntity entity : listEntity)
        {
            if(!importCloudSdLandType(entity, sb))
                bRet = false;
        }

        return bRet;
    }

    public boolean importCloudSpbaNew(SpbaEntity entity, StringBuffer sb)
    {
        if(entity == null
                || TextUtils.isEmpty(entity.cloudId))
            return true;

        sb.setLength(0);

        try
        {
            // The id column of Spba_Analyze receives entity.cloudId, not a per-row id. That is why
            // the list version can clear all rows of one analysis by matching id. This
            // single-record method never deletes, so calling it directly appends rows.
            String sql = String.format(Locale.getDefault(),
                    "insert into %s(id, block_bh, license_number, project_name, project_number, " +
                            "project_type, approval_date, approval_mj) values " +
                            "(?, ?, ?, ?, ?, ?, ?, ?)",
                    "Spba_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{
                    entity.cloudId,
                    entity.blockBh,
                    entity.licenseNumber,
                    entity.projectName,
                    entity.projectNumber,
                    entity.projectType,
                    entity.approvalTime,
                    entity.approvalMj});
        }
        catch (Exception e)
        {
            sb.append("importCloudSpbaNew  " + e.toString());
            LogUtils2.writeCrashLog(mContext,"importCloudSpbaNew error：" + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean importCloudSpbaNew(List<SpbaEntity> listEntity, StringBuffer sb)
    {
        if(CollectionUtil.isEmpty(listEntity))
            return true;

        boolean bRet = true;
        sb.setLength(0);

        try
        {
            //删除原有插入
            final String sql = String.format("delete from %s where id = ?",
                    "Spba_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{listEntity.get(0).cloudId});
        }
        catch (Exception e)
        {
            sb.append("删除原有审批备案分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(mContext,"删除原有审批备案分析结果失败：" + e.getMessage());
            return false;
        }

        for(SpbaEntity entity : listEntity)
        {
            if(!importCloudSpbaNew(entity, sb))
                bRet = false;
        }

        return bRet;
    }

    public boolean importCloudSthx(SthxEntity entity, StringBuffer sb)
    {
        if(entity == null
                || TextUtils.isEmpty(entity.cloudId)
                || TextUtils.isEmpty(entity.id))
            return true;
        sb.setLength(0);
        String sql = "";
        try
        {
            //删除原有插入
            sql = String.format("delete from %s where cloudId = ? and id = ?",
                    "STHX_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
        }
        catch (Exception e)
        {
            sb.append("删除原有生态红线分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(mContext,sb.toString());
            return false;
        }

        try
        {
            sql = String.format(Locale.getDefault(),
                    "insert into %s(id, cloudId, date, name, lx, area, percent) " +
                            "values (?, ?, ?, ?, ?, ?, ?)",
                    "STHX_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{
                    entity.id,
                    entity.cloudId,
                    entity.date,
                    entity.name,
                    entity.lx,
                    entity.mj,
                    entity.percent});
        }
        catch (Exception e)
        {
            sb.append("importCloudSthx error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext,sb.toString());
            return false;
        }

        return true;
    }

    public boolean importCloudSthx(List<SthxEntity> listEntity, StringBuffer sb)
    {
        if(CollectionUtil.isEmpty(listEntity))
            return true;
        boolean bRet = true;
        sb.setLength(0);
        for(SthxEntity entity : listEntity)
        {
            if(!importCloudSthx(entity, sb))
                bRet = false;
        }
        return bRet;
    }

    public boolean importCloudSummaryNew(SummaryEntity entity, StringBuffer sb)
    {
        // The guard checks entity.id, but the id column is filled from entity.cloudId. A record
        // with an id and a null cloudId is still inserted.
        if(entity == null
                || TextUtils.isEmpty(entity.id))
            return true;

        sb.setLength(0);

        try
        {
            String sql = String.format(Locale.getDefault(),
                    "insert into %s(id, analyze_type, isSuccess, finish_time, long_ploygon) values (?, ?, ?, ?, ?)",
                    "Summary");
            m_DbCloud.execSQL(sql, new Object[]{
                    entity.cloudId,
                    entity.analyzeType,
                    entity.isSuccess,
                    entity.finishTime,
                    entity.long_polygon});
        }
        catch (Exception e)
        {
            sb.append("importCloudSummaryNew  " + e.toString());
            LogUtils2.writeCrashLog(mContext,"importCloudSummaryNew error：" + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean importCloudSummaryNew(List<SummaryEntity> listEntity, StringBuffer sb)
    {
        if(CollectionUtil.isEmpty(listEntity))
            return true;

        boolean bRet = true;
        sb.setLength(0);

        try
        {
            //删除原有插入
            final String sql = String.format("delete from %s where id = ?",
                    "Summary");
            m_DbCloud.execSQL(sql, new Object[]{listEntity.get(0).cloudId});
        }
        catch (Exception e)
        {
            sb.append("删除原有汇总分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(mContext,"删除原有汇总分析结果失败：" + e.getMessage());
            return false;
        }

        for(SummaryEntity entity : listEntity)
        {
            if(!importCloudSummaryNew(entity, sb))
                bRet = false;
        }

        return bRet;
    }

    public boolean importCloudZrbhqNew(ZrbhqEntity entity, StringBuffer sb)
    {
        if(entity == null
                || TextUtils.isEmpty(entity.cloudId)
                || TextUtils.isEmpty(entity.id))
            return true;

        sb.setLength(0);

        String sql = "";
        try
        {
            //删除原有插入
            sql = String.format("delete from %s where cloudId = ? and id = ?",
                    "NatureReserve_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
        }
        catch (Exception e)
        {
            sb.append("删除原有自然保护区分析结果失败：" + e.getMessage());
            LogUtils2.writeCrashLog(mContext,"删除原有自然保护区分析结果失败：" + e.getMessage());
            return false;
        }

        try
        {
            // The column list and the bind array must stay in the same order; the twelve
            // placeholders are matched by position only.
            sql = String.format(Locale.getDefault(),
                    "insert into %s(id, cloudId, bhqmc, lx, gnfq, mj, percent, xjbpz, tzpz, sn, sf, dj) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    "NatureReserve_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{
                    entity.id,
                    entity.cloudId,
                    entity.name,
                    entity.lx,
                    entity.gnfq,
                    entity.value,
                    entity.persent,
                    entity.xjbpz,
                    entity.tzpz,
                    entity.sn,
                    entity.sf,
                    entity.dj});
        }
        catch (Exception e)
        {
            sb.append("importCloudZrbhqNew  " + e.toString());
            LogUtils2.writeCrashLog(mContext,"importCloudZrbhqNew error：" + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean importCloudZrbhqNew(List<ZrbhqEntity> listEntity, StringBuffer sb)
    {
        if(CollectionUtil.isEmpty(listEntity))
            return true;

        boolean bRet = true;
        sb.setLength(0);

        for(ZrbhqEntity entity : listEntity)
        {
            if(!importCloudZrbhqNew(entity, sb))
                bRet = false;
        }

        return bRet;
    }

    /**
     * Returns false both when no Basic row has this id and when the query fails. A non-empty
     * errMessage tells the failure case apart.
     */
    public boolean isExistCloudId(String rowId, StringBuffer errMessage)
    {
        errMessage.setLength(0);
        if (TextUtils.isEmpty(rowId))
        {
            errMessage.append("isExistCloudId cloudId cannot be null");
            return false;
        }

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{rowId});
            if (cursor.moveToNext())
                return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errMessage.append("isExistCloudId error: " + e.getMessage());
            return false;
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }

        return false;
    }

    public boolean isExistDoneStateByRequestId(String requestId, StringBuffer errMessage)
    {
        errMessage.setLength(0);
        if (TextUtils.isEmpty(requestId))
        {
            errMessage.append("isExistDoneStateByRequestId requestId cannot be null");
            return false;
        }

        Cursor cursor = null;
        try
        {
            // Only rows whose analyze_state is 1 count. A request that exists in any other state
            // returns false here but true from isExistRequestId.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where requestId = ? and analyze_state = %d ",
                    "Basic",
                    1);
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId});
            if (cursor.moveToNext())
                return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errMessage.append("isExistDoneStateByRequestId error: ");
            errMessage.append(e.getMessage());
            return false;
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }

        return false;
    }

    public boolean isExistRequestId(String requestId, StringBuffer errMessage)
    {
        errMessage.setLength(0);
        if (TextUtils.isEmpty(requestId))
        {
            errMessage.append("isExistRequestId requestId cannot be null");
            return false;
        }

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where requestId = ?",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId});
            if (cursor.moveToNext())
                return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errMessage.append("isExistRequestId error: " + e.getMessage());
            return false;
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * Groups flat JSON rows into first-level entries by field1, each holding second-level entries
     * from field2. Empty json or a null list returns true and leaves listTo untouched; otherwise
     * listTo is cleared first. A missing key throws, the method returns false, and listTo keeps
     * whatever was added before that row.
     */
    public boolean parseAggregateContentJson(String json, final List<AggregateFirstEntity> listTo, final SortType type, StringBuffer errMessage)
    {
        if(errMessage != null)
            errMessage.setLength(0);
        if (TextUtils.isEmpty(json) || listTo == null)
            return true;
        listTo.clear();

        try
        {
            JSONArray jsonArray = new JSONArray(json);
            if(jsonArray.length() > 0)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    double mj = StringUtil.getDouble(jsonObject.getString("area"), 0);
                    // Rows are dropped by their display text, not their raw value. Any area that
                    // formats to exactly "0.0" with DF_CLOUD_RESULT_DISPLAY is omitted, even if it
                    // is slightly above zero.
                    String text = Constant.DF_CLOUD_RESULT_DISPLAY.format(mj);
                    if(text.equals("0.0"))
                        continue;

                    String field1 = parseContentField(StringUtil.getString(jsonObject.getString("field1"), "null", ""));
                    // The replacement happens before grouping, so rows with either spelling end up
                    // in the same group.
                    if ("未备案".equals(field1))
                        field1 = "无备案信息";

                    String field2 = parseContentField(StringUtil.getString(jsonObject.getString("field2"), "null", ""));
                    double percent = StringUtil.getDouble(jsonObject.getString("percent"), 0);

                    AggregateSecondEntity second = new AggregateSecondEntity();
                    second.name = field2;
                    second.mj = mj;
                    second.percent = percent;

                    boolean bExist = false;
                    AggregateFirstEntity first = null;
                    // Linear search by name keeps groups in first-seen order, and that order is
                    // never sorted afterwards. Cost grows with rows times groups.
                    for(AggregateFirstEntity temp: listTo)
                    {
                        if(temp.name.equals(field1))
                        {
                            bExist = true;
                            first = temp;
                            break;
                        }
                    }

                    if(!bExist)
                    {
                        AggregateFirstEntity firstEntity = new AggregateFirstEntity();
                        firstEntity.name = field1;

                        firstEntity.secondEntities.add(second);
                        listTo.add(firstEntity);
                    }
                    else
                    {
                        first.secondEntities.add(second);
                    }
                }
            }

            for (AggregateFirstEntity first : listTo)
            {
                // The group area is recomputed as the sum of its children's mj, so it reflects
                // only rows that survived the "0.0" filter. Percent is not summed at group level.
                first.mj = 0;
                List<AggregateSecondEntity> secondList = first.secondEntities;
                if (secondList != null)
                {
                    for(AggregateSecondEntity temp : secondList)
                    {
                        if(temp == null)
                            continue;
                        first.mj += temp.mj;
                    }

                    // Only the children inside each group are sorted. Desc gives largest mj first,
                    // and any other SortType gives ascending. Explicit comparisons avoid the sign
                    // errors a subtraction of doubles cast to int would give.
                    Collections.sort(first.secondEntities, new Comparator<AggregateSecondEntity>() {
                        @Override
                        public int compare(AggregateSecondEntity lhs, AggregateSecondEntity rhs) {
                            if(type == SortType.Desc)
                                return lhs.mj > rhs.mj ? -1 : (lhs.mj < rhs.mj ? 1 : 0);
                            else
                                return lhs.mj > rhs.mj ? 1 : (lhs.mj < rhs.mj ? -1 : 0);
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(errMessage != null)
                errMessage.append("parseAggregateContentJson error: " + e.toString());
            LogUtils2.writeCrashLog(mContext,"parseAggregateContentJson error: " + e.getMessage());
            return false;
        }


        return true;
    }

    /**
     * A value with exactly one comma has its halves swapped and joined with "-": "X,Y" becomes
     * "Y-X", and ",b" becomes "b-". split drops trailing empty parts, so "a," splits to one item
     * and is returned unchanged, as is "a,b,c". Null or empty input gives "" and never null, which
     * the grouping relies on.
     */
    public String parseContentField(String content)
    {
        if(TextUtils.isEmpty(content))
            return "";
        if(content.contains(","))
        {
            String[] items = content.split(",");
            if(items != null && items.length == 2)
            {
                content = items[1] + "-" + items[0];
            }
        }
        return content;
    }

    public boolean removeGalleryFromCloudService(String id, String missionId, StringBuffer errMessage)
    {
        errMessage.setLength(0);
        try
        {
            // The update matches both id and the current missionId, so a row already linked to a
            // different mission is left alone. It returns true even when no row matched.
            final String sql = String.format(Locale.getDefault(),
                    "update %s set missionId = '' where id = ? and missionId = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{id, missionId});
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errMessage.append("removeGalleryFromCloudService error: " + e.getMessage());
            return false;
        }
    }

    public boolean renameCloudServiceName(String cloudId, String newName, StringBuffer errMessage)
    {
        errMessage.setLength(0);
        try
        {
            // The bh column holds the display name here. It returns true even when no Basic row
            // has this id.
            final String sql = String.format("update %s set bh = ? where id = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{newName, cloudId});
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errMessage.append("renameCloudServiceName error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext,"renameCloudServiceName  " + e.toString());
            return false;
        }
    }

    public boolean renameCloudServiceNameByRequestId(String requestId, String newName, StringBuffer errMessage)
    {
        errMessage.setLength(0);
        try
        {
            // Every Basic row sharing this requestId is renamed, not just one. It returns true
            // when none match.
            final String sql = String.format("update %s set bh = ? where requestId = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{newName, requestId});
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errMessage.append("renameCloudServiceNameByRequestId error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext,"renameCloudServiceNameByRequestId  " + e.toString());
            return false;
        }
    }

  //　上下文

    /**
     * Unchecked cast: T is inferred at the call site, so any throwable, checked or not, leaves
     * here unchanged and undeclared. The return type only lets a caller write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Makes sure the six image tables exist, then copies each summary's layerPic into the table
     * named by its imageTableName. It reports false with the text in error; tables already created
     * stay, since nothing runs in a transaction.
     */
    public boolean splitSummaryData(List<CloudNode> cloudNodes, StringBuffer error) {
        error.setLength(0);
        List<String> imgTables = new ArrayList<>();
        imgTables.add("LandType_Analyze_Image");
        imgTables.add("Ownership_Analyze_Image");
        imgTables.add("Plan_Analyze_Image");
        imgTables.add("PrimeFarm_Analyze_Image");
        imgTables.add("Spba_Analyze_Image");
        imgTables.add("NatureReserve_Analyze_Image");
        try {
            for (int i = 0; i < imgTables.size(); ++i) {
                boolean isExist = DbUtil.sqlTableIsExist(m_DbCloud, imgTables.get(i), error);
                // Only missing tables are created, so a repeated call leaves existing rows alone.
                if (!isExist) {
                    //图片表
                    String strSql = String.format(Locale.getDefault(),
                            "CREATE TABLE [%s] (  [id] NVARCHAR2(255) NOT NULL ,  [cloudId] NVARCHAR2(255) NOT NULL ,  [date] DATE(40),  [layer_pic] BLOB,  [image_path] NVARCHAR2(100))",
                            imgTables.get(i));
                    m_DbCloud.execSQL(strSql);
                }
            }

            List<SummaryEntity> summaries = new ArrayList<>();
            // Any failure while loading summaries ends the call before any row is inserted.
            if (!getSummaryListFromDB(cloudNodes, summaries, error)) {
                return false;
            }

            for (int i = 0; i < summaries.size(); ++i) {
                // Summaries without an image table name are skipped and get no row.
                if (!TextUtils.isEmpty(summaries.get(i).imageTableName)) {
                    String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId,layer_pic) values (?, ?, ?)",
                            summaries.get(i).imageTableName);
                    // Every row gets a fresh UUID, so running this twice stores a second copy for
                    // each cloudId. The date and image_path columns stay null.
                    Object ob[] = {UUID.randomUUID().toString(), String.valueOf(summaries.get(i).id), summaries.get(i).layerPic};
                    m_DbCloud.execSQL(sql, ob);
                }
            }
            return true;
        } catch (Exception ex) {
            error.append(ex.toString());
            return false;
        }
    }

    public boolean updateCloud(CloudService cloudService, StringBuffer error) {
        error.setLength(0);
        if (cloudService == null) {
            error.append("cloudService cannot be null!");
            return false;
        }
        try {
            // Only the integer state is formatted into the SQL text. Every other value is bound as
            // a parameter.
            String strSql = String.format(Locale.getDefault(), "update %s set requestTime = ?, resultTime=?, analyze_state=%d, missionId=?, " +
                            "analyzeType = ?, analyzeType_choose = ?, tag = ? where id = ?",
                    "Basic", cloudService.state);
            Object[] args = {String.valueOf(cloudService.requestTime), String.valueOf(cloudService.resultTime),
                    StringUtil.getString(cloudService.missionId, "null", ""),
                    StringUtil.getString(cloudService.analyzeType_exchange, "null", ""), StringUtil.getString(cloudService.analyzeType_choose, "null", ""),
                    StringUtil.getString(cloudService.tag, "null", ""), String.valueOf(cloudService.id)};
            m_DbCloud.execSQL(strSql, args);
            return true;
        } catch (Exception e) {
            // An exception with no message returns false but leaves error empty and writes no log.
            if (e.getMessage() != null) {
                error.append(e.getMessage());
                LogUtils2.writeCrashLog(mContext, "updateCloud error: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * 更新分析任务状态
     *
     * @param cloudService 要更新的任务对象，传入的对象不能为null
     */
    public boolean updateCloudAnalyze(CloudService cloudService, StringBuffer error) {
        error.setLength(0);
        try {
            String strSql = "";
            Object[] args;
            // State 1 also stamps resultTime with the current time on the caller's object before
            // writing it. Other states keep the stored resultTime.
            if (cloudService.state == 1) {
                cloudService.resultTime = TimeUtil.stampToDate(System.currentTimeMillis());
                strSql = String.format(Locale.getDefault(), "update %s set analyze_state = %d, pdf_path = ?, resultTime = ? where id = ?",
                        "Basic", cloudService.state);
                args = new Object[]{String.valueOf(cloudService.pdfPath), String.valueOf(cloudService.resultTime), String.valueOf(cloudService.id)};
            } else {
                strSql = String.format(Locale.getDefault(), "update %s set analyze_state = %d, pdf_path = ? where id = ?",
                        "Basic", cloudService.state);
                args = new Object[]{String.valueOf(cloudService.pdfPath), String.valueOf(cloudService.id)};
            }
            m_DbCloud.execSQL(strSql, args);
            return true;
        } catch (Exception e) {
            error.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "updateCloudAnalyzeState error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 更新分析任务状态
     *
     * @param cloudService 要更新的任务对象，传入的对象不能为null
     */
    public boolean updateCloudAnalyzeState(CloudService cloudService, StringBuffer error) {
        error.setLength(0);
        try {
            String strSql = String.format(Locale.getDefault(), "update %s set analyze_state = %d where id = ?",
                    "Basic", cloudService.state);
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(cloudService.id)});
            return true;
        } catch (Exception e) {
            error.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "updateCloudAnalyzeState error: " + e.getMessage());
            return false;
        }
    }

    /**
     * A null id is bound as the text "null" by String.valueOf.
     */
    public boolean updateCloudAnalyzeState(String id, int state, StringBuffer error) {
        error.setLength(0);
        try {
            String strSql = String.format(Locale.getDefault(), "update %s set analyze_state = %d where id = ?",
                    "Basic", state);
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(id)});
            return true;
        } catch (Exception e) {
            error.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "updateCloudAnalyzeState error: " + e.getMessage());
            return false;
        }
    }

    public boolean updateCloudBasic(String id, int state, String resultTime, boolean long_polygon, StringBuffer error) {
        // A null id counts as success without writing anything. The early return comes before
        // error is cleared, so error keeps any earlier text.
        if (id == null)
            return true;
        error.setLength(0);

        try {
            // The flag is stored as 1 or 0 in the column spelled long_ploygon. A null resultTime
            // is stored as the text "null".
            String strSql = String.format(Locale.getDefault(), "update %s set analyze_state = %d, resultTime = ?, long_ploygon = %d where id = ?",
                    "Basic", state, long_polygon == true ? 1 : 0);
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(resultTime), id});
            return true;
        } catch (Exception e) {
            error.append("updateCloudBasic  " + id + " error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "updateCloudBasic  " + id + " error: " + e.toString());
            return false;
        }
    }

    public boolean updateCloudBasic(String id, String missionId, StringBuffer error) {
        if (id == null)
            return true;

        error.setLength(0);
        try {
            String strSql = String.format(Locale.getDefault(), "update %s set missionId = ? where id = ?",
                    "Basic");
            // A null missionId is stored as the text "null", not as SQL NULL.
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(missionId), id});
            return true;
        } catch (Exception e) {
            error.append("updateCloudBasic  " + id + " error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "updateCloudBasic  " + id + " error: " + e.toString());
            return false;
        }
    }

    public boolean updateCloudFavorite(String id, boolean isFavorite, StringBuffer error) {
        error.setLength(0);
        try {
            // This matches on requestId, not id, so the argument must be a request id. The flag is
            // stored as 1 or 0.
            String strSql = String.format(Locale.getDefault(), "update %s set isFavorite = %d where requestId = ?",
                    "Basic", isFavorite ? 1 : 0);
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(id)});
            return true;
        } catch (Exception e) {
            error.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "updateCloudFavorite error: " + e.getMessage());
            return false;
        }
    }
}
