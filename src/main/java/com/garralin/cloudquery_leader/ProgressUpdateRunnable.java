package com.garralin.cloudquery_leader;

/**
 * Shows download progress in detailView on the UI thread.
 */
class ProgressUpdateRunnable implements Runnable {
    final MessageDownloadCallback callback;
    final int percent;
    ProgressUpdateRunnable(MessageDownloadCallback messageDownloadCallback, int percent) {
        callback = messageDownloadCallback;
        this.percent = percent;
    }

    @Override
    public void run() {
        if(callback.processor.activity.detailView !=null && callback.processor.activity.detailView.isShowing()){
            // The download covers 90% of count units after messageCount. For example, percent 50
            // with count 2000 gives offset + 900; the int cast truncates.
            callback.processor.activity.detailView.updateProgress(callback.processor.activity.messageCount +(int)(percent*0.01*callback.message.count*0.9), callback.processor.activity.lastRequestCode);
        }
    }
}
