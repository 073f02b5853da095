/*
 * Runs on the UI thread after the accept-share task finishes its per-service import loop. It
 * closes the shared progress dialog if that dialog is showing, and shows the manager's cloudErr
 * text as a long centered toast when the buffer holds any text.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class CloudVipDetailNewMgr$AcceptShareTask$AcceptShareErrorRunnable implements Runnable {
    final CloudVipDetailNewMgr$AcceptShareTask acceptTask;

    CloudVipDetailNewMgr$AcceptShareTask$AcceptShareErrorRunnable(CloudVipDetailNewMgr$AcceptShareTask cloudVipDetailNewMgr$AcceptShareTask) {
        this.acceptTask = cloudVipDetailNewMgr$AcceptShareTask;
    }

    @Override
    public void run() {
        if (!(this.acceptTask.mgr.mProgressDialog == null || !this.acceptTask.mgr.mProgressDialog.isShowing() || this.acceptTask.mgr.mProgressDialog == null)) {
            this.acceptTask.mgr.mProgressDialog.dismiss();
        }
        // An empty cloudErr means no service in the loop appended a failure, so no toast appears.
        if (this.acceptTask.mgr.cloudErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(this.acceptTask.mgr.mContext, this.acceptTask.mgr.cloudErr.toString());
        }
    }
}
