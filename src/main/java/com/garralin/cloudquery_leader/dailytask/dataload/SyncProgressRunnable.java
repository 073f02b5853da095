/*
 * Runs on the UI thread with a download's percentage and shows partial progress for the message
 * being downloaded.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

class SyncProgressRunnable implements Runnable {
    final SyncDownloadCallback parent;
    final int progress;

    SyncProgressRunnable(SyncDownloadCallback parent, int progress){
        this.parent = parent;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (parent.parent.owner.dialog != null && parent.parent.owner.dialog.isShowing()) {
            // The download adds 90% of the message's count, scaled by its percentage. For example,
            // finishedCount 500, progress 50 and count 2000 give 500 + 900 = 1400 out of synCount.
            parent.parent.owner.dialog.updateProgress(parent.parent.owner.finishedCount + (int) (0.01 * progress * parent.message.count * 0.9), parent.parent.owner.synCount);
        }
    }
}
