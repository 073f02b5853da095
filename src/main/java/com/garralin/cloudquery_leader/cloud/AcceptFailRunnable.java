/*
 * Runs on the UI thread after a share acceptance fails. It dismisses the task's progress dialog
 * and toasts the manager's error text. When that text contains one fixed phrase, it passes the
 * message id to afterCancelShare.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class AcceptFailRunnable implements Runnable
{
    final AcceptShareTask task;
    
    AcceptFailRunnable(final AcceptShareTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        this.task.mgr.mProgressDialog.dismiss();
        ToastUtil.showMsg(this.task.mgr.mContext, "\u63a5\u6536\u5206\u4eab\u5931\u8d25\uff1a" + this.task.mgr.strErr.toString());
        if (this.task.mgr.strErr.toString().contains("\u5206\u4eab\u5df2\u88ab\u53d6\u6d88")) {
            this.task.mgr.afterCancelShare(this.task.msgId);
        }
    }
}
