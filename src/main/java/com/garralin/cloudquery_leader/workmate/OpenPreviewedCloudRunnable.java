/*
 * Success result of CloudPreviewTask on the UI thread: dismisses the progress dialog and opens
 * MainActivity on the imported preview, with the share, message and group attached.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Intent;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;

class OpenPreviewedCloudRunnable implements Runnable {
    final CloudPreviewTask task;
    final CloudService service;

    OpenPreviewedCloudRunnable(CloudPreviewTask task, CloudService cloudService) {
        this.task = task;
        this.service = cloudService;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
        Intent intent = new Intent(task.activity.mContext, MainActivity.class);
        intent.putExtra(CloudServiceListActivity.BUNDLE_CLOUD_LIST, true);
        // Unlike seeCloud and seeMyShareCloud, this intent passes the service's requestId, not its
        // id, as cloudid and adds canAccept.
        intent.putExtra("cloudid", service.requestId);
        intent.putExtra("canAccept", true);
        intent.putExtra("shareId", task.shareId);
        intent.putExtra("msgId", task.msgId);
        intent.putExtra("chatType", 2);
        intent.putExtra("workGroup", task.activity.mWorkGroup);
        task.activity.mContext.startActivity(intent);
    }
}
