/*
 * Reports network type, wifi signal level and GNSS satellite counts. The network checks query the
 * connectivity and wifi services on every call, while the satellite counts are held in static
 * fields kept current by one GnssStatus callback. That callback is registered on the main looper
 * by the first count query, so the counts read 0 until the first status arrives or while
 * registration keeps failing.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Network and satellite state for the H5 pages and the location sources. The satellite counts
 * come from the GNSS status, listened to from the first call on: satellites in view, and those of
 * them used in the fix.
 */
public class GpsUtils2 {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    /**
     * Non-null only after a successful registration; listen checks it so the callback is
     * registered once per process.
     */
    private static GnssStatus.Callback gnssCallback;
    /**
     * Volatile because the callback writes these on the main thread while callers may read them
     * from any thread.
     */
    private static volatile int satelliteCount;
    private static volatile int usedInFixCount;

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NETWORK_NONE;
    }

    /** NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE or NETWORK_OTHER */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        // No connectivity manager, or no capabilities for the active network, counts as no
        // network.
        if (caps == null) {
            return NETWORK_NONE;
        }
        // Wifi is tested before cellular, so a network carrying both transports is reported as
        // NETWORK_WIFI.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NETWORK_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NETWORK_MOBILE;
        }
        return NETWORK_OTHER;
    }

    /** the wifi signal in 5 levels, 0 (none) to 4 (full) */
    @SuppressWarnings("deprecation")
    public static int getWifiSignalLevel(Context context) {
        if (context == null) {
            return 0;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || !wifi.isWifiEnabled() || wifi.getConnectionInfo() == null) {
            return 0;
        }
        // Asking for 5 levels makes the result range 0 to 4.
        return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
    }

    /** satellites used in the current fix */
    public static int getStarCount(Context context) {
        listen(context);
        // Returns the cached value, which the first call cannot have filled yet because it has
        // only just registered the callback.
        return usedInFixCount;
    }

    /** satellites in view */
    public static int getSatelliteCount(Context context) {
        listen(context);
        return satelliteCount;
    }

    @SuppressLint("MissingPermission")
    private static synchronized void listen(Context context) {
        // Synchronized together with this check so two threads cannot both register a callback.
        if (gnssCallback != null || context == null) {
            return;
        }
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        gnssCallback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                int used = 0;
                for (int i = 0; i < status.getSatelliteCount(); i++) {
                    if (status.usedInFix(i)) {
                        used++;
                    }
                }
                // Both counts are written after the loop, so a reader never sees a partly counted
                // value.
                satelliteCount = status.getSatelliteCount();
                usedInFixCount = used;
            }
        };
        try {
            manager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
        } catch (SecurityException e) {
            // Registration throws without location permission; clearing the field lets a later
            // call try again once permission is granted.
            gnssCallback = null;
        }
    }
}
