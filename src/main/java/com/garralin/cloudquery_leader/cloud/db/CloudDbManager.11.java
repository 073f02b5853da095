package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.SdLandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import app.log.LogUtils2;

/**
 * Holds two SQLite handles: m_DbCloud is static and shared by every instance, while
 * m_DbCloudDownload belongs to one instance and starts null. If a handle is unopened, rawQuery
 * throws inside each try block, so the method returns false (or 0) instead of crashing. Boolean
 * readers return true when a required argument is null, leaving the output untouched.
 */
public class CloudDbManager {
    private Context mContext;

    //云查询数据库(云查询服务表)
    public static SQLiteDatabase m_DbCloud;
    //下载数据库(云查询服务下载数据表)
    public SQLiteDatabase m_DbCloudDownload = null;

    //获取图片
    public boolean getCloudPicsFromCloud(String strAnalyzeType, String strCloudId, List<byte[]> pic, StringBuffer sbError) {
        boolean bSucc = false;

        // A null argument counts as success and leaves both pic and sbError as they were.
        if (strAnalyzeType == null || strCloudId == null || pic == null) return true;

        //从"Summary"数据表中获取图片
        sbError.setLength(0);
        pic.clear();

        //缩略图
        byte[] b1 = new byte[0];
        final byte[] b2 = new byte[0];

        Cursor cur = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select layer_pic from %s where id = ? and analyze_type = ?",
                    "Summary");

            cur = m_DbCloud.rawQuery(strSql, new String[]{strCloudId, strAnalyzeType});

            // If several rows match, the last blob is kept. If none match, b1 stays an empty array
            // rather than null.
            while (cur.moveToNext()) {
                b1 = cur.getBlob(cur.getColumnIndex("layer_pic"));
            }

            //缩略图
            pic.add(b1);
            // On success pic always holds exactly two entries: index 0 is layer_pic, and index 1
            // is always an empty array.
            pic.add(b2);

