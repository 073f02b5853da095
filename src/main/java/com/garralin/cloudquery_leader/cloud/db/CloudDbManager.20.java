package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.AggregateFirstEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateSecondEntity;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.SdLandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes cloud analysis results into the shared cloud database and reads request state from its
 * Basic table. Every method reports through a boolean and a caller-supplied StringBuffer, and
 * clears that buffer first. Exceptions are caught and turned into a false return, so callers must
 * check both.
 */
public class CloudDbManager
{
    /**
     * Static and shared by all instances, and it must be opened before any method here runs. If it
     * is null, each call throws inside its try block and returns false.
     */
    public static SQLiteDatabase m_DbCloud;

    private Context mContext;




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

}
