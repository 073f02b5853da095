package garralin.tdtlibrary.offline;

/**
 * The state of one offline map package of a city: its kind (1 vector, 2 image), its state
 * (0 not downloaded, 1 downloading, 2 paused, 3 downloaded), its size and how much of it is here.
 */
public class TOfflineMapInfo {
    /** Check state of a city in the offline map lists. */
    public enum CheckStatus {
        NOTCHECK,
        CHECKED,
        NOTCHECKABLE
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_DONE = 3;

    private final String city;
    private final int type;
    private final int state;
    private final long size;
    private final long downloadedSize;
    private final String mapPath;
    private final String mapName;

    public TOfflineMapInfo(String city, int type, int state, long size, long downloadedSize, String mapPath, String mapName) {
        this.city = city;
        this.type = type;
        this.state = state;
        this.size = size;
        this.downloadedSize = downloadedSize;
        this.mapPath = mapPath;
        this.mapName = mapName;
    }

    public String getCity() {
        return city;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public long getSize() {
        return size;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /** The folder of the package file (with a trailing separator). */
    public String getMapPath() {
        return mapPath;
    }

    /** The package's file name, or null while it is not downloaded. */
    public String getMapName() {
        return mapName;
    }
}
