/*
 * Handles the two buttons of the zero-report confirmation dialog. Confirm shows the manager's
 * shared progress dialog and starts SubmitZeroReportTask on a worker thread, leaving this dialog
 * open until the result arrives; cancel just closes it.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.ProgressDialog;

import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.SimpleMessageDialog;

class ZeroReportConfirmListener implements SimpleMessageDialog.SimpleDialogListener {
    final PatrolTaskListMgr outer;
    final int position;

    public ZeroReportConfirmListener(PatrolTaskListMgr outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public void onPositiveClick(final SimpleMessageDialog dialog) {
        // Creates the dialog here when endPatrol hasn't already created it.
        if(outer.progressDialog == null) {
            outer.progressDialog = new ProgressDialog(outer.mContext);
        }
        outer.progressDialog.setMessage("请稍候...");
        outer.progressDialog.show();
        ThreadUtil.runOnSubThreadC(new SubmitZeroReportTask(this,dialog));
    }

    @Override
    public void onNegativeClick(SimpleMessageDialog dialog) {
        dialog.dismiss();
    }
}
