/*
 * Runs on the UI thread after a CloudShareAcceptRunnable saves a share. It closes the dialog if
 * one is showing, toasts success and hands the message id and the first service's request id to
 * the activity's afterSaveShare.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.util.ToastUtil;

class SaveShareSuccessTask implements Runnable {
    final CloudShareAcceptRunnable owner;

    SaveShareSuccessTask(CloudShareAcceptRunnable chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        if (this.owner.activity.mProgressDialog != null && this.owner.activity.mProgressDialog.isShowing()) {
            this.owner.activity.mProgressDialog.dismiss();
        }
        ToastUtil.showMsg(this.owner.activity.mContext, "保存成功");
        // Requires the owner's services list to be non-empty, with a CloudService as its first
        // element.
        this.owner.activity.afterSaveShare(this.owner.messageId, ((CloudService) this.owner.services.get(0)).requestId);
    }
}
