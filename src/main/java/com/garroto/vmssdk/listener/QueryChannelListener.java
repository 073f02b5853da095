/*
 * Callback with a result code, the Device queried and the list of its channels.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.Device;

import java.util.List;

public interface QueryChannelListener {
    void onChannelFinish(int ret, Device device, List<Channel> channels);
}
