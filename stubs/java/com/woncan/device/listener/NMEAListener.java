package com.woncan.device.listener;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): a listener of the SDK.
 */
public interface NMEAListener {
    void onNMEAReceiver(String nmea);
}
