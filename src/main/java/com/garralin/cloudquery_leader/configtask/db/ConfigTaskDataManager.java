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

/**
 * Each public operation opens its own connection to dbPath, enables write-ahead logging and closes
 * it before returning. synchronized only serialises calls on this instance, not on other instances
 * that share the same file.
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    private static final String MEDIA_TABLE = "media";
    private static final String GST_TABLE = "tbgst";
    private static final String TABLE_DELETE_TB = "delete_tb";
    private static final String TABLE_TSK_Track = "tbtsk_track";

    private final static long maxLength = 1572864L;

    private Context mContext;
    private String tableName;
    private String dbPath;
    private List<TaskField> taskFields;
    private SQLiteDatabase database;


    /**
     * This is the only constructor that sets taskFields, which copyTaskFiled() needs.
     */
    public ConfigTaskDataManager(Context context, String dbPath, String tableName, List<TaskField> fields){
        this.mContext = context;
        this.tableName = tableName;
        this.dbPath = dbPath;
        this.taskFields = fields;
    }

    /**
     * Leaves taskFields null, so copyTaskFiled() throws NullPointerException on an instance built
     * this way.
     */
    public ConfigTaskDataManager(Context context, String dbPath, String tableName){
        mContext = context;
        this.dbPath = dbPath;
        this.tableName = tableName;
    }

    private SQLiteDatabase getDatabase(){
        if (database == null || !database.isOpen()){
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return database;
    }

    /**
     * Copies each field into a new TaskField so callers can edit the copies without changing the
     * shared list. A member added to TaskField must also be copied here or it arrives unset.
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
        return copyTaskFiled(taskFields);
    }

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
                // Table names cannot be bound as parameters, so they are concatenated. Only
                // tableName and names read from table_info reach these statements.
                cursor = db.rawQuery("select * from " + tableName + " where f_id = ? ", new String[]{id});
                if (cursor.moveToNext()) {
                    int fxmidIndex = cursor.getColumnIndex(BaseField.fxmid);
                    // If the table has no fxmid column, or no row matches id, the cascade is
                    // skipped but the direct deletes below still run.
                    if (fxmidIndex != -1) {
                        String master_guid = StringUtil.getString(cursor.getString(fxmidIndex), "null", "");
                        if (!TextUtils.isEmpty(master_guid)) {
                            //子表关联父表GUID
                            List<String> tableList = new ArrayList<>();
                            tableCursor = db.rawQuery("select f_tablename from table_info", null);
                            while (tableCursor.moveToNext()) {
                                String t_name = StringUtil.getString(tableCursor.getString(0),
                                        "null", "");
                                // Excludes the table itself so the cascade pass does not wipe rows
                                // of the table whose own delete follows by f_id.
                                if (!TextUtils.isEmpty(t_name) && !t_name.equals(tableName)) {
                                    tableList.add(t_name);
                                }
                            }

                            if (CollectionUtil.isNotEmpty(tableList)) {
                                for (String table : tableList) {
                                    //删除对外照片
                                    if (isDeleteVideo) {
                                        // Media rows are keyed by the child row's f_id in
                                        // f_galleryid, so they must be deleted before the child
                                        // rows. Once the children are gone their ids can no longer
                                        // be found.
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

                // SQLiteDatabase.delete returns the number of rows removed, zero included, and
                // reports errors by throwing.
                int deleteResult = db.delete(tableName, " f_id  =? ", new String[]{id});

                //对外照片
                if (isDeleteVideo) {
                    // Media attached directly to the deleted row share its f_id as f_galleryid.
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
                            // Every other table named in table_info is treated as a child linked
                            // by fxmid.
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

            // sql is a WHERE clause without the keyword; null deletes every row of tableName.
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

    @Override
    public synchronized void deleteData(String sql, String[] args) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            database.delete(tableName, sql, args);
            database.close();
        }
    }

    @Override
    public synchronized void deleteData(String sql) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            database.execSQL(sql);
            database.close();
        }
    }

    @Override
    public synchronized void deleteAllDatas() {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            // A null WHERE clause removes every row of tableName.
            database.delete(tableName, null, null);
            database.close();
        }
    }

    /**
     * Targets tbgst rather than tableName. Errors are printed and swallowed.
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
        // Not synchronized and does not clear buffer, so messages from DbUtil.sqlTableIsExist
        // accumulate in it. Exceptions from openDatabase and execSQL propagate to the caller.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db == null){
            buffer.append("打开"+dbPath+"失败!");
            return false;
        }

        if(DbUtil.sqlTableIsExist(db,MEDIA_TABLE,buffer)){
            // The column is added to media, not to tableName. fieldname and fieldtype are inserted
            // verbatim into the DDL.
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
        boolean result = false;
        SQLiteDatabase database = null;
        try{
            database = SQLiteDatabase.openDatabase(dbPath,null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null){
                database.enableWriteAheadLogging();

                StringBuffer buffer = new StringBuffer();
                // Returns true both when the table already existed and when it was just created.
                // False means opening the database or creating the table threw.
                if(!DbUtil.sqlTableIsExist(database,TABLE_TSK_Track,buffer)){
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

    public synchronized boolean createDeleteTbTable(){
        boolean result = false;
        SQLiteDatabase database = null;
        try{
            database = SQLiteDatabase.openDatabase(dbPath,null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null){
                database.enableWriteAheadLogging();

                StringBuffer buffer = new StringBuffer();
                // Same contract as createTrackTable: true if the table exists after the call.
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
                database.execSQL(updateSql);
                // 更新 task_fields此表
                ContentValues values = new ContentValues();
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

    public synchronized boolean checkFlyMediaExists(String fid)
    {
        // Opened read-only because this only queries through Media3DTable.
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
     * buffer is cleared before Media3DTable reports into it, so it reflects only this call.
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
     * Same pattern as delete3DMediaInfos, using Media2DTable for a single Id.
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


}
