/*
 * Runs on the UI thread with the server's quit result. It closes the progress dialog first. On
 * success it removes the group's local media files and then its message record, tells the chat
 * screen to close, broadcasts a group change and finishes the detail screen. On failure it shows
 * the server error text from the activity's shared strErr buffer.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Intent;

import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

class QuitResultCallback implements Runnable {
    final QuitWorkGroupTask task;
    final boolean success;

    QuitResultCallback(QuitWorkGroupTask task, boolean suc) {
        this.task = task;
        this.success = suc;
    }

    @Override
    public void run() {
        if (task.listener.activity.progressDialog != null && task.listener.activity.progressDialog.isShowing()) {
            task.listener.activity.progressDialog.dismiss();
        }
        // Each deletion runs only if the one before it succeeded, but the broadcasts and finish()
        // below run even when a local deletion fails, so the screen still closes after a
        // server-side quit.
        if (success) {
            //1.删除对应的聊天信息和媒体文件
            //1.1.删除媒体文件
            if (ChatDbManager.getInstance(task.listener.activity.mContext).deleteMediaLocalPath(task.listener.activity.mWorlGroup.getAccid(), task.listener.activity.strErr)) {
                // 1.2.删除数据库中消息记录
                if (ChatDbManager.getInstance(task.listener.activity.mContext).deleteBasicByID(task.listener.activity.mWorlGroup.getAccid(), task.listener.activity.strErr)) {
                    ToastUtil.showMsgInCenterShort(task.listener.activity.mContext, "退出成功");
                } else {
                    ToastUtil.showMsgInCenterLong(task.listener.activity.mContext, "退出群组后删除本地数据库失败：" + task.listener.activity.strErr.toString());
                }
            } else {
                ToastUtil.showMsgInCenterLong(task.listener.activity.mContext, "退出群组后删除本地媒体文件失败：" + task.listener.activity.strErr.toString());
            }

            //1.3.通知ChatActivity关闭
            // 发送自定义广播，ChatActivity会监听并finish
            Intent intent = new Intent();
            intent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
            // chat_id carries the group's accid, the same key used for the local deletions above.
            intent.putExtra("chat_id", task.listener.activity.mWorlGroup.getAccid());
            task.listener.activity.mContext.sendBroadcast(intent);

            // 2.退出当前界面
            //发送工作组变更广播
            Intent refresh = new Intent();
            refresh.setAction("BROADCAST_NEW_GROUP");
            task.listener.activity.mContext.sendBroadcast(refresh);

            task.listener.activity.finish();
        } else {
            ToastUtil.showMsgInCenterLong(task.listener.activity.mContext, "退出失败：" + task.listener.activity.strErr.toString());
        }
    }
}
