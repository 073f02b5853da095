/*
 * Worker-thread job that submits the zero report with the account's region code, filling the
 * manager's error buffer on failure. It passes itself to SubmitZeroReportCallback so the callback
 * can reach the dialog and the row position.
 */
package com.garralin.cloudquery_leader.patrol;

import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.SimpleMessageDialog;

class SubmitZeroReportTask implements Runnable {
    final ZeroReportConfirmListener listener;
    final SimpleMessageDialog dialog;

    public SubmitZeroReportTask(ZeroReportConfirmListener listener, SimpleMessageDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final boolean submitInspection = listener.outer.mApp.getSurveyLogic().submitInspection(listener.outer.mApp.getMyAccount().regionCode, listener.outer.errorMsg);
        ThreadUtil.runOnUiThread(new SubmitZeroReportCallback(this, submitInspection));
    }
}
