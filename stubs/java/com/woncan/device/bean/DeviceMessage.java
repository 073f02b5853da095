package com.woncan.device.bean;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): one message parsed from the receiver's
 * stream: its type (1 = NMEA sentence) and its bytes.
 */
public class DeviceMessage {
    private final int type;
    private final byte[] message;

    public DeviceMessage(int type, byte[] message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public byte[] getMessage() {
        return message;
    }
}
