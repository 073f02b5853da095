/*
 * Finishes a MessageImportTaskNew run that had no messages, on the UI thread. It closes the import
 * dialog if shown, then calls afterFinishUpdate so the sync time is saved and the list reloads.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

class ImportDismissRunnableNew implements Runnable {
    final MessageImportTaskNew importTask;

    ImportDismissRunnableNew(MessageImportTaskNew task) {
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
