package download;

/**
 * A download listener that hears only the end of a download: its failure with the reason, or its
 * completion. FileDownloader's progress goes nowhere.
 */
public interface FileDownloadListener extends DownloadListener {

	void downloadFailed(String errMsg);

	void downloadCompleted(String message);

	@Override
	default void updateProgress(int percent, long totalLength, long downloadedBytes) {
	}

	@Override
	default void onFinished() {
		downloadCompleted(null);
	}

	@Override
	default void onError(String error) {
		downloadFailed(error);
	}
}
