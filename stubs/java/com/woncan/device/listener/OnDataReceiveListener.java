package com.woncan.device.listener;

import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.bean.DeviceMessage;
import com.woncan.device.bean.Satellite;
import com.woncan.device.bean.WLocation;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): a listener of the SDK.
 */
public interface OnDataReceiveListener extends OnErrorListener {
    void onDeviceInfoReceiver(DeviceInfo deviceInfo);

    void onOutputListener(byte[] buffer);

    void onLocationChanged(WLocation location);

    void onSatelliteListener(Satellite[] satellites);

    void onMessageReceiver(DeviceMessage deviceMessage);

    void onNMEAReceiver(String nmea);
}
