/*
 * Shows one import progress value on the activity's dialog as progress out of needImportNum. When
 * progress equals that total (for example the third update of three), it schedules
 * ProgressDismissTask for half a second later.
 */
package com.garralin.cloudquery_leader.dailytask.upload;

import android.os.Handler;

class ImportProgressTask implements Runnable {
    final TaskUploadActivity activity;

    final int progress;

    final String bizId;

    final long startTime;

    final long endTime;

    ImportProgressTask(final TaskUploadActivity
                               activity, final int progress, final String bizId,
                       final long startTime, final long endTime) {
        this.activity = activity;
        this.progress = progress;
        this.bizId = bizId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        if (this.activity.dialog != null) {
            this.activity.dialog.updateProgress(progress, activity.needImportNum);
        }
        if (progress == this.activity.needImportNum) {
            // The no-argument Handler binds to the current thread's Looper, so this must run on a
            // thread that has one.
            new Handler().postDelayed(new ProgressDismissTask(this), 500);
        }
    }
    
}
