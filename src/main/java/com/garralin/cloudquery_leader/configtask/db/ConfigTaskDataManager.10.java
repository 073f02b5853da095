package com.garralin.cloudquery_leader.configtask.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each method opens its own connection to dbPath and closes it before returning, so no connection
 * is held between calls. Most methods are synchronized so that writes from this instance run one
 * at a time.
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban>  {

    private SQLiteDatabase database;
    private String dbPath;
    private String tableName;

    @Override
    public synchronized boolean updateMediaStatus(boolean b, String w, String[] whereArgs) {
        try {
            // The flags open the file read-write without CREATE_IF_NECESSARY, so a missing file
            // throws and the method returns false.
            SQLiteDatabase sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                sql.enableWriteAheadLogging();
                ContentValues values = new ContentValues();
                // SQLite has no boolean type, so the flag is stored as 1 or 0.
                values.put("f_isApply", b ? 1 : 0);
                // A null w updates every row of media. The number of rows changed is ignored, so
                // true also means that no row matched.
                sql.update("media", values, w, whereArgs);
                sql.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public synchronized boolean updateMediaType(int code, String w, String[] whereArgs) {
        try {
            SQLiteDatabase sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                sql.enableWriteAheadLogging();
                ContentValues values = new ContentValues();
                values.put("f_type", code);
                sql.update("media", values, w, whereArgs);
                sql.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public synchronized boolean updateMediaTypetype(int code, String w, String[] whereArgs) {
        try {
            SQLiteDatabase sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                sql.enableWriteAheadLogging();
                ContentValues values = new ContentValues();
                values.put("f_typetype", code);
                sql.update("media", values, w, whereArgs);
                sql.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public synchronized boolean updateXzqdmsys(String id, String xzqdmsys, StringBuffer errMsg) {
        // Cleared first so that errMsg holds only this call's message. It must not be null.
        errMsg.setLength(0);
        SQLiteDatabase sql = null;
        try {
             sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                sql.enableWriteAheadLogging();
                 // The table name is put into the SQL text, while both values are bound as
                 // arguments.
                 String sqlstr = String.format(Locale.getDefault(),"UPDATE %s SET f_xzqdmsys = ? WHERE f_id = ? "
                         , tableName);
                sql.execSQL(sqlstr, new Object[]{xzqdmsys, id});
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append(e.getMessage());
            return false;
        } finally {
            if (sql != null) {
                sql.close();
            }
        }
        return true;
    }

    public synchronized boolean updateXzqdmsysByTbbh(StringBuffer errMsg) {
        errMsg.setLength(0);
        SQLiteDatabase sql = null;
        try {
            sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                sql.enableWriteAheadLogging();
                // This only fills blank codes, using the first 12 characters of f_tbbh (substr is
                // 1-based). For example, "3201020010011234" gives "320102001001". A row whose
                // f_ismycreate is NULL is also skipped, because NULL <> 1 is not true.
                String sqlstr = String.format(Locale.getDefault(),"UPDATE %s SET f_xzqdmsys = substr(f_tbbh,1,12) WHERE ( f_xzqdmsys = '' or f_xzqdmsys is null ) and f_ismycreate <> 1  "
                        , tableName);
                sql.execSQL(sqlstr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append(e.getMessage());
            return false;
        } finally {
            if (sql != null) {
                sql.close();
            }
        }
        return true;
    }

    public synchronized boolean updateYTJStatus(String ids, String table, List<String> list) {
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (sql != null) {
            sql.enableWriteAheadLogging();
            try {
                // Without a comma, ids is one id, and list is not consulted on that path.
                if (ids.contains(",")) {
                    String[] params = ids.split(",");
                    // ",".split(",") yields an empty array, so an input made only of commas
                    // updates nothing.
                    if (params.length <= 0)
                        return true;
                    // ids already in the list are skipped
                    StringBuilder sb = new StringBuilder();
                    List<String> args = new ArrayList<>();
                    // For example, "a,b,c" with "b" in list gives "fid =?  or fid =? " with args
                    // [a, c].
                    for (int i = 0; i < params.length; i++) {
                        if (!list.contains(params[i])) {
                            if (!args.isEmpty()) {
                                sb.append(" or ");
                            }
                            sb.append(BaseField.fid).append(" =? ");
                            args.add(params[i]);
                        }
                    }
                    // If every id is already in list, no update is run, but the method still
                    // returns true.
                    if (!args.isEmpty()) {
                        ContentValues values = new ContentValues();
                        values.put(BaseField.fstatus, 4);
                        sql.update(table, values, sb.toString(), args.toArray(new String[0]));
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put(BaseField.fstatus, 4);
                    sql.update(table, values, BaseField.fid + " =?", new String[]{ids});
                }
                sql.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                sql.close();
                return false;
            }
        }
        return false;
    }

    public synchronized boolean updateYtbStatus(String targetID, String table) {
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (sql != null) {
            sql.enableWriteAheadLogging();
            try {
                if (targetID.contains(",")) {
                    String[] params = targetID.split(",");
                    // A value like "a," splits to one element, so nothing is updated.
                    if (params != null && params.length > 1) {
                        for (String id : params) {
                            ContentValues valuesF = new ContentValues();
                            valuesF.put(BaseField.fstatus, 8);
                            // There is one update per id with no transaction, so an exception part
                            // way through keeps the rows already set to 8.
                            sql.update(table, valuesF, BaseField.fid + " =?",
                                    new String[]{id});
                        }
                    }
                    sql.close();
                } else {
                    ContentValues values = new ContentValues();
                    values.put(BaseField.fstatus, 8);
                    sql.update(table, values, BaseField.fid + " =?",
                            new String[]{targetID});
                    sql.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                sql.close();
                return false;
            }
        }
        return false;
    }

    public boolean updateZjdYwbhByFid(StringBuffer errMsg) {
        errMsg.setLength(0);
        SQLiteDatabase sql = null;
        try {
            sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                sql.enableWriteAheadLogging();
                // This backfills a blank business number with the row's own f_id. Rows that
                // already have a value keep it.
                String sqlstr = String.format(Locale.getDefault(),"UPDATE %s SET f_ywbh = f_id WHERE f_ywbh = '' or f_ywbh is null ", tableName);
                sql.execSQL(sqlstr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("updateZjdYwbhByFid error:");
            errMsg.append(e.getMessage());
            return false;
        } finally {
            if (sql != null) {
                sql.close();
            }
        }
        return true;
    }

    @Override
    public synchronized boolean vacuum(StringBuffer errMsg) {
        errMsg.setLength(0);
        SQLiteDatabase sql = null;
        try {
            sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                // VACUUM rebuilds the whole file. It cannot run inside a transaction, so it is run
                // on its own connection.
                sql.enableWriteAheadLogging();
                String s = "VACUUM";
                sql.execSQL(s);
            }
        } catch (Exception e) {
            errMsg.append(e.getMessage());
            return false;
        } finally {
            if(sql!=null){
                sql.close();
            }
        }
        return true;
    }
}
