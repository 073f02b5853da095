package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShareReceiveFailedRunnable implements Runnable {

    final AcceptShareRunnable task;

    ShareReceiveFailedRunnable(AcceptShareRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.mgr.mProgressDialog.dismiss();
        ToastUtil.showMsg(task.mgr.mContext, "接收分享失败：" + task.mgr.mStrErr.toString());
        // This matches on the error text, so only a cancelled share runs afterCancelShare for this
        // service.
        if (task.mgr.mStrErr.toString().contains("分享已被取消")) {
            task.mgr.afterCancelShare(task.service);
        }
    }
}
