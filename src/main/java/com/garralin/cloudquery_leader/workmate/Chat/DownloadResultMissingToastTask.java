/*
 * Closes the dialog and toasts a download failure when the expected result .db file is absent
 * after download.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

class DownloadResultMissingToastTask implements Runnable {
    final CloudServiceImportTask owner;

    DownloadResultMissingToastTask(CloudServiceImportTask chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        this.owner.activity.mProgressDialog.dismiss();
        ToastUtil.showMsg(this.owner.activity.mContext, "数据下载失败");
    }
}
