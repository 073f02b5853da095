/*
 * Works through fetched messages in two passes. First it gathers the distinct ids from every
 * mission-delete message, removes them through TaskDao and broadcasts task.change if that
 * succeeds. Then, for each assignment message that has data, it downloads the named file into the
 * temp directory, imports it and broadcasts the new task ids and types. The activity's
 * needImportNum and importedNum track progress, and syncDialogProgress reports each step.
 */
package com.garralin.cloudquery_leader.dailytask.upload;

import android.content.Intent;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.db2.TaskDao;

class ImportFilesTask implements Runnable {
    final TaskUploadActivity activity;
    
    final List messages;

    final String bizId;

    final long startTime;

    final long endTime;

    ImportFilesTask(final TaskUploadActivity activity, final List messages,
                    final String bizId, final long startTime, final long endTime) {
        this.activity = activity;
        this.messages = messages;
        this.bizId = bizId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        List<String> delFiles = new ArrayList<>();

        for (PubDef.GwMessage msg : (List<PubDef.GwMessage>) messages) {
            if (msg.action == PubDef.MessageAction.ACTION_MISSION_DEL.intValue() && !TextUtils.isEmpty(msg.data)) {
                // Tokens are split on commas and not trimmed; data "a,b,a" adds "a" and "b" once
                // each.
                String[] tempids = msg.data.split(",");
                if (tempids != null && tempids.length > 0) {
                    for (int i = 0; i < tempids.length; i++) {
                        if (!delFiles.contains(tempids[i])) delFiles.add(tempids[i]);
                    }
                }
            }
        }
        if (CollectionUtil.isNotEmpty(delFiles)) {
            boolean delState = TaskDao.getInstance(this.activity).handleDczfWebDelInfo(delFiles, this.activity.strErr);
            if (delState) {
                // 发送广播通知界面刷新
                Intent intent = new Intent("task.change");
                intent.putExtra("bizid", bizId);
                activity.sendBroadcast(intent);
            }
        }
        // The second pass keeps only assignment messages whose data is non-empty.
        List<PubDef.GwMessage> tempmsgs = new ArrayList<>();

        for (PubDef.GwMessage msg : (List<PubDef.GwMessage>) messages) {
            if (msg.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue() && !TextUtils.isEmpty(msg.data)) {
                tempmsgs.add(msg);
            }
        }
        // Every path below adds one to importedNum exactly once per assignment message, so it
        // reaches needImportNum after the last one.
        activity.needImportNum = tempmsgs.size();
        activity.importedNum = 0;
        // With no assignments, no progress step runs, so the finish step must be posted here
        // instead.
        if (activity.needImportNum == 0) {
            ThreadUtil.runOnUiThread(new ImportFinishTask(this));
        } else {
            for (PubDef.GwMessage tmpMsg : tempmsgs) {
                String tempPath = SurveyApp.TEMP_PATH;
                String fileName = null;
                if (!TextUtils.isEmpty(tmpMsg.data)) {
                    // The file name is the text after the last separator, so "dir/sub/a.zip" gives
                    // "a.zip". Data with no separator leaves fileName null; the message is then
                    // skipped but still counted.
                    int idx = tmpMsg.data.lastIndexOf(File.separator);
                    if (idx != -1)
                        fileName = tmpMsg.data.substring(idx + File.separator.length());
                }
                if (!TextUtils.isEmpty(fileName)) {
                    FileUtil.mkDirs(tempPath);
                    File file = new File(tempPath, fileName);
                    // An old file with the same name is deleted so the download starts fresh.
                    if (file.exists()) {
                        file.delete();
                    }
                    String path;
                    path = ((SurveyApp) activity.getApplication()).getSurveyLogic().getObsUrl(tmpMsg.data, activity.strErr);
                    // When the URL lookup returns nothing, the raw message data is used as the
                    // download path.
                    if (TextUtils.isEmpty(path)) {
                        path = tmpMsg.data;
                    }
                    // 下载或导入失败时也计入导入进度
                    if (!((SurveyApp) activity.getApplication()).getSurveyLogic().downloadSamllFile(file, activity.strErr, path)) {
                        activity.importedNum++;
                        activity.syncDialogProgress(activity.importedNum, bizId, startTime, endTime);
                        continue;
                    }
                    ArrayList<String> taskIds = new ArrayList<>();
                    ArrayList<String> taskTypes = new ArrayList<>();
                    // The path rebuilt from tempPath and fileName points to the downloaded file;
                    // the ids deleted in the first pass are passed in as well.
                    boolean impRst =
                            TaskDao.getInstance(this.activity).importDczfTask(tempPath+ File.separator+fileName, delFiles, taskTypes, taskIds,
                                    activity.galleryList, activity.strErr);
                    // Every entry in the activity's galleryList is synced after each import,
                    // whether the import succeeded or not.
                    for (Gallery item : activity.galleryList) {
                        activity.synGalleryCloudByRequestId(item.getRequestId(), item.getId());
                    }
                    if (!impRst) {
                        activity.importedNum++;
                        activity.syncDialogProgress(activity.importedNum, bizId, startTime, endTime);
                        continue;
                    }
                    // The add broadcast goes out only if the import reported at least one task id
                    // or task type.
                    if (CollectionUtil.isNotEmpty(taskIds) || CollectionUtil.isNotEmpty(taskTypes)) {
                        // 发送广播通知界面刷新
                        Intent intent = new Intent("task.change");
                        intent.putExtra("isAdd", true);
                        intent.putStringArrayListExtra("taskIds", taskIds);
                        intent.putStringArrayListExtra("taskTypes", taskTypes);
                        intent.putExtra("bizid", bizId);
                        activity.sendBroadcast(intent);
                    }
                }
                // Counts messages without a file name as well as successful imports. Failed ones
                // were counted above.
                activity.importedNum++;
                activity.syncDialogProgress(activity.importedNum, bizId, startTime, endTime);
           }
        }
    }
}
