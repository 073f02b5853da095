/*
 * Receives progress, success, error and cancellation events from FileDownloader.download.
 */
package app.download;

public interface DownloadCallback {

    void onSuccess();

    void onError(Throwable t);

    void onProgress(int progress, long downloadByteLength, long totalByteLength);

    void onCancel();
}
