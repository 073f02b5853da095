/*
 * Requests the newer preview call, previewShareNewGallery, for shareId into a fresh Gallery with
 * errors going to the activity's strErr, then posts the result to PreviewShareNewResultRunnable on
 * the UI thread, which reads msgId through this instance.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ThreadUtil;

class PreviewShareNewRunnable implements Runnable {
    final ChatActivity activity;
    final String shareId;
    final String msgId;

    PreviewShareNewRunnable(ChatActivity activity, String shareId, String msgId) {
        this.activity = activity;
        this.shareId = shareId;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        Gallery gallery = new Gallery();
        boolean rst = activity.mApp.getSurveyLogic().previewShareNewGallery(shareId, gallery, activity.strErr);
        ThreadUtil.runOnUiThread(new PreviewShareNewResultRunnable(this, rst, gallery));
    }
}
