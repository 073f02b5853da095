package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.log.LogUtils2;

public class CloudDbManager {
    public static CloudDbManager mInstance;

    public SQLiteDatabase m_DbCloudDownload = null;

    private Context mContext;

    public static SQLiteDatabase m_DbCloud;

    /**
     * 检查库中级土壤表是否存在，如果不存在，则创建
     */
    private boolean checkDbCloudLandGrade(StringBuffer reason) {
        String sql;
        // reason is cleared first, so any text left in it afterwards comes from this call.
        reason.setLength(0);
        // Opens the local cloud database on demand before any table check.
        if (null == m_DbCloud) {
            initDbCloud(mContext, SurveyApp.CLOUD_DB_PATH, reason);
        }
        if (!DbUtil.sqlTableIsExist(m_DbCloud, "LandGrade_Analyze", reason)) {
            try {
                sql = String.format(Locale.getDefault(),
                        "CREATE TABLE %s (id NVARCHAR2, cloudId NVARCHAR2, date DATE, land_grade NVARCHAR2, mj DOUBLE, percent DOUBLE)",
                        "LandGrade_Analyze");
                m_DbCloud.execSQL(sql);

            } catch (Exception e) {
                e.printStackTrace();
                reason.append("checkDbCloudLandGrade error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(mContext, "checkDbCloudLandGrade error: " + e.getMessage());
                return false;
            }
        }

        if (!DbUtil.sqlTableIsExist(m_DbCloud, "LandGrade_Analyze_Image", reason)) {
            sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s(id NVARCHAR2, cloudId NVARCHAR2, date DATE, image_wkt NVARCHAR2, layer_pic BLOB, image_path NVARCHAR2);",
                    "LandGrade_Analyze_Image");
            m_DbCloud.execSQL(sql);
        }

        return true;
    }

