/*
 * Implements Device over a USB serial link and holds the protocol controller, listeners and NTRIP
 * client that the other classes read. Bytes reach the receiver either directly through write, or
 * through writeQueue, which DeviceEventListener fills while running is true and SerialWriteThread
 * drains. protocol stays null until DeviceEventListener picks it from the reported model, so each
 * method here checks for it. disconnect tears these pieces down in a fixed order.
 */
package app.rtk;

import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.woncan.device.Device;
import com.woncan.device.bdp.BDPJni;
import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.listener.LocationListener;
import com.woncan.device.listener.NMEAListener;
import com.woncan.device.listener.SatelliteListener;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class ConnectedDevice implements Device {
    public DeviceController protocol;
    public UsbPortHolder usbHolder;
    public LocationListener locationListener;
    public NtripClient ntripClient;
    public SatelliteListener satelliteListener;
    public NMEAListener nmeaListener;
    /**
     * Unbounded, so offer never blocks the event callback; disconnect clears it so queued chunks
     * are dropped.
     */
    public final BlockingQueue<byte[]> writeQueue = new LinkedBlockingDeque<>();
    /**
     * Gate for both the queue producer and the writer loop; set through setRunning and cleared by
     * disconnect.
     */
    public boolean running;
    public ConnectedDevice(UsbPortHolder usbPortHolder) {
        this.usbHolder = usbPortHolder;
    }


    @Override
    public void disconnect() {
        try {
            // running is cleared before the queue is emptied, so onOutputListener adds nothing
            // after the clear.
            BDPJni.removeListener();
            running = false;
            writeQueue.clear();

            // 停止 RTK 控制器
            if (protocol != null) {
                BaseRtkDevice baseRtkDevice = (BaseRtkDevice) protocol;
                baseRtkDevice.stop2();
            }

            // 关闭当前连接的串口
            if (serialConnection != null) {
                try {
                    serialConnection.closePort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                serialConnection = null;
            }

            // 关闭 USB 持有的串口
            if (usbHolder != null) {
                if (usbHolder.serialConnection != null) {
                    // An IOException from this close is caught by the outer try, and the NTRIP
                    // shutdown below is then not reached.
                    usbHolder.serialConnection.closePort();
                    usbHolder.serialConnection = null;
                }
                usbHolder = null;
            }

            // 关闭 NTRIP 客户端
            if (ntripClient != null) {
                ntripClient.disconnect();
                ntripClient = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return protocol == null ? null : ((BaseRtkDevice) protocol).deviceInfo;
    }

    @Override
    public void set1Hz() {
        if (protocol != null) {
            // The argument is an interval in milliseconds: 1000 ms gives 1 Hz, and set5Hz passes
            // 200 ms for 5 Hz.
            protocol.setRate(1000);
        }
    }

    @Override
    public void set5Hz() {
        if (protocol != null) {
            protocol.setRate(200);
        }
    }

    @Override
    public void setLocationListener(LocationListener listener) {
        // Stored for a protocol created later, and also pushed to the current protocol and serial
        // connection as their error listener.
        locationListener = listener;
        if (protocol != null) {
            BaseRtkDevice baseRtkDevice = (BaseRtkDevice) protocol;
            baseRtkDevice.errorListener = listener;
        }
        if (serialConnection != null) {
            serialConnection.errorListener = listener;
        }
    }

    @Override
    public void setNMEAListener(NMEAListener listener) {
        nmeaListener = listener;
    }

    @Override
    public void setNtripAccount(String ip, int port, String user, String pass, String point) {
        // A new client replaces any earlier one without disconnecting it; if no protocol exists
        // yet, DeviceEventListener hands ntripClient to the MxtDevice it creates.
        NtripClient client = new NtripClient(ip, port, user, pass, point);

        if (protocol != null) {
            protocol.setSession(client);
        }
        ntripClient = client;
    }

    @Override
    public void setSatelliteListener(SatelliteListener listener) {
        satelliteListener = listener;
    }

    @Override
    public void write(byte[] data) {
        // Any link of this chain can be null before connection or after disconnect; the data is
        // then dropped without notice.
        if (usbHolder == null) return;
        UsbSerialConnection connection = usbHolder.serialConnection;
        if (connection == null) return;
        if (connection.port == null) return;
        SerialInputOutputManager ioManager = connection.ioManager;
        if (ioManager == null) return;

        ioManager.writeAsync(data);
    }

    public UsbSerialConnection serialConnection;

    public static boolean setRunning(ConnectedDevice connectedDevice , boolean running) {
        return connectedDevice.running = running;
    }

}
