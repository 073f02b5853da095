package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import logging.LogUtils;

/**
 * 数据库操作类
 */
public class CloudDbManager {
    public static SQLiteDatabase m_DbCloud = null;
    private Context mContext = null;  //　上下文

    /**
     * Unchecked cast: T is inferred at the call site, so any throwable, checked or not, leaves
     * here unchanged and undeclared. The return type only lets a caller write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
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
                LogUtils.writeCrashLog(mContext, "updateCloud error: " + e.getMessage());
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
            LogUtils.writeCrashLog(mContext, "updateCloudAnalyzeState error: " + e.getMessage());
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
            LogUtils.writeCrashLog(mContext, "updateCloudAnalyzeState error: " + e.getMessage());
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
            LogUtils.writeCrashLog(mContext, "updateCloudAnalyzeState error: " + e.getMessage());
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
            LogUtils.writeCrashLog(mContext, "updateCloudBasic  " + id + " error: " + e.toString());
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
            LogUtils.writeCrashLog(mContext, "updateCloudBasic  " + id + " error: " + e.toString());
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
            LogUtils.writeCrashLog(mContext, "updateCloudFavorite error: " + e.getMessage());
            return false;
        }
    }

}
