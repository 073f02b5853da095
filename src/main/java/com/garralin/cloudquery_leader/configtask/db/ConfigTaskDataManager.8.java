package com.garralin.cloudquery_leader.configtask.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;

import app.db2.Media2DTable;
import app.db2.Media3DTable;

/**
 * Reads and updates task records in the SQLite file at dbPath, table tableName. Public methods are
 * synchronized, so calls on one instance run one at a time, and each opens and closes its own
 * connection.
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    private String dbPath;//数据库路径
    private String tableName;
    private SQLiteDatabase database;
    private Context mContext;

    /**
     * Fills lst with the distinct first six characters of fieldName across the table. For example,
     * "110105001" gives "110105". Returns false and puts the exception message in errmsg if the
     * query fails.
     */
    public synchronized boolean selectXzqdmList(List<String> lst, String fieldName,
                                                StringBuffer errmsg) {
        errmsg.setLength(0);
        if (lst == null)
            lst = new ArrayList<String>();
        else
            lst.clear();
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
                    | SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.enableWriteAheadLogging();
                // fieldName and tableName are spliced into the SQL text, because a ? placeholder
                // can bind only values, not identifiers. Both must therefore be plain column and
                // table names.
                String sql = "select distinct(substr(" + fieldName + ",1,6)) as k" + " from " + tableName;
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String xzqdm = StringUtil.getString(cursor.getString(0), "null", "");
                    if (!TextUtils.isEmpty(xzqdm))
                        lst.add(xzqdm);
                }
            }
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errmsg.append(ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return result;
    }

    /**
     * Collects the distinct f_xzqdmsys values that contain fieldName as a substring. For example,
     * "3201" matches both "3201" and "013201x".
     */
    public synchronized boolean selectXzqdmSysList(List<String> lst, String fieldName,
                                                StringBuffer errmsg) {
        errmsg.setLength(0);
        if (lst == null)
            lst = new ArrayList<String>();
        else
            lst.clear();
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
                    | SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = "select distinct(f_xzqdmsys) as k" + " from " + tableName + " where f_xzqdmsys like ?";
                // The search text is wrapped in % for a contains-match. Any % or _ inside
                // fieldName also acts as a LIKE wildcard.
                cursor = db.rawQuery(sql, new String[]{"%" + fieldName + "%"});
                while (cursor.moveToNext()) {
                    String xzqdm = StringUtil.getString(cursor.getString(0), "");
                    if (!TextUtils.isEmpty(xzqdm))
                        lst.add(xzqdm);
                }
            }
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errmsg.append(ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return result;
    }
    /**
     * Sets fstatus to 7 on every row whose fid is in the comma-separated ftubanids. The second
     * argument is the name of the table to update.
     */
    public synchronized boolean updataDhStatus(String ftubanids, String dbPathString) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                // A comma-separated list is updated one id per statement. With no transaction, a
                // failure part-way leaves the earlier ids already changed.
                if (ftubanids.contains(",")) {
                    String[] tubanidArray = ftubanids.split(",");
                    if (tubanidArray != null && tubanidArray.length > 1) {
                        for (String ftubanid : tubanidArray) {
                            ContentValues values = new ContentValues();
                            values.put(BaseField.fstatus, 7);
                            db.update(dbPathString, values, BaseField.fid + " =?", new String[]{ftubanid});
                        }
                    }
                    db.close();
                } else {
                    ContentValues values = new ContentValues();
                    values.put(BaseField.fstatus, 7);
                    db.update(dbPathString, values, BaseField.fid + " =?", new String[]{ftubanids});
                    db.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                db.close();
            }
        }
        return false;
    }

    public synchronized void update2DFlyMediaInfos(Media media) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            Media2DTable media2DTable = new Media2DTable(mContext, db);
            media2DTable.update2DMedia(media);
            db.close();
        }
    }

    public synchronized void update3DMediaInfos(Media media) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            Media3DTable media3DTable = new Media3DTable(mContext, db);
            media3DTable.update3DMedia(media);
        }
        db.close();
    }

    /**
     * 更新图斑数据
     */
    @Override
    public synchronized boolean updateData(SQLiteDatabase db, ConfigTaskTuban tbData, String where, String[] whereArgs) {
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                for (TaskField config : tbData.getTaskFields()) {
                    // The two shape columns are skipped, so this update never overwrites them.
                    if (config.f_fieldname.equals("f_shape_b") || config.f_fieldname.equals("f_shape_g"))
                        continue;
                    Log.i("haha", "" +
                            "updateData2: 字段名： " + config.f_fieldname + ", 字段值：" + config.getValue() + ", 字段类型：" + config.f_fieldtype);
                    // A null value is written as SQL NULL and clears the stored column.
                    if (config.getValue() != null) {
                        switch (config.f_fieldtype) {
                            // These types are cast to String. A non-String value throws, and the
                            // whole update is abandoned, returning false.
                            case "varchar":
                            case "1":
                            case "2":
                            case "geometry":
                            case "4":
                            case "5":
                            case "6":
                            case "9":
                            case "10":
                            case "timestamp":
                                values.put(config.f_fieldname, (String) config.getValue());
                                break;
                            case "text":
                                values.put(config.f_fieldname, (String) config.getValue());
                                break;
                            // Integer types are converted from the value's text through
                            // StringUtil.getInt, with 0 passed as the fallback.
                            case "int":
                            case "int4":
                            case "8":
                                values.put(config.f_fieldname,
                                        StringUtil.getInt(config.getValue() == null ? "" :
                                                String.valueOf(config.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                // Non-numeric text throws NumberFormatException here, which aborts
                                // the whole update instead of just this field.
                                values.put(config.f_fieldname, Double.parseDouble(String.valueOf(config.getValue())));
                                break;
                            case "blob":
                                values.put(config.f_fieldname, (byte[]) config.getValue());
                                break;
                            default:
                                // An unknown type code is stored as the value's toString() text.
                                values.put(config.f_fieldname, config.getValue().toString());
                                break;
                        }
                    } else {
                        values.putNull(config.f_fieldname);
                    }
                }
                Log.i("haha", "updateData2: "+values.toString());
                // The affected row count is discarded, so true only means no exception was thrown.
                // With a null where, every row in the table is updated.
                db.update(tableName, values, where, whereArgs);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public synchronized boolean updateData(ConfigTaskTuban tbData, String where, String[] whereArgs) {
        // Same field mapping as the overload above, but this one opens its own writable connection
        // and closes it on both success and failure.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                ContentValues values = new ContentValues();
                for (TaskField config : tbData.getTaskFields()) {
                    if (config.f_fieldname.equals("f_shape_b") || config.f_fieldname.equals("f_shape_g"))
                        continue;
                    Log.i("haha", "" +
                            "updateData: 字段名： " + config.f_fieldname + ", 字段值：" + config.getValue() + ", 字段类型：" + config.f_fieldtype);
                    if (config.getValue() != null) {
                        switch (config.f_fieldtype) {
                            case "varchar":
                            case "1":
                            case "2":
                            case "geometry":
                            case "4":
                            case "5":
                            case "6":
                            case "9":
                            case "10":
                            case "timestamp":
                                values.put(config.f_fieldname, (String) config.getValue());
                                break;
                            case "text":
                                values.put(config.f_fieldname, (String) config.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                values.put(config.f_fieldname,
                                        StringUtil.getInt(config.getValue() == null ? "" :
                                                String.valueOf(config.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                values.put(config.f_fieldname, Double.parseDouble(String.valueOf(config.getValue())));
                                break;
                            case "blob":
                                values.put(config.f_fieldname, (byte[]) config.getValue());
                                break;
                            default:
                                values.put(config.f_fieldname, config.getValue().toString());
                                break;
                        }
                    } else {
                        values.putNull(config.f_fieldname);
                    }
                }
                Log.i("haha", "updateData: "+values.toString());
                // As above, true does not mean any row matched where and whereArgs.
                db.update(tableName, values, where, whereArgs);
                db.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                db.close();
            }
        }
        return false;
    }
}
