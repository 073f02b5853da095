package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;

/**
 * Manages the cloud-check SQLite data. The main handle is static, so every instance shares it,
 * while the download handle belongs to each instance.
 */
public class CloudDbManager {
    public static CloudDbManager mInstance;

    private Context mContext;

    /**
     * Opened lazily by checkDbCloudImage when null. clearInstance closes it and sets it back to
     * null.
     */
    public static SQLiteDatabase m_DbCloud = null;

    public SQLiteDatabase m_DbCloudDownload = null;

    /**
     * 添加云检测服务基本信息，已存在时只更新编号
     * @param service 云检测服务
     * @param error 错误信息
     * @return
     */
    public boolean addCloudBasicInfoToDb(CloudService service, StringBuffer error) {
        if (error != null) {
            error.setLength(0);
        }
        if (service == null) {
            return true;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(service.id)});
            boolean exists = cursor.moveToNext();
            // Closed before addNewCloudToDb runs its own query on the same table. The finally
            // block only matters if the query or moveToNext throws.
            cursor.close();
            if (!exists) {
                // 无父节点、无任务且无编号时自动生成编号
                if (service.parentId.equals("-1") && TextUtils.isEmpty(service.missionId) && TextUtils.isEmpty(service.bh)) {
                    // The next number is one past the last stored one, so a last number of 41
                    // gives "42".
                    service.bh = String.valueOf(getLastCloudBh(error) + 1);
                }
                service.type = 2;
                int state = service.state;
                // Normalises the stored state: 1 or 2 become 1, and anything else (0, 3, -1)
                // becomes 0. getAnalysingCloud later picks up exactly the rows stored as 0.
                if (state != 1 && state != 2) {
                    service.state = 0;
                } else {
                    service.state = 1;
                }
                return addNewCloudToDb(service, error);
            }
            // For an existing row only the number is renamed and nothing else is touched. The
            // rename result is not checked, so this path returns true.
            if (!TextUtils.isEmpty(service.bh)) {
                renameCloudServiceName(service.id, service.bh, error);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("addCloudBasicInfoToDb " + service.id + " error: " + error);
            LogUtils2.writeCrashLog(mContext, "addCloudBasicInfoToDb " + service.id + " error: " + error);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as addCloudBasicInfoToDb but without number generation or type/state normalisation, so
     * the service is stored exactly as given.
     */
    public boolean addCloudBasicInfoToDb1(CloudService service, StringBuffer error) {
        if (error != null) {
            error.setLength(0);
        }
        if (service == null) {
            return true;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(service.id)});
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (!exists) {
                return addNewCloudToDb(service, error);
            }
            if (!TextUtils.isEmpty(service.bh)) {
                renameCloudServiceName(service.id, service.bh, error);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("addCloudBasicInfoToDb " + service.id + " error: " + error);
            LogUtils2.writeCrashLog(mContext, "addCloudBasicInfoToDb " + service.id + " error: " + error);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null list counts as success. Processing continues after a failure, messages are joined
     * with newlines, and the result is false if any item failed.
     */
    public boolean addCloudBasicInfosToDb(List<CloudService> list, StringBuffer error) {
        if (error != null) {
            error.setLength(0);
        }
        boolean result = true;
        if (list == null) {
            return true;
        }
        // Reused for every item, because addCloudBasicInfoToDb clears it at the start of each
        // call.
        StringBuffer itemError = new StringBuffer();
        for (CloudService service : list) {
            if (!addCloudBasicInfoToDb(service, itemError)) {
                if (error.length() > 0) {
                    error.append("\n");
                }
                error.append(itemError);
                result = false;
            }
        }
        return result;
    }

    /**
     * 新增云检测服务，已存在时更新分析类型、中心点、来源和图形
     * @param service 云检测服务
     * @param error 错误信息
     * @return
     */
    public boolean addNewCloudToDb(CloudService service, StringBuffer error) {
        // error must be non-null, since it is cleared unconditionally.
        error.setLength(0);
        if (service == null) {
            return true;
        }
        Cursor cursor = null;
        try {
            int isFavorite = service.isFavorite ? 1 : 0;
            int isPreview = service.isPreview ? 1 : 0;
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(service.id)});
            // An existing row keeps its state, number and other columns. Only the analysis types,
            // centre, source and shape are overwritten.
            if (cursor.moveToNext()) {
                // %f keeps six decimals, so a latitude of 30.12345678 is written as 30.123457.
                sql = String.format(Locale.getDefault(),
                        "update %s set analyzeType = ?, analyzeType_choose = ?, centerLat = %f, centerLon = %f, fromId = ?, shape = ? where id = ?",
                        "Basic", service.centerLat, service.centerLon);
                Object[] args = {String.valueOf(service.analyzeType_exchange),
                        StringUtil.getString(service.analyzeType_choose, ""),
                        StringUtil.getString(service.fromId, "null", ""),
                        service.shape, String.valueOf(service.id)};
                m_DbCloud.execSQL(sql, args);
                return true;
            }
            // Numeric fields are formatted into the text with %d/%f, and the rest are bound to the
            // 17 placeholders. %d needs an integral value and %f a floating-point one. Otherwise
            // String.format throws and the insert is reported as failed.
            sql = String.format(Locale.getDefault(),
                    "insert into %s(id, parentId, bh, mj, areacode, areaname, locationName, shape, analyze_state, isFavorite, analyzeType, picWidth, picHeight, centerLat, centerLon, requestTime, resultTime, radius, type, isCoorTrans, missionId, analyzeType_choose, isPreview, fromId, mod, nodeId, requestId, tag, f_mark, pdf_path)  values (?, ?, ?, %f, ?, ?, ?, ?, %d, %d, ?, %d, %d, %f, %f, ?, ?, %f, %d, %d, ?, ?, %d, ?, %d, ?, ?, ?, %d, ?) ",
                    "Basic", service.mj,
                    service.state, isFavorite,
                    service.picWidth,
                    service.picHeight, service.centerLat,
                    service.centerLon, service.radius,
                    service.type, service.isCoorTrans,
                    isPreview,
                    service.mod,
                    service.typeMark);
            // The order must match the ? placeholders in the column list above. A null field
            // passed through String.valueOf is stored as the text "null".
            Object[] args = {String.valueOf(service.id), String.valueOf(service.parentId),
                    String.valueOf(service.bh),
                    String.valueOf(service.regionCode), String.valueOf(service.regionName),
                    String.valueOf(service.locationName),
                    service.shape,
                    String.valueOf(service.analyzeType_exchange),
                    StringUtil.getString(service.requestTime, ""),
                    StringUtil.getString(service.resultTime, ""),
                    StringUtil.getString(service.missionId, ""),
                    StringUtil.getString(service.analyzeType_choose, ""),
                    StringUtil.getString(service.fromId, "null", ""),
                    StringUtil.getString(service.nodeId, "null", ""),
                    StringUtil.getString(service.requestId, "null", ""),
                    StringUtil.getString(service.tag, "null", ""),
                    String.valueOf(service.pdfPath)};
            m_DbCloud.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            error.append("addNewCloudToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, "addNewCloudToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 检查各分析图片表，缺少图片类型字段时补充
     * @param error 错误信息
     * @return
     */
    public boolean checkDbCloudImage(StringBuffer error) {
        // error must be non-null. If the database was never opened, it is opened here first.
        error.setLength(0);
        if (m_DbCloud == null) {
            initDbCloud(mContext, SurveyApp.CLOUD_DB_PATH, error);
        }
        List<String> tables = new ArrayList<>();
        tables.add("LandType_Analyze_Image");
        tables.add("Ownership_Analyze_Image");
        tables.add("PrimeFarm_Analyze_Image");
        tables.add("Plan_Analyze_Image");
        tables.add("Spba_Analyze_Image");
        tables.add("NatureReserve_Analyze_Image");
        tables.add("LandGrade_Analyze_Image");
        // Upgrades older tables in place. select * is only used to read column names, which works
        // even when the table has no rows.
        for (String table : tables) {
            if (DbUtil.sqlTableIsExist(m_DbCloud, table, error)) {
                String sql = String.format(Locale.getDefault(), "select * from %s", table);
                Cursor cursor = m_DbCloud.rawQuery(sql, null);
                if (cursor.getColumnIndex("image_type") == -1) {
                    String alterSql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN image_type INT(4) DEFAULT 0", table);
                    m_DbCloud.execSQL(alterSql);
                }
                cursor.close();
            }
        }
        // The aggregate table gets image_subtype instead of image_type.
        if (DbUtil.sqlTableIsExist(m_DbCloud, "Aggregate_Analyze_Image", error)) {
            String sql = String.format(Locale.getDefault(), "select * from %s", "Aggregate_Analyze_Image");
            Cursor cursor = m_DbCloud.rawQuery(sql, null);
            if (cursor.getColumnIndex("image_subtype") == -1) {
                String alterSql = String.format(Locale.getDefault(),
                        "ALTER TABLE %s ADD COLUMN image_subtype INT(4) DEFAULT 0", "Aggregate_Analyze_Image");
                m_DbCloud.execSQL(alterSql);
            }
            cursor.close();
        }
        // Always returns true. Tables that do not exist are simply skipped.
        return true;
    }

    /**
     * True only when all six tables exist, and the check stops at the first missing one. The
     * LandGrade and Aggregate tables are not part of this check.
     */
    public boolean checkImageTable(StringBuffer error) {
        return DbUtil.sqlTableIsExist(m_DbCloud, "LandType_Analyze_Image", error)
                && DbUtil.sqlTableIsExist(m_DbCloud, "Ownership_Analyze_Image", error)
                && DbUtil.sqlTableIsExist(m_DbCloud, "Plan_Analyze_Image", error)
                && DbUtil.sqlTableIsExist(m_DbCloud, "PrimeFarm_Analyze_Image", error)
                && DbUtil.sqlTableIsExist(m_DbCloud, "Spba_Analyze_Image", error)
                && DbUtil.sqlTableIsExist(m_DbCloud, "NatureReserve_Analyze_Image", error);
    }

    /**
     * Closes both handles and drops the singleton. Because m_DbCloud is reset to null, the next
     * checkDbCloudImage reopens it.
     */
    public void clearInstance() {
        if (m_DbCloud != null) {
            m_DbCloud.close();
            m_DbCloud = null;
        }
        if (m_DbCloudDownload != null) {
            m_DbCloudDownload.close();
            m_DbCloudDownload = null;
        }
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Removes every row of the mission. Rows whose parentId points at those rows are not removed.
     */
    public boolean delCloudServiceByMissionIdFromDb(String missionId, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where missionId = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(missionId)});
            return true;
        } catch (Exception e) {
            error.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "delCloudServiceByMissionIdFromDb  " + missionId + " error: " + e.toString());
            return false;
        }
    }

