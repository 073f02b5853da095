/*
 * Maintains the 2dfly columns of the shared media table: it adds _2dflyViewUrl and _2dflyFormat
 * when they are missing, clears a gallery's 2dfly rows, copies the two columns from a cursor row
 * into a Media, and writes them back by f_id. Every method works on the SQLiteDatabase given at
 * construction and is synchronized on the instance, so calls through one Media2DTable do not
 * overlap.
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

public class Media2DTable {
    private Context context;
    private SQLiteDatabase database;

    public Media2DTable(Context con, SQLiteDatabase db) {
        context = con;
        database = db;
    }

    /**
     * Each column is added only if the check reports it missing, so a repeat call changes nothing.
     * The method stops at the first ALTER that throws and returns false, and any column already
     * added stays in place.
     */
    public synchronized boolean add2DMediaFields(StringBuffer errStr) {
        // 2dfly相关字段
        if (!DbUtil.checkColumnExists2(database, "media", "_2dflyViewUrl", errStr)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _2dflyViewUrl " +
                        "VARCHAR ", "media");
                database.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                errStr.append("check2DMediaFields error: " + e.getMessage());
                LogUtils2.writeCrashLog(context, "check2DMediaFields error: " + e.getMessage());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(database, "media", "_2dflyFormat", errStr)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _2dflyFormat " +
                        "VARCHAR ", "media");
                database.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                errStr.append("check2DMediaFields error: " + e.getMessage());
                LogUtils2.writeCrashLog(context, "check2DMediaFields error: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /// 删除媒体表中的所有2dfly媒体数据
    public synchronized boolean delete2DMediaInfos(String galleryId, StringBuffer errorStr) {
        // Cleared first so the caller sees only this call's message. A null or empty galleryId
        // returns false and deletes nothing.
        errorStr.setLength(0);
        if (TextUtils.isEmpty(galleryId)) {
            errorStr.append("deleteFly2DMediaInfos galleryId 为NULL!");
            return false;
        }
        // 删除media表终的所有2dfly媒体类型数据
        database.delete("media", "f_galleryid=? and f_type = ?", new String[]{galleryId, "5"});
        return true;
    }

    /**
     * 从cursor读取2dfly媒体字段
     */
    public synchronized boolean fillMediaFrom2DCursor(Cursor cursor, Media media, StringBuffer errStr) {
        if (cursor == null) {
            errStr.append("cursor is null!");
            return false;
        }
        if (media == null) {
            errStr.append("media is null!");
            return false;
        }
        // Both columns must be in the cursor's projection, and the cursor must already be on a
        // row, because positioning is left to the caller.
        String flyViewUrl = cursor.getString(cursor.getColumnIndex("_2dflyViewUrl"));
        String flyFormat = cursor.getString(cursor.getColumnIndex("_2dflyFormat"));

        media.setFlyViewUrl(flyViewUrl);
        media.setFlyFormat(flyFormat);

        return true;
    }

    //更新一条媒体信息 只更新入库时不确定的2DFly路径信息
    public synchronized void update2DMedia(Media media) {
        if (media == null) {
            return;
        }
        String flyFormat = media.getFlyFormat();
        String flyViewUrl = media.getFlyViewUrl();

        ContentValues values = new ContentValues();
        // 2dfly
        if (flyFormat != null) {
            values.put("_2dflyFormat", flyFormat);
        }
        if (flyViewUrl != null) {
            values.put("_2dflyViewUrl", flyViewUrl);
        }

        // Matches by f_id only, whatever the row's f_type.
        database.update("media", values, " f_id = ?", new String[]{media.getId()});
    }
}
