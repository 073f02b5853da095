/*
 * Closes the dialog and toasts that the selected cloud query service's id is empty; the import has
 * stopped before any database write.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

class EmptyQueryIdToastTask implements Runnable {
    final CloudServiceImportTask owner;

    EmptyQueryIdToastTask(CloudServiceImportTask chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        this.owner.activity.mProgressDialog.dismiss();
        ToastUtil.showMsg(this.owner.activity.mContext, "获取到的云查询数据id为空");
    }
}
