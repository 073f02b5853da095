/*
 * Runs on the UI thread when the preview request fails or returns no cloud. It dismisses the
 * dialog and shows strErr, and if that text contains "分享已被取消" it sets the message's save state to
 * 2, the value the list shows as cancelled, and reloads the list.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

class HandleCancelledShareRunnable implements Runnable {
    final CloudPreviewTask task;

    HandleCancelledShareRunnable(CloudPreviewTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
        ToastUtil.showMsg(task.activity.mContext, "未获取到云查询数据：" + task.activity.strErr.toString());
        if (task.activity.strErr.toString().contains("分享已被取消")) {
            if (ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(2, null, task.msgId, task.activity.strErr)) {
                ToastUtil.showMsgInCenterLong(task.activity.mContext, "分享已被取消/删除，将刷新页面的数据");
                task.activity.initData();
            }
        }
    }
}
