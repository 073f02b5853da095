/*
 * UI-thread result of CloudPreviewTask when the chosen cloud entry has an empty id: dismisses the
 * progress dialog and says so.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowEmptyCloudIdRunnable implements Runnable {
    final CloudPreviewTask task;

    ShowEmptyCloudIdRunnable(CloudPreviewTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
        ToastUtil.showMsg(task.activity.mContext, "获取到的云查询数据id为空");
    }
}
