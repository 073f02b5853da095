package com.woncan.device.bean;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): a position fix of the receiver.
 * diffAge is the age of the differential corrections in seconds (0 when there are none).
 */
public class WLocation {
    public double latitude;
    public double longitude;
    public double altitude;
    public int fixStatus;
    public float accuracy;
    public float verticalAccuracy;
    public int satsInUse;
    public float diffAge;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public int getFixStatus() {
        return fixStatus;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getmVerticalAccuracy() {
        return verticalAccuracy;
    }

    public int getnSatsInUse() {
        return satsInUse;
    }
}
