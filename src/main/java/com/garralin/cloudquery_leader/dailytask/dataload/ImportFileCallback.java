/*
 * Receives the download of one message's data package for MessageImportTask and imports the
 * package once it arrives. On success it imports by root type, sending TaskBiz "6" and "-7"
 * packages through TaskDao and config tasks through ParserConfigTaskManager, and then counts the
 * message as done. Error and cancel count the message without importing. Each count goes through
 * updateDialogProgress, which is how the activity learns that the last message has finished.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.content.Intent;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.DownloadCallback;
import app.db2.TaskDao;

class ImportFileCallback implements DownloadCallback {

    final MessageImportTask importTask;

    final String dir;
    final String fileName;
    final List list;
    final PubDef.GwMessage message;
    final File file;

    public ImportFileCallback(MessageImportTask importTask, String dir, String fileName, List list, PubDef.GwMessage message, File file) {
        this.importTask = importTask;
        this.dir = dir;
        this.fileName = fileName;
        this.list = list;
        this.message = message;
        this.file = file;
    }

    @Override
    public void onError(Throwable throwable) {
        // The failed message still counts as done, so importedNum can reach needImportNum and the
        // sync can finish. Nothing is added to importErr.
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
                importTask.activity.runOnUiThread(new ImportProgressRunnable(this,progress));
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
                // TaskDao receives the package path and the message's id list, which is empty for
                // downloads started by MessageImportTask. It fills taskTypes and taskIds for the
                // broadcast below and adds gallery records to galleryList, whose cloud results are
                // synced next.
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

            // On failure the shared strErr is copied into importErr. On success a "task.change"
            // broadcast lists the added ids and types, and none is sent when both lists are empty.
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
            // The parse is a full one unless the message is an update with taskMode 1 and the
            // update action.
            boolean isFull = true;
            if(message.isUpdate){
                if(message.taskMode==1&&message.action==PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()){
                    isFull = false;
                }
            }
            boolean bSuccess = true;
            try{
                boolean bResult = ParserConfigTaskManager.getInstance().parserTask(message.bizId,message.isUpdate,message.taskMode,message.action,isFull,file.getAbsolutePath());
                Log.i("message","insert-finish: "+ DateUtil.getCurrentTime());
                // The parse result is stored on the message record. A false result adds nothing to
                // importErr; only an exception does.
                UserDbManager.getInstance(importTask.activity).updateMessageHandle(message.id,bResult, importTask.activity.strErr);

            }catch (Exception e) {
                e.printStackTrace();
                importTask.activity.strErr.append(e.getMessage());
                bSuccess = false;
            }
            if(!bSuccess){
                importTask.activity.importErr.append(importTask.activity.strErr);
            }
        } else {
            return;
        }
        importTask.activity.importedNum++;
        importTask.activity.finishedCount += message.count;
        importTask.activity.updateDialogProgress(importTask.activity.importedNum, importTask.bizId, importTask.root, importTask.startTime, importTask.endTime);
    }
}
