/*
 * Imports a downloaded config package off the UI thread and records the outcome in the activity's
 * shared bResult flag and strErr buffer. It then hands control back to the UI thread through
 * ResultRunnable.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.util.ThreadUtil;

class ParseRunnable implements Runnable {
    final SynDownloadListener listener;

    ParseRunnable(SynDownloadListener parent) {
        this.listener = parent;
    }

    @Override
    public void run() {
        try {
            ParserConfigTaskManager.getInstance().parserTask(listener.message.bizId,
                    listener.message.isUpdate, listener.message.taskMode, listener.message.action, listener.file.getAbsolutePath());
            listener.activity.bResult = true;
        } catch (Exception exception) {
            exception.printStackTrace();
            listener.activity.strErr.append(exception.getMessage());
            listener.activity.bResult = false;
        }
        // This is posted whether parsing succeeded or failed, so the dialog is always either
        // closed or moved on to the next message.
        ThreadUtil.runOnUiThread(new ResultRunnable(ParseRunnable.this));
    }
}
