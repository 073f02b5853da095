/*
 * Finishes an import that had nothing to download, on the UI thread. It dismisses the activity's
 * dialog if one exists, then calls afterFinishSync with this task's business id, time range and a
 * true flag.
 */
package com.garralin.cloudquery_leader.dailytask.upload;

class ImportFinishTask implements Runnable {
    final ImportFilesTask importTask;

    ImportFinishTask(final ImportFilesTask importTask) {
        this.importTask = importTask;
    }

    @Override
    public void run() {

        if (this.importTask.activity.dialog != null) {
            this.importTask.activity.dialog.dismiss();
        }
        TaskUploadActivity activity = this.importTask.activity;
        activity.afterFinishSync(this.importTask.bizId, this.importTask.startTime, this.importTask.endTime,
                true);
    }


}
