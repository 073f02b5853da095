package com.woncan.device;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.woncan.device.listener.OnDeviceAttachListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.rtk.ConnectedDevice;
import app.rtk.UsbPortHolder;
import app.rtk.UsbSerialConnection;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): finding and connecting the receiver.
 * The stand-in knows no USB-serial chip, so no receiver is found; a connection asked for anyway
 * fails as the SDK reports a lost serial link: through the device's error listener (code 1001),
 * after which the device is dropped.
 */
public class DeviceManager {

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    private static final DeviceManager INSTANCE = new DeviceManager();
    private Device device;
    private OnDeviceAttachListener attachListener;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The receivers on USB: none are known to the stand-in.
     */
    public static List<UsbSerialDriver> getSerialDeviceList(Context context) {
        return new ArrayList<>();
    }

    public static void requestPermission(Context context, UsbSerialDriver driver, PermissionCallback callback) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        callback.onResult(usbManager != null && usbManager.hasPermission(driver.getDevice()));
    }

    /**
     * Kept for receivers attached later; none is recognised by the stand-in.
     */
    public static void registerDeviceAttachListener(Context context, OnDeviceAttachListener listener) {
        INSTANCE.attachListener = listener;
    }

    public static Device connectDevice(Context context, UsbSerialDriver driver) {
        UsbPortHolder holder = new UsbPortHolder();
        final UsbSerialConnection connection = new UsbSerialConnection();
        holder.serialConnection = connection;
        ConnectedDevice connected = new ConnectedDevice(holder);
        connected.serialConnection = connection;
        INSTANCE.device = connected;
        // Opening runs after the caller has set its listeners, as the SDK's connect does.
        new Handler(Looper.getMainLooper()).post(() ->
                connection.onRunError(new IOException("no receiver on " + driver.getDevice())));
        return connected;
    }

    public static void disconnect() {
        Device current = INSTANCE.device;
        INSTANCE.device = null;
        if (current != null) {
            current.disconnect();
        }
    }
}
