/*
 * Ends a share acceptance on the UI thread by closing the progress dialog if it is showing. A
 * toast appears only when cloudErr holds text, so an empty buffer finishes silently.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShareFinishTask implements Runnable {
    final AcceptShareRunnable task;

    @Override
    public void run() {
        if (task.detailMgr.mProgressDialog != null && task.detailMgr.mProgressDialog.isShowing())
            task.detailMgr.mProgressDialog.dismiss();
        if (task.detailMgr.cloudErr.length() > 0)
            ToastUtil.showMsgInCenterLong(task.detailMgr.mContext, (new StringBuilder(String.valueOf(task.detailMgr.cloudErr.toString()))).toString());
    }

    ShareFinishTask(AcceptShareRunnable task) {
        this.task = task;
    }
}
