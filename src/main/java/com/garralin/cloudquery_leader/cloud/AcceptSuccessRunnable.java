/*
 * Runs on the UI thread once every accepted service has loaded without error. It dismisses the
 * progress dialog if showing, then reports the task's message id and the first service's requestId
 * to afterAcceptShare.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;

class AcceptSuccessRunnable implements Runnable
{
    final AcceptShareTask task;
    
    AcceptSuccessRunnable(final AcceptShareTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (this.task.mgr.mProgressDialog != null && this.task.mgr.mProgressDialog.isShowing()) {
            this.task.mgr.mProgressDialog.dismiss();
        }
        this.task.mgr.afterAcceptShare(this.task.msgId, ((CloudService)this.task.cloudServices.get(0)).requestId);
    }
}
