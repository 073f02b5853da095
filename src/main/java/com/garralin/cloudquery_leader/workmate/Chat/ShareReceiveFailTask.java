/*
 * Runs on the UI thread when a CloudShareAcceptRunnable fails to receive a share. It closes the
 * dialog, toasts strErr and, for two recognised error texts, marks the chat message's isSaveShare
 * flag. The flag is written first to the chat database and only then to the in-memory chatList and
 * adapter.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

class ShareReceiveFailTask implements Runnable {
    final CloudShareAcceptRunnable owner;

    ShareReceiveFailTask(CloudShareAcceptRunnable chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        if (this.owner.activity.mProgressDialog != null && this.owner.activity.mProgressDialog.isShowing()) {
            this.owner.activity.mProgressDialog.dismiss();
        }
        ToastUtil.showMsg(this.owner.activity.mContext, "接收分享失败：" + this.owner.activity.strErr.toString());
        // The "cancelled" check runs before the "deleted" one, so text containing both gets flag
        // 2. Any other error text stops after the toast.
        if (this.owner.activity.strErr.toString().contains("分享已被取消")) {
            // The in-memory list is changed only when the database update succeeds, which keeps
            // the two in step. This call receives strErr too and may change its contents after the
            // toast has already used them.
            if (ChatDbManager.getInstance(this.owner.activity.mContext).updateMessageIsSaveShareByID(2, null, this.owner.messageId, this.owner.activity.strErr)) {
                // Stops at the first message whose id matches; an id missing from chatList leaves
                // the list unchanged.
                for (int i = 0; i < this.owner.activity.chatList.size(); i++) {
                    if (this.owner.activity.chatList.get(i).getId().equals(this.owner.messageId)) {
                        this.owner.activity.chatList.get(i).setIsSaveShare(2);
                        break;
                    }
                }
                // The adapter may not exist yet, in which case only chatList and the database
                // carry the new flag.
                if (this.owner.activity.chatAdapter != null) {
                    this.owner.activity.chatAdapter.setChatList(this.owner.activity.chatList);
                    return;
                }
                return;
            }
            return;
        } else if (this.owner.activity.strErr.toString().contains("已被删除")) {
            // Same sequence as the cancelled case, with flag 3.
            if (ChatDbManager.getInstance(this.owner.activity.mContext).updateMessageIsSaveShareByID(3, null, this.owner.messageId, this.owner.activity.strErr)) {
                for (int i = 0; i < this.owner.activity.chatList.size(); i++) {
                    if (this.owner.activity.chatList.get(i).getId().equals(this.owner.messageId)) {
                        this.owner.activity.chatList.get(i).setIsSaveShare(3);
                        break;
                    }
                }
                if (this.owner.activity.chatAdapter != null) {
                    this.owner.activity.chatAdapter.setChatList(this.owner.activity.chatList);
                    return;
                }
                return;
            }
            return;
        } else {
            return;
        }
    }
}
