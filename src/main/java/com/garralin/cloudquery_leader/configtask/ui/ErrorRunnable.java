/*
 * Runs on the UI thread after a package download fails, closing the sync dialog and showing a
 * failure toast, which ends the whole sync run.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ErrorRunnable implements Runnable {
    private final SynDownloadListener listener;

    ErrorRunnable(SynDownloadListener l) {
        this.listener = l;
    }

    @Override
    public void run() {
        listener.activity.synDialog.dismiss();
        ToastUtil.showMsg(listener.activity.mContext, "数据同步失败！");
    }
}
