/*
 * Callbacks a download reports through: progress, completion, and an error message.
 */
package download;

public interface DownloadListener {
	// 下载进度更新回调
	public void updateProgress(int percent, long totalLength, long downloadedBytes);

	// 下载完成回调
	public void onFinished();

	// 下载出错回调,异常原因
	public void onError(String error);
}
