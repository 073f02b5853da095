/*
 * Runs on the UI thread after the shared services are processed. It dismisses the progress dialog
 * if it is showing, and shows the errors gathered in cloudErr.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class CloudErrorToastTask implements Runnable {
    CloudErrorToastTask(ShareAcceptRunnable sharerunnable) {
        runnable = sharerunnable;
    }

    @Override
    public void run() {
        if(runnable.mgr.mProgressDialog != null && runnable.mgr.mProgressDialog.isShowing())
            runnable.mgr.mProgressDialog.dismiss();
        // An empty cloudErr means every service succeeded, so no toast is shown.
        if(runnable.mgr.cloudErr.length() > 0)
            ToastUtil.showMsgInCenterLong(runnable.mgr.mContext, runnable.mgr.cloudErr.toString());
    }

    final ShareAcceptRunnable runnable;
}
