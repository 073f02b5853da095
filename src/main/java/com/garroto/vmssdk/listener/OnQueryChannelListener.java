/*
 * Callback with a result code and the list of ChannelInfo found.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.ChannelInfo;

import java.util.List;

public interface OnQueryChannelListener {
    void onChannelsFinish(int result, List<ChannelInfo> channelInfoList);
}
