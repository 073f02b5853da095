/*
 * Stores patrol track points in a SQLite table named track, in a track.db file under
 * SurveyApp.USER_PATH, and reads them back into TrackPointEntity objects. getInstance opens the
 * file and caches the instance only when the open succeeded. openDatabase creates the table for a
 * new file or adds missing columns to an older one. insertTrackPoint writes one point as pending
 * (f_isapply 0) or applied, and the three query methods fill a caller-owned list. markAllApplied
 * flips every pending row to applied, so the expected order is insert, read pending points, then
 * mark them. Failure is reported by returning false, with text in the StringBuffer where one is
 * passed.
 */
package app.trackdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.patrol.bean.TrackPointEntity;
import com.garralin.cloudquery_leader.util.DbUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 移动巡查轨迹数据库操作类
 */
public class TrackDatabase {
    private static TrackDatabase instance = null;
    /**
     * Null until openDatabase succeeds, and set back to null by close.
     */
    private SQLiteDatabase database;

    private TrackDatabase() {
        boolean bRet = this.openDatabase();
        // A failed open clears the static instance; getInstance also declines to cache this
        // object, because its database is null.
        if (!bRet) {
            instance = null;
        }
    }

    /**
     * If openDatabase fails, the object is still returned with a null database, but not kept, so
     * the next call tries again. The methods below then fail inside their try blocks and return
     * false.
     */
    public static TrackDatabase getInstance() {
        if (instance == null) {
            TrackDatabase db = new TrackDatabase();
            if (db.database == null) {
                return db;
            }
            instance = db;
        }
        return instance;
    }

