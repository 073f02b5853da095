/*
 * UI-thread step after UploadTask. On failure it hands mgr.error to synFailed. On success it
 * collects object ids from the uploaded records, marks each one applied and clears its draw-shape
 * flag, and runs the upload's response text as one DAO transaction. It then closes the upload
 * dialog, shows a success message and reloads the data. Per-id and transaction failures are only
 * logged, so the success path always finishes.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.util.Log;

import app.db2.OperRecordDb;
import app.db2.TaskDao;

import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

class UploadResultTask implements Runnable{
    final StringBuffer buffer;
    final boolean success;
    final UploadTask task;

    UploadResultTask(UploadTask task, boolean bSuccess, StringBuffer stringBuffer) {
        this.task = task;
        this.success = bSuccess;
        this.buffer = stringBuffer;
    }
    @Override
    public void run() {
        if (!success) {
            Log.e("haha", "run: " + String.valueOf(task.mgr.error));
            task.mgr.synFailed("上传失败：" +  String.valueOf(task.mgr.error));
        } else {
            //更新本地应用状态
            List<String> objIds=new ArrayList<>();
            // If task.list yields no ids, the loop below is skipped and only the transaction runs.
            OperRecordDb.collectObjIds(task.list,objIds, task.mgr.error);
            for(String id:objIds) {
                if (!(TaskDao.getInstance(task.mgr.mContext)
                        .updateIsApplyById( id, true, task.mgr.error))){
                    Log.e("haha", "run: " + String.valueOf(task.mgr.error));
                }
                if ( !(TaskDao.getInstance(task.mgr.mContext)
                        .updateIsDrawShape(id, false, task.mgr.error))){
                    Log.e("haha", "run: " + String.valueOf(task.mgr.error));
                }
            }
            // buffer holds the text uploadGallerySyn wrote into it, passed to runInTransaction
            // unchanged.
            if (!(TaskDao.getInstance(task.mgr.mContext)
                    .runInTransaction(buffer.toString(), task.mgr.error))){
                Log.e("haha", "run: " + String.valueOf(task.mgr.error));
            }
            if(null!= task.mgr.uploadDialog) task.mgr.uploadDialog.dismiss();
            ToastUtil.showMsg(task.mgr.mContext, "同步成功");
            // This static flag is set so the cloud services manager polls for new cloud-query
            // results.
            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT=true; //需要轮询云查询结果
            task.mgr.initDatas();//刷新当前界面的数据
        }
    }
}
