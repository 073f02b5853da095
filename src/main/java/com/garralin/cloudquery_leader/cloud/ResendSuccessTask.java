/*
 * Runs on the UI thread after a successful resend. It resets the service to a fresh request, saves
 * it to the database, broadcasts basic.cloud.add and refreshes the detail view.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Intent;

import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;

import java.util.Date;

class ResendSuccessTask implements Runnable {
    final ResendTask task;

    @Override
    public void run() {
        task.mgr.mProgressDialog.dismiss();
        // State 0 with empty result fields marks the record as newly requested, and the request
        // time becomes the current moment in database format.
        task.cloudService.state = 0;
        task.cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        task.cloudService.resultTime = "";
        task.cloudService.analyzeType_choose = "";
        CloudDbManager.getInstance(task.mgr.mContext).addNewCloudToDb(task.cloudService, task.mgr.strErr);
        task.mgr.mContext.sendBroadcast(new Intent("basic.cloud.add"));
        task.mgr.refreshCloudServiceRoot();
    }

    ResendSuccessTask(ResendTask task) {
        this.task = task;
    }
}
