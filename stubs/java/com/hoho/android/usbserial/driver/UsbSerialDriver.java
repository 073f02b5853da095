package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

/**
 * Stand-in for usb-serial-for-android (com.hoho, not served): the driver of one USB-serial device.
 */
public interface UsbSerialDriver {
    UsbDevice getDevice();
}
