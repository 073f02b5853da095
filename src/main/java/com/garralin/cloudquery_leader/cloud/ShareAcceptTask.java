/*
 * Runs on the UI thread after a share is accepted. It dismisses the progress dialog if it is
 * showing, then passes extra and the first service's requestId to afterAcceptShare.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;

class ShareAcceptTask implements Runnable {
    final AcceptShareRunnable task;

    @Override
    public void run() {
        if (task.detailMgr.mProgressDialog != null && task.detailMgr.mProgressDialog.isShowing())
            task.detailMgr.mProgressDialog.dismiss();
        // services must hold at least one entry, otherwise get(0) throws.
        CloudService cloudservice = (CloudService)task.services.get(0);
        task.detailMgr.afterAcceptShare(task.extra, cloudservice.requestId);
    }

    ShareAcceptTask(AcceptShareRunnable task) {
        this.task = task;
    }
}
