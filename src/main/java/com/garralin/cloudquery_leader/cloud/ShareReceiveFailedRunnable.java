/*
 * Reports a failed share receipt on the UI thread: dismisses the progress dialog and shows the
 * error text from mStrErr in a toast.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShareReceiveFailedRunnable implements Runnable {

    final AcceptShareRunnable task;

    ShareReceiveFailedRunnable(AcceptShareRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.detailMgr.mProgressDialog.dismiss();
        ToastUtil.showMsg(task.detailMgr.mContext, "接收分享失败：" + task.detailMgr.mStrErr.toString());
        // When the error text contains the fixed phrase checked here, afterCancelShare also runs
        // with the task's extra.
        if (task.detailMgr.mStrErr.toString().contains("分享已被取消")) {
            task.detailMgr.afterCancelShare(task.extra);
        }
    }
}
