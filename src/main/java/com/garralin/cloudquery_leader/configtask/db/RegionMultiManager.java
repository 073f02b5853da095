/*
 * Wraps one local SQLite region database file and answers lookups against its xj table, either by
 * a region's own code (xzqdm) or by its parent code (pcode). The constructor tries to open the
 * file once and keeps the handle for every query. Each query method clears the caller's message
 * buffer, returns null with a message when no database is open, runs a parameterized query and
 * closes its cursor in finally. Errors are printed and appended to message rather than thrown, so
 * callers must check both the result and message.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * <b>名称</b>：基础地名管理类，管理本地的地名库
 * </p>
 *
 */
public class RegionMultiManager implements RegionMultiDao {

    // 行政区表结构中的表名
    private static final String Table_xj = "xj";

    /**
     * Null when the file was missing or failed to open; every query checks this first and reports
     * "初始化db失败" instead of querying.
     */
    private SQLiteDatabase m_DbRegion;

    /**
     * 初始化本地地名数据库
     */
    public RegionMultiManager(String regionFile) {

        File file = new File(regionFile);
        // A missing file is not created; the manager still exists but each query returns null.
        if (!file.exists()) {
            this.m_DbRegion = null;
        } else {
            try {
                // Any failure to open, such as an unreadable or corrupt file, is swallowed and
                // leaves the handle null.
                this.m_DbRegion = SQLiteDatabase.openDatabase(regionFile,
                        null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception ex) {
                this.m_DbRegion = null;
            }
        }
    }

    /**
     * 关闭地名库
     */
    public void close() {
        // Guards against a database that was never opened or is already closed, so calling close()
        // twice does nothing the second time.
        if (this.m_DbRegion != null && this.m_DbRegion.isOpen())
            this.m_DbRegion.close();
    }

    /**
     * The factory reads this to decide whether a cached manager needs to be rebuilt.
     */
    public SQLiteDatabase getDbRegion() {
        return m_DbRegion;
    }


    /**
     * 根据地名编码查询父节点的编码
     * @param pname_code 地名编码
     * @return 父节点的编码
     */
    @Override
    public String getPCode(String pname_code, StringBuffer message) {

        // Cleared first so message holds only this call's outcome; a null result with an empty
        // message means no row matched the code.
        message.setLength(0);
        if (this.m_DbRegion == null) {
            message.append("初始化db失败");
            return null;
        }

        String strPCode = null;

        Cursor cursor = null;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select pcode from %s where xzqdm = ?",
                    Table_xj);
            // The code is bound as a parameter, not formatted into the SQL; String.valueOf turns a
            // null code into the text "null", which is then matched literally.
            cursor = this.m_DbRegion.rawQuery(strSql, new String[]{String.valueOf(pname_code)});
            // The break makes the loop read only the first row, so if a code appears more than
            // once, whichever row SQLite returns first wins.
            while (cursor.moveToNext()) {
                strPCode = StringUtil.getString(cursor.getString(0), "null",
                        "");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getRegionNameByCode error: ").append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return strPCode;
    }

    /**
     * 根据地名编码查询地名实体
     * @param region_code 地名编码
     * @return 地名实体
     */
    @Override
    public RegionEntity getRegionByCode(String region_code, StringBuffer message) {

        message.setLength(0);
        if (this.m_DbRegion == null) {
            message.append("初始化db失败");
            return null;
        }

        RegionEntity region = null;

        Cursor cursor = null;
        try {
            String strSql = String
                    .format(Locale.getDefault(),
                            "select xzqdm, xzqmc, level, pcode from %s where xzqdm = ?",
                            Table_xj);
            // Same parameter binding as getPCode, including the "null" text for a null code.
            cursor = this.m_DbRegion.rawQuery(strSql, new String[]{String.valueOf(region_code)});
            while (cursor.moveToNext()) {

                // The entity is created before its fields are read, so an exception from any
                // getter would leave it half filled.
                region = new RegionEntity();
                region.setCode(StringUtil.getString(cursor.getString(0), "null", ""));
                region.setName(StringUtil.getString(cursor.getString(1), "null", ""));
                region.setLevel(cursor.getInt(2));
                region.setPcode(StringUtil.getString(cursor.getString(3), "null", ""));

                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getRegionByCode error: ").append(e.getMessage());
            // Reset so a half-built entity is never returned after a failure.
            region = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return region;
    }

    /**
     * 根据父级地名编码查询其下子级地名实体
     * @param pcode 父级地名编码
     * @return 子级地名集合
     */
    @Override
    public List<RegionEntity> getRegionListByPCode(String pcode, StringBuffer message) {
        message.setLength(0);
        if (this.m_DbRegion == null) {
            message.append("初始化db失败");
            return null;
        }

        // Created before the query so a parent with no children yields an empty list, which
        // differs from null (no database or a query error).
        List<RegionEntity> regions = new ArrayList<>();

        Cursor cursor = null;
        try {
            String strSql = String
                    .format(Locale.getDefault(),
                            "select xzqdm, xzqmc, level, pcode from %s where pcode = ?",
                            Table_xj);
            cursor = this.m_DbRegion.rawQuery(strSql, new String[]{String.valueOf(pcode)});
            // Unlike the single-row lookups, every row whose pcode matches is collected, in the
            // order the cursor returns them.
            while (cursor.moveToNext()) {

                RegionEntity region = new RegionEntity();
                region.setCode(StringUtil.getString(cursor.getString(0), "null", ""));
                region.setName(StringUtil.getString(cursor.getString(1), "null", ""));
                region.setLevel(cursor.getInt(2));
                region.setPcode(StringUtil.getString(cursor.getString(3), "null", ""));

                regions.add(region);
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getRegionByCode error: ").append(e.getMessage());
            // Rows already collected before the failure are discarded and null is returned.
            regions = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return regions;
    }

    /**
     * 根据行政区代码查询行政区名称
     * @param regionCode 行政区代码
     * @return 行政区名称
     */
    @Override
    public String getRegionNameByCode(String regionCode, StringBuffer message) {

        message.setLength(0);
        if (this.m_DbRegion == null) {
            message.append("初始化db失败");
            return null;
        }

        String strName = null;

        Cursor cursor = null;
        try {
            String strSql = String.format(Locale.getDefault(),
                    "select xzqmc from %s where xzqdm = ?", Table_xj);
            cursor = this.m_DbRegion.rawQuery(strSql, new String[]{String.valueOf(regionCode)});
            // Only the first matching row's name is used.
            while (cursor.moveToNext()) {
                strName = StringUtil.getString(cursor.getString(0), "null", "");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getRegionNameByCode error: ").append(e.getMessage());
            strName = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return strName;
    }
}
