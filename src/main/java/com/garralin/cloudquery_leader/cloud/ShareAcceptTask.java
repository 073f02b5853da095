package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;

class ShareAcceptTask implements Runnable {
    final AcceptShareRunnable this$1;

    @Override
    public void run() {
        if (this$1.detailMgr.mProgressDialog != null && this$1.detailMgr.mProgressDialog.isShowing())
            this$1.detailMgr.mProgressDialog.dismiss();
        // services must hold at least one entry. Only the first service's requestId is passed to
        // afterAcceptShare.
        CloudService cloudservice = (CloudService)this$1.services.get(0);
        this$1.detailMgr.afterAcceptShare(this$1.extra, cloudservice.requestId);
    }

    ShareAcceptTask(AcceptShareRunnable acceptsharerunnable) {
        this$1 = acceptsharerunnable;
    }
}
