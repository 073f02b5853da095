/*
 * UI-thread result of CloudPreviewTask when the downloaded result file is absent: dismisses the
 * progress dialog and reports a download failure.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowDownloadedFileMissingRunnable implements Runnable {
    final CloudPreviewTask task;

    ShowDownloadedFileMissingRunnable(CloudPreviewTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
        ToastUtil.showMsg(task.activity.mContext, "数据下载失败");
    }
}
