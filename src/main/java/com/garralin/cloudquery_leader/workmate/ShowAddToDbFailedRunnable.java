/*
 * Posted by CloudPreviewTask when saving the cloud to the local database fails; it only dismisses
 * the progress dialog.
 */
package com.garralin.cloudquery_leader.workmate;

class ShowAddToDbFailedRunnable implements Runnable {
    final CloudPreviewTask task;

    ShowAddToDbFailedRunnable(CloudPreviewTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
    }
}
