/*
 * ImportFileCallbackNew posts this to the UI thread during a large download. It shows
 * finishedCount plus 90% of the download's share of message.count. Example: progress 40 and count
 * 5000 add (int)(40 * 0.01 * 5000 * 0.9) = 1800.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

class ImportProgressRunnableNew implements Runnable {
    final ImportFileCallbackNew callback;
    final int progress;

    ImportProgressRunnableNew(ImportFileCallbackNew callback,int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (callback.importTask.activity.dialog != null && callback.importTask.activity.dialog.isShowing()) {
            callback.importTask.activity.dialog.updateProgress(callback.importTask.activity.finishedCount + (int) (progress * 0.01 * callback.message.count * 0.9), callback.importTask.activity.synCount);
        }
    }
}
