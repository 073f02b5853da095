package com.hoho.android.usbserial.driver;

import java.io.IOException;

/**
 * Stand-in for usb-serial-for-android (com.hoho, not served): one serial port of a device.
 */
public interface UsbSerialPort {
    void close() throws IOException;
}
