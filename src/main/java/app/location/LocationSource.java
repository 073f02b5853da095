package app.location;

import android.content.Context;

/**
 * A source of positions (AMap location, a GNSS receiver...) that LocationManager2 switches
 * between: started and stopped, and asked for the last position and its details.
 *
 * @param <T> what the source is started with
 */
public interface LocationSource<T> {
    /** Starts locating; 0 when started. */
    int start(T options, Context context, LocationCallback callback);

    void stop();

    boolean isStarted();

    /** The last position: longitude, latitude, elevation. */
    double[] getLocation();

    float getAccuracy();

    String getAddress();

    String getAdCode();

    String getDistrict();

    String getDeviceName();

    int getLocationType();

    String getProvider();

    int getSatelliteCount();

    long getTime();
}
