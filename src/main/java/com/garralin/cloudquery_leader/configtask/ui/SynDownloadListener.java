/*
 * Receives download callbacks for one message's config package and drives the sync chain. Progress
 * goes to the activity's dialog, errors go to ErrorRunnable on the UI thread, and completion
 * starts ParseRunnable on a sub thread. The fields are package-visible because those runnables
 * read them.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;

import download.DownloadListener;

/**
 * 监听下载任务配置包进度的过程
 */
class SynDownloadListener implements DownloadListener {
    final PubDef.GwMessage message;
    final File file;
    final ConfigTaskUploadActivity activity;

    SynDownloadListener(ConfigTaskUploadActivity activity, PubDef.GwMessage msg, File file) {
        this.activity = activity;
        message = msg;
        this.file = file;
    }

    @Override
    public void updateProgress(int completedLength, long currentLength, long totalLength) {
        // Current comes before total; both must fit in an int, or parseInt throws
        // NumberFormatException.
        activity.synDialog.updateProgress(Integer.parseInt("" + currentLength), Integer.parseInt("" + totalLength));
    }

    @Override
    public void onError(String error) {
        ThreadUtil.runOnUiThread(new ErrorRunnable(this));
    }

    @Override
    public void onFinished() {
        activity.synDialog.updateDescription("数据导入中...");
        // The dialog label is changed before parsing is handed to the sub thread, so it shows the
        // import stage while the file is parsed.
        ThreadUtil.runOnSubThreadC(new ParseRunnable(this));
    }
}
