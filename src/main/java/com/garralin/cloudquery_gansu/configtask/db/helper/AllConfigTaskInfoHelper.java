/*
 * Keeps the list of config tasks in a table named base inside one SQLite file, ALLCONFIG_TASK.db,
 * behind a lazily built singleton. init must run first: it stores the context and the file path
 * that getHelper hands to the private constructor, and clear drops the instance so the next
 * getHelper rebuilds it from whatever init last stored. Each DAO method gets the database from
 * openHelper, runs one statement or query, and closes it. The two read methods also open each
 * task's own data file through ConfigTaskDataManager to fill the total, submitted and investigated
 * counts, which are never written to base.
 */
package com.garralin.cloudquery_gansu.configtask.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_gansu.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.configtask.db.dao.AllConfigInfoDao;
import com.garralin.cloudquery_gansu.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 储存配置任务的下发信息的helper
 */

public class AllConfigTaskInfoHelper  implements AllConfigInfoDao<LownerConfigInfo> {

    private static final String LOWNER_CONFIG_TASK_DB = "ALLCONFIG_TASK.db";
    /**
     * Static so getHelper can build the instance without arguments; they stay null and 0 until
     * init runs.
     */
    private static String dbPath;
    private static int dbVersion;
    private LownerConfigTaskOpenHelper openHelper;
    /**
     * volatile lets the double-checked lock in getHelper publish a fully built instance to other
     * threads.
     */
    private static volatile AllConfigTaskInfoHelper helper;
    private static String BASE_TABLE_NAME = "base";
    /**
     * Static context used to build ConfigTaskDataManager and to show toasts in the read methods.
     */
    private static Context mContext;

    /**
     * Only drops the reference; code still holding the old instance keeps using it, and the next
     * getHelper builds a new one from the current dbPath and dbVersion.
     */
    public static void clear(){
        helper = null;
    }

    /**
     * The unsynchronised test skips the lock once the instance exists, and the second test inside
     * the lock stops two threads that both saw null from each building one. Called before init, it
     * builds a helper with a null path and version 0.
     */
    public static AllConfigTaskInfoHelper getHelper() {

        if (helper == null) {
            synchronized (AllConfigTaskInfoHelper.class) {
                if (helper == null) {
                    helper = new AllConfigTaskInfoHelper(dbPath, dbVersion);
                }
            }
        }
        return helper;
    }
    /**
     * Creates the directory and any missing parents, then joins the file name, so a path tasks
     * gives tasks/ALLCONFIG_TASK.db where the separator is a slash. A helper that already exists
     * keeps its old path until clear and getHelper rebuild it.
     */
    public static void init(Context context, String path, int version) {
        mContext = context;
        File pathFile = new File(path);
        if(!pathFile.exists()){
            pathFile.mkdirs();
        }
        dbPath = path + File.separator + LOWNER_CONFIG_TASK_DB;
        dbVersion = version;
    }

