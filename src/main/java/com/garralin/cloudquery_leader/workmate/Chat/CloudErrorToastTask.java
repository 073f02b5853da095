/*
 * Runs on the UI thread for a CloudShareAcceptRunnable. It closes the progress dialog if one is
 * showing, then shows the activity's cloudErr text as a long, centred toast.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.util.ToastUtil;

class CloudErrorToastTask implements Runnable {
    final CloudShareAcceptRunnable owner;

    CloudErrorToastTask(CloudShareAcceptRunnable chatActivity) {
        this.owner = chatActivity;
    }

    @Override
    public void run() {
        if (this.owner.activity.mProgressDialog != null && this.owner.activity.mProgressDialog.isShowing()) {
            this.owner.activity.mProgressDialog.dismiss();
        }
        // Shows the toast only when cloudErr holds text; an empty buffer leaves only the dialog
        // dismissal.
        if (this.owner.activity.cloudErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(this.owner.activity.mContext, this.owner.activity.cloudErr.toString());
        }
    }
}
