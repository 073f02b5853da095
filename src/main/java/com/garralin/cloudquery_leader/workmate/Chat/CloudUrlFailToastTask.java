/*
 * Posted by CloudServiceImportTask when no download URL can be obtained; it closes the dialog and
 * toasts strErr.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

class CloudUrlFailToastTask implements Runnable {
    final CloudServiceImportTask owner;

    CloudUrlFailToastTask(CloudServiceImportTask chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        // The activity's mProgressDialog must be non-null here, since there is no check.
        this.owner.activity.mProgressDialog.dismiss();
        ToastUtil.showMsg(this.owner.activity.mContext, "数据加载失败：" + this.owner.activity.strErr);
    }
}
