/*
 * Closes the progress dialog without a message, after the cloud record could not be inserted.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

class DismissProgressDialogTask implements Runnable {
    final CloudServiceImportTask owner;

    DismissProgressDialogTask(CloudServiceImportTask chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        this.owner.activity.mProgressDialog.dismiss();
    }
}
