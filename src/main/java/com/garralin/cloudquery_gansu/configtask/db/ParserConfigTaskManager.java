/*
 * Brings local per-task databases in line with a downloaded configuration database. parserTask
 * reads every task definition and its field list from the database at configTaskInfoPath, then
 * looks up each task's local record by f_bizid. A missing record, path or file leads to
 * createNewTask. An older local tableVersion migrates the local rows through updateTableAndDatas
 * and rebuilds the local file, while an equal or newer version copies the source rows into the
 * local database. One StringBuffer collects messages from every helper call, and initContext must
 * run before parserTask because the broadcast and the data managers use the static context.
 */
package com.garralin.cloudquery_gansu.configtask.db;

import android.content.Context;
import android.content.Intent;

import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_gansu.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_gansu.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_gansu.configtask.db.helper.DealAndUpateHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParserConfigTaskManager {

    /**
     * Lazily created by getInstance; the instance holds no state of its own, only the static
     * context is shared.
     */
    private static ParserConfigTaskManager parserConfigTaskManager;
    /**
     * Shared by every caller: createNewTask broadcasts with it and parserTask hands it to
     * ConfigTaskDataManager, so it is null until initContext is called.
     */
    private static Context mContext;

    private ParserConfigTaskManager() {
    }

    public static ParserConfigTaskManager getInstance() {
        // Checks again under the class lock so that only the first caller constructs the instance.
        if (parserConfigTaskManager == null) {
            synchronized (ParserConfigTaskManager.class) {
                if (parserConfigTaskManager == null) {
                    parserConfigTaskManager = new ParserConfigTaskManager();
                }
            }
        }
        return parserConfigTaskManager;
    }

    public static void initContext(Context context) {
        mContext = context;
    }

    /**
     * 新建任务
     */
    private void createNewTask(ConfigTaskInfo configTaskInfo, String lownerId, ConfigTaskDao configTaskDao, StringBuffer sb) throws IOException {
        //创建本地数据库
        File file = new File(SurveyApp.CONFIG_TASK_PATH);
        // The task directory and an empty database file are created before copying, so the copy
        // step has an existing target path.
        if (!file.exists()) {
            file.mkdirs();
        }
        File dbFile = new File(file, configTaskInfo.f_tablename + ".db");
        if (!dbFile.exists()) {
            dbFile.createNewFile();
        }

        // Everything after the copy runs only if it reports success; on failure the empty file
        // stays on disk, no local record is written and no broadcast is sent.
        boolean b = configTaskDao.copyDbFileAndRename(dbFile.getAbsolutePath(), sb);
        if (b) {
            DealAndUpateHelper dealAndUpateHelper = new DealAndUpateHelper(dbFile.getAbsolutePath(), configTaskInfo);
            dealAndUpateHelper.dealOtherTables(sb);

            //添加多媒体相关表
            dealAndUpateHelper.addMediaTables(sb);


            LownerConfigInfo lownerConfInfo = new LownerConfigInfo();
            lownerConfInfo.lowerId = lownerId;
            lownerConfInfo.locaDbpath = dbFile.getAbsolutePath();
            lownerConfInfo.configTaskName = configTaskInfo.f_bizname;
            lownerConfInfo.tableVersion = configTaskInfo.f_tableversion;
            // A new record starts with isShow and isNewMsg at 0; its tableVersion is what
            // parserTask later compares with the source f_tableversion.
            lownerConfInfo.isShow = 0;
            lownerConfInfo.isNewMsg = 0;
            AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(lownerConfInfo);

            // Announces the new task with the action new.msg.config to any registered receiver.
            Intent intent = new Intent("new.msg.config");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 更新表和数据
     */
    private void updateTableAndDatas(ConfigTaskDataManager upManager, ConfigTaskDataManager loManager, ConfigTaskInfo configTaskInfo, Map<ConfigTaskInfo, List<TaskField>> mapUp, StringBuffer sb) {
        // The table name is concatenated into the query, which selects every row of the task's
        // table.
        String upsql = "select * from " + configTaskInfo.f_tablename;

        //先查询所有的数据，并且替换字段重新生成数据结构
        List<ConfigTaskTuban> configTaskTubans = loManager.selectDatas(upsql, sb);
        // With no local rows, whether null or empty, nothing is migrated or inserted.
        if (configTaskTubans != null && configTaskTubans.size() != 0) {
            List<TaskField> taskUpFields = mapUp.get(configTaskInfo);

            // The local schema is taken from the first row, so all rows are assumed to carry the
            // same fields.
            List<TaskField> loFields = configTaskTubans.get(0).getTaskFields();
            List<TaskField> upTaskFields = new ArrayList<>();
            // Fields are matched only by f_fieldname with case-sensitive equals. Example: source
            // fields a, b, c against local fields a, d give new fields b and c here and the
            // deleted field d in the next loop.
            for (int i = 0; i < taskUpFields.size(); i++) {
                TaskField taskField = taskUpFields.get(i);
                boolean flag = true;
                for (int j = 0; j < loFields.size(); j++) {
                    if (taskField.f_fieldname.equals(loFields.get(j).f_fieldname)) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {//表示是个新字段
                    upTaskFields.add(taskField);
                }
            }

            List<TaskField> delTaskFields = new ArrayList<>();
            for (int i = 0; i < loFields.size(); i++) {
                TaskField taskField = loFields.get(i);
                boolean flag = true;
                for (int j = 0; j < taskUpFields.size(); j++) {
                    if (taskField.f_fieldname.equals(taskUpFields.get(j).f_fieldname)) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {//表示是个删除字段
                    delTaskFields.add(taskField);
                }
            }

            //重新处理，赋默认值，插入数据库
            for (ConfigTaskTuban configTaskTuban : configTaskTubans) {
                List<TaskField> otf = configTaskTuban.getTaskFields();
                if (upTaskFields != null && upTaskFields.size() != 0) {
                    //新增的字段，按类型设置默认值
                    for (TaskField taskField : upTaskFields) {
                        // Text-like and unknown types get an empty string, the numeric types get
                        // the Integer 0 and blob gets an empty byte array; the value is set on the
                        // field object before it is appended to the row.
                        Object setObject = "";
                        switch (taskField.f_fieldtype) {
                            case "varchar":
                            case "text":
                            case "geometry":
                                setObject = "";
                                taskField.setValue(setObject);
                                break;
                            case "int":
                            case "int4":
                            case "double":
                            case "decimal":
                                setObject = 0;
                                taskField.setValue(setObject);
                                break;
                            case "blob":
                                setObject = new byte[0];
                                taskField.setValue(setObject);
                                break;
                            default:
                                setObject = "";
                                taskField.setValue(setObject);
                                break;
                        }
                        otf.add(taskField);
                    }
                }
                //删除的字段，删掉多余的字段即可
                if (delTaskFields != null && delTaskFields.size() != 0) {
                    // An iterator is used so fields can be removed from the row's list while
                    // walking it without a ConcurrentModificationException.
                    Iterator<TaskField> iterator = otf.iterator();
                    while (iterator.hasNext()) {
                        TaskField next = iterator.next();
                        for (TaskField field : delTaskFields) {
                            if (next.f_fieldname.equals(field.f_fieldname)) {//如果相等，就需要删除
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }

            //开始插入数据
            upManager.insertDatas(configTaskTubans, sb);
        }
    }

    /**
     * Builds the same map of task definition to field list as the first step of parserTask,
     * without changing anything; an empty map comes back when the source has no tasks.
     */
    public Map<ConfigTaskInfo, List<TaskField>> getConfigInfos(String configTaskInfoPath) {
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(configTaskInfoPath);
        List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
        Map<ConfigTaskInfo, List<TaskField>> taskFieldsMap = new HashMap<>();
        if (configTaskInfos != null && configTaskInfos.size() > 0) {
            for (ConfigTaskInfo configTaskInfo : configTaskInfos) {
                List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                taskFieldsMap.put(configTaskInfo, taskFields);
            }
        }
        return taskFieldsMap;

    }

    /**
     * IOException comes from createNewTask when the local database file cannot be created.
     */
    public void parserTask(String lownerId, String configTaskInfoPath) throws IOException {
        //1.获取数据库信息，进行匹配
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(configTaskInfoPath);
        List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
        Map<ConfigTaskInfo, List<TaskField>> serviceMap = new HashMap<>();
        if (configTaskInfos != null && configTaskInfos.size() > 0) {
            for (ConfigTaskInfo configTaskInfo : configTaskInfos) {
                List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                serviceMap.put(configTaskInfo, taskFields);
            }
        }
        // HashMap iteration order is unspecified, so tasks are processed in no fixed order; the
        // keys rely on ConfigTaskInfo's equals and hashCode.
        Set<ConfigTaskInfo> keyConfigInfo = serviceMap.keySet();
        StringBuffer sb = new StringBuffer();
        for (ConfigTaskInfo key : keyConfigInfo) {
            //获取本地是否存在这张表
            LownerConfigInfo lownerConfInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(key.f_bizid);
            //不存在就直接创建新的库
            if (lownerConfInfo == null) {
                createNewTask(key, lownerId, configTaskDao, sb);
            } else {
                // A record without a path, or one whose file is gone, is dropped by lowerId and
                // rebuilt from scratch, so no local data survives these cases.
                if (lownerConfInfo.locaDbpath == null) {
                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lownerConfInfo.lowerId);
                    createNewTask(key, lownerId, configTaskDao, sb);
                } else {
                    File pathfile = new File(lownerConfInfo.locaDbpath);
                    if (!pathfile.exists()) {//数据路径被删除
                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lownerConfInfo.lowerId);
                        createNewTask(key, lownerId, configTaskDao, sb);
                    } else {
                        //校验字段信息
                        ConfigTaskDao ccc = new ConfigTaskHelper(lownerConfInfo.locaDbpath);
                        //获取本地库的字段
                        List<TaskField> lotaskFields = ccc.getTaskFieldsByTableName(TaskField.class, key.f_tablename);
                        //进行两个字段的版本比对
                        ConfigTaskDataManager upManager = new ConfigTaskDataManager(mContext, configTaskInfoPath, key.f_tablename, serviceMap.get(key));
                        // upManager works on the source database with its fields, and loManager
                        // works on the local file with the fields read from it.
                        ConfigTaskDataManager loManager = new ConfigTaskDataManager(mContext, lownerConfInfo.locaDbpath, key.f_tablename, lotaskFields);
                        // Only a strictly lower local version triggers migration. Example: local
                        // version 2 against source version 3 takes this path, while 3 against 3
                        // falls to the row-copy branch.
                        if (lownerConfInfo.tableVersion < key.f_tableversion) {//说明字段有更新---这时候需要进行字段的更新
                            // The migrated local rows are inserted into the source database before
                            // the local file is deleted, and createNewTask then rebuilds the local
                            // file through configTaskDao, which is opened on that same source
                            // path.
                            updateTableAndDatas(upManager, loManager, key, serviceMap, sb);
                            //需要删除之前老的数据
                            File file = new File(lownerConfInfo.locaDbpath);
                            // The file was already found to exist above, so the rebuild normally
                            // runs here.
                            if (file.exists()) {
                                file.delete();
                                AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lownerConfInfo.lowerId);

                                createNewTask(key, lownerId, configTaskDao, sb);
                            }
                        } else {//版本相同---检测下属中的数据
                            String upsql = "select * from " + key.f_tablename;
                            //先查询所有的数据

                            List<ConfigTaskTuban> configTaskTubans = upManager.selectDatas(upsql, sb);
                            // A null result skips the copy; an empty list is still passed on.
                            if (configTaskTubans != null) {
                                loManager.insertWithUpadateDatas(configTaskTubans, sb);
                            }
                            // The record is saved again with isNewMsg cleared even when no rows
                            // were copied.
                            lownerConfInfo.isNewMsg = 0;
                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfInfo);
                        }
                    }
                }
            }
        }
    }
}
