/*
 * Runs on the UI thread after a successful re-request. It closes the progress dialog, stores the
 * query as a new database row, broadcasts "basic.cloud.add" and refreshes the detail view. It
 * reads everything through its RequeryCloudRunnable owner, whose cloud already carries the new id
 * from the server.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Intent;

import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;

import java.util.Date;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class AddRequeriedCloudRunnable implements Runnable{

    final RequeryCloudRunnable owner;
    AddRequeriedCloudRunnable(RequeryCloudRunnable requeryCloudRunnable) {

        owner = requeryCloudRunnable;
    }

    @Override
    public void run() {
        owner.owner.mProgressDialog.dismiss();

        // Reset the state to 0, take a fresh request time and clear the result fields, so the
        // stored row keeps nothing from the earlier request.
        owner.cloud.state = 0;
        owner.cloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        owner.cloud.resultTime = "";
        owner.cloud.analyzeType_choose = "";
        CloudDbManager.getInstance(owner.owner.mContext).addNewCloudToDb(owner.cloud, owner.owner.mStrErr);

        //发送有新云查询添加到数据库广播
        LocalBroadcastManager.getInstance(owner.owner.mContext.getApplicationContext()).sendBroadcast(new Intent("basic.cloud.add"));

        //界面刷新
        owner.owner.refreshCloudServiceRoot();
    }
}
