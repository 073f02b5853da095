/*
 * Manages the 3D download and unzip columns of the shared media table: it adds six columns when
 * missing, removes a gallery's 3D rows, reads the columns into a Media from a cursor or by f_id,
 * and writes non-zero and non-null fields back. resetLoadStates moves rows in load state 98 or zip
 * state 95 to load state 91 through update3DMedia, and load3DMediaInfo checks existence through
 * has3DMedia before reading. Every method works on the SQLiteDatabase given at construction.
 */
package app.db2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DbUtil;

import app.log.LogUtils2;

import java.util.Locale;

public class Media3DTable {
    private Context context;
    private SQLiteDatabase database;

    public Media3DTable(Context con, SQLiteDatabase db) {
        context = con;
        database = db;
    }

    /**
     * Adds each missing column in turn and stops at the first ALTER that throws, returning false
     * with the earlier columns kept. On a second call every check passes and the method returns
     * true without changes. SQLite fills existing rows with a column's DEFAULT on ADD COLUMN, so
     * rows already present start with load state 99, zip state 96 and both sizes 0, while the two
     * text columns start null.
     */
    public boolean add3DMediaFields(StringBuffer errStr) {
        // 3d相关字段
        if (!DbUtil.checkColumnExists2(database, "media", "_3DdataLoadState", errStr)) {
            try {
                String sql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DdataLoadState " +
                        "INTEGER(4) DEFAULT 99 ", "media");
                database.execSQL(sql2);
            } catch (Exception ce) {
                ce.printStackTrace();
                errStr.append("check3DMediaFields error: " + ce.getMessage());
                LogUtils2.writeCrashLog(context, "check3DMediaFields error: " + ce.getMessage());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(database, "media", "_3DzipState", errStr)) {
            try {
                String sql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DzipState " +
                        "INTEGER(4) DEFAULT 96 ", "media");
                database.execSQL(sql2);
            } catch (Exception ce) {
                ce.printStackTrace();
                errStr.append("check3DMediaFields error: " + ce.getMessage());
                LogUtils2.writeCrashLog(context, "check3DMediaFields error: " + ce.getMessage());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(database, "media", "_3DdownLoadUrl", errStr)) {
            try {
                String sql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DdownLoadUrl " +
                        "VARCHAR ", "media");
                database.execSQL(sql2);
            } catch (Exception ce) {
                ce.printStackTrace();
                errStr.append("check3DMediaFields error: " + ce.getMessage());
                LogUtils2.writeCrashLog(context, "check3DMediaFields error: " + ce.getMessage());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(database, "media", "_3dUnzipPath", errStr)) {
            try {
                String sql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3dUnzipPath " +
                        "VARCHAR ", "media");
                database.execSQL(sql2);
            } catch (Exception ce) {
                ce.printStackTrace();
                errStr.append("check3DMediaFields error: " + ce.getMessage());
                LogUtils2.writeCrashLog(context, "check3DMediaFields error: " + ce.getMessage());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(database, "media", "_3DtotalSize", errStr)) {
            try {
                String sql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DtotalSize " +
                        "REAL DEFAULT 0 ", "media");
                database.execSQL(sql2);
            } catch (Exception ce) {
                ce.printStackTrace();
                errStr.append("check3DMediaFields error: " + ce.getMessage());
                LogUtils2.writeCrashLog(context, "check3DMediaFields error: " + ce.getMessage());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(database, "media", "_3DdownSize", errStr)) {
            try {
                String sql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DdownSize " +
                        "REAL DEFAULT 0 ", "media");
                database.execSQL(sql2);
            } catch (Exception ce) {
                ce.printStackTrace();
                errStr.append("check3DMediaFields error: " + ce.getMessage());
                LogUtils2.writeCrashLog(context, "check3DMediaFields error: " + ce.getMessage());
                return false;
            }
        }

