/*
 * Applies one category's fetched messages on a worker thread. A first pass sets needImportNum to
 * the message total, sums the counts into synCount and collects mission-delete ids into deleteIds.
 * A second pass handles each message by action. Revoke and delete actions change local data at
 * once. Assign, add and update actions download the package named in message.data, and
 * SyncDownloadCallback imports it. Other actions are only counted. For TaskBiz and
 * LownerConfigInfo roots, each message is counted once, either here or by its download callback,
 * and the run ends when importedNum reaches needImportNum.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.text.TextUtils;
import android.util.Log;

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

class MessageSyncTask implements Runnable {
    final DailyTaskLoadHbActivity owner;
    final List messages;
    final String bizId;
    final BizRoot root;
    final long startTime;
    final long endTime;

    MessageSyncTask(DailyTaskLoadHbActivity owner, List list, String bizId, BizRoot bizRoot, long time, long toTime){
        this.owner = owner;
        this.messages = list;
        this.bizId = bizId;
        this.root = bizRoot;
        this.startTime = time;
        this.endTime = toTime;
    }

    @Override
    public void run() {
        // Set before any counting, so DialogProgressRunnable compares against this run's total.
        owner.needImportNum = messages.size();
        owner.synCount = 0;
        owner.deleteIds.clear();
        for (PubDef.GwMessage message : (List<PubDef.GwMessage>) messages) {
            owner.synCount += message.count;
            if (message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL) {
                // A comma list is split and each part trimmed, so "a, b" gives "a" and "b". Data
                // without a comma is added trimmed as one id.
                if (message.data.contains(",")) {
                    String[] split = message.data.split(",");
                    if (null != split && split.length != 0) {
                        for (int i = 0; i < split.length; i++) {
                            owner.deleteIds.add(split[i].trim());
                        }
                    }
                } else {
                    owner.deleteIds.add(message.data.trim());
                }
            }
        }
        owner.importedNum = 0;
        // With no messages no count is ever posted, so the finish is posted to the UI thread
        // directly.
        if (owner.needImportNum == 0) {
            ThreadUtil.runOnUiThread(new SyncFinishRunnable(this));
        } else {
            if (CollectionUtil.isNotEmpty(messages)) {
                for (PubDef.GwMessage message : (List<PubDef.GwMessage>) messages) {
                    // A new list for each message; it is filled only in the delete branch for
                    // TaskBiz roots. Download messages pass it empty to their callback.
                    List<String> reformTaskIds = new ArrayList<>();
                    if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVOKE
                            || message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL
                            || message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL) {
                        BizRoot bizRoot = root;
                        if (bizRoot instanceof TaskBiz) {
                            if (!TextUtils.isEmpty(message.data)) {
                                // Ids are split without trimming and duplicates are skipped, so
                                // "x,y,x" gives [x, y].
                                String[] ids = message.data.split(",");
                                if (ids != null && ids.length > 0) {
                                    for (int i = 0; i < ids.length; i++) {
                                        if (reformTaskIds.contains(ids[i])) {
                                            continue;
                                        }
                                        reformTaskIds.add(ids[i]);
                                    }
                                }
                            }
                            // Only TaskBiz "6" applies the deletion; other TaskBiz ids are only
                            // counted.
                            if ("6".equals(((TaskBiz) bizRoot).getId())) {
                                boolean b = TaskDao.getInstance(owner).handleDczfWebDelInfo(reformTaskIds, owner.strErr);
                                if (!b) {
                                    owner.importErr.append(owner.strErr);
                                }
                            }
                            owner.importedNum++;
                            owner.finishedCount += message.count;
                            owner.updateDialogProgress(owner.importedNum, bizId, bizRoot, startTime, endTime);
                        } else if (bizRoot instanceof LownerConfigInfo) {
                            // Uses the message's own bizId, not the run's bizId, both for the
                            // config lookup and for the progress posts of this branch.
                            String lowBizId = message.bizId;
                            LownerConfigInfo taskConfig = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lowBizId);
                            if (null != taskConfig) {
                                // A config task with no local db path loses its config record and
                                // the message is counted below.
                                if (TextUtils.isEmpty(taskConfig.locaDbpath)) {
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowBizId);
                                } else {
                                    File file = new File(taskConfig.locaDbpath);
                                    if (file.exists()) {
                                        if (message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL) {
                                            Log.i("haha", "消息图斑数量: " + message.count + "===消息图斑ids==" + message.data);
                                            // To delete rows, the table name is taken from the
                                            // first ConfigTaskInfo in the task db and used to load
                                            // that table's fields. A missing info, missing fields
                                            // or empty id data counts the message and moves on.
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
                                            if (TextUtils.isEmpty(message.data)) {
                                                owner.importedNum++;
                                                owner.finishedCount += message.count;
                                                owner.updateDialogProgress(owner.importedNum, lowBizId, root, startTime, endTime);
                                                continue;
                                            }
                                            String[] split = message.data.split(",");
                                            if (null == split || split.length == 0) {
                                                owner.importedNum++;
                                                owner.finishedCount += message.count;
                                                owner.updateDialogProgress(owner.importedNum, lowBizId, root, startTime, endTime);
                                                continue;
                                            }
                                            // Rows are deleted on this loop's thread, which
                                            // counts the message when they are gone, so no other
                                            // thread counts at the same time as the loop.
                                            new DeleteDataRunnable(this, split, taskDataManager, message, lowBizId).run();
                                            continue;
                                        } else if (message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL) {
                                            file.delete();
                                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowBizId);
                                        }
                                    }
                                }
                            }
                            // Reached when the config task is unknown, has no db path, its file is
                            // missing, after a task delete, or for any other action.
                            owner.importedNum++;
                            owner.finishedCount += message.count;
                            owner.updateDialogProgress(owner.importedNum, lowBizId, root, startTime, endTime);
                        }
                        continue;
                    } else if (message.action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN
                            || message.action == PubDef.ReformTaskMessageAction.ACTION_ADD
                            || message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE) {
                        // The file name is the text after the last separator in message.data, so
                        // "x/y/a.zip" gives "a.zip". If there is no separator, there is no file
                        // name and the message is only counted.
                        String targetPath = SurveyApp.TEMP_PATH;
                        String fileName = null;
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
                            // The download is asynchronous and its callback counts the message, so
                            // continue skips the count below and the message is not counted twice.
                            FileDownloader.getInstance().download(message.data, targetPath, fileName, new SyncDownloadCallback(this, targetPath, fileName, reformTaskIds, message, file));
                            continue;
                        }
                    }
                    // Counts messages with other actions, or with no usable file name, under the
                    // run's bizId.
                    owner.importedNum++;
                    owner.finishedCount += message.count;
                    owner.updateDialogProgress(owner.importedNum, bizId, root, startTime, endTime);
                }
            }
        }
    }
}
