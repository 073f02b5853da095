package panoramic;

/**
 * The kinds of panoramic capture; each names the folder where the panoramic camera app leaves its pictures.
 */
public enum PanoramicTypes {
    DEFAULT("panoramic");

    final String dirName;

    PanoramicTypes(String dirName) {
        this.dirName = dirName;
    }
}
