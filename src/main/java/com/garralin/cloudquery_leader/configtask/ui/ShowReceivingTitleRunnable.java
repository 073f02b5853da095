/*
 * Changes the title of the manager's progress dialog to the receiving text, but only when that
 * dialog exists and is showing; otherwise it does nothing.
 */
package com.garralin.cloudquery_leader.configtask.ui;

class ShowReceivingTitleRunnable implements Runnable {
    final ReceiveTubanRunnable receiveRunnable;

    ShowReceivingTitleRunnable(ReceiveTubanRunnable receiveRunnable) {
        this.receiveRunnable = receiveRunnable;
    }

    @Override
    public void run() {
        if (this.receiveRunnable.manager.mProgress != null && this.receiveRunnable.manager.mProgress.isShowing())
            this.receiveRunnable.manager.mProgress.setTitle("正在领取中");
    }
}
