/*
 * UI-thread completion of SnapUploadTask. On failure it reports mgr.errorBuffer through synFailed.
 * On success it marks each uploaded object as applied and no longer drawing a shape, and applies
 * the upload's result text in a transaction. It then dismisses the progress dialog, sets the
 * cloud-result flag and reloads the manager's data.
 */
package com.garralin.cloudquery_leader.patrol;

import android.util.Log;

import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.db2.OperRecordDb;
import app.db2.TaskDao;

class SnapUploadResultTask implements Runnable {

    final SnapUploadTask uploadTask;
    final boolean success;
    final StringBuffer resultBuffer;

    SnapUploadResultTask(SnapUploadTask uploadTask, boolean success, StringBuffer resultBuffer) {
        this.uploadTask = uploadTask;
        this.success = success;
        this.resultBuffer = resultBuffer;
    }

    @Override
    public void run() {
        // Failure returns before any local database change is made.
        if (!success) {
            Log.e("haha", "run: " + uploadTask.mgr.errorBuffer);
            uploadTask.mgr.synFailed("上传失败：" + uploadTask.mgr.errorBuffer);
            return;
        }
        List<String> list = new ArrayList<>();
        // Object ids are gathered from the uploaded records into a fresh list.
        OperRecordDb.collectObjIds(uploadTask.list, list, uploadTask.mgr.errorBuffer);
        for (String objId :
                list) {
            // Update failures are only logged. The loop carries on with the remaining ids, and the
            // sync is still reported as successful.
            if (!TaskDao.getInstance(uploadTask.mgr.mContext).updateIsApplyById(objId, true, uploadTask.mgr.errorBuffer)) {
                Log.e("haha", "run: " + uploadTask.mgr.errorBuffer);
            }
            if(!TaskDao.getInstance(uploadTask.mgr.mContext).updateIsDrawShape(objId,false,uploadTask.mgr.errorBuffer)){
                Log.e("haha", "run: " + uploadTask.mgr.errorBuffer);
            }
        }

        // resultBuffer holds the text filled in by uploadGallerySyn and is passed whole to
        // runInTransaction.
        if (!TaskDao.getInstance(uploadTask.mgr.mContext).runInTransaction(resultBuffer.toString(), uploadTask.mgr.errorBuffer)) {
            Log.e("haha", "run: " + uploadTask.mgr.errorBuffer);
        }
        if (uploadTask.mgr.syncProgressDialog != null) {
            uploadTask.mgr.syncProgressDialog.dismiss();
        }
        ToastUtil.showMsg(uploadTask.mgr.mContext, "同步成功");
        // The shared static flag is set before initDatas reloads the manager's data.
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
        uploadTask.mgr.initDatas();
    }
}
