/*
 * Starts the region database download by clearing any leftover temp/region.db under the app path
 * and asking FileDownloader to fetch the url into that place, with RegionDownloadCallback handling
 * the outcome. The fields hold what that callback reads later: the existing database file, the
 * content to record and the file to record it in.
 */
package com.garralin.cloudquery_leader;

import com.garralin.cloudquery_leader.app.PubDef;

import app.download.FileDownloader;

import java.io.File;

class RegionDbDownloadTask implements Runnable {
    final MainActivity activity;
    final String url;
    final File dbFile;
    final String content;
    final File targetFile;
    RegionDbDownloadTask(MainActivity mainActivity, String url, File dbFile, String content, File targetFile) {
        activity = mainActivity;
        this.url = url;
        this.dbFile = dbFile;
        this.content = content;
        this.targetFile = targetFile;
    }

    @Override
    public void run() {
        File temp = new File(PubDef.APP_PATH + File.separator + "temp", "region.db");
        if(temp.exists())
        {
            // Cleared first so the temp location holds only the file from this download.
            temp.delete();
        }
        FileDownloader.getInstance().download(url,
                PubDef.APP_PATH + File.separator + "temp", "region.db", new RegionDownloadCallback(this));
    }
}
