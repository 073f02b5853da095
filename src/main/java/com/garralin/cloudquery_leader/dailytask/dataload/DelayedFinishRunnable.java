/*
 * Runs on the UI thread 500 ms after the final message of a run is counted. It dismisses the sync
 * dialog if it is showing and finishes through afterFinishUpdate with the progress post's values.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

class DelayedFinishRunnable implements Runnable {
    final DialogProgressRunnable parent;

    DelayedFinishRunnable(DialogProgressRunnable parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        if(parent.owner.dialog != null && parent.owner.dialog.isShowing()){
            parent.owner.dialog.dismiss();
        }
        parent.owner.afterFinishUpdate(parent.bizId, parent.root, parent.startTime, parent.endTime);
    }
}
