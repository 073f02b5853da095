/*
 * UI-thread follow-up to SubmitZeroReportTask. It always closes the shared progress dialog. On
 * success it closes the confirmation dialog, adds one to the stored row's zero-report count and
 * redraws that row; on failure it shows the error text and leaves the confirmation dialog open.
 */
package com.garralin.cloudquery_leader.patrol;

import com.garralin.cloudquery_leader.util.ToastUtil;

class SubmitZeroReportCallback implements Runnable {
    private final SubmitZeroReportTask task;
    private final boolean submitInspection;

    public SubmitZeroReportCallback(SubmitZeroReportTask task, boolean submitInspection) {
        this.task = task;
        this.submitInspection = submitInspection;
    }

    @Override
    public void run() {
        if (task.listener.outer.progressDialog != null && task.listener.outer.progressDialog.isShowing()) {
            task.listener.outer.progressDialog.dismiss();
        }
        String msg;
        if (submitInspection) {
            task.dialog.dismiss();
            msg = "提交成功";
            // Skips the row update if a refresh has shortened the list while the request ran.
            if(task.listener.outer.taskList.size() > task.listener.position) {
                task.listener.outer.taskList.get(task.listener.position).setZeroReport(task.listener.outer.taskList.get(task.listener.position).getZeroReport() + 1);
                task.listener.outer.refreshItem(task.listener.position);
            }
        } else {
            msg = "报告失败：" + task.listener.outer.errorMsg.toString();
        }
        ToastUtil.showMsgInCenterLong(task.listener.outer.mContext, msg);
    }

}
