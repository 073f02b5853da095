/*
 * Background Runnable that uploads gallery data, the text in buffer plus file, through the survey
 * logic. It collects the response into a new StringBuffer and records errors in mgr.error. The
 * result and response go to UploadResultTask on the UI thread; list travels along for its id
 * updates.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.List;

class UploadTask implements Runnable{
    final StringBuffer buffer;
    final File file;
    final List list;
    final QuickSnapMgr mgr;

    UploadTask(QuickSnapMgr mgr, StringBuffer strJson, File file, List updateDatas) {
        this.mgr = mgr;
        this.buffer = strJson;
        this.file = file;
        this.list = updateDatas;
    }

    @Override
    public void run() {
        // A fresh buffer on each run keeps one upload's response apart from the next.
        StringBuffer stringBuffer = new StringBuffer();
        boolean bSuccess = mgr.mApp.getSurveyLogic().uploadGallerySyn(null, buffer.toString(), file, null,
                stringBuffer, mgr.error);

        //发送消息到主线程
        ThreadUtil.runOnUiThread(new UploadResultTask(this, bSuccess, stringBuffer));
    }
}
