/*
 * Applies a list of server messages to local task data on a worker thread, for
 * DailyTaskLoadActivity when activity is set or DailyTaskLoadHbActivity when owner is set. Each
 * constructor sets the other field to null, and run picks its path by owner. Delete-type messages
 * are applied directly through TaskDao or the config task DB. Assign-type messages start an
 * asynchronous download whose callback, ImportFileCallback or ImportDownloadCallback, imports the
 * package later. Each message has to advance importedNum once, here or in its callback, because
 * the sync ends only when importedNum equals needImportNum.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.FileDownloader;
import app.db2.TaskDao;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.entity.GwMassageDetail;

class MessageImportTask implements Runnable {
    final DailyTaskLoadActivity activity;
    final List messages;
    final String bizId;
    final BizRoot root;
    final long startTime;
    final long endTime;

    MessageImportTask(DailyTaskLoadActivity activity,List messages,String bizid,BizRoot root, long startTime, long endTime) {
        this.activity = activity;
        this.owner = null;
        this.messages = messages;
        this.bizId = bizid;
        this.root = root;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        if (owner != null) {
            runForOwner();
            return;
        }
        // Totals for the progress dialog: needImportNum is the number of messages and synCount the
        // sum of their counts. Example: counts 10, 0 and 5 give needImportNum 3 and synCount 15.
        activity.needImportNum = messages.size();
        activity.synCount = 0;
        for(PubDef.GwMessage message:(List<PubDef.GwMessage>) messages){
            activity.synCount+=message.count;
        }
        activity.importedNum = 0;
        // With nothing to import, the finish runs at once on the UI thread.
        if (activity.needImportNum == 0) {
            ThreadUtil.runOnUiThread(new ImportDismissRunnable(this));
            return;
        }
        //开始处理,修改进度条
        for (PubDef.GwMessage message : (List<PubDef.GwMessage>) messages) {
            // Holds the ids to delete, or stays empty and is handed to the download callback for
            // assign-type messages.
            List list = new ArrayList();
            // Delete-type actions carry comma-separated ids in message.data.
            if(message.action==PubDef.ReformTaskMessageAction.ACTION_REVOKE.intValue()
                    ||message.action==PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()
                    ||message.action==PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()){
                if(root instanceof TaskBiz){
                    if(!TextUtils.isEmpty(message.data)){
                        // Duplicates are dropped and first-seen order is kept. Example: "a,b,a"
                        // gives [a, b].
                        String[] idStringArr = message.data.split(",");
                        if(idStringArr!=null&&idStringArr.length>0){
                            for(int i=0;i<idStringArr.length;i++){
                                if(!list.contains(idStringArr[i])){
                                    list.add(idStringArr[i]);
                                }
                            }
                        }
                    }
                    // Only biz "6" deletes anything on this path. Other TaskBiz ids are just
                    // counted below.
                    if("6".equals(((TaskBiz) root).getId())){
                        if (!TaskDao.getInstance(activity).handleDczfWebDelInfo(list, activity.strErr)) {
                            activity.importErr.append(activity.strErr);
                        }
                    }

                }else if(root instanceof LownerConfigInfo){
                    // For config tasks the target comes from message.bizId, not from the tapped
                    // root.
                    String lowerId = message.bizId;
                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lowerId);
                    if(info!=null){
                        if(!TextUtils.isEmpty(info.locaDbpath)){
                            File file = new File(info.locaDbpath);
                            if(file.exists()){
                                // Mission deletion removes the listed rows, with cascade, from the
                                // first table of the task's local DB. A DB with no table or no
                                // fields is counted and skipped.
                                if(message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()){
                                    ConfigTaskDao configDao = new ConfigTaskHelper(info.locaDbpath);
                                    List<ConfigTaskInfo> tableList = configDao.getConfigTaskInfos(ConfigTaskInfo.class);
                                    if(CollectionUtil.isEmpty(tableList)){
                                        activity.importedNum++;
                                        activity.finishedCount += message.count;
                                        activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                                        continue;
                                    }
                                    List<TaskField> fields = configDao.getTaskFieldsByTableName(TaskField.class,tableList.get(0).f_tablename);
                                    if(CollectionUtil.isEmpty(fields)){
                                        activity.importedNum++;
                                        activity.finishedCount += message.count;
                                        activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                                        continue;
                                    }
                                    ConfigTaskDataManager manager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(activity,info.locaDbpath,tableList.get(0).f_tablename,fields);
                                    if(!TextUtils.isEmpty(message.data)){
                                        String[] idsStringArr = message.data.split(",");
                                        // split returns an empty array only for data made of
                                        // commas alone, such as ",,".
                                        if(idsStringArr==null||idsStringArr.length==0){
                                            activity.importedNum++;
                                            activity.finishedCount += message.count;
                                            activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                                            continue;
                                        }
                                        for(int i=0;i<idsStringArr.length;i++){
                                            manager.deleteDataCascadeById(idsStringArr[i],true);
                                        }

                                    }
                                }else if(message.action==PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()){
                                    //直接删除数据库文件和本地记录
                                    file.delete();
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerId);
                                }
                            }
                        }else {
                            // A config entry without a local DB path is just removed.
                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerId);
                        }
                    }
                    // Counted whether or not anything was deleted, and also when no config entry
                    // exists.
                    activity.importedNum++;
                    activity.finishedCount += message.count;
                    activity.updateDialogProgress(activity.importedNum, lowerId, root, startTime, endTime);
                    continue;
                }else {
                    continue;
                }
            }else if(message.action==PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()||message.action==PubDef.ReformTaskMessageAction.ACTION_ADD.intValue()||message.action ==PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()){
                // Assign, add and update messages name a package in message.data, and the part
                // after the last separator becomes the local file name. Example: "x/y/pkg.zip"
                // gives "pkg.zip". Data without a separator gives no name, and the message is
                // counted as done without a download.
                String path = SurveyApp.TEMP_PATH;
                String fileName = null;

                if (!TextUtils.isEmpty(message.data)) {
                    int pos = message.data.lastIndexOf(File.separator);
                    if (pos != -1) {
                        fileName = message.data.substring(pos + File.separator.length());
                    }
                }

                if (!TextUtils.isEmpty(fileName)) {
                    FileUtil.mkDirs(path);
                    File file = new File(path, fileName);
                    // A leftover file with the same name is removed before downloading.
                    if(file.exists()){
                        file.delete();
                    }
                    // The callback counts this message when the download ends, so the loop moves
                    // on without counting it.
                    FileDownloader.getInstance().download(message.data, path, fileName, new ImportFileCallback(this,path, fileName,list, message, file));
                    continue;
                }
            }
            // Messages with other actions, and assign-type ones without a file name, count as done
            // here.
            activity.importedNum++;
            activity.finishedCount += message.count;
            activity.updateDialogProgress(activity.importedNum, bizId, root, startTime, endTime);
        }
    }

    /**
     * Set only by the DailyTaskLoadHbActivity constructor. When it is non-null, run takes
     * runForOwner.
     */
    final DailyTaskLoadHbActivity owner;

    MessageImportTask(DailyTaskLoadHbActivity owner, List list, String str, BizRoot bizRoot, long time, long toTime){
        this.owner = owner;
        this.activity = null;
        this.messages = list;
        this.bizId = str;
        this.root = bizRoot;
        this.startTime = time;
        this.endTime = toTime;
    }

    /** The Hb load activity's import (owner set). */
    private void runForOwner() {
        // Same totals as run, kept on owner.
        owner.needImportNum = messages.size();
        owner.synCount = 0;
        for (PubDef.GwMessage message : (List<PubDef.GwMessage>) messages) {
            owner.synCount += message.count;
        }
        owner.importedNum = 0;
        // With no messages, ImportFinishRunnable is posted to the UI thread instead.
        if (owner.needImportNum != 0) {
            for (PubDef.GwMessage message : (List<PubDef.GwMessage>) messages) {
                // Stays empty and is passed to ImportDownloadCallback for assign-type messages.
                List<String> reformTaskIds = new ArrayList<>();
                // Actions 3, 14 and 15 carry comma-separated ids in message.data for TaskBiz
                // roots. Duplicates are dropped and first-seen order is kept.
                if (message.action == 3 ||
                        message.action == 14 ||
                        message.action == 15) {
                    List<String> deleteIds = new ArrayList<>();
                    BizRoot bizRoot = root;
                    if (bizRoot instanceof TaskBiz) {
                        if (!TextUtils.isEmpty(message.data)) {
                            String[] ids = message.data.split(",");
                            if (ids != null && ids.length > 0) {
                                for (int i = 0; i < ids.length; i++) {
                                    if (deleteIds.contains(ids[i])) {
                                        continue;
                                    }
                                    deleteIds.add(ids[i]);
                                }
                            }
                        }
                        // Biz "6" hands the whole id list to handleDczfWebDelInfo. Biz "7" runs
                        // deletePrjAndTb and then delTbById for each id, appending each failure to
                        // importErr. Other ids delete nothing.
                        if ("6".equals(((TaskBiz) bizRoot).getId())) {
                            boolean b = TaskDao.getInstance(owner).handleDczfWebDelInfo(deleteIds, owner.strErr);
                            if (!b) {
                                owner.importErr.append(owner.strErr);
                            }
                        } else if ("7".equals(((TaskBiz) bizRoot).getId())) {
                            for (String id : deleteIds) {
                                boolean b = TaskDao.getInstance(owner).deletePrjAndTb(id, "7", owner.strErr);
                                if (!b) {
                                    owner.importErr.append(owner.strErr);
                                }
                                b = TaskDao.getInstance(owner).delTbById(id, "7", owner.strErr);
                                if (!b) {
                                    owner.importErr.append(owner.strErr);
                                }
                            }
                        }
                        // TaskBiz messages are counted here and then marked handled below, even
                        // when some deletes failed.
                        owner.importedNum++;
                        owner.finishedCount += message.count;
                        owner.updateDialogProgress(owner.importedNum, bizId, bizRoot, startTime, endTime);
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        String lowBizId = message.bizId;
                        LownerConfigInfo taskConfig = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lowBizId);
                        if (null != taskConfig) {
                            // A config entry with no DB path is just removed, then counted without
                            // being marked handled.
                            if (TextUtils.isEmpty(taskConfig.locaDbpath)) {
                                AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowBizId);
                            } else {
                                File file = new File(taskConfig.locaDbpath);
                                if (file.exists()) {
                                    // Action 14 reads the ids to delete from the JSON in
                                    // message.userData rather than message.data, and deletes them
                                    // with cascade from the first table of the task DB. A DB
                                    // without tables or fields, an unparsable detail or an empty
                                    // id list is counted and skipped without marking.
                                    if (message.action == 14) {
                                        ConfigTaskDao taskDao = new ConfigTaskHelper(taskConfig.locaDbpath);
                                        List<ConfigTaskInfo> configTaskInfos = taskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                                        if (CollectionUtil.isEmpty(configTaskInfos)) {
                                            owner.importedNum++;
                                            owner.finishedCount += message.count;
                                            owner.updateDialogProgress(owner.importedNum, lowBizId, root, startTime, endTime);
                                            continue;
                                        }
                                        //获取字段
                                        List<TaskField> taskFields = taskDao.getTaskFieldsByTableName(TaskField.class,
                                                configTaskInfos.get(0).f_tablename);
                                        if (CollectionUtil.isEmpty(taskFields)) {
                                            owner.importedNum++;
                                            owner.finishedCount += message.count;
                                            owner.updateDialogProgress(owner.importedNum, lowBizId, root, startTime, endTime);
                                            continue;
                                        }
                                        ConfigTaskDataManager taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(owner,
                                                taskConfig.locaDbpath, configTaskInfos.get(0).f_tablename, taskFields);

                                        GwMassageDetail msgDetail = JSON.parseObject(message.userData, GwMassageDetail.class);
                                        if (null == msgDetail) {
                                            owner.importedNum++;
                                            owner.finishedCount += message.count;
                                            owner.updateDialogProgress(owner.importedNum, lowBizId, root, startTime, endTime);
                                            continue;
                                        }
                                        List<String> delelteIds = msgDetail.getDataIds();
                                        if (CollectionUtil.isEmpty(delelteIds)) {
                                            owner.importedNum++;
                                            owner.finishedCount += message.count;
                                            owner.updateDialogProgress(owner.importedNum, lowBizId, root, startTime, endTime);
                                            continue;
                                        }
                                        for (String deleteId : delelteIds) {
                                            taskDataManager.deleteDataCascadeById(deleteId, true);
                                        }
                                    } else if (message.action == 15) {
                                        // Action 15 removes the task's DB file and its config
                                        // entry.
                                        file.delete();
                                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowBizId);
                                    }
                                    //本地库存在时处理完成，标记消息已处理
                                    owner.importedNum++;
                                    owner.finishedCount += message.count;
                                    owner.updateDialogProgress(owner.importedNum, lowBizId, root, startTime, endTime);
                                    UserDbManager.getInstance(owner).updateMessageHandle(message.id, true, owner.strErr);
                                    continue;
                                }
                            }
                        }
                        // With no config entry or no DB file, the message is counted but not
                        // marked handled.
                        owner.importedNum++;
                        owner.finishedCount += message.count;
                        owner.updateDialogProgress(owner.importedNum, lowBizId, root, startTime, endTime);
                        continue;
                    }
                    boolean b = UserDbManager.getInstance(owner).updateMessageHandle(message.id, true, owner.strErr);
                    continue;
                } else if (message.action == 19) {
                    if ("7".equals(message.bizId)) {
                        List<String> rplaceIds = new ArrayList<>();
                        if (!TextUtils.isEmpty(message.data)) {
                            String[] ids = message.data.split(",");
                            if (ids != null && ids.length > 0) {
                                for (int i = 0; i < ids.length; i++) {
                                    if (rplaceIds.contains(ids[i])) {
                                        continue;
                                    }
                                    rplaceIds.add(ids[i]);
                                }
                            }
                        }
                        for (String reformId : rplaceIds) {
                            boolean b = TaskDao.getInstance(owner).resetJflzStates(reformId, owner.strErr);
                            if (!b) {
                                owner.importErr.append(owner.strErr);
                            }
                        }
                    } else {
                        owner.importedNum++;
                        owner.finishedCount += message.count;
                        owner.updateDialogProgress(owner.importedNum, bizId, root, startTime, endTime);
                        continue;
                    }
                    boolean b = UserDbManager.getInstance(owner).updateMessageHandle(message.id, true, owner.strErr);
                    owner.importedNum++;
                    owner.finishedCount += message.count;
                    owner.updateDialogProgress(owner.importedNum, bizId, root, startTime, endTime);
                    continue;
                } else if (message.action == 20) {
                    if ("7".equals(message.bizId)) {
                        List<String> reformbuceunids = new ArrayList<>();
                        if (!TextUtils.isEmpty(message.data)) {
                            String[] ids = message.data.split(",");
                            if (ids != null && ids.length > 0) {
                                for (int i = 0; i < ids.length; i++) {
                                    if (reformbuceunids.contains(ids[i])) {
                                        continue;
                                    }
                                    reformbuceunids.add(ids[i]);
                                }
                            }
                        }
                        for (String bucexunid : reformbuceunids) {
                            boolean b = TaskDao.getInstance(owner).updateJflzYtb(bucexunid, owner.strErr);
                            if (!b) {
                                owner.importErr.append(owner.strErr);
                            }
                        }
                    } else {
                        owner.importedNum++;
                        owner.finishedCount += message.count;
                        owner.updateDialogProgress(owner.importedNum, bizId, root, startTime, endTime);
                        continue;
                    }
                    boolean b = UserDbManager.getInstance(owner).updateMessageHandle(message.id, true, owner.strErr);
                    owner.importedNum++;
                    owner.finishedCount += message.count;
                    owner.updateDialogProgress(owner.importedNum, bizId, root, startTime, endTime);
                    continue;
                } else if (message.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN
                        || message.action == PubDef.MessageAction.ACTION_ASSIGN) {
                    // New task packages: the file name is the part of message.data after its last
                    // separator, and ImportDownloadCallback imports the download and counts the
                    // message.
                    String targetPath = SurveyApp.TEMP_PATH;
                    String fileName = null;
                    //新导入任务 ACTION_TASK_DCZF_ASSIGN ACTION_ASSIGN
                    if (!TextUtils.isEmpty(message.data)) {
                        String p_sJpgPrjFilePath = message.data;
                        int pos = p_sJpgPrjFilePath.lastIndexOf(File.separator);
                        //获取数据包名。
                        if (pos != -1) {
                            fileName = message.data.substring(pos + File.separator.length());
                        }
                    }
                    if (!TextUtils.isEmpty(fileName)) {
                        //创建文件夹
                        FileUtil.mkDirs(targetPath);
                        File file = new File(targetPath, fileName);
                        // A leftover file with the same name is removed before downloading.
                        if (file.exists()) {
                            file.delete();
                        }
                        FileDownloader.getInstance().download(message.data, targetPath, fileName, new ImportDownloadCallback(this, targetPath, fileName, reformTaskIds, message, file));
                        continue;
                    }
                }
                // Other actions, and assign messages without a file name, count as done without
                // being marked handled.
                owner.importedNum++;
                owner.finishedCount += message.count;
                owner.updateDialogProgress(owner.importedNum, bizId, root, startTime, endTime);
            }
        } else {
            ThreadUtil.runOnUiThread(new ImportFinishRunnable(this));
        }
    }
}
