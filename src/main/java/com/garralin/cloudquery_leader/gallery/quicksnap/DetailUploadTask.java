/*
 * Uploads one gallery item and hands the outcome to the UI thread. The text of sourceId and the
 * file go to the survey logic's uploadGallerySyn, which fills a fresh id buffer and the manager's
 * error buffer. An UploadFinishTask carrying the result is then posted.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.List;

class DetailUploadTask implements Runnable {

    final SnapDetailMgr mgr;

    private final StringBuffer sourceId;

    private final File file;

    final List ids;

    DetailUploadTask(SnapDetailMgr mgr, StringBuffer sourceId, File file, List ids) {
        this.mgr = mgr;
        this.sourceId = sourceId;
        this.file = file;
        this.ids = ids;
    }

    @Override
    public void run() {
        // uploadGallerySyn fills this buffer; UploadFinishTask later saves its text against the
        // gallery.
        StringBuffer uploadedIds = new StringBuffer();
        boolean result = mgr.mApp.getSurveyLogic().uploadGallerySyn(null,sourceId.toString(), file, null, uploadedIds, mgr.error);
        ThreadUtil.runOnUiThread(new UploadFinishTask(this, result, uploadedIds));
    }
}
