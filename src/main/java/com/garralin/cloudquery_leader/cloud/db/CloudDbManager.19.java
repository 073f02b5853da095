package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.KeyAreaEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import java.util.List;
import java.util.Locale;

import log.LogUtils;

/**
 * @Description 云查询接口返回数据库管理
 */
public class CloudDbManager {

    /**
     * Every import writes through this one static handle, so all instances share it. It has to be
     * open before any import runs; otherwise each statement throws inside its try block and the
     * call returns false.
     */
    static public SQLiteDatabase m_DbCloud;
    private Context mContext;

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
            LogUtils.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        try {
            String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, name, lx, area, percent) values (?, ?, ?, ?, ?, ?, ?)", "GJZRBHQ_Analyze");
            // The entity's mj is stored in the area column.
            m_DbCloud.execSQL(sql, new Object[]{gjzrbhqEntity.id, gjzrbhqEntity.cloudId, gjzrbhqEntity.date, gjzrbhqEntity.name, gjzrbhqEntity.lx, gjzrbhqEntity.mj, gjzrbhqEntity.percent});
        } catch (Exception e) {
            infoBuffer.append("importCloudGjzrbhq error: " + e.getMessage());
            LogUtils.writeCrashLog(this.mContext, infoBuffer.toString());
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
            LogUtils.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        try {
            String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, datatype, name, area) values (?, ?, ?, ?, ?, ?)", "GQZRBHQ_Analyze");
            // The entity's mj goes into the area column. This table has a datatype column but no
            // percent column.
            m_DbCloud.execSQL(sql, new Object[]{gqzrbhqEntity.id, gqzrbhqEntity.cloudId, gqzrbhqEntity.date, gqzrbhqEntity.datatype, gqzrbhqEntity.name, gqzrbhqEntity.mj});
        } catch (Exception e) {
            infoBuffer.append("importCloudGqzrbhq error: " + e.getMessage());
            LogUtils.writeCrashLog(this.mContext, infoBuffer.toString());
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
            LogUtils.writeCrashLog(this.mContext, "删除" + tableName + "结果截图失败：" + e.getMessage());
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
            LogUtils.writeCrashLog(this.mContext, "importCloudImageNew  " + tableName + " error: " + e.toString());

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
            LogUtils.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        try {

            String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, lx, bhqmc, mj) " +
                            "values (?, ?, ?, ?, ?, ?)", "KeyArea_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{keyAreaEntity.id, keyAreaEntity.cloudId, keyAreaEntity.date, keyAreaEntity.lx, keyAreaEntity.bhqmc, keyAreaEntity.mj});
        } catch (Exception e) {
            infoBuffer.append("importCloudKeyArea error: " + e.getMessage());
            LogUtils.writeCrashLog(this.mContext, infoBuffer.toString());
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
            LogUtils.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        try {

            String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, lx, bhqmc, mj) " +
                            "values (?, ?, ?, ?, ?, ?)", "KeyArea_Water_Analyze");
            m_DbCloud.execSQL(sql, new Object[]{keyAreaEntity.id, keyAreaEntity.cloudId, keyAreaEntity.date, keyAreaEntity.lx, keyAreaEntity.bhqmc, keyAreaEntity.mj});
        } catch (Exception e) {
            infoBuffer.append("importCloudKeyAreaWater error: " + e.getMessage());
            LogUtils.writeCrashLog(this.mContext, infoBuffer.toString());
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
            LogUtils.writeCrashLog(this.mContext, infoBuffer.toString());
            return false;
        }
        try {

            String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, land_grade, mj, percent) values (?, ?, ?, ?, ?, ?)", "LandGrade_Analyze");
            // The entity's value goes into mj and persent goes into percent.
            m_DbCloud.execSQL(sql, new Object[]{landGradeEntity.id, landGradeEntity.cloudId, landGradeEntity.date, landGradeEntity.landGrade, landGradeEntity.value, landGradeEntity.persent});
        } catch (Exception e) {
            infoBuffer.append("importCloudLandGrade error: " + e.getMessage());
            LogUtils.writeCrashLog(this.mContext, infoBuffer.toString());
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
            LogUtils.writeCrashLog(this.mContext, "importCloudLandTypeNew error: " + e.getMessage());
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
            LogUtils.writeCrashLog(this.mContext, "删除原有地类分析结果失败：" + e.getMessage());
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
            LogUtils.writeCrashLog(this.mContext, "importCloudOwnerNew error：" + e.getMessage());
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
            LogUtils.writeCrashLog(this.mContext, "删除原有权属分析结果失败：" + e.getMessage());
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
            LogUtils.writeCrashLog(this.mContext, "importCloudPlanNew error：" + e.getMessage());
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
            LogUtils.writeCrashLog(this.mContext, "删除原有规划分析结果失败：" + e.getMessage());
            return false;
        }
        for (PlanFarmEntity planFarmEntity : planFarmEntities) {
            if (!importCloudPlanNew(planFarmEntity, infoBuffer)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }
}
