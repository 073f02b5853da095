/*
 * On the UI thread, after every shared service was stored without error, it dismisses the progress
 * dialog if showing and reports the accepted share to the manager.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;

class ShareAcceptedTask implements Runnable {
    ShareAcceptedTask(ShareAcceptRunnable sharerunnable) {
        runnable = sharerunnable;
    }

    @Override
    public void run() {
        if(runnable.mgr.mProgressDialog != null && runnable.mgr.mProgressDialog.isShowing())
            runnable.mgr.mProgressDialog.dismiss();
        // get(0) depends on this task being posted only when services is non-empty.
        runnable.mgr.afterAcceptShare(runnable.target, ((CloudService)runnable.services.get(0)).requestId);
    }

    final ShareAcceptRunnable runnable;
}
