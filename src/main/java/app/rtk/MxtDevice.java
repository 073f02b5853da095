package app.rtk;

import com.woncan.device.bean.DeviceInfo;

/**
 * The controller of the BDP-2620 receiver.
 */
public class MxtDevice extends BaseRtkDevice {

    public MxtDevice(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }
}
