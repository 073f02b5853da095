/*
 * Handles the outcome of the region database download. Error and cancel post a UI-thread runnable
 * that shows an error only when no database file exists, and progress is ignored. On success the
 * old database file is deleted, the downloaded temp copy is copied to REGION_DB_PATH, content is
 * written to targetFile and the database is reopened.
 */
package com.garralin.cloudquery_leader;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.FileUtil;

import app.db2.RegionDb;
import app.download.DownloadCallback;

import java.io.File;

class RegionDownloadCallback implements DownloadCallback {

    final RegionDbDownloadTask task;
    RegionDownloadCallback(RegionDbDownloadTask regionDbDownloadTask) {
        task = regionDbDownloadTask;
    }

    @Override
    public void onError(Throwable e) {
        task.activity.runOnUiThread(new RegionDbFailRunnable(this));
    }

    @Override
    public void onProgress(int progress, long total, long rate) {
    }

    @Override
    public void onCancel() {
        task.activity.runOnUiThread(new RegionDbCancelRunnable(this));
    }

    @Override
    public void onSuccess() {
        if(task.dbFile.exists())
        {
            task.dbFile.delete();
        }
        FileUtil.copyFile(PubDef.APP_PATH + File.separator + "temp" + File.separator + "region.db",
                SurveyApp.REGION_DB_PATH);

        // Written after the copy, so targetFile records content only once the new file is in
        // place.
        RegionDb.writeFile(task.content, task.targetFile);
        // Reopened last so RegionDb reads the newly copied file.
        RegionDb.getInstance(task.activity.context).reopenDb(SurveyApp.REGION_DB_PATH, task.activity.errorLog);
    }
}
