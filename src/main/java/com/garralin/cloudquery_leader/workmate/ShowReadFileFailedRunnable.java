/*
 * UI-thread result of CloudPreviewTask when the result file's size cannot be read: dismisses the
 * progress dialog and reports a read failure.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowReadFileFailedRunnable implements Runnable {
    final CloudPreviewTask task;

    ShowReadFileFailedRunnable(CloudPreviewTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
        ToastUtil.showMsg(task.activity.mContext, "数据读取失败");
    }
}
