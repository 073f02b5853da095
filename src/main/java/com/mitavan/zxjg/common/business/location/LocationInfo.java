/*
 * Carries one position fix with its quality figures (accuracy, satellite count, stability,
 * offsets) and the device that produced it, as a Serializable value. equals and toString look only
 * at coordinates, quality figures, offsets and device type and name, so time, address, provider
 * and region fields never affect equality.
 */
package com.mitavan.zxjg.common.business.location;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    public float accuracy;
    public String address;
    public int deviceType;
    public double gpsDeviceDistance;
    public String provider;
    public int satelliteCount;
    public float stability;
    public long time;
    // 行政区代码
    public String xzqdm;
    // 行政区名称
    public String xzqmc;
    /**
     * Each of the three slots starts at -1.0 until a reading fills it.
     */
    public double[] location = {-1.0, -1.0, -1.0};
    public double[] offsetValue = {-1.0, -1.0, -1.0};
    public String deviceName = "";
    public int gpsAccuracyLevel = -1;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationInfo)) {
            return false;
        }
        LocationInfo info = (LocationInfo) o;
        // Floats and doubles are compared with ==, so a NaN in any compared slot makes two
        // instances unequal, while 0.0 and -0.0 match.
        return location[0] == info.location[0]
                && location[1] == info.location[1]
                && location[2] == info.location[2]
                && satelliteCount == info.satelliteCount
                && accuracy == info.accuracy
                && stability == info.stability
                && offsetValue[0] == info.offsetValue[0]
                && offsetValue[1] == info.offsetValue[1]
                && offsetValue[2] == info.offsetValue[2]
                && deviceType == info.deviceType
                && deviceName.equals(info.deviceName);
    }

    @Override
    public String toString() {
        return "location[0] :" + location[0] + " location[1]:" + location[1] + " location[2]:" + location[2]
                + " satelliteCount:" + satelliteCount + " accuracy: " + accuracy + "  stability:" + stability
                + "  offsetValue[0]:" + offsetValue[0] + "  offsetValue[1]:" + offsetValue[1] + "  GPSDeviceType:"
                + deviceType + "  deviceName:" + deviceName;
    }
}
