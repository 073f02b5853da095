/*
 * Fetches a shared task on a background thread into the given prj and tb objects. Then, on the UI
 * thread, it either opens MainActivity with them in online mode or reports the failure. The
 * failure path matches the error text in activity.strErr against two phrases and records the
 * message's share state as 2 or 3, in the database and in the chat list, before returning.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.content.Intent;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

class PreviewShareTask implements Runnable {
    final ChatActivity activity;
    final String shareId;
    final TaskDczfPrj prj;
    final TaskDczfTb tb;
    final String msgId;

    PreviewShareTask(ChatActivity activity, String shareId, TaskDczfPrj prj, TaskDczfTb tb, String msgId) {
        this.activity = activity;
        this.shareId = shareId;
        this.prj = prj;
        this.tb = tb;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        // prj and tb are filled by this call and later put into the intent; the result flag
        // reaches the UI runnable as a field.
        boolean success = activity.mApp.getSurveyLogic().previewShareTask(shareId, prj, tb, activity.strErr);
        ThreadUtil.runOnUiThread(new PreviewResultRunnable(this, success));
    }

    class PreviewResultRunnable implements Runnable {
        final PreviewShareTask task;
        final boolean success;

        PreviewResultRunnable(PreviewShareTask task, boolean success) {
            this.task = task;
            this.success = success;
        }

        @Override
        public void run() {
            // The dialog is dismissed first in both branches.
            task.activity.mProgressDialog.dismiss();
            if (!success) {
                ToastUtil.showMsg(task.activity.mContext, "获取任务失败：" + task.activity.strErr);
                // Only failures reach the phrase checks. Error text matching neither phrase leaves
                // the message state unchanged.
                if(task.activity.strErr.toString().contains("分享已被取消"))
            {
                // 更新本地数据库中的状态
                if(!ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(2,null,task.msgId,task.activity.strErr))
                    return;
                // 更新聊天界面中此 Message 的状态
                for(int i = 0;i < task.activity.chatList.size();i++){
                    // Matches the first message with this msgId, and only after the database
                    // update succeeded.
                    if(task.activity.chatList.get(i).getId().equals(task.msgId)){
                        task.activity.chatList.get(i).setIsSaveShare(2);
                        break;
                    }
                }
                // Without an adapter the list change is kept but not redrawn.
                if(task.activity.chatAdapter == null)
                    return;
                task.activity.chatAdapter.setChatList(task.activity.chatList);
            }else if(task.activity.strErr.toString().contains("已被删除"))
            {
                // 更新本地数据库中的状态
                if(!ChatDbManager.getInstance(task.activity.mContext).updateMessageIsSaveShareByID(3,null,task.msgId,task.activity.strErr))
                    return;
                // 更新聊天界面中此 Message 的状态
                for(int i = 0;i < task.activity.chatList.size();i++){
                    if(task.activity.chatList.get(i).getId().equals(task.msgId)){
                        task.activity.chatList.get(i).setIsSaveShare(3);
                        break;
                    }
                }
                if(task.activity.chatAdapter == null)
                    return;
                task.activity.chatAdapter.setChatList(task.activity.chatList);
            }
                // Every failure returns here, so MainActivity is never opened.
                return;
            }
            // The extras carry the fetched objects, the share and message ids, and the chat type,
            // personal and work group fields from the activity.
            Intent intent = new Intent(task.activity.mContext, MainActivity.class);
            intent.putExtra("taskDczfPrj", task.prj);
            intent.putExtra("taskDczfTb", task.tb);
            intent.putExtra("isOnline", true);
            intent.putExtra("shareId", task.shareId);
            intent.putExtra("msgId", task.msgId);
            intent.putExtra("chatType", task.activity.m_ChatType);
            intent.putExtra("personal", task.activity.m_personal);
            intent.putExtra("workGroup", task.activity.m_workGroup);
            // Started through mContext rather than through the activity reference itself.
            task.activity.mContext.startActivity(intent);
        }
    }
}
