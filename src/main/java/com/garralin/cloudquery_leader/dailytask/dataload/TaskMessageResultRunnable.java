/*
 * Continues a sync on the UI thread once the message fetch returns. It closes the fetch progress
 * dialog and shows a toast if the fetch failed. With no messages it goes straight to
 * afterFinishUpdate, so the sync time is still saved. Otherwise it starts MessageSaveSortRunnable
 * on one sub-thread and then calls handleTaskDataNew, whose import runs on another sub-thread over
 * the same messageList.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

class TaskMessageResultRunnable implements Runnable {
    final TaskMessageFetchRunnable fetchTask;

    TaskMessageResultRunnable(TaskMessageFetchRunnable fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        if (fetchTask.activity.progressDialog != null
                && fetchTask.activity.progressDialog.isShowing()) {
            fetchTask.activity.progressDialog.dismiss();
            // With the field nulled, the next updateTask creates a fresh dialog.
            fetchTask.activity.progressDialog = null;
        }
        if (!fetchTask.activity.bResult) {
            ToastUtil.showMsg(fetchTask.activity, "获取数据失败：" + fetchTask.activity.strErr);
        } else {
            if (CollectionUtil.isEmpty(fetchTask.activity.messageList)) {
                fetchTask.activity.afterFinishUpdate(fetchTask.bizId, fetchTask.root, fetchTask.startTime, fetchTask.endTime);
                return;
            }
            ThreadUtil.runOnSubThreadC(new MessageSaveSortRunnable(this));
            fetchTask.activity.handleTaskDataNew(fetchTask.bizId, fetchTask.root, fetchTask.startTime, fetchTask.endTime, fetchTask.flag, fetchTask.activity.messageList);
        }
    }
}
