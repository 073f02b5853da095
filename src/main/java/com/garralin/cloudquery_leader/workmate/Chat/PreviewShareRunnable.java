/*
 * Asks the survey logic for a preview of the share identified by shareId, collecting the result
 * into a new Gallery and errors into the activity's strErr, then posts the outcome and the gallery
 * to PreviewShareResultRunnable on the UI thread.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ThreadUtil;

class PreviewShareRunnable implements Runnable {
    final ChatActivity activity;
    final String shareId;
    final String msgId;

    PreviewShareRunnable(ChatActivity activity, String shareId, String msgId) {
        this.activity = activity;
        this.shareId = shareId;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        com.garralin.cloudquery_leader.gallery.bean.Gallery gallery = new Gallery();
        boolean rst = activity.mApp.getSurveyLogic().previewShareGallery(shareId, gallery, activity.strErr);
        ThreadUtil.runOnUiThread(new PreviewShareResultRunnable(this, rst, gallery));
    }
}
