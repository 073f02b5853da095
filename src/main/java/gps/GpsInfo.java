package gps;

import com.mitavan.zxjg.common.business.location.LocationInfo;

/**
 * The location service that the H5 module finds through ServiceLoader (app.util.ServiceUtils):
 * com.mitavan.landcloud.module.location.GpsInfoImpl implements it over the app's LocationManager2.
 * The track recorder (app.locus.TrackRecorder) reads the position through it and turns background
 * location on while a track is recorded with the app in the background.
 */
public interface GpsInfo {
    void init();

    void setBackgroundEnabled(boolean enabled);

    LocationInfo getLocationInfo();

    boolean restart(boolean isSwitching);

    void postMessage(String message);

    /** Connects the external positioning device the page names (a GNSS receiver on USB). */
    void connectDevice(String deviceName);
}
