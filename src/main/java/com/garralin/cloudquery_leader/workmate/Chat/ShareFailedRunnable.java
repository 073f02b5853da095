/*
 * Reports a failed shared-gallery acceptance on the UI thread for its AcceptSharedGalleryTask: it
 * dismisses the progress dialog, toasts strErr as it stands and, when the text says the share was
 * cancelled or deleted, records 2 or 3 as the message's isSaveShare flag in the chat database and
 * then in chatList before refreshing the adapter.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

class ShareFailedRunnable implements Runnable {
    final AcceptSharedGalleryTask task;

    ShareFailedRunnable(AcceptSharedGalleryTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.mProgressDialog.dismiss();
        ToastUtil.showMsg(task.activity.mContext, task.activity.strErr.toString());

        // The cancellation text is checked before the deletion text; any other error stops after
        // the toast.
        if (task.activity.strErr.toString().contains("分享已被取消")) {
            // 分享已被取消
            if (!ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(2, null, task.msgId, task.activity.strErr)) {
                // 如果更新数据库失败，则直接返回
                return;
            }

            // Reached only after the database write succeeded, so the list changes only once the
            // stored flag has; the first message with msgId is updated.
            for (int i = 0; i < task.activity.chatList.size(); i++) {
                if (task.activity.chatList.get(i).getId().equals(task.msgId)) {
                    task.activity.chatList.get(i).setIsSaveShare(2);
                    break;
                }
            }
            if (task.activity.chatAdapter == null) {
                return;
            }

            task.activity.chatAdapter.setChatList(task.activity.chatList);
        } else if (task.activity.strErr.toString().contains("已被删除")) {
            // 分享已被删除
            if (!ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(3, null, task.msgId, task.activity.strErr)) {
                // 如果更新数据库失败，则直接返回
                return;
            }

            for (int i = 0; i < task.activity.chatList.size(); i++) {
                if (task.activity.chatList.get(i).getId().equals(task.msgId)) {
                    task.activity.chatList.get(i).setIsSaveShare(3);
                    break;
                }
            }
            // Without an adapter the list change is kept but not redrawn.
            if (task.activity.chatAdapter == null) {
                return;
            }

            task.activity.chatAdapter.setChatList(task.activity.chatList);
        }
    }
}
