package com.hoho.android.usbserial.util;

/**
 * Stand-in for usb-serial-for-android (com.hoho, not served): reads a port on its own thread and
 * writes queued data to it. No port is opened here, so nothing is read or written.
 */
public class SerialInputOutputManager {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    public void writeAsync(byte[] data) {
    }

    public void stop() {
    }
}
