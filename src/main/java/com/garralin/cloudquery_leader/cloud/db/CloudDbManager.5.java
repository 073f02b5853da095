package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;

/**
 * Reads cloud query records from the "Basic" table of the shared static database into CloudService
 * beans. Each method returns true when the query ran, even if no row matched, and false only when
 * an exception was caught, with its text left in sError.
 */
public class CloudDbManager {

    /**
     * Shared by every instance and must be open before any getter runs; if it is null, the
     * resulting exception is caught and the getter returns false.
     */
    public static SQLiteDatabase m_DbCloud = null;

    /**
     * Passed to the crash log writer when a query fails.
     */
    private Context mContext;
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
}
