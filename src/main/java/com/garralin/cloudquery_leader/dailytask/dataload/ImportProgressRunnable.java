package com.garralin.cloudquery_leader.dailytask.dataload;

/**
 * Shows progress inside one download, capped at 90% of its message.count. Example: finishedCount
 * 500, count 2000 and progress 50 give 500 + 900 = 1400. Made by ImportFileCallback (load
 * activity) or by ImportDownloadCallback (the Hb load activity).
 */
class ImportProgressRunnable implements Runnable {
    final ImportFileCallback callback;
    final int progress;

    ImportProgressRunnable(ImportFileCallback callback,int progress) {
        this.callback = callback;
        this.parent = null;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (parent != null) {
            if (parent.parent.owner.dialog != null && parent.parent.owner.dialog.isShowing()) {
                // Adds up to 90% of this message's count while downloading. For count 2000 at 50%, 900
                // is added to finishedCount, and the full 2000 is added when the message finishes.
                parent.parent.owner.dialog.updateProgress(parent.parent.owner.finishedCount + (int) (progress * 0.01 * parent.message.count * 0.9), parent.parent.owner.synCount);
            }
            return;
        }
        if (callback.importTask.activity.dialog != null && callback.importTask.activity.dialog.isShowing()) {
            callback.importTask.activity.dialog.updateProgress(callback.importTask.activity.finishedCount + (int) (progress * 0.01 * callback.message.count * 0.9), callback.importTask.activity.synCount);
        }
    }

    final ImportDownloadCallback parent;

    ImportProgressRunnable(ImportDownloadCallback parent, int progress){
        this.parent = parent;
        this.callback = null;
        this.progress = progress;
    }
}
