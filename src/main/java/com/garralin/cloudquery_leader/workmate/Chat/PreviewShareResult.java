/*
 * Handles the outcome of PreviewShareConfigTask on the UI thread. On success it starts
 * MainActivity, passing the loaded task, tuban, media list, share and message ids, and the
 * activity's chat context as intent extras. On failure it shows the error and, depending on the
 * error text, records state 2 or 3 for the message in the database and the chat list before
 * refreshing the adapter.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.content.Intent;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.Serializable;

class PreviewShareResult implements Runnable {
    final boolean success;
    final PreviewShareConfigTask task;

    PreviewShareResult(PreviewShareConfigTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        // Dismissed for both outcomes, before branching.
        if (task.activity.mProgressDialog != null && task.activity.mProgressDialog.isShowing()) {
            task.activity.mProgressDialog.dismiss();
        }

        if (success) {
            Intent intent = new Intent(task.activity.mContext, MainActivity.class);
            intent.putExtra("taskTaskInfo", task.info);
            intent.putExtra("taskTaskTuban", task.tuban);
            // putExtra has no List overload, so the list goes in as Serializable. The cast throws
            // ClassCastException if the list's class does not implement Serializable.
            intent.putExtra("onlineMedias", (Serializable) task.onlineMedias);
            // Passed as true here, marking the task as coming from an online share.
            intent.putExtra("isOnline", true);
            intent.putExtra("shareId", task.shareId);
            intent.putExtra("msgId", task.msgId);
            intent.putExtra("chatType",task.activity.m_ChatType);
            intent.putExtra("personal",task.activity.m_personal);
            intent.putExtra("workGroup",task.activity.m_workGroup);
            task.activity.mContext.startActivity(intent);
        } else {
            // The toast prefixes the text from the shared strErr buffer, which
            // PreviewShareConfigTask filled.
            ToastUtil.showMsg(task.activity.mContext, "获取任务失败：" + task.activity.strErr);
            // The checks run in order, so an error containing the cancellation text takes state 2
            // even if it also contains "已被删除".
            if (task.activity.strErr.toString().contains("分享已被取消")) {
                if (ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(2, null, task.msgId, task.activity.strErr)) {
                    for (int i = 0; i < task.activity.chatList.size(); i++) {
                        if (task.activity.chatList.get(i).getId().equals(task.msgId)) {
                            task.activity.chatList.get(i).setIsSaveShare(2);
                            break;
                        }
                    }
                } else {
                    // If the database update fails, the list and adapter are left untouched.
                    return;
                }
            } else if (task.activity.strErr.toString().contains("已被删除")) {
                if (ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(3, null, task.msgId, task.activity.strErr)) {
                    for (int i = 0; i < task.activity.chatList.size(); i++) {
                        if (task.activity.chatList.get(i).getId().equals(task.msgId)) {
                            task.activity.chatList.get(i).setIsSaveShare(3);
                            break;
                        }
                    }
                } else {
                    return;
                }
            }else {
                // Other errors only produce the toast; the stored state is not changed.
                return;
            }
            if (task.activity.chatAdapter == null) return;
            task.activity.chatAdapter.setChatList(task.activity.chatList);
        }
    }
}
