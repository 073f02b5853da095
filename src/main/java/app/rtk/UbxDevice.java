package app.rtk;

import com.woncan.device.bean.DeviceInfo;

/**
 * The controller of the BDP-1600 receiver.
 */
public class UbxDevice extends BaseRtkDevice {

    public UbxDevice(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }
}
