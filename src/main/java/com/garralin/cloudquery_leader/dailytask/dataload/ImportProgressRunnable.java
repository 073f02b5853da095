package com.garralin.cloudquery_leader.dailytask.dataload;

/**
 * Shows progress inside one download, capped at 90% of its message.count. Example: finishedCount
 * 500, count 2000 and progress 50 give 500 + 900 = 1400.
 */
class ImportProgressRunnable implements Runnable {
    final ImportFileCallback callback;
    final int progress;

    ImportProgressRunnable(ImportFileCallback callback,int progress) {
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
