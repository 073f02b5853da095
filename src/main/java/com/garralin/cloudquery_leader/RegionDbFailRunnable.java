/*
 * Runs after a failed region database download: if no database file exists, writes an empty string
 * to the target file and shows the region data error.
 */
package com.garralin.cloudquery_leader;

import app.db2.RegionDb;

class RegionDbFailRunnable implements Runnable {

    final RegionDownloadCallback callback;
    RegionDbFailRunnable(RegionDownloadCallback regionDownloadCallback) {
        callback = regionDownloadCallback;
    }

    @Override
    public void run() {
        if(!callback.task.dbFile.exists())
        {
            RegionDb.writeFile("", callback.task.targetFile);
            callback.task.activity.showRegionDataError(false);
        }
    }
}
