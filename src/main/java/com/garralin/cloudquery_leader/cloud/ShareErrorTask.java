/*
 * Reports a failed share acceptance on the UI thread. It dismisses the progress dialog and toasts
 * the prefixed mStrErr text. It also calls afterCancelShare when that text contains a particular
 * marker.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShareErrorTask implements Runnable {
    final AcceptShareRunnable task;

    @Override
    public void run() {
        task.detailMgr.mProgressDialog.dismiss();
        ToastUtil.showMsg(task.detailMgr.mContext, (new StringBuilder("\u63A5\u6536\u5206\u4EAB\u5931\u8D25\uFF1A")).append(task.detailMgr.mStrErr.toString()).toString());
        if (task.detailMgr.mStrErr.toString().contains("\u5206\u4EAB\u5DF2\u88AB\u53D6\u6D88"))
            task.detailMgr.afterCancelShare(task.extra);
    }

    ShareErrorTask(AcceptShareRunnable task) {
        this.task = task;
    }
}
