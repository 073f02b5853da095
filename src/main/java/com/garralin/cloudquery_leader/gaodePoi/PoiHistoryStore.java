/*
 * Keeps the history in one SQLite table keyed by the text. A typed keyword and a tip with the same
 * text therefore share one row, and the later write replaces the earlier. openDatabase must run
 * before anything else; until db is set every call does nothing, and getHistoryList returns an
 * empty list. Each add stamps the current time, and the list is read back newest first, with a Tip
 * rebuilt only for rank 1 rows.
 */
package com.garralin.cloudquery_leader.gaodePoi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.search.SearchTipInfo;

/**
 * The place-search history of the user (poi.db): keywords typed (rank 0) and tips chosen (rank 1,
 * with the tip's place), newest first. A keyword searched again moves to the top.
 */
public class PoiHistoryStore {
    private static final String TABLE = "poi_history";
    private static PoiHistoryStore instance;
    private SQLiteDatabase db;

    public static synchronized PoiHistoryStore getInstance() {
        if (instance == null) {
            instance = new PoiHistoryStore();
        }
        return instance;
    }

    public boolean openDatabase(String path, StringBuffer errMsg) {
        try {
            File parent = new File(path).getParentFile();
            // Creates the folder first because opening the database makes the file but not missing
            // parent directories.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
            // "if not exists" makes repeated opens harmless. Making keyword the primary key is
            // what turns the replace inserts below into updates of the same row.
            db.execSQL("create table if not exists " + TABLE + " (keyword text primary key, rank integer,"
                    + " poi_id text, district text, address text, adcode text, type_code text, lat real, lon real,"
                    + " time integer)");
            return true;
        } catch (Exception e) {
            // Any exception is reported through errMsg and a false result instead of being thrown.
            errMsg.append(e.getMessage());
            return false;
        }
    }

    public void addKeyword(String keyword) {
        if (db == null || keyword == null || keyword.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        values.put("rank", 0);
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE deletes the old row with this keyword and inserts the new one. A
        // repeated search therefore gets a new time and moves to the top, and a former tip row
        // becomes a plain keyword with its place columns null.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addTip(Tip tip) {
        if (db == null || tip == null || tip.getName() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("keyword", tip.getName());
        values.put("rank", 1);
        values.put("poi_id", tip.getPoiID());
        values.put("district", tip.getDistrict());
        values.put("address", tip.getAddress());
        values.put("adcode", tip.getAdcode());
        values.put("type_code", tip.getTypeCode());
        // Without a point, lat and lon stay null, and getHistoryList then gives the tip no
        // position.
        if (tip.getPoint() != null) {
            values.put("lat", tip.getPoint().getLatitude());
            values.put("lon", tip.getPoint().getLongitude());
        }
        values.put("time", System.currentTimeMillis());
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clearHistory() {
        if (db != null) {
            // Deletes every row but keeps the table, so adds work again at once.
            db.delete(TABLE, null, null);
        }
    }

    public List<SearchTipInfo> getHistoryList() {
        List<SearchTipInfo> list = new ArrayList<>();
        if (db == null) {
            return list;
        }
        // Sorted by time descending: rows written at times 100 and 200 come back with 200 first.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "time desc");
        try {
            while (cursor.moveToNext()) {
                SearchTipInfo info = new SearchTipInfo();
                info.setKeyword(cursor.getString(cursor.getColumnIndexOrThrow("keyword")));
                int rank = cursor.getInt(cursor.getColumnIndexOrThrow("rank"));
                info.setRank(rank);
                // Only tip rows store a place; keyword rows carry just the keyword and rank.
                if (rank == 1) {
                    Tip tip = new Tip();
                    tip.setName(info.getKeyword());
                    tip.setID(cursor.getString(cursor.getColumnIndexOrThrow("poi_id")));
                    tip.setDistrict(cursor.getString(cursor.getColumnIndexOrThrow("district")));
                    tip.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                    tip.setAdcode(cursor.getString(cursor.getColumnIndexOrThrow("adcode")));
                    tip.setTypeCode(cursor.getString(cursor.getColumnIndexOrThrow("type_code")));
                    int latIndex = cursor.getColumnIndexOrThrow("lat");
                    // A null lat means no point was stored; reading it as a double would give 0, a
                    // false position.
                    if (!cursor.isNull(latIndex)) {
                        tip.setPostion(new LatLonPoint(cursor.getDouble(latIndex),
                                cursor.getDouble(cursor.getColumnIndexOrThrow("lon"))));
                    }
                    info.setTip(tip);
                }
                list.add(info);
            }
        } finally {
            // Closed in finally so the cursor is released even if a column lookup throws.
            cursor.close();
        }
        return list;
    }
}
