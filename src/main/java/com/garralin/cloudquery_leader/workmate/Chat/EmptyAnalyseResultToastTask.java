/*
 * Posted when the downloaded result database is empty. It closes the dialog if one is present and
 * showing, then toasts that the cloud query analysis failed.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

class EmptyAnalyseResultToastTask implements Runnable {
    final CloudServiceImportTask owner;

    EmptyAnalyseResultToastTask(CloudServiceImportTask chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        if (this.owner.activity.mProgressDialog != null && this.owner.activity.mProgressDialog.isShowing()) {
            this.owner.activity.mProgressDialog.dismiss();
        }
        ToastUtil.showMsg(this.owner.activity.mContext, "云查询分析失败");
    }
}