    private boolean openDatabase() {
        try {
            // An already held connection is reused, so repeated calls skip reopening.
            if (this.database != null) {
                return true;
            }
            String strPath = SurveyApp.USER_PATH + File.separator + "track.db";
            // With no user folder there is nowhere to place the file, so opening fails; the path
            // built on the line above goes unused in that case.
            if (SurveyApp.USER_PATH == null) {
                return false;
            }

            File file = new File(strPath);
            // A missing file means the table does not exist yet: openOrCreateDatabase creates the
            // file and the full schema is written at once, so none of the column upgrades below
            // are needed.
            if (!file.exists()) {
                this.database = SQLiteDatabase.openOrCreateDatabase(strPath, null);
                if (this.database == null) {
                    return false;
                }
                // f_id is the primary key, so a second point with the same id cannot be inserted;
                // f_isapply defaults to 0, marking new rows as not yet applied.
                String sql ="create table if not exists track(" +
                "f_id NVARCHAR2 PRIMARY KEY , " +
                "f_tbid NVARCHAR2, " +
                "f_userid NVARCHAR2, " +
                "f_bizid NVARCHAR2, " +
                "f_lon DOUBLE, f_lat DOUBLE, " +
                "f_createtime INTEGER(4), " +
                "f_batch INTEGER(4), " +
                "f_isapply INTEGER(1) DEFAULT 0 ," +
                "f_time  NVARCHAR2) ";
                this.database.execSQL(sql);
            }
            else {
                // An existing file is opened read-write and brought up to the current schema by
                // adding each of five columns that an older file may lack: f_batch, f_time,
                // f_tbid, f_userid and f_bizid. Other columns are not checked and must already
                // exist.
                this.database = SQLiteDatabase.openDatabase(strPath, null,
                        SQLiteDatabase.OPEN_READWRITE);
                //为兼容之前版本，新增batch字段，使数据库可以动态升级
                if (!DbUtil.checkColumnExists2(this.database,"track",
                        "f_batch",null)) {
                    try {
                        String sql = String.format(Locale.getDefault(),
                                "ALTER TABLE %s ADD COLUMN f_batch INTEGER(4) ",
                                "track");
                        // If any ALTER throws, the whole open returns false; the column checks run
                        // again on the next open.
                        this.database.execSQL(sql);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }

                //为兼容之前版本，新增time字段，使数据库可以动态升级
                if (!DbUtil.checkColumnExists2(this.database,"track",
                        "f_time",null)) {
                    try {
                        String sql = String.format(Locale.getDefault(),
                                "ALTER TABLE %s ADD COLUMN f_time NVARCHAR2 ",
                                "track");
                        this.database.execSQL(sql);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }

                if (!DbUtil.checkColumnExists2(this.database,"track",
                        "f_tbid",null)) {
                    try {
                        String sql = String.format(Locale.getDefault(),
                                "ALTER TABLE %s ADD COLUMN f_tbid NVARCHAR2 ",
                                "track");
                        this.database.execSQL(sql);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }

                if (!DbUtil.checkColumnExists2(this.database,"track",
                        "f_userid",null)) {
                    try {
                        String sql = String.format(Locale.getDefault(),
                                "ALTER TABLE %s ADD COLUMN f_userid NVARCHAR2 ",
                                "track");
                        this.database.execSQL(sql);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }

                if (!DbUtil.checkColumnExists2(this.database,"track",
                        "f_bizid",null)) {
                    try {
                        String sql = String.format(Locale.getDefault(),
                                "ALTER TABLE %s ADD COLUMN f_bizid NVARCHAR2 ",
                                "track");
                        this.database.execSQL(sql);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }

            }
            // Confirms the file exists after opening, which for a new database shows
            // openOrCreateDatabase actually wrote it.
            if (!file.exists()) {
                return false;
            }
            if (this.database == null) {
                return false;
            }
            // Write-ahead logging lets reads proceed while a write is in progress.
            this.database.enableWriteAheadLogging();
        } catch (Exception e) {
            return false;
        }
        return (this.database != null);
    }

    /**
     * Closes the connection and drops the cached singleton, so the next getInstance opens a new
     * one; a caller still holding this object afterwards has a null database, and its methods
     * return false.
     */
    public void close() {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }

        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 获取所有未上传的轨迹点列表，按创建时间排序
     *
     * @param trackPointList 结果列表，查询前会被清空
     * @param strErrMsg 出错时的错误信息
     * @return 查询是否成功
     */
    public boolean getNotUploadTrackPoints(
            List<TrackPointEntity> trackPointList,
            StringBuffer strErrMsg) {
        // strErrMsg must be non-null: it is cleared first, so a null throws before anything else,
        // and on success it stays empty.
        strErrMsg.setLength(0);

        if (trackPointList == null) {
            // A null list returns false with an empty error message.
            return false;
        }

        trackPointList.clear();

        // Pending rows only, lowest f_createtime first, so points come back in creation-time
        // order.
        String sql = String.format("select * from %s where f_isapply = 0 " +
                        "order by f_createtime ",
                "track");

        boolean bRet = true;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                TrackPointEntity trackPoint = new TrackPointEntity();
                trackPoint.setId(cursor.getString(cursor.
                        getColumnIndex("f_id")));
                trackPoint.setTbid(cursor.getString(cursor.
                        getColumnIndex("f_tbid")));
                trackPoint.setF_userid(cursor.getString(cursor.
                        getColumnIndex("f_userid")));
                trackPoint.setF_bizid(cursor.getString(cursor.
                        getColumnIndex("f_bizid")));
                trackPoint.setLon(cursor.getDouble(cursor.
                        getColumnIndex("f_lon")));
                trackPoint.setLat(cursor.getDouble(cursor.
                        getColumnIndex("f_lat")));
                trackPoint.setCreatetime(cursor.getLong(cursor.
                        getColumnIndex("f_createtime")));
                trackPoint.setBatch(cursor.getLong(cursor.
                        getColumnIndex("f_batch")));
                // f_isapply is not read, because the where clause already limits rows to 0; f_time
                // is not copied by this query or by either of the other two.
                trackPoint.setIsapply(false);

                trackPointList.add(trackPoint);
            }
        } catch (Exception ex) {
            // Rows read before the failure stay in the list, so the list is complete only when
            // true is returned.
            bRet = false;
            strErrMsg.append("getNotUploadTrackPointList error: ");
            strErrMsg.append(ex.toString());
        } finally {
            // The cursor is closed on every path, including when rawQuery itself throws and cursor
            // is still null.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bRet;
    }

    /**
     * 查给定时间段内的轨迹点
     * @param trackPointList 结果列表，查询前会被清空
     * @param bgnTime 开始时间
     * @param endTime 结束时间
     * @param strErrMsg 出错时的错误信息
     * @return 查询是否成功
     */
    public boolean getTrackPointsInRange(
            List<TrackPointEntity> trackPointList,
            long bgnTime,
            long endTime,
            StringBuffer strErrMsg) {
        strErrMsg.setLength(0);

        if (trackPointList == null) {
            return false;
        }

        trackPointList.clear();

        // Both bounds are inclusive and formatted straight into the SQL as numbers: bgnTime 1000
        // and endTime 2000 give "f_createtime >= 1000 and f_createtime <= 2000". If bgnTime
        // exceeds endTime, no row matches, the list stays empty and true is returned.
        String sql = String.format("select * from %s where f_createtime >= %s " +
                        "and f_createtime <= %s order by f_createtime ",
                "track", bgnTime, endTime);

        boolean bRet = true;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                TrackPointEntity trackPoint = new TrackPointEntity();
                trackPoint.setId(cursor.getString(cursor.
                        getColumnIndex("f_id")));
                trackPoint.setLon(cursor.getDouble(cursor.
                        getColumnIndex("f_lon")));
                trackPoint.setLat(cursor.getDouble(cursor.
                        getColumnIndex("f_lat")));
                trackPoint.setCreatetime(cursor.getLong(cursor.
                        getColumnIndex("f_createtime")));
                trackPoint.setTbid(cursor.getString(cursor.
                        getColumnIndex("f_tbid")));
                trackPoint.setF_userid(cursor.getString(cursor.
                        getColumnIndex("f_userid")));
                trackPoint.setF_bizid(cursor.getString(cursor.
                        getColumnIndex("f_bizid")));
                trackPoint.setBatch(cursor.getLong(cursor.
                        getColumnIndex("f_batch")));
                // Only a stored 1 counts as applied; 0 or any other value reads as not applied.
                trackPoint.setIsapply(cursor.getInt(cursor.
                        getColumnIndex("f_isapply")) == 1);

                trackPointList.add(trackPoint);
            }
        } catch (Exception ex) {
            bRet = false;
            strErrMsg.append("getTrackPointList error: ");
            strErrMsg.append(ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bRet;
    }

    /**
     * Fills trackPointList with every row whose f_tbid equals tbid, with no ORDER BY, so rows come
     * in whatever order SQLite returns. The value is bound as a parameter; String.valueOf turns a
     * null tbid into the text "null", so a null matches only rows storing that text, not rows
     * where f_tbid is NULL.
     */
    public boolean getTrackPointsByTbid(String tbid,
            List<TrackPointEntity> trackPointList,
            StringBuffer strErrMsg) {
        strErrMsg.setLength(0);

        if (trackPointList == null) {
            return false;
        }

        trackPointList.clear();

        String sql = String.format("select * from %s where f_tbid = ?",
                "track");

        boolean bRet = true;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sql, new String[]{String.valueOf(tbid)});
            while (cursor.moveToNext()) {
                TrackPointEntity trackPoint = new TrackPointEntity();
                trackPoint.setId(cursor.getString(cursor.
                        getColumnIndex("f_id")));
                trackPoint.setTbid(cursor.getString(cursor.
                        getColumnIndex("f_tbid")));
                trackPoint.setF_userid(cursor.getString(cursor.
                        getColumnIndex("f_userid")));
                trackPoint.setF_bizid(cursor.getString(cursor.
                        getColumnIndex("f_bizid")));
                trackPoint.setLon(cursor.getDouble(cursor.
                        getColumnIndex("f_lon")));
                trackPoint.setLat(cursor.getDouble(cursor.
                        getColumnIndex("f_lat")));
                trackPoint.setCreatetime(cursor.getLong(cursor.
                        getColumnIndex("f_createtime")));
                trackPoint.setBatch(cursor.getLong(cursor.
                        getColumnIndex("f_batch")));
                trackPoint.setIsapply(cursor.getInt(cursor.
                        getColumnIndex("f_isapply")) == 1);

                trackPointList.add(trackPoint);
            }
        } catch (Exception ex) {
            bRet = false;
            strErrMsg.append("getNotUploadTrackPointList error: ");
            strErrMsg.append(ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bRet;
    }

    /**
     * Writes one point with every column, including f_time, which the queries never read back.
     * insertOrThrow throws on a constraint failure such as a duplicate f_id, and that becomes
     * false with the exception text in strErrMsg. A null entity returns false with an empty
     * message.
     */
    public boolean insertTrackPoint(TrackPointEntity trackPointEntity,
                                    StringBuffer strErrMsg) {
        strErrMsg.setLength(0);

        if (trackPointEntity == null) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("f_id", trackPointEntity.getId());
            values.put("f_tbid", trackPointEntity.getTbid());
            values.put("f_userid", trackPointEntity.getF_userid());
            values.put("f_bizid", trackPointEntity.getF_bizid());
            values.put("f_lon", trackPointEntity.getLon());
            values.put("f_lat", trackPointEntity.getLat());
            values.put("f_createtime", trackPointEntity.getCreatetime());
            values.put("f_batch", trackPointEntity.getBatch());
            values.put("f_time", trackPointEntity.getTime());
            // The boolean is stored as 1 or 0, matching how the queries test f_isapply.
            values.put("f_isapply", trackPointEntity.isIsapply() ? 1 : 0);
            database.insertOrThrow("track", null, values);
        } catch (Exception e) {
            strErrMsg.append("insertTrackPoint error: ")
                    .append(e.toString());
            return false;
        }
        return true;
    }

    /**
     * 将轨迹点状态设为已上报
     * @return 更新是否成功
     */
    public boolean markAllApplied() {
        try {
            String sql = String.format("update %s set f_isapply = 1 " +
                    "where f_isapply = 0", "track");
            // No filter besides f_isapply, so every pending row in the file is marked, including
            // any inserted after getNotUploadTrackPoints read its list; on failure false is
            // returned with no message.
            this.database.execSQL(sql);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
