/*
 * Reports a receive that failed after the user confirmed the conflict dialog. ReceiveTubanTask
 * posts it through ThreadUtil.runOnUiThread. It closes the manager's progress dialog if that
 * dialog is showing, then shows a long centered toast: the failure prefix followed by whatever
 * receivedTask left in the shared buffer.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ReceiveFailToastRunnable implements Runnable {
    final ReceiveTubanTask receiveTask;

    ReceiveFailToastRunnable(ReceiveTubanTask receiveTask) {
        this.receiveTask = receiveTask;
    }

    @Override
    public void run() {
        if (this.receiveTask.confirmListener.showConfirmDialog.receiveRunnable.manager.mProgress != null && this.receiveTask.confirmListener.showConfirmDialog.receiveRunnable.manager.mProgress.isShowing())
            this.receiveTask.confirmListener.showConfirmDialog.receiveRunnable.manager.mProgress.dismiss();
        ToastUtil.showMsgInCenterLong(this.receiveTask.confirmListener.showConfirmDialog.receiveRunnable.manager.mContext, "在线领取失败：" + this.receiveTask.confirmListener.showConfirmDialog.receiveRunnable.buffer.toString());
    }
}
