package garralin.tdtlibrary.offline;

/**
 * Kinds of offline map packages: 1 vector (roads and labels), 2 image (satellite), with the names
 * the download info files use.
 */
public class MapType {
    public static final int VECTOR = 1;
    public static final int IMAGE = 2;

    public static String getMapType(int mapType) {
        return mapType == VECTOR ? "vector" : (mapType == IMAGE ? "image" : "unknown");
    }

    public static int getMapType(String mapType) {
        if ("vector".equals(mapType)) {
            return VECTOR;
        }
        return "image".equals(mapType) ? IMAGE : 0;
    }
}
