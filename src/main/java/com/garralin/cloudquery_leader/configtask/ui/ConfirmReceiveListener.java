/*
 * Handles the two buttons of the dialog that asks whether to go on receiving after
 * checkReceivedTask reported a conflict. Cancel only closes the dialog. Confirm closes it, shows
 * the manager's progress dialog titled with the receiving text, and hands a ReceiveTubanTask built
 * from this listener to ThreadUtil.runOnSubThreadC.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

class ConfirmReceiveListener implements HighlightMessageDialog.HighlightDialogListener {
    final ShowConfirmDialogRunnable showConfirmDialog;

    ConfirmReceiveListener(ShowConfirmDialogRunnable showConfirmDialog) {
        this.showConfirmDialog = showConfirmDialog;
    }

    @Override
    public void onNegativeClick(HighlightMessageDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onPositiveClick(HighlightMessageDialog dialog) {
        dialog.dismiss();
        // The progress dialog is created only when the manager has none, so an existing one is
        // reused.
        if (this.showConfirmDialog.receiveRunnable.manager.mProgress == null)
            this.showConfirmDialog.receiveRunnable.manager.mProgress = ProgressDilogUtil.getProgressDialog(this.showConfirmDialog.receiveRunnable.manager.mContext);
        this.showConfirmDialog.receiveRunnable.manager.mProgress.setTitle("正在领取中");
        this.showConfirmDialog.receiveRunnable.manager.mProgress.show();
        // The task reads bizid, array, buffer and list back through this listener's chain of
        // references.
        ThreadUtil.runOnSubThreadC(new ReceiveTubanTask(this));
    }
}
