/*
 * Runs on the UI thread after AcceptShareTask's load loop. It dismisses the manager's progress
 * dialog if it is still showing and, when cloudErr holds any text, shows it in a long centered
 * toast.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowCloudErrRunnable implements Runnable
{
    final AcceptShareTask task;
    
    ShowCloudErrRunnable(final AcceptShareTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (this.task.mgr.mProgressDialog != null && this.task.mgr.mProgressDialog.isShowing()) {
            this.task.mgr.mProgressDialog.dismiss();
        }
        if (this.task.mgr.cloudErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(this.task.mgr.mContext, this.task.mgr.cloudErr.toString());
        }
    }
}
