/*
 * Imports one downloaded data package for MessageImportTaskNew and marks its message handled. On
 * success it dispatches by root type. TaskBiz "6", "-7" and "7" packages go to TaskDao. Other
 * TaskBiz ids and roots of other types are only marked handled. Config tasks are parsed by
 * ParserConfigTaskManager. Completed messages advance importedNum and finishedCount through
 * updateDialogProgress, which closes the dialog after the last one. Error and cancel advance the
 * counters too, without importing.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.content.Intent;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.DownloadCallback;
import app.db2.TaskDao;

class ImportFileCallbackNew implements DownloadCallback {

    final MessageImportTaskNew importTask;

    final String dir;
    final String fileName;
    final List list;
    final PubDef.GwMessage message;
    final File file;

    public ImportFileCallbackNew(MessageImportTaskNew importTask, String dir, String fileName, List list, PubDef.GwMessage message, File file) {
        this.importTask = importTask;
        this.dir = dir;
        this.fileName = fileName;
        this.list = list;
        this.message = message;
        this.file = file;
    }

    @Override
    public void onError(Throwable throwable) {
        // Failure counts as done, so the completion check still fires. The message is not marked
        // handled here.
        importTask.activity.importedNum++;
        importTask.activity.finishedCount += message.count;

        importTask.activity.updateDialogProgress(importTask.activity.importedNum, importTask.bizId, importTask.root, importTask.startTime, importTask.endTime);
    }

    @Override
    public void onProgress(int progress, long downloadSize, long totalSize) {
        long now = System.currentTimeMillis();
        // Only messages with more than 1000 records report in-download progress, at most once
        // every 2 seconds across all downloads through the shared lastTime.
        if (message.count > 1000) {
            if (now - importTask.activity.lastTime > 2*1000) {
                importTask.activity.lastTime = now;
                importTask.activity.runOnUiThread(new ImportProgressRunnableNew(this,progress));
            }
        }
    }

    @Override
    public void onCancel() {
        importTask.activity.importedNum++;
        importTask.activity.finishedCount += message.count;

        importTask.activity.updateDialogProgress(importTask.activity.importedNum, importTask.bizId, importTask.root, importTask.startTime, importTask.endTime);
    }

    @Override
    public void onSuccess() {
        final BizRoot root = importTask.root;
        if (root instanceof TaskBiz) {
            boolean bUpdateSuccess =true;
            ArrayList<String> taskIds =new ArrayList<>();
            ArrayList<String> taskTypes =new ArrayList<>();
            if("6".equals(((TaskBiz) root).getId())){
                // TaskDao fills taskTypes and taskIds for the broadcast below and adds gallery
                // records to galleryList, whose cloud results are then synced by request id.
                bUpdateSuccess = TaskDao.getInstance(importTask.activity).importDczfTask(dir+ File.separator+ fileName ,list,taskTypes,taskIds, importTask.activity.galleryList, importTask.activity.strErr);
                if(CollectionUtil.isNotEmpty(importTask.activity.galleryList)){
                    for(Gallery gallery:importTask.activity.galleryList){
                        importTask.activity.synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                    }
                }
            }
            else if("-7".equals(((TaskBiz) root).getId()))
            {
                bUpdateSuccess = TaskDao.getInstance(importTask.activity).importLzgdData(dir+File.separator+ fileName ,list,taskTypes,taskIds, importTask.activity.galleryList, importTask.activity.strErr);
                if(CollectionUtil.isNotEmpty(importTask.activity.galleryList)){
                    for(Gallery gallery:importTask.activity.galleryList){
                        importTask.activity.synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                    }
                }
            }
            else if("7".equals(((TaskBiz) root).getId()))
            {
                // The "7" import takes only the file path, and its broadcast carries no id lists.
                // Because taskIds and taskTypes stay empty, the broadcast further down is not sent
                // for "7".
                bUpdateSuccess =TaskDao.getInstance(importTask.activity).importJflzTask( dir+File.separator+ fileName ,importTask.activity. strErr);
                if(bUpdateSuccess){
                    Intent intent = new Intent("task.change");
                    intent.putExtra("isAdd",true);
                    intent.putExtra("bizid",importTask.bizId);
                    importTask.activity.sendBroadcast(intent);
                }
            }
            else
            {
                // For other TaskBiz ids the message is marked handled and nothing is imported.
                UserDbManager.getInstance(importTask.activity).updateMessageHandle(message.id,true, importTask.activity.strErr);
                return;
            }

            if(!bUpdateSuccess){
                importTask.activity.importErr.append(importTask.activity.strErr);
            }
            else
            {
                if(CollectionUtil.isNotEmpty(taskIds)||CollectionUtil.isNotEmpty(taskTypes)){
                    Intent intent = new Intent("task.change");
                    intent.putExtra("isAdd",true);
                    intent.putStringArrayListExtra("taskIds",taskIds);
                    intent.putStringArrayListExtra("taskTypes",taskTypes);
                    intent.putExtra("bizid",importTask.bizId);
                    importTask.activity.sendBroadcast(intent);
                }
            }
        } else if (root instanceof LownerConfigInfo) {
            // Only an exception marks the parse as failed. Its message is appended to strErr, and
            // strErr is then copied into importErr.
            boolean bResult = false;
            try{
                ParserConfigTaskManager.getInstance().parserTask(message.bizId,message.isUpdate,message.taskMode,message.action,file.getAbsolutePath());
                bResult = true;
            }catch (Exception e) {
                e.printStackTrace();
                importTask.activity.strErr.append(e.getMessage());
            }
            if(!bResult){
                importTask.activity.importErr.append(importTask.activity.strErr);
            }
        } else {
            UserDbManager.getInstance(importTask.activity).updateMessageHandle(message.id,true, importTask.activity.strErr);
            return;
        }

        // The message is counted as done and marked handled whether or not the import succeeded. A
        // failure's text waits in importErr for afterFinishUpdate.
        importTask.activity.importedNum++;
        importTask.activity.finishedCount += message.count;

        importTask.activity.updateDialogProgress(importTask.activity.importedNum, importTask.bizId, importTask.root, importTask.startTime, importTask.endTime);
        //当前文件消息处理完毕
        UserDbManager.getInstance(importTask.activity).updateMessageHandle(message.id,true, importTask.activity.strErr);
    }
}
