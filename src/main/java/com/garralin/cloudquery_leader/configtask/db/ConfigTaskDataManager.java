/*
 * Reads and writes one SQLite file at dbPath: a feature table whose name comes from the
 * constructor, plus the media, tbgst, delete_tb, tbtsk_track, task_fields and table_info tables
 * kept in the same file. Most methods open their own connection with SQLiteDatabase.openDatabase,
 * switch on write-ahead logging, do one job and close the connection before returning; a few take
 * a caller's SQLiteDatabase so they can share its open transaction. Feature rows travel as
 * ConfigTaskTuban objects whose TaskField lists are fresh copies of the taskFields schema, and
 * every read and write maps values to columns by each field's f_fieldtype code. Most methods are
 * synchronized on the instance, so threads sharing one manager run them one at a time. On a file
 * that lacks the track and delete_tb tables, createTrackTable and createDeleteTbTable have to run
 * before insertTrackPoint and insertDeleteTbs, and alterFieldXzqdmsys has to run before the
 * f_xzqdmsys updates.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.db2.Media2DTable;
import app.db2.Media3DTable;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import java.io.File;
import java.nio.ByteBuffer;
import app.log.LogUtils2;
import android.util.Log;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.patrol.bean.TrackPointEntity;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.app.PubDef;
import java.text.SimpleDateFormat;

public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    /**
     * Names of the fixed tables other than the feature table; several methods spell the same names
     * inline as string literals, so renaming a table means changing both the constant and those
     * literals.
     */
    private static final String MEDIA_TABLE = "media";
    private static final String GST_TABLE = "tbgst";
    private static final String TABLE_DELETE_TB = "delete_tb";
    private static final String TABLE_TSK_Track = "tbtsk_track";

    /**
     * 1572864 bytes is 1024 * 1536, that is 1.5 MiB; the big-data readers compare the f_shape
     * length against the same product written out inline.
     */
    private final static long maxLength = 1572864L;

    /**
     * Context handed to the Media2DTable and Media3DTable helpers and to the LogUtils2 writers.
     */
    private Context mContext;
    /**
     * Feature table used by every method that does not take a table name of its own.
     */
    private String tableName;
    /**
     * Path of the SQLite file; nearly every method opens a new connection to it and closes it
     * again before returning.
     */
    private String dbPath;
    /**
     * Schema of the feature table; the row readers copy it once per row through copyTaskFiled, so
     * it serves as a template and no method here writes values into it.
     */
    private List<TaskField> taskFields;
    /**
     * Connection cached by getDatabase; the other methods open and close their own connections
     * instead of sharing this one.
     */
    private SQLiteDatabase database;


    /**
     * Full constructor; the field list is needed by every reader that builds ConfigTaskTuban rows
     * from the constructor's schema, since they copy it for each row.
     */
    public ConfigTaskDataManager(Context context, String dbPath, String tableName, List<TaskField> fields){
        this.mContext = context;
        this.tableName = tableName;
        this.dbPath = dbPath;
        this.taskFields = fields;
    }

    /**
     * Leaves taskFields null, so with this constructor only methods that never copy the
     * constructor's field list can be used; copyTaskFiled() and the readers built on it iterate
     * that list.
     */
    public ConfigTaskDataManager(Context context, String dbPath, String tableName){
        mContext = context;
        this.dbPath = dbPath;
        this.tableName = tableName;
    }

    /**
     * Returns the cached connection, opening dbPath again when none exists yet or the previous one
     * has been closed; the file is opened read-write without the localized collator setup.
     */
    private SQLiteDatabase getDatabase(){
        if (database == null || !database.isOpen()){
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return database;
    }

    /**
     * Builds new TaskField objects that carry the schema attributes (name, table, type, size,
     * flags, dictionary and rule data) but not the value, so rows filled from a cursor never share
     * value slots with the template or with each other. The result has the same size and order as
     * fields; a null list throws on iteration.
     */
    private synchronized List<TaskField> copyTaskFiled(List<TaskField> fields){
        List<TaskField> copyList = new ArrayList<>();
        for (TaskField taskField : fields) {
            TaskField filed = new TaskField();
            filed.f_fieldname = taskField.f_fieldname;
            filed.f_tablename = taskField.f_tablename;
            filed.f_alias = taskField.f_alias;
            filed.f_fieldtype = taskField.f_fieldtype;
            filed.f_length = taskField.f_length;
            filed.f_precision = taskField.f_precision;
            filed.f_nullable = taskField.f_nullable;
            filed.f_order = taskField.f_order;
            filed.f_isbase = taskField.f_isbase;
            filed.f_isoutwork = taskField.f_isoutwork;
            filed.f_metadata = taskField.f_metadata;
            filed.f_isedit = taskField.f_isedit;
            filed.f_dicno = taskField.f_dicno;
            filed.f_displaytype = taskField.f_displaytype;
            filed.f_fieldinneroutersys = taskField.f_fieldinneroutersys;
            filed.f_defaultvalue = taskField.f_defaultvalue;
            filed.f_autoval = taskField.f_autoval;
            filed.f_rulereg = taskField.f_rulereg;
            filed.f_unit = taskField.f_unit;
            filed.f_diclevel = taskField.f_diclevel;
            filed.f_ischopredic = taskField.f_ischopredic;
            copyList.add(filed);
        }
        return copyList;
    }

    /**
     * 复制当前的字段列表
     */
    public synchronized List<TaskField> copyTaskFiled(){
        // Copy of the constructor's field list; the row readers that work on the feature table
        // call this once per cursor row.
        return copyTaskFiled(taskFields);
    }

    /**
     * Deletes one feature row by f_id and, when that row has a non-empty BaseField.fxmid value,
     * the rows of every other table listed in table_info that carry the same fxmid value. With
     * isDeleteVideo set, media rows are removed too: those whose f_galleryid matches the f_id of
     * each linked row and those matching id itself. Only database rows go; files on disk stay.
     * Nothing runs in a transaction, so an exception midway keeps the earlier deletions and
     * returns false.
     */
    @Override
    public synchronized boolean deleteDataCaseById(String id, boolean isDeleteVideo) {
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Cursor tableCursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                cursor = db.rawQuery("select * from " + tableName + " where f_id = ? ", new String[]{id});
                if (cursor.moveToNext()) {
                    // A table without the fxmid column has no linked rows, so the cascade is
                    // skipped and only the row itself and, optionally, its media are deleted.
                    int fxmidIndex = cursor.getColumnIndex(BaseField.fxmid);
                    if (fxmidIndex != -1) {
                        String master_guid = StringUtil.getString(cursor.getString(fxmidIndex), "null", "");
                        if (!TextUtils.isEmpty(master_guid)) {
                            //子表关联父表GUID
                            List<String> tableList = new ArrayList<>();
                            // table_info lists the tables of the file by f_tablename; blank names
                            // are dropped before the loop below.
                            tableCursor = db.rawQuery("select f_tablename from table_info", null);
                            while (tableCursor.moveToNext()) {
                                String t_name = StringUtil.getString(tableCursor.getString(0),
                                        "null", "");
                                // The feature table itself is left out, so other rows of this
                                // table that share the fxmid value are not touched by the cascade.
                                if (!TextUtils.isEmpty(t_name) && !t_name.equals(tableName)) {
                                    tableList.add(t_name);
                                }
                            }

                            if (CollectionUtil.isNotEmpty(tableList)) {
                                for (String table : tableList) {
                                    //删除对外照片
                                    if (isDeleteVideo) {
                                        // The linked rows' f_id values are read before those rows
                                        // are deleted at the next step, since afterwards there
                                        // would be nothing left to match their media rows against.
                                        Cursor cursor1 = db.rawQuery("select f_id from " + table + " where " +BaseField.fxmid + " =? ", new String[]{master_guid});
                                        while (cursor1.moveToNext()) {
                                            String mediaIds = StringUtil.getString(cursor1.getString(0), "null", "");
                                            if (!TextUtils.isEmpty(mediaIds)) {
                                                db.delete(MEDIA_TABLE, " f_galleryid = ? ", new String[]{mediaIds});
                                            }
                                        }
                                        cursor1.close();
                                    }

                                    db.delete(table, " " + BaseField.fxmid + " =? ", new String[]{master_guid});
                                }
                            }
                        }
                    }
                }

                // The parent row is removed only after every linked table has been cleared;
                // SQLiteDatabase.delete returns the number of rows removed, so an id that matches
                // nothing gives 0 and still counts as success.
                int deleteResult = db.delete(tableName, " f_id  =? ", new String[]{id});

                //对外照片
                if (isDeleteVideo) {
                    // The row's own media are matched by f_galleryid equal to the row's f_id, the
                    // same link that deleteMediasByGalleryId and getTypeMediaSizeByGalleryIdFromDb
                    // use.
                    db.delete(MEDIA_TABLE, " f_galleryid = ? ", new String[]{id});
                }

                if (deleteResult != -1) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(tableCursor != null){
                tableCursor.close();
            }
            if (cursor != null){
                cursor.close();
            }
            if(db != null){
                db.close();
            }
        }

        return result;
    }

    /**
     * Same cascade as deleteDataCaseById, with deleteVideo in place of isDeleteVideo, but nothing
     * is reported back: an exception is only printed, and the caller cannot tell which rows went.
     */
    @Override
    public synchronized void deleteDataCascadeById(String id, boolean deleteVideo) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Cursor tableCursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                cursor = database.rawQuery("select * from " + tableName + " where f_id = ? ", new String[]{id});
                if (cursor.moveToNext()) {
                    int fxmidIndex = cursor.getColumnIndex(BaseField.fxmid);
                    if (fxmidIndex != -1) {
                        String master_guid = StringUtil.getString(cursor.getString(fxmidIndex), "null", "");
                        if (!TextUtils.isEmpty(master_guid)) {
                            //子表关联父表GUID
                            List<String> tableList = new ArrayList<>();
                            tableCursor = database.rawQuery("select f_tablename from table_info", null);
                            while (tableCursor.moveToNext()) {
                                String t_name = StringUtil.getString(tableCursor.getString(0), "null", "");
                                if (!TextUtils.isEmpty(t_name) && !t_name.equals(tableName)) {
                                    tableList.add(t_name);
                                }
                            }

                            if (CollectionUtil.isNotEmpty(tableList)) {
                                for (String table : tableList) {
                                    //删除多媒体
                                    if (deleteVideo) {
                                        Cursor cursor1 = database.rawQuery("select f_id from " + table + " where " +BaseField.fxmid + " =? ", new String[]{master_guid});
                                        while (cursor1.moveToNext()) {
                                            String mediaIds = StringUtil.getString(cursor1.getString(0), "null", "");
                                            if (!TextUtils.isEmpty(mediaIds)) {
                                                database.delete(MEDIA_TABLE, " f_galleryid = ? ", new String[]{mediaIds});
                                            }
                                        }
                                        cursor1.close();
                                    }

                                    database.delete(table, " " + BaseField.fxmid + " =? ", new String[]{master_guid});
                                }
                            }
                        }
                    }
                }

                // As in deleteDataCaseById, the parent row goes last, after the linked tables and
                // their media rows have been cleared.
                database.delete(tableName, " f_id  =? ", new String[]{id});

                //对外照片
                if (deleteVideo) {
                    database.delete(MEDIA_TABLE, " f_galleryid = ? ", new String[]{id});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(tableCursor != null){
                tableCursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            if(database != null){
                database.close();
            }
        }
    }


    /**
     * Deletes rows of the feature table matching the where clause sql, written without the word
     * WHERE as SQLiteDatabase.delete expects, with its ? placeholders bound from args; a null sql
     * deletes every row. The buffer is cleared first and filled only on failure, so a true result
     * with zero matching rows is possible.
     */
    @Override
    public synchronized boolean deleteData(String sql, String[] args, StringBuffer buffer){
        buffer.setLength(0);

        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database == null) {
                return false;
            }

            database.enableWriteAheadLogging();

            database.delete(tableName, sql, args);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("deleteData error: ");
            buffer.append(ex.getMessage());
            return false;
        } finally {
            if (database != null)
                database.close();
        }
    }

    /**
     * Same delete as the three-argument form, but without an error buffer: any exception goes
     * straight to the caller.
     */
    @Override
    public synchronized void deleteData(String sql, String[] args) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            database.delete(tableName, sql, args);
            database.close();
        }
    }

    /**
     * Runs one complete statement of the caller's choosing, for example a DELETE on any table;
     * execSQL takes a single statement that returns no rows. The finally block closes the
     * connection whether or not the statement throws.
     */
    @Override
    public synchronized void deleteData(String sql) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            try {
                database.execSQL(sql);
            } finally {
                database.close();
            }
        }
    }

    /**
     * Empties the feature table; a null where clause makes delete match every row, while the table
     * and its schema remain.
     */
    @Override
    public synchronized void deleteAllDatas() {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            database.delete(tableName, null, null);
            database.close();
        }
    }

    /**
     * Deletes attachment rows from tbgst that match the where clause and its arguments; failures
     * are only printed, and the method gives the caller no result.
     */
    public synchronized void deleteGst(String sql, String[] args) {
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                database.delete(GST_TABLE, sql, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }

    }

    /**
     * 新增新列名到媒体表media中
     * @param fieldname
     * @param fieldtype
     * @return 是否添加成功
     */
    public boolean addFieldtoTable(String fieldname, String fieldtype, StringBuffer buffer){
        // Adds a column to media, not to the feature table, and only when DbUtil reports that
        // media exists; fieldname and fieldtype go into the statement text as given, e.g.
        // ("f_jym", "TEXT") runs ALTER TABLE media ADD COLUMN f_jym TEXT. SQLite refuses a column
        // name that already exists, and isFieldExist can be asked first.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db == null){
            buffer.append("打开"+dbPath+"失败!");
            return false;
        }

        if(DbUtil.sqlTableIsExist(db,MEDIA_TABLE,buffer)){
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s",MEDIA_TABLE,fieldname,fieldtype);
            db.execSQL(sql);
            db.close();

            return true;
        }

        db.close();
        return false;

    }

    /**
     * 创建轨迹表
    */
    public synchronized boolean createTrackTable(){
        // Creates tbtsk_track when DbUtil reports it missing; IF NOT EXISTS also turns a repeated
        // create into a no-op. Returns true whenever the file opened and no exception was thrown,
        // whether or not the table had to be created.
        boolean result = false;
        SQLiteDatabase database = null;
        try{
            database = SQLiteDatabase.openDatabase(dbPath,null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null){
                database.enableWriteAheadLogging();

                StringBuffer buffer = new StringBuffer();
                if(!DbUtil.sqlTableIsExist(database,TABLE_TSK_Track,buffer)){
                    // insertTrackPoint writes exactly these ten columns; f_id is the primary key,
                    // so a second point with the same id cannot be inserted, and f_isapply starts
                    // at 0 when a writer leaves it out.
                    String sql_track = "create table if not exists "+TABLE_TSK_Track+"(f_id NVARCHAR2 PRIMARY KEY " +
                            ", f_tbid NVARCHAR2"+ ", f_userid NVARCHAR2"+ ", f_bizid NVARCHAR2"+
                            ", f_lon DOUBLE"+ ", f_lat DOUBLE"+ ", f_createtime INTEGER(4)"+
                            ", f_batch INTEGER(4)" + ", f_isapply INTEGER(1) DEFAULT 0 ," + "f_time  NVARCHAR2) ";
                    database.execSQL(sql_track);
                }

                result = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if (database != null && database.isOpen()){
                database.close();
            }
        }

        return result;
    }

    /**
     * Creates the single-column delete_tb table that insertDeleteTbs fills with feature ids and
     * returns true once the file is open, whether the table is new or already present. The column
     * has no key or uniqueness rule, so the same id can be recorded more than once.
     */
    public synchronized boolean createDeleteTbTable(){
        boolean result = false;
        SQLiteDatabase database = null;
        try{
            database = SQLiteDatabase.openDatabase(dbPath,null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null){
                database.enableWriteAheadLogging();

                StringBuffer buffer = new StringBuffer();
                if(!DbUtil.sqlTableIsExist(database,TABLE_DELETE_TB,buffer)){
                    String sql_delete_tb = "create table if not exists "+TABLE_DELETE_TB+"(f_tbid NVARCHAR2 )";
                    database.execSQL(sql_delete_tb);
                }

                result = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if (database != null && database.isOpen()){
                database.close();
            }
        }

        return result;
    }

    /**
     * 查询要素是否为本人创建
     */
    @Override
    public boolean checkIsMyCreate(String featureUid)
    {
        // Reads f_ismycreate for one feature id and answers true only when the stored value is 1;
        // a missing row or an exception gives false, and if several rows share the id the last one
        // read decides.
        boolean result = false;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null)
        {
            database.enableWriteAheadLogging();

            try
            {
                int isMyCreate = 0;
                Cursor cursor = database.rawQuery("SELECT f_ismycreate FROM " + tableName + " WHERE f_id = ?", new String[]{featureUid});
                while (cursor.moveToNext())
                {
                    isMyCreate = cursor.getInt(cursor.getColumnIndex("f_ismycreate"));
                }

                cursor.close();

                if(isMyCreate == 1)
                    result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close();
            }

        }
        return result;
    }

    /**
     * 新增字段f_xzqdmsys
     * @return 是否成功
     */
    public synchronized boolean alterFieldXzqdmsys(StringBuffer buffer){
        // Adds f_xzqdmsys to the feature table, backfills it and registers it in task_fields, in
        // that order and without a transaction around the three steps. If the column already
        // exists, the ALTER throws and false comes back before the other steps run; if the
        // task_fields insert fails, the new column and the backfill stay in place while false is
        // returned.
        buffer.setLength(0);

        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null){
                database.enableWriteAheadLogging();
                // 旧表中新增字段f_xzqdmsys
                String alterSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_xzqdmsys NVARCHAR ", tableName);
                database.execSQL(alterSql);
                // 默认值设置成f_tbbh前12位
                String updateSql = String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = substr(f_tbbh,1,12) WHERE ( f_xzqdmsys = '' or f_xzqdmsys is null ) and f_ismycreate <> 1 ", tableName);
                // substr is 1-based, so the value is the first 12 characters of f_tbbh, e.g.
                // 'ABCDEFGHIJKLMN' gives 'ABCDEFGHIJKL'. Rows whose f_ismycreate is NULL are
                // skipped as well, because NULL <> 1 is not true in SQL.
                database.execSQL(updateSql);
                // 更新 task_fields此表
                ContentValues values = new ContentValues();
                // The task_fields row makes the new column visible to code that builds column
                // lists from task_fields, such as insertWithUpadateDatas and updateDatas, which
                // only write columns listed there.
                values.put("f_tablename", tableName);
                values.put("f_fieldname", "f_xzqdmsys");
                values.put("f_alias", "行政区代码-系统用");
                values.put("f_fieldtype", "NVARCHAR");
                values.put("f_length", "20");
                values.put("f_precision", "");
                values.put("f_nullable", "0");
                values.put("f_order", "18");
                values.put("f_isbase", "0");
                values.put("f_isoutwork", "0");
                values.put("f_isedit", "0");
                values.put("f_metainfo", "");
                // insert reports failure by returning -1 rather than throwing; this check turns
                // that into a false result with a message.
                long flag = database.insert("task_fields", null, values);

                if(flag == -1){
                    buffer.append("插入task_fields失败!");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append(e.getMessage());
            return false;
        } finally {
            if (database != null){
                database.close();
            }
        }

        return true;
    }

    /**
     * Opens the file read-only and asks Media3DTable whether a 3D media record exists for fid; a
     * file that cannot be opened gives false.
     */
    public synchronized boolean checkFlyMediaExists(String fid)
    {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (database != null){
            database.enableWriteAheadLogging();

            Media3DTable media3dTable = new Media3DTable(mContext, database);
            boolean isExist = media3dTable.has3DMedia(fid);
            database.close();

            return isExist;

        }
        else
            return false;
    }

    /**
     * Clears buffer, then lets Media3DTable.delete3DMediaInfos remove the records for the fid list
     * on a fresh connection and report through the same buffer; if the file cannot be opened
     * nothing happens.
     */
    public synchronized void delete3DMediaInfos(String fidList, StringBuffer buffer){
        buffer.setLength(0);

        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null){
            database.enableWriteAheadLogging();

            Media3DTable media3dTable = new Media3DTable(mContext, database);
            media3dTable.delete3DMediaInfos(fidList, buffer);
            database.close();
        }
    }

    /**
     * Clears buffer and lets Media2DTable.delete2DMediaInfos remove the 2D records for Id on a
     * fresh connection, reporting through the buffer.
     */
    public synchronized void deleteFly2DMediaInfos(String Id, StringBuffer buffer){
        buffer.setLength(0);

        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null){
            database.enableWriteAheadLogging();

            Media2DTable mediaTable = new Media2DTable(mContext, database);
            mediaTable.delete2DMediaInfos(Id, buffer);
            database.close();
        }
    }


    /**
     * Runs one statement on a fresh connection; unlike deleteData(String), an exception goes
     * straight to the caller.
     */
    @Override
    public synchronized void execSQL(String sql){
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database) {
            database.enableWriteAheadLogging();
            database.execSQL(sql);
            database.close();
        }
    }

    /**
     * Counts media rows of one gallery id with the given f_type and returns 0 both for no rows and
     * for a query error, which only errMsg tells apart.
     */
    public synchronized int getTypeMediaSizeByGalleryIdFromDb(String galleryId, int type, StringBuffer errMsg) {
        errMsg.setLength(0);
        int size = 0;
        Cursor c = null;
        String sql = "";
        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.dbPath, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database) {
            database.enableWriteAheadLogging();
            try {
                // The table name is formatted in as text and type as a decimal integer while the
                // gallery id is bound, e.g. type 2 gives '... where f_galleryid=? and f_type = 2'.
                sql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_galleryid=? and f_type = %d", "media", type);
                c = database.rawQuery(sql, new String[]{String.valueOf(galleryId)});
                if(c.moveToNext()) {
                    size = c.getInt(0);
                }
            } catch (Exception ex) {
                errMsg.append(ex.getMessage());
                database.close();
            } finally {
                if(null != c) {
                    c.close();
                }

                database.close();
            }
        }
        return size;
    }

    /**
     * Deletes the files named in f_localpath for every media row matched by whereStr, on the
     * caller's open connection, which it does not close. The rows themselves stay, so removing
     * them is left to the caller. A whereStr without the substring 'where' gets ' where ' in
     * front, e.g. 'f_galleryid = ?' gives 'select f_localpath from media  where  f_galleryid = ?'.
     */
    public boolean deleteMediaFile(SQLiteDatabase db, String whereStr, String[] whereArgs, StringBuffer errMsg) {
        boolean delete2 = false;
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String findSql = "select f_localpath from media ";
            if (!TextUtils.isEmpty(whereStr)) {
                // The test is a plain substring check, so any clause text that contains 'where'
                // anywhere is appended as given.
                if (!whereStr.contains("where")) {
                    whereStr = " where  " + whereStr;
                }
                findSql += whereStr;
            }
            // whereArgs binds the ? placeholders of whereStr; null suits a clause without
            // placeholders.
            cursor = db.rawQuery(findSql, whereArgs);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("f_localpath"));
                path = StringUtil.getString(path, "null", "");
                if (!TextUtils.isEmpty(path)) {
                    FileUtil.deleteFile(path);
                }
            }
            delete2 = true;
        } catch (Exception ex) {
            errMsg.append("deleteMediaFile error: ").append(ex.toString());
            LogUtils2.writeCrashLog(mContext, "deleteMediaFile error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return delete2;
    }

    /**
     * Removes the whole directory holding the first media file of the gallery, then deletes every
     * media row of that gallery on the caller's connection. Only the first row's path is read, so
     * files of the gallery kept elsewhere stay on disk. Example: a path '/a/b/c.jpg' clears
     * '/a/b'. A path without '/' makes substring(0, -1) throw, which returns false before any row
     * is deleted.
     */
    public boolean deleteMediasByGalleryId(String galleryId, SQLiteDatabase database, StringBuffer errMsg) {
        Cursor cursor = null;
        boolean delete = false;
        errMsg.setLength(0);
        try {
            String localImagePath = "";
            String localImageDirPath = "";
            String fsql = String.format("select f_localpath from %s where  f_galleryid = ?", "media");
            cursor = database.rawQuery(fsql, new String[]{String.valueOf(galleryId)});
            if (cursor.moveToNext()) {
                localImagePath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                localImagePath = StringUtil.getString(localImagePath, "null", "");
            }
            if (!TextUtils.isEmpty(localImagePath)) {
                localImageDirPath = localImagePath.substring(0, localImagePath.lastIndexOf("/"));
                //删除路径下的所有的图片
                FileUtil.deleteAllFilesOfDir(localImageDirPath, true);
            }
            String sql = String.format("delete from %s where f_galleryid = ?", "media");
            // Rows are deleted only after the directory, so an exception while clearing it keeps
            // the rows and returns false.
            database.execSQL(sql, new Object[]{String.valueOf(galleryId)});
            delete = true;
        } catch (Exception ex) {
            errMsg.append("deleteMediaByGalleryId error: ").append(ex.toString());
            LogUtils2.writeCrashLog(mContext, "deleteMediaByGalleryId error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return delete;
    }

    /**
     * Deletes media rows matching the selection and its arguments; unlike deleteMediasByGalleryId,
     * the files on disk are left alone.
     */
    @Override
    public synchronized void deleteMedia(String selection, String[] selectionArgs) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database){
            database.enableWriteAheadLogging();
            database.delete("media", selection, selectionArgs);
            database.close();
        }
    }

    /**
     * Own-connection version of the gallery delete, with the opposite order: the media rows go
     * first, then the directory of the first row's file. If the path step throws, for example on a
     * path without '/', the rows are already gone and false is returned.
     */
    public synchronized boolean deleteMediasByGalleryId(String galleryId, StringBuffer errMsg) {
        Cursor cursor = null;
        boolean delete = false;
        errMsg.setLength(0);
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if(null == database){
                return delete;
            }

            database.enableWriteAheadLogging();
            String localImagePath = null;
            String localImageDirPath = "";
            String fsql = String.format("select f_localpath from %s where  f_galleryid = ?", "media");
            cursor = database.rawQuery(fsql, new String[]{String.valueOf(galleryId)});
            if (cursor.moveToNext()) {
                localImagePath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                localImagePath = StringUtil.getString(localImagePath, "null", "");
            }
            String sql = String.format("delete from %s where f_galleryid = ?", "media");
            database.execSQL(sql, new Object[]{String.valueOf(galleryId)});
            // The stored path goes through Media.getLocalPath before the directory is derived; the
            // three-argument overload uses the stored path as it is.
            localImagePath= Media.getLocalPath(localImagePath);
            if (!TextUtils.isEmpty(localImagePath)) {
                localImageDirPath = localImagePath.substring(0, localImagePath.lastIndexOf("/"));
                //删除路径下的所有的图片
                FileUtil.deleteAllFilesOfDir(localImageDirPath, true);
            }

            delete = true;
        } catch (Exception ex) {
            errMsg.append("deleteMediaByGalleryId error: ").append(ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if(null != database){
                database.close();
            }
        }
        return delete;
    }

    /**
     * Counts media rows with an optional where clause whose ? placeholders are bound from values;
     * text without 'where' gets ' where  ' in front, e.g. ('f_galleryid = ? and f_typetype = 1',
     * {id}) runs 'select count(*) from media  where  f_galleryid = ? and f_typetype = 1'. Returns
     * 0 on error, with the message in errMsg.
     */
    public synchronized int getMediaNum(String sql, String[] values, StringBuffer errMsg) {
        errMsg.setLength(0);
        int num = 0;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.dbPath, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database) {
            Cursor cursor = null;
            database.enableWriteAheadLogging();
            try {
                String findSql = "select count(*) from media ";
                if(!TextUtils.isEmpty(sql)){
                    if(!sql.contains("where")) {
                        sql = " where  " + sql;
                    }
                    findSql += sql;
                }
                cursor = database.rawQuery(findSql, values);
                if(cursor.moveToNext()){
                    num = cursor.getInt(0);
                }
            }catch (Exception ex){
                errMsg.append(ex.getMessage());
            }finally {
                if(null != cursor){
                    cursor.close();
                }
                database.close();
            }
        }
        return num;
    }

    /**
     * Fills media from the 3D record of tubanId through Media3DTable.load3DMediaInfo and returns
     * its result; false when the file cannot be opened.
     */
    public synchronized boolean getFlyMediaInfos(String tubanId, Media media) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.dbPath, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database) {
            database.enableWriteAheadLogging();
            boolean flag = new Media3DTable(mContext, database).load3DMediaInfo(tubanId, media);
            database.close();
            return flag;
        }
        return false;
    }

    /**
     * Runs Media3DTable.resetLoadStates on a fresh read-write connection and closes it afterwards.
     */
    public synchronized void doFlyMedias() {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database){
            database.enableWriteAheadLogging();
            Media3DTable table = new Media3DTable(mContext, database);
            table.resetLoadStates();
            database.close();
        }
    }

    /**
     * Shorthand for the three-argument form that always removes the media rows and their directory
     * as well.
     */
    public synchronized boolean deleteTbAndMedias(String fid, StringBuffer errMsg) {
        return deleteTbAndMedias(fid, true, errMsg);
    }

    /**
     * Deletes the feature row through deleteData and then, if asked, the gallery's media rows and
     * directory. The result reflects only the row delete: a media failure still returns true, but
     * its message is left in errMsg, because deleteMediasByGalleryId clears and refills the same
     * buffer.
     */
    public synchronized boolean deleteTbAndMedias(String fid, boolean deleteMedia, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean delete = false;
        delete = deleteData(" f_id = ? ", new String[]{fid}, errMsg);
        if(delete){
            if(deleteMedia) {
                deleteMediasByGalleryId(fid, errMsg);
            }
        }else{
            return false;
        }
        return true;
    }

    /**
     * Reads feature rows and diverts oversized f_shape values to files. If the largest f_shape
     * reaches 1024 * 1536 = 1572864, each such row is read without f_shape, its f_shape is pulled
     * in chunks and written to a file under the bigdata folder of SurveyApp.CONFIG_TASK_PATH, and
     * the row and its media are deleted. The rest are then read with selection; the big rows come
     * first in the result. Any exception returns null with the message in errMsg.
     */
    public synchronized List<ConfigTaskTuban> getTubanWithBigData(String selection, StringBuffer errMsg) {
        List<ConfigTaskTuban> list;
        SQLiteDatabase maxdb = null;
        // 打开数据库
        try {

            maxdb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // This read-only probe connection stays open for the whole method, next to the
            // connections that selectDatas and deleteTbAndMedias open for themselves.
            maxdb.enableWriteAheadLogging();
            boolean hasLarge = false;
            // The size probe runs only when the table has an f_shape column; without it hasLarge
            // stays false and all rows come from the single selection query.
            if(DbUtil.checkColumnExists2(maxdb, tableName, "f_shape", errMsg)) {
                String maxSizeQUery = String.format(Locale.getDefault(), "SELECT MAX(LENGTH(f_shape)) FROM %s", tableName);
                Cursor sizeCursor = maxdb.rawQuery(maxSizeQUery, null);
                // 获取查询结果
                while (sizeCursor.moveToNext()) {
                    long size = sizeCursor.getLong(0);
                    // LENGTH counts characters for a text value and bytes for a blob, so the
                    // 1572864 threshold is in the unit of the stored type.
                    if (size >= 1024 * 1536) {
                        hasLarge = true;
                    }
                }
                sizeCursor.close();
            }
            list = new ArrayList<>();
            if (hasLarge) {
                // Column list from taskFields minus f_shape, e.g. fields f_id, f_shape, f_status
                // give 'select f_id,f_status from <table> where length(f_shape) >= 1572864'; the
                // index counter places commas only between names.
                StringBuilder sb = new StringBuilder();
                sb.append("select ");
                int index = 0;
                for(TaskField field:taskFields){
                    if(!"f_shape".equals(field.f_fieldname)){
                        if(index > 0){
                            sb.append(",");
                        }
                        sb.append(field.f_fieldname);
                        index++;
                    }
                }
                sb.append(" from ").append(tableName).append(" where length(f_shape) >= ").append(1024 * 1536);
                String sql = sb.toString();
                // selectDatas opens its own read-only connection and fills each field of the
                // copied schema by column name from this query.
                List<ConfigTaskTuban> tbList = selectDatas(sql, errMsg);

                LogUtils.i("message", "bigdata big tb size : "+(tbList==null?0:tbList.size()));
                if (CollectionUtil.isNotEmpty(tbList)) {
                    // bizId comes from the first task info row when there is one and stays empty
                    // otherwise, which gives file names that start with '_'.
                    List<ConfigTaskInfo> taskInfos = new ConfigTaskHelper(dbPath).getConfigTaskInfos(ConfigTaskInfo.class);
                    String bizId = "";
                    if(CollectionUtil.isNotEmpty(taskInfos)){
                        ConfigTaskInfo taskInfo = taskInfos.get(0);
                        bizId = taskInfo.f_bizid;
                    }
                    for (ConfigTaskTuban configTaskTuban : tbList) {
                        //查询最大值
                        String querySql = String.format(Locale.getDefault(), "select length(%s) from %s where f_id = '%s'", "f_shape", tableName, configTaskTuban.getFid());
                        // f_id is placed into the statement text between single quotes here and in
                        // the chunk queries, so these queries need ids without a quote character.
                        Cursor cursor = maxdb.rawQuery(querySql, null);
                        int maxLength = 0;
                        while (cursor.moveToNext()) {
                            long l = cursor.getInt(0);
                            maxLength = (int) l;
                        }
                        cursor.close();
                        // The buffer gets the exact length and the chunks are put in order, so
                        // buffer.array() ends up holding the whole value.
                        ByteBuffer buffer = ByteBuffer.allocate(maxLength);
                        // Chunks are 1024 * 600 = 614400 long and substr is 1-based, hence offset
                        // + 1. For a length of 1500000 the loop reads (1, 614400), (614401,
                        // 614400) and (1228801, 271200); the last size is cut by the check below.
                        int chunkLength = 1024 * 600;
                        for (int offset = 0; offset < maxLength; offset += chunkLength) {
                            if (offset + chunkLength > maxLength) {
                                chunkLength = maxLength - offset;
                            }
                            querySql = String.format(Locale.getDefault(), "SELECT substr(%s, %d, %d) as SHAPE FROM %s WHERE f_id = '%s'", "f_shape", offset+1, chunkLength, tableName, configTaskTuban.getFid());
                            Cursor smallCursor = maxdb.rawQuery(querySql, null);
                            // 获取大字段数据
                            if (smallCursor.moveToNext()) {
                                int columnIndex = smallCursor.getColumnIndex("SHAPE");
                                byte[] largeData = smallCursor.getBlob(columnIndex);
                                // 处理大字段数据
                                byte[] largeDataR = new byte[chunkLength];
                                // Exactly chunkLength bytes are taken from each piece, so the
                                // pieces add up to the size the buffer was given; a shorter piece
                                // makes arraycopy throw, which ends the whole read with null.
                                System.arraycopy(largeData, 0, largeDataR, 0, chunkLength);
                                buffer.put(largeDataR);
                            }
                            smallCursor.close();
                        }
                        //最终处理
                        String shapetext = new String(buffer.array());
                        // The collected bytes were turned back into text with the platform default
                        // charset; the file name joins bizId and f_id with '_' and ends in '.cr'.
                        String filename = bizId + "_" + configTaskTuban.getFid() + ".cr";
                        LogUtils2.writeLogFile(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + "bigdata",
                                filename, new StringBuffer(shapetext),false);
                        // The row and its media are deleted right after the file is written, which
                        // keeps them out of the selection query below, while the objects in tbList
                        // still go into the result.
                        deleteTbAndMedias(configTaskTuban.getFid(), errMsg);
                    }
                }
                if(tbList != null){
                    list.addAll(tbList);
                }
            }
            // This five-argument overload receives selection in its sort slot, so it is appended
            // as raw text after 'select * from <table> ' and has to bring its own 'where' if it
            // filters.
            List<ConfigTaskTuban> smallTbList = selectDatas(null, null, null, selection, errMsg);
            if(smallTbList != null){
                list.addAll(smallTbList);
            }
            LogUtils.i("message", "bigdata normal tb size : "+ (smallTbList == null ? 0 : smallTbList.size()));
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append(ex.getMessage());
            LogUtils.e("message","error getTubanWithBigData : "+dbPath+", "+ex.getMessage());
            return null;
        } finally {
            if (null != maxdb) {
                maxdb.close();
            }
        }
        return list;
    }

    /**
     * Returns every feature row and writes oversized f_shape values to files the same way as
     * getTubanWithBigData, but leaves the rows in the table. Without large shapes it runs one
     * 'select * from <table>'; otherwise the rows under 1572864 come first, followed by the big
     * rows read without f_shape. Any exception returns null with the message in errMsg.
     */
    public synchronized List<ConfigTaskTuban> getAllTubanWithBigData(StringBuffer errMsg) {
        List<ConfigTaskTuban> list = new ArrayList<>();
        SQLiteDatabase maxdb = null;
        // 打开数据库
        try {

            maxdb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            maxdb.enableWriteAheadLogging();
            boolean hasLarge = false;
            if(DbUtil.checkColumnExists2(maxdb, tableName, "f_shape", errMsg)) {
                String maxSizeQUery = String.format(Locale.getDefault(), "SELECT MAX(LENGTH(f_shape)) FROM %s", tableName);
                Cursor sizeCursor = maxdb.rawQuery(maxSizeQUery, null);
                // 获取查询结果
                while (sizeCursor.moveToNext()) {
                    long size = sizeCursor.getLong(0);
                    if (size >= 1024 * 1536) {
                        hasLarge = true;
                    }
                }
                sizeCursor.close();
            }
            if(!hasLarge){
                list = selectDatas("select * from "+tableName, errMsg);
            }else {
                // Passed as the where argument of the five-argument overload, so the query becomes
                // 'select * from <table>  where length(f_shape) < 1572864 '.
                List<ConfigTaskTuban> smallTbList = selectDatas("length(f_shape) < "+1024 * 1536, null, null, null, errMsg);
                if(smallTbList != null){
                    list.addAll(smallTbList);
                }
                LogUtils.i("bigdata","normal tb size : "+(smallTbList == null ? 0 : smallTbList.size()));


                StringBuilder sb = new StringBuilder();
                sb.append("select ");
                int index = 0;
                for(TaskField field:taskFields){
                    if(!"f_shape".equals(field.f_fieldname)){
                        if(index > 0){
                            sb.append(",");
                        }
                        sb.append(field.f_fieldname);
                        index++;
                    }
                }
                sb.append(" from ").append(tableName).append(" where length(f_shape) >= ").append(1024 * 1536);
                String sql = sb.toString();
                List<ConfigTaskTuban> tbList = selectDatas(sql, errMsg);

                LogUtils.i("bigdata","big tb size : "+(tbList == null ? 0 : tbList.size()));
                if (CollectionUtil.isNotEmpty(tbList)) {
                    List<ConfigTaskInfo> taskInfos = new ConfigTaskHelper(dbPath).getConfigTaskInfos(ConfigTaskInfo.class);
                    String bizId = "";
                    if(CollectionUtil.isNotEmpty(taskInfos)){
                        ConfigTaskInfo taskInfo = taskInfos.get(0);
                        bizId = taskInfo.f_bizid;
                    }
                    // No delete follows the file write here, so each call writes the files of the
                    // big rows again.
                    for (ConfigTaskTuban configTaskTuban : tbList) {
                        //查询最大值
                        String querySql = String.format(Locale.getDefault(), "select length(%s) from %s where f_id = '%s'", "f_shape", tableName, configTaskTuban.getFid());
                        Cursor cursor = maxdb.rawQuery(querySql, null);
                        int maxLength = 0;
                        while (cursor.moveToNext()) {
                            long l = cursor.getInt(0);
                            maxLength = (int) l;
                        }
                        cursor.close();
                        ByteBuffer buffer = ByteBuffer.allocate(maxLength);
                        int chunkLength = 1024 * 600;
                        for (int offset = 0; offset < maxLength; offset += chunkLength) {
                            if (offset + chunkLength > maxLength) {
                                chunkLength = maxLength - offset;
                            }
                            querySql = String.format(Locale.getDefault(), "SELECT substr(%s, %d, %d) as SHAPE FROM %s WHERE f_id = '%s'", "f_shape", offset+1, chunkLength, tableName, configTaskTuban.getFid());
                            Cursor smallCursor = maxdb.rawQuery(querySql, null);
                            // 获取大字段数据
                            if (smallCursor.moveToNext()) {
                                int columnIndex = smallCursor.getColumnIndex("SHAPE");
                                byte[] largeData = smallCursor.getBlob(columnIndex);
                                // 处理大字段数据
                                byte[] largeDataR = new byte[chunkLength];
                                System.arraycopy(largeData, 0, largeDataR, 0, chunkLength);
                                buffer.put(largeDataR);
                            }
                            smallCursor.close();
                        }
                        //最终处理
                        String shapetext = new String(buffer.array());
                        String filename = bizId + "_" + configTaskTuban.getFid() + ".cr";
                        LogUtils2.writeLogFile(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + "bigdata",
                                filename, new StringBuffer(shapetext),false );
                    }
                }
                if(tbList != null){
                    list.addAll(tbList);
                }
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append(ex.getMessage());
            LogUtils.e("message","error getAllTubanWithBigData : "+dbPath+", "+ex.getMessage());
            return null;
        } finally {
            if (null != maxdb) {
                maxdb.close();
            }
        }
    }

    /**
     * 插入图斑数据
     */
    @Override
    public synchronized boolean insertData(ConfigTaskTuban data, StringBuffer err) {
        // Upserts one feature row keyed on f_id: an existing id is handed to updateData, a new one
        // is inserted with every field except f_shape_b and f_shape_g. The existence check goes
        // through selectDatas on its own connection, so a null result there, meaning a query
        // error, returns false with the message already in err.
        err.setLength(0);
        SQLiteDatabase db = null;
        if (data == null) {
            err.append("需要保存的数据为空");
            return false;
        }
        String id = null;
        // id stays null only when no field is named f_id; a null value becomes the text "null"
        // through String.valueOf and is then used as the key.
        for (TaskField field : data.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                id = String.valueOf(field.getValue());
            }
        }
        if (id == null) {
            err.append("需要保存的数据id为空");
            return false;
        }

        // Quotes in the id are doubled so the literal stays intact, e.g. a'b becomes 'a''b'.
        List<ConfigTaskTuban> bean = selectDatas("select * from " + tableName + " where f_id " + " = " + " '" + id.replace("'", "''") + "'", err);
        if (bean == null) {
            return false;
        }
        if (CollectionUtil.isNotEmpty(bean)) {
            //id存在，更新数据
            return updateData(data, " f_id  =? ", new String[]{id});
        }

        //id不存在，插入数据
        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                ContentValues values = new ContentValues();
                List<TaskField> taskFields = data.getTaskFields();
                for (TaskField field : taskFields) {
                    // f_shape_b and f_shape_g are skipped here and by every other writer in this
                    // class.
                    if (field.f_fieldname.equals("f_shape_b")) {
                        continue;
                    }
                    if (field.f_fieldname.equals("f_shape_g")) {
                        continue;
                    }
                    Log.i("haha", "insertData: 字段名： " + field.f_fieldname + ", 字段值：" + field.getValue() + ", 字段类型：" + field.f_fieldtype);
                    // A null value is stored as SQL NULL whatever the declared type.
                    if (field.getValue() == null) {
                        values.putNull(field.f_fieldname);
                        continue;
                    }
                    // Text codes are stored as strings, so the value must already be a String or
                    // the cast throws; int codes go through StringUtil.getInt with 0 as fallback,
                    // e.g. "42" stores 42; decimal codes through Double.parseDouble, which throws
                    // on text such as "abc"; "blob" as a byte array; anything else as toString().
                    // A throw ends the method with false and nothing inserted.
                    switch (field.f_fieldtype) {
                        case "varchar":
                        case "text":
                        case "geometry":
                        case "1":
                        case "2":
                        case "4":
                        case "5":
                        case "6":
                        case "9":
                        case "10":
                        case "timestamp":
                            values.put(field.f_fieldname, (String) field.getValue());
                            break;
                        case "int":
                        case "int4":
                        case "8":
                            values.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                            break;
                        case "double":
                        case "decimal":
                        case "3":
                        case "7":
                            values.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                            break;
                        case "blob":
                            values.put(field.f_fieldname, (byte[]) field.getValue());
                            break;
                        default:
                            values.put(field.f_fieldname, field.getValue().toString());
                            break;
                    }
                }
                Log.i("haha", "insertData: " + values.toString());
                // insert reports a constraint failure such as a duplicate key by returning -1
                // rather than throwing.
                long i = db.insert(tableName, null, values);
                db.close();
                if (i == -1) {
                    err.append("插入数据失败!");
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                err.append(e.getMessage());
                db.close();
                return false;
            }
        } else {
            err.append("打开数据库失败!");
            return false;
        }
    }

    /**
     * 插入多个图斑数据
     */
    @Override
    public synchronized boolean insertDatas(List<ConfigTaskTuban> data, StringBuffer err) {
        // Inserts every row of data inside one transaction, with the same field-to-column mapping
        // as insertData but without any existence check. A row lacking an f_id field, or an insert
        // returning -1, returns false at once without marking the transaction successful, so the
        // endTransaction in finally rolls back every row of the batch. An empty list commits
        // nothing and returns true.
        err.setLength(0);
        SQLiteDatabase db = null;
        if (data == null) {
            err.append("需要保存的数据为空");
            return false;
        }
        try {
            //以可读写方式打开数据库
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                //打开数据库成功
                db.enableWriteAheadLogging();
                //开启事务
                db.beginTransaction();
                int num = 0;
                for (ConfigTaskTuban leaderTaskData : data) {
                    ContentValues values = new ContentValues();
                    List<TaskField> taskFields = leaderTaskData.getTaskFields();
                    String id = null;
                    for (TaskField field : leaderTaskData.getTaskFields()) {
                        if (field.f_fieldname.equals("f_id")) {
                            id = String.valueOf(field.getValue());
                        }
                    }
                    if (id == null) {
                        err.append("需要保存的数据id为空");
                        return false;
                    }

                    for (TaskField field : taskFields) {
                        Log.i("haha", "insertDatas: 字段名： " + field.f_fieldname + ", 字段值：" + field.getValue() + ", 字段类型：" + field.f_fieldtype);
                        if (field.f_fieldname.equals("f_shape_b")) {
                            continue;
                        }
                        if (field.f_fieldname.equals("f_shape_g")) {
                            continue;
                        }
                        if (field.getValue() == null) {
                            values.putNull(field.f_fieldname);
                            continue;
                        }
                        switch (field.f_fieldtype) {
                            case "varchar":
                            case "text":
                            case "geometry":
                            case "1":
                            case "2":
                            case "4":
                            case "5":
                            case "6":
                            case "9":
                            case "10":
                            case "timestamp":
                                values.put(field.f_fieldname, (String) field.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                values.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                values.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                                break;
                            case "blob":
                                values.put(field.f_fieldname, (byte[]) field.getValue());
                                break;
                            default:
                                values.put(field.f_fieldname, field.getValue().toString());
                                break;
                        }
                    }
                    Log.i("haha", "insertDatas: " + values.toString());
                    long i = db.insert(tableName, null, values);
                    if (i == -1) {
                        Log.i("haha", "插入数据失败: " + id);
                        err.append("插入数据失败!");
                        return false;
                    } else {
                        num++;
                    }
                }
                Log.i("haha", "insertDatas: " + num + "==" + data.size());
                // Commit point: the batch is kept only when every row has reached this line.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                return true;
            } else {
                err.append("打开数据库失败!");
                return false;
            }
        } catch (Exception e) {
            Log.i("haha", "插入数据失败: " + e.getMessage());
            e.printStackTrace();
            err.append(e.getMessage());
        } finally {
            // Reached on every exit; a transaction still open here was never marked successful, so
            // ending it discards the batch.
            if (db != null && db.isOpen()) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return false;
    }

    /**
     * 插入删除图斑数据
     */
    public boolean insertDeleteTbs(String tbid, StringBuffer err) {
        // Records a feature id in delete_tb, the table createDeleteTbTable creates. The result
        // only says whether an exception was thrown: insert signals its own errors through a -1
        // row id, which is not looked at here.
        err.setLength(0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("f_tbid", tbid);
            db.insert("delete_tb", null, values);
        } catch (Exception e) {
            err.append("insertTrackPoint error: ");
            err.append(e.toString());
            return false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return true;
    }


    /**
     * 插入关联附件
     */
    public synchronized boolean insertGst(TbGstBean data, StringBuffer err) {
        // Inserts one attachment row into tbgst, mapping each TbGstBean property to its column and
        // storing isDel as 1 or 0. True comes back after the insert whatever row id it gave; only
        // an exception gives false, and err is cleared but never filled.
        err.setLength(0);
        SQLiteDatabase db = null;
        try {
            //以可读写方式打开数据库
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                //打开数据库成功
                db.enableWriteAheadLogging();

                ContentValues values = new ContentValues();
                values.put("f_id", data.getId());
                values.put("f_name", data.getName());
                values.put("f_tbId", data.getTbId());
                values.put("f_bizId", data.getBizId());
                values.put("f_url", data.getUrl());
                values.put("f_order", data.getOrder());
                values.put("f_fileSize", data.getFileSize());
                values.put("f_md5", data.getMd5());
                values.put("f_createTime", data.getCreateTime());
                values.put("f_updateTime", data.getUpdateTime());
                values.put("f_userId", data.getUserId());
                values.put("f_localPath", data.getLocalPath());
                values.put("f_isDel", data.isDel() ? 1 : 0);
                db.insert("tbgst", null, values);
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 插入媒体数据
     */
    @Override
    public synchronized boolean insertMedia(Media data, StringBuffer err) {
        // Inserts one media row from a Media object and returns whether insert produced a row id;
        // an exception gives false.
        err.setLength(0);
        SQLiteDatabase db = null;
        try {
            //以可读写方式打开数据库
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                //打开数据库成功
                db.enableWriteAheadLogging();

                // A zero size is filled in from the file before saving, the getFileSize result
                // divided by 1024 with integer division, e.g. 2560000 gives 2500; the passed Media
                // object keeps the new size too.
                if (data.getMediaSize() == 0 && !TextUtils.isEmpty(data.getLocalPath())) {
                    data.setMediaSize(FileUtil.getFileSize(data.getLocalPath()) / 1024L);
                }

                ContentValues values = new ContentValues();
                values.put("f_id", data.getId());
                values.put("f_galleryid", data.getGalleryOrDailyTaskId());
                values.put("f_type", data.getType());
                values.put("f_time", data.getTime());
                values.put("f_localpath", data.getLocalPath());
                values.put("f_lon", data.getLon());
                values.put("f_lat", data.getLat());
                values.put("f_azimuth", data.getAzimuth());
                // f_altitude, f_yuntai, f_jym and f_sm3 are written only when the media table has
                // them, so files whose media table lacks these columns still accept the insert;
                // the other columns are written without a check.
                if (DbUtil.checkColumnExists2(db, "media", "f_altitude", new StringBuffer())) {
                    values.put("f_altitude", data.getAltitude());
                }
                if (DbUtil.checkColumnExists2(db, "media", "f_yuntai", new StringBuffer())) {
                    values.put("f_yuntai", data.getYuntai());
                }
                if (DbUtil.checkColumnExists2(db, "media", "f_jym", new StringBuffer())) {
                    values.put("f_jym", StringUtil.getString(data.getCheckCode(), "null", ""));
                }
                values.put("f_pitch", data.getPitch());
                values.put("f_shape", data.getShape());
                values.put("f_videorecord", data.getVideorecord());
                values.put("f_serverpath", data.getServerpath());
                values.put("f_mediatimelength", data.getTimeLength());
                values.put("f_mediasize", data.getMediaSize());
                values.put("f_mark", data.isMark() ? 1 : 0);
                values.put("f_typetype", data.getTypeType());
                values.put("f_isApply", data.isApplied() ? 1 : 0);
                values.put("f_fileid", data.getFileId());
                values.put("f_downloadurl", data.getDownloadUrl());
                if (DbUtil.checkColumnExists2(db, "media", "f_sm3", new StringBuffer())) {
                    values.put("f_sm3", data.getHash_sm3());
                }
                values.put("f_roll", data.getRoll());

                values.put("f_jdgd", data.getJdgd());
                values.put("f_35mmfocal", data.getFocusLength_35mm());
                values.put("f_zsdm", data.getZsdm());
                values.put("f_psfyj", data.getPsfyj());
                values.put("f_psry", data.getPsry());
                values.put("f_psgd", data.getXdgd());
                values.put("f_dimwidth", data.getDimWidth());
                values.put("f_dimheight", data.getDimHeight());
                long i = db.insert("media", null, values);
                Log.i("haha", "insertMedia: " + i);
                db.close();
                return i != -1;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return true;
    }


    /**
     * 插入轨迹
     */
    public boolean insertTrackPoint(TrackPointEntity entity, StringBuffer errorMsg) {
        // Writes one point to tbtsk_track, the table createTrackTable creates, storing isapply as
        // 1 or 0. A null entity returns false before any connection is opened; as with
        // insertDeleteTbs, only a thrown exception gives false afterwards.
        errorMsg.setLength(0);
        if (entity == null) {
            return false;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("f_id", entity.getId());
            values.put("f_tbid", entity.getTbid());
            values.put("f_userid", entity.getF_userid());
            values.put("f_bizid", entity.getF_bizid());
            values.put("f_lon", entity.getLon());
            values.put("f_lat", entity.getLat());
            values.put("f_createtime", entity.getCreatetime());
            values.put("f_batch", entity.getBatch());
            values.put("f_time", entity.getTime());
            values.put("f_isapply", entity.isIsapply() ? 1 : 0);
            database.insert("tbtsk_track", null, values);
        } catch (Exception e) {
            // 处理其他异常
            errorMsg.append("insertTrackPoint error: ").append(e.toString());
            return false;
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }

        return true;
    }

    /**
     * 插入不存在的图斑;已存在的图斑按 saveDataType 处理:1 覆盖更新,2 只更新 ismy 字段
     */
    @Override
    public synchronized boolean insertWithUpadateDatas(List<ConfigTaskTuban> configTubans, int saveDataType, StringBuffer errorMsg) {
        // Batch upsert controlled by saveDataType: new ids are inserted; existing ids are
        // overwritten field by field when it is 1, collected for a later f_ismy update when it is
        // 2, and left alone for any other value. Only columns listed for this table in task_fields
        // are written. Inserts and updates share one transaction that commits even when single
        // rows fail; the f_ismy updates run after the commit on the same connection.
        errorMsg.setLength(0);
        if (null == configTubans) {
            errorMsg.append("需要保存的数据为空");
            return false;
        }
        Cursor cursor = null;
        SQLiteDatabase database = null;
        List<ConfigTaskTuban> failedSetIsMyTubans = new ArrayList<>();
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                //获取当前表中的所有字段信息
                cursor = database.rawQuery("select f_fieldname from task_fields where f_tablename = ?", new String[]{tableName});
                // task_fields acts as the column whitelist; a field whose name is missing from it
                // is dropped instead of reaching insert or update as an unknown column.
                Set<String> allTableFieldNames = new HashSet<>();
                while (cursor.moveToNext()) {
                    allTableFieldNames.add(cursor.getString(0));
                }
                cursor.close();
                database.enableWriteAheadLogging();
                database.beginTransaction();
                int sucNum = 0;
                //循环insertorupdate
                for (ConfigTaskTuban tuban : configTubans) {
                    ContentValues values = new ContentValues();
                    List<TaskField> fields = tuban.getTaskFields();
                    String currentTbId = null;
                    for (TaskField taskField : fields) {
                        if (taskField.f_fieldname.equals("f_id")) {
                            currentTbId = String.valueOf(taskField.getValue());
                            break;
                        }
                    }
                    // This returns without marking the transaction successful, so finally rolls it
                    // back.
                    if (null == currentTbId) {
                        errorMsg.append("需要保存的数据id为空");
                        return false;
                    }
                    //当传入的爬点数据过多时,跳过数据库唯一性判断,直接插入,优化速度
                    List<ConfigTaskTuban> selectCurrentTuban = configTubans.size() < 1000 ? selectDatas(database,
                            "select * from " + tableName + " where f_id  =  '" + currentTbId.replace("'", "''") + "'", errorMsg) : null;
                    if (CollectionUtil.isNotEmpty(selectCurrentTuban)) {
                        //存在的数据,我的任务,需要设置中间表ismy字段
                        if (saveDataType == 2) {
                            failedSetIsMyTubans.add(tuban);
                        } else
                            //覆盖
                            if (saveDataType == 1) {
                                //除了f_shape_b和f_shape_g,其余字段都需要判断
                                for (TaskField taskField : fields) {
                                    if (!taskField.f_fieldname.equals("f_shape_b") && !taskField.f_fieldname.equals("f_shape_g")) {
                                        boolean isOuterData = false;
                                        // f_fieldinneroutersys wins when it is non-zero and its
                                        // lowest bit decides, e.g. 3 gives true and 2 false; when
                                        // it is zero, f_isoutwork 1 gives false and any other
                                        // value true. Only fields that come out true overwrite
                                        // stored values.
                                        if (taskField.f_fieldinneroutersys != 0)
                                            isOuterData = (taskField.f_fieldinneroutersys & 0x01) == 1;
                                        else if (taskField.f_isoutwork == 1)
                                            isOuterData = false;
                                        else
                                            isOuterData = true;
                                        //是表内字段 && 外业字段,才修改
                                        if (allTableFieldNames.contains(taskField.f_fieldname) && isOuterData) {
                                            if (null != taskField.getValue()) {
                                                switch (taskField.f_fieldtype) {
                                                    case "varchar":
                                                    case "text":
                                                    case "geometry":
                                                    case "1":
                                                    case "2":
                                                    case "4":
                                                    case "5":
                                                    case "6":
                                                    case "9":
                                                    case "10":
                                                    case "timestamp":
                                                        values.put(taskField.f_fieldname, (String) taskField.getValue());
                                                        break;
                                                    case "int":
                                                    case "int4":
                                                    case "8":
                                                        values.put(taskField.f_fieldname, StringUtil.getInt(taskField.getValue() == null ? "" : String.valueOf(taskField.getValue()), 0));
                                                        break;
                                                    case "decimal":
                                                    case "3":
                                                    case "7":
                                                    case "double":
                                                        values.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                                                        break;
                                                    case "blob":
                                                        values.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                                                        break;
                                                    default:
                                                        values.put(taskField.f_fieldname, taskField.getValue().toString());
                                                        break;
                                                }
                                            } else values.putNull(taskField.f_fieldname);
                                        }
                                    }
                                }
                                String where = " f_id  =? ";
                                // update returns the number of changed rows; when no field passed
                                // the filters the values set is empty, update throws, and the
                                // whole batch ends with false and a rollback.
                                long isSucc = database.update(tableName, values, where, new String[]{currentTbId});

                                Log.i("haha", "数据已经存在: " + currentTbId);
                                if (isSucc == -1L){
                                    Log.i("haha", "更新数据失败: " + currentTbId);
                                    errorMsg.append("更新数据失败!");
                                }
                            }
                    } else {
                        //不存在的插入
                        for (TaskField taskField : fields) {
                            if (taskField.f_fieldname.equals("f_shape_b") || taskField.f_fieldname.equals("f_shape_g"))
                                continue;
                            if (null != taskField.getValue()) {
                                if (allTableFieldNames.contains(taskField.f_fieldname)) {
                                    switch (taskField.f_fieldtype) {
                                        case "varchar":
                                        case "text":
                                        case "geometry":
                                        case "1":
                                        case "2":
                                        case "4":
                                        case "5":
                                        case "6":
                                        case "9":
                                        case "10":
                                        case "timestamp":
                                            values.put(taskField.f_fieldname, (String) taskField.getValue());
                                            break;
                                        case "int":
                                        case "int4":
                                        case "8":
                                            values.put(taskField.f_fieldname, StringUtil.getInt(taskField.getValue() == null ? "" : String.valueOf(taskField.getValue()), 0));
                                            break;
                                        case "decimal":
                                        case "3":
                                        case "7":
                                        case "double":
                                            values.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                                            break;
                                        case "blob":
                                            values.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                                            break;
                                        default:
                                            values.put(taskField.f_fieldname, taskField.getValue().toString());
                                            break;
                                    }
                                }
                            }
                        }
                        // A failed insert is logged and skipped; the batch still commits, so
                        // errorMsg can hold text on a true return.
                        if (-1 == database.insert(tableName, null, values)) {
                            Log.e("haha", "插入数据失败: " + currentTbId);
                            errorMsg.append("插入数据失败!");
                            continue;
                        }
                        sucNum++;
                    }
                }
                Log.i("haha", "insertDatas: " + sucNum + "==" + configTubans.size());
                // Committed before the f_ismy pass, so a false from updateIsmy below no longer
                // undoes the inserts and updates.
                database.setTransactionSuccessful();
                database.endTransaction();
                //保存数据库ismy字段
                if (CollectionUtil.isNotEmpty(failedSetIsMyTubans)) {
                    for (ConfigTaskTuban tuban : failedSetIsMyTubans) {
                        List<TaskField> fields = tuban.getTaskFields();
                        String currentTbId = null;
                        int isMy = 0;
                        // The f_ismy value has to be an Integer for the cast; a null there throws
                        // on unboxing, which lands in the catch and returns false after the
                        // commit.
                        for (TaskField taskField : fields) {
                            if (taskField.f_fieldname.equals("f_id"))
                                currentTbId = String.valueOf(taskField.getValue());
                            if (taskField.f_fieldname.equals("f_ismy"))
                                isMy = (int) taskField.getValue();
                        }
                        // Rows without an id or with f_ismy 0 keep their stored f_ismy.
                        if (TextUtils.isEmpty(currentTbId) || isMy == 0)
                            continue;
                        if (!updateIsmy(database, isMy,
                                " f_id  =? ", new String[]{currentTbId})) {
                            return false;
                        }
                    }
                }
                return true;
            } else {
                errorMsg.append("打开数据库失败!");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // After a normal commit endTransaction has already run, so inTransaction is false here
            // and only close remains.
            if (database != null) {
                if (database.isOpen() && database.inTransaction()) {
                    database.endTransaction();
                }
                database.close();
            }
        }
    }

    /**
     * 判断 media 表结构是否存在特定字段
     */
    public boolean isFieldExist(String filedName, StringBuffer errorMsg) {
        // Looks in the CREATE TABLE text that sqlite_master keeps for media, so the answer is a
        // substring test: a name that is part of a longer column name, or appears anywhere in the
        // statement, also counts. Returns false when media does not exist; the local tableName
        // hides the field of the same name.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database == null) {
            errorMsg.append("打开" + dbPath + "失败!");
            return false;
        }
        String tableName = "media";
        // The table name is a fixed literal, so formatting it into the text takes nothing from the
        // caller.
        String queryHaveBSTableSQL = String.format("select sql from sqlite_master where type = 'table' and name = '%s'", tableName);
        String sSql = null;
        Cursor c = database.rawQuery(queryHaveBSTableSQL, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    sSql = c.getString(c.getColumnIndex("sql"));
                }
            } catch (Throwable e) {
                c.close();
                throw e;
            }
        }
        if (c != null) {
            c.close();
        }
        if (sSql != null && sSql.contains(filedName)) {
            database.close();
            return true;
        } else {
            database.close();
            return false;
        }
    }

    /**
     * True only when the gallery has at least one media row for each typetype in the embedded JSON
     * list; the loop stops at the first typetype without rows, and an empty parse result gives
     * false. Each check goes through getMediaNum, so every typetype costs one connection and one
     * count query.
     */
    public boolean isMediaMeetLimitCondition(String galleryId){
        String jsonstr = "[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"景观照片\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"土层厚度\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"土壤质地判断照片\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"土壤样品照片\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4},{\"id\":\"80bcf257-81d3-4972-8dec-4589cd355232\",\"type\":\"生物多样性取土过程\",\"color\":\"#0D229A\",\"amount\":\"3\",\"typetype\":5},{\"id\":\"051fd89c-36cd-44eb-a6b0-2fe77e337826\",\"type\":\"生物多样性样品照片\",\"color\":\"#05871D\",\"amount\":\"3\",\"typetype\":6}]";
        // The list is parsed with fastjson into AutoMediaConfig objects on every call.
        List<AutoMediaConfig> autoMediaConfigs = JSON.parseArray(jsonstr, AutoMediaConfig.class);
        if(CollectionUtil.isEmpty(autoMediaConfigs)){
            return false;
        }


        boolean photo_flag = true;
        for (AutoMediaConfig mediaconfig : autoMediaConfigs) {
            // The typetype value is placed into the text while galleryId is bound, e.g. typetype 3
            // gives 'f_galleryid = ? and f_typetype = 3'.
            StringBuffer sb = new StringBuffer("f_galleryid = ? and f_typetype = "+mediaconfig.getTypetype());
            int num = getMediaNum(sb.toString(),new String[]{galleryId},new StringBuffer());
            if(num<1){
                photo_flag = false;
                break;
            }
        }

        return photo_flag;
    }

    /**
     * Moves every feature row with f_status 4 or 8 back to 3 and returns true once the update ran;
     * false only when opening or updating throws.
     */
    public synchronized boolean restUploadState(){
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase
                    .openDatabase(dbPath, null,
                            SQLiteDatabase.OPEN_READWRITE
                                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database == null){
                return false;
            }
            //启动WAL
            database.enableWriteAheadLogging();
            ContentValues v=new ContentValues();
            v.put("f_status", Integer.valueOf(3));
            database.update(tableName,v,"f_status = ? or f_status = ?",new String[]{String.valueOf(4),String.valueOf(8)});
            // 关闭数据库
            database.close();
            return true;
        } catch (Exception e) {
            return false;
        }finally {
            if(database!=null&&database.isOpen()){
                database.close();
            }
        }
    }

    /**
     * Runs sql on the caller's connection, which stays open, and turns each row into a
     * ConfigTaskTuban with a fresh copy of taskFields. Returns an empty list for no rows and null
     * on an error, with the message appended to message, which is never cleared here.
     * insertWithUpadateDatas uses it so the lookup sees that method's own uncommitted inserts.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(SQLiteDatabase db,String sql, StringBuffer message){
        ConfigTaskTuban data = null;

        if(db == null){
            return null;
        }

        Cursor cursor = null;
        try {
            List<ConfigTaskTuban> datas = new ArrayList<ConfigTaskTuban>();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                data = new ConfigTaskTuban();
                data.setTaskFields(copyTaskFiled());
                // The branches overlap and the first match wins: 'varchar', '1', '2', '4', '5',
                // '6', '9', '10' and 'timestamp' read text in the first branch; 'text' and
                // 'geometry' reach the second; 'int', '8' and 'int4' read integers; 'double', '3',
                // '7' and 'decimal' read doubles; 'blob' reads bytes. A field of any other type
                // keeps whatever value a fresh TaskField has.
                for (TaskField field : data.getTaskFields()) {
                    // 获取数据
                    if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")|| field.f_fieldtype.equals("timestamp")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("text")||field.f_fieldtype.equals("geometry")|| field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }
                    else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("6")
                            ||field.f_fieldtype.equals("8")){
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("int4")||field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("3")
                            ||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("decimal") ||
                            field.f_fieldtype.equals("3")||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("blob")) {
                        field.setValue(cursor.getBlob(cursor
                                .getColumnIndex(field.f_fieldname)));
                    }
                }
                datas.add(data);
            }
            if(!cursor.isClosed()) cursor.close();
            return datas;

        } catch (Exception e) {
            message.append(e.getMessage());
        } finally {
            // 关闭记录集对象
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return null;
    }

    /**
     * Own-connection, read-only form of the previous method for a full SQL statement: same
     * per-type reading, same empty-list and null results, and the connection is closed in finally.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String sql, StringBuffer message) {
        SQLiteDatabase database = null;
        ConfigTaskTuban data = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase
                    .openDatabase(dbPath, null,
                            SQLiteDatabase.OPEN_READONLY
                                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            //启动WAL
            database.enableWriteAheadLogging();

            List<ConfigTaskTuban> datas = new ArrayList<ConfigTaskTuban>();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                data = new ConfigTaskTuban();
                data.setTaskFields(copyTaskFiled());
                for (TaskField field : data.getTaskFields()) {
                    // 获取数据
                    if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")|| field.f_fieldtype.equals("timestamp")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("text")||field.f_fieldtype.equals("geometry")|| field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }
                    else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("6")
                            ||field.f_fieldtype.equals("8")){
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("int4")||field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("3")
                            ||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("decimal") ||
                            field.f_fieldtype.equals("3")||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("blob")) {
                        field.setValue(cursor.getBlob(cursor
                                .getColumnIndex(field.f_fieldname)));
                    }
                }
                datas.add(data);
            }
            if(!cursor.isClosed()) cursor.close();
            return datas;

        } catch (Exception e) {
            message.append(e.getMessage());
        } finally {
            // 关闭记录集对象
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // 关闭数据库
            if (database != null){
                database.close();
            }
        }
        return null;
    }

    /**
     * Builds 'select * from <tablename>' plus optional where, order-by and limit text, binds args,
     * and fills rows from a copy of the given field list rather than the constructor's. Unlike the
     * overloads above, a field type outside the known groups is read as text.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String tablename, List<TaskField> taskFields,String where, String[] args,String orderBy, String limit,
                                                          StringBuffer message) {
        SQLiteDatabase database = null;
        ConfigTaskTuban data = null;
        Cursor cursor = null;
        String sql = "select * from "+tablename+" ";
        try {
            database = SQLiteDatabase
                    .openDatabase(dbPath, null,
                            SQLiteDatabase.OPEN_READONLY
                                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            //启动WAL
            database.enableWriteAheadLogging();

            List<ConfigTaskTuban> datas = new ArrayList<ConfigTaskTuban>();
            if(!TextUtils.isEmpty(where)) {
                // A where string that does not start with the word "where" gets the keyword added
                // in front, e.g. "f_status = ?" becomes " where f_status = ? ".
                if(!where.matches("(?s)\\s*where\\b.*")) {
                    sql = sql + " where "+where+" ";
                }else {
                    sql = sql + " "+where+" ";
                }
            }
            // orderBy without 'order by' gets the keyword, e.g. 'f_order desc' gives ' order by
            // f_order desc '; text that already holds the keyword is appended as it is.
            if(!TextUtils.isEmpty(orderBy)) {
                if(!orderBy.contains("order by")) {
                    sql = sql + " order by "+orderBy+" ";
                }else {
                    sql = sql + orderBy;
                }
            }
            // limit is appended after a space as given, so it carries its own keyword, e.g. 'limit
            // 20 offset 40'.
            if(!TextUtils.isEmpty(limit)) {
                sql = sql + " "+limit;
            }
            Log.i("yk-->",sql);
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                data = new ConfigTaskTuban();
                data.setTaskFields(copyTaskFiled(taskFields));
                for (TaskField field : data.getTaskFields()) {
                    // 获取数据
                    if (field.f_fieldtype.equals("varchar")||field.f_fieldtype.equals("geometry")||field.f_fieldtype.equals("text")||field.f_fieldtype.equals("1") ||
                            field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")|| field.f_fieldtype.equals("timestamp")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }  else if (field.f_fieldtype.equals("int")||field.f_fieldtype.equals("int4")||field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("double")||field.f_fieldtype.equals("decimal")
                            ||field.f_fieldtype.equals("3")||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("blob")) {
                        field.setValue(cursor.getBlob(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }
                }
                datas.add(data);
            }
            if(!cursor.isClosed()) cursor.close();
            return datas;

        } catch (Exception e) {
            message.append(e.getMessage());
        } finally {
            // 关闭记录集对象
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // 关闭数据库
            if (database != null){
                database.close();
            }
        }
        return null;
    }

    /**
     * Same as selectDatas(sql, message), but rows are built from a copy of the given field list,
     * so the query and the list can describe another table or a column subset.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String sql, List<TaskField> taskFields, StringBuffer message) {
        SQLiteDatabase database = null;
        ConfigTaskTuban data = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase
                    .openDatabase(dbPath, null,
                            SQLiteDatabase.OPEN_READONLY
                                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            //启动WAL
            database.enableWriteAheadLogging();

            List<ConfigTaskTuban> datas = new ArrayList<ConfigTaskTuban>();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                data = new ConfigTaskTuban();
                data.setTaskFields(copyTaskFiled(taskFields));
                for (TaskField field : data.getTaskFields()) {
                    // 获取数据
                    if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")|| field.f_fieldtype.equals("timestamp")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("text")||field.f_fieldtype.equals("geometry")|| field.f_fieldtype.equals("1") || field.f_fieldtype.equals("2") || field.f_fieldtype.equals("4") ||
                            field.f_fieldtype.equals("5") || field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }
                    else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("6")
                            || field.f_fieldtype.equals("8")){
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("int4")||field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("3")
                            ||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("decimal") ||
                            field.f_fieldtype.equals("3")||field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor
                                .getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("blob")) {
                        field.setValue(cursor.getBlob(cursor
                                .getColumnIndex(field.f_fieldname)));
                    }
                }
                datas.add(data);
            }
            if(!cursor.isClosed()) cursor.close();
            return datas;

        } catch (Exception e) {
            message.append(e.getMessage());
        } finally {
            // 关闭记录集对象
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // 关闭数据库
            if (database != null){
                database.close();
            }
        }
        return null;
    }

    /**
     * Builds 'select * from <tableName>' with an optional where clause, an order-by part from
     * suffix and sort appended last as raw text, then reads every row; a field type outside the
     * known groups is read as text. An error returns null with the message in errBuff, which is
     * not cleared first.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String where, String[] args, String suffix, String sort, StringBuffer errBuff) {
        List<ConfigTaskTuban> list = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            db.enableWriteAheadLogging();
            list = new ArrayList<>();
            String sql = "select * from " + tableName + " ";
            if (!TextUtils.isEmpty(where)) {
                // This check is case-sensitive. A clause that does not start with the lowercase
                // word "where" gets " where " in front; otherwise it is appended as given.
                if (!where.matches("(?s)\\s*where\\b.*")) {
                    sql = sql + " where " + where + " ";
                } else {
                    sql = sql + " " + where + " ";
                }
            }
            // suffix without 'order by' gets the keyword, e.g. suffix 'f_order' and sort 'desc
            // limit 10' give '... order by f_order  desc limit 10'.
            if (!TextUtils.isEmpty(suffix)) {
                if (!suffix.contains("order by"))
                    sql = sql + " order by " + suffix + " ";
                else sql = sql + suffix;
            }
            if (!TextUtils.isEmpty(sort)) {
                sql = sql + " " + sort;
            }
            Log.i("yk-->", sql);
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
                configTaskTuban.setTaskFields(copyTaskFiled());
                for (TaskField tFiled1 : configTaskTuban.getTaskFields()) {
                    // One nested conditional with the same type groups as the if-chains above and
                    // getString as the final fallback; each value is looked up by the field's name
                    // among the result columns.
                    tFiled1.setValue(
                            tFiled1.f_fieldtype.equals("varchar") ||
                                    tFiled1.f_fieldtype.equals("geometry") ||
                                    tFiled1.f_fieldtype.equals("text") ||
                                    tFiled1.f_fieldtype.equals("1") ||
                                    tFiled1.f_fieldtype.equals("2") ||
                                    tFiled1.f_fieldtype.equals("4") ||
                                    tFiled1.f_fieldtype.equals("5") ||
                                    tFiled1.f_fieldtype.equals("6") ||
                                    tFiled1.f_fieldtype.equals("9") ||
                                    tFiled1.f_fieldtype.equals("10") ||
                                    tFiled1.f_fieldtype.equals("timestamp") ?
                                    cursor.getString(cursor.getColumnIndex(tFiled1.f_fieldname)) :
                                    (
                                            tFiled1.f_fieldtype.equals("int") ||
                                                    tFiled1.f_fieldtype.equals("int4") ||
                                                    tFiled1.f_fieldtype.equals("8") ?
                                                    cursor.getInt(cursor.getColumnIndex(tFiled1.f_fieldname)) :
                                                    (
                                                            tFiled1.f_fieldtype.equals("double") ||
                                                                    tFiled1.f_fieldtype.equals("decimal") ||
                                                                    tFiled1.f_fieldtype.equals("3")||
                                                                    tFiled1.f_fieldtype.equals("7") ?
                                                                    cursor.getDouble(cursor.getColumnIndex(tFiled1.f_fieldname)) :
                                                                    (
                                                                            tFiled1.f_fieldtype.equals("blob") ?
                                                                                    cursor.getBlob(cursor.getColumnIndex(tFiled1.f_fieldname)) :
                                                                                    cursor.getString(cursor.getColumnIndex(tFiled1.f_fieldname)))))
                    );
                }
                list.add(configTaskTuban);
            }
        } catch (Exception e) {
            errBuff.append(e.getMessage());
            list = null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        return list;
    }

    /**
     * Runs SQLiteDatabase.query on the feature table with the given columns, selection, arguments
     * and ordering, where null columns select every column, and reads each row into the full field
     * list by column name. An error returns null with the message in errBuff.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String[] columns, String selection, String[] selectArgs, String groupBy, String orderby, StringBuffer errBuff) {
        List<ConfigTaskTuban> list = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            db.enableWriteAheadLogging();
            list = new ArrayList<>();
            cursor = db.query(tableName, columns, selection, selectArgs, null, groupBy, orderby);
            while (cursor.moveToNext()) {
                ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
                configTaskTuban.setTaskFields(copyTaskFiled());
                for (TaskField tFiled1 : configTaskTuban.getTaskFields()) {
                    tFiled1.setValue(
                            tFiled1.f_fieldtype.equals("varchar") ||
                                    tFiled1.f_fieldtype.equals("geometry") ||
                                    tFiled1.f_fieldtype.equals("text") ||
                                    tFiled1.f_fieldtype.equals("1") ||
                                    tFiled1.f_fieldtype.equals("2") ||
                                    tFiled1.f_fieldtype.equals("4") ||
                                    tFiled1.f_fieldtype.equals("5") ||
                                    tFiled1.f_fieldtype.equals("6") ||
                                    tFiled1.f_fieldtype.equals("9") ||
                                    tFiled1.f_fieldtype.equals("10") ||
                                    tFiled1.f_fieldtype.equals("timestamp") ?
                                    cursor.getString(cursor.getColumnIndex(tFiled1.f_fieldname)) :
                                    (
                                            tFiled1.f_fieldtype.equals("int") ||
                                                    tFiled1.f_fieldtype.equals("int4") ||
                                                    tFiled1.f_fieldtype.equals("8") ?
                                                    cursor.getInt(cursor.getColumnIndex(tFiled1.f_fieldname)) :
                                                    (
                                                            tFiled1.f_fieldtype.equals("double") ||
                                                                    tFiled1.f_fieldtype.equals("decimal") ||
                                                                    tFiled1.f_fieldtype.equals("3")||
                                                                    tFiled1.f_fieldtype.equals("7") ?
                                                                    cursor.getDouble(cursor.getColumnIndex(tFiled1.f_fieldname)) :
                                                                    (
                                                                            tFiled1.f_fieldtype.equals("blob") ?
                                                                                    cursor.getBlob(cursor.getColumnIndex(tFiled1.f_fieldname)) :
                                                                                    cursor.getString(cursor.getColumnIndex(tFiled1.f_fieldname)))))
                    );
                }
                list.add(configTaskTuban);
            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append(e.getMessage());
            list = null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        return list;
    }

    /**
     * Row count of the feature table; -1 means the file could not be opened or the query threw, so
     * 0 means an empty table.
     */
    @Override
    public synchronized int selectDatasSize() {
        int result = -1;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db == null) return -1;
            db.enableWriteAheadLogging();
            String sql = "select count(1) from " + tableName;
            cursor = db.rawQuery(sql, null);
            result = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return result;
    }

    /**
     * Counts feature rows matching an optional where clause with the same 'where' prefix rule as
     * selectDatas, e.g. 'f_status = ?' with {"4"} counts rows whose status is 4; -1 on failure.
     */
    @Override
    public synchronized int selectDatasSize(String where, String[] args) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        int result = -1;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db == null) return -1;
            db.enableWriteAheadLogging();
            String sql = "select count(1) from " + tableName + " ";
            if (!TextUtils.isEmpty(where)) {
                if (!where.matches("(?s)\\s*where\\b.*")) {
                    sql = sql + " where " + where + " ";
                } else {
                    sql = sql + " " + where + " ";
                }
            }
            cursor = db.rawQuery(sql, args);
            result = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        return result;
    }

    /**
     * Collects the first column of each result row as text; the statement decides which column
     * that is, and an error gives null with the message appended to errBuff.
     */
    public synchronized List<String> selectFIds(String sql, StringBuffer errBuff) {
        List<String> list = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            db.enableWriteAheadLogging();
            list = new ArrayList<>();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String fid = cursor.getString(0);
                list.add(fid);
            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append(e.getMessage());
            list = null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        return list;
    }

    /**
     * Reads the tbgst row with the given f_id into a TbGstBean; null both when none matches and on
     * error, which errBuff tells apart. Times stored as text are parsed with StringUtil.getLong
     * and 0 as fallback, and f_isDel 1 maps to true, any other value to false.
     */
    public synchronized TbGstBean selectGstById(String id, StringBuffer errBuff) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        TbGstBean bean = null;
        errBuff.setLength(0);
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database == null) return null;
            database.enableWriteAheadLogging();
            cursor = database.rawQuery("select * from tbgst where f_id = ?", new String[]{id});
            if (cursor.moveToNext()) {
                bean = new TbGstBean();
                bean.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                bean.setName(cursor.getString(cursor.getColumnIndex("f_name")));
                bean.setTbId(cursor.getString(cursor.getColumnIndex("f_tbId")));
                bean.setBizId(cursor.getString(cursor.getColumnIndex("f_bizId")));
                bean.setUrl(cursor.getString(cursor.getColumnIndex("f_url")));
                bean.setOrder(cursor.getInt(cursor.getColumnIndex("f_order")));
                bean.setFileSize(cursor.getString(cursor.getColumnIndex("f_fileSize")));
                bean.setMd5(cursor.getString(cursor.getColumnIndex("f_md5")));
                bean.setCreateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_createTime")), 0l));
                bean.setUpdateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_updateTime")), 0l));
                bean.setUserId(cursor.getString(cursor.getColumnIndex("f_userId")));
                bean.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localPath")));
                bean.setDel(cursor.getInt(cursor.getColumnIndex("f_isDel")) == 1 ? true : false);
            }
        } catch (Exception e) {
            errBuff.append(e.getMessage());
            bean = null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (database != null && database.isOpen())
                database.close();
        }
        return bean;
    }

    /**
     * Same column mapping as selectGstById for every row of a caller-written query, each property
     * read by its tbgst column name; an empty list for no rows, null on error.
     */
    public synchronized List<TbGstBean> selectGsts(String sql, StringBuffer errBuff) {
        List<TbGstBean> tbGstBeans = null;
        errBuff.setLength(0);
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database == null) return null;
            database.enableWriteAheadLogging();
            tbGstBeans = new ArrayList<>();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                TbGstBean bean = new TbGstBean();
                bean.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                bean.setName(cursor.getString(cursor.getColumnIndex("f_name")));
                bean.setTbId(cursor.getString(cursor.getColumnIndex("f_tbId")));
                bean.setBizId(cursor.getString(cursor.getColumnIndex("f_bizId")));
                bean.setUrl(cursor.getString(cursor.getColumnIndex("f_url")));
                bean.setOrder(cursor.getInt(cursor.getColumnIndex("f_order")));
                bean.setFileSize(cursor.getString(cursor.getColumnIndex("f_fileSize")));
                bean.setMd5(cursor.getString(cursor.getColumnIndex("f_md5")));
                bean.setCreateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_createTime")), 0l));
                bean.setUpdateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_updateTime")), 0l));
                bean.setUserId(cursor.getString(cursor.getColumnIndex("f_userId")));
                bean.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localPath")));
                bean.setDel(cursor.getInt(cursor.getColumnIndex("f_isDel")) == 1 ? true : false);
                tbGstBeans.add(bean);
            }
        } catch (Exception e) {
            errBuff.append(e.getMessage());
            tbGstBeans = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (database != null && database.isOpen()) database.close();
        }
        return tbGstBeans;
    }

    /**
     * Total media row count, -1 on failure; unlike the other counters it is not synchronized.
     */
    @Override
    public int selectMediaSize() {
        int result = -1;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db == null) return -1;
            db.enableWriteAheadLogging();
            String sql = "select count(1) from media";
            cursor = db.rawQuery(sql, null);
            result = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return result;
    }

    /**
     * Runs a caller-written query on media, maps each row to a Media and then lets Media2DTable
     * and Media3DTable add their own fields from the same cursor row, both reporting into sb,
     * which is cleared at the start. f_jym is the only column checked for presence here. Returns
     * null on error; the connection is closed on both paths.
     */
    @Override
    public synchronized List<Media> selectMedias(String sql, StringBuffer sb) {
        sb.setLength(0);
        // The open flags are added with +, which equals combining them with | because each flag is
        // a separate bit.
        SQLiteDatabase database = SQLiteDatabase
                .openDatabase(dbPath, null,
                        SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null == database){
            return null;
        }
        database.enableWriteAheadLogging();
        Cursor cursor = null;
        try {
            List<Media> medias = new ArrayList<>();
            cursor = database.rawQuery(sql, null);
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
                // f_jym is guarded by getColumnIndex because files whose media table lacks it are
                // read as well; insertMedia writes it only when the column exists.
                if(cursor.getColumnIndex("f_jym") != -1) {
                    media.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark"))==1 ? true : false);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply"))==1 ? true : false);
                media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                media.setHash_sm3(cursor.getString(cursor.getColumnIndex("f_sm3")));
                media.setRoll(cursor.getString(cursor.getColumnIndex("f_roll")));
                media.setJdgd(cursor.getDouble(cursor.getColumnIndex("f_jdgd")));
                media.setFocusLength_35mm(cursor.getInt(cursor.getColumnIndex("f_35mmfocal")));
                media.setZsdm(cursor.getString(cursor.getColumnIndex("f_zsdm")));
                media.setPsfyj(cursor.getString(cursor.getColumnIndex("f_psfyj")));
                media.setPsry(cursor.getString(cursor.getColumnIndex("f_psry")));
                media.setXdgd(cursor.getString(cursor.getColumnIndex("f_psgd")));
                media.setDimWidth(cursor.getInt(cursor.getColumnIndex("f_dimwidth")));
                media.setDimHeight(cursor.getInt(cursor.getColumnIndex("f_dimheight")));
                // Both helpers are constructed for each row on the still-open connection.
                Media2DTable media2DTable = new Media2DTable(mContext, database);
                media2DTable.fillMediaFrom2DCursor(cursor, media, sb);

                Media3DTable media3DTable = new Media3DTable(mContext, database);
                media3DTable.fillMediaFrom3DCursor(cursor, media, sb);

                medias.add(media);
            }
            cursor.close();
            database.close();
            return medias;
        } catch (Exception ex) {
            sb.append(ex.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return null;
        }
    }

    /**
     * Builds 'select * from media' with optional where, order and limit text and binds params;
     * besides f_jym it also reads f_altitude and f_yuntai when present. sb is not cleared here, so
     * text from earlier calls remains.
     */
    @Override
    public synchronized List<Media> selectMedias(String where, String[] params, String order, String limit,
                                                 StringBuffer sb) {
        SQLiteDatabase database = SQLiteDatabase
                .openDatabase(dbPath, null,
                        SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null == database){
            return null;
        }
        database.enableWriteAheadLogging();
        Cursor cursor = null;
        try {
            List<Media> medias = new ArrayList<>();
            String sql = "select * from media ";
            if (!TextUtils.isEmpty(where)) {
                String sqlWhere = where;
                // Substring tests again: a where without 'where' gets ' where  ' in front, an
                // order without 'order' gets ' order by ', e.g. where 'f_galleryid =? ' and order
                // 'f_time' give 'select * from media  where  f_galleryid =?  order by f_time'.
                if (!where.contains("where")) {
                    sqlWhere = " where  " + sqlWhere;
                }
                sql += sqlWhere;
            }
            if (!TextUtils.isEmpty(order)) {
                if (!order.contains("order")) {
                    sql += (" order by " + order);
                }
                else {
                    sql = sql + order;
                }
            }
            // limit is appended with nothing in between, so it needs its own leading space and
            // keyword, e.g. ' limit 1'.
            if (!TextUtils.isEmpty(limit)) {
                sql += limit;
            }
            cursor = database.rawQuery(sql, params);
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
                if(cursor.getColumnIndex("f_altitude") != -1) {
                    media.setAltitude(cursor.getDouble(cursor.getColumnIndex("f_altitude")));
                }
                if(cursor.getColumnIndex("f_yuntai") != -1) {
                    media.setYuntai(cursor.getDouble(cursor.getColumnIndex("f_yuntai")));
                }
                if(cursor.getColumnIndex("f_jym") != -1) {
                    media.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark"))==1 ? true : false);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply"))==1 ? true : false);
                media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                media.setHash_sm3(cursor.getString(cursor.getColumnIndex("f_sm3")));
                media.setRoll(cursor.getString(cursor.getColumnIndex("f_roll")));
                media.setJdgd(cursor.getDouble(cursor.getColumnIndex("f_jdgd")));
                media.setFocusLength_35mm(cursor.getInt(cursor.getColumnIndex("f_35mmfocal")));
                media.setZsdm(cursor.getString(cursor.getColumnIndex("f_zsdm")));
                media.setPsfyj(cursor.getString(cursor.getColumnIndex("f_psfyj")));
                media.setPsry(cursor.getString(cursor.getColumnIndex("f_psry")));
                media.setXdgd(cursor.getString(cursor.getColumnIndex("f_psgd")));
                media.setDimWidth(cursor.getInt(cursor.getColumnIndex("f_dimwidth")));
                media.setDimHeight(cursor.getInt(cursor.getColumnIndex("f_dimheight")));
                Media2DTable media2DTable = new Media2DTable(mContext, database);
                media2DTable.fillMediaFrom2DCursor(cursor, media, sb);

                Media3DTable media3DTable = new Media3DTable(mContext, database);
                media3DTable.fillMediaFrom3DCursor(cursor, media, sb);

                medias.add(media);
            }
            cursor.close();
            database.close();
            return medias;
        } catch (Exception ex) {
            sb.append(ex.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return null;
        }
    }

    /**
     * SQLiteDatabase.query form with columns, selection, arguments, order and limit strings; null
     * columns select every column, and the row mapping is the same as in the raw-query overload.
     */
    @Override
    public synchronized List<Media> selectMedias(String[] columns, String selection, String[] selectionArgs, String order, String limit
                                          ,StringBuffer sb) {
        sb.setLength(0);
        SQLiteDatabase database = SQLiteDatabase
                .openDatabase(dbPath, null,
                        SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null == database) {
            return null;
        }
        database.enableWriteAheadLogging();
        Cursor cursor = null;
        try {
            List<Media> medias = new ArrayList<>();
            cursor = database.query("media",columns,selection,selectionArgs,null,null,order,limit);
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
                if(cursor.getColumnIndex("f_jym") != -1) {
                    media.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark"))==1 ? true : false);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply"))==1 ? true : false);
                media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                media.setHash_sm3(cursor.getString(cursor.getColumnIndex("f_sm3")));
                media.setRoll(cursor.getString(cursor.getColumnIndex("f_roll")));
                media.setJdgd(cursor.getDouble(cursor.getColumnIndex("f_jdgd")));
                media.setFocusLength_35mm(cursor.getInt(cursor.getColumnIndex("f_35mmfocal")));
                media.setZsdm(cursor.getString(cursor.getColumnIndex("f_zsdm")));
                media.setPsfyj(cursor.getString(cursor.getColumnIndex("f_psfyj")));
                media.setPsry(cursor.getString(cursor.getColumnIndex("f_psry")));
                media.setXdgd(cursor.getString(cursor.getColumnIndex("f_psgd")));
                media.setDimWidth(cursor.getInt(cursor.getColumnIndex("f_dimwidth")));
                media.setDimHeight(cursor.getInt(cursor.getColumnIndex("f_dimheight")));
                Media2DTable media2DTable = new Media2DTable(mContext, database);
                media2DTable.fillMediaFrom2DCursor(cursor, media, sb);

                Media3DTable media3DTable = new Media3DTable(mContext, database);
                media3DTable.fillMediaFrom3DCursor(cursor, media, sb);

                medias.add(media);
            }
            cursor.close();
            database.close();
            return medias;
        }
        catch (Exception ex){
            sb.append(ex.getMessage() );
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return null;
        }
    }

    /**
     * Every media row of one gallery, in no stated order, through the where-string overload.
     */
    @Override
    public synchronized List<Media> selectMediasByGalleryId(String galleryId, StringBuffer msg) {
        return selectMedias("f_galleryid =? ", new String[]{galleryId}, null, null, msg);
    }

    /**
     * Counts rows that belong to the user, with the rule chosen by the table's columns: with
     * f_ismy, rows where f_ismy or f_ismycreate is 1; without it, rows created locally or whose
     * f_status is not 2. -1 when the file cannot be opened or a query throws.
     */
    @Override
    public synchronized int selectMyDatasSize() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Cursor cursor0 = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null == database){
                return -1;
            }
            database.enableWriteAheadLogging();
            // Empty query, only used to look at the table's columns
            cursor0 = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            String sql;
            if(cursor0.getColumnIndex("f_ismy") != -1) {
                sql = "select count(1) from " + tableName + " where f_ismy = 1 or f_ismycreate = 1";
            }
            else {
                sql = "select count(1) from " + tableName + " where f_ismycreate = 1 or f_status <> 2";
            }
            cursor0.close();
            cursor0 = null;
            cursor = database.rawQuery(sql, null);
            int count = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed())
                    cursor.close();
            }
            if (null != cursor0) {
                if (!cursor0.isClosed())
                    cursor0.close();
            }
            if (null != database)
                database.close();
        }
    }

    /**
     * Rows whose f_status is 2; -1 on failure.
     */
    @Override
    public synchronized int selectNotStartDatasSize() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null == database){
                return -1;
            }
            database.enableWriteAheadLogging();
            String sql;
            sql = "select count(1) from " + tableName + " where f_status = 2";
            cursor = database.rawQuery(sql, null);
            int count = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed())
                    cursor.close();
            }
            if (null != database)
                database.close();
        }
    }

    /**
     * Rows whose f_status is 4 or 5; -1 on failure.
     */
    @Override
    public synchronized int selectUpdatedDatasSize() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null == database){
                return -1;
            }
            database.enableWriteAheadLogging();
            String sql = "select count(1) from " + tableName +
                    " where f_status = 4 or f_status = 5";
            cursor = database.rawQuery(sql, null);
            int count = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed())
                    cursor.close();
            }
            if (null != database)
                database.close();
        }
    }

    /**
     * Rows whose f_ismycreate is exactly 0, so NULL values are not counted; -1 on failure.
     */
    @Override
    public synchronized int selectXfDatasSize() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null == database){
                return -1;
            }
            database.enableWriteAheadLogging();
            String sql = "select count(1) from " + tableName +
                    " where f_ismycreate = 0";
            cursor = database.rawQuery(sql, null);
            int count = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (null != cursor)
                cursor.close();
            if (null != database)
                database.close();
        }
    }

    /**
     * Fills lst with the distinct first six characters of fieldName across the feature table,
     * skipping empty results; fieldName goes into the SQL as a column name or expression. lst is
     * cleared first, and a null lst makes the method fill a local list the caller never sees.
     * Returns true after the read, also when the file could not be opened.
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
                // substr is 1-based, so a value 'ABCDEFGHIJ' contributes 'ABCDEF', and values
                // sharing those six characters collapse into one entry.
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
     * Distinct f_xzqdmsys values that contain fieldName anywhere, through a bound LIKE '%…%'
     * pattern, so '%' or '_' inside fieldName act as wildcards; the list and return rules are
     * those of selectXzqdmList.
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
     * Sets the BaseField.fstatus column to 7 for each id of a comma list in the table named by the
     * second argument, one update per id, and returns true when no exception occurs. A string with
     * a comma that splits into one element, e.g. 'a,' since split drops trailing empty parts,
     * updates nothing and still returns true.
     */
    public synchronized boolean updataDhStatus(String ftubanids, String dbPathString) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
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

    /**
     * Hands media to Media2DTable.update2DMedia on a fresh connection.
     */
    public synchronized void update2DFlyMediaInfos(Media media) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            Media2DTable media2DTable = new Media2DTable(mContext, db);
            media2DTable.update2DMedia(media);
            db.close();
        }
    }

    /**
     * Hands media to Media3DTable.update3DMedia on a fresh connection.
     */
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
        // Updates the feature rows matching where on the caller's connection, writing every field
        // except f_shape_b and f_shape_g, nulls as SQL NULL, with the same type mapping as
        // insertData. The caller keeps ownership of db and of any transaction on it. True means no
        // exception, even if no row matched; an empty field list makes update throw and returns
        // false.
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                for (TaskField config : tbData.getTaskFields()) {
                    if (config.f_fieldname.equals("f_shape_b") || config.f_fieldname.equals("f_shape_g"))
                        continue;
                    Log.i("haha", "" +
                            "updateData2: 字段名： " + config.f_fieldname + ", 字段值：" + config.getValue() + ", 字段类型：" + config.f_fieldtype);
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
                Log.i("haha", "updateData2: "+values.toString());
                db.update(tableName, values, where, whereArgs);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Same update on its own connection, closed on both paths; insertData calls it with ' f_id  =?
     * ' when the id already exists.
     */
    @Override
    public synchronized boolean updateData(ConfigTaskTuban tbData, String where, String[] whereArgs) {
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

    /**
     * Upserts a batch without a transaction, row by row: an existing id gets only its field-work
     * fields updated, a new id is inserted only when saveLocal is set and skipped otherwise. Only
     * columns listed for the table in task_fields are written. Per-row failures append to error
     * but the method still returns true; only a missing f_id or an exception gives false, with
     * earlier rows already written.
     */
    @Override
    public synchronized boolean updateDatas(List<ConfigTaskTuban> datas, int viewFlag, int type, boolean saveLocal, StringBuffer error) {
        error.setLength(0);
        if (datas == null) {
            error.append("需要更新的数据为空");
            return false;
        }
        SQLiteDatabase database = null;
        Cursor c = null, cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            database.enableWriteAheadLogging();
            //获得所有定义字段
            String sql = "select f_fieldname from task_fields where f_tablename = '" + tableName + "'";

            // keys is the same task_fields whitelist that insertWithUpadateDatas builds, here
            // loaded with the table name placed inside the statement text.
            cursor = database.rawQuery(sql, null);
            Set<String> keys = new HashSet<>();
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
            cursor.close();
            int count = 0;
            for (ConfigTaskTuban task : datas) {
                //判断表里是否已存在
                String id = null;
                for (TaskField field : task.getTaskFields()) {
                    if (field.f_fieldname.equals("f_id")) {
                        id = String.valueOf(field.getValue());
                    }
                    // 反馈指派采纳，设置我的
                    if (viewFlag == 2 && type == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()) {
                        // When viewFlag is 2 and type is the assign action, f_ismy is set to 1 on
                        // the caller's own field objects, so the change is visible to the caller
                        // afterwards as well.
                        if (field.f_fieldname.equals("f_ismy")) {
                            field.setValue(1);
                        }
                    }
                }
                if (id == null) {
                    error.append("需要保存的数据id为空");
                    return false;
                }
                // The existence check binds the id, so ids containing quotes need no escaping
                // here.
                c = database.rawQuery("select * from " + tableName + " where f_id  =  ?", new String[]{id});
                boolean isExist = false;
                if (c.moveToNext()) {
                    isExist = true;
                }
                c.close();

                ContentValues cv = new ContentValues();
                for (TaskField field : task.getTaskFields()) {
                    //跳过图形字段
                    if (field.f_fieldname.equals("f_shape_b") || field.f_fieldname.equals("f_shape_g")) {
                        continue;
                    }
                    boolean copy = true;
                    // For new rows copy stays true and every listed field is written; for existing
                    // rows the flags decide as in insertWithUpadateDatas, e.g.
                    // f_fieldinneroutersys 1 writes and 2 skips, and with it zero f_isoutwork 1
                    // skips.
                    if (isExist) {
                        int inOutFlag = field.f_fieldinneroutersys;
                        if (inOutFlag != 0) {//新的空间参数
                            copy = ((inOutFlag & 0x1) == 1);
                        } else { //老的空间参数
                            copy = field.f_isoutwork != 1;
                        }
                        // 反馈指派采纳，是我的则更新
                        if (viewFlag == 2 && type == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()) {
                            // The assign case forces f_ismy through even when its flags mark it as
                            // not a field-work field.
                            if (field.f_fieldname.equals("f_ismy")) {
                                field.setValue(1);
                                copy = true;
                            }
                        }
                    }
                    if (keys.contains(field.f_fieldname) && copy) {
                        if (field.getValue() == null) {
                            cv.putNull(field.f_fieldname);
                        } else {
                            switch (field.f_fieldtype) {
                                case "blob":
                                    cv.put(field.f_fieldname, (byte[]) field.getValue());
                                    break;
                                case "int":
                                case "int4":
                                case "8":
                                    cv.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                                    break;
                                case "double":
                                case "decimal":
                                case "3":
                                case "7":
                                    cv.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                                    break;
                                case "varchar":
                                case "text":
                                case "geometry":
                                case "1":
                                case "2":
                                case "4":
                                case "5":
                                case "6":
                                case "9":
                                case "10":
                                case "timestamp":
                                    cv.put(field.f_fieldname, (String) field.getValue());
                                    break;
                                default:
                                    cv.put(field.f_fieldname, field.getValue().toString());
                            }
                        }
                    }
                }

                if (isExist) {
                    Log.i("haha", "数据已经存在: " + id);
                    //更新数据
                    long result = database.update(tableName, cv, " f_id  =? ", new String[]{id});
                    // update returns the number of changed rows; with an empty cv it throws
                    // instead, which ends the batch with false.
                    if (result == -1) {
                        Log.i("haha", "更新数据失败: " + id);
                        error.append("更新数据失败!");
                    }
                } else if (saveLocal) {
                    //插入数据
                    long result = database.insert(tableName, null, cv);
                    Log.i("haha", "插入数据失败: " + id);
                    if (result == -1) {
                        Log.i("haha", "插入数据失败: " + id);
                        error.append("插入数据失败!");
                    } else {
                        count++;
                    }
                }
            }
            Log.i("haha", "insertDatas: " + count + "==" + datas.size());
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            error.append(ex.getMessage());
        } finally {
            // 无论是否捕获异常都执行，释放资源
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return false;
    }


    /**
     * Converts f_cjsj values held as text with a space into epoch milliseconds in place, with one
     * UPDATE. substr takes year 1-4, month 6-7, day 9-10 and time 12-19 of a 'YYYY/MM/DD hh:mm:ss'
     * value and rejoins them with '-' for strftime, which reads them as UTC; subtracting 8*60*60 =
     * 28800 seconds treats the text as UTC+8, and the factor 1000 gives milliseconds. Values
     * without a space are left alone, so a second run changes nothing.
     */
    public boolean updateGdzldjCjsj(StringBuffer error) {
        error.setLength(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                String sql = "update " + tableName + " set f_cjsj=1000*(strftime('%s',substr(f_cjsj,1,4)||'-'||substr(f_cjsj,6,2)||'-'||substr(f_cjsj,9,2)||' '||substr(f_cjsj,12,8))-8*60*60) where (f_cjsj is not null and f_cjsj like '% %')";
                database.execSQL(sql);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("updateGdzldjCjsj error:");
            error.append(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return false;
    }

    /**
     * Sets f_status to '6' on rows with status 3 whose media do not cover every required typetype
     * according to isMediaMeetLimitCondition. Candidates are read first with selectDatas, and an
     * empty result returns true before the file is opened here. Each changed row is written back
     * whole through updateData, which opens its own connection per row.
     */
    public boolean updateGdzldjState(StringBuffer error) {
        error.setLength(0);
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = 3",
                tableName, "f_status");
        List<ConfigTaskTuban> datas = selectDatas(sql, error);
        if (CollectionUtil.isEmpty(datas)) {
            return true;
        }
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                for (ConfigTaskTuban task : datas) {

                    String slbh = null;
                    for (TaskField field : task.getTaskFields()) {
                        if ("f_id".equals(field.f_fieldname)) {
                            if (field.getValue() != null) {
                                slbh = String.valueOf(field.getValue());
                            } else {
                                slbh = null;
                            }
                        }
                    }
                    // Rows are checked one at a time, so each costs one getMediaNum query per
                    // typetype until one comes back empty.
                    if (!TextUtils.isEmpty(slbh) && !isMediaMeetLimitCondition(slbh)) {
                        for (TaskField field : task.getTaskFields()) {
                            if ("f_status".equals(field.f_fieldname)) {
                                // The status is set as the text "6"; updateData then stores it
                                // according to the f_status field's type code.
                                field.setValue("6");
                            }
                        }

                        // The where clause binds the same f_id that was read above.
                        updateData(task, "f_id=?", new String[]{slbh});
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("updateGdzldjState error:");
            error.append(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return false;
    }

    /**
     * Overwrites every tbgst column, f_id included, of the rows matching whereClause with the
     * bean's values; true when the update ran without an exception, however many rows matched.
     */
    public synchronized boolean updateGst(TbGstBean tbGst, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_id", tbGst.getId());
                cv.put("f_name", tbGst.getName());
                cv.put("f_tbId", tbGst.getTbId());
                cv.put("f_bizId", tbGst.getBizId());
                cv.put("f_url", tbGst.getUrl());
                cv.put("f_order", tbGst.getOrder());
                cv.put("f_fileSize", tbGst.getFileSize());
                cv.put("f_md5", tbGst.getMd5());
                cv.put("f_createTime", tbGst.getCreateTime());
                cv.put("f_updateTime", tbGst.getUpdateTime());
                cv.put("f_userId", tbGst.getUserId());
                cv.put("f_localPath", tbGst.getLocalPath());
                cv.put("f_isDel", tbGst.isDel() ? 1 : 0);
                database.update("tbgst", cv, whereClause, whereArgs);

                database.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    /**
     * Sets f_ismy on matching feature rows on its own connection, which the inner finally closes
     * even when update throws; such an exception then returns false.
     */
    public synchronized boolean updateIsmy(int ismy, String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                ContentValues cv = new ContentValues();
                cv.put("f_ismy", ismy);
                try {
                    database.update(tableName, cv, whereClause, whereArgs);
                } finally {
                    database.close();
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same f_ismy update on the caller's connection, which stays open; insertWithUpadateDatas
     * calls it after its commit.
     */
    @Override
    public synchronized boolean updateIsmy(SQLiteDatabase database, int ismy, String whereClause, String[] whereArgs) {
        try {
            if (database != null) {

                ContentValues cv = new ContentValues();
                cv.put("f_ismy", ismy);
                database.update(tableName, cv, whereClause, whereArgs);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves every row with f_status 1 to 2 and returns true once the update ran.
     */
    public synchronized boolean updateLqStatus() {
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                ContentValues cv = new ContentValues();
                cv.put("f_status", 2);
                database.update(tableName, cv, "f_status = ?", new String[]{"1"});

                database.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Rewrites the main media columns of the matching rows from media, and f_altitude and f_yuntai
     * only where the table has them. Columns not set here, such as f_jym, f_sm3, f_roll and the
     * camera fields, keep their stored values.
     */
    @Override
    public synchronized boolean updateMedia(Media media, String whereClause, String[] whereArgs) {

        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                ContentValues cv = new ContentValues();
                cv.put("f_id", media.getId());
                cv.put("f_galleryid", media.getGalleryOrDailyTaskId());
                cv.put("f_type", media.getType());
                cv.put("f_time", media.getTime());
                cv.put("f_localpath", media.getLocalPath());
                cv.put("f_lon", media.getLon());
                cv.put("f_lat", media.getLat());
                cv.put("f_azimuth", media.getAzimuth());
                if (DbUtil.checkColumnExists2(database, "media", "f_altitude", new StringBuffer())) {
                    cv.put("f_altitude", media.getAltitude());
                }
                if (DbUtil.checkColumnExists2(database, "media", "f_yuntai", new StringBuffer())) {
                    cv.put("f_yuntai", media.getYuntai());
                }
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
                    database.update("media", cv, whereClause, whereArgs);
                } finally {
                    database.close();
                }
                return true;
            }
            return false;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets f_isApply to 1 or 0 on the media rows matched by w and its arguments.
     */
    @Override
    public synchronized boolean updateMediaStatus(boolean b, String w, String[] whereArgs) {
        try {
            SQLiteDatabase sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                sql.enableWriteAheadLogging();
                ContentValues values = new ContentValues();
                values.put("f_isApply", b ? 1 : 0);
                sql.update("media", values, w, whereArgs);
                sql.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Sets f_type on the media rows matched by w; getTypeMediaSizeByGalleryIdFromDb counts by this
     * column.
     */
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

    /**
     * Sets f_typetype on the media rows matched by w, which changes the typetype count each row
     * adds to in isMediaMeetLimitCondition.
     */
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

    /**
     * Sets f_xzqdmsys for one feature id with both values bound; the column comes from
     * alterFieldXzqdmsys, and without it the statement throws and false is returned.
     */
    public synchronized boolean updateXzqdmsys(String id, String xzqdmsys, StringBuffer errMsg) {
        errMsg.setLength(0);
        SQLiteDatabase sql = null;
        try {
             sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                sql.enableWriteAheadLogging();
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

    /**
     * Reruns the backfill step of alterFieldXzqdmsys: empty or NULL f_xzqdmsys values of rows
     * whose f_ismycreate is not 1 take the first 12 characters of f_tbbh.
     */
    public synchronized boolean updateXzqdmsysByTbbh(StringBuffer errMsg) {
        errMsg.setLength(0);
        SQLiteDatabase sql = null;
        try {
            sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                sql.enableWriteAheadLogging();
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

    /**
     * Sets the BaseField.fstatus column to 4 in the named table for the given ids with one
     * OR-joined update. Example: ids 'a,b,c' with list ['b'] joins two BaseField.fid =? terms with
     * ' or ' and binds a and c. A single id without a comma is updated even when list holds it.
     * Returns true when no exception occurs, also when every id was skipped.
     */
    public synchronized boolean updateYTJStatus(String ids, String table, List<String> list) {
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (sql != null) {
            sql.enableWriteAheadLogging();
            try {
                if (ids.contains(",")) {
                    String[] params = ids.split(",");
                    if (params.length <= 0)
                        return true;
                    // ids already in the list are skipped
                    StringBuilder sb = new StringBuilder();
                    List<String> args = new ArrayList<>();
                    for (int i = 0; i < params.length; i++) {
                        if (!list.contains(params[i])) {
                            if (!args.isEmpty()) {
                                sb.append(" or ");
                            }
                            sb.append(BaseField.fid).append(" =? ");
                            args.add(params[i]);
                        }
                    }
                    if (!args.isEmpty()) {
                        ContentValues values = new ContentValues();
                        values.put(BaseField.fstatus, 4);
                        // args.toArray gives one bound value per ' =? ' term, in the same order
                        // the terms were appended.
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

    /**
     * Sets status 8 in the named table for each id of a comma list, one update per id; the split
     * rule matches updataDhStatus, so 'a,' updates nothing and returns true.
     */
    public synchronized boolean updateYtbStatus(String targetID, String table) {
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (sql != null) {
            sql.enableWriteAheadLogging();
            try {
                if (targetID.contains(",")) {
                    String[] params = targetID.split(",");
                    if (params != null && params.length > 1) {
                        for (String id : params) {
                            ContentValues valuesF = new ContentValues();
                            valuesF.put(BaseField.fstatus, 8);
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

    /**
     * Fills an empty or NULL f_ywbh with the row's own f_id; rows that already have a value keep
     * it, so repeated runs change nothing.
     */
    public boolean updateZjdYwbhByFid(StringBuffer errMsg) {
        errMsg.setLength(0);
        SQLiteDatabase sql = null;
        try {
            sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
                sql.enableWriteAheadLogging();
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

    /**
     * Runs VACUUM, which rebuilds the file and hands space freed by deletions back to the file
     * system; SQLite refuses it inside an open transaction, and it needs room for a temporary copy
     * of the database.
     */
    @Override
    public synchronized boolean vacuum(StringBuffer errMsg) {
        errMsg.setLength(0);
        SQLiteDatabase sql = null;
        try {
            sql = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sql != null) {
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
