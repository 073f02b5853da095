/*
 * Handles, on the UI thread, a failed share acceptance. It dismisses the progress dialog and shows
 * the text in the activity's shared strErr buffer. Depending on that text, it records state 2 or
 * state 3 for the message in the database and in the chat list, then refreshes the adapter.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

class AcceptShareFailedUpdate implements Runnable {
    final AcceptShareTask task;

    AcceptShareFailedUpdate(AcceptShareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.mProgressDialog.dismiss();
        ToastUtil.showMsg(task.activity.mContext, task.activity.strErr.toString());
        // The checks run in order, so an error containing the cancellation text takes state 2 even
        // if it also contains "已被删除".
        if (task.activity.strErr.toString().contains("分享已被取消")) {
            if (ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(2, null, task.msgId, task.activity.strErr)) {
                for (int i = 0; i < task.activity.chatList.size(); i++) {
                    if (task.activity.chatList.get(i).getId().equals(task.msgId)) {
                        task.activity.chatList.get(i).setIsSaveShare(2);
                        break;
                    }
                }
            } else {
                // If the database update fails, the chat list and adapter are left unchanged.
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
            // Any other error text only produces the toast; the stored state and the adapter stay
            // as they were.
            return;
        }
        if (task.activity.chatAdapter == null) return;
        task.activity.chatAdapter.setChatList(task.activity.chatList);
    }
}
