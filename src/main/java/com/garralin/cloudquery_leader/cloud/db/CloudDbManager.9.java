package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.KeyAreaEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;

/**
 * Reads query results from two databases: m_DbCloud is static and shared by every instance, while
 * m_DbCloudDownload holds the database fetched from the server and belongs to one instance. The
 * "FromDownCloud" methods read the downloaded one, and the "FromCloud" methods read the shared
 * one.
 */
public class CloudDbManager {
    /*
     * 当前主数据库
     */
    public static SQLiteDatabase m_DbCloud;
    // 服务端获取回来的结果
    public SQLiteDatabase m_DbCloudDownload = null;
    private Context mContext;

    public boolean getCloudImageFromDownCloudNew(String tableName, /*out*/List<ImageEntity> listImage, StringBuffer out_reson)
    {
        // An empty table name or a null list returns true before out_reson is cleared. In that
        // case the caller sees success with any earlier reason text still in the buffer.
        if(TextUtils.isEmpty(tableName) || listImage == null)
        {
            return true;
        }

        out_reson.setLength(0);
        listImage.clear();
        Cursor cursor = null;
        try{
            // The select list is built from these checks, so every column read below is read only
            // if the table has it. The check results are also written into out_reson.
            boolean hasImgType = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_type", out_reson);//是否有image_type
            boolean hasImgPath = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_path", out_reson);//是否有image_path
            boolean hasImgWKT = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_wkt", out_reson);//是否有image_wkt
            //拼接查询语句
            String selectSql= String.format(Locale.getDefault(), "select id, date"+(hasImgPath?", "+"image_path":"") + (hasImgType?", "+"image_type":"")+(hasImgWKT?", "+"image_wkt":"")+" from %s", tableName);
            if("GJZRBHQ_Analyze_Image".equals(tableName))
            {
                Log.i("haha","getCloudImageFromDownCloudNew: "+selectSql);
            }
            cursor= m_DbCloudDownload.rawQuery(selectSql, null);

            while (cursor.moveToNext())
            {
                ImageEntity image = new ImageEntity();
                // cloudId is taken from the downloaded database itself, not from the row.
                image.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                image.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                image.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                if(cursor.getColumnIndex("image_path") != -1)
                    image.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                if(hasImgType)
                    image.imageType = cursor.getInt(cursor.getColumnIndex("image_type"));//拍摄类型
                if(cursor.getColumnIndex("image_wkt") != -1)
                    image.wkt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_wkt")), "null", "");

                // 查询影像数据
                String str_sql2 = String.format(Locale.getDefault(), "select layer_pic from %s where id = ?", tableName);
                Cursor cursor2 = m_DbCloudDownload.rawQuery(str_sql2, new String[] {image.id});
                while (cursor2.moveToNext())
                    image.layerPic = cursor2.getBlob(cursor2.getColumnIndex("layer_pic"));
                cursor2.close();

                listImage.add(image);
            }
            cursor.moveToNext();
            cursor.close();
            // Returns true on success and false after an exception, with the reason in out_reson.
            return true;
        }catch (Exception e){
            e.printStackTrace();
            out_reson.append("getCloudImageFromDownCloudNew  "+tableName+" error: "+e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudImageFromDownCloudNew  "+tableName+" error: "+e.toString());
        }finally{
            if(cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns null when either argument is empty or a query fails. Returns an empty list when no
     * rows match cloudId.
     */
    public List<ImageEntity> getCloudImgEntityFromCloud(String cloudId, String cloudTable, StringBuffer out_reson) {
        out_reson.setLength(0);
        if(TextUtils.isEmpty(cloudId) || TextUtils.isEmpty(cloudTable))
            return null;

        Cursor cursor = null;
        List<ImageEntity> ret = new ArrayList<ImageEntity>();
        try {
            boolean hasImgPath = DbUtil.checkColumnExists2(m_DbCloud, cloudTable, "image_path", out_reson);//是否有image_path
            // image_type is always selected, so a table without it makes the query throw, and the
            // method returns null.
            String selectSql= String.format(Locale.getDefault(), "select id, date"+(hasImgPath?", "+"image_path" :"")+", "+"image_type"+" from %s where cloudId = ?",
                    cloudTable);
            cursor = m_DbCloud.rawQuery(selectSql, new String[] {cloudId});
            while (cursor.moveToNext()) {
                ImageEntity image = new ImageEntity();
                image.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                image.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                if(hasImgPath)
                    image.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                image.imageType = cursor.getInt(cursor.getColumnIndex("image_type"));//拍摄类型

                // The blob is loaded only for rows without an image path. This includes every row
                // of a table that has no image_path column.
                if(TextUtils.isEmpty(image.imgPath)){
                    // 查询影像数据
                    String str_sql2 = String.format(Locale.getDefault(), "select layer_pic from %s where id = ? " +
                                    "and  cloudId = ?",
                            cloudTable);
                    Cursor cursor2 = m_DbCloud.rawQuery(str_sql2, new String[] {image.id, cloudId});
                    while (cursor2.moveToNext()) {
                        image.layerPic = cursor2.getBlob(cursor2
                                .getColumnIndex("layer_pic"));
                    }
                    cursor2.close();
                }
                ret.add(image);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
            out_reson.append("getCloudImgEntityFromCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, "getCloudImgEntityFromCloud error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns an empty array when no row matches, the last row's blob when several match, and null
     * on empty arguments or on error.
     */
    public byte[] getCloudImgFromCloud(String cloudId, String cloudTable, StringBuffer out_reson) {
        out_reson.setLength(0);
        if(TextUtils.isEmpty(cloudId) || TextUtils.isEmpty(cloudTable))
            return null;

        Cursor cursor = null;
        byte[] ret = new byte[] {};
        try {
            // Table names cannot be bound as ? parameters, so they are formatted into the SQL.
            // Only values go through the argument array.
            String str_sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
                    cloudTable);
            cursor = m_DbCloud.rawQuery(str_sql, new String[] {cloudId});
            while (cursor.moveToNext()) {
                ret = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
            out_reson.append("getCloudImgFromCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, "getCloudImgFromCloud error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Reads every row of the fixed table KeyArea_Analyze. A null list returns true after
     * out_reason has been cleared.
     */
    public boolean getCloudKeyAreaFromDownCloud(List<KeyAreaEntity> listkeyArea, StringBuffer out_reason) {
        boolean ret = false;
        out_reason.setLength(0);
        if (listkeyArea == null) {
            return true;
        }
        listkeyArea.clear();
        Cursor cursor = null;
        try {
            String str_sql = String.format(Locale.getDefault(), "select * from %s", "KeyArea_Analyze");
            cursor = m_DbCloudDownload.rawQuery(str_sql, null);
            while (cursor.moveToNext()) {
                KeyAreaEntity key = new KeyAreaEntity();
                key.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                key.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                key.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                key.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                key.bhqmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bhqmc")), "null", "");
                key.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                listkeyArea.add(key);
            }
            cursor.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            out_reason.append("getCloudKeyAreaFromDownCloud error: " + e.getMessage());
            // The crash log receives the same text just written into out_reason.
            LogUtils2.writeCrashLog(mContext, out_reason.toString());
            ret = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Same as getCloudKeyAreaFromDownCloud, but reads the table KeyArea_Water_Analyze.
     */
    public boolean getCloudKeyAreaWaterFromDownCloud(List<KeyAreaEntity> listkeyArea, StringBuffer out_reason) {
        boolean ret = false;
        out_reason.setLength(0);
        if (listkeyArea == null) {
            return true;
        }
        listkeyArea.clear();
        Cursor cursor = null;
        try {
            String str_sql = String.format(Locale.getDefault(), "select * from %s", "KeyArea_Water_Analyze");
            cursor = m_DbCloudDownload.rawQuery(str_sql, null);
            while (cursor.moveToNext()) {
                KeyAreaEntity key = new KeyAreaEntity();
                key.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                key.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                key.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                key.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                key.bhqmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bhqmc")), "null", "");
                key.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                listkeyArea.add(key);
            }

            cursor.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            out_reason.append("getCloudKeyAreaFromDownCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, out_reason.toString());
            ret = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Exceptions are not logged here and no reason is written, so on failure out_reson stays empty
     * and only the false result signals the error.
     */
    public boolean getCloudLandGradeFromDownCloud(List<LandGradeEntity> listLandGrade, StringBuffer out_reson) {
        if (listLandGrade == null) {
            return true;
        }
        out_reson.setLength(0);
        listLandGrade.clear();
        Cursor cursor = null;
        try {

            String str_sql = String.format(Locale.getDefault(), "select * from %s", "LandGrade_Analyze");
            cursor = m_DbCloudDownload.rawQuery(str_sql, null);
            while (cursor.moveToNext()) {
                LandGradeEntity land = new LandGradeEntity();
                land.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                land.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                land.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                land.landGrade = StringUtil.getString(cursor.getString(cursor.getColumnIndex("land_grade")), "null", "");
                land.value = cursor.getDouble(cursor.getColumnIndex("mj"));
                // percent is read as a float here, while the shared-database query below reads it
                // as a double.
                land.persent = cursor.getFloat(cursor.getColumnIndex("percent"));
                listLandGrade.add(land);
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 从云端查询 对应地力等别的面域图斑
    public boolean getCloudLandGradeValueDetailFromCloud(CloudQueryItem item, String idCloud,
            List<LandGradeEntity> listEntitys, StringBuffer out_reson) {
        // Invalid input returns true and leaves both the list and out_reson untouched.
        if (item == null || TextUtils.isEmpty(item.getTablename()) || idCloud == null
                || listEntitys == null) {
            return true;
        }
        out_reson.setLength(0);
        listEntitys.clear();
        Cursor cursor = null;
        try {
            // The column order is fixed so values can be read by index: 0 id, 2 date, 3
            // land_grade, 4 mj, 5 percent. Column 1 is not read; cloudId comes from the idCloud
            // parameter.
            String str_sql = String.format(Locale.getDefault(), "select id, cloudId, date, land_grade, mj, percent from %s where cloudId = ?",
                    item.getTablename());
            cursor = m_DbCloud.rawQuery(str_sql, new String[] {idCloud});
            while (cursor.moveToNext()) {
                LandGradeEntity entity = new LandGradeEntity();
                entity.cloudId = idCloud;
                entity.id = StringUtil.getString(cursor.getString(0), "null", "");
                entity.date = StringUtil.getString(cursor.getString(2), "null", "");
                entity.landGrade = StringUtil.getString(cursor.getString(3), "null", "");
                entity.value = cursor.getDouble(4);
                // Rows whose area shows as "0.0" under DF_CLOUD_RESULT_DISPLAY are skipped. Small
                // non-zero areas that round to that text are dropped too, and if the format
                // pattern changes so zero prints differently, this filter stops matching.
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value).equals("0.0")) {
                    continue;
                }
                // percent and the label are read only for rows that pass the area filter.
                entity.persent = cursor.getDouble(5);
                // The display label is looked up in the user database once per kept row.
                entity.lable = UserDbManager.getInstance(mContext).getLandGradeLabel(entity.landGrade);
                listEntitys.add(entity);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            out_reson.append("getCloudLandGradeValueDetailFromCloud  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudLandGradeValueDetailFromCloud error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // 从云端导出图斑结果集 下载数据库
    public boolean getCloudLandTypeFromDownCloudNew(List<LandTypeEntity> listLandType, StringBuffer out_reson) {
        // A null list returns true before out_reson is cleared.
        if (listLandType == null) {
            return true;
        }

        out_reson.setLength(0);
        listLandType.clear();
        Cursor cursor = null;
        try {
            String str_sql = String.format(Locale.getDefault(), "select * from %s", "LandType_Analyze");
            cursor = m_DbCloudDownload.rawQuery(str_sql, null);
            while (cursor.moveToNext()) {
                LandTypeEntity land = new LandTypeEntity();
                land.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                land.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                land.code = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), "null", "");
                land.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                land.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                // The date column may be missing from the table, in which case date is left as the
                // empty string.
                if(cursor.getColumnIndex("date") == -1)//表中可能没有date字段
                    land.date = "";
                else
                    land.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                listLandType.add(land);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            out_reson.append("getCloudLandTypeFromDownDb  " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudLandTypeFromDownDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // 从云端查询 结果字段对应地类面积明细的面域图斑
    public boolean getCloudLandTypeValueDetailFromCloud(CloudQueryItem item, String idCloud,
            List<LandTypeEntity> listEntitys, StringBuffer out_reson) {
        // Invalid input returns true and leaves both the list and out_reson untouched.
        if (item == null || TextUtils.isEmpty(item.getTablename()) || idCloud == null
                || listEntitys == null) {
            return true;
        }

        out_reson.setLength(0);
        listEntitys.clear();
        Cursor cursor = null;
        try {
            // Rows are matched on id, not cloudId, and only where date is the empty string. Rows
            // with a NULL date do not satisfy date = '' in SQL and are left out.
            String str_sql = String.format(Locale.getDefault(), "select * from %s where id = ? and date = ''",
                    item.getTablename());
            cursor = m_DbCloud.rawQuery(str_sql, new String[] {idCloud});
            while (cursor.moveToNext()) {
                LandTypeEntity entity = new LandTypeEntity();
                entity.code = StringUtil.getString(cursor.getString(cursor
                        .getColumnIndex("code")), "null", "");
                entity.name = StringUtil.getString(cursor.getString(cursor
                        .getColumnIndex("name")), "null", "");
                entity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                // Same "0.0" display filter as above, applied to mj before percent is read.
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj).equals("0.0"))
                    continue;
                entity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                listEntitys.add(entity);
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            out_reson.append("getCloudLandTypeValueDetailFromCloud  " + ex.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudLandTypeValueDetailFromCloud error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // 从云端查询地类图斑对应字段地类的面积值
    public boolean getCloudLandTypeValueFromCloud(String idCloud, List<ValueEntity> listEntitys,
            StringBuffer out_reson) {
        // A null id or list returns true before out_reson is cleared.
        if (idCloud == null || listEntitys == null) {
            return true;
        }

        out_reson.setLength(0);
        listEntitys.clear();
        Cursor cursor = null;
        try {
            // The fixed table LandType_Analyze in the shared database is matched on id.
            String str_sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "LandType_Analyze");
            cursor = m_DbCloud.rawQuery(str_sql, new String[] {idCloud});
            while (cursor.moveToNext()) {
                ValueEntity entity = new ValueEntity();
                String sName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                // The name is built as code + "_" + name. For example, code "0101" and name "x"
                // give "0101_x".
                entity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), "null", "") + "_" + sName;
                entity.value = cursor.getDouble(cursor.getColumnIndex("mj"));
                // Zero-looking areas are skipped by the same display-format comparison as above.
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value).equals("0.0"))
                    continue;
                listEntitys.add(entity);
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            out_reson.append("getCloudLandTypeValueFromCloud  " + ex.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudLandTypeValueFromCloud error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

}
