/*
 * Maps one record, with a uuid, a database path, a table, a parameter string and a long time,
 * between the bean and Android's ContentValues and Cursor. The column names are upper-case and
 * must match in both directions; the write side leaves out ID, while the read side also fills it.
 */
package com.mitavan.onemap.db.base;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class TakeRecordBean implements Serializable {
    private int id;
    private String uuid;//记录UUID
    private String dbpath;
    private String dbtable;
    private String takeparams;
    private long time;//记录时间

    public TakeRecordBean setId(int id) {
        this.id = id;
        return this;
    }

    public TakeRecordBean setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public TakeRecordBean setDbpath(String dbpath) {
        this.dbpath = dbpath;
        return this;
    }

    public TakeRecordBean setDbtable(String dbtable) {
        this.dbtable = dbtable;
        return this;
    }

    public TakeRecordBean setTakeparams(String takeparams) {
        this.takeparams = takeparams;
        return this;
    }

    public TakeRecordBean setTime(long time) {
        this.time = time;
        return this;
    }

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDbpath() {
        return dbpath;
    }

    public String getDbtable() {
        return dbtable;
    }

    public String getTakeparams() {
        return takeparams;
    }

    public long getTime() {
        return time;
    }

    /**
     * A null string field is put as null, which becomes SQL NULL in the row; TIME is always
     * written, as 0 when never set.
     */
    public void fillContentValues(ContentValues values) {
        values.put("UUID", uuid);
        values.put("DBPATH", dbpath);
        values.put("DBTABLE", dbtable);
        values.put("TAKEPARAMS", takeparams);
        values.put("TIME", time);
    }

    /**
     * Each column is copied only when the cursor has it, so a cursor with only UUID and TIME
     * leaves the other fields at their previous values. The guards rule out the -1 index that the
     * suppressed lint check warns about. The cursor must already be positioned on a row.
     */
    @SuppressLint("Range")
    public void loadFrom(Cursor cursor) {
        if (cursor.getColumnIndex("ID") >= 0) {
            this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        }
        if (cursor.getColumnIndex("UUID") >= 0) {
            this.uuid = cursor.getString(cursor.getColumnIndex("UUID"));
        }
        if (cursor.getColumnIndex("DBPATH") >= 0) {
            this.dbpath = cursor.getString(cursor.getColumnIndex("DBPATH"));
        }
        if (cursor.getColumnIndex("DBTABLE") >= 0) {
            this.dbtable = cursor.getString(cursor.getColumnIndex("DBTABLE"));
        }
        if (cursor.getColumnIndex("TAKEPARAMS") >= 0) {
            this.takeparams = cursor.getString(cursor.getColumnIndex("TAKEPARAMS"));
        }
        if (cursor.getColumnIndex("TIME") >= 0) {
            this.time = cursor.getLong(cursor.getColumnIndex("TIME"));
        }
    }
}
