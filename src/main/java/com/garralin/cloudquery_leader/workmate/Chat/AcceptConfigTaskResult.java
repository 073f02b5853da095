/*
 * Runs on the UI thread with the outcome of a config-task download. On success it passes the
 * task's taskId, msgId, shareId and valueD to the activity's acceptConfigTask. On failure it
 * closes the progress dialog and marks the chat message with save-share state 4, both in the
 * database and in the in-memory chat list, before refreshing the adapter.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

class AcceptConfigTaskResult implements Runnable {
    final boolean success;
    final ConfigTaskDownloadTask task;

    AcceptConfigTaskResult(ConfigTaskDownloadTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            task.activity.acceptConfigTask(task.taskId, task.msgId, task.shareId, task.valueD);
        } else {
            if (task.activity.mProgressDialog != null && task.activity.mProgressDialog.isShowing()) {
                task.activity.mProgressDialog.dismiss();
            }

            // The in-memory entry is changed only after the database write succeeds, which keeps
            // the two in step. If the write fails, a toast is shown and the adapter is not
            // refreshed.
            if (ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(4, null, task.msgId, task.activity.strErr)) {
                for (int i = 0; i < task.activity.chatList.size(); i++) {
                    if (task.activity.chatList.get(i).getId().equals(task.msgId)) {
                        task.activity.chatList.get(i).setIsSaveShare(4);
                        break;
                    }
                }
            } else {
                ToastUtil.showMsgInCenterLong(task.activity.mContext, "无任务权限");
                return;
            }
            if (task.activity.chatAdapter == null)
                return;
            task.activity.chatAdapter.setChatList(task.activity.chatList);
        }
    }
}
