/*
 * Background half of a message fetch. It asks the survey logic for this business's messages
 * between startTime and endTime; that call fills the activity's shared messageList and strErr, and
 * its result goes into bResult. It then posts ApplyMessagesTask to the UI thread, which reads
 * those same fields.
 */
package com.garralin.cloudquery_leader.dailytask.upload;

import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.app.SurveyApp;

class FetchMessagesTask implements Runnable {
    final TaskUploadActivity activity;
    final String
            bizId;
    final long endTime;
    final long startTime;

    FetchMessagesTask(
            final TaskUploadActivity activity, final String bizId,
            final long startTime, final long endTime) {
        this.activity = activity;

        this.bizId = bizId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        this.activity.bResult = ((SurveyApp) this.activity.getApplication()).getSurveyLogic().getBizTaskMessages(
                this.bizId, this.startTime, this.endTime, this.activity.messageList,
                this.activity.strErr);
        ThreadUtil.runOnUiThread(new ApplyMessagesTask(this));
    }
}
