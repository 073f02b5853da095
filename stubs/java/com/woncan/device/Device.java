package com.woncan.device;

import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.listener.LocationListener;
import com.woncan.device.listener.NMEAListener;
import com.woncan.device.listener.SatelliteListener;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): a connected receiver, as the app
 * talks to it (the app's own implementation is app.rtk.ConnectedDevice).
 */
public interface Device {
    void disconnect();

    DeviceInfo getDeviceInfo();

    void set1Hz();

    void set5Hz();

    void setLocationListener(LocationListener listener);

    void setNMEAListener(NMEAListener listener);

    void setNtripAccount(String ip, int port, String user, String pass, String point);

    void setSatelliteListener(SatelliteListener listener);

    void write(byte[] data);
}
