/*
 * Callback with a result code, the Node queried and the devices under it.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.Device;
import com.garroto.vmssdk.Model.Node;

import java.util.List;

public interface QueryDeviceListener {
    void onDevicesFinish(int ret, Node node, List<Device> devices);
}
