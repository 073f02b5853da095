/*
 * UI-thread handler for a failed accept-share call: it dismisses the progress dialog and toasts a
 * failure prefix followed by the manager's mStrErr text. When that text contains the
 * share-cancelled phrase, it passes the task's shareKey to afterCancelShare.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class CloudVipDetailNewMgr$AcceptShareTask$AcceptShareFailedRunnable implements Runnable {
    final CloudVipDetailNewMgr$AcceptShareTask acceptTask;

    CloudVipDetailNewMgr$AcceptShareTask$AcceptShareFailedRunnable(CloudVipDetailNewMgr$AcceptShareTask cloudVipDetailNewMgr$AcceptShareTask) {
        this.acceptTask = cloudVipDetailNewMgr$AcceptShareTask;
    }

    @Override
    public void run() {
        this.acceptTask.mgr.mProgressDialog.dismiss();
        String err = "接收分享失败：";
        ToastUtil.showMsg(this.acceptTask.mgr.mContext, err + this.acceptTask.mgr.mStrErr.toString());
        if (this.acceptTask.mgr.mStrErr.toString().contains("分享已被取消")) {
            this.acceptTask.mgr.afterCancelShare(this.acceptTask.shareKey);
        }
    }
}
