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

/**
 * DownloadCallback for one message package in a MessageSyncTask run. An error logs the URL; an
 * error or a cancel counts the message without adding error text. On success, TaskBiz "6" and "-7"
 * packages are imported through TaskDao, and cloud results are synced for the galleries. A
 * LownerConfigInfo package is parsed together with the run's deleteIds. The message is then
 * counted. onProgress posts throttled partial progress for large messages.
 */
class SyncDownloadCallback implements DownloadCallback {
    final MessageSyncTask parent;
    final String tempDir;
    final String fileName;
    final List ids;
    final PubDef.GwMessage message;
    final File file;

    SyncDownloadCallback(MessageSyncTask parent, String str, String fileNameStr, List list, PubDef.GwMessage ge, File file){
        this.parent = parent;
        this.tempDir = str;
        this.fileName = fileNameStr;
        this.ids = list;
        this.message = ge;
        this.file = file;
    }

    @Override
    public void onError(Throwable throwable) {
        Log.e("haha", "下载db失败: " + message.data);
        parent.owner.importedNum++;
        parent.owner.finishedCount += message.count;
        parent.owner.updateDialogProgress(parent.owner.importedNum, parent.bizId, parent.root, parent.startTime, parent.endTime);
    }

    @Override
    public void onProgress(int curProgress, long fileSizeDownloaded, long fileTotalSize) {
        long currentTime = System.currentTimeMillis();
        // Only messages with more than 1000 items post partial progress, and at most once every
        // 2000 ms across all callbacks through the shared lastTime.
        if (message.count > 1000 && currentTime - parent.owner.lastTime > 2000) {
            parent.owner.lastTime = currentTime;
            parent.owner.runOnUiThread(new SyncProgressRunnable(this, curProgress));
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
        // TaskBiz "6" and "-7" import the package; other TaskBiz ids are only counted.
        BizRoot bizRoot = parent.root;
        if (bizRoot instanceof TaskBiz) {
            if ("6".equals(((TaskBiz) bizRoot).getId())) {
                List<String> idsAdd = new ArrayList<>();
                List<String> taskIds = new ArrayList<>();
                // Imports into shared owner.galleryList, then syncs the cloud results of every
                // gallery in that list, with the gallery id as mission id.
                boolean d = TaskDao.getInstance(parent.owner).importDczfTask(tempDir + File.separator + fileName, ids, taskIds, idsAdd, parent.owner.galleryList, parent.owner.strErr);
                for (Gallery gallery : parent.owner.galleryList) {
                    parent.owner.synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                }
                // On failure strErr is copied into importErr. The task-change broadcast is sent
                // only when something was added.
                if (!d) {
                    parent.owner.importErr.append(parent.owner.strErr);
                } else if (CollectionUtil.isNotEmpty(idsAdd) || CollectionUtil.isNotEmpty(taskIds)) {
                    updateTaskUI(idsAdd, taskIds);
                }
            } else if ("-7".equals(((TaskBiz) bizRoot).getId())) {
                List<String> taskIds = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                boolean d = TaskDao.getInstance(parent.owner).importLzgdData(tempDir + File.separator + fileName, this.ids, taskIds, ids, parent.owner.galleryList, parent.owner.strErr);
                for (Gallery gallery : parent.owner.galleryList) {
                    parent.owner.synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                }
                if (!d) {
                    parent.owner.importErr.append(parent.owner.strErr);
                } else if (CollectionUtil.isNotEmpty(ids) || CollectionUtil.isNotEmpty(taskIds)) {
                    updateTaskUI(ids, taskIds);
                }
            }
        } else if (bizRoot instanceof LownerConfigInfo) {
            boolean parsed = true;
            boolean b = true;
            try {
                // The flag passed to parserTask is false only for an update message in task mode
                // 1. For example, isUpdate true, taskMode 1 and ACTION_UPDATE give false, while
                // taskMode 2 gives true.
                if (message.isUpdate && message.taskMode == 1 && message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE) {
                    b = false;
                }
                // deleteIds lets the parser see the ids removed by this run's mission-delete
                // messages.
                ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode,
                        message.action, b, file.getAbsolutePath(), parent.owner.deleteIds,
                        new ParserProgressCallback(this));
                Log.i("message", "insert-finish: " + DateUtil.getCurrentTime());
                // The message is marked handled only if parsing did not throw.
                boolean updateState = UserDbManager.getInstance(parent.owner).updateMessageHandle(message.id, true, parent.owner.strErr);
            } catch (Exception e) {
                e.printStackTrace();
                parent.owner.strErr.append(e.getMessage());
                parsed = false;
            }
            if (!parsed) {
                parent.owner.importErr.append(parent.owner.strErr);
            }
        } else {
            return;
        }
        // Counted after the import, so the post that may end the run comes after the data is
        // written.
        parent.owner.importedNum++;
        parent.owner.finishedCount += message.count;
        parent.owner.updateDialogProgress(parent.owner.importedNum, parent.bizId, parent.root, parent.startTime, parent.endTime);
    }

    /**
     * Broadcasts "task.change" with isAdd set. The list named ids goes into "taskIds" and taskIds
     * into "taskTypes"; the casts hold because onSuccess passes new ArrayLists.
     */
    private void updateTaskUI(List<String> ids, List<String> taskIds) {
        Intent intent = new Intent("task.change");
        //用来标记增加任务
        intent.putExtra("isAdd", true);
        intent.putStringArrayListExtra("taskIds", (ArrayList<String>) ids);
        intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) taskIds);
        intent.putExtra("bizid", parent.bizId);
        parent.owner.sendBroadcast(intent);
    }
}
