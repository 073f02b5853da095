/*
 * Worker-thread upload for a gallery sync. It sends the buffer's text and the file through
 * uploadGallerySyn and collects the response in a fresh buffer. It then posts SnapUploadResultTask
 * to the UI thread with the outcome.
 */
package com.garralin.cloudquery_leader.patrol;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.List;

class SnapUploadTask implements Runnable {

    final PatrolQuickSnapMgr mgr;
    final StringBuffer buffer;
    final File file;
    /**
     * The records whose object ids SnapUploadResultTask updates after a successful upload.
     */
    final List list;

    SnapUploadTask(PatrolQuickSnapMgr mgr, StringBuffer stringBuffer, File file, List list) {
        this.mgr = mgr;
        this.buffer = stringBuffer;
        this.file = file;
        this.list = list;
    }

    @Override
    public void run() {
        StringBuffer resultBuffer = new StringBuffer();
        boolean success = mgr.mApp.getSurveyLogic().uploadGallerySyn(null, buffer.toString(), file, null, resultBuffer, mgr.errorBuffer);

        ThreadUtil.runOnUiThread(new SnapUploadResultTask(this, success, resultBuffer));
    }
}
