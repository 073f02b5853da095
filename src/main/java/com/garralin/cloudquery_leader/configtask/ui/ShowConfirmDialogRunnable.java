/*
 * Closes the progress dialog if it is showing, then asks the manager to show the confirm dialog,
 * wired to a new ConfirmReceiveListener. The single-item wording is used when array has exactly
 * one element; the plural wording is used otherwise.
 */
package com.garralin.cloudquery_leader.configtask.ui;

class ShowConfirmDialogRunnable implements Runnable {
    final ReceiveTubanRunnable receiveRunnable;

    ShowConfirmDialogRunnable(ReceiveTubanRunnable receiveRunnable) {
        this.receiveRunnable = receiveRunnable;
    }

    @Override
    public void run() {
        if (this.receiveRunnable.manager.mProgress != null && this.receiveRunnable.manager.mProgress.isShowing())
            this.receiveRunnable.manager.mProgress.dismiss();
        this.receiveRunnable.manager.showComfrimDlg(
                (this.receiveRunnable.array.length() == 1) ? "该图斑已被其他人认领，是否继续认领？" : "已有图斑被其他人认领过，是否继续认领？",
                new ConfirmReceiveListener(this));
    }
}
