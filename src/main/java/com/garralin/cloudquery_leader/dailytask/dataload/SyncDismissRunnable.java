/*
 * Final step of a sync, posted by ProgressUpdateRunnable. It closes the import dialog if it is
 * still showing, then calls afterFinishUpdate to save the sync time, reload the list and report
 * errors.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

class SyncDismissRunnable implements Runnable {
    final ProgressUpdateRunnable updateTask;

    SyncDismissRunnable(ProgressUpdateRunnable updateTask) {
        this.updateTask = updateTask;
    }

    @Override
    public void run() {
        if (updateTask.activity.dialog != null && updateTask.activity.dialog.isShowing()) {
            updateTask.activity.dialog.dismiss();
        }
        updateTask.activity.afterFinishUpdate(updateTask.bizId, updateTask.root, updateTask.startTime, updateTask.endTime);
    }
}
