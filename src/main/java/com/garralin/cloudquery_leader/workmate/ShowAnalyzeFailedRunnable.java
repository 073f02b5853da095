/*
 * UI-thread result of CloudPreviewTask for a zero-length result file: dismisses the progress
 * dialog and reports a failed analysis.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowAnalyzeFailedRunnable implements Runnable {
    final CloudPreviewTask task;

    ShowAnalyzeFailedRunnable(CloudPreviewTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
        ToastUtil.showMsg(task.activity.mContext, "云查询分析失败");
    }
}
