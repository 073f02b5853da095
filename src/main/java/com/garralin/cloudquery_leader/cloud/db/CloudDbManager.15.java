package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;

/**
 * 云查询数据库管理类
 */
public class CloudDbManager {

    private Context mContext;
    /**
     * This handle is static and shared by every instance; it must be open before any query here
     * runs.
     */
    public static SQLiteDatabase m_DbCloud = null;//云查询数据库的句柄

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

}
