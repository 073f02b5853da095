/*
 * Posted by CloudServiceImportTask when a shared tag is not permitted. It closes the dialog if one
 * is showing and shows a long, centred toast, worded by mode: 0 gives query permission and any
 * other value analysis permission.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

class QueryPermissionToastTask implements Runnable {
    final CloudServiceImportTask owner;

    QueryPermissionToastTask(CloudServiceImportTask chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        if (this.owner.activity.mProgressDialog != null && this.owner.activity.mProgressDialog.isShowing()) {
            this.owner.activity.mProgressDialog.dismiss();
        }

        ToastUtil.showMsgInCenterLong(this.owner.activity.mContext, this.owner.mode == 0 ? "您的云查询权限不足，无法查看和接收" : "您的云分析权限不足，无法查看和接收");
        return;
    }
}
