/*
 * Finishes a sync on the UI thread with the upload's outcome. A failure is passed with the
 * manager's error text to synFailed. A success marks each collected object as applied, clears its
 * draw-shape flag and sets drone state 2 with the current time. It then records the uploaded ids
 * for the gallery and refreshes the gallery.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.util.Log;

import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.db2.OperRecordDb;
import app.db2.TaskDao;

/**
 * Posted to the UI thread by DetailUploadTask once the upload returns. It updates local records and
 * closes the dialog.
 */
class UploadFinishTask implements Runnable {

    private final boolean success;

    private final StringBuffer uploadedIds;

    final DetailUploadTask task;

    UploadFinishTask(DetailUploadTask task, boolean success, StringBuffer uploadedIds) {
        this.task = task;
        this.success = success;
        this.uploadedIds = uploadedIds;
    }

    @Override
    public void run() {
        // The error buffer is the manager's own, which uploadGallerySyn wrote into.
        if (!success) {
            Log.e("haha", "run: " + task.mgr.error);
            task.mgr.synFailed("上传失败：" + task.mgr.error);
        } else
        {
            List<String> lstobjid = new ArrayList<>();
            OperRecordDb.collectObjIds(task.ids, lstobjid, task.mgr.error);
            // A failed update only logs the error; the loop and the later steps still run.
            for (String id: lstobjid){
                if (!TaskDao.getInstance(task.mgr.mContext).updateIsApplyById(id,true,task.mgr.error))
                    Log.e("haha", "run: " + task.mgr.error);
                if (!TaskDao.getInstance(task.mgr.mContext).updateIsDrawShape(id,false,task.mgr.error))
                    Log.e("haha", "run: " + task.mgr.error);
                if (!TaskDao.getInstance(task.mgr.mContext.getApplicationContext())
                        .updateDroneStateAndTime("", id, 2, System.currentTimeMillis(), task.mgr.error))
                    Log.e("haha", "run: " + task.mgr.error);
            }
            // Saves the id text returned by the upload against this gallery's id in a single call.
            if (!TaskDao.getInstance(task.mgr.mContext).updateInTransaction(uploadedIds.toString() ,task.mgr.gallery.getId(),task.mgr.error))
                Log.e("haha", "run: " + task.mgr.error);
            if (task.mgr.uploadDialog != null)
                task.mgr.uploadDialog.dismiss();
            ToastUtil.showMsg(task.mgr.mContext, "同步成功");
            task.mgr.refreshGallery();
        }
    }
}
