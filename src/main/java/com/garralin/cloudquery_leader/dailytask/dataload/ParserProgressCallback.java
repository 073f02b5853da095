/*
 * Progress callback passed to the config-task parser by SyncDownloadCallback; onParsering does
 * nothing with the reports it receives.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;

class ParserProgressCallback implements ParserConfigTaskManager.ParserCallback {

    final SyncDownloadCallback parent;

    ParserProgressCallback(SyncDownloadCallback parent){
        this.parent = parent;
    }

    @Override
    public void onParsering(ParserConfigTaskManager.ParserProgress progress, int count, int totol) {

    }
}
