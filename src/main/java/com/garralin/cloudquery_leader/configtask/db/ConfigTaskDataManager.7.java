package com.garralin.cloudquery_leader.configtask.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import app.db2.Media2DTable;
import app.db2.Media3DTable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads media rows and task counts from the database file at dbPath. Every method opens its own
 * read-only connection and closes it before returning; synchronized keeps calls on one instance
 * from overlapping.
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    private SQLiteDatabase database;
    private Context mContext;
    private String dbPath;
    private String tableName;

    @Override
    public synchronized List<Media> selectMedias(String sql, StringBuffer sb) {
        // The buffer is reset so that, after the call, it holds only this call's error message.
        sb.setLength(0);
        // The two open flags are separate bits, so adding them gives the same value as OR-ing
        // them.
        SQLiteDatabase database = SQLiteDatabase
                .openDatabase(dbPath, null,
                        SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // An open that yields null returns null without writing anything to sb.
        if (null == database){
            return null;
        }
        database.enableWriteAheadLogging();
        try {
            List<Media> medias = new ArrayList<>();
            Cursor cursor = database.rawQuery(sql, null);
            // No matching rows produce an empty list, not null.
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                // f_jym is optional in this table, so it is read only when the result has that
                // column; the other columns are read without such a check.
                if(cursor.getColumnIndex("f_jym") != -1) {
                    media.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                // Stored as an integer: 1 means true, any other value, including 0, means false.
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark"))==1 ? true : false);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply"))==1 ? true : false);
                media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                media.setHash_sm3(cursor.getString(cursor.getColumnIndex("f_sm3")));
                media.setRoll(cursor.getString(cursor.getColumnIndex("f_roll")));
                media.setJdgd(cursor.getDouble(cursor.getColumnIndex("f_jdgd")));
                media.setFocusLength_35mm(cursor.getInt(cursor.getColumnIndex("f_35mmfocal")));
                media.setZsdm(cursor.getString(cursor.getColumnIndex("f_zsdm")));
                media.setPsfyj(cursor.getString(cursor.getColumnIndex("f_psfyj")));
                media.setPsry(cursor.getString(cursor.getColumnIndex("f_psry")));
                media.setXdgd(cursor.getString(cursor.getColumnIndex("f_psgd")));
                media.setDimWidth(cursor.getInt(cursor.getColumnIndex("f_dimwidth")));
                media.setDimHeight(cursor.getInt(cursor.getColumnIndex("f_dimheight")));
                // The 2D and 3D helpers fill further fields from the same cursor row, sharing the
                // open read-only database and the message buffer sb.
                Media2DTable media2DTable = new Media2DTable(mContext, database);
                media2DTable.fillMediaFrom2DCursor(cursor, media, sb);

                Media3DTable media3DTable = new Media3DTable(mContext, database);
                media3DTable.fillMediaFrom3DCursor(cursor, media, sb);

                medias.add(media);
            }
            cursor.close();
            database.close();
            return medias;
        } catch (Exception ex) {
            sb.append(ex.getMessage());
            database.close();
            return null;
        }
    }

    /**
     * Unlike the other two overloads, this one does not clear sb first, so an error message is
     * appended after whatever the caller already put in the buffer.
     */
    @Override
    public synchronized List<Media> selectMedias(String where, String[] params, String order, String limit,
                                                 StringBuffer sb) {
        SQLiteDatabase database = SQLiteDatabase
                .openDatabase(dbPath, null,
                        SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null == database){
            return null;
        }
        database.enableWriteAheadLogging();
        try {
            List<Media> medias = new ArrayList<>();
            // The trailing space lets the where, order and limit fragments be appended directly.
            String sql = "select * from media ";
            if (!TextUtils.isEmpty(where)) {
                String sqlWhere = where;
                // The clause may come with or without its keyword; the test is a case-sensitive
                // substring match, so "f_galleryid =? " becomes " where  f_galleryid =? ", while a
                // clause already containing the lowercase word "where" anywhere is appended as is.
                if (!where.contains("where")) {
                    sqlWhere = " where  " + sqlWhere;
                }
                sql += sqlWhere;
            }
            if (!TextUtils.isEmpty(order)) {
                // Same rule as the where clause: a bare column list such as "f_time desc" gets "
                // order by " in front, and text already containing "order" is appended unchanged,
                // so it must start with a space.
                if (!order.contains("order")) {
                    sql += (" order by " + order);
                }
                else {
                    sql = sql + order;
                }
            }
            if (!TextUtils.isEmpty(limit)) {
                // The limit text is appended verbatim, so it must carry its own leading space and
                // keyword, for example " limit 10"; a bare "10" would be glued onto the previous
                // text.
                sql += limit;
            }
            // params are bound to the ? placeholders in where; their count must match the
            // placeholders, and null is allowed when there are none.
            Cursor cursor = database.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                // f_altitude and f_yuntai are read only in this overload and only when present;
                // the other overloads leave those fields untouched.
                if(cursor.getColumnIndex("f_altitude") != -1) {
                    media.setAltitude(cursor.getDouble(cursor.getColumnIndex("f_altitude")));
                }
                if(cursor.getColumnIndex("f_yuntai") != -1) {
                    media.setYuntai(cursor.getDouble(cursor.getColumnIndex("f_yuntai")));
                }
                if(cursor.getColumnIndex("f_jym") != -1) {
                    media.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark"))==1 ? true : false);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply"))==1 ? true : false);
                media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                media.setHash_sm3(cursor.getString(cursor.getColumnIndex("f_sm3")));
                media.setRoll(cursor.getString(cursor.getColumnIndex("f_roll")));
                media.setJdgd(cursor.getDouble(cursor.getColumnIndex("f_jdgd")));
                media.setFocusLength_35mm(cursor.getInt(cursor.getColumnIndex("f_35mmfocal")));
                media.setZsdm(cursor.getString(cursor.getColumnIndex("f_zsdm")));
                media.setPsfyj(cursor.getString(cursor.getColumnIndex("f_psfyj")));
                media.setPsry(cursor.getString(cursor.getColumnIndex("f_psry")));
                media.setXdgd(cursor.getString(cursor.getColumnIndex("f_psgd")));
                media.setDimWidth(cursor.getInt(cursor.getColumnIndex("f_dimwidth")));
                media.setDimHeight(cursor.getInt(cursor.getColumnIndex("f_dimheight")));
                Media2DTable media2DTable = new Media2DTable(mContext, database);
                media2DTable.fillMediaFrom2DCursor(cursor, media, sb);

                Media3DTable media3DTable = new Media3DTable(mContext, database);
                media3DTable.fillMediaFrom3DCursor(cursor, media, sb);

                medias.add(media);
            }
            cursor.close();
            database.close();
            return medias;
        } catch (Exception ex) {
            sb.append(ex.getMessage());
            database.close();
            return null;
        }
    }

    @Override
    public synchronized List<Media> selectMedias(String[] columns, String selection, String[] selectionArgs, String order, String limit
                                          ,StringBuffer sb) {
        sb.setLength(0);
        SQLiteDatabase database = SQLiteDatabase
                .openDatabase(dbPath, null,
                        SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null == database) {
            return null;
        }
        database.enableWriteAheadLogging();
        try {
            List<Media> medias = new ArrayList<>();
            // The table name is fixed to media. columns may be null to select everything; a
            // restricted list must still contain every column read below without a -1 check.
            Cursor cursor = database.query("media",columns,selection,selectionArgs,null,null,order,limit);
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                if(cursor.getColumnIndex("f_jym") != -1) {
                    media.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark"))==1 ? true : false);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply"))==1 ? true : false);
                media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                media.setHash_sm3(cursor.getString(cursor.getColumnIndex("f_sm3")));
                media.setRoll(cursor.getString(cursor.getColumnIndex("f_roll")));
                media.setJdgd(cursor.getDouble(cursor.getColumnIndex("f_jdgd")));
                media.setFocusLength_35mm(cursor.getInt(cursor.getColumnIndex("f_35mmfocal")));
                media.setZsdm(cursor.getString(cursor.getColumnIndex("f_zsdm")));
                media.setPsfyj(cursor.getString(cursor.getColumnIndex("f_psfyj")));
                media.setPsry(cursor.getString(cursor.getColumnIndex("f_psry")));
                media.setXdgd(cursor.getString(cursor.getColumnIndex("f_psgd")));
                media.setDimWidth(cursor.getInt(cursor.getColumnIndex("f_dimwidth")));
                media.setDimHeight(cursor.getInt(cursor.getColumnIndex("f_dimheight")));
                Media2DTable media2DTable = new Media2DTable(mContext, database);
                media2DTable.fillMediaFrom2DCursor(cursor, media, sb);

                Media3DTable media3DTable = new Media3DTable(mContext, database);
                media3DTable.fillMediaFrom3DCursor(cursor, media, sb);

                medias.add(media);
            }
            cursor.close();
            database.close();
            return medias;
        }
        catch (Exception ex){
            sb.append(ex.getMessage() );
            database.close();
            return null;
        }
    }

    @Override
    public synchronized List<Media> selectMediasByGalleryId(String galleryId, StringBuffer msg) {
        // The gallery id is bound as a parameter rather than pasted into the SQL; no order or
        // limit is applied.
        return selectMedias("f_galleryid =? ", new String[]{galleryId}, null, null, msg);
    }

    @Override
    public synchronized int selectMyDatasSize() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Cursor cursor0 = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null == database){
                // -1 signals failure to the caller, because 0 is a valid count.
                return -1;
            }
            database.enableWriteAheadLogging();
            // Empty query, only used to look at the table's columns
            cursor0 = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            String sql;
            // Which rows count as "mine" depends on whether this table has the f_ismy column; both
            // schema variants are handled from one check of the empty result.
            if(cursor0.getColumnIndex("f_ismy") != -1) {
                sql = "select count(1) from " + tableName + " where f_ismy = 1 or f_ismycreate = 1";
            }
            else {
                // SQL compares NULL as unknown, so rows whose f_status is NULL are counted only
                // when f_ismycreate is 1.
                sql = "select count(1) from " + tableName + " where f_ismycreate = 1 or f_status <> 2";
            }
            cursor0.close();
            // Cleared so the finally block does not touch a cursor that is already closed.
            cursor0 = null;
            cursor = database.rawQuery(sql, null);
            int count = 0;
            // A count query returns exactly one row; moveToFirst keeps the cursor on that row and
            // column 0 holds the count.
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                // Closed early here; the finally block checks isClosed before closing again.
                cursor.close();
            }
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed())
                    cursor.close();
            }
            if (null != cursor0) {
                if (!cursor0.isClosed())
                    cursor0.close();
            }
            if (null != database)
                database.close();
        }
    }

    @Override
    public synchronized int selectNotStartDatasSize() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null == database){
                return -1;
            }
            database.enableWriteAheadLogging();
            String sql;
            // Only rows whose status equals this single code are counted; the other count methods
            // use other status codes on the same table.
            sql = "select count(1) from " + tableName + " where f_status = 2";
            cursor = database.rawQuery(sql, null);
            int count = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed())
                    cursor.close();
            }
            if (null != database)
                database.close();
        }
    }

    @Override
    public synchronized int selectUpdatedDatasSize() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null == database){
                return -1;
            }
            database.enableWriteAheadLogging();
            String sql = "select count(1) from " + tableName +
                    " where f_status = 4 or f_status = 5";
            cursor = database.rawQuery(sql, null);
            int count = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed())
                    cursor.close();
            }
            if (null != database)
                database.close();
        }
    }

    @Override
    public synchronized int selectXfDatasSize() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null == database){
                return -1;
            }
            database.enableWriteAheadLogging();
            // Rows with a NULL f_ismycreate match neither = 0 nor = 1, so they are left out of
            // this count.
            String sql = "select count(1) from " + tableName +
                    " where f_ismycreate = 0";
            cursor = database.rawQuery(sql, null);
            int count = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (null != cursor)
                cursor.close();
            if (null != database)
                database.close();
        }
    }
}
