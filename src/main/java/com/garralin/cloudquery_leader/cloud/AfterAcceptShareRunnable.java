/*
 * Runs on the UI thread after a share is accepted: closes the progress dialog if it exists and is
 * showing, then calls afterAcceptShare with the task's extra.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;

class AfterAcceptShareRunnable implements Runnable {
    final AcceptShareRunnable task;

    AfterAcceptShareRunnable(AcceptShareRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.detailMgr.mProgressDialog != null
                && task.detailMgr.mProgressDialog.isShowing()) {
            task.detailMgr.mProgressDialog.dismiss();
        }
        // Reads the requestId of the first accepted service; task.services must hold at least one
        // element here.
        task.detailMgr.afterAcceptShare(task.extra, ((CloudService) task.services.get(0)).requestId);
    }
}