    /**
     * Removes the row and then its direct children (rows with this parentId).
     * delVipCloudServicesFromDb clears error again, so on success error is empty.
     */
    public boolean delCloudServiceFromDb(String id, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where id = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(id)});
            return delVipCloudServicesFromDb(id, error);
        } catch (Exception e) {
            error.append("delCloudServiceFromDb  " + id + " error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "delCloudServiceFromDb  " + id + " error: " + e.toString());
            return false;
        }
    }

    /**
     * Keeps going after a failure, and every failed item's message is followed by a newline.
     * Entries in the list must be non-null.
     */
    public boolean delCloudServicesFromDb(List<CloudService> list, StringBuffer error) {
        error.setLength(0);
        StringBuffer itemError = new StringBuffer();
        boolean result = true;
        if (list != null) {
            for (CloudService service : list) {
                if (!delCloudServiceFromDb(service.id, itemError)) {
                    error.append(itemError);
                    error.append("\n");
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 图库来源的云检测服务直接删除，其它的只清空图库信息
     * @param id 云检测服务id
     * @param error 错误信息
     * @return
     */
    public boolean delGalleryCloudServiceFromDb(String id, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select mod from %s where id = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(id)});
            // An id with no row counts as success.
            if (!cursor.moveToNext()) {
                return true;
            }
            // Only entries whose mod equals the Gallery value are deleted outright. Every other
            // entry keeps its row.
            if (cursor.getInt(0) == CloudMod.Gallery.getValue()) {
                return delCloudServiceFromDb(id, error);
            }
            return updateCloudBasic(id, "", error);
        } catch (Exception e) {
            error.append("delGalleryCloudServiceFromDb  " + id + " error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "delGalleryCloudServiceFromDb  " + id + " error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes all rows sharing this requestId.
     */
    public boolean delRootCloudServiceFromDb(String requestId, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where requestId = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(requestId)});
            return true;
        } catch (Exception e) {
            error.append("delCloudServiceFromDb  " + requestId + " error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "delCloudServiceFromDb  " + requestId + " error: " + e.toString());
            return false;
        }
    }

    /**
     * Removes only one level. Rows whose parent is one of the removed children remain.
     */
    public boolean delVipCloudServicesFromDb(String parentId, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where parentId = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(parentId)});
            return true;
        } catch (Exception e) {
            error.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "delVipCloudServicesFromDb  " + parentId + " error: " + e.toString());
            return false;
        }
    }

    /**
     * Each table must exist, because drop table without IF EXISTS throws and stops the loop,
     * leaving later tables in place. LandGrade and Aggregate tables are never dropped here.
     */
    public void deleteImageTable() {
        List<String> tables = new ArrayList<>();
        tables.add("LandType_Analyze_Image");
        tables.add("Ownership_Analyze_Image");
        tables.add("Plan_Analyze_Image");
        tables.add("PrimeFarm_Analyze_Image");
        tables.add("Spba_Analyze_Image");
        tables.add("NatureReserve_Analyze_Image");
        for (int i = 0; i < tables.size(); i++) {
            String sql = String.format(Locale.getDefault(), "drop table %s", tables.get(i));
            m_DbCloud.execSQL(sql);
        }
    }

    /**
     * 获取云检测服务的所有远程影像
     * @param cloudId 云检测服务id
     * @param images 以顿号分隔的影像名称
     * @param list 结果集合
     * @param error 错误信息
     * @return
     */
    public boolean getAllCloudRemoteImageFromCloud(String cloudId, String images, List<ImageEntity> list,
            StringBuffer error) {
        // With no id or no list this returns immediately, without clearing list or error.
        if (TextUtils.isEmpty(cloudId) || list == null) {
            return true;
        }
        error.setLength(0);
        list.clear();
        if (TextUtils.isEmpty(images)) {
            return true;
        }
        new ArrayList<>();
        // Names are separated by the ideographic comma U+3001. split never returns null, and
        // trailing empty parts are dropped.
        String[] imageNames = images.split("\u3001");
        if (imageNames == null || imageNames.length == 0) {
            return true;
        }
        for (int i = 0; i < imageNames.length; i++) {
            RemoteImageEntity entity = new RemoteImageEntity();
            entity.cloudId = cloudId;
            // 名称中下划线后的第二段为日期
            String[] nameParts = imageNames[i].split("_");
            String date;
            if (nameParts != null && nameParts.length >= 2) {
                date = nameParts[1];
            } else {
                date = null;
            }
            entity.date = date;
            String dateClause;
            String[] args;
            // Rows without a date may hold null, an empty string or the text "null", so all three
            // forms are matched.
            if (TextUtils.isEmpty(date)) {
                dateClause = "(date is null or date = '' or date = 'null')";
                args = new String[]{cloudId};
            } else {
                dateClause = "date = ?";
                args = new String[]{cloudId, date};
            }
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.getDefault(),
                        "select * from %s where cloudId = ? and " + dateClause, "Image_Analyze");
                cursor = m_DbCloud.rawQuery(sql, args);
                // If several rows match, the last row's values win. If none match, the entity
                // keeps only cloudId and date.
                while (cursor.moveToNext()) {
                    entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                    entity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                    entity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")),
                            "null", "");
                    entity.metaInfo = StringUtil.getString(cursor.getString(cursor.getColumnIndex("meta_info")),
                            "null", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                error.append("getCloudRemoteImageFromCloud error: " + e.toString());
                LogUtils2.writeCrashLog(mContext, "getCloudRemoteImageFromCloud error: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // One entity is added per name, even when the query found nothing or failed, so the
            // list size always equals the number of names.
            list.add(entity);
        }
        // Always true. Query failures show up only in error.
        return true;
    }

    /**
     * 获取正在分析的云检测服务
     * @param list 结果集合
     * @param error 错误信息
     * @return
     */
    public boolean getAnalysingCloud(List<CloudService> list, StringBuffer error) {
        error.setLength(0);
        if (list != null) {
            list.clear();
        }
        Cursor cursor = null;
        try {
            // State 0 is what addCloudBasicInfoToDb stores for every state other than 1 or 2.
            String sql = String.format(Locale.getDefault(), "select * from %s where analyze_state = %d", "Basic", 0);
            cursor = m_DbCloud.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CloudService service = new CloudService();
                service.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                service.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")),
                        "null", "");
                service.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                service.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));
                service.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
                list.add(service);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getAnalysingCloud error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
