package event;

/**
 * Asks the H5 page's screen to open the download address of a companion app (UAV, panoramic camera).
 */
public class DownloadApkEvent {
    private final String url;

    public DownloadApkEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