            bSucc = true;
        } catch (Exception e) {
            sbError.append(e.toString());
            LogUtils2.writeLog(mContext, "getCloudPicsFromCloud  " + strCloudId + " error: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return bSucc;
    }

    //查询上传的方案(新接口)
    public boolean getCloudPlanFromDownCloudNew(List<PlanFarmEntity> listRet, StringBuffer strErr) {
        if (listRet == null) {
            return true;
        }
        strErr.setLength(0);
        listRet.clear();

        Cursor cur = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s", "Plan_Analyze");
            cur = m_DbCloudDownload.rawQuery(strSql, null);

            while (cur.moveToNext()) {
                PlanFarmEntity entry = new PlanFarmEntity();
                // cloudId is not a column of Plan_Analyze; it comes from getCloudIdFromDbPath on
                // the download database.
                entry.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entry.type = StringUtil.getString(cur.getString(cur.getColumnIndex("type")), "null", "");
                entry.mj = cur.getDouble(cur.getColumnIndex("mj"));
                entry.percent = cur.getFloat(cur.getColumnIndex("percent"));
                // getColumnIndex returns -1 when a table lacks the column, so a missing code
                // leaves codeName at the entity's default.
                if(cur.getColumnIndex("code") != -1){
                    entry.codeName = cur.getString(cur.getColumnIndex("code"));
                }
                // When the table has no date column, date becomes "" so callers never see null
                // from this path.
                if(cur.getColumnIndex("date") == -1){
                    entry.date = "";
                }else {
                    entry.date = StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("date")), "null", "");
                }

                listRet.add(entry);
            }

            return true;
        } catch (Exception e) {
            strErr.append("getCloudPlanFromDownDb  " + e.toString());
            LogUtils2.writeLog(mContext, "getCloudPlanFromDownDb error: " + e.getMessage());
        } finally {
            if (cur != null) cur.close();
        }

        return false;
    }
    public boolean getCloudPlanValueDetailFromCloud(String strCloudId, List<PlanFarmEntity> listRet, StringBuffer strErr) {
        if (strCloudId == null || listRet == null) {
            return true;
        }
        strErr.setLength(0);
        listRet.clear();

        Cursor cur = null;
        try {
            // Only undated rows are read; rows that carry a date are excluded here.
            String strSql = String.format(Locale.getDefault(), "select * from %s where id = ? and (date is null or date = '')", "Plan_Analyze");
            cur = m_DbCloud.rawQuery(strSql, new String[]{strCloudId});
            while (cur.moveToNext()) {
                PlanFarmEntity entry = new PlanFarmEntity();
                entry.type = StringUtil.getString(cur.getString(cur.getColumnIndex("type")), "null", "");
                entry.codeName = StringUtil.getString(cur.getString(cur.getColumnIndex("code")), "null", "");
                entry.mj = cur.getDouble(cur.getColumnIndex("mj"));
                // 值为0的筛除掉
                String strValue = Constant.DF_CLOUD_RESULT_DISPLAY.format(entry.mj);
                if(strValue.equals("0.0")){
                    continue;
                }
                entry.percent = cur.getFloat(cur.getColumnIndex("percent"));
                listRet.add(entry);
            }

            return true;
        } catch (Exception e) {
            strErr.append("getCloudPlanValueDetailFromCloud  " + e.toString());
            LogUtils2.writeLog(mContext, "getCloudPlanValueDetailFromCloud error: " + e.getMessage());
        } finally {
            if (cur != null) cur.close();
        }

        return false;
    }
    // 查询指定分析表中的属性值
    public boolean getCloudPlanValueFromCloud(CloudQueryItem item, String strCloudId, List<ValueEntity> listRet, StringBuffer strErr) {
        if (item == null || TextUtils.isEmpty(item.getTablename()) || strCloudId == null || listRet == null) {
            return true;
        }
        strErr.setLength(0);
        listRet.clear();

        Cursor cur = null;
        try {
            // A table name cannot be bound as a ? parameter, so it is formatted into the SQL; only
            // id is bound.
            String strSql = String.format(Locale.getDefault(), "select * from %s where id = ? and (date is null or date = '')", item.getTablename());
            cur = m_DbCloud.rawQuery(strSql, new String[]{strCloudId});
            while (cur.moveToNext()) {
                ValueEntity entry = new ValueEntity();
                entry.name = StringUtil.getString(cur.getString(cur.getColumnIndex("type")), "null", "");
                entry.value = cur.getDouble(cur.getColumnIndex("mj"));
                // 值为0的筛除掉
                String strValue = Constant.DF_CLOUD_RESULT_DISPLAY.format(entry.value);
                if(strValue.equals("0.0")){
                    continue;
                }
                entry.persent = cur.getDouble(cur.getColumnIndex("percent"));
                // Unlike type, this call passes no "null" marker, only a fallback.
                entry.codeName = StringUtil.getString(cur.getString(cur.getColumnIndex("code")), "");
                listRet.add(entry);
            }
            return true;
        } catch (Exception e) {
            strErr.append("getCloudPlanValueFromCloud  " + e.toString());
            LogUtils2.writeLog(mContext, "getCloudPlanValueFromCloud error: " + e.getMessage());
        } finally {
            if (cur != null) cur.close();
        }
        return false;
    }
    public int getCloudQueryItemCountByTableName(String strCloudId, String strTableName, StringBuffer strErr) {
        if (strCloudId == null || strTableName == null) {
            return 0;
        }
        strErr.setLength(0);

        Cursor cur = null;
        try {
            // This table is keyed by cloudId, not id. A null argument, an error and an empty table
            // all yield 0.
            String strSql = String.format(Locale.getDefault(), "select count(*) from %s where cloudId = ?", strTableName);
            cur = m_DbCloud.rawQuery(strSql, new String[]{strCloudId});
            // count(*) produces exactly one row, so the first row's value is returned.
            while (cur.moveToNext()) {
                int count = cur.getInt(0);
                return count;
            }
        } catch (Exception e) {
            strErr.append("getCloudQueryItemCountByTableName error: " + e.getMessage());
            LogUtils2.writeLog(mContext, strErr.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return 0;
    }

    //从"Basic"数据表中获取云查询服务项的详细信息
    public boolean getCloudQuerysFromDbById(CloudService s, StringBuffer sbError) {
        boolean bSucc = false;
        Cursor cur = null;
        sbError.setLength(0);

        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s where id= ?",
                    "Basic");
            cur = m_DbCloud.rawQuery(strSql, new String[]{String.valueOf(s.id)});

            // If no Basic row matches, s keeps its previous values and the method still reports
            // success.
            while (cur.moveToNext()) {
                s.parentId = StringUtil.getString(cur.getString(cur.getColumnIndex("parentId")), "null", "");
                s.bh = StringUtil.getString(cur.getString(cur.getColumnIndex("bh")), "null", "");
                s.missionId = StringUtil.getString(cur.getString(cur.getColumnIndex("missionId")), "null", "");
                s.mj = cur.getDouble(cur.getColumnIndex("mj"));
                s.regionCode = StringUtil.getString(cur.getString(cur.getColumnIndex("areacode")), "null", "");
                s.regionName = StringUtil.getString(cur.getString(cur.getColumnIndex("areaname")), "null", "");
                s.locationName = StringUtil.getString(cur.getString(cur.getColumnIndex("locationName")), "null", "");
                s.state = cur.getInt(cur.getColumnIndex("analyze_state"));

                s.analyzeType_exchange = StringUtil.getString(cur.getString(cur.getColumnIndex("analyzeType")), "null", "");
                // Runs after analyzeType_exchange is set and before analyzeType_choose may be
                // derived from it; keep this order.
                s.removeDuplicate();
                s.analyzeType_choose = StringUtil.getString(cur.getString(cur.getColumnIndex("analyzeType_choose")), "null", "");
                // An empty analyzeType_choose is rebuilt from the exchange string.
                if (TextUtils.isEmpty(s.analyzeType_choose)) {
                    // 数据库没有赋值进去，就需要自己解析一遍
                    s.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(s.analyzeType_exchange);
                }

                s.resultTime = StringUtil.getString(cur.getString(cur.getColumnIndex("resultTime")), "null", "");
                // requestTime is read raw and may be null, unlike the neighbouring text fields.
                s.requestTime = cur.getString(cur.getColumnIndex("requestTime"));
                s.type = cur.getInt(cur.getColumnIndex("type"));
                s.radius = cur.getFloat(cur.getColumnIndex("radius"));

                s.shape = cur.getBlob(cur.getColumnIndex("shape"));

                // Only the value 1 means favourite; 0, any other number or NULL give false.
                if (cur.getInt(cur.getColumnIndex("isFavorite")) == 1) {
                    s.isFavorite = true;
                } else {
                    s.isFavorite = false;
                }

                s.picWidth = cur.getInt(cur.getColumnIndex("picWidth"));
                s.picHeight = cur.getInt(cur.getColumnIndex("picHeight"));
                // Optional columns: when a column is absent, the field keeps whatever value s
                // already had.
                if(cur.getColumnIndex("centerLat") != -1) {
                    s.centerLat = cur.getDouble(cur.getColumnIndex("centerLat"));
                }
                if(cur.getColumnIndex("centerLon") != -1) {
                    s.centerLon = cur.getDouble(cur.getColumnIndex("centerLon"));
                }
                if(cur.getColumnIndex("isCoorTrans") != -1) {
                    s.isCoorTrans = cur.getInt(cur.getColumnIndex("isCoorTrans"));
                }
                if(cur.getColumnIndex("fromId") != -1) {
                    s.fromId = StringUtil.getString(cur.getString(cur.getColumnIndex("fromId")), "null", "");
                }
                if(cur.getColumnIndex("mod") != -1) {
                    s.mod = cur.getInt(cur.getColumnIndex("mod"));
                }
                if(cur.getColumnIndex("nodeId") != -1) {
                    s.nodeId = StringUtil.getString(cur.getString(cur.getColumnIndex("nodeId")), "null", "");
                }
                if(cur.getColumnIndex("requestId") != -1) {
                    s.requestId = StringUtil.getString(cur.getString(cur.getColumnIndex("requestId")), "null", "");
                }
                if(cur.getColumnIndex("tag") != -1) {
                    s.tag = StringUtil.getString(cur.getString(cur.getColumnIndex("tag")), "null", "");
                }

                // The column name is spelled long_ploygon in the table and must match exactly.
                if(cur.getColumnIndex("long_ploygon") != -1) {
                    s.isLongPolygon = (cur.getInt(cur.getColumnIndex("long_ploygon")) == 1);
                }

                if(cur.getColumnIndex("f_mark") != -1) {
                    s.typeMark = cur.getInt(cur.getColumnIndex("f_mark"));
                }

                if(cur.getColumnIndex("pdf_path") != -1) {
                    s.pdfPath = cur.getString(cur.getColumnIndex("pdf_path"));
                }
            }
            bSucc = true;
        } catch (Exception e) {
            e.printStackTrace();
            sbError.append(e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return bSucc;
    }

    //获取影像数据
    public boolean getCloudRemoteImageFromCloud(String strCloudId, boolean isMultiDate, String strDate, List<ImageEntity> listRet, StringBuffer strErr) {
        if (TextUtils.isEmpty(strCloudId) || listRet == null) {
            return true;
        }
        strErr.setLength(0);
        listRet.clear();

        List<String> listArgs = new ArrayList<>();
        listArgs.add(strCloudId);

        String strDateWhereClause = "";
        if (isMultiDate) {   //多时相
            if (!TextUtils.isEmpty(strDate)) {
                List<String> listDate = new ArrayList<>();
                // strDate lists entries separated by "、", each as prefix_date, and the second "_"
                // segment is taken. For example, "x_d1、y_d2" gives d1 and d2, and "a_b_c" gives b.
                // Entries without "_" are skipped.
                String[] arrDate = strDate.split("、");
                if (arrDate != null && arrDate.length > 0) {
                    for (int i = 0; i < arrDate.length; i++) {
                        String[] arrTemp = arrDate[i].split("_");
                        if (arrTemp != null && arrTemp.length >= 2) {
                            listDate.add(arrTemp[1]);
                        }
                    }
                }

                // One ? is added per parsed date, and its value is appended to listArgs after
                // cloudId, in the same order. Two dates give "date in (?,?)".
                StringBuilder strInClause = new StringBuilder();
                for (String s : listDate) {
                    strInClause.append("?");
                    strInClause.append(",");
                    listArgs.add(s);
                }
                if (strInClause.length() > 0) {
                    strInClause.deleteCharAt(strInClause.length() - 1);
                    strDateWhereClause = String.format("date in (%s)", strInClause.toString());
                }
            }
        } else {  //单时相
            // A single date must contain "_"; otherwise only undated rows are selected.
            if (!TextUtils.isEmpty(strDate) && strDate.contains("_")) {
                String[] arrTemp = strDate.split("_");
                if (arrTemp != null && arrTemp.length >= 2) {
                    strDateWhereClause = "(date = ?)";
                    listArgs.add(arrTemp[1]);
                } else {
                    // "Undated" covers SQL NULL, the empty string and the literal text 'null'.
                    strDateWhereClause = "(date is null or date = '' or date = 'null')";
                }
            } else {
                strDateWhereClause = "(date is null or date = '' or date = 'null')";
            }
        }

        Cursor cur = null;
        try {
            // The placeholder order is cloudId first, then dates, matching the order in listArgs.
            String strSql = String.format(Locale.getDefault(), "select * from %s where cloudId = ? and " + strDateWhereClause, "Image_Analyze");
            cur = m_DbCloud.rawQuery(strSql, listArgs.toArray(new String[0]));
            while (cur.moveToNext()) {
                RemoteImageEntity entry = new RemoteImageEntity();
                // cloudId is copied from the argument, not read from the row.
                entry.cloudId = strCloudId;
                entry.id = StringUtil.getString(cur.getString(cur.getColumnIndex("id")), "null", "");
                entry.date = StringUtil.getString(cur.getString(cur.getColumnIndex("date")), "null", "");

                entry.layerPic = cur.getBlob(cur.getColumnIndex("layer_pic"));
                entry.imgPath = StringUtil.getString(cur.getString(cur.getColumnIndex("image_path")), "null", "");
                entry.metaInfo = StringUtil.getString(cur.getString(cur.getColumnIndex("meta_info")), "null", "");

                listRet.add(entry);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append("getCloudRemoteImageFromCloud error: " + e.toString());
            LogUtils2.writeLog(mContext, "getCloudRemoteImageFromCloud error: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return false;
    }

    //查询上传的影像数据(新接口)
    public boolean getCloudRemoteImageFromDownCloudNew(String strAnalyzeType, List<RemoteImageEntity> listRet, StringBuffer strErr) {
        if (TextUtils.isEmpty(strAnalyzeType) || listRet == null) {
            return true;
        }
        strErr.setLength(0);
        listRet.clear();

        Cursor cur = null;
        try {
            // The table named by strAnalyzeType is listed without layer_pic, so the outer cursor
            // carries no blobs; each picture is fetched by id below.
            String strSql = String.format(Locale.getDefault(), "select id, date, image_path, meta_info from %s", strAnalyzeType);
            cur = m_DbCloudDownload.rawQuery(strSql, null);

            while (cur.moveToNext()) {
                RemoteImageEntity entry = new RemoteImageEntity();
                entry.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entry.id = StringUtil.getString(cur.getString(cur.getColumnIndex("id")), "null", "");
                entry.date = StringUtil.getString(cur.getString(cur.getColumnIndex("date")), "null", "");
                entry.imgPath = StringUtil.getString(cur.getString(cur.getColumnIndex("image_path")), "null", "");
                entry.metaInfo = StringUtil.getString(cur.getString(cur.getColumnIndex("meta_info")), "null", "");
                String strDetailSql = String.format(Locale.getDefault(), "select layer_pic from %s where id = ?", strAnalyzeType);
                // If several rows share an id, the last blob wins. If none is found, layerPic
                // stays unset.
                Cursor cur2 = m_DbCloudDownload.rawQuery(strDetailSql, new String[]{String.valueOf(entry.id)});
                while (cur2.moveToNext()) {
                    entry.layerPic = cur2.getBlob(cur2.getColumnIndex("layer_pic"));
                }
                cur2.close();

                listRet.add(entry);
            }
            cur.moveToNext();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append("getCloudRemoteImageFromDownCloudNew  " + strAnalyzeType + " error: " + e.toString());
            LogUtils2.writeLog(mContext, "getCloudRemoteImageFromDownCloudNew  " + strAnalyzeType + " error: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return false;
    }

    //查询下载库中的地类分析数据
    public boolean getCloudSdLandTypeFromDownCloud(List<SdLandTypeEntity> listRet, StringBuffer strErr) {
        // Unlike the other readers, strErr is cleared before the null check, so a null list still
        // empties it.
        strErr.setLength(0);
        if (listRet == null) {
            return true;
        }
        listRet.clear();

        Cursor cur = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s", "SdLandType_Analyze");
            cur = m_DbCloudDownload.rawQuery(strSql, null);
            while (cur.moveToNext()) {
                SdLandTypeEntity entry = new SdLandTypeEntity();
                // As in the plan query, cloudId comes from the download database handle rather
                // than a column.
                entry.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entry.id = StringUtil.getString(cur.getString(cur.getColumnIndex("id")), "null", "");
                entry.date = StringUtil.getString(cur.getString(cur.getColumnIndex("date")), "null", "");
                entry.name = StringUtil.getString(cur.getString(cur.getColumnIndex("name")), "null", "");
                entry.code = StringUtil.getString(cur.getString(cur.getColumnIndex("code")), "null", "");
                entry.mj = cur.getDouble(cur.getColumnIndex("mj"));
                entry.percent = cur.getFloat(cur.getColumnIndex("percent"));

                listRet.add(entry);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append("getCloudSdLandTypeFromDownCloud error: " + e.getMessage());
            LogUtils2.writeLog(mContext, strErr.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return false;
    }
}
