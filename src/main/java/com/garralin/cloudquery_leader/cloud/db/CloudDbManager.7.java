package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;

public class CloudDbManager {
    /**
     * 上下文
     */
    private Context mContext;
    public static SQLiteDatabase m_DbCloud;
    public SQLiteDatabase m_DbCloudDownload = null;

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
}
