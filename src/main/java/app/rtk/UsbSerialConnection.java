/*
 * Wraps a USB serial port and its I/O manager: received bytes are injected into BDPJni, a run
 * error reports error 1001 and disconnects through DeviceManager, and closePort releases both.
 */
package app.rtk;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.woncan.device.DeviceManager;
import com.woncan.device.bdp.BDPJni;
import com.woncan.device.listener.OnErrorListener;

import java.io.IOException;

public class UsbSerialConnection implements SerialInputOutputManager.Listener {
    public  UsbSerialPort port;
    public SerialInputOutputManager ioManager;
    public OnErrorListener errorListener;

    public UsbSerialConnection() {

    }
    public void closePort() throws IOException {
        // The manager is stopped before the port closes so its reader no longer uses the port;
        // both fields are then nulled, so a repeated call does nothing.
        if (ioManager != null) {
            ioManager.stop();
            ioManager = null;
        }
        if (port != null) {
            port.close();
            port = null;
        }
    }

    @Override
    public void onNewData(byte[] data) {
        BDPJni.injectData(data);
    }

    @Override
    public void onRunError(Exception e) {
        e.printStackTrace();
        OnErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(1001, "串口已断开");
        }
        DeviceManager.disconnect();
    }
}
