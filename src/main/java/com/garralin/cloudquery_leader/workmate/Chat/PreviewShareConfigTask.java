/*
 * Loads a shared config task on a background thread. It asks the survey logic to fill the given
 * info, tuban and onlineMedias objects for the share id, then posts PreviewShareResult to the UI
 * thread, which reads those same objects.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.util.List;

class PreviewShareConfigTask implements Runnable {
    final ConfigTaskInfo info;
    final ConfigTaskTuban tuban;
    final List<Media> onlineMedias;
    final String shareId;
    final String msgId;
    final ChatActivity activity;

    PreviewShareConfigTask(ChatActivity activity, String shareId, ConfigTaskInfo info, ConfigTaskTuban tuban, List<Media> onlineMedias, String msgId) {
        this.activity = activity;
        this.shareId = shareId;
        this.info = info;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        // The info, tuban and media list are filled in place by this call. PreviewShareResult
        // later puts these same references into its intent.
        boolean a = activity.mApp.getSurveyLogic().previewShareConfigTask(shareId, info, tuban, onlineMedias, activity.strErr);

        ThreadUtil.runOnUiThread(new PreviewShareResult(PreviewShareConfigTask.this, a));
    }
}
