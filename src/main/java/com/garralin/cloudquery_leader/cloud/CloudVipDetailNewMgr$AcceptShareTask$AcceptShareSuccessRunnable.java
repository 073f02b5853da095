/*
 * UI-thread handler for a fully successful accept. It closes the progress dialog when that dialog
 * is showing, then hands the task's shareKey and the requestId of the first service to
 * afterAcceptShare.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;

class CloudVipDetailNewMgr$AcceptShareTask$AcceptShareSuccessRunnable implements Runnable {
    final CloudVipDetailNewMgr$AcceptShareTask acceptTask;

    CloudVipDetailNewMgr$AcceptShareTask$AcceptShareSuccessRunnable(CloudVipDetailNewMgr$AcceptShareTask cloudVipDetailNewMgr$AcceptShareTask) {
        this.acceptTask = cloudVipDetailNewMgr$AcceptShareTask;
    }

    @Override
    public void run() {
        if (!(this.acceptTask.mgr.mProgressDialog == null || !this.acceptTask.mgr.mProgressDialog.isShowing() || this.acceptTask.mgr.mProgressDialog == null)) {
            this.acceptTask.mgr.mProgressDialog.dismiss();
        }
        // The list is non-empty here, because the task builds this runnable only after checking
        // services.size() != 0.
        this.acceptTask.mgr.afterAcceptShare(this.acceptTask.shareKey, this.acceptTask.services.get(0).requestId);
    }
}
