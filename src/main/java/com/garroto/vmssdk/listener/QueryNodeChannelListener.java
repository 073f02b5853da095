/*
 * Callback with a result code, the root Node and the list of channels found.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.Node;

import java.util.List;

public interface QueryNodeChannelListener {
    void onChannelFinish(int ret, Node root, List<Channel> channels);
}
