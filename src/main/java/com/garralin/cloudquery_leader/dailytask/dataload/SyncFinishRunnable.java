/*
 * Finishes a MessageSyncTask run that had no messages, on the UI thread. It dismisses the sync
 * dialog if it is showing, then saves the record and reports through afterFinishUpdate.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

class SyncFinishRunnable implements Runnable {
    final MessageSyncTask parent;

    SyncFinishRunnable(MessageSyncTask parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.owner.dialog != null && parent.owner.dialog.isShowing()) {
            parent.owner.dialog.dismiss();
        }
        parent.owner.afterFinishUpdate(parent.bizId, parent.root, parent.startTime, parent.endTime);
    }
}
