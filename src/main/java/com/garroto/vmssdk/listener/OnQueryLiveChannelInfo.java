/*
 * Callback delivering a result code and the list of queried live channels.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.ICLiveChannelInfo;

import java.util.List;

public interface OnQueryLiveChannelInfo {
    void onLiveChannelsFinish(int result, List<ICLiveChannelInfo> chennels);
}
