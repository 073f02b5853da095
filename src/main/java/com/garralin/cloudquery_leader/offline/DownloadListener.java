/*
 * Records the outcome of one layer download on that task's layer. Each completion callback sets
 * the download state and saves it through UserDbManager with the activity's shared errorMsg. It
 * then asks the activity to refresh both lists on the UI thread: failure and cancel store 3,
 * success stores 4.
 */
package com.garralin.cloudquery_leader.offline;

import com.garralin.cloudquery_leader.app.UserDbManager;

import app.download.DownloadCallback;
import io.reactivex.plugins.RxJavaPlugins;

class DownloadListener implements DownloadCallback {
    final DownloadTask task;

    DownloadListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onError(Throwable e) {
        this.task.layer.setDownloadState(3);
        UserDbManager.getInstance(task.activity.context).saveConfigLayer(task.layer, task.activity.errorMsg);
        this.task.activity.showMessageOnUi("下载失败：" + e.getMessage());
        // The error also goes to RxJava's global error hook, as a new Throwable that keeps only
        // the message and not the original stack trace.
        RxJavaPlugins.onError(new Throwable(e.getMessage()));
    }

    @Override
    public void onProgress(int currentProgress, long writtenSize, long fileSize) {
    }

    @Override
    public void onCancel() {
        this.task.layer.setDownloadState(3);
        UserDbManager.getInstance(task.activity.context).saveConfigLayer(task.layer, task.activity.errorMsg);
        // A null message refreshes the lists without showing a toast.
        this.task.activity.showMessageOnUi(null);
    }

    @Override
    public void onSuccess() {
        task.layer.setDownloadState(4);
        UserDbManager.getInstance(task.activity.context).saveConfigLayer(task.layer, task.activity.errorMsg);
        task.activity.showMessageOnUi(null);
    }
}
