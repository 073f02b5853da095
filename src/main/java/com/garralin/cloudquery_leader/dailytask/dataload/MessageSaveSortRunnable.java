/*
 * Stores the fetched messages through UserDbManager, then sorts the activity's messageList oldest
 * first with MessageTimeComparator. It runs on a sub-thread started by TaskMessageResultRunnable.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import com.garralin.cloudquery_leader.app.UserDbManager;

import java.util.Collections;

class MessageSaveSortRunnable implements Runnable {
    final TaskMessageResultRunnable resultTask;

    MessageSaveSortRunnable(TaskMessageResultRunnable resultTask) {
        this.resultTask = resultTask;
    }

    @Override
    public void run() {
        UserDbManager.getInstance(resultTask.fetchTask.activity).saveTextMessage(resultTask.fetchTask.activity.messageList, resultTask.fetchTask.activity.strErr);
        Collections.sort(resultTask.fetchTask.activity.messageList, resultTask.fetchTask.activity.new MessageTimeComparator());
    }
}
