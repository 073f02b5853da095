/*
 * UI-thread half of a message fetch, reading the results FetchMessagesTask left in the activity's
 * shared fields. It closes the progress dialog and shows a toast on failure. Otherwise it either
 * finishes the sync at once when no messages came back, or saves them, sorts them by time and
 * hands them to handleTaskData.
 */
package com.garralin.cloudquery_leader.dailytask.upload;

import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.Collections;

class ApplyMessagesTask implements Runnable {
    final FetchMessagesTask fetchTask;

    ApplyMessagesTask(final FetchMessagesTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        TaskUploadActivity activity = this.fetchTask.activity;
        if (activity.mProgressDialog != null) {
            activity.mProgressDialog.dismiss();
            // Clearing the field stops a later pass from dismissing the same dialog again.
            activity.mProgressDialog = null;
        }
        if (!activity.bResult) {
            ToastUtil.showMsg(activity, "获取数据失败：" + activity.strErr);
            return;
        }
        if (CollectionUtil.isEmpty(activity.messageList)) {
            activity.afterFinishSync(fetchTask.bizId, fetchTask.startTime, fetchTask.endTime, false);
        } else {
            UserDbManager.getInstance(activity)
                    .saveTextMessage(activity.messageList, activity.strErr);
            // Sorting happens after saving, so the list reaches the database in fetched order and
            // reaches handleTaskData in time order.
            Collections.sort(activity.messageList,
                    activity.new MessageTimeComparator());
            activity.handleTaskData(fetchTask.bizId, fetchTask.startTime, fetchTask.endTime, activity.messageList);
        }
    }
}
