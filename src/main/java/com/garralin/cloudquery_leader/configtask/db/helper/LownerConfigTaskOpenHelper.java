/*
 * Creates or upgrades a SQLite file at a given path when the helper is constructed. The file holds
 * a base table and, from schema version 5, a taskGroup table. The constructor opens an existing
 * file and passes its stored user_version and the requested version to onUpgrade. For a new file,
 * it stamps the requested version and lets onCreate build the schema for that version. onUpgrade
 * adds only the missing columns the target version needs, then stores the new version and closes
 * the connection; later callers get fresh connections from getReadableDatabase or
 * getWritableDatabase and close them themselves.
 */
package com.garralin.cloudquery_leader.configtask.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.util.DbUtil;

import java.io.File;
import java.util.Locale;

/**
 * Holds no connection between calls; only the path is kept, and each method opens its own
 * SQLiteDatabase.
 */
public class LownerConfigTaskOpenHelper {
    /**
     * Set once in the constructor; every open call uses it, so the file has to stay at this
     * location.
     */
    private String dbPath;
    /**
     * Version 1 schema of base; onCreate uses it only for version 1, while later versions spell
     * out wider column lists inline.
     */
    public final static String baseTableSql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text )";

    /**
     * Full taskGroup schema, run for versions 5 to 7 by onCreate and by the version 5, 6 and 7
     * upgrade blocks; its if-not-exists clause makes a repeat run leave an existing table
     * untouched.
     */
    public final static String groupTableSql = "create table if not exists taskGroup(id text UNIQUE ,name text,parentId text,userId text,createDate text, enable text,  pacName text,  args text,  remark text,  imgUrl text  )";

    public LownerConfigTaskOpenHelper(String path, final int version) {
        this.dbPath = path;
        SQLiteDatabase db = null;
        try {
            File dbFile = new File(path);
            // Only an existing file is opened here; any failure to open it is swallowed and leaves
            // db null, so the code falls through to the create branch below.
            if (dbFile.exists())
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {

        }
        if (db != null) {
            // db.getVersion() reads the file's stored user_version; if it already equals version,
            // no upgrade block matches and the connection is just closed below.
            onUpgrade(db, db.getVersion(), version);
            // onUpgrade closes the connection itself whenever an upgrade block runs, so close is
            // called here only when it is still open.
            if (db.isOpen())
                db.close();
        } else {
            // Reached for a missing file or a failed open. The version is stored before onCreate
            // because onCreate picks the schema from db.getVersion(); with version 6 it builds
            // base with twelve columns plus taskGroup, then closes the connection.
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            db.setVersion(version);
            onCreate(db, true);
        }
    }

    /**
     * Opens a new connection on each call; the flags carry no read-only bit, so it is read-write
     * like getWritableDatabase. Returns null after printing the stack trace if the open fails.
     */
    public SQLiteDatabase getReadableDatabase() {
        try {
            return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same open as getReadableDatabase, but a failure is swallowed silently; callers check for
     * null and close what they receive.
     */
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {

        }
        return db;
    }


    /**
     * Builds the schema for the version already stored in db, not for a version passed in; a
     * stored version outside 1 to 7, such as 0, creates nothing. close=false lets the upgrade path
     * keep the connection open for its ALTER steps.
     */
    public void onCreate(SQLiteDatabase db, boolean close) {
        if (db.getVersion() == 1) {
            String createTableSql = baseTableSql;
            db.execSQL(createTableSql);
        } else if (db.getVersion() == 2) {
            // Version 2 adds isShow and isNewMsg to the version 1 columns; mode arrives only at
            // version 3.
            String createTableSql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, isNewMsg integer )";
            db.execSQL(createTableSql);
        } else if (db.getVersion() == 3) {
            String createTableSql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, isNewMsg integer )";
            db.execSQL(createTableSql);
        } else if (db.getVersion() == 4) {
            // Version 4 adds workArea and areaCode.
            String createTableSql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, workArea text, areaCode text, isNewMsg integer )";
            db.execSQL(createTableSql);
        } else if (db.getVersion() == 5) {
            // From version 5 on, taskGroup is created alongside base.
            String createTableSql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, workArea text, areaCode text, classId text,  isNewMsg integer )";
            db.execSQL(createTableSql);
            db.execSQL(groupTableSql);
        } else if (db.getVersion() == 6) {
            // Version 6 adds parentId and tableId.
            String createTableSql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, workArea text, areaCode text, classId text,  parentId text,  tableId text,  isNewMsg integer )";
            db.execSQL(createTableSql);
            db.execSQL(groupTableSql);
        }  else if (db.getVersion() == 7) {
            // Version 7 adds the same five text columns that taskGroup carries: enable, pacName,
            // args, remark and imgUrl.
            String createTableSql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, workArea text, areaCode text, classId text,  parentId text,  tableId text,  isNewMsg integer, enable text,  pacName text,  args text,  remark text,  imgUrl text   )";
            db.execSQL(createTableSql);
            db.execSQL(groupTableSql);
        }
        // Skipped when called from onUpgrade, which still needs db open.
        if (close)
            db.close();
    }

    /**
     * Each block targets one newVersion and re-adds every column introduced since version 1, so a
     * jump such as 2 to 6 is handled by the version 6 block alone rather than by chaining steps.
     * At most one block runs because each tests a different newVersion, and that block ends by
     * storing newVersion and closing db. When oldVersion is at or above newVersion, nothing
     * changes and db stays open.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuffer err = new StringBuffer();
        //若缺少该数据表则创建表
        if (!DbUtil.sqlTableIsExist(db, "base", err)) {
            // onCreate reads db's stored, older version here, so a recreated base gets the old
            // column set and the ALTER steps below bring it up to newVersion; close=false keeps db
            // open for them.
            onCreate(db, false);
        }

        //如果版本不是2时,但是要升级为2的处理
        if (oldVersion == 1 && newVersion == 2) {
            // Each ALTER is guarded by a column check because SQLite rejects adding a column that
            // already exists; isShow and isNewMsg default to 0, so existing rows read 0 rather
            // than NULL.
            if (!DbUtil.checkColumnExists2(db, "base", "isShow", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ", "base"));//默认不显示
            }
            if (!DbUtil.checkColumnExists2(db, "base", "isNewMsg", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ", "base"));
            }
            // Storing the version here keeps the next construction from running this block again.
            db.setVersion(newVersion);
            db.close();
        }

        // Only starting versions 1 and 2 are handled for a move to 3.
        if ((oldVersion == 1 || oldVersion == 2) && newVersion == 3) {
            if (!DbUtil.checkColumnExists2(db, "base", "isShow", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ", "base"));//默认不显示
            }
            if (!DbUtil.checkColumnExists2(db, "base", "isNewMsg", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "mode", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ", "base"));
            }
            db.setVersion(newVersion);
            db.close();
        }


        // Any older version reaches 4 here; from 2, for example, isShow and isNewMsg are found and
        // skipped, then mode, workArea and areaCode are added.
        if ((oldVersion < 4) && newVersion == 4) {
            if (!DbUtil.checkColumnExists2(db, "base", "isShow", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ", "base"));//默认不显示
            }
            if (!DbUtil.checkColumnExists2(db, "base", "isNewMsg", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "mode", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "workArea", err)) {
                // Text columns are added without a default, so existing rows hold NULL in them.
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN workArea text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "areaCode", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN areaCode text", "base"));
            }
            db.setVersion(newVersion);
            db.close();
        }


        if ((oldVersion < 5) && newVersion == 5) {
            if (!DbUtil.checkColumnExists2(db, "base", "isShow", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ", "base"));//默认不显示
            }
            if (!DbUtil.checkColumnExists2(db, "base", "isNewMsg", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "mode", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "workArea", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN workArea text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "areaCode", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN areaCode text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "classId", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN classId text", "base"));
            }

            // Runs without a check; the if-not-exists clause leaves an existing taskGroup as it
            // is.
            db.execSQL(groupTableSql);

            db.setVersion(newVersion);
            db.close();
        }

        // Version 6 adds tableId and parentId to the version 5 list.
        if ((oldVersion < 6) && newVersion == 6) {
            if (!DbUtil.checkColumnExists2(db, "base", "isShow", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ", "base"));//默认不显示
            }
            if (!DbUtil.checkColumnExists2(db, "base", "isNewMsg", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "mode", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "workArea", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN workArea text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "areaCode", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN areaCode text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "classId", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN classId text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "tableId", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN tableId text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "parentId", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN parentId text", "base"));
            }
            db.execSQL(groupTableSql);

            db.setVersion(newVersion);
            db.close();
        }


        // Version 7 adds five text columns to base and makes sure taskGroup has the same five.
        if ((oldVersion < 7) && newVersion == 7) {
            if (!DbUtil.checkColumnExists2(db, "base", "isShow", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ", "base"));//默认不显示
            }
            if (!DbUtil.checkColumnExists2(db, "base", "isNewMsg", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "mode", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "workArea", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN workArea text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "areaCode", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN areaCode text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "classId", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN classId text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "tableId", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN tableId text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "parentId", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN parentId text", "base"));
            }

            if (!DbUtil.checkColumnExists2(db, "base", "enable", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN enable text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "pacName", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN pacName text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "args", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN args text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "remark", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN remark text", "base"));
            }
            if (!DbUtil.checkColumnExists2(db, "base", "imgUrl", err)) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN imgUrl text", "base"));
            }


            // A missing taskGroup is created from groupTableSql, which already holds enable
            // through imgUrl; an existing one gets only the columns it lacks.
            if (!DbUtil.sqlTableIsExist(db, "taskGroup", err))
                db.execSQL(groupTableSql);
            else {
                if (!DbUtil.checkColumnExists2(db, "taskGroup", "enable", err)) {
                    db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN enable text", "taskGroup"));
                }
                if (!DbUtil.checkColumnExists2(db, "taskGroup", "pacName", err)) {
                    db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN pacName text", "taskGroup"));
                }
                if (!DbUtil.checkColumnExists2(db, "taskGroup", "args", err)) {
                    db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN args text", "taskGroup"));
                }
                if (!DbUtil.checkColumnExists2(db, "taskGroup", "remark", err)) {
                    db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN remark text", "taskGroup"));
                }
                if (!DbUtil.checkColumnExists2(db, "taskGroup", "imgUrl", err)) {
                    db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN imgUrl text", "taskGroup"));
                }
            }

            // The version is stamped only after all columns exist; if an ALTER throws, the stored
            // version stays old and the next construction runs this block again.
            db.setVersion(newVersion);
            db.close();
        }

    }
}
