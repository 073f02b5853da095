package com.woncan.device.listener;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): a listener of the SDK.
 */
public interface QXReceiverListener {
    void onStatusCallback(int status);

    void onNMEAReceive(long time, String nmea);

    void ModuleSendCallback(byte[] srcData);
}
