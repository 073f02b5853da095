/*
 * Stores task records for one configurable table and media records for a fixed media table, both
 * in a single SQLite file reached by path. Each public method opens its own read-write connection,
 * does its work and closes it again, so no connection is shared between calls. The only state
 * shared across calls is the path, the task table name and the TaskField template given at
 * construction. Task rows move to and from ConfigTaskTuban objects: the f_fieldtype of each
 * TaskField picks which ContentValues put or Cursor getter is used, and every row read gets its
 * own copy of the template. Media rows map column by column to Media, and the 2D and 3D flight
 * details are handed to Fly2DMediaDb and Fly3DMediaDb on the same open connection. Most failures
 * are reported as a message appended to a caller-supplied StringBuffer, together with a false or
 * null return.
 */
package com.garralin.cloudquery_gansu.configtask.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_gansu.gallery.db.Fly2DMediaDb;
import com.garralin.cloudquery_gansu.gallery.db.Fly3DMediaDb;
import com.garralin.cloudquery_gansu.gallery.bean.Media;
import com.garralin.cloudquery_gansu.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 名称：ConfigTaskDataManager
 * 描述：动态配置数据操作管理类
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {


    /**
     * Fixed table used by every media method, whatever tableName was configured; task methods
     * never touch it.
     */
    private static final String MEDIA_TABLE = "media";
    /**
     * File path passed to SQLiteDatabase.openDatabase at the start of every method; nothing keeps
     * a connection open between calls.
     */
    private String dbPath;
    /**
     * Task table name, concatenated directly into the raw SQL of inserts, selects and counts, so
     * it must be a plain valid table identifier.
     */
    private String tableName;
    /**
     * Template describing the task columns; it stays null when the three-argument constructor is
     * used, and every row-reading path goes through copyTaskFiled, which iterates it.
     */
    private List<TaskField> taskFields;
    /**
     * Handed to the Fly2DMediaDb and Fly3DMediaDb helpers; this class uses it for nothing else.
     */
    private Context mContext;

    /**
     * Leaves taskFields null, so an instance built this way suits deletes, counts, updates and
     * media work, but any path that reads task rows (selectDatas, insertData,
     * insertWithUpadateDatas) fails inside its try block.
     */
    public ConfigTaskDataManager(Context context, String dbPath, String taskDbTable) {
        mContext = context;
        this.dbPath = dbPath;
        this.tableName = taskDbTable;
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so later changes to that list
     * change how rows are read and mapped.
     */
    public ConfigTaskDataManager(Context context, String dbPath, String taskDbTable, List<TaskField> taskFields) {
        mContext = context;
        this.dbPath = dbPath;
        this.tableName = taskDbTable;
        this.taskFields = taskFields;
    }

    /**
     * Gives each row its own TaskField objects by copying the template's ten metadata attributes
     * without any value, so setValue on one row cannot overwrite another row's data; a new
     * attribute added to TaskField must also be copied here or read rows will carry its default.
     */
    private List<TaskField> copyTaskFiled() {
        List<TaskField> result = new ArrayList<>();
        for (TaskField f : taskFields) {
            TaskField taskField = new TaskField();
            taskField.f_fieldname = f.f_fieldname;
            taskField.f_tablename = f.f_tablename;
            taskField.f_alias = f.f_alias;
            taskField.f_fieldtype = f.f_fieldtype;
            taskField.f_length = f.f_length;
            taskField.f_precision = f.f_precision;
            taskField.f_nullable = f.f_nullable;
            taskField.f_order = f.f_order;
            taskField.f_isbase = f.f_isbase;
            taskField.f_isoutwork = f.f_isoutwork;
            result.add(taskField);
        }
        return result;
    }

    /**
     * Opens a connection only for the duration of the Fly3DMediaDb lookup; returns false both when
     * the media is absent and when no database handle is obtained.
     */
    public boolean checkFlyMediaExists(String mediaid) {
        boolean exists = false;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            Fly3DMediaDb fly3DMediaDb = new Fly3DMediaDb(mContext, db);
            exists = fly3DMediaDb.checkMediaExists(mediaid);
            db.close();
        }
        return exists;
    }

    /**
     * Passes field and sb straight to Fly3DMediaDb.deleteMediaInfos, which decides how the
     * buffer's contents select rows; the connection is closed right after.
     */
    public void delete3DMediaInfos(String field, StringBuffer sb) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            Fly3DMediaDb fly3DMediaDb = new Fly3DMediaDb(mContext, db);
            fly3DMediaDb.deleteMediaInfos(field, sb);
            db.close();
        }
    }

    /**
     * Empties the task table through a null where clause; the media table is left untouched.
     */
    @Override
    public void deleteAllDatas() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            db.delete(tableName, null, null);
            db.close();
        }
    }

    /**
     * Executes the caller's statement exactly as given, so it can target any table in the file;
     * the finally block closes the connection while any SQL exception still propagates to the
     * caller.
     */
    @Override
    public void deleteData(String deleteSql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            try {
                db.execSQL(deleteSql);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Parameterised delete on the task table; each whereArgs entry binds to the next ? in
     * whereClause, in order.
     */
    @Override
    public void deleteData(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            db.delete(tableName, whereClause, whereArgs);
            db.close();
        }
    }

    /**
     * 2D counterpart of delete3DMediaInfos, handing field and sb to Fly2DMediaDb on a fresh
     * connection.
     */
    public void deleteFly2DMediaInfos(String field, StringBuffer sb) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            Fly2DMediaDb fly2DMediaDb = new Fly2DMediaDb(mContext, db);
            fly2DMediaDb.deleteMediaInfos(field, sb);
            db.close();
        }
    }

    /**
     * Same parameterised delete as deleteData, but aimed at the media table.
     */
    @Override
    public void deleteMedia(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            db.delete(MEDIA_TABLE, whereClause, whereArgs);
            db.close();
        }
    }

    /**
     * Runs Fly3DMediaDb.doFlyMedias on a connection opened just for that call and closes it
     * afterwards.
     */
    public void doFlyMedias() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            Fly3DMediaDb fly3DMediaDb = new Fly3DMediaDb(mContext, db);
            fly3DMediaDb.doFlyMedias();
            db.close();
        }
    }

    /**
     * Fills the caller's Media in place from Fly3DMediaDb and returns that helper's found flag;
     * false when no database handle is obtained.
     */
    public boolean getFlyMediaInfos(String mediaid, Media media) {
        boolean exists = false;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            Fly3DMediaDb fly3DMediaDb = new Fly3DMediaDb(mContext, db);
            exists = fly3DMediaDb.getMediaInfos(mediaid, media);
            db.close();
        }
        return exists;
    }

    /**
     * Upsert keyed on f_id: the method finds the f_id value, queries the task table for it through
     * selectDatas, then either updates the existing row or inserts a new one. On failure it
     * returns false and appends a message to errorSb.
     */
    @Override
    public boolean insertData(ConfigTaskTuban bean, StringBuffer errorSb) {
        boolean success = true;
        if (bean == null) {
            errorSb.append("需要保存的数据为空");
            return false;
        } else {
            String id = null;
            // The loop keeps the last field named f_id; because String.valueOf of an Object yields
            // the text "null" rather than null, id stays null only when no such field exists at
            // all.
            for (TaskField taskField : bean.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_id")) {
                    id = String.valueOf(taskField.getValue());
                }
            }
            if (id == null) {
                errorSb.append("需要保存的数据id为空");
                return false;
            }
            // sqlEscapeString quotes the id for inline SQL, e.g. 42 becomes '42' and O'1 becomes
            // 'O''1'; selectDatas opens and closes its own connection, so it finishes before this
            // method opens another below.
            List<ConfigTaskTuban> datas = selectDatas("select * from " + tableName + " where " + "f_id" + "  =  " + DatabaseUtils.sqlEscapeString(id), errorSb);
            // Null means the lookup itself failed, and selectDatas has already appended the cause
            // to errorSb.
            if (datas == null) {
                return false;
            }
            // A matching row sends the bean to updateData with f_id bound as a parameter;
            // updateData's boolean becomes this method's result.
            if (CollectionUtil.isNotEmpty(datas)) {
                //进行更新操作
                success = updateData(bean, " f_id" + "  =? ", new String[]{id});
            } else {
                // No row carries this f_id, so the bean is inserted on a new connection.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
                if (db != null) {
                    try {
                        ContentValues cv = new ContentValues();
                        for (TaskField taskField : bean.getTaskFields()) {
                            // Null values are left out of the ContentValues, so the column takes
                            // its default or NULL instead of an explicit value.
                            if (taskField.getValue() == null)
                                continue;
                            // varchar, text and geometry are cast to String and int or int4 to
                            // Integer, so a value of any other class throws ClassCastException
                            // into the catch below. double and decimal go through text, e.g.
                            // Integer 3 becomes "3" and then 3.0. blob needs a byte[], and any
                            // other type is stored as its toString.
                            switch (taskField.f_fieldtype) {
                                case "varchar":
                                    cv.put(taskField.f_fieldname, (String) taskField.getValue());
                                    break;
                                case "int4":
                                case "int":
                                    cv.put(taskField.f_fieldname, (Integer) taskField.getValue());
                                    break;
                                case "double":
                                case "decimal":
                                    cv.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                                    break;
                                case "text":
                                case "geometry":
                                    cv.put(taskField.f_fieldname, (String) taskField.getValue());
                                    break;
                                case "blob":
                                    cv.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                                    break;
                                default:
                                    cv.put(taskField.f_fieldname, taskField.getValue().toString());
                                    break;
                            }
                        }
                        // SQLiteDatabase.insert returns the new row id, or -1 on failure; the
                        // connection is closed before the result is checked.
                        long num = db.insert(tableName, null, cv);
                        db.close();
                        if (num == -1) {
                            errorSb.append("插入数据失败!");
                            success = false;
                        }
                    } catch (Exception e) {
                        // The catch path closes the connection itself because there is no finally
                        // block, and it reports the exception message through errorSb.
                        e.printStackTrace();
                        success = false;
                        errorSb.append(e.getMessage());
                        db.close();
                    }
                } else {
                    errorSb.append("打开数据库失败!");
                    success = false;
                }
            }
        }
        return success;
    }

    @Override
    public boolean insertDatas(List<ConfigTaskTuban> beans, StringBuffer s) {
        if (beans == null) {
            s.append("需要保存的数据为空");
            return false;
        } else {
            boolean success = true;
            // One connection and one transaction cover the whole batch, so rows are committed
            // together or not at all.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                // 开启事务
                db.beginTransaction();
                try {
                    for (ConfigTaskTuban tb : beans) {
                        ContentValues cv = new ContentValues();
                        List<TaskField> taskFields = tb.getTaskFields();
                        String id = null;
                        for (TaskField taskField : tb.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_id")) {
                                id = String.valueOf(taskField.getValue());
                            }
                        }
                        // Ending the transaction without setTransactionSuccessful discards the
                        // rows already inserted from earlier beans before returning false.
                        if (id == null) {
                            s.append("需要保存的数据id为空");
                            db.endTransaction();
                            db.close();
                            return false;
                        }

                        // Same type mapping as insertData; a cast failure here jumps to the catch,
                        // which also rolls back.
                        for (TaskField taskField : taskFields) {
                            if (taskField.getValue() == null)
                                continue;
                            switch (taskField.f_fieldtype) {
                                case "varchar":
                                    cv.put(taskField.f_fieldname, (String) taskField.getValue());
                                    break;
                                case "int4":
                                case "int":
                                    cv.put(taskField.f_fieldname, (Integer) taskField.getValue());
                                    break;
                                case "double":
                                case "decimal":
                                    cv.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                                    break;
                                case "text":
                                case "geometry":
                                    cv.put(taskField.f_fieldname, (String) taskField.getValue());
                                    break;
                                case "blob":
                                    cv.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                                    break;
                                default:
                                    cv.put(taskField.f_fieldname, taskField.getValue().toString());
                                    break;
                            }
                        }
                        // A -1 result aborts the batch the same way a missing id does, rolling
                        // back and returning false.
                        long num = db.insert(tableName, null, cv);
                        if (num == -1) {
                            s.append("插入数据失败!");
                            db.endTransaction();
                            db.close();
                            return false;
                        }
                    }
                    // The transaction must be marked successful before endTransaction, otherwise
                    // endTransaction rolls it back instead of committing.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    s.append(e.getMessage());
                    // The check skips endTransaction when the transaction already ended, for
                    // example after an exception raised by close, since ending it a second time
                    // would throw.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            } else {
                s.append("打开数据库失败!");
                success = false;
            }
            return success;
        }
    }

    @Override
    public boolean insertMedia(Media media, StringBuffer errorSb) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("f_id", media.getId());
            cv.put("f_galleryid", media.getGalleryOrDailyTaskId());
            cv.put("f_type", media.getType());
            cv.put("f_time", media.getTime());
            cv.put("f_localpath", media.getLocalPath());
            cv.put("f_lon", media.getLon());
            cv.put("f_lat", media.getLat());
            cv.put("f_azimuth", media.getAzimuth());
            cv.put("f_pitch", media.getPitch());
            cv.put("f_shape", media.getShape());
            cv.put("f_videorecord", media.getVideorecord());
            cv.put("f_serverpath", media.getServerpath());
            cv.put("f_mediatimelength", media.getTimeLength());
            cv.put("f_mediasize", media.getMediaSize());
            cv.put("f_mark", media.isMark() ? 1 : 0);
            cv.put("f_typetype", media.getTypeType());
            cv.put("f_isApply", media.isApplied() ? 1 : 0);
            cv.put("f_fileid", media.getFileId());
            cv.put("f_downloadurl", media.getDownloadUrl());
            // The insert result decides the return value: -1 gives false, any row id gives true.
            long num = db.insert(MEDIA_TABLE, null, cv);
            db.close();
            return num != -1;
        }
        // This is true when the database handle is null.
        return true;
    }

    @Override
    public boolean insertWithUpadateDatas(List<ConfigTaskTuban> beans, StringBuffer s) {
        if (beans == null) {
            s.append("需要保存的数据为空");
            return false;
        } else {
            boolean success = true;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                // 开启事务
                db.beginTransaction();
                try {
                    for (ConfigTaskTuban tb : beans) {
                        ContentValues cv = new ContentValues();
                        List<TaskField> taskFields = tb.getTaskFields();
                        String id = null;
                        for (TaskField taskField : tb.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_id")) {
                                id = String.valueOf(taskField.getValue());
                            }
                        }
                        if (id == null) {
                            s.append("需要保存的数据id为空");
                            db.endTransaction();
                            db.close();
                            return false;
                        }
                        //先查询，此id是否有相同
                        List<ConfigTaskTuban> datas = selectDatas(db, "select * from " + tableName + " where " + "f_id" + "  =  " + DatabaseUtils.sqlEscapeString(id), s);
                        // Only when the lookup finds no row are the bean's non-null values mapped
                        // and inserted; otherwise nothing is done for this bean.
                        if (!CollectionUtil.isNotEmpty(datas)) {
                            for (TaskField taskField : taskFields) {
                                if (taskField.getValue() == null)
                                    continue;
                                switch (taskField.f_fieldtype) {
                                    case "varchar":
                                        cv.put(taskField.f_fieldname, (String) taskField.getValue());
                                        break;
                                    case "int4":
                                    case "int":
                                        cv.put(taskField.f_fieldname, (Integer) taskField.getValue());
                                        break;
                                    case "double":
                                    case "decimal":
                                        cv.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                                        break;
                                    case "text":
                                    case "geometry":
                                        cv.put(taskField.f_fieldname, (String) taskField.getValue());
                                        break;
                                    case "blob":
                                        cv.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                                        break;
                                    default:
                                        cv.put(taskField.f_fieldname, taskField.getValue().toString());
                                        break;
                                }
                            }
                            // A -1 result rolls back everything inserted so far and returns false
                            // at once.
                            long num = db.insert(tableName, null, cv);
                            if (num == -1) {
                                s.append("插入数据失败!");
                                db.endTransaction();
                                db.close();
                                return false;
                            }
                        }

                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    s.append(e.getMessage());
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            } else {
                s.append("打开数据库失败!");
                success = false;
            }
            return success;
        }


    }

    @Override
    public List<ConfigTaskTuban> selectDatas(SQLiteDatabase db, String sql, StringBuffer s) {
        try {
            if (db != null) {
                List<ConfigTaskTuban> taskFieldsList = new ArrayList<>();
                // rawQuery gets no bind arguments, so every value must already be embedded and
                // escaped in sql.
                Cursor c = db.rawQuery(sql, null);
                while (c.moveToNext()) {
                    ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
                    configTaskTuban.setTaskFields(copyTaskFiled());
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldtype.equals("varchar")) {
                            taskField.setValue(c.getString(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("text") || taskField.f_fieldtype.equals("geometry")) {
                            taskField.setValue(c.getString(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("int")) {
                            taskField.setValue(c.getInt(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("int4")) {
                            taskField.setValue(c.getInt(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("double")) {
                            taskField.setValue(c.getDouble(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("decimal")) {
                            taskField.setValue(c.getDouble(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("blob")) {
                            taskField.setValue(c.getBlob(c.getColumnIndex(taskField.f_fieldname)));
                        }
                    }
                    taskFieldsList.add(configTaskTuban);
                }
                // Only the cursor is closed here; the database stays open for the caller.
                c.close();
                return taskFieldsList;
            }
        } catch (Exception e) {
            s.append(e.getMessage());
        }
        return null;
    }

    @Override
    public List<ConfigTaskTuban> selectDatas(String sql, StringBuffer s) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        Cursor c = null;
        try {
            if (db != null) {
                List<ConfigTaskTuban> taskFieldsList = new ArrayList<>();
                c = db.rawQuery(sql, null);
                while (c.moveToNext()) {
                    ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
                    configTaskTuban.setTaskFields(copyTaskFiled());
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldtype.equals("varchar")) {
                            taskField.setValue(c.getString(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("text") || taskField.f_fieldtype.equals("geometry")) {
                            taskField.setValue(c.getString(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("int")) {
                            taskField.setValue(c.getInt(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("int4")) {
                            taskField.setValue(c.getInt(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("double")) {
                            taskField.setValue(c.getDouble(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("decimal")) {
                            taskField.setValue(c.getDouble(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("blob")) {
                            taskField.setValue(c.getBlob(c.getColumnIndex(taskField.f_fieldname)));
                        }
                    }
                    taskFieldsList.add(configTaskTuban);
                }
                c.close();
                db.close();
                return taskFieldsList;
            }
        } catch (Exception e) {
            s.append(e.getMessage());
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return null;
    }

    @Override
    public List<ConfigTaskTuban> selectDatas(String selection, String[] selectionArgs, String orderBy, String limit, StringBuffer s) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            if (db != null) {
                List<ConfigTaskTuban> taskFieldsList = new ArrayList<>();
                String sql = "select * from " + tableName + " ";
                if (!TextUtils.isEmpty(selection)) {
                    if (!selection.contains("where")) {
                        sql += " where " + selection + " ";
                    } else {
                        sql += " " + selection + " ";
                    }
                }
                if (!TextUtils.isEmpty(orderBy)) {
                    if (!orderBy.contains("order by")) {
                        sql += " order by " + orderBy + " ";
                    } else {
                        // An orderBy that already holds the phrase is appended with no leading
                        // space, so it must supply its own.
                        sql += orderBy;
                    }
                }
                if (!TextUtils.isEmpty(limit)) {
                    // limit is added verbatim, so it must include the LIMIT keyword itself, such
                    // as "limit 10".
                    sql += " " + limit;
                }
                // selectionArgs bind the ? placeholders in selection, in order.
                Cursor c = db.rawQuery(sql, selectionArgs);
                while (c.moveToNext()) {
                    ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
                    configTaskTuban.setTaskFields(copyTaskFiled());
                    // Unlike the two overloads above, unknown field types fall back to getString
                    // here instead of being left null.
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldtype.equals("varchar")
                                || taskField.f_fieldtype.equals("geometry")
                                || taskField.f_fieldtype.equals("text")) {
                            taskField.setValue(c.getString(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("int")
                                || taskField.f_fieldtype.equals("int4")) {
                            taskField.setValue(c.getInt(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("double")
                                || taskField.f_fieldtype.equals("decimal")) {
                            taskField.setValue(c.getDouble(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("blob")) {
                            taskField.setValue(c.getBlob(c.getColumnIndex(taskField.f_fieldname)));
                        } else {
                            taskField.setValue(c.getString(c.getColumnIndex(taskField.f_fieldname)));
                        }
                    }
                    taskFieldsList.add(configTaskTuban);
                }
                c.close();
                db.close();
                return taskFieldsList;
            }
        } catch (Exception e) {
            s.append(e.getMessage());
            db.close();
        }
        return null;
    }

    @Override
    public List<ConfigTaskTuban> selectDatas(String[] columns, String selection,
                                             String[] selectionArgs,
                                             String having,
                                             String orderBy,
                                             StringBuffer s) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            if (db != null) {
                List<ConfigTaskTuban> taskFieldsList = new ArrayList<>();
                // Every template field is looked up by name in each row, so columns must include
                // each template field's column or the lookups below fail into the catch.
                Cursor c = db.query(tableName, columns, selection, selectionArgs, null, having, orderBy);
                while (c.moveToNext()) {
                    ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
                    configTaskTuban.setTaskFields(copyTaskFiled());
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldtype.equals("varchar")
                                || taskField.f_fieldtype.equals("geometry")
                                || taskField.f_fieldtype.equals("text")) {
                            taskField.setValue(c.getString(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("int")
                                || taskField.f_fieldtype.equals("int4")) {
                            taskField.setValue(c.getInt(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("double")
                                || taskField.f_fieldtype.equals("decimal")) {
                            taskField.setValue(c.getDouble(c.getColumnIndex(taskField.f_fieldname)));
                        } else if (taskField.f_fieldtype.equals("blob")) {
                            taskField.setValue(c.getBlob(c.getColumnIndex(taskField.f_fieldname)));
                        } else {
                            taskField.setValue(c.getString(c.getColumnIndex(taskField.f_fieldname)));
                        }
                    }
                    taskFieldsList.add(configTaskTuban);
                }
                c.close();
                db.close();
                return taskFieldsList;
            }
        } catch (Exception e) {
            s.append(e.getMessage());
            db.close();
        }
        return null;
    }

    @Override
    public int selectDatasSize() {
        int cnt = 0;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            // count(1) always yields exactly one row holding the total, read as column 0.
            String countQuery = "select count(1) from " + tableName;
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                cnt = cursor.getInt(0);
                cursor.close();
            }
            db.close();
        } else {
            cnt = -1;
        }
        return cnt;
    }

    @Override
    public int selectInvestigateDatasSize() {
        int cnt = 0;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            String countQuery = "select count(1) from " + tableName + " where f_status = 3";
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                cnt = cursor.getInt(0);
                cursor.close();
            }
            db.close();
        } else {
            cnt = -1;
        }
        return cnt;
    }

    @Override
    public List<Media> selectMedias(String selectSql, StringBuffer s) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            if (db != null) {
                List<Media> mediaList = new ArrayList<>();
                Cursor cursor = db.rawQuery(selectSql, null);
                while (cursor.moveToNext()) {
                    Media media = new Media();
                    media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                    media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                    media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                    media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                    media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                    media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                    media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                    media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                    media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                    media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                    media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                    media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                    media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                    media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                    media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                    media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                    media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                    // Both helpers are built per row on the same open connection and read their
                    // extra values from the current cursor position, so they must run before
                    // moveToNext advances it.
                    Fly2DMediaDb fly2DMediaDb = new Fly2DMediaDb(mContext, db);
                    fly2DMediaDb.readMediaInfos(cursor, media, s);
                    Fly3DMediaDb fly3DMediaDb = new Fly3DMediaDb(mContext, db);
                    fly3DMediaDb.readMediaInfos(cursor, media, s);
                    mediaList.add(media);
                }
                cursor.close();
                db.close();
                return mediaList;
            }
        } catch (Exception e) {
            s.append(e.getMessage());
            db.close();
        }
        return null;
    }

    @Override
    public List<Media> selectMedias(String selection, String[] selectionArgs, String orderBy, String limit, StringBuffer s) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = null;
        try {
            if (db != null) {
                List<Media> mediaList = new ArrayList<>();
                String where = "select * from " + "media ";
                if (!TextUtils.isEmpty(selection)) {
                    // A selection that already holds "where" is appended without a space, so it
                    // must begin with one, e.g. " where f_type = 1".
                    if (!selection.contains("where")) {
                        where += " where  " + selection;
                    } else {
                        where += selection;
                    }
                }

                if (!TextUtils.isEmpty(orderBy)) {
                    if (!orderBy.contains("order")) {
                        where += " order by " + orderBy;
                    } else {
                        where += orderBy;
                    }
                }

                // limit is glued directly onto the query, so it needs its own leading space and
                // keyword, e.g. " limit 10".
                if (!TextUtils.isEmpty(limit)) {
                    where += limit;
                }
                cursor = db.rawQuery(where, selectionArgs);
                while (cursor.moveToNext()) {
                    Media media = new Media();
                    media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                    media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                    media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                    media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                    media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                    media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                    media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                    media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                    media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                    media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                    media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                    media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                    media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                    media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                    media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                    media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                    media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                    Fly2DMediaDb fly2DMediaDb = new Fly2DMediaDb(mContext, db);
                    fly2DMediaDb.readMediaInfos(cursor, media, s);
                    Fly3DMediaDb fly3DMediaDb = new Fly3DMediaDb(mContext, db);
                    fly3DMediaDb.readMediaInfos(cursor, media, s);
                    mediaList.add(media);
                }
                cursor.close();
                db.close();
                return mediaList;
            }
        } catch (Exception e) {
            s.append(e.getMessage());
            // The cursor is declared outside the try block so that this catch can close it when
            // mapping fails partway through the rows.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return null;
    }

    @Override
    public List<Media> selectMedias(String[] columns,
                                    String selection, String[] selectionArgs,
                                    String orderBy,
                                    String limit, StringBuffer s) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            if (db != null) {
                List<Media> mediaList = new ArrayList<>();
                // Each row is read by fixed column names, so a non-null columns array must include
                // every f_ column used below.
                Cursor cursor = db.query(MEDIA_TABLE, columns, selection, selectionArgs, null, null, orderBy, limit);
                while (cursor.moveToNext()) {
                    Media media = new Media();
                    media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                    media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                    media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                    media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                    media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                    media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                    media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                    media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                    media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                    media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                    media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                    media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                    media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                    media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                    media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                    media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                    media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                    Fly2DMediaDb fly2DMediaDb = new Fly2DMediaDb(mContext, db);
                    fly2DMediaDb.readMediaInfos(cursor, media, s);
                    Fly3DMediaDb fly3DMediaDb = new Fly3DMediaDb(mContext, db);
                    fly3DMediaDb.readMediaInfos(cursor, media, s);
                    mediaList.add(media);
                }
                cursor.close();
                db.close();
                return mediaList;
            }
        } catch (Exception e) {
            s.append(e.getMessage());
            db.close();
        }
        return null;
    }

    @Override
    public List<Media> selectMediasByGalleryId(String galleryId, StringBuffer s) {
        String selection = "f_galleryid" + " =? ";
        String orderBy = null;
        String limit = null;
        String[] selectionArgs = new String[]{galleryId};
        return selectMedias(selection, selectionArgs, orderBy, limit, s);
    }

    @Override
    public int selectNotStartDatasSize() {
        int cnt = 0;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            String countQuery = "select count(1) from " + tableName + " where f_status = 2";
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                cnt = cursor.getInt(0);
                cursor.close();
            }
            db.close();
        } else {
            cnt = -1;
        }
        return cnt;
    }

    @Override
    public int selectUpdatedDatasSize() {
        int cnt = 0;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            String countQuery = "select count(1) from " + tableName + " where f_status = 4 or f_status = 5";
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                cnt = cursor.getInt(0);
                cursor.close();
            }
            db.close();
        } else {
            cnt = -1;
        }
        return cnt;
    }

    /**
     * Writes the Media's 2D flight details through Fly2DMediaDb on a connection opened for this
     * call.
     */
    public void update2DFlyMediaInfos(Media media) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            Fly2DMediaDb fly2DMediaDb = new Fly2DMediaDb(mContext, db);
            fly2DMediaDb.updateMediaInfos(media);
            db.close();
        }
    }

    /**
     * 3D counterpart of update2DFlyMediaInfos, handing the Media to Fly3DMediaDb.updateMediaInfos.
     */
    public void update3DMediaInfos(Media media) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            Fly3DMediaDb fly3DMediaDb = new Fly3DMediaDb(mContext, db);
            fly3DMediaDb.updateMediaInfos(media);
        }
        db.close();
    }

    @Override
    public boolean updateData(SQLiteDatabase db, ConfigTaskTuban bean, String whereClause, String[] whereArgs) {
        boolean success = true;
        if (db != null) {
            try {
                ContentValues cv = new ContentValues();
                // Null-valued fields are skipped, so an update never clears a column to NULL; it
                // only overwrites columns whose field holds a value.
                for (TaskField taskField : bean.getTaskFields()) {
                    if (taskField.getValue() == null)
                        continue;
                    switch (taskField.f_fieldtype) {
                        case "varchar":
                            cv.put(taskField.f_fieldname, (String) taskField.getValue());
                            break;
                        case "int4":
                        case "int":
                            cv.put(taskField.f_fieldname, (Integer) taskField.getValue());
                            break;
                        case "double":
                        case "decimal":
                            cv.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                            break;
                        case "text":
                        case "geometry":
                            cv.put(taskField.f_fieldname, (String) taskField.getValue());
                            break;
                        case "blob":
                            cv.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                            break;
                        default:
                            cv.put(taskField.f_fieldname, taskField.getValue().toString());
                            break;
                    }
                }
                db.update(tableName, cv, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public boolean updateData(ConfigTaskTuban bean, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        boolean success = true;
        if (db != null) {
            try {
                ContentValues cv = new ContentValues();
                for (TaskField taskField : bean.getTaskFields()) {
                    if (taskField.getValue() == null)
                        continue;
                    switch (taskField.f_fieldtype) {
                        case "varchar":
                            cv.put(taskField.f_fieldname, (String) taskField.getValue());
                            break;
                        case "int4":
                        case "int":
                            cv.put(taskField.f_fieldname, (Integer) taskField.getValue());
                            break;
                        case "double":
                        case "decimal":
                            cv.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                            break;
                        case "text":
                        case "geometry":
                            cv.put(taskField.f_fieldname, (String) taskField.getValue());
                            break;
                        case "blob":
                            cv.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                            break;
                        default:
                            cv.put(taskField.f_fieldname, taskField.getValue().toString());
                            break;
                    }
                }
                db.update(tableName, cv, whereClause, whereArgs);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                db.close();
            }
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public boolean updateMedia(Media media, String whereClause, String[] whereArgs) {
        try {
            boolean success = true;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put("f_id", media.getId());
                cv.put("f_galleryid", media.getGalleryOrDailyTaskId());
                cv.put("f_type", media.getType());
                cv.put("f_time", media.getTime());
                cv.put("f_localpath", media.getLocalPath());
                cv.put("f_lon", media.getLon());
                cv.put("f_lat", media.getLat());
                cv.put("f_azimuth", media.getAzimuth());
                cv.put("f_pitch", media.getPitch());
                cv.put("f_shape", media.getShape());
                cv.put("f_videorecord", media.getVideorecord());
                cv.put("f_serverpath", media.getServerpath());
                cv.put("f_mediatimelength", media.getTimeLength());
                cv.put("f_mediasize", media.getMediaSize());
                cv.put("f_mark", media.isMark() ? 1 : 0);
                cv.put("f_typetype", media.getTypeType());
                cv.put("f_isApply", media.isApplied() ? 1 : 0);
                cv.put("f_fileid", media.getFileId());
                cv.put("f_downloadurl", media.getDownloadUrl());
                try {
                    db.update(MEDIA_TABLE, cv, whereClause, whereArgs);
                } finally {
                    db.close();
                }
            } else {
                success = false;
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean updateMediaStatus(boolean isApply, String whereClause, String[] whereArgs) {
        try {
            boolean success = true;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put("f_isApply", isApply ? 1 : 0);
                db.update(MEDIA_TABLE, cv, whereClause, whereArgs);
                db.close();
            } else {
                success = false;
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }
}
