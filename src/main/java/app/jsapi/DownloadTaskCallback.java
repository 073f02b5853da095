/*
 * Turns HttpDownloader results for one DownloadTask into a Boolean reply to the task's callback
 * through the owner's jsApi. A failure gives false; a success gives true only if a file arrived
 * and unzipTo extracted it. Progress is ignored.
 */
package app.jsapi;

import com.mitavan.zxjg.h5task.utils.HttpDownloader;

import java.io.File;

class DownloadTaskCallback implements HttpDownloader.DownloadCallback {

    final DownloadTask task;

    DownloadTaskCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onFailure2() {
        task.owner.jsApi.mAPIResult(task.callback, () -> wrapBoolean(false));
    }

    @Override
    public void onProgress(long bytesRead, long contentLength) {

    }

    @Override
    public void onSuccess(File file) {
        boolean result = file != null && task.owner.unzipTo(task.name);
        task.owner.jsApi.mAPIResult(task.callback, () -> wrapBoolean(result));
    }

    private static Boolean wrapBoolean(boolean flag) {
        return flag;
    }
}
