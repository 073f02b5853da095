/*
 * UI-thread result of CloudPreviewTask when importing the downloaded database fails: dismisses the
 * progress dialog and shows strErr.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowImportFailedRunnable implements Runnable {
    final CloudPreviewTask task;

    ShowImportFailedRunnable(CloudPreviewTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
        ToastUtil.showMsg(task.activity.mContext, "数据获取失败：" + task.activity.strErr);
    }
}
