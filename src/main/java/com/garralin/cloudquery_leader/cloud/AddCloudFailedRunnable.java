/*
 * Runs on the UI thread after AddCloudTask's add request fails: closes the progress dialog and
 * shows a toast with the error text from mgr.mStrErr.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class AddCloudFailedRunnable implements Runnable {
    final AddCloudTask task;

    AddCloudFailedRunnable(AddCloudTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.mgr.mProgressDialog.dismiss();
        ToastUtil.showMsg(task.mgr.mContext, "新增云查询请求失败："
                + task.mgr.mStrErr, 4000);
    }
}
