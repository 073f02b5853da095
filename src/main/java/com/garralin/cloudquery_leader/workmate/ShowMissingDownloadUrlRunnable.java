/*
 * UI-thread result of CloudPreviewTask when no download URL can be obtained: dismisses the
 * progress dialog and shows strErr.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowMissingDownloadUrlRunnable implements Runnable {
    final CloudPreviewTask task;

    ShowMissingDownloadUrlRunnable(CloudPreviewTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
        ToastUtil.showMsg(task.activity.mContext, "数据加载失败：" + task.activity.strErr);
    }
}
