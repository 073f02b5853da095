/*
 * Runs on the UI thread for each completed import message. It refreshes the dialog to
 * finishedCount out of synCount and, when count equals needImportNum, schedules
 * SyncDismissRunnable 500 ms later to close the dialog and finish the sync. Example: with 4
 * messages, only the update carrying count 4 schedules the finish.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.os.Handler;

import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;

class ProgressUpdateRunnable implements Runnable {
    final DailyTaskLoadActivity activity;
    final int count;
    final String bizId;
    final BizRoot root;
    final long startTime;
    final long endTime;

    ProgressUpdateRunnable(DailyTaskLoadActivity activity,int count,String bizId,BizRoot root, long startTime, long endTime) {
        this.activity = activity;
        this.count = count;
        this.bizId = bizId;
        this.root = root;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.updateProgress(activity.finishedCount, activity.synCount);
        }
        if(count == activity.needImportNum){
            new Handler().postDelayed(new SyncDismissRunnable(this), 500);
        }
    }
}
