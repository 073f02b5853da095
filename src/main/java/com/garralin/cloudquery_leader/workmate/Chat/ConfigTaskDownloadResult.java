/*
 * Runs on the UI thread with the outcome of ConfigTaskDownload. On success it opens the preview
 * through the activity's previewConfigTask. On failure it closes the progress dialog and sets the
 * message's save-share state to 4 in the database and the chat list, then refreshes the adapter.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

class ConfigTaskDownloadResult implements Runnable {
    final boolean success;
    final ConfigTaskDownload task;

    ConfigTaskDownloadResult(ConfigTaskDownload task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            task.activity.previewConfigTask(task.configTaskId, task.taskInfo, task.msgId);
        } else {
            if (task.activity.mProgressDialog != null && task.activity.mProgressDialog.isShowing()) {
                task.activity.mProgressDialog.dismiss();
            }

            // The in-memory list changes only if the database update succeeds. Otherwise a toast
            // is shown and the adapter is not refreshed.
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
