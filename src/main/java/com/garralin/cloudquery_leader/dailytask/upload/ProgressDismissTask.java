/*
 * Runs after the last progress update. It dismisses the activity's dialog if one is present, then
 * calls afterFinishSync with the business id, time range and a true flag, all taken from the
 * progress task.
 */
package com.garralin.cloudquery_leader.dailytask.upload;

class ProgressDismissTask implements Runnable {
    final ImportProgressTask progressTask;

    ProgressDismissTask(final ImportProgressTask progressTask) {
        this.progressTask = progressTask;
    }

    @Override
    public void run() {
        if (this.progressTask.activity.dialog != null) {
            this.progressTask.activity.dialog.dismiss();
        }
        TaskUploadActivity activity = this.progressTask.activity;
        activity.afterFinishSync(this.progressTask.bizId, this.progressTask.startTime, this.progressTask.endTime,
                true);
    }
}
