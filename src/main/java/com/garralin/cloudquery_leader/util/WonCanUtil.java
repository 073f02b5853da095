/*
 * Connects the app to an external USB serial positioning device through the device library and
 * relays its state to the rest of the app as broadcasts with action BROADCAST_WON_CAN. getInstance
 * must be called first, because it stores the Context that every other method uses. initWonCan
 * connects to the first listed serial device, asking for USB permission if needed, and registers
 * an attach listener so devices plugged in later go through the same path. connectDevice installs
 * listeners: each location fix is broadcast with state CONNECT_SUC and position extras, while
 * errors clear Common.IS_LOCATE_BY_WONCAN and are reported on the UI thread.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.garralin.cloudquery_leader.app.Common;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.woncan.device.Device;
import com.woncan.device.DeviceManager;
import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.bean.Satellite;
import com.woncan.device.bean.WLocation;
import com.woncan.device.listener.LocationListener;
import com.woncan.device.listener.NMEAListener;
import com.woncan.device.listener.OnDeviceAttachListener;
import com.woncan.device.listener.SatelliteListener;

import java.util.List;

public class WonCanUtil {
    /**
     * 外挂设备信息广播
     */
    public static final String BROADCAST_WON_CAN = "woncan.device";

    //连接结果：成功
    public static final int CONNECT_SUC = 1;
    //连接结果：失败
    public static final int CONNECT_FAIL = 0;

    /**
     * Static and overwritten by every getInstance call, so broadcasts and system-service lookups
     * use the context from the most recent call.
     */
    private static Context mContext;
    private static WonCanUtil mInstance;


    /**
     * Creates the single instance lazily, but replaces mContext on every call, even when the
     * instance already exists.
     */
    public static WonCanUtil getInstance(Context context) {
        mContext = context;
        if (mInstance == null)
            mInstance = new WonCanUtil();

        return mInstance;
    }

    /**
     * 手动断开设备
     */
    public void disConnect() {

        // Only tells receivers that the device is disconnected, with state CONNECT_FAIL. It does
        // not touch the device connection itself.
        Intent intent = new Intent(BROADCAST_WON_CAN);
        intent.putExtra("state", CONNECT_FAIL);

        mContext.sendBroadcast(intent);
    }

    public void initWonCan() {
        final List<UsbSerialDriver> deviceList = DeviceManager.getSerialDeviceList(mContext);
        // With no device at start only the attach listener below is registered, so a device plugged
        // in later is still picked up.
        if (deviceList != null && !deviceList.isEmpty()) {

        // When several serial devices are attached, only the first in the list is used.
        final UsbSerialDriver driver = deviceList.get(0);
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // Without USB permission, the connection is deferred to the permission callback. It
        // connects only when the callback reports true, so a refusal leaves the device
        // unconnected.
        if (usbManager.hasPermission(driver.getDevice())) {
            connectDevice(driver);
        } else {
            DeviceManager.requestPermission(mContext, driver, aBoolean ->
            {
                if (aBoolean) {
                    connectDevice(driver);
                }
            });
        }
        }

        // Devices attached later go through the same permission check and connectDevice call as
        // the initial device above.
        DeviceManager.registerDeviceAttachListener(mContext, new OnDeviceAttachListener() {
            @Override
            public void onDeviceAttach(UsbSerialDriver driver) {
                UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
                if (usbManager.hasPermission(driver.getDevice())) {
                    connectDevice(driver);
                } else {
                    DeviceManager.requestPermission(mContext, driver, aBoolean ->
                    {
                        if (aBoolean) {
                            connectDevice(driver);
                        }
                    });
                }
            }
        });

    }

    private void connectDevice(UsbSerialDriver driver) {
        // The application context is passed here, while the listeners below broadcast through
        // mContext.
        final Device device = DeviceManager.connectDevice(mContext.getApplicationContext(), driver);
        device.setLocationListener(new LocationListener() {
            @Override
            public void onError(int errCode, String msg) {

                // Cleared for every error code, including the two that show nothing to the user.
                Common.IS_LOCATE_BY_WONCAN = false;
                // The reaction is posted to the UI thread, where ToastUtil can show its message.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 1001 is reported to receivers as a CONNECT_FAIL broadcast instead
                        // of a toast.
                        if (1001 == errCode) {
                            Intent intent = new Intent(BROADCAST_WON_CAN);
                            intent.putExtra("state", CONNECT_FAIL);

                            mContext.sendBroadcast(intent);

                        } else if (2001 == errCode
                                || 1343 == errCode) {
                            //这两种错误码不提示
                        } else {
                            ToastUtil.showMsg(mContext, "外挂设备连接失败_errCode: " + errCode + "   msg:" + msg);
                        }
                    }
                });

            }

            @Override
            public void onLocationChanged(WLocation location) {
                // The model is read from the manager's current device, not the local device
                // variable. It stays null when there is no device or no device info, and the
                // "Model" extra is then null.
                Device temp = DeviceManager.getInstance().getDevice();
                DeviceInfo deviceInfo = null;
                String model = null;
                if (null != temp && null != (deviceInfo = temp.getDeviceInfo()))
                    model = deviceInfo.getModel();

                // 将设备经纬度对外广播
                Intent intent = new Intent(BROADCAST_WON_CAN);
                intent.putExtra("Model", model);
                // Every fix also carries CONNECT_SUC, so a location broadcast doubles as the
                // connected signal.
                intent.putExtra("state", CONNECT_SUC);
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
                intent.putExtra("altitude", location.getAltitude());
                intent.putExtra("locationType", location.getFixStatus());
                intent.putExtra("accuracy", location.getAccuracy());
                intent.putExtra("accuracyAlt", location.getmVerticalAccuracy());    // 垂直精度
                intent.putExtra("satellitesNum", location.getnSatsInUse()); // 使用卫星数量

                mContext.sendBroadcast(intent);
            }
        });
        // The satellite and NMEA listeners are installed, but their callbacks do nothing with the
        // data.
        device.setSatelliteListener(new SatelliteListener() {
            @Override
            public void onSatelliteListener(Satellite[] satellites) {
                //卫星数据信息
            }
        });
        device.setNMEAListener(new NMEAListener() {
            @Override
            public void onNMEAReceiver(String nmea) {
            }
        });
    }


}
