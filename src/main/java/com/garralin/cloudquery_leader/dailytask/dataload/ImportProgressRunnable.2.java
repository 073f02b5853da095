package com.garralin.cloudquery_leader.dailytask.dataload;

/**
 * UI-thread progress step for a large download in the import path.
 */
class ImportProgressRunnable implements Runnable {
    final ImportDownloadCallback parent;
    final int progress;

    ImportProgressRunnable(ImportDownloadCallback parent, int progress){
        this.parent = parent;
        this.progress = progress;
    }


    @Override
    public void run() {
        if (parent.parent.owner.dialog != null && parent.parent.owner.dialog.isShowing()) {
            // Adds up to 90% of this message's count while downloading. For count 2000 at 50%, 900
            // is added to finishedCount, and the full 2000 is added when the message finishes.
            parent.parent.owner.dialog.updateProgress(parent.parent.owner.finishedCount + (int) (progress * 0.01 * parent.message.count * 0.9), parent.parent.owner.synCount);
        }
    }
}
