/*
 * Handles the answer to the quit-group confirmation: a positive click shows the activity's shared
 * progress dialog and starts QuitWorkGroupTask on a worker thread, and a negative click only
 * closes the dialog.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;

class QuitConfirmListener implements ConfirmDialog.ConfirmDialogListener {
    final WorkGroupDetailActivity activity;
    /**
     * ID of the manager who takes over as owner; qiutWorkgroup passes null when a non-owner quits.
     */
    final String personalId;

    QuitConfirmListener(WorkGroupDetailActivity activity, String personalId) {
        this.activity = activity;
        this.personalId = personalId;
    }

    @Override
    public void onPositiveClick(ConfirmDialog dialog) {
        dialog.dismiss();

        if (activity.progressDialog == null) {
            // Created on first use and kept on the activity, so later tasks reuse the same dialog.
            activity.progressDialog = ProgressDilogUtil.getProgressDialog(activity.mContext);
        }
        activity.progressDialog.show();
        ThreadUtil.runOnSubThreadS(new QuitWorkGroupTask(this));
    }

    @Override
    public void onNegativeClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
