package com.woncan.device.listener;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): a listener of the SDK.
 */
public interface OnDeviceAttachListener {
    void onDeviceAttach(UsbSerialDriver driver);
}
