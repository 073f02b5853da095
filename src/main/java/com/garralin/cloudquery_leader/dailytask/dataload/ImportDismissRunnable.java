/*
 * Ends a MessageImportTask run that had no messages. On the UI thread it closes the import dialog
 * if shown, then calls afterFinishUpdate so the sync is still recorded.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

class ImportDismissRunnable implements Runnable {
    final MessageImportTask importTask;

    ImportDismissRunnable(MessageImportTask task) {
        this.importTask = task;
    }

    @Override
    public void run() {
        if (importTask.activity.dialog != null && importTask.activity.dialog.isShowing()) {
            importTask.activity.dialog.dismiss();
        }
        importTask.activity.afterFinishUpdate(importTask.bizId, importTask.root, importTask.startTime, importTask.endTime);
    }
}
