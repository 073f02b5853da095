package com.garralin.cloudquery_leader.cloud;

import android.content.Intent;

import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;

import java.util.Date;

class ResendSuccessTask implements Runnable {
    final ResendTask this$1;

    @Override
    public void run() {
        this$1.this$0.mProgressDialog.dismiss();
        // Reset the record to a freshly requested state: state 0, request time set to now, result
        // time and analysis choice cleared. It is then saved and announced by broadcast.
        this$1.val$cloudService.state = 0;
        this$1.val$cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        this$1.val$cloudService.resultTime = "";
        this$1.val$cloudService.analyzeType_choose = "";
        CloudDbManager.getInstance(this$1.this$0.mContext).addNewCloudToDb(this$1.val$cloudService, this$1.this$0.strErr);
        this$1.this$0.mContext.sendBroadcast(new Intent("basic.cloud.add"));
        this$1.this$0.refreshCloudServiceRoot();
    }

    ResendSuccessTask(ResendTask resendtask) {
        this$1 = resendtask;
    }
}
