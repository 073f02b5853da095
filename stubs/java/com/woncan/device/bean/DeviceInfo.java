package com.woncan.device.bean;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): the receiver's identity as it reports it.
 */
public class DeviceInfo {
    private String model;

    public DeviceInfo(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }
}
