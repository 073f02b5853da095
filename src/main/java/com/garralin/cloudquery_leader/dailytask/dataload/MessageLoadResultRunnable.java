/*
 * Runs on the UI thread after TaskMessageLoadRunnable. It dismisses the fetch dialog and drops it,
 * and shows strErr if the fetch failed. If there are messages it starts the sync through
 * handleTaskDataNew; with no messages it finishes at once through afterFinishUpdate, which still
 * saves a sync record.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

class MessageLoadResultRunnable implements Runnable {
    final TaskMessageLoadRunnable parent;

    MessageLoadResultRunnable(TaskMessageLoadRunnable parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.owner.progressDialog != null && parent.owner.progressDialog.isShowing()) {
            parent.owner.progressDialog.dismiss();
            parent.owner.progressDialog = null;
        }
        if (!parent.owner.bResult) {
            ToastUtil.showMsg(parent.owner, "获取数据失败：" + parent.owner.strErr);
            return;
        }
        if (!CollectionUtil.isEmpty(parent.owner.messageList)) {
            //保存消息并按时间排序
            ThreadUtil.runOnSubThreadC(new SaveMessagesRunnable(this));
            parent.owner.handleTaskDataNew(parent.bizId, parent.root, parent.fromTime, parent.toTime, parent.flag, parent.owner.messageList);
        } else {
            parent.owner.afterFinishUpdate(parent.bizId, parent.root, parent.fromTime, parent.toTime);
        }
    }
}