    /**
     * 检查自然保护地表是否存在，如果不存在，则创建
     */
    private boolean checkDbCloudZrbhq(StringBuffer reason) {
        String sql;
        reason.setLength(0);
        if (null == m_DbCloud) {
            initDbCloud(mContext, SurveyApp.CLOUD_DB_PATH, reason);
        }

        if (!DbUtil.sqlTableIsExist(m_DbCloud, "NatureReserve_Analyze", reason)) {
            try {
                sql = String.format(Locale.getDefault(),
                        "CREATE TABLE %s (id NVARCHAR2, cloudId NVARCHAR2, bhqmc NVARCHAR2, lx NVARCHAR2, gnfq NVARCHAR2, mj DOUBLE, percent DOUBLE, xjbpz NVARCHAR2, tzpz NVARCHAR2, sn NVARCHAR2, sf NVARCHAR2, dj NVARCHAR2)",
                        "NatureReserve_Analyze");
                m_DbCloud.execSQL(sql);

            } catch (Exception e) {
                e.printStackTrace();
                reason.append("checkDbCloudZrbhq error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(mContext, "checkDbCloudZrbhq error: " + e.getMessage());
                return false;
            }
        } else {
            // Tables created before the dj column existed get it added here. New tables already
            // include it in the CREATE statement.
            if (!DbUtil.checkColumnExists2(m_DbCloud, "NatureReserve_Analyze", "dj", reason)) {
                try {
                    sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN dj NVARCHAR2 ",
                            "NatureReserve_Analyze");
                    m_DbCloud.execSQL(sql);

                } catch (Exception e) {
                    e.printStackTrace();
                    reason.append("checkDbCloudZrbhq error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(mContext, "checkDbCloudZrbhq error: " + e.getMessage());
                    return false;
                }
            }
        }

        return true;
    }

    private boolean copyCloudTable(String tableName, StringBuffer reason) {
        // A table missing from the download is not an error; the method returns true without
        // copying anything.
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, tableName, reason)) {
            if (!DbUtil.sqlTableIsExist(m_DbCloud, tableName, reason)) {
                List<Column> columnList = new ArrayList<>();
                if (DbUtil.getTableAllFields(m_DbCloudDownload, tableName, columnList, reason)) {
                    if (CollectionUtil.isNotEmpty(columnList)) {

                        // The local copy gets an extra cloudId column, which the downloaded table
                        // does not have.
                        Column cloudId = new Column();
                        cloudId.name = "cloudId";
                        cloudId.type = "NVARCHAR2";

                        columnList.add(cloudId);

                        String sql = TableUtil.createTableSql(columnList, tableName);
                        if (TextUtils.isEmpty(sql)) {
                            return false;
                        }

                        m_DbCloud.execSQL(sql);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            // Rows are imported whether or not the table already existed locally. The table is
            // created only the first time.
            return TableUtil.importCloudDatas(m_DbCloudDownload, m_DbCloud, tableName, reason);
        }

        return true;
    }

    private List<CloudAnalyseEntity> getCloudModeAnalyze(String cloudId, int cloudType, String analyze_type, int mode
            , String user, List<CloudNode> nodeList) {
        List<CloudAnalyseEntity> list = new ArrayList<>();
        if (!TextUtils.isEmpty(analyze_type)) {
            // The analyze types form a list joined by the ideographic comma "、". Empty pieces and
            // types that map to no query item are dropped.
            String[] res = analyze_type.split("、");
            if (res != null && res.length > 0) {
                for (int i = 0; i < res.length; i++) {
                    if (!TextUtils.isEmpty(res[i])) {
                        CloudQueryItem item = CloudUtil.
                                getCloudQueryItemFromAnalyzeType(res[i], user, nodeList);
                        if (null != item) {
                            CloudAnalyseEntity entity = new CloudAnalyseEntity(item);
                            entity.mode = mode;
                            entity.cloudId = cloudId;

                            // A cloudType of 0 gives every entity state 3; any other value gives
                            // state 0.
                            if (cloudType == 0) {
                                entity.state = 3;
                            } else {
                                entity.state = 0;
                            }

                            list.add(entity);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Same as the overload above, except the query item is looked up without a user.
     */
    private List<CloudAnalyseEntity> getCloudModeAnalyze(String cloudId, int cloudType, String analyze_type, int mode
            , List<CloudNode> nodeList) {
        List<CloudAnalyseEntity> list = new ArrayList<>();
        if (!TextUtils.isEmpty(analyze_type)) {
            String[] res = analyze_type.split("、");
            if (res != null && res.length > 0) {
                for (int i = 0; i < res.length; i++) {
                    if (!TextUtils.isEmpty(res[i])) {
                        CloudQueryItem item = CloudUtil.
                                getCloudQueryItemFromAnalyzeType(res[i], nodeList);
                        if (null != item) {
                            CloudAnalyseEntity entity = new CloudAnalyseEntity(item);
                            entity.mode = mode;
                            entity.cloudId = cloudId;

                            if (cloudType == 0) {
                                entity.state = 3;
                            } else {
                                entity.state = 0;
                            }

                            list.add(entity);
                        }
                    }
                }
            }
        }

        return list;
    }

    public static CloudDbManager getInstance(Context context) {
        // A new instance is built whenever the shared static database handle is null, not only on
        // first use.
        if (null == mInstance || null == m_DbCloud) {
            synchronized (CloudDbManager.class) {
                // Checked again under the class lock, so two threads racing past the outer check
                // build one instance.
                if (null == mInstance || null == m_DbCloud) {
                    mInstance = new CloudDbManager(context);
                }
            }
        }
        return mInstance;
    }

    private boolean getSummaryListFromDB(List<CloudNode> nodeList, List<SummaryEntity> summaries, StringBuffer reason) {
        Cursor cursor = null;
        // A null list returns true at once, leaving reason untouched.
        if (null == summaries)
            return true;
        reason.setLength(0);
        // The list is cleared first, so on failure it may hold only the rows read before the
        // error.
        summaries.clear();
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s", "Summary");
            cursor = m_DbCloud.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                SummaryEntity summary = new SummaryEntity();
                // A stored literal "null" is read as an empty string.
                summary.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                summary.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                summary.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                // The image table name is derived from the analyze type using the node list.
                summary.imageTableName = CloudUtil.getImageTableName(summary.analyzeType, nodeList);
                summaries.add(summary);
            }

            return true;
        } catch (Exception e) {
            reason.append("getSummaryListFromDB  " + e.toString());
            return false;
        } finally {
            // The cursor is closed on both the success path and the failure path.
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 对分析的条目合并，将分组字段值相同的项合并
     * 目前的规则是 最后一列的对应属性值进行累加
     */
    private List<CommonValue> groupCommonValues(List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fieldList,
                                                List<CommonValue> src) {
        if (CollectionUtil.isNotEmpty(fieldList) && CollectionUtil.isNotEmpty(src)) {
            Map<String, List<CommonValue>> commonValueMap = new HashMap<>();
            // Returns src as it is when either list is null or empty, or when no field is a group
            // field.
            for (int i = 0; i < fieldList.size(); i++) {
                CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean field = fieldList.get(i);
                if (field.isGroup()) { //找到分组字段
                    for (int j = 0; j < src.size(); j++) { //依次判断所有项
                        CommonValue commonValue = src.get(j);
                        List<CommonValue> group = new ArrayList<>();

                        for (int k = 0; k < src.size(); k++) {
                            CommonValue value = src.get(k);
                            // The index of the group field picks which field value to compare.
                            // Only the first three positions are handled; a group field at index 3
                            // or later leaves the map empty, and src comes back unchanged.
                            if (i == 0) {
                                if (commonValue.getFieldValue1().getValue().equals(value.getFieldValue1().getValue())) {
                                    group.add(value);
                                }
                            } else if (i == 1) {
                                if (commonValue.getFieldValue2().getValue().equals(value.getFieldValue2().getValue())) {
                                    group.add(value);
                                }
                            } else if (i == 2) {
                                if (commonValue.getFieldValue3().getValue().equals(value.getFieldValue3().getValue())) {
                                    group.add(value);
                                }
                            }
                        }
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean group_field_value;
                        if (i == 0) {
                            group_field_value = commonValue.getFieldValue1();
                        } else if (i == 1) {
                            group_field_value = commonValue.getFieldValue2();
                        } else if (i == 2) {
                            group_field_value = commonValue.getFieldValue3();
                        } else {
                            continue;
                        }

                        // The map is keyed by the group value alone, so later items with the same
                        // value overwrite the entry with an equal group. Items with equal values
                        // therefore collapse to one key.
                        commonValueMap.put(group_field_value.getValue(), group);
                    }
                    // Only the first field flagged as a group field is used. Any later group
                    // fields are ignored.
                    break;
                }
            }

            if (commonValueMap.size() == 0) {
                return src;
            }

            // Merging is needed only when at least two items share a group value, because each
            // distinct value is one map key. Example with two fields, grouped on the first: (A,
            // 2), (A, 3), (B, 5) give the keys A and B. Since 2 != 3 items, the result is (A, 5.0)
            // and (B, 5).
            if (commonValueMap.size() != src.size()) {  //需要进行合并
                List<CommonValue> newCommonValues = new ArrayList<>();

                // Output order follows the HashMap key order, not the order of src. Groups of one
                // are passed through as the original object.
                for (String key : commonValueMap.keySet()) {
                    List<CommonValue> commonValueList = commonValueMap.get(key);
                    if (commonValueList.size() == 1) {
                        newCommonValues.add(commonValueList.get(0));
                    } else {
                        CommonValue commonValue = new CommonValue(commonValueList.get(0).getFieldNums());

                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean one_field_value =
                                new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean two_field_value =
                                new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean three_field_value =
                                new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean four_field_value =
                                new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();

                        // The first member supplies every field. Only the last field is summed
                        // over the rest of the group: field 2 for two-field items, field 3 for
                        // three, field 4 for four.
                        for (int n = 0; n < commonValueList.size(); n++) {
                            CommonValue newCommonValue = commonValueList.get(n);
                            if (newCommonValue.getFieldNums() == 2) {
                                if (n == 0) {
                                    one_field_value = newCommonValue.getFieldValue1();
                                    two_field_value = newCommonValue.getFieldValue2();
                                } else {
                                    // The sum is written into the first member's own field object,
                                    // so that object is changed in place. A value that does not
                                    // parse as a double is skipped, and the running total stays as
                                    // it was. The result is a string such as "5.0".
                                    String val = two_field_value.getValue();
                                    try {
                                        two_field_value.setValue("" + (Double.parseDouble(val) + Double.parseDouble(newCommonValue.getFieldValue2().getValue())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (newCommonValue.getFieldNums() == 3) {
                                if (n == 0) {
                                    one_field_value = newCommonValue.getFieldValue1();
                                    two_field_value = newCommonValue.getFieldValue2();
                                    three_field_value = newCommonValue.getFieldValue3();
                                } else {
                                    String val = three_field_value.getValue();
                                    try {
                                        three_field_value.setValue("" + (Double.parseDouble(val) + Double.parseDouble(newCommonValue.getFieldValue3().getValue())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (newCommonValue.getFieldNums() == 4) {
                                if (n == 0) {
                                    one_field_value = newCommonValue.getFieldValue1();
                                    two_field_value = newCommonValue.getFieldValue2();
                                    three_field_value = newCommonValue.getFieldValue3();
                                    four_field_value = newCommonValue.getFieldValue4();
                                } else {
                                    String val = four_field_value.getValue();
                                    try {
                                        four_field_value.setValue("" + (Double.parseDouble(val) + Double.parseDouble(newCommonValue.getFieldValue4().getValue())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        if (commonValue.getFieldNums() == 2) {
                            commonValue.setFieldValue1(one_field_value);
                            commonValue.setFieldValue2(two_field_value);
                        } else if (commonValue.getFieldNums() == 3) {
                            commonValue.setFieldValue1(one_field_value);
                            commonValue.setFieldValue2(two_field_value);
                            commonValue.setFieldValue3(three_field_value);
                        } else {
                            commonValue.setFieldValue1(one_field_value);
                            commonValue.setFieldValue2(two_field_value);
                            commonValue.setFieldValue3(three_field_value);
                            commonValue.setFieldValue4(four_field_value);
                        }

                        newCommonValues.add(commonValue);
                    }
                }

                // The caller's list is replaced in place and is also the value returned.
                src.clear();
                src.addAll(newCommonValues);
            }
        }
        return src;
    }

    /**
     * 老版本云查询没有tag字段，特殊处理下
     */
    private boolean handleOldCloudTagAndRequestId(StringBuffer reason) {
        Cursor cursor = null;
        reason.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where (tag is null or tag = '') or (requestId is null or requestId = '')",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, null);

            int count = 0;

            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }

            // The updates run only when some row of Basic lacks a tag or a requestId. Rows that
            // already have values are never touched, because every update repeats the
            // null-or-empty test.
            if (count > 0) {
                // A parentId of '-1' marks a top-level row. Such rows get the '基础查询' tag, and all
                // other rows get '高级查询'.
                sql = String.format(Locale.getDefault(),
                        "UPDATE %s set tag = '基础查询' where parentId = '-1' and (tag is null or tag = '')",
                        "Basic");
                m_DbCloud.execSQL(sql);
                sql = String.format(Locale.getDefault(),
                        "UPDATE %s set tag = '高级查询' where parentId <> '-1' and (tag is null or tag = '')",
                        "Basic");
                m_DbCloud.execSQL(sql);
                // A top-level row becomes its own request. A child row takes its parent's id as
                // its requestId.
                sql = String.format(Locale.getDefault(),
                        "UPDATE %s SET requestId = id where parentId = '-1' and (requestId is null or requestId = '')",
                        "Basic");
                m_DbCloud.execSQL(sql);
                sql = String.format(Locale.getDefault(),
                        "UPDATE Basic SET requestId = parentId where parentId <> '-1' and (requestId is null or requestId = '')");
                m_DbCloud.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("handleOldCloudTagAndRequestId error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, reason.toString());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return true;
    }

    private boolean importCloudResultAuto(List<CloudNode> nodeList, StringBuffer pReason, StringBuffer reason) {
        pReason.setLength(0);
        reason.setLength(0);

        // The cloud id comes from the path of the downloaded database, so this must run after
        // m_DbCloudDownload is set.
        String cloudId = getCloudIdFromDbPath(m_DbCloudDownload);

        ArraySet<String> allTables = new ArraySet<>();

        if (CollectionUtil.isNotEmpty(nodeList)) {
            for (CloudNode node : nodeList) {
                if (CollectionUtil.isNotEmpty(node.getItems())) {
                    for (CloudQueryItem item : node.getItems()) {
                        String table = item.getTableContentApp().getImageTable().getName();
                        if (!TextUtils.isEmpty(table) && !allTables.contains(table)) {
                            allTables.add(table);
                        }

                        table = item.getTableContentApp().getVectorTable().getName();
                        if (!TextUtils.isEmpty(table) && !allTables.contains(table)) {
                            allTables.add(table);
                        }
                    }
                }
            }
        }

        // Every image and vector table named by the nodes is copied before the summaries are read.
        // Names are de-duplicated, so each table is imported once. Stops at the first failed copy.
        for (String table : allTables) {
            if (!copyCloudTable(table, reason)) {
                // pReason tells where a failure came from: "self" for writing the local database,
                // "others" for reading the downloaded one.
                pReason.append("self");
                return false;
            }
        }

        List<SummaryEntity> summaries = new ArrayList<>();
        boolean ret = true;
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Summary", reason)) {
            // Only downloads whose Summary table has a layer_pic column carry pictures. For these,
            // the pictures are moved into the image tables before the summaries are imported.
            if (DbUtil.checkColumnExists2(m_DbCloudDownload, "Summary", "layer_pic", reason)) {
                ret = getCloudSummaryFromDownCloudNew(nodeList, summaries, true, reason);
                if (!ret) {
                    pReason.append("others");
                    return false;
                }
                if (!insertLayerpicToImagetableNew(summaries, reason)) {
                    return false;
                }
            } else {
                ret = getCloudSummaryFromDownCloudNew(nodeList, summaries, false, reason);
                if (!ret) {
                    pReason.append("others");
                    return false;
                }
            }
            if (!importCloudSummaryNew(summaries, reason)) {
                pReason.append("self");
                return false;
            }
        }

        // Summaries stay empty when the download has no Summary table. That case also ends in
        // state 3.
        if (summaries.size() > 0) {
            // The finish time is taken from the first summary only.
            String finishTime = summaries.get(0).finishTime;

            boolean existSuccess = false;
            for (SummaryEntity summary : summaries) {
                if (summary.isSuccess == 1) {
                    existSuccess = true;
                    break;
                }
            }

            boolean isLongPolygon = false;
            for (SummaryEntity summary : summaries) {
                if (summary.long_polygon == 1) {
                    isLongPolygon = true;
                    break;
                }
            }

            // A single summary with isSuccess == 1 is enough to mark the whole cloud query as
            // finished. The long-polygon flag is set when any summary has long_polygon == 1.
            if (existSuccess) {//1 分析完成
                if (!updateCloudBasic(cloudId, 1, finishTime, isLongPolygon, reason)) {
                    pReason.append("self");
                    return false;
                }
            } else {
                Log.e("haha", "importCloudResultNew: summary中无isSuccess为1的项");
                if (!updateCloudAnalyzeState(cloudId, 3, reason)) { //3 分析失败
                    pReason.append("self");
                    return false;
                }
            }
        } else {
            Log.e("haha", "importCloudResultNew:" + (m_DbCloudDownload == null ? "" : m_DbCloudDownload.getPath() + " 无summary"));
            if (!updateCloudAnalyzeState(cloudId, 3, reason)) { //3 分析失败
                pReason.append("self");
                return false;
            }
        }

        return true;
    }
}
