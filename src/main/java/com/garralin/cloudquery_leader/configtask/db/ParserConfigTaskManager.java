/*
 * Merges a downloaded configuration-task database into the device's local task databases and into
 * the task records kept by AllConfigTaskInfoHelper. A public parserTask overload reads the tasks
 * and their fields from the file at dbPath. It orders tasks without a parent before tasks with
 * one. For each task it does one of three things: creates a first local copy under
 * SurveyApp.CONFIG_TASK_PATH and registers it; carries the old local rows and media into a rebuilt
 * copy when the downloaded table version is higher, keeping a backup of the old file for restore;
 * or merges the downloaded rows into the existing local file. Every entry point uses the one
 * singleton, the static Context set by initContext and the instance lock, and progress goes out
 * through ParserCallback.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.NewConnection;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.DealAndUpateHelper;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.JEXLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The parserTask overloads and getConfigInfos are the entry points. Most private helpers below
 * create, migrate or merge the database of a single task for them, writing into
 * SurveyApp.CONFIG_TASK_PATH and the record store of AllConfigTaskInfoHelper.
 */
public class ParserConfigTaskManager {

    /**
     * Lazily built shared instance handed out by getInstance. The class has no per-instance
     * fields, so every caller works through the same synchronized parserTask methods.
     */
    private static ParserConfigTaskManager parserConfigTaskManager;
    /**
     * Static Context passed unchanged to every ConfigTaskDataManager built here. It is null until
     * initContext runs, and those managers then receive null.
     */
    private static Context mContext;

    private ParserConfigTaskManager() {
    }

    /**
     * Stages sent to ParserCallback.onParsering while a callback overload of parserTask runs.
     * BEFORE and UPDATING_FIELD are sent with -1 for both counts; the other reported stages carry
     * a total and a running count.
     */
    public enum ParserProgress {
        BEFORE,
        UPDATING_FIELD,
        UPDATING_TUBAN,
        UPDATING_MEDIA,
        CREATE_TABLE,
        INSERT
    }

    /**
     * Double-checked creation. The outer null test skips the lock once the instance exists, and
     * the inner test under the class lock keeps two threads that both saw null from each building
     * an instance.
     */
    public static ParserConfigTaskManager getInstance() {
        if (parserConfigTaskManager == null) {
            synchronized (ParserConfigTaskManager.class) {
                if (parserConfigTaskManager == null) {
                    parserConfigTaskManager = new ParserConfigTaskManager();
                }
            }
        }
        return parserConfigTaskManager;
    }

    /**
     * Call before parsing. mContext is read each time a ConfigTaskDataManager is built rather than
     * captured per instance, so a later call changes the Context for all further parses.
     */
    public static void initContext(Context context) {
        mContext = context;
    }

    /**
     * 创建新的子任务
     *
     * @param task   子任务对应的更新任务
     * @param master 主任务
     */
    private void createNewChildTask(ConfigTaskInfo task, LownerConfigInfo master) {
        // Registers a record for a child task whose table lives inside the main task's local
        // database rather than in a file of its own. It returns without doing anything when the
        // task directory or the main task's database file is missing, so no record is made in
        // those cases.
        String dirpath = SurveyApp.CONFIG_TASK_PATH;
        File filePath = new File(dirpath);
        if (!filePath.exists()) {
            return;
        }
        // master.locaDbpath must name an existing file, because the child record will point at
        // that same file.
        File masterFile = new File(master.locaDbpath);
        if (!masterFile.exists()) {
            return;
        }

        LownerConfigInfo lowerConfigInfo = new LownerConfigInfo();
        // Child ids join the business id and the table id with a hyphen. For example, bizid "B1"
        // and table id "T7" give "B1-T7", while main tasks are keyed by the task name alone.
        lowerConfigInfo.setLowerId(task.getF_bizid() + "-" + task.getF_tableid());
        // Path and table version come from the main task's record, not from the downloaded task,
        // so the child follows the main database file and its version.
        lowerConfigInfo.setLocaDbpath(master.locaDbpath);
        lowerConfigInfo.setConfigTaskName(task.getF_bizname());
        lowerConfigInfo.setTableVersion(master.tableVersion);
        lowerConfigInfo.setIsShow(0);
        lowerConfigInfo.setIsNewMsg(0);
        lowerConfigInfo.setMode(task.getF_mode());
        lowerConfigInfo.setClassId(task.getF_classid());
        lowerConfigInfo.setTableId(task.getF_tableid());
        lowerConfigInfo.setParentId(task.getF_parentobjid());
        // Registers the record with isShow and isNewMsg both 0 through addLowerConfigTask. No
        // result is checked, so the caller learns nothing about whether the record was stored.
        AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(lowerConfigInfo);
    }

