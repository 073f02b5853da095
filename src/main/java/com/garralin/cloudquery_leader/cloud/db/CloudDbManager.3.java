package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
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
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.util.DbUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CloudDbManager {
    private Context mContext;

    public static SQLiteDatabase m_DbCloud;//云服务库
    public SQLiteDatabase m_DbCloudDownload = null;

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
}
