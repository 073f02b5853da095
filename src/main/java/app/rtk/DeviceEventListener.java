/*
 * Receives parsed device events and routes them into a ConnectedDevice: the first device-info
 * event picks the protocol controller by model, output bytes go to the write queue, and location,
 * satellite and NMEA events go to the user's listeners. A location with a stale or zero
 * differential age restarts streaming at most once every 20 s, and GGA sentences are pushed to the
 * protocol's emitter to feed the correction stream.
 */
package app.rtk;

import android.text.TextUtils;
import android.util.Log;

import com.woncan.device.bdp.QXJni;
import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.bean.DeviceMessage;
import com.woncan.device.bean.Satellite;
import com.woncan.device.bean.WLocation;
import com.woncan.device.listener.OnDataReceiveListener;

public class DeviceEventListener implements OnDataReceiveListener {

    // 刷新时间毫秒值
    public long lastRefreshMillis;

    public final ConnectedDevice device;

    public DeviceEventListener(ConnectedDevice device) {
        this.device = device;
    }

    @Override
    public void onDeviceInfoReceiver(DeviceInfo deviceInfo) {
        // Only the first device-info event counts. Models other than the two below leave protocol
        // null, so the next event tries again.
        if (device.protocol != null)
            return;
        if ("BDP-1600".equals(deviceInfo.getModel()))
            device.protocol = new UbxDevice(deviceInfo);
        if ("BDP-2620".equals(deviceInfo.getModel())) {
            device.protocol = new MxtDevice(deviceInfo);
            // Only the MxtDevice receives an NTRIP client set before the model was known; a
            // UbxDevice is created without one.
            if (device.ntripClient != null) {
                device.protocol.setSession(device.ntripClient);
            }
        }
        if (device.protocol != null) {
            ((BaseRtkDevice) device.protocol).errorListener = device.locationListener;
        }
    }

    // 写入
    @Override
    public void onOutputListener(byte[] buffer) {
        // Bytes that arrive while running is false are discarded rather than queued.
        if (device.running)
            device.writeQueue.offer(buffer);
    }

    @Override
    public void onLocationChanged(WLocation location) {
        if (device.locationListener != null) {
            device.locationListener.onLocationChanged(location);
        }
        // 差分龄期超过20秒或为0时，最多每20秒重新启动一次
        if (location.diffAge > 20 || location.diffAge == 0) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: with lastRefreshMillis at 0, the first qualifying update restarts
            // streaming; one 15 s later does not, and one 21 s later does.
            if (currentTimeMillis - lastRefreshMillis > 20000) {
                lastRefreshMillis = currentTimeMillis;
                if (device.protocol != null) {
                    ((BaseRtkDevice) device.protocol).startStreaming();
                }
            }
        }
    }

    @Override
    public void onSatelliteListener(Satellite[] satellites) {
        if (device.satelliteListener != null) {
            device.satelliteListener.onSatelliteListener(satellites);
        }
    }

    @Override
    public void onMessageReceiver(DeviceMessage deviceMessage) {
        if (device.protocol == null) return;
        // Type 219 messages are skipped entirely.
        if (deviceMessage.getType() != 219) {
            BaseRtkDevice rtkDevice = (BaseRtkDevice) device.protocol;
            Log.i("TAG", deviceMessage.getType() + "handleMessage: " + new String(deviceMessage.getMessage()));
            int mode = rtkDevice.mode;
            // Modes 0, 2, 3 and 4 go on to GGA forwarding; mode 1 only injects type-0 payloads
            // through QXJni; any other mode drops the message.
            if (mode != 0) {
                if (mode == 1) {
                    if (deviceMessage.getType() == 0) {
                        QXJni.injectSourceData(deviceMessage.getMessage());
                    }
                    return;
                }
                if (mode != 2 && mode != 3 && mode != 4) {
                    return;
                }
            }
            // 将 GGA 语句转发给差分数据流
            if (rtkDevice.emitter != null && rtkDevice.dataDisposable != null && deviceMessage.getType() == 1) {
                String nmea = new String(deviceMessage.getMessage());
                if (!TextUtils.isEmpty(nmea) && rtkDevice.emitter != null
                        && (nmea.startsWith("$GNGGA") || nmea.startsWith("$GPGGA"))) {
                    rtkDevice.emitter.onNext(nmea);
                }
            }
        }
    }

    @Override
    public void onNMEAReceiver(String nmea) {
        // Each CRLF-separated sentence is delivered alone with CRLF restored; for example,
        // "$A\r\n$B\r\n" yields "$A\r\n" and then "$B\r\n".
        String[] strings = nmea.split("\r\n");
        if (strings.length == 0) return;
        for (String s : strings) {
            if (device.nmeaListener != null) {
                device.nmeaListener.onNMEAReceiver(s + "\r\n");
            }
        }
    }

    @Override
    public void onError(int code, String message) {

    }
}
