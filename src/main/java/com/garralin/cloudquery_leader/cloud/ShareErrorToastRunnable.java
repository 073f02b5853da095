/*
 * Runs on the UI thread for a share error: closes the progress dialog if it exists and is showing,
 * then shows detailMgr.cloudErr in a centered toast.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShareErrorToastRunnable implements Runnable {
    final AcceptShareRunnable task;

    ShareErrorToastRunnable(AcceptShareRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.detailMgr.mProgressDialog != null
                && task.detailMgr.mProgressDialog.isShowing()) {
            task.detailMgr.mProgressDialog.dismiss();
        }
        // An empty cloudErr means no message was collected, so no toast appears.
        if (task.detailMgr.cloudErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(task.detailMgr.mContext, task.detailMgr.cloudErr.toString());
        }
    }
}
