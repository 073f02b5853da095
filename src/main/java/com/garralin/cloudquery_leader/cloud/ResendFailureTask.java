/*
 * Runs on the UI thread when ResendTask's server request fails. It closes the progress dialog and
 * shows the prefixed strErr text for four seconds.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ResendFailureTask implements Runnable {
    final ResendTask task;

    @Override
    public void run() {
        task.mgr.mProgressDialog.dismiss();
        ToastUtil.showMsg(task.mgr.mContext, (new StringBuilder("\u91CD\u65B0\u8BF7\u6C42\u5931\u8D25\uFF1A")).append(((Object) (task.mgr.strErr))).toString(), 4000);
    }

    ResendFailureTask(ResendTask task) {
        this.task = task;
    }
}
