/*
 * Posted by CloudServiceImportTask when reading the size of the downloaded result file throws an
 * IOException. It closes the progress dialog if one is present and showing, then shows a short
 * "data read failed" toast.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

class CloudDbReadFailToastTask implements Runnable {
    final CloudServiceImportTask owner;

    CloudDbReadFailToastTask(CloudServiceImportTask chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        if (this.owner.activity.mProgressDialog != null && this.owner.activity.mProgressDialog.isShowing()) {
            this.owner.activity.mProgressDialog.dismiss();
        }
        ToastUtil.showMsg(this.owner.activity.mContext, "数据读取失败");
    }
}
