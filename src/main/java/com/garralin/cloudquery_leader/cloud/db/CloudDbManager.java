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

}
