/*
 * Finishes one message's sync on the UI thread. On success it marks the message handled in the
 * user database and drops it from the activity's pending list. It then either starts the next
 * download or closes the dialog and announces completion. On failure it closes the dialog and
 * stops, leaving any remaining messages unsynced.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Intent;

import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

class ResultRunnable implements Runnable {
    private final ParseRunnable parent;

    ResultRunnable(ParseRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.listener.activity.bResult) {
            boolean ret = UserDbManager.getInstance(parent.listener.activity.mContext).updateMessageHandle(parent.listener.message.id, true, parent.listener.activity.strErr);
            if (ret) {
                parent.listener.message.isHandled = true;
            } else {
                ToastUtil.showMsg(parent.listener.activity.mContext, "消息状态更新失败：" + parent.listener.activity.strErr);
            }
            // The message is removed even when the database status update failed, so the queue
            // still advances instead of restarting the same message.
            parent.listener.activity.needSynMegs.remove(parent.listener.message);
            if (CollectionUtil.isNotEmpty(parent.listener.activity.needSynMegs)) {
                // 继续同步下一条消息
                parent.listener.activity.loadConfigData(parent.listener.activity.needSynMegs.get(0));
            } else {
                parent.listener.activity.synDialog.dismiss();
                parent.listener.activity.refreshConfigMsgView();
                // The "task.uploaded" broadcast is sent only once, after the last pending message
                // has been imported.
                Intent broad = new Intent("task.uploaded");
                parent.listener.activity.sendBroadcast(broad);
                ToastUtil.showMsg(parent.listener.activity.mContext, "数据同步成功!");
            }
        } else {
            parent.listener.activity.synDialog.dismiss();
            ToastUtil.showMsg(parent.listener.activity.mContext, "数据导入失败：同步失败" + parent.listener.activity.strErr.toString());
        }
    }
}
