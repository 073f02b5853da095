package event;

import com.mitavan.zxjg.common.business.data.FiveParams;

import java.util.List;

/**
 * One saved capture of the multimedia screen, posted on the event bus: the H5 page that asked for it
 * (H5Activity) stores the file in the record that the uuid names. Setters chain from create().
 */
public class CaptureSavedEvent {
    private String uuid;
    private boolean takePhoto;
    private String filePath;
    private List<FiveParams> fiveParams;
    private String exif;
    private String checkCode;
    private String subType;

    public static CaptureSavedEvent create() {
        return new CaptureSavedEvent();
    }

    public CaptureSavedEvent setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public CaptureSavedEvent setTakePhoto(boolean takePhoto) {
        this.takePhoto = takePhoto;
        return this;
    }

    public CaptureSavedEvent setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public CaptureSavedEvent setFiveParams(List<FiveParams> fiveParams) {
        this.fiveParams = fiveParams;
        return this;
    }

    public CaptureSavedEvent setExif(String exif) {
        this.exif = exif;
        return this;
    }

    public CaptureSavedEvent setCheckCode(String checkCode) {
        this.checkCode = checkCode;
        return this;
    }

    public CaptureSavedEvent setSubType(String subType) {
        this.subType = subType;
        return this;
    }

    /** The uuid of the take record the capture belongs to. */
    public String getKey() {
        return uuid;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The check code (jym) of the file. */
    public String getJymCode() {
        return checkCode;
    }

    public List<FiveParams> getLocations() {
        return fiveParams;
    }

    public boolean isImage() {
        return takePhoto;
    }

    public String getExif() {
        return exif;
    }
}
