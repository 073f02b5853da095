/*
 * Handles on the UI thread the result of a share preview fetched by PreviewShareRunnable. The
 * progress dialog is dismissed first; a failure is toasted and, if strErr says the share was
 * cancelled or deleted, the message's isSaveShare flag is set to 2 or 3, first in the chat
 * database and then in chatList, before the adapter is refreshed. A success opens MainActivity
 * with the gallery, the message id and the chat context, but no share id.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.content.Intent;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

class PreviewShareResultRunnable implements Runnable {
    final PreviewShareRunnable task;
    final boolean success;
    final Gallery gallery;

    PreviewShareResultRunnable(PreviewShareRunnable task, boolean success, Gallery gallery) {
        this.task = task;
        this.success = success;
        this.gallery = gallery;
    }

    @Override
    public void run() {
        task.activity.mProgressDialog.dismiss();
        if (!success) {
            ToastUtil.showMsg(task.activity.mContext, "获取云调查失败：" + task.activity.strErr);

            // Only these two error texts change the message; the cancellation check wins when both
            // appear.
            if (task.activity.strErr.toString().contains("分享已被取消")) {
                // 分享已被取消
                if (!ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(2, null, task.msgId, task.activity.strErr)) {
                    // 更新数据库失败
                    return;
                }

                // Reached only after the database write succeeded; the loop stops at the first
                // message whose id equals msgId.
                for (int i = 0; i < task.activity.chatList.size(); i++) {
                    if (task.activity.chatList.get(i).getId().equals(task.msgId)) {
                        task.activity.chatList.get(i).setIsSaveShare(2);
                        break;
                    }
                }
                // A missing adapter leaves the updated list undrawn.
                if (task.activity.chatAdapter == null) {
                    return;
                }

                task.activity.chatAdapter.setChatList(task.activity.chatList);
            } else if (task.activity.strErr.toString().contains("已被删除")) {
                // 分享已被删除

                if (!ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(3, null, task.msgId, task.activity.strErr))
                    return;

                for (int i = 0; i < task.activity.chatList.size(); i++) {
                    if (task.activity.chatList.get(i).getId().equals(task.msgId)) {
                        task.activity.chatList.get(i).setIsSaveShare(3);
                        break;
                    }
                }
                if (task.activity.chatAdapter == null) {
                    return;
                }

                task.activity.chatAdapter.setChatList(task.activity.chatList);
            }
        } else {
            Intent intent = new Intent(task.activity.mContext, MainActivity.class);
            intent.putExtra("gallery", gallery);
            intent.putExtra("isOnline", true);
            intent.putExtra("msgId", task.msgId);
            intent.putExtra("chatType", task.activity.m_ChatType);
            intent.putExtra("personal", task.activity.m_personal);
            intent.putExtra("workGroup",task.activity.m_workGroup);


            task.activity.mContext.startActivity(intent);
        }
    }
}