    /**
     * 创建新的配置任务
     */
    private void createNewTask(ConfigTaskInfo task, String lowerId, ConfigTaskDao configDao, StringBuffer stringBuffer) throws IOException {
        // Sets up a first local copy for a main task. The mkdirs and createNewFile results are not
        // checked here. Only the outcome of copyDbFileAndRename decides whether tables are added
        // and the record is stored, and nothing is returned to the caller.
        String dirpath = SurveyApp.CONFIG_TASK_PATH;
        File filePath = new File(dirpath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        // The local file is named after the task's table name, so table "roads" gives
        // CONFIG_TASK_PATH/roads.db. Two tasks with the same table name therefore share one path.
        File newFile = new File(filePath, task.getF_tablename() + ".db");
        if (!newFile.exists()) {
            newFile.createNewFile();
        }
        // Runs even when the file already existed, unlike the six-argument overload. On a false
        // result no tables are added and no record is written.
        boolean result = configDao.copyDbFileAndRename(newFile.getAbsolutePath(), stringBuffer);

        if (result) {
            // 创建media表,manager表
            DealAndUpateHelper helper = new DealAndUpateHelper(newFile.getAbsolutePath(), task);
            // Both table steps report into stringBuffer, but their boolean results are ignored
            // here, so registration happens even if one of them fails.
            helper.dealOtherTables(stringBuffer);
            helper.addMediaTables(stringBuffer);

            LownerConfigInfo lowerConfigInfo = new LownerConfigInfo();
            lowerConfigInfo.setLowerId(lowerId);
            lowerConfigInfo.setLocaDbpath(newFile.getAbsolutePath());
            lowerConfigInfo.setConfigTaskName(task.getF_bizname());
            lowerConfigInfo.setTableVersion(task.getF_tableversion());
            lowerConfigInfo.setIsShow(0);
            lowerConfigInfo.setIsNewMsg(0);
            lowerConfigInfo.setMode(task.getF_mode());
            lowerConfigInfo.setClassId(task.getF_classid());
            lowerConfigInfo.setTableId(task.getF_tableid());
            lowerConfigInfo.setParentId(task.getF_parentobjid());
            // Of the methods here that fill a new record, only this one copies the task remark
            // into it.
            lowerConfigInfo.setRemark(task.getF_remark());
            AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(lowerConfigInfo);
        }
    }

    /**
     * 创建新的配置任务
     */
    private boolean createNewTask(ConfigTaskInfo task, String lowerId, String tableName, String taskName, ConfigTaskDao configDao, StringBuffer stringBuffer) throws IOException {
        // Variant used by the callback overloads when no local record exists. Unlike the
        // four-argument version it reports failure: it returns false when the directory cannot be
        // made, when the copy or addMediaTables fails, or when addLowerConfigTaskNew rejects the
        // record.
        String dirpath = SurveyApp.CONFIG_TASK_PATH;
        File filePath = new File(dirpath);
        if (!filePath.exists()) {
            // If the directory is missing and cannot be made, false is returned before any file is
            // touched.
            if (!filePath.mkdirs()) {
                return false;
            }
        }

        File newFile = new File(filePath, task.getF_tablename() + ".db");
        // result starts as true, so an existing file at the target path is kept and reused without
        // copying. Only a missing file is created and then filled by copyDbFileAndRename.
        boolean result = true;
        if (!newFile.exists()) {
            newFile.createNewFile();
            result = configDao.copyDbFileAndRename(newFile.getAbsolutePath(), stringBuffer);
        }
        if (result) {
            // 创建media表,manager表
            DealAndUpateHelper helper = new DealAndUpateHelper(newFile.getAbsolutePath(), task);
            // The result of dealOtherTables is ignored, while a false from addMediaTables aborts
            // before any record is written.
            helper.dealOtherTables(stringBuffer);
            if (!helper.addMediaTables(stringBuffer)) {
                return false;
            }
            LownerConfigInfo lowerConfigInfo = new LownerConfigInfo();
            lowerConfigInfo.setLowerId(lowerId);
            lowerConfigInfo.setLocaDbpath(newFile.getAbsolutePath());
            lowerConfigInfo.setConfigTaskName(task.getF_bizname());
            lowerConfigInfo.setTableVersion(task.getF_tableversion());
            lowerConfigInfo.setIsShow(0);
            lowerConfigInfo.setIsNewMsg(0);
            lowerConfigInfo.setMode(task.getF_mode());
            lowerConfigInfo.setClassId(task.getF_classid());
            lowerConfigInfo.setTableId(task.getF_tableid());
            lowerConfigInfo.setParentId(task.getF_parentobjid());
            // The record goes through addLowerConfigTaskNew, and its result becomes this method's
            // result, which the callback overloads of parserTask turn into an early false.
            return AllConfigTaskInfoHelper.getHelper().addLowerConfigTaskNew(lowerConfigInfo);
        }
        // A failed copy lands here with no tables added and no record written.
        return false;
    }

    /**
     * 创建配置任务并写入多媒体数据
     */
    private void createUpdateTask(List<Media> newMedias, ConfigTaskInfo task, String lowerId, ConfigTaskDao configDao, StringBuffer stringBuffer) throws IOException {
        // Follows the same steps as the four-argument createNewTask, then inserts the given media
        // rows into the new file once the record is stored. The remark is not set here.
        String dirpath = SurveyApp.CONFIG_TASK_PATH;
        File filePath = new File(dirpath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        File newFile = new File(filePath, task.getF_tablename() + ".db");
        if (!newFile.exists()) {
            newFile.createNewFile();
        }
        boolean result = configDao.copyDbFileAndRename(newFile.getAbsolutePath(), stringBuffer);

        if (result) {
            // 创建media表,manager表
            DealAndUpateHelper helper = new DealAndUpateHelper(newFile.getAbsolutePath(), task);
            helper.dealOtherTables(stringBuffer);
            helper.addMediaTables(stringBuffer);

            LownerConfigInfo lowerConfigInfo = new LownerConfigInfo();
            lowerConfigInfo.setLowerId(lowerId);
            lowerConfigInfo.setLocaDbpath(newFile.getAbsolutePath());
            lowerConfigInfo.setConfigTaskName(task.getF_bizname());
            lowerConfigInfo.setTableVersion(task.getF_tableversion());
            lowerConfigInfo.setIsShow(0);
            lowerConfigInfo.setIsNewMsg(0);
            lowerConfigInfo.setMode(task.getF_mode());
            lowerConfigInfo.setClassId(task.getF_classid());
            lowerConfigInfo.setTableId(task.getF_tableid());
            lowerConfigInfo.setParentId(task.getF_parentobjid());
            AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(lowerConfigInfo);

            // Media go in only after the copy succeeded and the record was written. Each
            // insertMedia result is ignored, so one failed media row does not stop the rest.
            if (CollectionUtil.isNotEmpty(newMedias)) {
                // Built with the constructor rather than ConfigTaskDataManagerFactory, on the new
                // file and the task's table name, with no field list passed.
                ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, newFile.getAbsolutePath(), task.getF_tablename());
                for (Media media : newMedias) {
                    dataManager.insertMedia(media, stringBuffer);
                }
            }
        }
    }

    /**
     * Returns true on every path. Its effect is to rewrite f_nullable on the row's TaskField
     * objects, first from the TAB group settings and then from linked rules whose condition holds
     * on the row's values. A null row, or a row without fields, is left untouched.
     */
    private boolean isAllNotNullableFieldHasValue(ConfigTaskInfo taskInfo, ConfigTaskTuban datas, ConfigTaskGroupHelper groupHelper, ConfigTaskDataManager dataManager) {
        if (datas == null) {
            return true;
        }
        List<TaskField> taskFields = datas.getTaskFields();
        if (taskFields == null) {
            return true;
        }
        // Only groups under GroupCode.TAB are consulted; when there are none, the fields are left
        // as they are.
        List<TaskGroupInfo> taskGroupInfos = groupHelper.getTaskGroupInfosByGroupCode(GroupCode.TAB);
        if (CollectionUtil.isNotEmpty(taskGroupInfos)) {
            // Holds the names whose nullability a linked rule has already set. A later group's
            // plain setting skips those names, so a rule's effect wins over groups processed after
            // it.
            Set<String> fieldNames = new HashSet<>();
            for (TaskGroupInfo taskGroupInfo : taskGroupInfos) {
                //原字段
                for (TaskField taskField : taskFields) {
                    // Copies the group's f_notnull value straight into f_nullable of the first
                    // field with the same name, then stops scanning fields for this group.
                    if (!fieldNames.contains(taskField.f_fieldname) && taskGroupInfo.f_filedname.equals(taskField.f_fieldname)) {
                        taskField.f_nullable = taskGroupInfo.f_notnull;
                        break;
                    }
                }
                //联动到的字段
                if (taskGroupInfo.hasNotnullConnection()) {
                    // Each linked rule that has a target field and conditions is evaluated on its
                    // own; rules lacking either are skipped.
                    for (NewConnection newConnection : taskGroupInfo.getNewConnection()) {
                        String targetFiled = newConnection.getTargetFiled();
                        List<NewConnection.ConditionsBean> conditions = newConnection.getConditions();
                        if (!TextUtils.isEmpty(targetFiled) && CollectionUtil.isNotEmpty(conditions)) {
                            boolean meetCondition = false;
                            List<NewConnection.ConditionsBean.EffectsBean> effectsBeans = null;
                            // Conditions are tried in order, and the first whose expression holds
                            // ends the search. A condition with no effects is passed over without
                            // being evaluated.
                            for (NewConnection.ConditionsBean condition : conditions) {
                                effectsBeans = condition.getEffects();
                                if (CollectionUtil.isNotEmpty(effectsBeans)) {
                                    String fields = condition.getFields();
                                    // A condition that has effects but no field list stops the
                                    // whole search with meetCondition still false, so none of this
                                    // rule's effects are applied.
                                    if (TextUtils.isEmpty(fields)) {
                                        break;
                                    }
                                    String[] fieldArray;
                                    // Fields are given as a comma list, so "area,type" becomes
                                    // ["area","type"]; a single name without a comma becomes a
                                    // one-element array.
                                    if (fields.contains(",")) {
                                        fieldArray = fields.split(",");
                                    } else {
                                        fieldArray = new String[]{fields};
                                    }
                                    // Maps each listed field to the row's current value, taken
                                    // from the first field with that name. Names not present in
                                    // the row are simply absent from the map handed to the
                                    // expression.
                                    Map<String, Object> fieldsMap = new HashMap<>();
                                    for (String fieldName : fieldArray) {
                                        for (TaskField taskField : datas.getTaskFields()) {
                                            if (fieldName.equals(taskField.f_fieldname)) {
                                                fieldsMap.put(fieldName, taskField.value);
                                                break;
                                            }
                                        }
                                    }
                                    // JEXLUtil.parseResult evaluates the condition text against
                                    // fieldsMap. The first true result ends the loop with
                                    // effectsBeans still pointing at that condition's effects.
                                    meetCondition = JEXLUtil.parseResult(condition.getCondition(), fieldsMap);
                                    if (meetCondition) {
                                        break;
                                    }
                                }
                            }
                            // effectsBeans holds the effects of the last condition looked at. They
                            // are applied only when meetCondition is true, so only the matching
                            // condition's effects ever take hold.
                            if (effectsBeans != null) {
                                for (NewConnection.ConditionsBean.EffectsBean effectsBean : effectsBeans) {
                                    if (meetCondition) {
                                        int required = effectsBean.getRequired();
                                        String effectTargetFiled = effectsBean.getTargetFiled();
                                        for (TaskField taskField : taskFields) {
                                            if (effectTargetFiled.equals(taskField.f_fieldname)) {
                                                // required 1 makes the field non-nullable
                                                // (f_nullable 0); any other value, such as 0, makes
                                                // it nullable (f_nullable 1). The name is then
                                                // recorded in fieldNames.
                                                taskField.f_nullable = required == 1 ? 0 : 1;
                                                fieldNames.add(taskField.f_fieldname);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * @param taskFields         任务类的所有字段
     * @param taskDao            本地数据库
     * @param task               对应的更新任务信息
     * @param master             本地已有的子任务
     * @param masterLocalConfig  本地主任务
     * @param isExistLocalRecode 如果本地有这个数据,true就更新,false就覆盖
     * @param updateType         更新的方式
     * @param dbPath             更新任务文件路径
     */
    private void parseChildTask(Map<ConfigTaskInfo, List<TaskField>> taskFields, ConfigTaskDao taskDao, ConfigTaskInfo task, LownerConfigInfo master, LownerConfigInfo masterLocalConfig, boolean isExistLocalRecode, int selectType, int updateType, boolean isUpdate, String dbPath, StringBuffer message) {

        // Merges one child task into the database of its parent's local record. masterLocalConfig
        // is the record found by the parent id and must point to an existing file, otherwise
        // nothing happens. master is the record found by this child's own table id.
        if (masterLocalConfig == null) {
            return;
        }

        if (masterLocalConfig.locaDbpath == null) {
            return;
        }
        File localDbfile = new File(masterLocalConfig.locaDbpath);
        if (!localDbfile.exists()) {
            return;
        }

        // When the child record already exists, the downloaded rows are merged into the parent's
        // database file. When it does not, only a new child record is created and no rows are
        // copied.
        if (master != null) {//表示以前下载过这个任务
            // 获取本地主任务中对应表的字段
            ConfigTaskDao configTaskMasterHelper = new ConfigTaskHelper(masterLocalConfig.locaDbpath);
            // The field list for this table comes from the parent's local file, so the local
            // manager matches the local schema while the new manager uses the downloaded field
            // list.
            List<TaskField> masterTaskFields = configTaskMasterHelper.getTaskFieldsByTableName(TaskField.class, task.getF_tablename());

            // 开始更新子任务数据
            ConfigTaskDataManager newManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, task.getF_tablename(), taskFields.get(task));//新任务
            ConfigTaskDataManager masterLocalManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, masterLocalConfig.locaDbpath, task.getF_tablename(), masterTaskFields);//主任务

            // The whole child table is read in one query with no paging, unlike the main-table
            // paths in the callback overloads.
            List<ConfigTaskTuban> childTubanDatas = newManager.selectDatas("select * from " + task.getF_tablename(), message);

            if (childTubanDatas != null) {
                // isExistLocalRecode picks between updateDatas, which receives selectType,
                // updateType and isUpdate, and insertWithUpadateDatas, which receives only
                // selectType. A null result skips both, but the record is still marked below.
                if (isExistLocalRecode) {
                    masterLocalManager.updateDatas(childTubanDatas, selectType, updateType, isUpdate, message);
                } else {
                    masterLocalManager.insertWithUpadateDatas(childTubanDatas, selectType, message);
                }
            }
            // Clears the new-message flag on the child's own record and writes it back, whether or
            // not the merge wrote an error into message.
            master.setIsNewMsg(0);
            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(master);
        } else {
            createNewChildTask(task, masterLocalConfig);
        }
    }

    /**
     * Schema migration with progress reports. It reads every row of the old local table page by
     * page, reshapes each row to the downloaded field list, and inserts it into the downloaded
     * database through dataManager. It returns false if counting, a page read or an insert fails;
     * an empty old table returns true after only the UPDATING_FIELD report.
     */
    private boolean updateTableAndDatas(ConfigTaskDataManager dataManager, ConfigTaskDataManager localDataManager, ConfigTaskInfo task, Map<ConfigTaskInfo, List<TaskField>> taskFields, ParserCallback callback, StringBuffer message) {
        int oldDataSize = localDataManager.selectDatasSize();//旧任务的数据
        // A value of -1 from selectDatasSize is treated as a failed count. Any other value, 0
        // included, lets the migration go on.
        if (oldDataSize == -1) {
            Log.d("update_task", "获取数目失败");
            message.append("获取数目失败");
            return false;
        }

        if (callback != null) {
            callback.onParsering(ParserProgress.UPDATING_FIELD, -1, -1);
        }
        // The two scans below compare fields by f_fieldname only. Names found only in the new list
        // are added and names found only in the old list are dropped. For example, old {a,b,c} and
        // new {b,c,d} give added {d} and dropped {a}.
        if (oldDataSize > 0) {
            List<TaskField> newFileds = taskFields.get(task);//新任务对应的字段
            List<TaskField> localFileds = localDataManager.copyTaskFiled();//旧任务对应的字段

            // 找出所有新的字段和删除的字段
            boolean isNewFiled;
            List<TaskField> addTaskFileds = new ArrayList();// 新字段
            for (int i = 0; i < newFileds.size(); i++) {
                TaskField taskField = newFileds.get(i);
                isNewFiled = true;
                for (int j = 0; j < localFileds.size(); j++) {
                    if (taskField.f_fieldname.equals(localFileds.get(j).f_fieldname)) {
                        isNewFiled = false;
                        break;
                    }
                }
                if (isNewFiled) {
                    addTaskFileds.add(taskField);
                }
            }
            //需要删除的旧字段
            List<TaskField> deleteTaskFileds = new ArrayList();
            for (int i = 0; i < localFileds.size(); i++) {
                TaskField taskField = localFileds.get(i);
                isNewFiled = true;
                for (int j = 0; j < newFileds.size(); j++) {
                    if (taskField.f_fieldname.equals(newFileds.get(j).f_fieldname)) {
                        isNewFiled = false;
                        break;
                    }
                }
                if (isNewFiled) {
                    deleteTaskFileds.add(taskField);
                }
            }

            //更新数据

            if (callback != null) {
                // The UPDATING_TUBAN total is the old row count, and the running count reported
                // below is the number of rows read so far.
                callback.onParsering(ParserProgress.UPDATING_TUBAN, oldDataSize, 0);
            }

            // Paging state: totalSize is both the next offset and the running count of rows read.
            int totalSize = 0;
            int limitSize = 2000;
            int oldSize;
            // Reading continues while a page comes back full. For example, 4500 rows are read as
            // 2000, 2000 and 500, while exactly 4000 rows need a third, empty read before the loop
            // ends. Reads come from the local database and inserts go to the downloaded one, so
            // the inserts do not shift the offsets.
            do {
                // message is cleared before every page, so any text present after the read means
                // this page failed. Anything message held from earlier steps is lost at this
                // point.
                message.setLength(0);
                // Offset paging; for example, the second page reads "Limit 2000 offset 2000".
                List<ConfigTaskTuban> tubans = localDataManager.getTubanWithBigData("Limit " + limitSize + " offset " + totalSize, message);
                if (message.length() > 0) {
                    Log.d("update_task", message.toString());
                    return false;
                }
                oldSize = 0;
                if (CollectionUtil.isNotEmpty(tubans)) {
                    oldSize = tubans.size();
                }
                totalSize += oldSize;

                Log.d("update_task", "totalSize:" + totalSize + ", oldSize: " + oldSize);

                if (oldSize > 0) {
                    for (ConfigTaskTuban configTaskTuban : tubans) {
                        List<TaskField> taskFieldList = configTaskTuban.getTaskFields();
                        //填充新字段数据
                        if (CollectionUtil.isNotEmpty(addTaskFileds)) {
                            for (TaskField field : addTaskFileds) {
                                // Added fields get a default value: 0 for numeric types, an empty
                                // byte array for blobs, and an empty string otherwise, as decided
                                // by TaskField.isNumber and isBlob.
                                if (field.isNumber()) {
                                    field.setValue(0);
                                } else if (field.isBlob()) {
                                    field.setValue(new byte[0]);
                                } else {
                                    field.setValue("");
                                }
                                // The same TaskField objects from addTaskFileds are appended to
                                // every row. Each holds only its default, so all rows get the same
                                // value for the added fields.
                                taskFieldList.add(field);
                            }
                        }
                        //去除废弃的字段
                        if (CollectionUtil.isNotEmpty(deleteTaskFileds)) {
                            // Removal goes through the iterator so the row's field list can be
                            // changed while it is being walked.
                            Iterator<TaskField> itr = taskFieldList.iterator();
                            while (itr.hasNext()) {
                                TaskField field = itr.next();
                                for (TaskField deletedField : deleteTaskFileds) {
                                    if (field.f_fieldname.equals(deletedField.f_fieldname)) {
                                        itr.remove();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // A failed insert of a page returns false at once. Rows from earlier pages
                    // that were already inserted into the downloaded database stay there.
                    if (!dataManager.insertDatas(tubans, message)) {
                        return false;
                    }
                    if (callback != null) {
                        callback.onParsering(ParserProgress.UPDATING_TUBAN, oldDataSize, totalSize);
                    }
                }
            } while (oldSize == limitSize);
        }
        return true;
    }

    /**
     * 更新旧的数据库字段及图班数据
     */
    private boolean updateTableAndDatas(ConfigTaskDataManager dataManager, ConfigTaskDataManager localDataManager, ConfigTaskInfo task, Map<ConfigTaskInfo, List<TaskField>> taskFields, StringBuffer message) {
        // Performs the same migration as the overload above, but without progress reports and with
        // two differences. message is not cleared, so a page read counts as failed only if it
        // grows message. Default values are picked from the f_fieldtype string instead of isNumber
        // and isBlob.
        int oldDataSize = localDataManager.selectDatasSize();//旧任务的数据
        if (oldDataSize == -1) {
            message.append("获取数目失败");
            return false;
        }
        // An empty old table needs no migration and returns true directly.
        if (oldDataSize > 0) {
            List<TaskField> newFileds = taskFields.get(task);//新任务对应的字段
            List<TaskField> localFileds = localDataManager.copyTaskFiled();//旧任务对应的字段

            // 找出所有新的字段和删除的字段
            List<TaskField> addTaskFileds = new ArrayList();// 新字段
            {
                boolean isNewFiled;
                for (int i = 0; i < newFileds.size(); i++) {
                    TaskField taskField = newFileds.get(i);
                    isNewFiled = true;
                    for (int j = 0; j < localFileds.size(); j++) {
                        if (taskField.f_fieldname.equals(localFileds.get(j).f_fieldname)) {
                            isNewFiled = false;
                            break;
                        }
                    }
                    if (isNewFiled) {
                        addTaskFileds.add(taskField);
                    }
                }
            }
            List<TaskField> deleteTaskFileds = new ArrayList();
            {
                boolean isNewFiled;
                for (int i = 0; i < localFileds.size(); i++) {
                    TaskField taskField = localFileds.get(i);
                    isNewFiled = true;
                    for (int j = 0; j < newFileds.size(); j++) {
                        if (taskField.f_fieldname.equals(newFileds.get(j).f_fieldname)) {
                            isNewFiled = false;
                            break;
                        }
                    }
                    if (isNewFiled) {
                        deleteTaskFileds.add(taskField);
                    }
                }
            }

            //更新数据
            {
                int totalSize = 0;
                int oldSize;
                do {
                    // Pages of 2000 old rows, by offset. New text in message after the read means
                    // that page failed, and the migration stops.
                    int messageLength = message.length();
                    List<ConfigTaskTuban> oldDatas = localDataManager.selectDatas("select * from " + task.getF_tablename() + " Limit " + 2000 + " offset " + totalSize, message);
                    if (message.length() > messageLength) {
                        return false;
                    }

                    oldSize = 0;
                    if (CollectionUtil.isNotEmpty(oldDatas)) {
                        oldSize = oldDatas.size();
                    }
                    totalSize += oldSize;

                    if (oldSize > 0) {
                        for (ConfigTaskTuban configTaskTuban : oldDatas) {
                            List<TaskField> taskFieldList = configTaskTuban.getTaskFields();
                            //填充新字段数据
                            if (addTaskFileds.size() != 0) {
                                for (TaskField field : addTaskFileds) {
                                    // Type strings listed with 0 get a numeric default and "blob"
                                    // gets an empty byte array. The other listed strings, and any
                                    // unknown type, get an empty string. For example, "int4" gives
                                    // 0 and "varchar" gives "".
                                    switch (field.f_fieldtype) {
                                        case "1":
                                        case "char":
                                        case "2":
                                        case "varchar":
                                        case "text":
                                        case "4":
                                        case "geometry":
                                        case "5":
                                        case "6":
                                        case "9":
                                        case "timestamp":
                                        case "10":
                                            field.setValue("");
                                            break;
                                        case "3":
                                        case "int":
                                        case "7":
                                        case "8":
                                        case "int4":
                                        case "double":
                                        case "decimal":
                                            field.setValue(0);
                                            break;
                                        case "blob":
                                            field.setValue(new byte[0]);
                                            break;
                                        default:
                                            field.setValue("");
                                            break;
                                    }
                                    taskFieldList.add(field);
                                }
                            }
                            //去除废弃的字段
                            if (deleteTaskFileds.size() != 0) {
                                Iterator<TaskField> itr = taskFieldList.iterator();
                                while (itr.hasNext()) {
                                    TaskField field = itr.next();
                                    boolean flag = false;
                                    for (TaskField deletedField : deleteTaskFileds) {
                                        if (field.f_fieldname.equals(deletedField.f_fieldname)) {
                                            flag = true;
                                            break;
                                        }
                                    }
                                    if (flag) {
                                        itr.remove();
                                    }
                                }
                            }
                        }

                        // Each reshaped page goes into the downloaded database through
                        // dataManager. A false stops the migration, leaving the rows of earlier
                        // pages already written.
                        if (!dataManager.insertDatas(oldDatas, message)) {
                            return false;
                        }
                    }
                } while (oldSize == 2000);
            }
            return true;
        }
        return true;
    }

    /**
     * 更新数据库
     *
     * @param oldDataManager    旧的数据库数据
     * @param newDataManager    新的任务数据,旧的media数据写入其中
     * @param newMasterDataBase 新的任务数据库路径
     * @param task              当前需要合并的数据表
     * @param configTaskDao     新数据库配置相关
     */
    private boolean updateTask(ConfigTaskDataManager oldDataManager, ConfigTaskDataManager newDataManager, String newMasterDataBase, ConfigTaskInfo task, String taskName, ConfigTaskDao configTaskDao, ParserCallback callback, StringBuffer message) {
        // Finishes a schema upgrade for the callback overloads. It adds the extra and media tables
        // to the database at newMasterDataBase and copies every media row of the old local
        // database into it. It then calls configTaskDao.copyDbFileAndRename to produce
        // CONFIG_TASK_PATH/<table>.db and updates the task record. A false from any step returns
        // false so the caller can restore its backup.
        DealAndUpateHelper helper = new DealAndUpateHelper(newMasterDataBase, task);
        // The table steps run before the media copy because the media rows are inserted through
        // newDataManager. In parserTask, both newDataManager and newMasterDataBase refer to
        // dbPath.
        if (!helper.dealOtherTables(message)) {
            return false;
        }
        if (!helper.addMediaTables(message)) {
            return false;
        }

        // 更新旧的数据库media表
        {
            // Media rows are copied in pages of 2000 by offset; for example, 4100 rows are read as
            // 2000, 2000 and 100. The loop stops on the first page shorter than 2000.
            int totalSize = 0;
            int limitSize = 2000;
            int insertedCount = 0;
            int oldSize;
            // The UPDATING_MEDIA total comes from selectMediaSize. The running count rises by one
            // per inserted row, so the callback fires once per media row.
            int mediaCount = oldDataManager.selectMediaSize();
            if (callback != null) {
                callback.onParsering(ParserProgress.UPDATING_MEDIA, mediaCount, 0);
            }
            do {
                int messageLength = message.length();
                List<Media> oldMedias = oldDataManager.selectMedias("select * from media " + " Limit " + limitSize + " offset " + totalSize, message);
                // Text added to message by this read counts as a failed read.
                if (message.length() > messageLength) {
                    return false;
                }

                oldSize = 0;
                if (CollectionUtil.isNotEmpty(oldMedias)) {
                    oldSize = oldMedias.size();
                }
                totalSize += oldSize;

                if (oldSize > 0) {
                    for (Media oldMedia : oldMedias) {
                        // A single failed media insert aborts the whole update.
                        if (!newDataManager.insertMedia(oldMedia, message)) {
                            return false;
                        }
                        insertedCount++;
                        if (callback != null) {
                            callback.onParsering(ParserProgress.UPDATING_MEDIA, mediaCount, insertedCount);
                        }
                    }
                }
            } while (oldSize == limitSize);
        }
        // The target directory is created if missing. If that fails, false is returned after the
        // media were already copied into the downloaded database.
        String dirpath = SurveyApp.CONFIG_TASK_PATH;
        File filePath = new File(dirpath);
        if (!filePath.exists()) {
            if (!filePath.mkdirs()) {
                return false;
            }
        }
        File newFile = new File(filePath, task.getF_tablename() + ".db");
        // Any file already at the target path is deleted before the copy. When that file is the
        // old local database, only the caller's backup still holds its contents.
        if (newFile.exists()) {
            if (!newFile.delete()) {
                return false;
            }
        }
        // The copy runs only after every media row has gone into the downloaded database.
        boolean result = configTaskDao.copyDbFileAndRename(newFile.getAbsolutePath(), message);

        if (result) {
            // An existing record for taskName is reused and overwritten field by field, so fields
            // this method does not set, such as the remark, keep their stored value.
            LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskName);
            if (lowerConfigInfo == null) {
                lowerConfigInfo = new LownerConfigInfo();
            }
            lowerConfigInfo.setLowerId(taskName);
            lowerConfigInfo.setLocaDbpath(newFile.getAbsolutePath());
            lowerConfigInfo.setConfigTaskName(task.getF_bizname());
            lowerConfigInfo.setTableVersion(task.getF_tableversion());
            lowerConfigInfo.setIsShow(0);
            lowerConfigInfo.setIsNewMsg(0);
            lowerConfigInfo.setMode(task.getF_mode());
            lowerConfigInfo.setClassId(task.getF_classid());
            lowerConfigInfo.setTableId(task.getF_tableid());
            lowerConfigInfo.setParentId(task.getF_parentobjid());
            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
        } else {
            // On a failed copy, the target file is removed if it is present, and the caller is
            // left to restore the backup.
            File deleteFile = new File(filePath, task.getF_tablename() + ".db");
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        }
        return result;
    }

    /**
     * 更新数据库
     *
     * @param newMedias     旧任务中的多媒体数据
     * @param task          当前需要合并的数据表
     * @param configTaskDao 新数据库配置相关
     */
    private boolean updateTask(List<Media> newMedias, ConfigTaskInfo task, String taskName, ConfigTaskDao configTaskDao, StringBuffer message) {

        // Upgrade step for the overload without a callback, run after the old local file was
        // already deleted. It recreates the target by copy, adds the extra and media tables,
        // writes a record with updateLowerConfigTask and reinserts the media rows read earlier.
        // Only the copy result is returned.
        String dirpath = SurveyApp.CONFIG_TASK_PATH;
        File filePath = new File(dirpath);
        if (!filePath.exists()) {
            if (!filePath.mkdirs()) {
                return false;
            }
        }
        File newFile = new File(filePath, task.getF_tablename() + ".db");
        if (newFile.exists()) {
            if (!newFile.delete()) {
                return false;
            }
        }
        // Unlike the eight-argument version, the copy comes first, and the extra and media tables
        // are then added to the new file itself.
        boolean result = configTaskDao.copyDbFileAndRename(newFile.getAbsolutePath(), message);
        if (result) {
            DealAndUpateHelper helper = new DealAndUpateHelper(newFile.getAbsolutePath(), task);
            helper.dealOtherTables(message);
            helper.addMediaTables(message);

            // A new LownerConfigInfo is filled for taskName, not the stored one, and its remark is
            // not set.
            LownerConfigInfo lowerConfigInfo = new LownerConfigInfo();
            lowerConfigInfo.setLowerId(taskName);
            lowerConfigInfo.setLocaDbpath(newFile.getAbsolutePath());
            lowerConfigInfo.setConfigTaskName(task.getF_bizname());
            lowerConfigInfo.setTableVersion(task.getF_tableversion());
            lowerConfigInfo.setIsShow(0);
            lowerConfigInfo.setIsNewMsg(0);
            lowerConfigInfo.setMode(task.getF_mode());
            lowerConfigInfo.setClassId(task.getF_classid());
            lowerConfigInfo.setTableId(task.getF_tableid());
            lowerConfigInfo.setParentId(task.getF_parentobjid());
            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);

            // Media rows go into the new file one by one, and each result is ignored.
            if (CollectionUtil.isNotEmpty(newMedias)) {
                ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, newFile.getAbsolutePath(), task.getF_tablename());
                for (Media media : newMedias) {
                    dataManager.insertMedia(media, message);
                }
            }
        }
        return result;
    }

    /**
     * Maps each task returned by getConfigTaskInfos to the fields of its table in the database at
     * dbPath. With no tasks, the map is empty rather than null.
     */
    public Map<ConfigTaskInfo, List<TaskField>> getConfigInfos(String dbPath) {
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(dbPath);
        List<ConfigTaskInfo> tasks = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
        Map<ConfigTaskInfo, List<TaskField>> taskFields = new HashMap<>();
        if (tasks != null && tasks.size() > 0) {
            for (ConfigTaskInfo task : tasks) {
                List<TaskField> fields = configTaskDao.getTaskFieldsByTableName(TaskField.class, task.getF_tablename());
                taskFields.put(task, fields);
            }
        }
        return taskFields;
    }

    /**
     * Delegates with isReplaceField set to true.
     */
    public synchronized boolean parserTask(String taskName, boolean isExistLocalRecode, int selectType, int updateType, String dbPath) throws IOException {
        return parserTask(taskName, isExistLocalRecode, selectType, updateType, true, dbPath);
    }

    /**
     * Delegates to the callback overload with isReplaceField set to true.
     */
    public synchronized boolean parserTask(String taskName, boolean isExistLocalRecode, int selectType, int updateType, String dbPath, ParserCallback callback) throws Exception {
        return parserTask(taskName, isExistLocalRecode, selectType, updateType, true, dbPath, callback);
    }

    /**
     * Merge without progress reports, reading tasks with getAllConfigTaskInfos. Child tasks go
     * through parseChildTask, and main tasks are created, upgraded or merged. False comes back for
     * a file holding another business id, a failed child migration, or a failed backup or rebuild.
     * A failed main-table migration or merge lets the loop go on.
     */
    public synchronized boolean parserTask(String taskName, boolean isExistLocalRecode, int selectType, int updateType, boolean isReplaceField, String dbPath) throws IOException {
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(dbPath);
        List<ConfigTaskInfo> tasks = configTaskDao.getAllConfigTaskInfos(ConfigTaskInfo.class);
        Map<ConfigTaskInfo, List<TaskField>> taskFields = new HashMap<>();
        if (tasks != null && tasks.size() > 0) {
            for (ConfigTaskInfo task : tasks) {
                // Every task in the downloaded file must carry taskName as its business id. The
                // first task with another id returns false before anything is written.
                if (taskName.equals(task.getF_bizid())) {
                    List<TaskField> fields = configTaskDao.getTaskFieldsByTableName(TaskField.class, task.getF_tablename());
                    taskFields.put(task, fields);
                } else {
                    return false;
                }
            }
        }

        // compare never returns 0, so no two tasks are ever treated as equal. A task with a real
        // parent id always sorts after every task without one, so parent-less tasks are handled
        // first. A parent id of "null" counts as none.
        Set<ConfigTaskInfo> taskSet = new TreeSet(new Comparator<ConfigTaskInfo>() {
            //指定排序规则
            @Override
            public int compare(ConfigTaskInfo t1, ConfigTaskInfo t2) {
                //有父任务的排在后面
                if (!TextUtils.isEmpty(t1.getF_parentobjid()) && !"null".equals(t1.getF_parentobjid())) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        final Set<ConfigTaskInfo> keySet = taskFields.keySet();
        taskSet.addAll(keySet);

        StringBuffer message = new StringBuffer();
        for (ConfigTaskInfo task : taskSet) {
            // The text "null" is normalized to an empty parent id, so the isEmpty test below
            // treats such a task as a main task.
            if ("null".equals(task.getF_parentobjid())) {
                task.setF_parentobjid("");
            }

            if (!TextUtils.isEmpty(task.getF_parentobjid())) {//子任务
                // Both lookups go by table id: the first finds this child's own record and the
                // second finds the parent's record. The parent's lowerId must be non-empty for the
                // child to be merged; otherwise the child is skipped.
                LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByTableId(task.getF_tableid());
                LownerConfigInfo configInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByTableId(task.getF_parentobjid());
                if (configInfo != null && !TextUtils.isEmpty(configInfo.lowerId)) {
                    parseChildTask(taskFields, configTaskDao, task, lowerConfigInfo, configInfo, isExistLocalRecode, selectType, updateType, isReplaceField, dbPath, message);
                }
            } else {//主任务
                // Main tasks are looked up by business id, which the check above forces to equal
                // taskName.
                LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(task.getF_bizid());
                // For mode 2, updateLqStatus runs on the downloaded table before any merge or copy
                // of this task.
                if (task.getF_mode() == 2) {
                    ConfigTaskDataManager configDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, task.getF_tablename(), taskFields.get(task));
                    configDataManager.updateLqStatus();
                }

                if (lowerConfigInfo != null) {
                    // A record with no path, or with a missing file, is deleted, and the task then
                    // falls through to createNewTask as if it were new.
                    if (lowerConfigInfo.locaDbpath == null) {
                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerConfigInfo.getLowerId());
                    } else {
                        File file = new File(lowerConfigInfo.locaDbpath);
                        if (!file.exists()) {
                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerConfigInfo.getLowerId());
                        } else {
                            ConfigTaskDao localConfigTaskDao = new ConfigTaskHelper(lowerConfigInfo.locaDbpath);
                            List<TaskField> localTaskFields = localConfigTaskDao.getTaskFieldsByTableName(TaskField.class, task.getF_tablename());
                            ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, task.getF_tablename(), taskFields.get(task));
                            ConfigTaskDataManager localDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lowerConfigInfo.locaDbpath, task.getF_tablename(), localTaskFields);

                            // A lower stored version, such as 3 against a downloaded 4, takes the
                            // upgrade path. An equal or higher stored version merges rows into the
                            // existing file.
                            if (lowerConfigInfo.tableVersion < task.getF_tableversion()) {//需要更新表结构及表中的数据
                                // The old rows are moved into the downloaded database first. If
                                // that fails, nothing else is done for this task and the loop goes
                                // on with the next one.
                                if (updateTableAndDatas(dataManager, localDataManager, task, taskFields, message)) {
                                    // 如果有子类型，同时更新子类型的表
                                    if (taskSet.size() > 1) {//有子类型
                                        // The other tasks of the set are treated as child tables
                                        // of this main task. Each is migrated the same way, its
                                        // old record is dropped, and a new child record is made
                                        // pointing at this main task's record.
                                        if (!TextUtils.isEmpty(task.getF_tableid())) {
                                            for (ConfigTaskInfo childTask : taskSet) {//修改子类型
                                                // Every task whose table id differs from the main
                                                // task's is processed here, whatever its parent id.
                                                if (!task.getF_tableid().equals(childTask.getF_tableid())) {
                                                    List<TaskField> childTaskFields = localConfigTaskDao.getTaskFieldsByTableName(TaskField.class, childTask.getF_tablename());
                                                    ConfigTaskDataManager childDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, childTask.getF_tablename(), taskFields.get(childTask));
                                                    ConfigTaskDataManager childLocalDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lowerConfigInfo.locaDbpath, childTask.getF_tablename(), childTaskFields);
                                                    // A failed child migration ends the whole parse with
                                                    // false before the main file is replaced.
                                                    if (!updateTableAndDatas(childDataManager, childLocalDataManager, childTask, taskFields, message)) {
                                                        return false;
                                                    }
                                                    LownerConfigInfo childLowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByTableId(childTask.getF_tableid());
                                                    if (childLowerConfigInfo != null) {
                                                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(childLowerConfigInfo.getLowerId());
                                                    }
                                                    // The child record takes its path and version from
                                                    // lowerConfigInfo, which at this point still holds
                                                    // the old local path and table version.
                                                    createNewChildTask(childTask, lowerConfigInfo);
                                                }
                                            }
                                        }
                                    }
                                    // Media rows are read into memory before the local file is
                                    // deleted below, because updateTask reinserts them from this
                                    // list.
                                    List<Media> medias = localDataManager.selectMedias("select * from media", message);

                                    File localFile = new File(lowerConfigInfo.locaDbpath);
                                    if (localFile.exists()) {
                                        // The old file is copied to backup/<table>.db under
                                        // CONFIG_TASK_PATH, replacing any earlier backup of that
                                        // name. A failed copy returns false before anything is
                                        // deleted.
                                        String backupPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                                        FileUtil.mkDirs(backupPath);
                                        File backupFile = new File(backupPath, task.getF_tablename() + ".db");
                                        if (backupFile.exists()) {
                                            backupFile.delete();
                                        }
                                        if (!FileUtil.copyFile(lowerConfigInfo.locaDbpath, backupFile.getAbsolutePath())) {
                                            return false;
                                        }

                                        // The old local file is removed before updateTask
                                        // recreates the target, so from here on a failure relies
                                        // on the backup.
                                        localFile.delete();

                                        if (!updateTask(medias, task, taskName, configTaskDao, message)) {//更新失败,还原历史文件
                                            // Restore copies the backup back to the old path and
                                            // writes the old record back; false is returned either
                                            // way.
                                            FileUtil.copyFile(backupFile.getAbsolutePath(), lowerConfigInfo.locaDbpath);
                                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                                            return false;
                                        }
                                    }
                                }
                            } else {//更新表/图班中的数据
                                // The same-version merge reads the whole downloaded table in one
                                // query and passes it to updateDatas or insertWithUpadateDatas,
                                // chosen by isExistLocalRecode. The record's new-message flag is
                                // then cleared.
                                List<ConfigTaskTuban> datas = dataManager.selectDatas("select * from " + task.getF_tablename(), message);

                                if (datas != null) {
                                    if (isExistLocalRecode) {
                                        localDataManager.updateDatas(datas, selectType, updateType, isReplaceField, message);
                                    } else {
                                        localDataManager.insertWithUpadateDatas(datas, selectType, message);
                                    }
                                }
                                lowerConfigInfo.setIsNewMsg(0);
                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                            }
                            // Every path for an existing file ends here, so only a missing path or
                            // file reaches createNewTask below.
                            continue;
                        }
                    }
                    // Reached after the stale record was deleted; the four-argument createNewTask
                    // registers a fresh record under taskName.
                    createNewTask(task, taskName, configTaskDao, message);
                } else {
                    // No record exists yet, so the task gets its first local copy; the
                    // four-argument version reports no failure.
                    createNewTask(task, taskName, configTaskDao, message);
                }
            }
        }
        return true;
    }

    /**
     * Merge with progress reports through callback, reading tasks with getConfigTaskInfos. Unlike
     * the overload without a callback, tasks with a parent are not sent to parseChildTask. Every
     * task of the set is handled like a main task and looked up by its business id.
     */
    public synchronized boolean parserTask(String taskName, boolean isExistLocalRecode, int selectType, int updateType, boolean isReplaceField, String dbPath, ParserCallback callback) throws Exception {
        if (callback != null) {
            callback.onParsering(ParserProgress.BEFORE, -1, -1);
        }
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(dbPath);
        StringBuffer message = new StringBuffer();
        List<ConfigTaskInfo> tasks = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
        if (message.length() > 0) {
            throw new Exception(message.toString());
        }
        Map<ConfigTaskInfo, List<TaskField>> taskFields = new HashMap<>();
        if (tasks != null && tasks.size() > 0) {
            for (ConfigTaskInfo task : tasks) {
                // As in the other overloads, any task whose business id differs from taskName
                // aborts the parse, here after BEFORE has already been reported.
                if (taskName.equals(task.getF_bizid())) {
                    List<TaskField> fields = configTaskDao.getTaskFieldsByTableName(TaskField.class, task.getF_tablename());
                    taskFields.put(task, fields);
                } else {
                    return false;
                }
            }
        }

        Set<ConfigTaskInfo> taskSet = new TreeSet(new Comparator<ConfigTaskInfo>() {
            //指定排序规则
            @Override
            public int compare(ConfigTaskInfo t1, ConfigTaskInfo t2) {
                //有父任务的排在后面
                if (!TextUtils.isEmpty(t1.getF_parentobjid()) && !"null".equals(t1.getF_parentobjid())) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        final Set<ConfigTaskInfo> keySet = taskFields.keySet();
        taskSet.addAll(keySet);

        for (ConfigTaskInfo task : taskSet) {

            // Because each task's business id equals taskName, every task in the set looks up the
            // same record.
            LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(task.getF_bizid());
            if (task.getF_mode() == 2) {
                ConfigTaskDataManager configDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, task.getF_tablename(), taskFields.get(task));
                configDataManager.updateLqStatus();
            }
            if (lowerConfigInfo != null) {
                if (lowerConfigInfo.locaDbpath == null) {
                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerConfigInfo.getLowerId());
                } else {
                    File file = new File(lowerConfigInfo.locaDbpath);
                    if (!file.exists()) {
                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerConfigInfo.getLowerId());
                    } else {
                        ConfigTaskDao localConfigTaskDao = new ConfigTaskHelper(lowerConfigInfo.locaDbpath);
                        List<TaskField> localTaskFields = localConfigTaskDao.getTaskFieldsByTableName(TaskField.class, task.getF_tablename());
                        ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, task.getF_tablename(), taskFields.get(task));
                        ConfigTaskDataManager localDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lowerConfigInfo.locaDbpath, task.getF_tablename(), localTaskFields);

                        if (lowerConfigInfo.tableVersion < task.getF_tableversion()) {//需要更新表结构及表中的数据
                            // Row migration progress is reported from inside updateTableAndDatas.
                            // A false result skips the rest of the upgrade for this task,
                            // including the backup.
                            if (updateTableAndDatas(dataManager, localDataManager, task, taskFields, callback, message)) {

                                File localFile = new File(lowerConfigInfo.locaDbpath);
                                if (localFile.exists()) {
                                    String backupPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                                    FileUtil.mkDirs(backupPath);
                                    // A backup that cannot be deleted, or a failed backup copy,
                                    // returns false before updateTask touches any file.
                                    File backupFile = new File(backupPath, task.getF_tablename() + ".db");
                                    if (backupFile.exists()) {
                                        if (!backupFile.delete()) {
                                            return false;
                                        }
                                    }
                                    if (!FileUtil.copyFile(lowerConfigInfo.locaDbpath, backupFile.getAbsolutePath())) {
                                        return false;
                                    }

                                    // The old local file is left in place here. updateTask itself
                                    // deletes whatever is at CONFIG_TASK_PATH/<table>.db before
                                    // copying, after moving the old media into the downloaded
                                    // database.
                                    if (!updateTask(localDataManager, dataManager, dbPath, task, taskName, configTaskDao, callback, message)) {//更新失败,还原历史文件
                                        // Restore works in steps: the file now at the old path is
                                        // deleted, the backup is copied back and then removed, and
                                        // the old record is written again. Any failed file step
                                        // returns false at once.
                                        localFile = new File(lowerConfigInfo.locaDbpath);
                                        if (localFile.exists()) {
                                            if (!localFile.delete()) {
                                                return false;
                                            }
                                        }
                                        if (!FileUtil.copyFile(backupFile.getAbsolutePath(), lowerConfigInfo.locaDbpath)) {
                                            return false;
                                        }
                                        FileUtil.deleteFile(backupFile);
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                                        return false;
                                    }
                                }
                            }
                        } else {//更新表/图班中的数据

                            // The same-version merge reads the downloaded table in pages of 1000
                            // until the rows handled reach the count from selectDatasSize. A count
                            // of 0 or less skips the loop and only clears the flag.
                            int totalSize = 0;
                            int handledSize = 0;
                            int dataSize = dataManager.selectDatasSize();
                            while (handledSize < dataSize) {
                                // The clause gives the offset first and the count second; for
                                // example, the third page uses "limit 2000, 1000". With 2500 rows
                                // the pages hold 1000, 1000 and 500, reporting INSERT progress of
                                // 1000, 2000 and 2500 out of 2500.
                                List<ConfigTaskTuban> datas = dataManager.getTubanWithBigData("limit " + totalSize + ", 1000", message);

                                if (CollectionUtil.isNotEmpty(datas)) {
                                    boolean updateResult;
                                    if (isExistLocalRecode) {
                                        updateResult = localDataManager.updateDatas(datas, selectType, updateType, isReplaceField, message);
                                    } else {
                                        updateResult = localDataManager.insertWithUpadateDatas(datas, selectType, message);
                                    }
                                    // A page that fails to merge is logged and stops the parse.
                                    if (!updateResult) {
                                        Log.e(getClass().getSimpleName(), "parserTask insertOrUpdate isUpdate: " + isExistLocalRecode + ", errorMsg: " + message);
                                        return false;
                                    }
                                } else {
                                    // An empty or null page before all counted rows are handled
                                    // ends the parse with false.
                                    return false;
                                }
                                totalSize = totalSize + 1000;
                                handledSize += datas == null ? 0 : datas.size();
                                if (callback != null) {
                                    callback.onParsering(ParserProgress.INSERT, dataSize, handledSize);
                                }
                            }
                            // The task is marked as having no new message once every page has
                            // been merged.
                            lowerConfigInfo.setIsNewMsg(0);
                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                        }
                        continue;
                    }
                }
                // The stale record was already deleted above; it is recreated with the
                // four-argument createNewTask, whose outcome is not reported.
                createNewTask(task, taskName, configTaskDao, message);
            } else {
                // First copy for this task, made with the six-argument createNewTask; a false
                // result ends the parse.
                if (!createNewTask(task, taskName, null, null, configTaskDao, message)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same as the overload above, except in insert mode (isExistLocalRecode false). There, rows
     * whose fid is in removeFids are dropped from each page before insertWithUpadateDatas.
     * removeFids is read only in that mode, and then it must not be null.
     */
    public synchronized boolean parserTask(String taskName, boolean isExistLocalRecode, int selectType, int updateType, boolean isReplaceField, String dbPath, List<String> removeFids, ParserCallback callback) throws Exception {
        if (callback != null) {
            callback.onParsering(ParserProgress.BEFORE, -1, -1);
        }
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(dbPath);
        StringBuffer message = new StringBuffer();
        List<ConfigTaskInfo> tasks = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
        if (message.length() > 0) {
            throw new Exception(message.toString());
        }
        Map<ConfigTaskInfo, List<TaskField>> taskFields = new HashMap<>();
        if (tasks != null && tasks.size() > 0) {
            for (ConfigTaskInfo task : tasks) {
                if (taskName.equals(task.getF_bizid())) {
                    List<TaskField> fields = configTaskDao.getTaskFieldsByTableName(TaskField.class, task.getF_tablename());
                    taskFields.put(task, fields);
                } else {
                    return false;
                }
            }
        }

        Set<ConfigTaskInfo> taskSet = new TreeSet(new Comparator<ConfigTaskInfo>() {
            //指定排序规则
            @Override
            public int compare(ConfigTaskInfo t1, ConfigTaskInfo t2) {
                //有父任务的排在后面
                if (!TextUtils.isEmpty(t1.getF_parentobjid()) && !"null".equals(t1.getF_parentobjid())) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        final Set<ConfigTaskInfo> keySet = taskFields.keySet();
        taskSet.addAll(keySet);

        for (ConfigTaskInfo task : taskSet) {

            LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(task.getF_bizid());
            if (task.getF_mode() == 2) {
                ConfigTaskDataManager configDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, task.getF_tablename(), taskFields.get(task));
                configDataManager.updateLqStatus();
            }
            if (lowerConfigInfo != null) {
                if (lowerConfigInfo.locaDbpath == null) {
                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerConfigInfo.getLowerId());
                } else {
                    File file = new File(lowerConfigInfo.locaDbpath);
                    if (!file.exists()) {
                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerConfigInfo.getLowerId());
                    } else {
                        ConfigTaskDao localConfigTaskDao = new ConfigTaskHelper(lowerConfigInfo.locaDbpath);
                        List<TaskField> localTaskFields = localConfigTaskDao.getTaskFieldsByTableName(TaskField.class, task.getF_tablename());
                        ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, task.getF_tablename(), taskFields.get(task));
                        ConfigTaskDataManager localDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lowerConfigInfo.locaDbpath, task.getF_tablename(), localTaskFields);

                        if (lowerConfigInfo.tableVersion < task.getF_tableversion()) {//需要更新表结构及表中的数据
                            if (updateTableAndDatas(dataManager, localDataManager, task, taskFields, callback, message)) {

                                File localFile = new File(lowerConfigInfo.locaDbpath);
                                if (localFile.exists()) {
                                    String backupPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                                    FileUtil.mkDirs(backupPath);
                                    File backupFile = new File(backupPath, task.getF_tablename() + ".db");
                                    if (backupFile.exists()) {
                                        if (!backupFile.delete()) {
                                            return false;
                                        }
                                    }
                                    if (!FileUtil.copyFile(lowerConfigInfo.locaDbpath, backupFile.getAbsolutePath())) {
                                        return false;
                                    }

                                    if (!updateTask(localDataManager, dataManager, dbPath, task, taskName, configTaskDao, callback, message)) {//更新失败,还原历史文件
                                        localFile = new File(lowerConfigInfo.locaDbpath);
                                        if (localFile.exists()) {
                                            if (!localFile.delete()) {
                                                return false;
                                            }
                                        }
                                        if (!FileUtil.copyFile(backupFile.getAbsolutePath(), lowerConfigInfo.locaDbpath)) {
                                            return false;
                                        }
                                        FileUtil.deleteFile(backupFile);
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                                        return false;
                                    }
                                }
                            }
                        } else {//更新表/图班中的数据

                            int totalSize = 0;
                            int handledSize = 0;
                            int dataSize = dataManager.selectDatasSize();
                            while (handledSize < dataSize) {
                                List<ConfigTaskTuban> datas = dataManager.getTubanWithBigData("limit " + totalSize + ", 1000", message);

                                if (CollectionUtil.isNotEmpty(datas)) {
                                    // The page is copied into newDatas, so filtering by removeFids
                                    // leaves the list returned by getTubanWithBigData unchanged.
                                    List<ConfigTaskTuban> newDatas = new ArrayList<>();
                                    boolean updateResult;
                                    if (isExistLocalRecode) {
                                        updateResult = localDataManager.updateDatas(datas, selectType, updateType, isReplaceField, message);
                                    } else {
                                        newDatas.addAll(datas);
                                        for (Iterator<ConfigTaskTuban> iterator = newDatas.iterator(); iterator.hasNext(); ) {
                                            ConfigTaskTuban data = iterator.next();
                                            if (removeFids.contains(data.getFid())) {
                                                iterator.remove();
                                            }
                                        }
                                        updateResult = localDataManager.insertWithUpadateDatas(newDatas, selectType, message);
                                    }
                                    if (!updateResult) {
                                        Log.e(getClass().getSimpleName(), "parserTask insertOrUpdate isUpdate: " + isExistLocalRecode + ", errorMsg: " + message);
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                                totalSize = totalSize + 1000;
                                // handledSize counts rows read from the downloaded page, not rows
                                // kept after filtering, so both the progress and the loop end
                                // still follow dataSize.
                                handledSize += datas == null ? 0 : datas.size();
                                if (callback != null) {
                                    callback.onParsering(ParserProgress.INSERT, dataSize, handledSize);
                                }
                            }
                            lowerConfigInfo.setIsNewMsg(0);
                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                        }
                        continue;
                    }
                }
                createNewTask(task, taskName, configTaskDao, message);
            } else {
                if (!createNewTask(task, taskName, null, null, configTaskDao, message)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 解析任务时的进度回调
     */
    public interface ParserCallback {
        /**
         * Called synchronously on the thread running parserTask. total and curent are -1 for
         * BEFORE and UPDATING_FIELD. For UPDATING_TUBAN they are the old row count and the rows
         * read; for UPDATING_MEDIA, the media count and the rows inserted; for INSERT, the
         * downloaded row count and the rows handled.
         */
        void onParsering(ParserProgress state, int total, int curent);
    }
}
