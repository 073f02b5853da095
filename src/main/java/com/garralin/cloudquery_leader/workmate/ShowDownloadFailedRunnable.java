/*
 * UI-thread result of CloudPreviewTask when downloadCloudResult fails: dismisses the progress
 * dialog and shows the failure with strErr appended.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowDownloadFailedRunnable implements Runnable {
    final CloudPreviewTask task;

    ShowDownloadFailedRunnable(CloudPreviewTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
        ToastUtil.showMsg(task.activity.mContext, "数据加载失败：" + task.activity.strErr);
    }
}
