package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitavan.onemap.db.locus.LocusBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.GeoUtils;

/**
 * The recorded track points (app.locus): one database per user, table LOCUS with the columns of
 * LocusBean. Points of a batch are stored as they come, smoothed when the recording stops, and
 * completeBatch then gives each point its distance from the one before it.
 * The key is accepted as the callers give it; the build has no cipher for SQLite, so the file is
 * not encrypted.
 */
public class LocusDbManager {
    private static final String TABLE = "LOCUS";
    private SQLiteDatabase database;

    private LocusDbManager() {
    }

    private static class Holder {
        private static final LocusDbManager instance = new LocusDbManager();
    }

    public static LocusDbManager getInstance() {
        return Holder.instance;
    }

    public synchronized void open(Context context, String userId, String key) {
        close();
        File file = context.getDatabasePath("locus_" + userId + ".db");
        file.getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " LONGITUDE REAL, LATITUDE REAL, CREATE_TIME TEXT, SUBMITSTATUS INTEGER DEFAULT 0,"
                + " BATCH TEXT, DISTANCE REAL DEFAULT 0, LOCATION_ACCURACY REAL)");
    }

    public synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    private void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public synchronized boolean insert(LocusBean bean) {
        if (!isOpen()) return false;
        ContentValues values = new ContentValues();
        bean.fillContentValues(values);
        long id = database.insert(TABLE, null, values);
        if (id < 0) return false;
        bean.setId((int) id);
        return true;
    }

    public synchronized List<LocusBean> queryByBatch(String batch) {
        List<LocusBean> list = new ArrayList<>();
        if (!isOpen()) return list;
        try (Cursor cursor = database.query(TABLE, null, "BATCH=?", new String[]{batch}, null, null, "ID")) {
            while (cursor.moveToNext()) {
                LocusBean bean = new LocusBean();
                bean.loadFrom(cursor);
                list.add(bean);
            }
        }
        return list;
    }

    public synchronized boolean deleteById(int id) {
        return isOpen() && database.delete(TABLE, "ID=?", new String[]{String.valueOf(id)}) > 0;
    }

    public synchronized boolean update(LocusBean bean) {
        if (!isOpen() || bean == null) return false;
        ContentValues values = new ContentValues();
        bean.fillContentValues(values);
        return database.update(TABLE, values, "ID=?", new String[]{String.valueOf(bean.getId())}) > 0;
    }

    public synchronized void completeBatch(String batch) {
        LocusBean last = null;
        for (LocusBean bean : queryByBatch(batch)) {
            double distance = last == null ? 0 : GeoUtils.distanceMeters(last.getLon(), last.getLat(), bean.getLon(), bean.getLat());
            bean.setDistance(distance);
            update(bean);
            last = bean;
        }
    }
}