        return true;
    }

    public boolean has3DMedia(String id) {
        // Checks only that a media row with this f_id exists, whatever its f_type. String.valueOf
        // turns a null id into the text "null" rather than binding null.
        Cursor cursor = database.rawQuery("select * from media where f_id = ?", new String[]{String.valueOf(id)});
        if (cursor != null && cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    /// 删除媒体表中的所有3d媒体数据
    public boolean delete3DMediaInfos(String galleryId, StringBuffer errorStr) {
        // Cleared first so the caller sees only this call's message. A null or empty galleryId
        // returns false and deletes nothing.
        errorStr.setLength(0);
        if (TextUtils.isEmpty(galleryId)) {
            errorStr.append("delete3DMediaInfos galleryId 为NULL!");
            return false;
        }
        // 删除media表终的所有3d媒体类型数据
        database.delete("media", "f_galleryid=? and f_type = ?", new String[]{galleryId, "4"});
        return true;
    }

    /**
     * 将下载状态为98或解压状态为95的媒体的下载状态重置为91
     */
    public boolean resetLoadStates() {
        // Of these columns only f_id is read, because each row is rewritten through a fresh Media
        // carrying just the id and the new state.
        String[] columns = new String[]{"f_id", "_3DdataLoadState", "_3DzipState", "_3DdownLoadUrl", "_3dUnzipPath", "_3DtotalSize", "_3DdownSize"};

        Cursor cursor = null;
        try {
            // 重置数据下载的状态
            cursor = database.query("media",
                    columns,
                    "_3DdataLoadState=?",
                    new String[]{"98"},
                    null,
                    null,
                    null);
            // Each matching row gets a Media with its id and load state 91. update3DMedia then
            // writes _3DdataLoadState = 91, plus any other field the new Media reports as non-zero
            // or non-null, matched by f_id.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                Media tmpMobj = new Media();
                tmpMobj.setId(id);
                tmpMobj.set_3DdataLoadState(91);
                update3DMedia(tmpMobj);
            }
            cursor.close();

            // 重置解压的状态
            cursor = database.query("media",
                    columns,
                    "_3DzipState=?",
                    new String[]{"95"},
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                Media tmpMobj = new Media();
                tmpMobj.setId(id);
                tmpMobj.set_3DdataLoadState(91);
                update3DMedia(tmpMobj);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }
        return true;
    }

    /**
     * 从cursor读取3dmodel媒体实体
     */
    public boolean fillMediaFrom3DCursor(Cursor cursor, Media media, StringBuffer errStr) {
        if (cursor == null) {
            errStr.append("cursor is null!");
            return false;
        }
        if (media == null) {
            errStr.append("media is null!");
            return false;
        }
        // All six columns must be in the cursor's projection, and the cursor must already be on a
        // row. Unlike load3DMediaInfo, this method reads the current row without moving the
        // cursor.
        int _3DdataLoadState = cursor.getInt(cursor.getColumnIndex("_3DdataLoadState"));
        int _3DzipState = cursor.getInt(cursor.getColumnIndex("_3DzipState"));
        String _3DdownLoadUrl = cursor.getString(cursor.getColumnIndex("_3DdownLoadUrl"));
        String _3DUnzipPath = cursor.getString(cursor.getColumnIndex("_3dUnzipPath"));
        double _3DtotalSize = cursor.getDouble(cursor.getColumnIndex("_3DtotalSize"));
        double _3DdownSize = cursor.getDouble(cursor.getColumnIndex("_3DdownSize"));

        media.set_3DtotalSize(_3DtotalSize);
        media.set_3DdataLoadState(_3DdataLoadState);
        media.set_3DzipState(_3DzipState);
        media.set_3DdownLoadUrl(_3DdownLoadUrl);
        media.set_3DdownSize(_3DdownSize);
        media.set_3dUnzipPath(_3DUnzipPath);

        return true;
    }

    /**
     * 从media表读取指定媒体的3d字段
     */
    public boolean load3DMediaInfo(String mediaId, Media media) {
        // An unknown f_id returns false and leaves media untouched.
        boolean exist = has3DMedia(mediaId);
        if (!exist) {
            return false;
        }

        String[] columns = new String[]{"_3DdataLoadState", "_3DzipState", "_3DdownLoadUrl", "_3dUnzipPath", "_3DtotalSize", "_3DdownSize"};

        try {
            Cursor cursor = database.query("media",
                    columns,
                    "f_id=?",
                    new String[]{mediaId},
                    null,
                    null,
                    null);
            // If several rows share the f_id, each one overwrites the previous, so media ends up
            // with the last row's values. A null media fails only when a row exists, and the
            // exception becomes false.
            while (cursor.moveToNext()) {
                double _3DdownSize = cursor.getDouble(cursor.getColumnIndex("_3DdownSize"));
                double _3DtotalSize = cursor.getDouble(cursor.getColumnIndex("_3DtotalSize"));
                int _3DdataLoadState = cursor.getInt(cursor.getColumnIndex("_3DdataLoadState"));
                int _3DzipState = cursor.getInt(cursor.getColumnIndex("_3DzipState"));
                String _3DdownLoadUrl = cursor.getString(cursor.getColumnIndex("_3DdownLoadUrl"));
                String _3DUnzipPath = cursor.getString(cursor.getColumnIndex("_3dUnzipPath"));

                media.set_3dUnzipPath(_3DUnzipPath);
                media.set_3DdataLoadState(_3DdataLoadState);
                media.set_3DzipState(_3DzipState);
                media.set_3DdownSize(_3DdownSize);
                media.set_3DtotalSize(_3DtotalSize);
                media.set_3DdownLoadUrl(_3DdownLoadUrl);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;  //捕捉异常
        }
        return true;
    }

    //更新一条媒体信息 只更新入库时不确定的3D下载相关路径信息
    public void update3DMedia(Media media) {
        if (media == null) {
            return;
        }
        int _3DdataLoadState = media.get_3DdataLoadState();
        String _3DdownLoadUrl = media.get_3DdownLoadUrl();
        int _3DzipState = media.get_3DzipState();
        String _3DUnzipPath = media.get_3dUnzipPath();
        double _3DtotalSize = media.get_3DtotalSize();
        double _3DdownSize = media.get_3DdownSize();

        boolean empty = true;
        // Zero and null mean "not set". A Media with load state 0, zip state 0, no URL or path and
        // both sizes 0 causes no write at all, and no field can be set back to 0 or null here.
        // Example: load state 91 and download size 2.5 with the rest unset updates just
        // _3DdataLoadState and _3DdownSize.
        if (_3DdataLoadState != 0 || _3DdownLoadUrl != null || _3DzipState != 0 || _3DUnzipPath != null || _3DtotalSize != 0 || _3DdownSize != 0) {
            empty = false;
        }

        if (empty) {
            return;
        }

        ContentValues values = new ContentValues();
        if (_3DdataLoadState != 0) {
            values.put("_3DdataLoadState", _3DdataLoadState);
        }
        if (_3DzipState != 0) {
            values.put("_3DzipState", _3DzipState);
        }
        if (_3DdownLoadUrl != null) {
            values.put("_3DdownLoadUrl", _3DdownLoadUrl);
        }
        if (_3DUnzipPath != null) {
            values.put("_3dUnzipPath", _3DUnzipPath);
        }
        if (_3DtotalSize != 0) {
            values.put("_3DtotalSize", _3DtotalSize);
        }
        if (_3DdownSize != 0) {
            values.put("_3DdownSize", _3DdownSize);
        }

        // Matches by f_id only, whatever the row's f_type.
        database.update("media", values, " f_id = ?", new String[]{media.getId()});
    }
}
