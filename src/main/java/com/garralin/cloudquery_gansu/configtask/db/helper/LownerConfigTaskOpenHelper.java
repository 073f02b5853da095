/*
 * Creates or upgrades a standalone database file that holds the base table, using SQLite's stored
 * version number to choose the schema. All the work happens in the constructor, which closes the
 * connection it used. getReadableDatabase and getWritableDatabase each open a new read-write
 * connection that the caller must close.
 */
package com.garralin.cloudquery_gansu.configtask.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_gansu.util.DbUtil;

import java.io.File;
import java.util.Locale;

public class LownerConfigTaskOpenHelper {

    /**
     * Version 1 schema of base; version 2 adds the integer columns isShow and isNewMsg.
     */
    public static final String baseTableSql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text )";

    private String dbPath;

    /**
     * Opens the database at the given path, upgrading it if it exists
     * or creating it with the given version otherwise.
     *
     * @param dbPath  db 表路径
     * @param version db 版本
     */
    public LownerConfigTaskOpenHelper(String dbPath, int version) {

        this.dbPath = dbPath;

        SQLiteDatabase db = null;

        // Whether the file exists decides between the upgrade path and the create path.
        boolean exists = (new File(dbPath)).exists();
        if (exists) {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        if (db != null) {
            //版本更新时 调用
            onUpgrade(db, db.getVersion(), version);
            // onUpgrade closes the database only for the 1 to 2 step, so isOpen keeps any other
            // version pair from being closed twice.
            if (db.isOpen())
                db.close();
        } else {
          // 创建时调用
            db = SQLiteDatabase.openOrCreateDatabase(dbPath,null);
            // The version is set before onCreate because onCreate picks the schema from
            // db.getVersion(); for example, a new file created with version 2 gets the six-column
            // base table.
            db.setVersion(version);
            onCreate(db);
        }
    }

    /**
     * Opens read-write despite its name, exactly like getWritableDatabase.
     */
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        return db;
    }

    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        return db;
    }

    public void onCreate(SQLiteDatabase db) {

        // A version other than 1 or 2 creates no table; the database is closed either way.
        if (db.getVersion() == 1) {
            db.execSQL(baseTableSql);
        } else if (db.getVersion() == 2) {
            db.execSQL("create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, isNewMsg integer )");
        }
        db.close();

    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1 to 2 step is handled, and any other pair leaves the schema and version
        // unchanged. Each column is added only if missing, so a file that already has one of them
        // still upgrades. Existing rows get 0 in the new columns.
        if (oldVersion == 1 && newVersion == 2) {
            //升级版本
            String tableName = "base";
            StringBuffer err = new StringBuffer();
            if (!DbUtil.checkColumnExists2(db, tableName, "isShow", err)) {
                String updateSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ", tableName);
                db.execSQL(updateSql);
            }
            if (!DbUtil.checkColumnExists2(db, tableName, "isNewMsg", err)) {
                String updateSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ", tableName);
                db.execSQL(updateSql);
            }

            // The version is written only after both columns exist, so an exception from ALTER
            // TABLE leaves the stored version at 1.
            db.setVersion(newVersion);
            db.close();
        }

    }
}
