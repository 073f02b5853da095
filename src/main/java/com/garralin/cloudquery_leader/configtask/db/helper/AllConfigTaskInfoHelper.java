/*
 * Stores configuration-task records and task groups in one local SQLite file and reads them back,
 * through a single shared instance. init must run first: it records the folder, file path, version
 * and Context in static fields, and getHelper then builds the instance from them; clear drops the
 * instance so the next getHelper rebuilds it from the current static settings. Writes copy bean
 * fields one for one into the base and taskGroup tables. Reads copy rows back into beans and, when
 * a row names its own data file, open that file through ConfigTaskDataManager to add record
 * counts, filtered by area code when one is set. Each database method opens its own connection and
 * closes it before returning, so no connection is kept between calls.
 */
package com.garralin.cloudquery_leader.configtask.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.dao.AllConfigInfoDao;
import com.garralin.cloudquery_leader.configtask.db.dao.TaskGroupDao;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both DAO interfaces on one object, so records (table "base") and groups (table
 * "taskGroup") live in the same database file and go through the same open helper.
 */
public class AllConfigTaskInfoHelper implements AllConfigInfoDao<LownerConfigInfo>,
        TaskGroupDao<TaskGroup> {

    /**
     * File name appended to the folder given to init; both branches of init end with this name.
     */
    private static final String LOWNER_CONFIG_TASK_DB = "ALLCONFIG_TASK.db";
    /**
     * Full database file path; it stays null until init runs, and getHelper passes whatever it
     * holds at that moment to the constructor.
     */
    private static String dbPath;
    /**
     * Schema version handed to the open helper; like dbPath, it is read only when a new instance
     * is built.
     */
    private static int dbVersion;
    /**
     * One open helper per instance; every method asks it for a fresh readable or writable database
     * and closes that database itself.
     */
    private LownerConfigTaskOpenHelper openHelper;
    /**
     * volatile so the double-checked locking in getHelper cannot hand another thread a reference
     * to an instance whose constructor has not finished.
     */
    private static volatile AllConfigTaskInfoHelper helper;
    /**
     * Context saved by init; the read methods pass it to ConfigTaskDataManager, and init uses it
     * for the preferences fallback.
     */
    private static Context mContext;
    /**
     * Table for configuration-task records, keyed in queries by lowerId and also searched by
     * tableId, classId and parentId.
     */
    private static String BASE_TABLE_NAME = "base";
    /**
     * Table for task groups, keyed in queries by id.
     */
    private static String GROUP_TABLE_NAME = "taskGroup";

    /**
     * Private so that instances come only from getHelper; it only wraps the given path and version
     * in an open helper and does not open the database here.
     */
    private AllConfigTaskInfoHelper(String dbPath, int dbVersion) {
        openHelper = new LownerConfigTaskOpenHelper(dbPath, dbVersion);
    }

    /**
     * Only forgets the cached instance; the next getHelper builds a new one from the current
     * dbPath and dbVersion, for example after init has been called again with another folder.
     */
    public static void clear() {
        helper = null;
    }

    /**
     * Returns the shared instance, creating it lazily from the static settings, so init must have
     * run before the first call or the open helper receives a null path and a version of 0.
     */
    public static AllConfigTaskInfoHelper getHelper() {
        // The first check skips the lock once an instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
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
     * Sets the static configuration read by getHelper; it does not rebuild an existing instance,
     * so call clear afterwards if the settings change while an instance is cached.
     */
    public static void init(Context context, String dbPathDir, int version) {
        mContext = context;
        // Creates the folder before the path is built, so the open helper can create the database
        // file there later.
        File dir = new File(dbPathDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For example a folder "/data/tasks" gives "/data/tasks" + separator +
        // "ALLCONFIG_TASK.db".
        dbPath = dbPathDir + File.separator + LOWNER_CONFIG_TASK_DB;
        // When no folder is given, the path is rebuilt from the "configTaskPath" value in the
        // "user" preferences, and an empty string is used when that value is missing; this
        // overrides the path built just above.
        if (TextUtils.isEmpty(dbPathDir)) {
            dbPath = SharedPrefrencesUtil.getData(mContext, "user", "configTaskPath", "") + File.separator + LOWNER_CONFIG_TASK_DB;
        }
        dbVersion = version;
    }

    // Appends a classId condition for every group in the tree, each followed by "or".
    private void viewTree(StringBuilder curSql, List<TaskGroup> taskGroups) {
        // Depth-first walk: each group's condition comes before those of its children, so groups
        // a, b (child c) give " classId = 'a' or classId = 'c' or" order a, c, b only if c is
        // under a; every entry, leaf or not, ends with "or", which the caller trims.
        for (int i = 0; i < taskGroups.size(); i++) {
            // Any group whose id contains "empty" stands for records with no class, so it matches
            // a null or empty classId instead of an equal value.
            if (taskGroups.get(i).id.contains("empty")) {
                curSql.append(" classId is null or classId = '' ");
            } else {
                // sqlEscapeString wraps the id in single quotes and doubles any quote inside it,
                // so an id such as it's becomes 'it''s' inside the SQL text.
                curSql.append(" classId = ").append(DatabaseUtils.sqlEscapeString(taskGroups.get(i).id)).append(" ");
            }
            // Added after every entry with no space after it, so the last two characters of the
            // finished string are always "or" when at least one group was visited.
            curSql.append("or");
            // Recurses only into non-empty child lists, so a null or empty list ends that branch.
            if (CollectionUtil.isNotEmpty(taskGroups.get(i).taskGroups)) {
                viewTree(curSql, taskGroups.get(i).taskGroups);
            }
        }
    }

    /**
     * Inserts one record, but only when its locaDbpath contains SurveyApp.CONFIG_TASK_PATH;
     * otherwise it returns silently. synchronized serialises calls to this method on the shared
     * instance.
     */
    @Override
    public synchronized void addLowerConfigTask(LownerConfigInfo configInfo) {
        // Throws NullPointerException if locaDbpath is null, because contains is called on it
        // directly.
        if (!configInfo.locaDbpath.contains(SurveyApp.CONFIG_TASK_PATH)) {
            return;
        }

        // getWritableDatabase may create or upgrade the file through the open helper on first use.
        SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("lowerId", configInfo.lowerId);
            values.put("configTaskName", configInfo.configTaskName);
            values.put("locaDbpath", configInfo.locaDbpath);
            values.put("tableVersion", configInfo.tableVersion);
            values.put("isNewMsg", configInfo.isNewMsg);
            values.put("isShow", configInfo.isShow);
            values.put("mode", configInfo.mode);
            values.put("workArea", configInfo.workArea);
            values.put("areaCode", configInfo.areaCode);
            values.put("classId", configInfo.classId);
            values.put("tableId", configInfo.tableId);
            values.put("parentId", configInfo.parentId);
            values.put("enable", configInfo.enable);
            values.put("pacName", configInfo.pacName);
            values.put("args", configInfo.args);
            values.put("remark", configInfo.remark);
            // The insert result is ignored here, so a failed insert leaves no trace;
            // addLowerConfigTaskNew reports it instead.
            database.insert(BASE_TABLE_NAME, null, values);
            database.close();
        }
    }

    /**
     * Same path check and column mapping as addLowerConfigTask, but it reports the outcome: false
     * for a rejected path, a failed insert or a null database, true otherwise.
     */
    @Override
    public boolean addLowerConfigTaskNew(LownerConfigInfo configInfo) {
        if (!configInfo.locaDbpath.contains(SurveyApp.CONFIG_TASK_PATH)) {
            return false;
        }

        SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("lowerId", configInfo.lowerId);
            values.put("configTaskName", configInfo.configTaskName);
            values.put("locaDbpath", configInfo.locaDbpath);
            values.put("tableVersion", configInfo.tableVersion);
            values.put("isNewMsg", configInfo.isNewMsg);
            values.put("isShow", configInfo.isShow);
            values.put("mode", configInfo.mode);
            values.put("workArea", configInfo.workArea);
            values.put("areaCode", configInfo.areaCode);
            values.put("classId", configInfo.classId);
            values.put("tableId", configInfo.tableId);
            values.put("parentId", configInfo.parentId);
            values.put("enable", configInfo.enable);
            values.put("pacName", configInfo.pacName);
            values.put("args", configInfo.args);
            values.put("remark", configInfo.remark);
            // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
            // inserted.
            long id = database.insert(BASE_TABLE_NAME, null, values);
            database.close();
            // The database is already closed by this point, so the result is taken only from the
            // id kept in a local variable.
            if (id != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inserts one group row with the bean's own id; no path check applies to groups.
     */
    @Override
    public void addTaskGroup(TaskGroup taskGroup) {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("id", taskGroup.id);
            values.put("name", taskGroup.name);
            values.put("parentId", taskGroup.parentId);
            values.put("userId", taskGroup.userId);
            values.put("createDate", taskGroup.createDate);
            values.put("enable", taskGroup.enable);
            values.put("pacName", taskGroup.pacName);
            values.put("args", taskGroup.args);
            values.put("remark", taskGroup.remark);
            values.put("imgUrl", taskGroup.imgUrl);
            // The insert result is ignored, so a row that fails, for example on a constraint in
            // the table definition, is dropped silently.
            database.insert(GROUP_TABLE_NAME, null, values);
            database.close();
        }
    }

    /**
     * Passing null as the where clause deletes every row in the group table.
     */
    @Override
    public void clearTaskGroup() {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database != null) {
            database.delete(GROUP_TABLE_NAME, null, null);
            database.close();
        }
    }

    /**
     * Deletes every record row whose lowerId equals the argument; no rows are removed if none
     * match.
     */
    @Override
    public void deleteLowerConfigTask(String lowerId) {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database != null) {
            database.delete(BASE_TABLE_NAME, "lowerId = ?", new String[]{lowerId});
            database.close();
        }
    }

    /**
     * Deletes the group row or rows with the given id; records that point to this group through
     * classId are not touched.
     */
    @Override
    public void deleteTaskGroup(String groupId) {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database != null) {
            database.delete(GROUP_TABLE_NAME, "id = ?", new String[]{groupId});
            database.close();
        }
    }

    /**
     * Lists top-level records (parentId empty or null) whose isShow is 0, each with counts read
     * from its own data file; it returns null only when no database could be opened.
     */
    @Override
    public List<LownerConfigInfo> getAllLowerConfigTask() {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database != null) {
            // Rows with a non-empty parentId are children and are fetched separately through
            // getLowerConfigTaskByParentId.
            Cursor cursor = database.rawQuery("select * from " + BASE_TABLE_NAME + " where parentId = '' " +
                    "or parentId is null ", null);
            List<LownerConfigInfo> lownerConfigInfos = new ArrayList<>();
            // Columns are looked up by name on each row, so the mapping does not depend on column
            // order in the table.
            while (cursor.moveToNext()) {
                LownerConfigInfo lownerGroupInfo = new LownerConfigInfo();
                String groupId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String groupName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String localDbPath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int iMode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));

                lownerGroupInfo.lowerId = groupId;
                lownerGroupInfo.configTaskName = groupName;
                lownerGroupInfo.locaDbpath = localDbPath;
                lownerGroupInfo.tableVersion = tableVersion;
                lownerGroupInfo.isNewMsg = isNewMsg;
                lownerGroupInfo.isShow = isShow;
                lownerGroupInfo.mode = iMode;
                lownerGroupInfo.workArea = workArea;
                lownerGroupInfo.areaCode = areaCode;
                lownerGroupInfo.classId = classId;
                lownerGroupInfo.tableId = tableId;
                lownerGroupInfo.parentId = parentId;
                lownerGroupInfo.enable = enable;
                lownerGroupInfo.pacName = pacName;
                lownerGroupInfo.args = args;
                lownerGroupInfo.remark = remark;

                // Counts are filled only when the path is set and the file exists; otherwise
                // totolTuben, updatedTuben and myTuban keep the bean's defaults.
                if (!TextUtils.isEmpty(localDbPath) && new File(localDbPath).exists()) {
                    // The data table is named after the file: "/x/abc.db" gives "abc.db", and
                    // dropping the 3 characters of ".db" gives "abc"; a name without that suffix
                    // is used whole.
                    String table = new File(localDbPath).getName();
                    if (table.endsWith(".db")) {
                        table = table.substring(0, table.length() - 3);
                    }
                    // A new ConfigTaskDataManager is built for every row, so each record's counts
                    // come from its own file and table.
                    ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, localDbPath, table);
                    int selectDatasSize;
                    // With no area code the manager's unfiltered count is used; with one, records
                    // are matched by a LIKE on the area-code column.
                    if (TextUtils.isEmpty(areaCode)) {
                        selectDatasSize = dataManager.selectDatasSize();
                    } else {
                        // For areaCode "4201" the filter is " f_xzqdmsys like '%4201%'", so the
                        // code may appear anywhere in the column value.
                        selectDatasSize = dataManager.selectDatasSize(" f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        // A -1 from the f_xzqdmsys query leads to the same filter on f_xzqdm; a -1
                        // from this second query is stored as the count as it is.
                        if (selectDatasSize == -1) {
                            selectDatasSize = dataManager.selectDatasSize(" f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                    }
                    lownerGroupInfo.totolTuben = selectDatasSize;

                    int updateSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        updateSize = dataManager.selectUpdatedDatasSize();
                    } else {
                        // Updated count: records whose f_status is 4 or 5 within the same area
                        // filter, with the same f_xzqdmsys then f_xzqdm fallback.
                        updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (updateSize == -1) {
                            updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                    }
                    lownerGroupInfo.updatedTuben = updateSize;

                    // The own-record count is computed only for mode 2; for other modes myTuban
                    // keeps its default.
                    if (lownerGroupInfo.mode == 2) {
                        int mySize;
                        if (TextUtils.isEmpty(areaCode)) {
                            mySize = dataManager.selectMyDatasSize();
                        } else {
                            // Own records are those with f_ismycreate = 1 or f_ismy = 1, limited
                            // to the area in the same way as the other counts.
                            mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            if (mySize == -1) {
                                mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            }
                        }

                        // Unlike the other counts, a -1 here is not stored, so myTuban keeps its
                        // previous value.
                        if (mySize != -1) {
                            lownerGroupInfo.myTuban = mySize;
                        }
                    }
                }
                // The isShow check runs after the counts, so hidden records still cost a query on
                // their data file before being dropped.
                if (lownerGroupInfo.isShow == 0) {
                    lownerConfigInfos.add(lownerGroupInfo);
                }
            }
            // Cursor and database are closed only after the whole loop has run, since the cursor
            // reads from the open database.
            cursor.close();
            database.close();
            return lownerConfigInfos;
        }
        // null means the database could not be opened; an empty list means no visible top-level
        // record was found.
        return null;
    }

    /**
     * Returns every group row as a flat list with no ordering clause; the taskGroups child lists
     * are not filled here, so any tree must be built by the caller from parentId.
     */
    @Override
    public List<TaskGroup> getAllTaskGroup() {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database != null) {
            // No filter, so every group row, including groups with a parentId, is returned.
            Cursor cursor = database.rawQuery("select * from " + GROUP_TABLE_NAME, null);
            List<TaskGroup> taskGroups = new ArrayList<>();
            while (cursor.moveToNext()) {
                TaskGroup taskGroup = new TaskGroup();
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String createDate = cursor.getString(cursor.getColumnIndex("createDate"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                String imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));

                taskGroup.id = id;
                taskGroup.name = name;
                taskGroup.parentId = parentId;
                taskGroup.userId = userId;
                taskGroup.createDate = createDate;
                taskGroup.enable = enable;
                taskGroup.pacName = pacName;
                taskGroup.args = args;
                taskGroup.remark = remark;
                taskGroup.imgUrl = imgUrl;
                taskGroups.add(taskGroup);
            }

            cursor.close();
            database.close();
            return taskGroups;
        }
        // null here means the database could not be opened, as distinct from an empty list when
        // the table has no rows.
        return null;
    }

    /**
     * Looks up one record by lowerId and returns it with its counts, or null when no row has that
     * id or the found row has an empty lowerId.
     */
    @Override
    public LownerConfigInfo getLowerConfigTask(String lownerTaskId) {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database != null) {
            String sql = "select * from " + BASE_TABLE_NAME + " where lowerId = ?";
            // String.valueOf turns a null id into the text "null", so a null argument matches only
            // a row whose lowerId is that literal text.
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(lownerTaskId)});
            // One bean is reused for every matching row, so if the id appears more than once the
            // last row's columns win.
            LownerConfigInfo configInfo = new LownerConfigInfo();
            while (cursor.moveToNext()) {
                String configTaskId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String configTaskName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String localDbPath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int iMode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                // Unlike the list reads, this only checks that the path is non-empty and does not
                // test that the file exists before opening the data manager, and it does not
                // filter on isShow.
                if (!TextUtils.isEmpty(localDbPath)) {
                    String table = new File(localDbPath).getName();
                    if (table.endsWith(".db")) {
                        table = table.substring(0, table.length() - 3);
                    }
                    ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, localDbPath, table);
                    int selectDatasSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        selectDatasSize = dataManager.selectDatasSize();
                    } else {
                        selectDatasSize = dataManager.selectDatasSize(" f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (selectDatasSize == -1) {
                            selectDatasSize = dataManager.selectDatasSize(" f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                    }

                    configInfo.totolTuben = selectDatasSize;

                    int updateSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        updateSize = dataManager.selectUpdatedDatasSize();

                    } else {
                        updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (updateSize == -1) {
                            updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                    }
                    configInfo.updatedTuben = updateSize;

                    if (iMode == 2) {
                        int mySize;
                        if (TextUtils.isEmpty(areaCode)) {
                            mySize = dataManager.selectMyDatasSize();
                        } else {
                            mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            if (mySize == -1) {
                                mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            }
                        }

                        if (mySize != -1) {
                            configInfo.myTuban = mySize;
                        }
                    }
                }

                // The columns are copied after the counts, so the count fields come from this
                // row's data file and the other fields from its columns.
                configInfo.lowerId = configTaskId;
                configInfo.configTaskName = configTaskName;
                configInfo.locaDbpath = localDbPath;
                configInfo.tableVersion = tableVersion;
                configInfo.isNewMsg = isNewMsg;
                configInfo.isShow = isShow;
                configInfo.mode = iMode;
                configInfo.workArea = workArea;
                configInfo.areaCode = areaCode;
                configInfo.classId = classId;
                configInfo.tableId = tableId;
                configInfo.parentId = parentId;
                configInfo.enable = enable;
                configInfo.pacName = pacName;
                configInfo.args = args;
                configInfo.remark = remark;
            }
            cursor.close();
            database.close();
            // The lowerId check tells "found" from "not found": with no rows the reused bean keeps
            // an empty lowerId and null is returned.
            if (!TextUtils.isEmpty(configInfo.lowerId)) {
                return configInfo;
            }
        }

        return null;
    }

    /**
     * Lists visible top-level records whose classId matches the given group or any group below it
     * in its taskGroups tree; an id containing "empty" matches records with no class.
     */
    @Override
    public List<LownerConfigInfo> getLowerConfigTaskByClass(TaskGroup taskGroup) {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database != null) {
            StringBuilder curSql = new StringBuilder();
            // Parentheses keep the parentId test apart from the chain of OR conditions added
            // below, since AND binds tighter than OR in SQL.
            curSql.append(" where (parentId = '' or parentId is null) and ( ");
            // With children, the group's own condition is followed by one condition per
            // descendant, all joined by "or".
            if (CollectionUtil.isNotEmpty(taskGroup.taskGroups)) {
                if (taskGroup.id.contains("empty")) {
                    curSql.append(" classId is null or classId = '' ");
                } else {
                    curSql.append(" classId = ").append(DatabaseUtils.sqlEscapeString(taskGroup.id)).append(" ");
                }
                // Joins the group's own condition to the first descendant condition added by
                // viewTree.
                curSql.append("or");
                viewTree(curSql, taskGroup.taskGroups);
                // The two deletions remove the trailing "or" left by viewTree; for group a with
                // child b the text ends " classId = 'a' or classId = 'b' " before the closing
                // parenthesis.
                curSql.deleteCharAt(curSql.length() - 1);
                curSql.deleteCharAt(curSql.length() - 1);
            } else {
                if (taskGroup.id.contains("empty")) {
                    curSql.append(" classId is null or classId = '' ");
                } else {
                    curSql.append(" classId = ").append(DatabaseUtils.sqlEscapeString(taskGroup.id)).append(" ");
                }
            }
            // Closes the group opened by "and (", giving for example " where (parentId = '' or
            // parentId is null) and (  classId = 'a'  ) ".
            curSql.append(" ) ");

            // Group ids are escaped with sqlEscapeString when the text is built, which is why no
            // bind arguments are passed here.
            Cursor cursor = database.rawQuery("select * from " + BASE_TABLE_NAME + curSql.toString()
                    , null);
            List<LownerConfigInfo> lownerGroupInfos = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo lownerGroupInfo = new LownerConfigInfo();
                String groupId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String groupName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String localDbPath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int iMode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));

                lownerGroupInfo.lowerId = groupId;
                lownerGroupInfo.configTaskName = groupName;
                lownerGroupInfo.locaDbpath = localDbPath;
                lownerGroupInfo.tableVersion = tableVersion;
                lownerGroupInfo.isNewMsg = isNewMsg;
                lownerGroupInfo.isShow = isShow;
                lownerGroupInfo.mode = iMode;
                lownerGroupInfo.workArea = workArea;
                lownerGroupInfo.areaCode = areaCode;
                lownerGroupInfo.classId = classId;
                lownerGroupInfo.tableId = tableId;
                lownerGroupInfo.parentId = parentId;
                lownerGroupInfo.enable = enable;
                lownerGroupInfo.pacName = pacName;
                lownerGroupInfo.args = args;
                lownerGroupInfo.remark = remark;

                if (!TextUtils.isEmpty(localDbPath) && new File(localDbPath).exists()) {
                    String table = new File(localDbPath).getName();
                    if (table.endsWith(".db")) {
                        table = table.substring(0, table.length() - 3);
                    }
                    ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, localDbPath, table);
                    int selectDatasSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        selectDatasSize = dataManager.selectDatasSize();
                        lownerGroupInfo.totolTuben = selectDatasSize;
                    } else {
                        selectDatasSize = dataManager.selectDatasSize(" f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (selectDatasSize == -1) {
                            selectDatasSize = dataManager.selectDatasSize(" f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                        lownerGroupInfo.totolTuben = selectDatasSize;

                    }
                    int updateSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        updateSize = dataManager.selectUpdatedDatasSize();
                    } else {
                        updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (updateSize == -1) {
                            updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                    }
                    lownerGroupInfo.updatedTuben = updateSize;

                    if (lownerGroupInfo.mode == 2) {
                        int mySize;
                        if (TextUtils.isEmpty(areaCode)) {
                            mySize = dataManager.selectMyDatasSize();
                        } else {
                            mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            if (mySize == -1) {
                                mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            }
                        }

                        if (mySize != -1) {
                            lownerGroupInfo.myTuban = mySize;
                        }
                    }
                }
                // Same visibility rule as the other list reads: only isShow 0 records are
                // returned.
                if (lownerGroupInfo.isShow == 0) {
                    lownerGroupInfos.add(lownerGroupInfo);
                }
            }

            cursor.close();
            database.close();
            return lownerGroupInfos;
        }
        return null;
    }

    /**
     * Lists visible top-level records with exactly the given classId; children of a group are not
     * included, unlike getLowerConfigTaskByClass.
     */
    @Override
    public List<LownerConfigInfo> getLowerConfigTaskByClassId(String classId) {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database != null) {
            // classId is bound as an argument, so an empty string matches only empty values and
            // not null ones; getLowerConfigTasksEmptyClassId covers both.
            Cursor cursor = database.rawQuery("select * from " + BASE_TABLE_NAME
                    + " where classId = ? and (parentId = '' or parentId is null) ", new String[]{classId});
            List<LownerConfigInfo> lownerGroupInfos = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo lownerGroupInfo = new LownerConfigInfo();
                String groupId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String groupName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String localDbPath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int iMode = cursor.getInt(cursor.getColumnIndex("mode"));
                String cId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));

                lownerGroupInfo.lowerId = groupId;
                lownerGroupInfo.configTaskName = groupName;
                lownerGroupInfo.locaDbpath = localDbPath;
                lownerGroupInfo.tableVersion = tableVersion;
                lownerGroupInfo.isNewMsg = isNewMsg;
                lownerGroupInfo.isShow = isShow;
                lownerGroupInfo.mode = iMode;
                lownerGroupInfo.workArea = workArea;
                lownerGroupInfo.areaCode = areaCode;
                lownerGroupInfo.classId = cId;
                lownerGroupInfo.tableId = tableId;
                lownerGroupInfo.parentId = parentId;
                lownerGroupInfo.enable = enable;
                lownerGroupInfo.pacName = pacName;
                lownerGroupInfo.args = args;
                lownerGroupInfo.remark = remark;

                // Counts are filled in the same way as in getAllLowerConfigTask, and only when the
                // data file exists.
                if (!TextUtils.isEmpty(localDbPath) && new File(localDbPath).exists()) {
                    String table = new File(localDbPath).getName();
                    if (table.endsWith(".db")) {
                        table = table.substring(0, table.length() - 3);
                    }
                    ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, localDbPath, table);
                    int selectDatasSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        selectDatasSize = dataManager.selectDatasSize();
                        lownerGroupInfo.totolTuben = selectDatasSize;
                    } else {
                        selectDatasSize = dataManager.selectDatasSize(" f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (selectDatasSize == -1) {
                            selectDatasSize = dataManager.selectDatasSize(" f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                        lownerGroupInfo.totolTuben = selectDatasSize;

                    }
                    int updateSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        updateSize = dataManager.selectUpdatedDatasSize();
                    } else {
                        updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (updateSize == -1) {
                            updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                    }
                    lownerGroupInfo.updatedTuben = updateSize;

                    if (lownerGroupInfo.mode == 2) {
                        int mySize;
                        if (TextUtils.isEmpty(areaCode)) {
                            mySize = dataManager.selectMyDatasSize();
                        } else {
                            mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            if (mySize == -1) {
                                mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            }
                        }

                        if (mySize != -1) {
                            lownerGroupInfo.myTuban = mySize;
                        }
                    }
                }
                // Rows with isShow other than 0 are skipped after their counts are read.
                if (lownerGroupInfo.isShow == 0) {
                    lownerGroupInfos.add(lownerGroupInfo);
                }
            }

            cursor.close();
            database.close();
            return lownerGroupInfos;
        }
        return null;
    }

    /**
     * Lists the visible child records of one parent record; the parentId column is not read from
     * the row, because every returned row matched the argument.
     */
    @Override
    public List<LownerConfigInfo> getLowerConfigTaskByParentId(String parentId) {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database != null) {
            // No top-level condition here, so only rows whose parentId equals the argument are
            // returned.
            Cursor cursor = database.rawQuery("select * from " + BASE_TABLE_NAME + " where parentId = ? ", new String[]{parentId});
            List<LownerConfigInfo> lownerGroupInfos = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo lownerGroupInfo = new LownerConfigInfo();
                String groupId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String groupName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String localDbPath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int iMode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));

                lownerGroupInfo.lowerId = groupId;
                lownerGroupInfo.configTaskName = groupName;
                lownerGroupInfo.locaDbpath = localDbPath;
                lownerGroupInfo.tableVersion = tableVersion;
                lownerGroupInfo.isNewMsg = isNewMsg;
                lownerGroupInfo.isShow = isShow;
                lownerGroupInfo.mode = iMode;
                lownerGroupInfo.workArea = workArea;
                lownerGroupInfo.areaCode = areaCode;
                lownerGroupInfo.classId = classId;
                lownerGroupInfo.tableId = tableId;
                // Set from the method argument, which equals the column value for every row the
                // query returned.
                lownerGroupInfo.parentId = parentId;
                lownerGroupInfo.enable = enable;
                lownerGroupInfo.pacName = pacName;
                lownerGroupInfo.args = args;
                lownerGroupInfo.remark = remark;

                // Counts follow the same rules as the other list reads: area filter with fallback
                // column, and the own count only for mode 2.
                if (!TextUtils.isEmpty(localDbPath) && new File(localDbPath).exists()) {
                    String table = new File(localDbPath).getName();
                    if (table.endsWith(".db")) {
                        table = table.substring(0, table.length() - 3);
                    }
                    ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, localDbPath, table);
                    int selectDatasSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        selectDatasSize = dataManager.selectDatasSize();
                        lownerGroupInfo.totolTuben = selectDatasSize;
                    } else {
                        selectDatasSize = dataManager.selectDatasSize(" f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (selectDatasSize == -1) {
                            selectDatasSize = dataManager.selectDatasSize(" f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                        lownerGroupInfo.totolTuben = selectDatasSize;

                    }
                    int updateSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        updateSize = dataManager.selectUpdatedDatasSize();
                    } else {
                        updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (updateSize == -1) {
                            updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                    }
                    lownerGroupInfo.updatedTuben = updateSize;

                    if (lownerGroupInfo.mode == 2) {
                        int mySize;
                        if (TextUtils.isEmpty(areaCode)) {
                            mySize = dataManager.selectMyDatasSize();
                        } else {
                            mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            if (mySize == -1) {
                                mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            }
                        }

                        if (mySize != -1) {
                            lownerGroupInfo.myTuban = mySize;
                        }
                    }
                }
                if (lownerGroupInfo.isShow == 0) {
                    lownerGroupInfos.add(lownerGroupInfo);
                }
            }

            cursor.close();
            database.close();
            return lownerGroupInfos;
        }
        return null;
    }

    /**
     * Looks up one record by tableId, with the same rules as getLowerConfigTask: last matching row
     * wins, no isShow filter, and null when no row is found.
     */
    @Override
    public LownerConfigInfo getLowerConfigTaskByTableId(String tableId) {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database != null) {
            String sql = "select * from " + BASE_TABLE_NAME + " where tableId = ?";
            // A null tableId becomes the text "null" through String.valueOf and so matches only
            // that literal value.
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(tableId)});
            LownerConfigInfo configInfo = new LownerConfigInfo();
            while (cursor.moveToNext()) {
                String configTaskId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String configTaskName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String localDbPath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int iMode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                // Only a non-empty path is required here; the file is not checked for existence
                // before ConfigTaskDataManager is created.
                if (!TextUtils.isEmpty(localDbPath)) {
                    String table = new File(localDbPath).getName();
                    if (table.endsWith(".db")) {
                        table = table.substring(0, table.length() - 3);
                    }
                    ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, localDbPath, table);
                    int selectDatasSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        selectDatasSize = dataManager.selectDatasSize();
                    } else {
                        selectDatasSize = dataManager.selectDatasSize(" f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (selectDatasSize == -1) {
                            selectDatasSize = dataManager.selectDatasSize(" f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                    }
                    configInfo.totolTuben = selectDatasSize;

                    int updateSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        updateSize = dataManager.selectUpdatedDatasSize();
                    } else {
                        updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (updateSize == -1) {
                            updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                    }
                    configInfo.updatedTuben = updateSize;

                    if (iMode == 2) {
                        int mySize;
                        if (TextUtils.isEmpty(areaCode)) {
                            mySize = dataManager.selectMyDatasSize();
                        } else {
                            mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            if (mySize == -1) {
                                mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            }
                        }

                        if (mySize != -1) {
                            configInfo.myTuban = mySize;
                        }
                    }
                }

                configInfo.lowerId = configTaskId;
                configInfo.configTaskName = configTaskName;
                configInfo.locaDbpath = localDbPath;
                configInfo.tableVersion = tableVersion;
                configInfo.isNewMsg = isNewMsg;
                configInfo.isShow = isShow;
                configInfo.mode = iMode;
                configInfo.workArea = workArea;
                configInfo.areaCode = areaCode;
                configInfo.classId = classId;
                // tableId comes from the argument rather than the row, since the query returned
                // only rows equal to it.
                configInfo.tableId = tableId;
                configInfo.parentId = parentId;
                configInfo.enable = enable;
                configInfo.pacName = pacName;
                configInfo.args = args;
                configInfo.remark = remark;
            }
            cursor.close();
            database.close();
            // The reused bean keeps an empty lowerId when no row matched, which is how a missing
            // record becomes null.
            if (!TextUtils.isEmpty(configInfo.lowerId)) {
                return configInfo;
            }
        }

        return null;
    }

    /**
     * Lists visible top-level records that belong to no class, that is with classId empty or null.
     */
    @Override
    public List<LownerConfigInfo> getLowerConfigTasksEmptyClassId() {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database != null) {
            // Both empty and null are tested because classId may be stored either way, for example
            // when inserted from a bean whose classId was never set.
            Cursor cursor = database.rawQuery("select * from " + BASE_TABLE_NAME +
                            " where (classId = '' or classId is null) and (parentId = '' or parentId is null) ",
                    null);
            List<LownerConfigInfo> lownerGroupInfos = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo lownerGroupInfo = new LownerConfigInfo();
                String groupId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String groupName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String localDbPath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int iMode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));

                lownerGroupInfo.lowerId = groupId;
                lownerGroupInfo.configTaskName = groupName;
                lownerGroupInfo.locaDbpath = localDbPath;
                lownerGroupInfo.tableVersion = tableVersion;
                lownerGroupInfo.isNewMsg = isNewMsg;
                lownerGroupInfo.isShow = isShow;
                lownerGroupInfo.mode = iMode;
                lownerGroupInfo.workArea = workArea;
                lownerGroupInfo.areaCode = areaCode;
                lownerGroupInfo.classId = classId;
                lownerGroupInfo.tableId = tableId;
                lownerGroupInfo.parentId = parentId;
                lownerGroupInfo.enable = enable;
                lownerGroupInfo.pacName = pacName;
                lownerGroupInfo.args = args;
                lownerGroupInfo.remark = remark;

                if (!TextUtils.isEmpty(localDbPath) && new File(localDbPath).exists()) {
                    String table = new File(localDbPath).getName();
                    if (table.endsWith(".db")) {
                        table = table.substring(0, table.length() - 3);
                    }
                    ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, localDbPath, table);
                    int selectDatasSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        selectDatasSize = dataManager.selectDatasSize();
                        lownerGroupInfo.totolTuben = selectDatasSize;
                    } else {
                        selectDatasSize = dataManager.selectDatasSize(" f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (selectDatasSize == -1) {
                            selectDatasSize = dataManager.selectDatasSize(" f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                        lownerGroupInfo.totolTuben = selectDatasSize;
                    }

                    int updateSize;
                    if (TextUtils.isEmpty(areaCode)) {
                        updateSize = dataManager.selectUpdatedDatasSize();
                    } else {
                        updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        if (updateSize == -1) {
                            updateSize = dataManager.selectDatasSize(" (f_status = 4 or f_status = 5) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                        }
                    }
                    lownerGroupInfo.updatedTuben = updateSize;

                    if (lownerGroupInfo.mode == 2) {
                        int mySize;
                        if (TextUtils.isEmpty(areaCode)) {
                            mySize = dataManager.selectMyDatasSize();
                        } else {
                            mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdmsys like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            if (mySize == -1) {
                                mySize = dataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and f_xzqdm like " + DatabaseUtils.sqlEscapeString("%" + areaCode + "%"), null);
                            }
                        }
                        if (mySize != -1) {
                            lownerGroupInfo.myTuban = mySize;
                        }
                    }
                }
                // Only visible records are added; the counts of hidden ones are computed and then
                // discarded.
                if (lownerGroupInfo.isShow == 0) {
                    lownerGroupInfos.add(lownerGroupInfo);
                }
            }

            cursor.close();
            database.close();
            return lownerGroupInfos;
        }
        return null;
    }


    /**
     * Overwrites every stored column of the record whose lowerId matches the bean's; nothing
     * changes when no row matches, and no path check is made here, unlike the insert methods.
     */
    @Override
    public void updateLowerConfigTask(LownerConfigInfo configInfo) {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        // A failure to open the database is only logged, so the caller cannot tell whether the
        // update happened.
        if (database == null) {
            Log.i("AllConfigTaskInfoHelper", "-->updateLowerConfigTask打开db错误!");
            return;
        }

        ContentValues values = new ContentValues();
        // lowerId is written back with the same value used in the where clause, so the key itself
        // does not change.
        values.put("lowerId", configInfo.lowerId);
        values.put("configTaskName", configInfo.configTaskName);
        values.put("locaDbpath", configInfo.locaDbpath);
        values.put("tableVersion", configInfo.tableVersion);
        values.put("isNewMsg", configInfo.isNewMsg);
        values.put("isShow", configInfo.isShow);
        values.put("mode", configInfo.mode);
        values.put("workArea", configInfo.workArea);
        values.put("areaCode", configInfo.areaCode);
        values.put("classId", configInfo.classId);
        values.put("tableId", configInfo.tableId);
        values.put("parentId", configInfo.parentId);
        values.put("enable", configInfo.enable);
        values.put("pacName", configInfo.pacName);
        values.put("args", configInfo.args);
        values.put("remark", configInfo.remark);
        // All rows with this lowerId are updated; the affected row count is not returned.
        database.update(BASE_TABLE_NAME, values, "lowerId = ?", new String[]{configInfo.lowerId});
        database.close();
    }

    /**
     * Overwrites every column of the group row with the bean's id; a failure to open the database
     * returns silently and a missing row is left as it is.
     */
    @Override
    public void updateTaskGroup(TaskGroup taskGroup) {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        // Unlike updateLowerConfigTask, this failure is not logged.
        if (database == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("id", taskGroup.id);
        values.put("name", taskGroup.name);
        values.put("parentId", taskGroup.parentId);
        values.put("userId", taskGroup.userId);
        values.put("createDate", taskGroup.createDate);
        values.put("enable", taskGroup.enable);
        values.put("pacName", taskGroup.pacName);
        values.put("args", taskGroup.args);
        values.put("remark", taskGroup.remark);
        values.put("imgUrl", taskGroup.imgUrl);
        // The id is both written and used as the key, so a group cannot be renamed to a new id
        // through this method.
        database.update(GROUP_TABLE_NAME, values, "id = ?", new String[]{taskGroup.id});
        database.close();
    }

}
