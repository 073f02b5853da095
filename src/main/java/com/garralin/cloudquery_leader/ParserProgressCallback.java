/*
 * Receives parser progress for one message download; it keeps the MessageDownloadCallback it was
 * made for, and onParsering discards the stage and counts.
 */
package com.garralin.cloudquery_leader;

import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;

class ParserProgressCallback implements ParserConfigTaskManager.ParserCallback {
    final MessageDownloadCallback callback;

    ParserProgressCallback(MessageDownloadCallback messageDownloadCallback) {
        callback = messageDownloadCallback;
    }

    @Override
    public void onParsering(ParserConfigTaskManager.ParserProgress progress, int cur, int total) {
        // Parsing progress is not shown.
    }
}
