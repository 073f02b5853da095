/*
 * DownloadCallback for one message package in a MessageImportTask run. An error or cancel counts
 * the message as done without adding error text. On success, TaskBiz "6" and "-7" import through
 * TaskDao and sync cloud results for the galleries, TaskBiz "7" imports and broadcasts a task
 * change, and a LownerConfigInfo package is parsed. Those cases then count the message and mark it
 * handled. Other categories only mark the message handled and return without counting it.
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

class ImportDownloadCallback implements DownloadCallback {
    final MessageImportTask parent;
    final String tempDir;
    final String fileName;
    final List ids;
    final PubDef.GwMessage message;
    final File file;

    ImportDownloadCallback(MessageImportTask parent, String tempDir, String fileName, List ids, PubDef.GwMessage message, File file){
        this.parent = parent;
        this.tempDir = tempDir;
        this.fileName = fileName;
        this.ids = ids;
        this.message = message;
        this.file = file;
    }

    @Override
    public void onError(Throwable throwable) {
        // Counting the failed message keeps importedNum able to reach needImportNum, so the run
        // still ends.
        parent.owner.importedNum++;
        parent.owner.finishedCount += message.count;
        parent.owner.updateDialogProgress(parent.owner.importedNum, parent.bizId, parent.root, parent.startTime, parent.endTime);
    }

    @Override
    public void onProgress(int curProgress, long fileSizeDownloaded, long fileTotalSize) {
        long currentTime = System.currentTimeMillis();
        // Only messages with more than 1000 items post partial progress, and at most once every
        // 2000 ms through the shared lastTime.
        if (message.count > 1000 && currentTime - parent.owner.lastTime > 2000) {
            parent.owner.lastTime = currentTime;
            parent.owner.runOnUiThread(new ImportProgressRunnable(this, curProgress));
        }
    }

    @Override
    public void onCancel() {
        parent.owner.importedNum++;
        parent.owner.finishedCount += message.count;
        parent.owner.updateDialogProgress(parent.owner.importedNum, parent.bizId, parent.root, parent.startTime, parent.endTime);
    }

    @Override
    public void onSuccess() {
        BizRoot bizRoot = parent.root;
        if (bizRoot instanceof TaskBiz) {
            if ("6".equals(((TaskBiz) bizRoot).getId())) {
                List<String> idsAdd = new ArrayList<>();
                List<String> taskIds = new ArrayList<>();
                // galleryList is the activity's shared list, and it is iterated right after the
                // import that fills it. Each gallery's request id is synced with the gallery id as
                // mission id.
                boolean d = TaskDao.getInstance(parent.owner).importDczfTask(tempDir + File.separator + fileName, ids, taskIds, idsAdd, parent.owner.galleryList, parent.owner.strErr);
                for (Gallery gallery : parent.owner.galleryList) {
                    parent.owner.synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                }
                // A failed import copies strErr into importErr. A broadcast is sent only when the
                // import added ids.
                if (!d) {
                    parent.owner.importErr.append(parent.owner.strErr);
                } else if (CollectionUtil.isNotEmpty(idsAdd) || CollectionUtil.isNotEmpty(taskIds)) {
                    updateTaskUI(idsAdd, taskIds);
                }
            } else if ("-7".equals(((TaskBiz) bizRoot).getId())) {
                List<String> ids = new ArrayList<>();
                List<String> taskIds = new ArrayList<>();
                boolean d = TaskDao.getInstance(parent.owner).importLzgdData(tempDir + File.separator + fileName, this.ids, taskIds, ids, parent.owner.galleryList, parent.owner.strErr);
                for (Gallery gallery : parent.owner.galleryList) {
                    parent.owner.synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                }
                if (!d) {
                    parent.owner.importErr.append(parent.owner.strErr);
                } else if (CollectionUtil.isNotEmpty(ids) || CollectionUtil.isNotEmpty(taskIds)) {
                    updateTaskUI(ids, taskIds);
                }
            } else if ("7".equals(((TaskBiz) bizRoot).getId())) {
                boolean d = TaskDao.getInstance(parent.owner).importJflzTask(tempDir + File.separator + fileName, parent.owner.strErr);
                if (d) {
                    Intent intent = new Intent("task.change");
                    //用来标记增加任务
                    intent.putExtra("isAdd", true);
                    intent.putExtra("bizid", parent.bizId);
                    parent.owner.sendBroadcast(intent);
                } else {
                    parent.owner.importErr.append(parent.owner.strErr);
                }
            } else {
                UserDbManager.getInstance(parent.owner).updateMessageHandle(message.id, true, parent.owner.strErr);
                return;
            }
        } else if (bizRoot instanceof LownerConfigInfo) {
            // A parser exception is caught; its message goes to strErr and then to importErr, and
            // the message is still counted below.
            boolean parsed = true;
            try {
                ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode,
                        message.action, file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                parent.owner.strErr.append(e.getMessage());
                parsed = false;
            }
            if (!parsed) {
                parent.owner.importErr.append(parent.owner.strErr);
            }
        } else {
            UserDbManager.getInstance(parent.owner).updateMessageHandle(message.id, true, parent.owner.strErr);
            return;
        }
        // The message is counted and the progress posted before it is marked handled.
        parent.owner.importedNum++;
        parent.owner.finishedCount += message.count;
        parent.owner.updateDialogProgress(parent.owner.importedNum, parent.bizId, parent.root, parent.startTime, parent.endTime);
        boolean b = UserDbManager.getInstance(parent.owner).updateMessageHandle(message.id, true, parent.owner.strErr);
    }

    /**
     * Broadcasts "task.change" with isAdd set. The casts hold because onSuccess always passes new
     * ArrayLists; idsAdd goes into "taskIds" and ids into "taskTypes".
     */
    private void updateTaskUI(List<String> idsAdd, List<String> ids) {
        Intent intent = new Intent("task.change");
        //用来标记增加任务
        intent.putExtra("isAdd", true);
        intent.putStringArrayListExtra("taskIds", (ArrayList<String>) idsAdd);
        intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) ids);
        intent.putExtra("bizid", parent.bizId);
        parent.owner.sendBroadcast(intent);
    }
}
