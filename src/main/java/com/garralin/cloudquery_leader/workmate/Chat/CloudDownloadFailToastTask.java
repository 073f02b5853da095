/*
 * Posted by CloudServiceImportTask when downloading the query result fails; it closes the dialog
 * and toasts the error text the activity's strErr holds.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

class CloudDownloadFailToastTask implements Runnable {
    final CloudServiceImportTask owner;

    CloudDownloadFailToastTask(CloudServiceImportTask chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        // Has no null check, so the activity's mProgressDialog must already be set when this runs.
        this.owner.activity.mProgressDialog.dismiss();
        ToastUtil.showMsg(this.owner.activity.mContext, "数据加载失败：" + this.owner.activity.strErr);
    }
}
