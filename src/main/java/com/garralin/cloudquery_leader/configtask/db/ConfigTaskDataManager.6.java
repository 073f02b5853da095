package com.garralin.cloudquery_leader.configtask.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only access to the SQLite file at dbPath. Every query opens its own read-only connection
 * and closes it in finally, so no connection is kept between calls.
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    private String tableName;
    private SQLiteDatabase database;
    private String dbPath;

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
                // This check is case-sensitive. A clause without the lowercase word "where" gets "
                // where " in front; otherwise it is wrapped in parentheses and joined with "and".
                if (!where.contains("where")) {
                    sql = sql + " where " + where + " ";
                } else {
                    sql = sql + " and ( " + where + " )";
                }
            }
            if (!TextUtils.isEmpty(suffix)) {
                // As above, suffix gets "order by" in front unless it already contains it in
                // lowercase. sort is then appended as is, after any ordering.
                if (!suffix.contains("order by"))
                    sql = sql + " order by " + suffix + " ";
                else sql = sql + suffix;
            }
            if (!TextUtils.isEmpty(sort)) {
                sql = sql + " " + sort;
            }
            // This logs the full statement text, but not the bound args.
            Log.i("yk-->", sql);
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
                // Each row gets its own list from copyTaskFiled. Each field's value is read from
                // the column named by its f_fieldname.
                configTaskTuban.setTaskFields(copyTaskFiled());
                for (TaskField tFiled1 : configTaskTuban.getTaskFields()) {
                    // f_fieldtype picks the getter: text-like names and codes 1, 2, 4, 5, 6, 9, 10
                    // are read as String; int, int4 and 8 as int; double, decimal, 3 and 7 as
                    // double; blob as byte[]. Any other type is read as String. If a column is
                    // missing, getColumnIndex returns -1, the getter throws, and the whole call
                    // returns null.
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
            // errBuff is appended to here, never cleared, so a caller reusing it sees earlier
            // messages too. If errBuff is null, the exception raised here escapes the method.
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
            // Same contract as the raw-SQL overload: null on failure, empty list on no match.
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
                if (!where.contains("where")) {
                    sql = sql + " where " + where + " ";
                } else {
                    sql = sql + " and ( " + where + " )";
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
     * Runs sql exactly as given, with no bound args. Collects column 0 of each row as a String, so
     * the statement should put the wanted id first. Returns null on failure.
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
     * Looks up a single row of tbgst by f_id. Only the first match is used. errBuff is cleared
     * first, so null with an empty errBuff means no row matched, while null with text in errBuff
     * means an error.
     */
    public synchronized TbGstBean selectGstById(String id, StringBuffer errBuff) {
        Cursor cursor = null;
        // This local hides the database field. Only this connection is opened and closed here.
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
                // Timestamps are read as text and converted with StringUtil.getLong, given 0l as
                // its second argument.
                bean.setCreateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_createTime")), 0l));
                bean.setUpdateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_updateTime")), 0l));
                bean.setUserId(cursor.getString(cursor.getColumnIndex("f_userId")));
                bean.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localPath")));
                // Only a stored 1 counts as deleted. 0, any other number and NULL all give false.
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
     * sql must return every tbgst column read below, such as f_id and f_isDel. One missing column
     * makes the whole call return null. errBuff is cleared first, as in selectGstById.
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
}
