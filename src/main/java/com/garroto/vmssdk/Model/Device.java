/*
 * Plain holder of a device's node index and puid, stored and returned without checks.
 */
package com.garroto.vmssdk.Model;

/**
 * 设备: a device under an organisation node.
 */
public class Device {

    private int nodeIndex;
    private String puid;

    public int getNodeIndex() {
        return nodeIndex;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
