/*
 * Finishes a successful add on the UI thread. It saves the service locally with state 0 and shows
 * a success dialog that cannot be cancelled. Two seconds later CloseDetailConsumer closes the top
 * detail page, and mgr.refreshCloudServiceRoot() is called.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import app.dialog.SuccessDialog;

class AddCloudSuccessRunnable implements Runnable {
    final AddCloudTask task;

    AddCloudSuccessRunnable(AddCloudTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        //修改状态为0
        this.task.service.state = 0;
        // service.id already holds the new id that AddCloudTask set before creating this runnable,
        // so the row is stored under that id.
        CloudDbManager.getInstance(this.task.mgr.mContext).addNewCloudToDb(this.task.service, this.task.mgr.mStrErr);

        task.mgr.mProgressDialog.dismiss();
        SuccessDialog sd = new SuccessDialog(task.mgr.mContext, String.valueOf(15));
        sd.setCancelable(false);
        sd.setCanceledOnTouchOutside(false);
        // If the activity is finishing, the method returns here, so neither the timer nor
        // refreshCloudServiceRoot runs, but the database write above has already happened.
        if (ActivityUtil.isActivityFinishing(task.mgr.mContext)) return;
        sd.show();
        //延迟两秒关闭提示窗口
        Observable.timer(2000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CloseDetailConsumer(this, sd));
        task.mgr.refreshCloudServiceRoot();
    }
}
