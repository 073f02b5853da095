package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;

class ShareAcceptTask implements Runnable {
    final AcceptShareRunnable this$1;

    @Override
    public void run() {
        if (this$1.this$0.mProgressDialog != null && this$1.this$0.mProgressDialog.isShowing())
            this$1.this$0.mProgressDialog.dismiss();
        // services must hold at least one entry. Only the first service's requestId is passed to
        // afterAcceptShare.
        CloudService cloudservice = (CloudService)this$1.val$services.get(0);
        this$1.this$0.afterAcceptShare(this$1.val$shareInfo, cloudservice.requestId);
    }

    ShareAcceptTask(AcceptShareRunnable acceptsharerunnable) {
        this$1 = acceptsharerunnable;
    }
}
