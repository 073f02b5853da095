/*
 * Runs the receive that the user confirmed despite the conflict. It reaches bizid, array, buffer
 * and list through the chain of listener, dialog runnable and ReceiveTubanRunnable. receivedTask
 * is called directly, with no second check. On success the list goes to manager.receiveTubanList;
 * on failure ReceiveFailToastRunnable is posted to show the buffer.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class ReceiveTubanTask implements Runnable {
    final ConfirmReceiveListener confirmListener;

    ReceiveTubanTask(ConfirmReceiveListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        if (this.confirmListener.showConfirmDialog.receiveRunnable.manager.mApp.getSurveyLogic().receivedTask(this.confirmListener.showConfirmDialog.receiveRunnable.manager.taskInfo.f_bizid, this.confirmListener.showConfirmDialog.receiveRunnable.array
                .toString(), this.confirmListener.showConfirmDialog.receiveRunnable.buffer)) {
            this.confirmListener.showConfirmDialog.receiveRunnable.manager.receiveTubanList(this.confirmListener.showConfirmDialog.receiveRunnable.list);
        } else {
            ThreadUtil.runOnUiThread(new ReceiveFailToastRunnable(this));
        }
    }
}
