package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitavan.onemap.db.base.TakeRecordBean;

/**
 * The takes (photo, video, panorama, flight) the H5 pages asked for, by the UUID that also keys
 * the media they produce: where each result goes (database and table) and the page's take
 * parameters. Kept in the base database that DbManager.init opens.
 */
public class TakeRecordStore {
    private static final TakeRecordStore INSTANCE = new TakeRecordStore();
    private static final String TABLE = "TAKE_RECORD";

    public static TakeRecordStore getInstance() {
        return INSTANCE;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = DbManager.getInstance().getBaseDatabase();
        db.execSQL("create table if not exists " + TABLE
                + " (ID integer primary key autoincrement, UUID varchar, DBPATH varchar, DBTABLE varchar, TAKEPARAMS varchar, TIME integer)");
        return db;
    }

    /** Stores the record, replacing the one with the same UUID; the time is now. */
    public synchronized boolean saveRecord(TakeRecordBean record) {
        SQLiteDatabase db = db();
        record.setTime(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        record.fillContentValues(values);
        db.delete(TABLE, "UUID = ?", new String[]{record.getUuid()});
        return db.insert(TABLE, null, values) != -1;
    }

    /** The record of a take by its UUID; null when there is none. */
    public synchronized TakeRecordBean findRecord(String uuid) {
        try (Cursor c = db().rawQuery("select * from " + TABLE + " where UUID = ? order by ID desc limit 1", new String[]{uuid})) {
            if (!c.moveToFirst()) {
                return null;
            }
            TakeRecordBean record = new TakeRecordBean();
            record.loadFrom(c);
            return record;
        }
    }

    /** The record of a parcel's take (its TBBSM is the take's UUID). */
    public TakeRecordBean findByTbbsm(String tbbsm) {
        return findRecord(tbbsm);
    }

    /** The record of the take whose result key (the take's UUID) the media capture reports. */
    public TakeRecordBean queryTakeRecord(String key) {
        return findRecord(key);
    }
}
