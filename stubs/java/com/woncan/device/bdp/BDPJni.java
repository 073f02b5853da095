package com.woncan.device.bdp;

import com.woncan.device.Device;
import com.woncan.device.DeviceManager;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): its native receiver-stream library
 * (libbdp). No receiver is attached here, so no stream is parsed: data for the receiver goes to
 * the connected device, if any, and everything else is accepted and dropped.
 */
public class BDPJni {

    public static void injectData(byte[] data) {
    }

    public static void sendDataToDevice(byte[] data) {
        Device device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            device.write(data);
        }
    }

    public static void handleMessage(int what) {
    }

    public static void removeListener() {
    }

    /**
     * Firmware update from the downloaded file; without a receiver there is nothing to update.
     */
    public static void update(String filePath, String md5) {
    }
}
