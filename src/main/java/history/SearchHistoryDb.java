/*
 * Keeps the camera-channel search history in a local SQLite table keyed by puid and channel index.
 * db() opens the database lazily under the instance lock, creating the file's folder and the
 * table, and reopens it if it was closed; insertChannelSearch writes through it.
 */
package history;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.watch.entity.ChannelSearchBean;
import com.mitavan.zxjg.common.base.ActivityTracker;

import java.io.File;

/**
 * The search history of camera channels: one row per channel (device puid and channel index),
 * the latest opening replacing an earlier one.
 */
public class SearchHistoryDb {
    private static final String TABLE = "CHANNEL_SEARCH";
    private static final SearchHistoryDb INSTANCE = new SearchHistoryDb();
    private SQLiteDatabase database;

    public static SearchHistoryDb getInstance() {
        return INSTANCE;
    }

    private synchronized SQLiteDatabase db() {
        if (database == null || !database.isOpen()) {
            // Needs ActivityTracker.appContext to be set before the first write.
            File file = ActivityTracker.appContext.getDatabasePath("search_history.db");
            // openOrCreateDatabase does not create missing folders, so the databases folder is
            // made first.
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (PUID TEXT, CHANNEL_INDEX INTEGER,"
                    + " NAME TEXT, LON REAL, LAT REAL, CREATE_TIME INTEGER, PRIMARY KEY (PUID, CHANNEL_INDEX))");
        }
        return database;
    }

    public synchronized boolean insertChannelSearch(ChannelSearchBean bean) {
        ContentValues values = new ContentValues();
        values.put("PUID", bean.getPuid());
        values.put("CHANNEL_INDEX", bean.getIndex());
        values.put("NAME", bean.getName());
        values.put("LON", bean.getLon());
        values.put("LAT", bean.getLat());
        values.put("CREATE_TIME", bean.getCreateTime());
        // CONFLICT_REPLACE removes the row with the same PUID and CHANNEL_INDEX before inserting,
        // so reopening a channel updates its name, position and time; insert returns -1 on
        // failure, which gives false.
        return db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }
}
