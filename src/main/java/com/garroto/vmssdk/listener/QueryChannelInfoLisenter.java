/*
 * Callback with a result code and the single Channel queried.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.Channel;

public interface QueryChannelInfoLisenter {
    void onChannel(int code, Channel channel);
}
