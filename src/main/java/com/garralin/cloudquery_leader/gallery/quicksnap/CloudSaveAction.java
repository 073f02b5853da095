/*
 * Handles the list of cloud-service results for one gallery. It sets each result's state to 0 and
 * stores it through CloudDbManager, closes the manager's progress dialog, and shows a success
 * dialog that cannot be cancelled; DismissDialogAction closes that dialog after 3 seconds. It then
 * saves the gallery through the TaskDao method that matches its runtime type and bizid, moves task
 * state 2 to 3 when the DAO agrees, and stamps a new last-modify time. A second success dialog
 * follows, and SaveResultAction finishes the save on the main thread 2 seconds later. Every DAO
 * call reports errors into the manager's shared strErr buffer.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.util.Log;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;

import app.db2.TaskDao;
import app.dialog.SuccessDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

class CloudSaveAction implements Consumer<List<CloudService>> {
    final Gallery gallery;
    final PlotAreaMgr mgr;

    CloudSaveAction(PlotAreaMgr mgr, Gallery gallery) {
        this.mgr = mgr;
        this.gallery = gallery;
    }

    @Override
    public void accept(List<CloudService> cloudServicesList) throws Exception {
        for(CloudService bean : cloudServicesList){
            // Each result is written with state 0 regardless of the value it arrived with.
            bean.state = 0;
            //地块保存云资料信息到数据库
            CloudDbManager.getInstance(mgr.mContext).addNewCloudToDb(bean, mgr.strErr);
        }
        mgr.mProgressDialog.dismiss();
        SuccessDialog successDialog = new SuccessDialog(mgr.mContext);
        successDialog.setCancelable(false);
        successDialog.setCanceledOnTouchOutside(false);
        successDialog.show();

        // The timer emits a single tick after 3000 ms, and observeOn moves the dismiss onto the
        // main thread, where dialogs must be touched.
        Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new DismissDialogAction(this, successDialog));

        //保存到本地数据库
        boolean result=false;
        // The first matching instanceof branch wins. A TaskXcJgTb whose bizid is neither "3" nor
        // "4" calls no DAO method, so result stays false and is logged below.
        if(gallery instanceof TaskXcJgTb){
            if(gallery.getBizid().equals("3")){
                result = TaskDao.getInstance(mgr.mContext).insertRcxcTbToDb((TaskXcJgTb) gallery,mgr.strErr);
            }else if(gallery.getBizid().equals("4")){
                result = TaskDao.getInstance(mgr.mContext).saveXmjgTb((TaskXcJgTb) gallery, mgr.strErr);
            }
        }else if(gallery instanceof TaskWjbsTb){
            result = TaskDao.getInstance(mgr.mContext).saveWjbsTb((TaskWjbsTb) gallery, mgr.strErr);
        }else if(gallery instanceof TaskXfjbTb){
            result = TaskDao.getInstance(mgr.mContext).saveXfjbTb((TaskXfjbTb) gallery, mgr.strErr);
        }else{
            result = TaskDao.getInstance(mgr.mContext).saveAppTask(gallery, mgr.strErr);
        }
        // A failed save is only logged; the state change, timestamp and second dialog still go
        // ahead.
        if(!result){
            //保存未成功
            Log.e("haha", "accept: "+ mgr.strErr);
        }
        //修改当前图斑的状态
        if(gallery.getTaskState() == 2){
            // The in-memory state is set to 3 only when this update succeeds, so the object never
            // claims a state the database refused.
            boolean updateSuccess = TaskDao.getInstance(mgr.mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), mgr.strErr);
            if(!updateSuccess){
                Log.e("haha", "修改图斑调查状态失败: "+ mgr.strErr);
            }else {
                gallery.setTaskState(3);
            }
        }
        //更改图斑最后一次更新时间
        gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        boolean updateLastModifySuccess = TaskDao.getInstance(mgr.mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), mgr.strErr);
        if(!updateLastModifySuccess){
            Log.e("haha", "accept: " + mgr.strErr);
        }

        SuccessDialog successDialog1 = new SuccessDialog(mgr.mContext, String.valueOf(15));
        successDialog1.setCancelable(false);
        successDialog1.setCanceledOnTouchOutside(false);
        successDialog1.show();

        // This 2000 ms timer starts after the database work and runs independently of the 3000 ms
        // one above; neither waits for the other.
        Observable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new SaveResultAction(this, successDialog1));
    }
}
