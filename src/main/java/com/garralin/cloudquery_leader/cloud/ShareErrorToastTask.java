/*
 * On the UI thread after a failed or incomplete acceptance, it dismisses the dialog and shows a
 * toast with strErr.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShareErrorToastTask implements Runnable {
    ShareErrorToastTask(ShareAcceptRunnable sharerunnable) {
        runnable = sharerunnable;
    }

    @Override
    public void run() {
        runnable.mgr.mProgressDialog.dismiss();
        ToastUtil.showMsg(runnable.mgr.mContext, "接收分享失败：" + runnable.mgr.strErr.toString());
        // If the error text says the share was cancelled, the manager is told to handle the
        // cancellation for target.
        if(runnable.mgr.strErr.toString().contains("分享已被取消"))
            runnable.mgr.afterCancelShare(runnable.target);
    }

    final ShareAcceptRunnable runnable;
}
