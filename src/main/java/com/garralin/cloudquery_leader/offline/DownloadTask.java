/*
 * Runs on a worker thread for one layer and checks whether its file can be downloaded. If it can,
 * it passes the file to FileDownloader with a DownloadListener that reports back. Either failed
 * check stores state 3 and shows a toast, and no download starts.
 */
package com.garralin.cloudquery_leader.offline;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.util.FileUtil;

import java.io.File;

import app.download.FileDownloader;

class DownloadTask implements Runnable {
    final OfflineLayerActivity activity;
    final ConfigLayer layer;

    DownloadTask(OfflineLayerActivity activity, ConfigLayer layer) {
        this.activity = activity;
        this.layer = layer;
    }

    @Override
    public void run() {
        long length = FileDownloader.getInstance().getContentLength(layer.getDownloadUrl());
        // The content length is fetched first; 0 fails at once. Otherwise, for example, a 200 MB
        // file needs at least 600 MB free, so 500 MB free fails below.
        long avaSize = FileUtil.getExtStorageFreeSize();
        if (length == 0) {
            layer.setDownloadState(3);
            UserDbManager.getInstance(activity.context).saveConfigLayer(layer, activity.errorMsg);
            activity.showMessageOnUi("下载失败：获取文件大小为0");
        } else if (avaSize < length * 3) {
            // 剩余空间需不少于文件大小的三倍
            layer.setDownloadState(3);
            UserDbManager.getInstance(activity.context).saveConfigLayer(layer, activity.errorMsg);
            activity.showMessageOnUi("下载失败：b本地存储空间不足");
        } else {
            File file = new File(SurveyApp.OFFLINE_LAYER_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The target is OFFLINE_LAYER_PATH/<layer name>.mbtiles. OfflineLayerActivity rebuilds
            // this same path when deleting, so the name must match between download and delete.
            FileDownloader.getInstance().download(layer.getDownloadUrl(), file.getAbsolutePath(), layer.getName() + ".mbtiles", new DownloadListener(this));
        }
    }
}
