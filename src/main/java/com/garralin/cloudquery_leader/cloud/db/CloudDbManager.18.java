package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import java.util.List;
import java.util.Locale;

/**
 * Writes cloud analysis results into the local cache database, one table per analysis type. Each
 * importer reports failure by returning false and putting the reason in the caller's er buffer,
 * rather than by throwing.
 */
public class CloudDbManager {
    /**
     * Used here only to write crash logs when an import fails.
     */
    private Context mContext;
    //本地缓存数据库
    public static SQLiteDatabase m_DbCloud = null;
    //下载数据库
    public SQLiteDatabase m_DbCloudDownload = null;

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
                String sql = String.format(Locale.getDefault(), sqlFormat,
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
                String sql = String.format(Locale.getDefault(), sqlFormat,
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
                String sql = String.format(Locale.getDefault(), sqlFormat,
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
                String sql = String.format(Locale.getDefault(), sqlFormat,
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
            String sql = String.format(Locale.getDefault(), sqlFormat,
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
                String sql = String.format(Locale.getDefault(), sqlFormat,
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
                String sql = String.format(Locale.getDefault(), sqlFormat,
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

}
