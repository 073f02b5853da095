/*
 * Posted to the UI thread once for each counted message. It shows finishedCount out of synCount,
 * and when its count snapshot equals needImportNum it schedules DelayedFinishRunnable.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.os.Handler;

import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;

class DialogProgressRunnable implements Runnable {
    final DailyTaskLoadHbActivity owner;
    final int importedCount;
    final String bizId;
    final BizRoot root;
    final long startTime;
    final long endTime;

    DialogProgressRunnable(DailyTaskLoadHbActivity owner, int importedNum, String bizId, BizRoot bizRoot, long time, long toTime){
        this.owner = owner;
        this.importedCount = importedNum;
        this.bizId = bizId;
        this.root = bizRoot;
        this.startTime = time;
        this.endTime = toTime;
    }

    @Override
    public void run() {
        if(owner.dialog != null && owner.dialog.isShowing()){
            owner.dialog.updateProgress(owner.finishedCount, owner.synCount);
        }
        // Equality means only the post that carries the final count schedules the finish. For
        // example, with needImportNum 3, the posts 1, 2 and 3 arrive and only the third schedules
        // it. The Handler is created on the UI thread and runs the finish after a 500 ms delay.
        if(importedCount == owner.needImportNum){
            new Handler().postDelayed(new DelayedFinishRunnable(this), 500);
        }
    }
}