    @Override
    public void addLowerConfigTask(LownerConfigInfo info) {
        // Writes the six stored columns only; the counts, isSelected and loadtime are not saved.
        // insert returns the new row id or -1, and neither is passed back to the caller.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("lowerId", info.lowerId);
            values.put("configTaskName", info.configTaskName);
            values.put("locaDbpath", info.locaDbpath);
            values.put("tableVersion", info.tableVersion);
            values.put("isNewMsg", info.isNewMsg);
            values.put("isShow", info.isShow);
            db.insert(BASE_TABLE_NAME, null, values);
            // Closed after each call, so every method opens the database again.
            db.close();
        }
    }

    @Override
    public void deleteLowerConfigTask(String  lowerId) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db != null) {
            // Only the base row is removed; the task's own data file at locaDbpath is left in
            // place.
            db.delete(BASE_TABLE_NAME, "lowerId = ?", new String[]{lowerId});
            db.close();
        }
    }

    @Override
    public List<LownerConfigInfo> getAllLowerConfigTask() {
        // Stays null when no database is returned, so callers must handle null as well as an empty
        // list.
        List<LownerConfigInfo> infos = null;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {
            String sql = "select * from " + BASE_TABLE_NAME;
            Cursor cursor = db.rawQuery(sql, null);
            infos = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo lownerConfigInfo = new LownerConfigInfo();
                String lowerId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String configTaskName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String locaDbpath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));

                lownerConfigInfo.lowerId = lowerId;
                lownerConfigInfo.configTaskName = configTaskName;
                lownerConfigInfo.locaDbpath = locaDbpath;
                lownerConfigInfo.tableVersion = tableVersion;
                lownerConfigInfo.isNewMsg = isNewMsg;
                lownerConfigInfo.isShow = isShow;
                // Rows with no local data path keep 0 for all three counts, the int default.
                if (!TextUtils.isEmpty(lownerConfigInfo.locaDbpath)) {
                    String name = new File(lownerConfigInfo.locaDbpath).getName();
                    // Strips a trailing .db to get the manager's name, so a file task7.db gives
                    // task7; a name without .db is used unchanged.
                    if(name.endsWith(".db")){
                        name =  name.substring(0,name.length() - 3);
                    }
                    ConfigTaskDataManager manager = new ConfigTaskDataManager(mContext,lownerConfigInfo.locaDbpath,name);
                    //查询出值
                    int totolTuben = manager.selectDatasSize();
                    // -1 marks a failed count: a toast is shown, but -1 is still stored in the
                    // record.
                    if(totolTuben == -1){
                        ToastUtil.showMsg(mContext,"获取总数错误!");
                    }
                    lownerConfigInfo.totolTuben = totolTuben;
                    int updatedTuben = manager.selectUpdatedDatasSize();
                    if(updatedTuben == -1){
                        ToastUtil.showMsg(mContext,"获取提交数错误!");
                    }
                    lownerConfigInfo.updatedTuben = updatedTuben;
                    int investigateTuban = manager.selectInvestigateDatasSize();
                    if(investigateTuban == -1){
                        ToastUtil.showMsg(mContext,"获取已调查数错误!");
                    }
                    lownerConfigInfo.investigateDatasSize = investigateTuban;
                }
                // Only tasks with isShow 0 are returned, yet hidden rows still have their counts
                // queried above.
                if(lownerConfigInfo.isShow == 0) {
                    infos.add(lownerConfigInfo);
                }
            }
            cursor.close();
            db.close();
        }
        return infos;
    }

    @Override
    public LownerConfigInfo getLowerConfigTask(String lowerId) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {
            String sql = "select * from " + BASE_TABLE_NAME + " where lowerId = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(lowerId)});
            // One record is reused across rows, so if several rows share the lowerId the last one
            // read wins.
            LownerConfigInfo lownerConfigInfo = new LownerConfigInfo();
            while (cursor.moveToNext()) {
                String lowerId1 = cursor.getString(cursor.getColumnIndex("lowerId"));
                String configTaskName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String locaDbpath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));

                // Counts are read the same way as in getAllLowerConfigTask, and -1 from a failed
                // count is stored after a toast.
                if (!TextUtils.isEmpty(locaDbpath)) {
                    String name = new File(locaDbpath).getName();
                    if(name.endsWith(".db")){
                        name =  name.substring(0,name.length() - 3);
                    }
                    ConfigTaskDataManager manager = new ConfigTaskDataManager(mContext, locaDbpath,name);
                    //查询出值
                    int totolTuben = manager.selectDatasSize();
                    if(totolTuben == -1){
                        ToastUtil.showMsg(mContext,"获取总数错误!");
                    }
                    lownerConfigInfo.totolTuben = totolTuben;
                    int updatedTuben = manager.selectUpdatedDatasSize();
                    if(updatedTuben == -1){
                        ToastUtil.showMsg(mContext,"获取提交数错误!");
                    }
                    lownerConfigInfo.updatedTuben = updatedTuben;
                    int investigateTuban = manager.selectInvestigateDatasSize();
                    if(investigateTuban == -1){
                        ToastUtil.showMsg(mContext,"获取已调查数错误!");
                    }
                    lownerConfigInfo.investigateDatasSize = investigateTuban;
                }
                lownerConfigInfo.lowerId = lowerId1;
                lownerConfigInfo.configTaskName = configTaskName;
                lownerConfigInfo.locaDbpath = locaDbpath;
                lownerConfigInfo.tableVersion = tableVersion;
                lownerConfigInfo.isNewMsg = isNewMsg;
                lownerConfigInfo.isShow = isShow;
            }
            cursor.close();
            db.close();

            // lowerId stays null when no row matched, so null is returned; unlike
            // getAllLowerConfigTask, a task with isShow not 0 is still returned here.
            if(!TextUtils.isEmpty(lownerConfigInfo.lowerId)) {
                return lownerConfigInfo;
            }
        }
        return null;
    }

    @Override
    public void updateLowerConfigTask(LownerConfigInfo info) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Without a database the update is only logged and skipped.
        if(db == null){
            Log.i("AllConfigTaskInfoHelper","-->updateLowerConfigTask打开db错误!");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("lowerId",info.lowerId);
        values.put("configTaskName",info.configTaskName);
        values.put("locaDbpath",info.locaDbpath);
        values.put("tableVersion",info.tableVersion);
        values.put("isNewMsg",info.isNewMsg);
        values.put("isShow",info.isShow);
        // Matches on lowerId and rewrites all six stored columns, lowerId included with its same
        // value; when no row matches, the table is left unchanged.
        db.update(BASE_TABLE_NAME,values,"lowerId = ?",new String[]{info.lowerId});
        db.close();
    }

    /**
     * Private so instances come only from getHelper, which passes the path and version stored by
     * init.
     */
    private AllConfigTaskInfoHelper(String dbPath, int dbVersion) {
        this.openHelper = new LownerConfigTaskOpenHelper(dbPath, dbVersion);
    }
}
