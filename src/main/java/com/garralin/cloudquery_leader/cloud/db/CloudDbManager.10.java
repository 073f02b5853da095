package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;
import org.json.JSONObject;

/**
 * Reads cloud query results from SQLite into caller-supplied lists. Each method clears its
 * outputs, returns false on any exception with the reason in errorValues, and always closes its
 * cursor.
 */
public class CloudDbManager
{
    private Context mContext;
    /**
     * This database is static, so it is shared by every instance, while the download database
     * below belongs to one instance. A call made before the database is set fails inside the try
     * and returns false.
     */
    public static SQLiteDatabase m_DbCloud = null;
    public SQLiteDatabase m_DbCloudDownload = null;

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


}
